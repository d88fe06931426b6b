/*
 * Tests the HSM class for partition keys through its connection, key selection, validation and
 * raw-signing steps. The first test runs the setup in order and checks the raw signature with the
 * JDK; the second walks through each state that is not ready and the code every call returns
 * there.
 */
package com.pelnovia.api.hsm;

import static org.junit.jupiter.api.Assertions.*;

import java.security.Signature;

import org.junit.jupiter.api.Test;

import standin.TestPKI;

/** Signing with a Luna HSM key through LunaImzaIslemNesnesi, against the stand-in partition. */
class LunaImzaIslemNesnesiTest {

	@Test
	void durum3eKadarKurulumVeBasitImza() throws Exception {
		TestPKI pki = TestPKI.get();
		LunaImzaIslemNesnesi liin = new LunaImzaIslemNesnesi();
		// Connects to slot 1, trusts root and issuing CA, then selects and validates the same
		// alias.
		assertEquals(11, liin.hsmBaglantisiKur(1, "123456"));
		liin.shsSertifikasiYukle(pki.root.getEncoded());
		liin.shsSertifikasiYukle(pki.sub.getEncoded());
		assertEquals(11, liin.imzalamadaSertifikayiHSMdenKullan("signer"));
		assertEquals(11, liin.imzalamadaKullanilacakSertifikayiDogrula("signer"));
		// After connection, selection and validation the status is 3, and the last validation
		// exposes the two CA certificates it used.
		assertEquals(3, liin.durumBilgisiAl());
		assertEquals(2, liin.sonDogrulamadanTumKokAltKokSertifikalariAl().size());

		// The data itself goes to hsmKullanarakBasitImzala, not a DigestInfo; the result verifies
		// as SHA256withRSA over veri.
		byte[] veri = "imzali ozellikler".getBytes();
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(pki.signer.getPublicKey());
		v.update(veri);
		assertTrue(v.verify(liin.hsmKullanarakBasitImzala(veri)));
	}

	@Test
	void hazirOlmayanDurumlar() throws Exception {
		TestPKI pki = TestPKI.get();
		LunaImzaIslemNesnesi yanlisParola = new LunaImzaIslemNesnesi();
		// A wrong password gives 17; on that object later steps give 13 and raw signing returns
		// null.
		assertEquals(17, yanlisParola.hsmBaglantisiKur(1, "654321"));
		assertEquals(13, yanlisParola.imzalamadaSertifikayiHSMdenKullan("signer"));
		assertEquals(13, yanlisParola.imzalamadaKullanilacakSertifikayiDogrula("signer"));
		assertNull(yanlisParola.hsmKullanarakBasitImzala(new byte[1]));

		LunaImzaIslemNesnesi liin = new LunaImzaIslemNesnesi();
		assertEquals(11, liin.hsmBaglantisiKur(1, "123456"));
		// An unknown alias gives 18 but the object can still select "signer" afterwards.
		assertEquals(18, liin.imzalamadaSertifikayiHSMdenKullan("yok"));
		liin.shsSertifikasiYukle(pki.root.getEncoded());
		assertEquals(11, liin.imzalamadaSertifikayiHSMdenKullan("signer"));
		assertEquals(31, liin.imzalamadaKullanilacakSertifikayiDogrula("signer")); // sub not loaded
		liin.shsSertifikasiYukle(pki.sub.getEncoded());
		assertEquals(32, liin.imzalamadaKullanilacakSertifikayiDogrula("tsa")); // another key
		assertEquals(12, liin.imzalamadaKullanilacakSertifikayiDogrula("yok")); // no such key on the partition
		// None of these failures brings the status to 3.
		assertNotEquals(3, liin.durumBilgisiAl());
	}
}
