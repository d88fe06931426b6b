/*
 * Fetches the CRL named in a certificate's distribution point from the servers that SunuculuTest
 * starts, then checks certificates against it. A certificate without a distribution point gives
 * the download error codes instead.
 */
package com.pelnovia.smyy.utils;

import static com.pelnovia.SertifikaUret.coz;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;

import standin.SunuculuTest;

/** The CRL of a certificate, downloaded from its distribution point (the CA stand-in), and the check against it. */
class CRLIndirmeTest extends SunuculuTest {

	@Test
	void silDagitimNoktasindanIndirilipKontrolEdilir() throws Exception {
		Certificate sub = coz(pki.sub.getEncoded()), signer = coz(pki.signer.getEncoded()), revoked = coz(pki.revoked.getEncoded());
		CertificateList sil = CRLFabrikasi.downloadCRL(signer);
		// isCertificateInCRL returns null for a serial the list lacks and an object for a listed
		// one.
		assertNull(CRLFabrikasi.isCertificateInCRL(signer, sil));
		assertNotNull(CRLFabrikasi.isCertificateInCRL(revoked, sil));
		CRLFabrikasi f = new CRLFabrikasi();
		// sertifikaCrlKontroluYap downloads and checks in one call; 266 and 267 are the codes
		// expected for the unlisted and the listed certificate.
		assertEquals(266, f.sertifikaCrlKontroluYap(signer, sub));
		assertEquals(267, f.sertifikaCrlKontroluYap(revoked, sub));
	}

	@Test
	void dagitimNoktasiOlmayanSertifika() throws Exception {
		Certificate root = coz(pki.root.getEncoded());
		assertNull(CRLFabrikasi.downloadCRL(root));
		// The download error is read from static state after the failed call, so this read must
		// follow downloadCRL.
		assertEquals(271, CRLFabrikasi.getDownloadCRLHataKodu());
		assertEquals(272, new CRLFabrikasi().sertifikaCrlKontroluYap(root, root));
	}
}
