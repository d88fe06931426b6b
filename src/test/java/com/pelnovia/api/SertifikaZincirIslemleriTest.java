package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;
import com.pelnovia.x509.Certificate;

class SertifikaZincirIslemleriTest {

	static final String KOK = "CN=Test Kok,O=Test,C=TR", ARA = "CN=Test Ara,O=Test,C=TR";
	static KeyPair kokAnahtar, araAnahtar, sahipAnahtar;
	static Certificate kok, ara;

	@BeforeAll
	static void kur() throws Exception {
		kokAnahtar = SertifikaUret.anahtar("EC");
		araAnahtar = SertifikaUret.anahtar("RSA");
		sahipAnahtar = SertifikaUret.anahtar("RSA");
		kok = SertifikaUret.coz(SertifikaUret.yap(KOK, kokAnahtar.getPublic(), KOK, kokAnahtar.getPrivate(), -10, 3650));
		ara = SertifikaUret.coz(SertifikaUret.yap(ARA, araAnahtar.getPublic(), KOK, kokAnahtar.getPrivate(), -5, 1000));
	}

	static Certificate sahip(KeyPair imzalayan, int bitis) throws Exception {
		return SertifikaUret.coz(SertifikaUret.yap("CN=Ali Veli,C=TR", sahipAnahtar.getPublic(), ARA,
				imzalayan.getPrivate(), -1, bitis));
	}

	static ZincirKontrolSonucu zincir(Certificate c, Certificate... kokler) {
		return new SertifikaZincirIslemleri().zincirDogrulaVeOlustur(c, new Vector(Arrays.asList(kokler)));
	}

	@Test
	void buildsTheChainFromTheRootAndFailsWithoutIt() throws Exception {
		Certificate sahip = sahip(araAnahtar, 365);

		ZincirKontrolSonucu iyi = zincir(sahip, ara, kok);
		assertEquals(ZincirKontrolSonucu.ZINCIR_DOGRULAMA_BASARILI, iyi.dogrulamaSonucuAl());
		assertEquals(Arrays.asList(kok, ara, sahip), iyi.kokleBaslayanZincirAl());

		ZincirKontrolSonucu kokYok = zincir(sahip, ara);
		assertEquals(ZincirKontrolSonucu.ZINCIRDE_IMZALAYAN_SERTIFIKA_BULUNAMADI, kokYok.dogrulamaSonucuAl());
		assertEquals("Test Ara isimli sertifikayi imzalayan sertifika bulunamadı", kokYok.dogrulamaSonucMesajiAl());
	}

	@Test
	void rejectsAForeignSignatureAndALifetimePastTheIssuers() throws Exception {
		Certificate sahteImzali = sahip(SertifikaUret.anahtar("RSA"), 365);
		assertEquals(ZincirKontrolSonucu.ZINCIRDE_IMZA_GECERSIZ, zincir(sahteImzali, ara, kok).dogrulamaSonucuAl());

		Certificate uzunOmurlu = sahip(araAnahtar, 2000);
		assertEquals(ZincirKontrolSonucu.ZINCIRDE_SURE_UST_SERTIFIKA_SURESININ_DISINDA,
				zincir(uzunOmurlu, ara, kok).dogrulamaSonucuAl());
	}
}
