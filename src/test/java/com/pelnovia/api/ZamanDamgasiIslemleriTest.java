package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.*;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;

import standin.SunuculuTest;

/** Timestamping any data against the TSA stand-in (HTTP Basic), verifying the token and reading its fields. */
class ZamanDamgasiIslemleriTest extends SunuculuTest {

	@Test
	void zamanDamgasiAlinirDogrulanirVeOkunur() throws Exception {
		ZamanDamgasiIslemleri zdi = new ZamanDamgasiIslemleri();
		byte[] veri = "imzalanacak belge".getBytes();
		byte[] zd = zdi.zamanDamgasiOlustur(veri, pki.baseUrl + "/tsa", KULLANICI, PAROLA);
		// 30 is the status this API reports after a successful request.
		assertEquals(30, zdi.zamanDamgasiOlusturmaBasariDurumunuAl());
		assertEquals(710, zdi.zamanDamgasiDogrula(zd, veri)); // only the built-in root: the TSA is not trusted
		assertTrue(zdi.zamanDamgasiDogrulamaIcinKokSertifikaYukle(pki.root.getEncoded()));
		// After the test root is loaded the same token gives 707.
		assertEquals(707, zdi.zamanDamgasiDogrula(zd, veri));
		// The token does not cover these other bytes, so the result changes to 703.
		assertEquals(703, zdi.zamanDamgasiDogrula(zd, "baska belge".getBytes()));
		// BouncyCastle parses the same token to give the reference values.
		TimeStampToken bc = new TimeStampToken(new CMSSignedData(zd));
		assertEquals(bc.getTimeStampInfo().getSerialNumber().toString(), zdi.zamanDamgasiSeriNoOku(zd));
		assertEquals(bc.getTimeStampInfo().getGenTime(), zdi.zamanDamgasiZamaniOku(zd));
		assertEquals("Test Zaman Damgasi Sunucusu", zdi.zamanDamgasiSertifikaAdiniOku(zd));
		assertArrayEquals(pki.tsa.getEncoded(), zdi.zamanDamgasiSertifikasiniOku(zd));
	}

	@Test
	void yanlisParoladaSunucuReddiYetkisizKullanici() throws Exception {
		ZamanDamgasiIslemleri zdi = new ZamanDamgasiIslemleri();
		assertNull(zdi.zamanDamgasiOlustur("veri".getBytes(), pki.baseUrl + "/tsa", "zd", "yanlis"));
		assertEquals(UDIKodlari.ZAMAN_DAMGASI_TALEBI_SUNUCU_TARAFINDAN_REDDEDILDI, zdi.zamanDamgasiOlusturmaBasariDurumunuAl());
		assertEquals(UDIKodlari.ZD_RED_YETKISIZ_KULLANICI, zdi.zamanDamgasiSunucusundanDonenRedNedeniAl());
	}
}
