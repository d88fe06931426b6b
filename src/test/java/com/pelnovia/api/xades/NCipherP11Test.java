package com.pelnovia.api.xades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.security.Signature;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TestPKI;

/** Raw signing on an nCipher token over PKCS#11 (the card stand-in holding the test PKI's TSA key). */
class NCipherP11Test {

	@Test
	void tokendaBasitImza(@TempDir Path dir) throws Exception {
		TestPKI pki = TestPKI.get();
		File token = dir.resolve("ncipher.p12").toFile();
		pki.pkcs12Yaz(token, "tsa", "imza", TestPKI.PAROLA);
		System.setProperty("standin.kart.p12", token.getPath());
		NCipherP11 p11 = new NCipherP11();
		try {
			assertEquals(11, p11.jniKutuphanesiYukle("smartcard"));
			assertEquals(11, p11.akilliKartFirmaKutuphanesiYukle("libcknfast.so"));
			assertEquals(11, p11.akilliKartOturumuAc());
			assertEquals(11, p11.akilliKartLogin("123456"));
			assertEquals(1, p11.akilliKarttanTumGizliAnahtarlariOku().size());
			assertArrayEquals(new String[] { "imza" }, p11.akilliKartGizliAnahtarEtiketleriniGetir());
			// All public keys are read first; only then is the one under "imza" fetched and
			// compared with the TSA key's encoding.
			p11.akilliKarttanTumAcikAnahtarlariOku();
			assertArrayEquals(pki.tsa.getPublicKey().getEncoded(), p11.akilliKarttanAcikAnahtarIceriginiGetir("imza"));

			p11.shsSertifikasiYukle(pki.root.getEncoded());
			p11.shsSertifikasiYukle(pki.sub.getEncoded());
			p11.imzalamadaSertifikayiDisaridanKullan(pki.tsa.getEncoded());
			assertEquals(11, p11.imzadaKullanilacakSertifikayiDogrula(p11.verilenGizliAnahtarEtiketiIcinIdGetir("imza")));
			byte[] veri = "imzalanacak veri".getBytes();
			Signature v = Signature.getInstance("SHA1withRSA");
			v.initVerify(pki.tsa.getPublicKey());
			v.update(veri);
			assertTrue(v.verify(p11.akilliKarttaBasitImzaOlustur(veri)));
		} finally {
			p11.akilliKartOturumuKapat();
			p11.akilliKartIslemleriniSonlandir();
			System.clearProperty("standin.kart.p12");
		}
	}
}
