/*
 * Checks that result codes turn into their message texts, with the detail text appended. An
 * unknown code gives the generic verification message, and the timestamp server's reject numbers
 * map to their constants.
 */
package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SonucKodlariTest {

	@Test
	void resultCodesBecomeTheirTexts() {
		assertEquals("[X] İmza veri yapısı hatalı. ayrıntı",
				ImzaIslemKodlari.dogrulamaMesajiOku(ImzaIslemKodlari.DOGRULAMA_ISLEMINDE_IMZA_VERI_YAPISI_HATALI, "ayrıntı"));
		// 999 is not a known verification code, so the generic error text comes back and the null
		// detail adds nothing.
		assertEquals("[X] İmza doğrulama işleminde hata oluştu.", ImzaIslemKodlari.dogrulamaMesajiOku(999, null));

		assertEquals("[x] Zaman damgası doğrulama Test TSA isimli sertifika dogrulanamadı", UDIKodlari.zamanDamgasiDogrulamaMesajOku(
				UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_SERTIFIKA_DOGRULANAMADI, "Test TSA"));
		// The reject number 14 maps to the "no access to time information" constant, and 3 to the
		// "no extra information" one.
		assertEquals(UDIKodlari.ZD_RED_ZAMAN_BILGISINE_ERISIM_YOK, UDIKodlari.zdSunucuRedBilgisiOku(14));
		assertEquals(UDIKodlari.ZD_RED_EK_BILGI_BULUNMUYOR, UDIKodlari.zdSunucuRedBilgisiOku(3));
	}
}
