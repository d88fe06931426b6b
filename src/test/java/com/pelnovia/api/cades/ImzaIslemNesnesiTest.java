/*
 * Builds a CMS signature with the test signer key over encapsulated data, carrying a
 * signing-certificate-v2 attribute and the signer certificate. It then checks that the verifier,
 * given the root and intermediate, accepts it with and without the data passed in, and extracts
 * the signer. A copy with one bit flipped inside the signed content must not verify.
 */
package com.pelnovia.api.cades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import standin.TestPKI;

/** Verifying a CAdES (CMS) signature and reading its signer. */
class ImzaIslemNesnesiTest {

	@Test
	void imzaDogrulaVeImzadanSertifikaAl() throws Exception {
		TestPKI pki = TestPKI.get();
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// The ESSCertIDv2 holds the SHA-256 hash of the signer certificate plus its issuer name
		// and serial, binding the signature to that certificate.
		ESSCertIDv2 id = new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(pki.signer.getEncoded()),
				new IssuerSerial(X500Name.getInstance(pki.signer.getIssuerX500Principal().getEncoded()), pki.signer.getSerialNumber()));
		// Passed as extra signed attributes to the default generator, which still adds content
		// type, digest and signing time.
		AttributeTable ek = new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
				new DERSet(new SigningCertificateV2(id))));
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(ek)).build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.signerKey), pki.signer));
		// The signer certificate travels inside the signature, since it is the only place the
		// verifier and imzadanSertifikaAl can find it.
		g.addCertificates(new JcaCertStore(List.of(pki.signer)));
		byte[] veri = "imzalanacak veri".getBytes(StandardCharsets.UTF_8);
		// true encapsulates the data, so the signature also verifies without the separate data
		// argument.
		byte[] imza = g.generate(new CMSProcessableByteArray(veri), true).getEncoded("DER");

		ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
		// Root and intermediate are loaded so the signer's chain can be completed.
		ines.shsSertifikasiYukle(pki.root.getEncoded());
		ines.shsSertifikasiYukle(pki.sub.getEncoded());
		// 20 is the result the verifier gives for a good signature, with and without the data.
		assertEquals(20, ines.imzaDogrula(imza));
		assertEquals(20, ines.imzaDogrula(imza, veri));
		assertArrayEquals(pki.signer.getEncoded(), ines.imzadanSertifikaAl(imza));

		byte[] bozuk = imza.clone();
		// ISO-8859-1 maps each byte to one char, so the string index of the first "veri" is its
		// byte offset. Flipping that byte's low bit changes the signed content.
		bozuk[new String(bozuk, StandardCharsets.ISO_8859_1).indexOf("veri")] ^= 1;
		assertNotEquals(20, ines.imzaDogrula(bozuk));
	}
}
