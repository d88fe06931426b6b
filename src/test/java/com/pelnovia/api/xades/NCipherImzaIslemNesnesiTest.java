/*
 * Tests CMS signing with NCipherImzaIslemNesnesi over security worlds written as PKCS#12 files
 * from the test PKI. Each world keeps a key under the alias "imza": the TSA certificate's key in
 * dunya and the revoked certificate's key in iptalDunya. hazir connects, trusts the root and
 * optionally the issuing CA, and selects "imza"; the tests then check raw and CMS signatures,
 * states that are not ready, CRL and OCSP checks, and that one object's trusted CAs do not reach
 * another.
 */
package com.pelnovia.api.xades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.SunuculuTest;

/** CMS signing on an nCipher HSM (the stand-in provider over a PKCS#12 security world written from the test PKI). */
class NCipherImzaIslemNesnesiTest extends SunuculuTest {

	/**
	 * Protects the written files and is given again at connection and validation.
	 */
	static final String PIN = "4321";
	@TempDir
	static Path dir;
	static File dunya, iptalDunya;

	@BeforeAll
	static void kur() throws Exception {
		dunya = dir.resolve("sworld.p12").toFile();
		// Writes the TSA certificate's key and chain under the alias "imza".
		pki.pkcs12Yaz(dunya, "tsa", "imza", PIN.toCharArray());
		iptalDunya = dir.resolve("iptal.p12").toFile();
		pki.pkcs12Yaz(iptalDunya, "revoked", "imza", PIN.toCharArray());
	}

	static NCipherImzaIslemNesnesi hazir(File sworld, boolean altKok) throws Exception {
		NCipherImzaIslemNesnesi n = new NCipherImzaIslemNesnesi();
		assertEquals(11, n.hsmBaglantisiKur(sworld.getPath(), PIN));
		n.shsSertifikasiYukle(pki.root.getEncoded());
		if (altKok)
			n.shsSertifikasiYukle(pki.sub.getEncoded());
		assertEquals(11, n.imzalamadaSertifikayiHSMdenKullan("imza"));
		return n;
	}

	@Test
	void hsmdeImzalama() throws Exception {
		NCipherImzaIslemNesnesi n = hazir(dunya, true);
		assertEquals(11, n.imzalamadaKullanilacakSertifikayiDogrula("imza", PIN));
		assertEquals(3, n.durumBilgisiAl());
		byte[] veri = "imzalanacak veri".getBytes();
		// The raw signature verifies as SHA1withRSA over veri with the TSA key, the key stored
		// under "imza".
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(pki.tsa.getPublicKey());
		v.update(veri);
		assertTrue(v.verify(n.hsmKullanarakBasitImzala(veri)));

		byte[] imza = n.hsmKullanarakImzala(veri, true);
		assertEquals(20, n.imzaDogrula(imza));
		assertArrayEquals(veri, n.orijinalVeriyiAl(imza));
		assertArrayEquals(pki.tsa.getEncoded(), n.imzadanSertifikaAl(imza));
		assertNotNull(n.imzadanOlusturmaZamaniniAl(imza));
		// Signing an attached signature nests it; dikeyImzalariAl returns the inner one byte for
		// byte.
		byte[] dikey = n.hsmKullanarakImzala(imza, true);
		assertEquals(20, n.imzaDogrula(dikey));
		Vector icler = n.dikeyImzalariAl(dikey);
		assertEquals(1, icler.size());
		assertArrayEquals(imza, (byte[]) icler.get(0));
		assertEquals(20, n.imzaDogrula(n.hsmKullanarakImzala(veri, false), veri));
	}

	@Test
	void hazirOlmayanDurumlar() throws Exception {
		// A wrong PIN gives 16, and without the issuing CA validation gives 31.
		assertEquals(16, new NCipherImzaIslemNesnesi().hsmBaglantisiKur(dunya.getPath(), "yanlis"));
		assertEquals(31, hazir(dunya, false).imzalamadaKullanilacakSertifikayiDogrula("imza", PIN));
		NCipherImzaIslemNesnesi n = hazir(dunya, true);
		// Replacing the selected certificate with the OCSP certificate makes validation give 32,
		// and raw signing then returns null.
		n.imzalamadaSertifikayiDisaridanKullan(pki.ocsp.getEncoded());
		assertEquals(32, n.imzalamadaKullanilacakSertifikayiDogrula("imza", PIN));
		assertNull(n.hsmKullanarakBasitImzala(new byte[1]));
	}

	@Test
	void crlKontrolu() throws Exception {
		File crl = dir.resolve("sub.crl").toFile();
		Files.write(crl.toPath(), pki.crl("sub").getEncoded());
		NCipherImzaIslemNesnesi gecerli = hazir(dunya, true);
		// The CRL check already gives 266 before validation, and again for the certificate taken
		// from a signature.
		assertEquals(266, gecerli.imzalamadaKullanilacakSertifikaCRLKontroluYap(crl));
		assertEquals(11, gecerli.imzalamadaKullanilacakSertifikayiDogrula("imza", PIN));
		assertEquals(266, gecerli.imzadanSertifikaCRLKontroluYap(gecerli.hsmKullanarakImzala(new byte[1], true), crl));

		NCipherImzaIslemNesnesi iptal = hazir(iptalDunya, true);
		assertEquals(267, iptal.imzalamadaKullanilacakSertifikaCRLKontroluYap(crl));
		assertEquals(1, iptal.sonCRLKontroluneGoreIptalNedeniniAl());
		assertNotNull(iptal.sonCRLKontroluneGoreIptalTarihiniAl());
		// A missing CRL file gives 260.
		assertEquals(260, iptal.imzalamadaKullanilacakSertifikaCRLKontroluYap(new File(dir.toFile(), "yok.crl")));
	}

	@Test
	void ocspSorgusu() throws Exception {
		NCipherImzaIslemNesnesi iptal = hazir(iptalDunya, true);
		assertEquals(561, iptal.imzalamadaKullanilacakSertifikaOCSPSorgusuYap());
		assertEquals(1, iptal.sonOCSPSorgusunaGoreIptalNedeniniAl());
		assertNotNull(iptal.sonOCSPSorgusunaGoreIptalTarihiniAl());
		NCipherImzaIslemNesnesi n = hazir(dunya, true);
		assertEquals(560, n.imzalamadaKullanilacakSertifikaOCSPSorgusuYap());
		assertEquals(11, n.imzalamadaKullanilacakSertifikayiDogrula("imza", PIN));
		assertEquals(560, n.imzadanSertifikaOCSPSorgusuYap(n.hsmKullanarakImzala(new byte[1], true)));
		// After the signature-driven query the last error code is 572.
		assertEquals(572, n.sonOCSPSorgusuHataKodunuAl());
	}

	@Test
	void yeniNesneOncekininKokleriniDegistirmez() throws Exception {
		NCipherImzaIslemNesnesi ilk = hazir(dunya, true);
		// The second object trusts only the root, yet the first still validates with 11.
		hazir(dunya, false);
		assertEquals(11, ilk.imzalamadaKullanilacakSertifikayiDogrula("imza", PIN));
	}
}
