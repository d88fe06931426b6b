/*
 * Builds a PKCS#10 request from the signer's key and name and signs its info bytes outside the
 * factory. verifyRequest must then accept it read from Base64 text and reject it after a one-bit
 * change.
 */
package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.Signature;

import org.junit.jupiter.api.Test;

import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;

import standin.TestPKI;

class PKCS10FabrikasiTest {

	@Test
	void aSignedRequestVerifiesAndATamperedOneDoesNot() throws Exception {
		TestPKI pki = TestPKI.get();
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo("spki");
		spki.decode(pki.signer.getPublicKey().getEncoded());
		Name ad = new Name("ad");
		ad.decode(pki.signer.getSubjectX500Principal().getEncoded());

		byte[] info = PKCS10Fabrikasi.formRequestInfoBytes(spki, ad);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(pki.signerKey);
		s.update(info);
		// formRequest joins the info bytes, the algorithm and the detached signature into the full
		// request.
		byte[] istek = PKCS10Fabrikasi.formRequest(info, HashFabrikasi.SHA_256, s.sign());

		// a PEM-style body with line breaks, as requests arrive
		String pem = new Base64().encodeToString(istek, true);
		assertEquals(PKCS10Fabrikasi.REQUEST_VERIFIED, PKCS10Fabrikasi.verifyRequest(PKCS10Fabrikasi.parseRequest(pem)));

		// The signature BIT STRING is the last field of the request. Flipping the low bit of the
		// last byte keeps the DER parseable and breaks only the signature, so the result is
		// REQUEST_INVALID rather than a parse failure.
		istek[istek.length - 1] ^= 1;
		assertEquals(PKCS10Fabrikasi.REQUEST_INVALID, PKCS10Fabrikasi.verifyRequest(PKCS10Fabrikasi.parseRequest(istek)));
	}
}
