/*
 * Checks that the certificate reader returns the owner, identity number, organisation, issuer,
 * serial and expiry of the test signer as the program shows them. It also checks the SHA-1
 * fingerprint text of six certificates and an expiry year past 2049, and that unreadable bytes
 * fail to load.
 */
package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;

import standin.TestPKI;

class SertifikaBilgiNesnesiTest {

	@Test
	void readsTheFieldsTheProgramShows() throws Exception {
		X509Certificate signer = TestPKI.get().signer;
		SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
		assertEquals(SertifikaBilgiNesnesi.SERTIFIKA_BASARIYLA_YUKLENDI, sbn.sertifikaYukle(signer.getEncoded()));
		assertEquals("Ayşe Yılmaz", sbn.sertifikaSahibiIsimAl());
		assertEquals("12345678901", sbn.sertifikaSahibiTanimlayiciNoAl());
		assertEquals("Test Kurum", sbn.sertifikaSahibiKurumAl());
		assertEquals("Test Nitelikli Elektronik Sertifika Hizmetleri", sbn.sertifikaKokIsimAl());
		assertEquals(signer.getSerialNumber().toString(), sbn.sertifikaSeriNoAl());
		assertEquals(signer.getNotAfter(), sbn.sertifikaGecerlilikBitisAl());

		// the SHA-1 fingerprint is two hex digits a byte (six certificates: some byte below 0x10 all but surely)
		TestPKI pki = TestPKI.get();
		// The same reader object is reloaded with each certificate, so loading must replace what
		// was read before.
		for (X509Certificate c : new X509Certificate[] { pki.root, pki.sub, signer, pki.tsa, pki.ocsp, pki.revoked }) {
			sbn.sertifikaYukle(c.getEncoded());
			assertEquals(HexFormat.ofDelimiter(" ").formatHex(MessageDigest.getInstance("SHA-1").digest(c.getEncoded())),
					sbn.sertifikaSHA1ParmakIziAl());
		}

		// valid until 2049, written as UTCTime: the two-digit year 49 is 2049 (RFC 5280)
		KeyPair k = SertifikaUret.anahtar("RSA");
		// A self-signed certificate valid from yesterday until 1 June 2049, counted in days from
		// today.
		byte[] uzun = SertifikaUret.yap("CN=Uzun,C=TR", k.getPublic(), "CN=Uzun,C=TR", k.getPrivate(), -1,
				(int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2049, 6, 1)));
		sbn.sertifikaYukle(uzun);
		// The JDK parser's expiry is the reference value the reader must match.
		assertEquals(((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(uzun)))
				.getNotAfter(), sbn.sertifikaGecerlilikBitisAl());

		// Three arbitrary bytes are not a certificate, so loading reports failure.
		assertEquals(SertifikaBilgiNesnesi.SERTIFIKA_YUKLENEMEDI, sbn.sertifikaYukle(new byte[] { 1, 2, 3 }));
	}
}
