package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.security.Signature;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;

class PKCS10FabrikasiTest {

	@Test
	void aSignedRequestVerifiesAndATamperedOneDoesNot() throws Exception {
		KeyPair kp = SertifikaUret.anahtar("RSA");
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo("spki");
		spki.decode(kp.getPublic().getEncoded());
		Name ad = new Name("ad");
		ad.decode(new X500Name("CN=Ali Veli,O=Test,C=TR").getEncoded());

		byte[] info = PKCS10Fabrikasi.formRequestInfoBytes(spki, ad);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(kp.getPrivate());
		s.update(info);
		byte[] istek = PKCS10Fabrikasi.formRequest(info, HashFabrikasi.SHA_256, s.sign());

		// a PEM-style body with line breaks, as requests arrive
		String pem = new Base64().encodeToString(istek, true);
		assertEquals(PKCS10Fabrikasi.REQUEST_VERIFIED, PKCS10Fabrikasi.verifyRequest(PKCS10Fabrikasi.parseRequest(pem)));

		istek[istek.length - 1] ^= 1;
		assertEquals(PKCS10Fabrikasi.REQUEST_INVALID, PKCS10Fabrikasi.verifyRequest(PKCS10Fabrikasi.parseRequest(istek)));
	}
}
