/*
 * Builds test keys and certificates with BouncyCastle so tests can make chains, wrong signatures
 * and lifetimes the fixed test PKI lacks, and decodes DER certificates into the program's own
 * Certificate type. anahtar makes the keys, yap signs a certificate for them, and coz hands the
 * result to the code under test.
 */
package com.pelnovia;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.pelnovia.x509.Certificate;

/** Test certificates made with BouncyCastle. */
public final class SertifikaUret {

	/**
	 * One day in milliseconds; multiplying an int day count by this long gives a long, so large
	 * offsets do not overflow.
	 */
	private static final long GUN = 86400000L;

	public static KeyPair anahtar(String alg) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
		// EC keys are 256 bits and any other algorithm gets 2048; anahtar("RSA") gives a 2048-bit
		// RSA pair.
		kpg.initialize(alg.equals("EC") ? 256 : 2048);
		return kpg.generateKeyPair();
	}

	/** DER certificate of dn/key, signed by issuerKey in the name issuerDn, valid from..to days from now. */
	public static byte[] yap(String dn, PublicKey key, String issuerDn, PrivateKey issuerKey, int from, int to,
			Extension... exts) throws Exception {
		// With from -1 and to 365 the certificate runs from one day ago to a year ahead.
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuerDn),
				BigInteger.valueOf(System.nanoTime()), new Date(now + from * GUN), new Date(now + to * GUN),
				new X500Name(dn), key);
		for (Extension e : exts)
			b.addExtension(e);
		// The signature algorithm follows the issuer's key, so an EC issuer signs with ECDSA even
		// for an RSA subject key.
		String alg = issuerKey.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
		return b.build(new JcaContentSignerBuilder(alg).build(issuerKey)).getEncoded();
	}

	public static Certificate coz(byte[] der) throws Exception {
		Certificate c = new Certificate();
		c.decode(der);
		return c;
	}
}
