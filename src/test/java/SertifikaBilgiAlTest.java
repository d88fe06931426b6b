import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestPKI;

/** Card login job over the smart-card stand-in (libsmartcard.so + standin.AkilliKart). */
class SertifikaBilgiAlTest {

	@Test
	void yanlisPinReddedilirDogruPinGirer() {
		SertifikaBilgiAl yanlis = new SertifikaBilgiAl();
		assertFalse(yanlis.bilgial("000000"));
		assertTrue(yanlis.sertifikahatamesaji.contains("PIN Kodu hatalı yazıldı düzeltiniz."), yanlis.sertifikahatamesaji);
		assertTrue(new SertifikaBilgiAl().bilgial(new String(TestPKI.PAROLA)));
	}

	@Test
	void kartTakiliDegil() {
		// The property is cleared in finally so the inserted card is back for other tests.
		System.setProperty("standin.kart.takili", "false");
		try {
			SertifikaBilgiAl s = new SertifikaBilgiAl();
			assertFalse(s.bilgial(new String(TestPKI.PAROLA)));
			assertTrue(s.sertifikahatamesaji.contains("Akıllı Kart Takılı Değil"), s.sertifikahatamesaji);
		} finally {
			System.clearProperty("standin.kart.takili");
		}
	}
}
