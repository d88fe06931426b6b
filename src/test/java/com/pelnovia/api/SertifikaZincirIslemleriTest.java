/*
 * Tests chain building and checking over the program's Certificate type. A chain is built from the
 * test PKI with its root present and fails without it. Signatures made by an EC root over an RSA
 * key are verified, and a root renewed under the same name still works. A forged signature and a
 * lifetime running past the issuer's are rejected.
 */
package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;
import com.pelnovia.x509.Certificate;

import standin.TestPKI;

class SertifikaZincirIslemleriTest {

	/**
	 * Wraps the candidate certificates in the raw Vector the chain API takes, in the order given.
	 */
	static ZincirKontrolSonucu zincir(Certificate c, Certificate... kokler) {
		return new SertifikaZincirIslemleri().zincirDogrulaVeOlustur(c, new Vector(Arrays.asList(kokler)));
	}

	@Test
	void buildsTheChainFromTheRootAndFailsWithoutIt() throws Exception {
		TestPKI pki = TestPKI.get();
		Certificate kok = SertifikaUret.coz(pki.root.getEncoded()), ara = SertifikaUret.coz(pki.sub.getEncoded());
		Certificate sahip = SertifikaUret.coz(pki.signer.getEncoded());

		ZincirKontrolSonucu iyi = zincir(sahip, ara, kok);
		assertEquals(ZincirKontrolSonucu.ZINCIR_DOGRULAMA_BASARILI, iyi.dogrulamaSonucuAl());
		// The chain comes back root first, ending with the owner's certificate.
		assertEquals(Arrays.asList(kok, ara, sahip), iyi.kokleBaslayanZincirAl());

		// Without the root, the intermediate's issuer cannot be found, and the message names the
		// certificate left unsigned.
		ZincirKontrolSonucu kokYok = zincir(sahip, ara);
		assertEquals(ZincirKontrolSonucu.ZINCIRDE_IMZALAYAN_SERTIFIKA_BULUNAMADI, kokYok.dogrulamaSonucuAl());
		assertEquals("Test Nitelikli Elektronik Sertifika Hizmetleri isimli sertifikayi imzalayan sertifika bulunamadı",
				kokYok.dogrulamaSonucMesajiAl());
	}

	@Test
	void checksEcdsaSignaturesAndRejectsForeignSignaturesAndLifetimesPastTheIssuers() throws Exception {
		String kokAd = "CN=EC Kok,C=TR";
		KeyPair ec = SertifikaUret.anahtar("EC"), rsa = SertifikaUret.anahtar("RSA");
		Certificate kok = SertifikaUret.coz(SertifikaUret.yap(kokAd, ec.getPublic(), kokAd, ec.getPrivate(), -1, 3650));
		// An RSA subject key signed by the EC root key, so the check must verify an ECDSA
		// signature.
		Certificate sahip = SertifikaUret.coz(SertifikaUret.yap("CN=Ali,C=TR", rsa.getPublic(), kokAd, ec.getPrivate(), -1, 365));
		assertEquals(ZincirKontrolSonucu.ZINCIR_DOGRULAMA_BASARILI, zincir(sahip, kok).dogrulamaSonucuAl());
		KeyPair yeni = SertifikaUret.anahtar("EC"); // the root renewed under the same name, listed first
		Certificate yeniKok = SertifikaUret.coz(SertifikaUret.yap(kokAd, yeni.getPublic(), kokAd, yeni.getPrivate(), -1, 3650));
		// The renewed root comes first and does not verify the signature, so success means the
		// check moves on to the next root of the same name.
		assertEquals(ZincirKontrolSonucu.ZINCIR_DOGRULAMA_BASARILI, zincir(sahip, yeniKok, kok).dogrulamaSonucuAl());

		// The root's name is claimed as issuer but the signature is made with the subject's own
		// RSA key.
		Certificate sahteImzali = SertifikaUret.coz(SertifikaUret.yap("CN=Ali,C=TR", rsa.getPublic(), kokAd, rsa.getPrivate(), -1, 365));
		assertEquals(ZincirKontrolSonucu.ZINCIRDE_IMZA_GECERSIZ, zincir(sahteImzali, kok).dogrulamaSonucuAl());

		// 4000 days outlasts the root's 3650, so the owner's validity ends after its issuer's.
		Certificate uzunOmurlu = SertifikaUret.coz(SertifikaUret.yap("CN=Ali,C=TR", rsa.getPublic(), kokAd, ec.getPrivate(), -1, 4000));
		assertEquals(ZincirKontrolSonucu.ZINCIRDE_SURE_UST_SERTIFIKA_SURESININ_DISINDA, zincir(uzunOmurlu, kok).dogrulamaSonucuAl());
	}
}
