package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;

class SertifikaBilgiNesnesiTest {

	@Test
	void readsTheFieldsTheProgramShows() throws Exception {
		KeyPair kp = SertifikaUret.anahtar("RSA");
		byte[] der = SertifikaUret.yap("CN=Ayşe Yılmaz,SERIALNUMBER=12345678901,O=Örnek Kurum,C=TR", kp.getPublic(),
				"CN=Test ESHS,O=Test,C=TR", kp.getPrivate(), -1, 365);
		X509CertificateHolder bc = new X509CertificateHolder(der);

		SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
		assertEquals(SertifikaBilgiNesnesi.SERTIFIKA_BASARIYLA_YUKLENDI, sbn.sertifikaYukle(der));
		assertEquals("Ayşe Yılmaz", sbn.sertifikaSahibiIsimAl());
		assertEquals("12345678901", sbn.sertifikaSahibiTanimlayiciNoAl());
		assertEquals("Örnek Kurum", sbn.sertifikaSahibiKurumAl());
		assertEquals("Test ESHS", sbn.sertifikaKokIsimAl());
		assertEquals(bc.getSerialNumber().toString(), sbn.sertifikaSeriNoAl());
		assertEquals(bc.getNotAfter(), sbn.sertifikaGecerlilikBitisAl());

		assertEquals(SertifikaBilgiNesnesi.SERTIFIKA_YUKLENEMEDI, sbn.sertifikaYukle(new byte[] { 1, 2, 3 }));
	}
}
