package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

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

		assertEquals(SertifikaBilgiNesnesi.SERTIFIKA_YUKLENEMEDI, sbn.sertifikaYukle(new byte[] { 1, 2, 3 }));
	}
}
