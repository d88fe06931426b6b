package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;

class CRLFabrikasiTest {

	static final String ESHS = "CN=Test ESHS,O=Test,C=TR";

	@Test
	void anIssuedCrlRevokesTheListedCertificateOnly() throws Exception {
		KeyPair eshsAnahtar = SertifikaUret.anahtar("RSA");
		Certificate eshs = SertifikaUret.coz(SertifikaUret.yap(ESHS, eshsAnahtar.getPublic(), ESHS, eshsAnahtar.getPrivate(), -30, 3650));
		KeyPair kp = SertifikaUret.anahtar("RSA");
		Certificate iptal = SertifikaUret.coz(SertifikaUret.yap("CN=Ali Veli,C=TR", kp.getPublic(), ESHS, eshsAnahtar.getPrivate(), -10, 365));
		Certificate saglam = SertifikaUret.coz(SertifikaUret.yap("CN=Ayşe Yılmaz,C=TR", kp.getPublic(), ESHS, eshsAnahtar.getPrivate(), -10, 365));

		SimpleDateFormat gt = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		gt.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dun = gt.format(new Date(System.currentTimeMillis() - 86400000L));
		Vector iptaller = new Vector();
		iptaller.add(new IptalBilgisi(((BigInteger) iptal.gettbsCertificate().getserialNumber().getValue()).toString(), dun, 1));
		CertificateList crl = new CertificateList("crl");
		crl.decode(CRLFabrikasi.signTBSCertList(CRLFabrikasi.generateTBSCertList(eshs, 7, iptaller, true, 1),
				eshsAnahtar.getPrivate()).getEncoded());

		assertTrue(CRLFabrikasi.verifyCRL(crl, eshs));
		CRLFabrikasi crlf = new CRLFabrikasi();
		int sonuc = crlf.crlKontroluYap(iptal, eshs, crl, new Date());
		assertEquals(UDIKodlari.CRL_KONTROLUNE_GORE_SERTIFIKA_IPTAL_EDILMIS, sonuc);
		assertEquals(gt.parse(dun), crlf.sonKontroldenIptalTarihiAl());
		assertEquals("Ali Veli isimli sertifika SİL kontrolüne göre iptal edilmiş",
				UDIKodlari.getMessageForRevocationCheckResult(sonuc, iptal, null));
		assertEquals(UDIKodlari.CRL_KONTROLUNE_GORE_SERTIFIKA_GECERLI, crlf.crlKontroluYap(saglam, eshs, crl, new Date()));

		KeyPair sahteAnahtar = SertifikaUret.anahtar("RSA");
		Certificate sahteEshs = SertifikaUret.coz(SertifikaUret.yap(ESHS, sahteAnahtar.getPublic(), ESHS, sahteAnahtar.getPrivate(), -30, 3650));
		assertEquals(UDIKodlari.CRL_DOSYASI_UZERINDEKI_IMZA_GECERSIZ, crlf.crlKontroluYap(saglam, sahteEshs, crl, new Date()));
	}
}
