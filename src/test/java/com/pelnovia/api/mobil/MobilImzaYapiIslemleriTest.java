/*
 * Tests MobilImzaYapiIslemleri, which builds a CMS around a signature made outside it: it digests
 * the data, builds the signed attributes and assembles SignedData from data, certificate,
 * attributes and signature value. The key is applied here by imzala, and each CMS is checked with
 * MobilImzaIslemleriTest.dogrula. isSeriImza follows the kind of data last given to
 * veriOzetiOlustur.
 */
package com.pelnovia.api.mobil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;

import standin.TestPKI;

/** Assembling an outside signature into CMS: the digest, the signed attributes, the SignedData. */
class MobilImzaYapiIslemleriTest {

	/**
	 * Signs the encoded signed attributes themselves with SHA256withRSA, as the outside signer
	 * does.
	 */
	static byte[] imzala(byte[] imzaliOzellikler) throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(TestPKI.get().signerKey);
		s.update(imzaliOzellikler);
		return s.sign();
	}

	@Test
	void signedAttributesFromTheCertificateOrItsPartsMakeAVerifyingCms() throws Exception {
		byte[] veri = "imzalanacak belge".getBytes(StandardCharsets.UTF_8), sertifika = TestPKI.get().signer.getEncoded();
		MobilImzaYapiIslemleri miyi = new MobilImzaYapiIslemleri();
		// For plain data the digest is the SHA-256 of the bytes and the serial flag stays false.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(veri), miyi.veriOzetiOlustur(veri, MobilImzaYapiIslemleri.SHA_256));
		assertFalse(miyi.isSeriImza());

		Base64.Encoder b64 = Base64.getEncoder();
		// Two ways to build the attributes: from the certificate bytes, or from its parts, namely
		// the Base64 SHA-256 of the certificate, the serial in decimal and the Base64 DER issuer
		// name.
		byte[][] ozellikler = { miyi.imzaliOzelliklerYapisiOlustur(veri, MobilImzaYapiIslemleri.SHA_256, sertifika),
				miyi.imzaliOzelliklerYapisiOlustur(veri, MobilImzaYapiIslemleri.SHA_256,
						b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(sertifika)),
						TestPKI.get().signer.getSerialNumber().toString(),
						b64.encodeToString(TestPKI.get().signer.getIssuerX500Principal().getEncoded())) };
		byte[] cms = null;
		for (byte[] sa : ozellikler) {
			// Each attribute set is signed and assembled; cms keeps the last result for the serial
			// check below.
			cms = miyi.imzaYapisiOlustur(veri, MobilImzaYapiIslemleri.SHA_256, sertifika, sa, imzala(sa));
			MobilImzaIslemleriTest.dogrula(cms);
		}

		// a signature as data: its signature value is what a counter signature signs
		byte[] imzaDegeri = new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next().getSignature();
		// With a CMS as data, veriOzetiOlustur digests the first signer's signature value instead
		// of the bytes, and isSeriImza turns true.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(imzaDegeri), miyi.veriOzetiOlustur(cms, MobilImzaYapiIslemleri.SHA_256));
		assertTrue(miyi.isSeriImza());
	}
}
