/*
 * Round-trips a self-signed certificate built with BouncyCastle through the library's Certificate
 * decoder. It checks a subject CN with non-ASCII letters, the SERIALNUMBER attribute, the
 * certificate serial, and a byte-identical re-encoding.
 */
package com.pelnovia.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class CertificateTest {

	@Test
	void decodesReadsAndReencodesABouncyCastleCertificate() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		// The non-ASCII letters check that the name decoder keeps the UTF8String characters
		// BouncyCastle writes for CN.
		X500Name name = new X500Name("CN=Ayşe Yılmaz,SERIALNUMBER=12345678901,O=Test,C=TR");
		BigInteger serial = new BigInteger("1234567890123456789");
		// Valid from now for one day; issuer equals subject, and the certificate is signed with
		// its own key.
		byte[] der = new JcaX509v3CertificateBuilder(name, serial, new Date(),
				new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();

		Certificate cert = new Certificate();
		cert.decode(der);

		assertEquals("Ayşe Yılmaz", cert.gettbsCertificate().getsubject().getCN());
		assertEquals("12345678901", cert.gettbsCertificate().getsubject().getSerialNo());
		assertEquals(serial, cert.gettbsCertificate().getserialNumber().getValue());
		// getEncoded must return the exact input bytes, not a fresh encoding that could differ.
		assertArrayEquals(der, cert.getEncoded());
	}
}
