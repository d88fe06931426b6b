/*
 * Defines the integer codes that the card and signature API returns, and turns signature
 * verification codes into user messages. Success is 11, and callers compare raw results against
 * these values; for example, SertifikaBilgiAl checks for 11, 14 and 31. The groups share one
 * number space, so each value stays distinct, and dogrulamaMesajiOku is the only behaviour here.
 */
package com.pelnovia.api;

public class ImzaIslemKodlari {
	
	// API durum kodları
	public final static int DURUM_JNI_KUTUPHANESI_YUKLU_DEGIL      	 = 0;
	/**
	 * Status values 0 to 5 name stages of card use: JNI library, vendor library, open session,
	 * completed login and verified certificate.
	 */
	public final static int DURUM_JNI_KUTUPHANESI_YUKLU            	 = 1;
	public final static int DURUM_FIRMA_KUTUPHANESI_YUKLU          	 = 2;
	public final static int DURUM_KART_OTURUMU_ACILDI              	 = 3;
	public final static int DURUM_KART_LOGIN_TAMAM                 	 = 4;
	public final static int DURUM_KARTTAKI_SERTIFIKA_DOGRULANDI    	 = 5;
	
	// api hata kodları
	public final static int ISLEM_TAMAM	                            = 11;
	/**
	 * Result codes start at 12, just above success at 11, and mark failure of a single call.
	 */
	public final static int ISLEM_YAPILIRKEN_HATA_OLUSTU           	 = 12;
    public final static int ISLEM_SIRASI_UYGUN_DEGIL              	 = 13;
    public final static int PIN_HATALI                            	 = 14;
	public final static int SERTIFIKA_GECERSIZ                     	 = 15;
	public final static int SERTIFIKA_KARTTA_BULUNAMADI            	 = 16;
	public final static int PIN_BLOKE                              	 = 17;
	public final static int SERTIFIKA_GECERLILIK_SURESI_ICINDE_DEGIL = 18;
	/**
	 * -1 is a sentinel that falls outside every other range in this class.
	 */
	public final static int PIN_GIRISI_KALAN_HAK_SAYISI_BILGISI_SAGLANMIYOR = -1;
	/**
	 * The card-presence codes 30 and 31 sit between the verification codes 20 to 29 and the later
	 * ones starting at 71.
	 */
	public final static int AKILLI_KART_TAKILI		                = 30;
    public final static int AKILLI_KART_TAKILI_DEGIL              	   = 31;
    
	// imza doğrulama api kodları
	public final static int DOGRULAMA_SONUCU_IMZA_GECERLI	                 = 20;
	public final static int DOGRULAMA_SONUCU_IMZA_GECERSIZ                = 21;
	public final static int DOGRULAMA_ISLEMINDE_HATA_OLUSTU				 = 22;
	public final static int DOGRULAMA_ISLEMINDE_BILINMEYEN_IMZA_ALGORITMASI = 23;
	public final static int DOGRULAMA_ISLEMINDE_SERTIFIKA_DOGRULANAMADI   	  = 24;
	public final static int DOGRULAMA_ISLEMINDE_IMZA_VERI_YAPISI_HATALI         = 25;
	public final static int DOGRULAMA_ISLEMINDE_IMZA_SAHIBI_SERTIFIKA_BULUNAMADI= 26;
	public final static int DOGRULAMA_ISLEMINDE_OCSP_CEVAP_YAPISI_BOZUK         = 27;
	public final static int DOGRULAMA_ISLEMINDE_OCSP_CEVABI_DOGRULANAMADI       = 28;
	public final static int DOGRULAMA_ISLEMINDE_OCSP_CEVAP_SERTIFIKASI_DOGRULANAMADI = 29;
	/**
	 * Verification codes resume here at 71 and run through 89, covering OCSP, CRL, chain,
	 * timestamp and PDF failures.
	 */
	public final static int DOGRULAMA_ISLEMINDE_OCSP_CEVABI_ESKI                = 71;
	public final static int DOGRULAMA_ISLEMINDE_OCSP_CEVABI_BASKA_SERTIFIKAYA_AIT    = 72;
	public final static int DOGRULAMA_ISLEMINDE_OCSP_CEVABI_SERTIFIKA_IPTAL         = 73;
	public final static int DOGRULAMA_ISLEMINDE_OCSP_CEVABI_SERTIFIKA_BILINMIYOR    = 74;
	public final static int DOGRULAMA_ISLEMINDE_CRL_VERI_YAPISI_BOZUK    	    = 75;
	public final static int DOGRULAMA_ISLEMINDE_CRL_DOGRULANAMADI    	        = 76;
	public final static int DOGRULAMA_ISLEMINDE_CRL_TARIHI_UYGUN_DEGIL   	    = 77;
	public final static int DOGRULAMA_ISLEMINDE_CRL_SERTIFIKA_IPTAL   	        = 78;
	public final static int DOGRULAMA_ISLEMINDE_ALT_KOK_IPTAL   	   		    = 79;
	public final static int DOGRULAMA_ISLEMINDE_KOK_CRL_BULUNAMADI              = 80;
	public final static int DOGRULAMA_ISLEMINDE_IMZA_ZAMANI_SERTIFIKA_SURESININ_DISINDA  = 81;
	public final static int DOGRULAMA_ISLEMINDE_ORIJINAL_VERI_DOSYASI_BULUNAMADI = 82;
	public final static int DOGRULAMA_ISLEMINDE_ZINCIR_KONTROLU_BASARISIZ       = 83;
	public final static int ZAMAN_DAMGASI_BULUNAMADI                     	    = 84;
	public final static int IMZA_SAYISI_OKUNAMADI     						    = 85;
	public final static int DOGRULAMA_ISLEMINDE_IMZA_BULUNAMADI                 = 86;
	public final static int IMZALANACAK_PDF_DOSYASI_BULUNAMADI                  = 87;
	public final static int DOGRULAMA_ISLEMINDE_PDF_YAPISI_HATALI               = 88;
	public final static int IPTAL_LISTESI_INDIRILEMEDI                          = 89;
	
	/**
	 * Maps a verification code to a fixed message. Only the case for a malformed signature
	 * structure appends detay; string concatenation turns a null detay into the text "null". Any
	 * code without its own case, including every OCSP, CRL and PDF code, falls to the default and
	 * gets the same text as DOGRULAMA_ISLEMINDE_HATA_OLUSTU. For example, 73 returns the generic
	 * error line.
	 */
	public static String dogrulamaMesajiOku(int dogrulamaSonuc, String detay){
		
        switch (dogrulamaSonuc) {
        case DOGRULAMA_SONUCU_IMZA_GECERLI :
            return "[X] Doğrulama Sonucu: İmza geçerli.";
        case DOGRULAMA_SONUCU_IMZA_GECERSIZ :
            return "[X] Doğrulama Sonucu: İmza geçersiz.";
        case DOGRULAMA_ISLEMINDE_HATA_OLUSTU    :
            return "[X] İmza doğrulama işleminde hata oluştu.";
        case DOGRULAMA_ISLEMINDE_BILINMEYEN_IMZA_ALGORITMASI :
            return "[X] İmzada kullanılan özet algoritması desteklenmiyor. ";
        case DOGRULAMA_ISLEMINDE_SERTIFIKA_DOGRULANAMADI :
            return "[X] İmza sahibi sertifika ESHS sertifikalarıyla doğrulanamadı.";           
        case DOGRULAMA_ISLEMINDE_IMZA_VERI_YAPISI_HATALI :
            return "[X] İmza veri yapısı hatalı. " + detay;
        case DOGRULAMA_ISLEMINDE_IMZA_SAHIBI_SERTIFIKA_BULUNAMADI :
            return "[X] İmza yapısında sertifika bulunamadı. ";
        case DOGRULAMA_ISLEMINDE_ORIJINAL_VERI_DOSYASI_BULUNAMADI:
            return "[X] Orijinal veri dosyası bulunamadı.";
		default :
			return "[X] İmza doğrulama işleminde hata oluştu.";
		}
	}
}
