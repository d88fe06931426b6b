/*
 * Defines the integer result codes reported by signing, timestamp, CRL and OCSP revocation,
 * ESXLONG, ESARSIV and profile-4 checks, and turns some of them into Turkish user messages. Each
 * value in the class is distinct, so a single int can carry a result from any of these operations
 * without two meanings colliding. Four static methods switch on a code and build a message,
 * falling back to a generic error text for any code without a case. zdSunucuRedBilgisiOku maps a
 * timestamp server's numeric refusal reason onto a ZD_RED_* code. Nothing is stored between calls,
 * so the methods can be called in any order.
 */
package com.pelnovia.api;

import com.pelnovia.x509.Certificate;

/**
 * İmza, zaman damgası ve iptal kontrolü işlemlerinin sonuç kodları
 * ile bu kodlara karşılık gelen mesajlar.
 */
public class UDIKodlari {
	/**
	 * The only negative value in the class, lying outside every numbered band below. Every code
	 * here is a compile-time constant, which is what lets the message methods use them as case
	 * labels. Java also copies such values into the classes that use them, so changing a value
	 * means recompiling those classes. Giving two codes that meet in one switch the same value
	 * would stop it compiling.
	 */
	public static final int API_DESTEKLENMEYEN_ALGORITMA  					= -2;

	/**
	 * OCSP kontrolü
	 */
	public static final int OCSP_YANIT_GECERLI                              = 550;
	/**
	 * OCSP results run without gaps from 550 to 572. getMessageForRevocationCheckResult has
	 * messages for only some of them. The rest, such as 551 to 555, 560 and 572, get its generic
	 * unknown-error text.
	 */
	public static final int OCSP_SORGU_YAPILAMAZ_VERI_YAPISI_HATALI         = 551;
	public static final int OCSP_SORGU_YAPILAMAZ_ESHS_SERTIFIKASI_BULUNAMADI= 552;
	public static final int OCSP_ADRESI_BULUNAMADI                          = 553;
	public static final int OCSP_BAGLANTISI_KURULAMADI                      = 554;
	public static final int OCSP_SUNUCUSUNDA_HATA_OLUSTU                    = 555;
	public static final int OCSP_YANIT_GECERSIZ                             = 556;
	public static final int OCSP_YANIT_DOGRULAMA_SERTIFIKASI_BULUNAMADI     = 557;
	public static final int OCSP_YANIT_DOGRULAMA_ISLEMINDE_HATA             = 558;
	public static final int OCSP_YANIT_BILINMEYEN_IMZA_ALGORITMASI          = 559;
	/**
	 * This value is separate from OCSP_YANIT_GECERLI (550). Only 550 has a "valid by OCSP" message
	 * in getMessageForRevocationCheckResult; 560 falls through to its unknown-error text.
	 */
	public static final int OCSP_SERTIFIKA_GECERLI                          = 560;
	public static final int OCSP_SERTIFIKA_IPTAL_EDILMIS                    = 561;
	public static final int OCSP_SERTIFIKA_BILINMIYOR                       = 562;
	public static final int OCSP_YANIT_DOGRULAMA_SERTIFIKASI_GECERLILIK_SURESI_DISINDA = 563;
	public static final int OCSP_YANIT_ZAMANI_YANIT_SERTIFIKASI_GECERLILIK_SURESI_ILE_UYUMSUZ = 564;
	public static final int OCSP_YANIT_DOGRULAMA_SERTIFIKASI_DOGRULANAMADI  = 565;
	public static final int OCSP_YANIT_DOGRULAMA_SERTIFIKASI_CRL_HATASI     = 566;
	public static final int OCSP_SORGU_YAPISI_OLUSTURULAMADI                = 567;
	public static final int OCSP_YANIT_DOGRULAMA_SERTIFIKASI_SURE_HATASI    = 568;
	public static final int OCSP_YANIT_ZAMANI_REFERANS_ZAMAN_ILE_UYUMSUZ    = 569;
	public static final int OCSP_CEVABI_BASKA_SERTIFIKAYA_AIT               = 570;
	public static final int OCSP_YANIT_KONTROL_ISLEMINDE_HATA_OLUSTU        = 571;
	public static final int OCSP_SORGUSU_YAPILDI                            = 572;

	/**
	 * CRL kontrolü
	 */
	public static final int CRL_DOSYASI_OKUNAMADI                            = 260;
	/**
	 * CRL results form the consecutive band 260 to 273. They share a switch with the OCSP codes in
	 * getMessageForRevocationCheckResult, which works only because the two bands never overlap.
	 */
	public static final int CRL_DOSYASI_YAPISI_BOZUK                         = 261;
	public static final int CRL_KONTROLU_YAPILAMAZ_ESHS_SERTIFIKASI_BULUNAMADI = 262;
	public static final int CRL_DOSYASINI_IMZALAYAN_ESHS_SERTIFIKASI_BILINMIYOR = 263;
	public static final int CRL_DOSYASI_UZERINDEKI_IMZA_GECERSIZ             = 264;
	public static final int CRL_KONTROLU_YAPILAMAZ_IMZA_VERI_YAPISI_HATALI   = 265;
	public static final int CRL_KONTROLUNE_GORE_SERTIFIKA_GECERLI           = 266;
	public static final int CRL_KONTROLUNE_GORE_SERTIFIKA_IPTAL_EDILMIS      = 267;
	public static final int CRL_DOSYASI_GECERLILIK_SURESI_DISINDA            = 268;
	public static final int CRL_KONTROLUNDE_HATA_OLUSTU                      = 269;
	public static final int CRL_DOSYASI_ESHS_SERTIFIKA_GECERLILIK_SURESI_DISINDA = 270;
	public static final int CRL_KONTROLU_YAPILAMAZ_SERTIFIKADA_ADRES_BULUNAMADI = 271;
	public static final int CRL_KONTROLU_SELFSIGNED_SERTIFIKADA_ADRES_BULUNAMADI = 272;
	/**
	 * The message for this code says the given CRL's validity period is not suitable, not that the
	 * file is missing or corrupt.
	 */
	public static final int CRL_DOSYASI_ESKI 								 = 273;

	/**
	 * Zaman damgası işlemleri
	 */
	public static final int ZAMAN_DAMGASI_BASARIYLA_OLUSTURULDU     = 30;
	/**
	 * Timestamp creation results occupy 30 to 34, just below the 40 to 48 band that gives a
	 * server's refusal reason.
	 */
	public static final int ZAMAN_DAMGASI_SUNUCUSUNA_BAGLANTI_KURULAMADI = 31;
	public static final int ZAMAN_DAMGASI_TALEBI_SUNUCU_TARAFINDAN_REDDEDILDI = 32;
	public static final int ZAMAN_DAMGASI_ICIN_VERILEN_IMZA_VERI_YAPISI_HATALI = 33;
	public static final int ZAMAN_DAMGASI_ICIN_VERILEN_VERI_BOS = 34;
	
	/**
	 * Zaman Damgasi işlemlerinde sunucu red nedenleri
	 */
	public static final int ZD_RED_DESTEKLENMEYEN_ALGORITMA = 40;
	/**
	 * zdSunucuRedBilgisiOku can return each code from 40 to 47. It has no case that yields
	 * ZD_RED_YETKISIZ_KULLANICI (48).
	 */
	public static final int ZD_RED_PROTOKOL_HATASI = 41;
	public static final int ZD_RED_TALEP_YAPI_HATASI = 42;
	public static final int ZD_RED_ZAMAN_BILGISINE_ERISIM_YOK = 43;
	public static final int ZD_RED_DESTEKLENMEYEN_ILKE = 44;
	public static final int ZD_RED_DESTEKLENMEYEN_UZANTI = 45;
	public static final int ZD_RED_EK_BILGI_BULUNMUYOR = 46;
	public static final int ZD_RED_SUNUCU_SISTEM_HATASI = 47;
	public static final int ZD_RED_YETKISIZ_KULLANICI = 48;

	/**
	 * Zaman damgası doğrulama
	 */

	public static final int ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_SERTIFIKA_GECERLILIGI_DISINDA = 701;
	/**
	 * Timestamp verification results form the consecutive band 701 to 725.
	 * zamanDamgasiDogrulamaMesajOku has messages only for 701, 704 to 710 and 724.
	 */
	public static final int ZAMAN_DAMGASI_DOGRULAMA_ISLEMINDE_ESHS_ZINCIRI_GECERLI_DEGIL = 702;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_BASKA_VERIYE_AIT = 703;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_VERI_YAPISI_HATALI = 704;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_BILINMEYEN_IMZA_ALGORITMASI = 705;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_ISLEMINDE_HATA_OLUSTU = 706;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_SONUCU_ZAMAN_DAMGASI_GECERLI = 707;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_SONUCU_ZAMAN_DAMGASI_GECERSIZ = 708;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_SAHIBI_SERTIFIKA_BULUNAMADI = 709;
	public static final int ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_SERTIFIKA_DOGRULANAMADI = 710;
    /**
     * Codes 711 to 723 report problems found in the OCSP or CRL evidence for the timestamp's
     * certificate, not in the timestamp itself.
     */
    public static final int ZAMAN_DAMGASI_DOGRULAMA_OCSP_CEVAP_YAPISI_BOZUK = 711;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_OCSP_CEVABI_DOGRULANAMADI = 712;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_OCSP_CEVAP_SERTIFIKASI_DOGRULANAMADI = 713;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_OCSP_CEVABI_ESKI = 714;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_OCSP_CEVABI_BASKA_SERTIFIKAYA_AIT = 715;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_OCSP_CEVABI_SERTIFIKA_IPTAL = 716;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_OCSP_CEVABI_SERTIFIKA_BILINMIYOR = 717;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_CRL_VERI_YAPISI_BOZUK = 718;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_CRL_DOGRULANAMADI = 719;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_CRL_TARIHI_UYGUN_DEGIL = 720;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_CRL_SERTIFIKA_IPTAL = 721;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_ALT_KOK_IPTAL = 722;
    public static final int ZAMAN_DAMGASI_DOGRULAMA_KOK_CRL_BULUNAMADI = 723;
    // Zaman damgasında kullanılan özet değeri, doğrulanan verinin özetiyle uyumsuz.
    public static final int ZAMAN_DAMGASI_DOGRULAMA_KRIPTOGRAFIK_GECERSIZ = 724;
    /**
     * Ends the 701 to 725 band. It is the only code in that band reporting a successful online
     * certificate status check.
     */
    public static final int ZAMAN_DAMGASI_SERTIFIKA_DURUM_KONTROLU_CEVRIMICI_BASARILI = 725;


    /**
     * Revocation reasons 0 to 10, with no constant for 7. Apart from API_DESTEKLENMEYEN_ALGORITMA,
     * they sit below every result band here, so a reason can't be confused with a result code.
     */
    public static final int IPTAL_NEDENI_BELIRTILMEMIS = 0;
    public static final int IPTAL_NEDENI_ANAHTAR_GUVENLIK_KAYBI = 1;
    public static final int IPTAL_NEDENI_ESHS_GUVENLIK_KAYBI = 2;
    public static final int IPTAL_NEDENI_BILGI_DEGISIKLIGI = 3;
    public static final int IPTAL_NEDENI_SERTIFIKA_YENILENMIS = 4;
    public static final int IPTAL_NEDENI_OPERASYON_DURMASI = 5;
    public static final int IPTAL_NEDENI_ASKIDA = 6;
    public static final int IPTAL_NEDENI_CRLDEN_CIKARMA = 8;
    public static final int IPTAL_NEDENI_YETKI_KAYBI = 9;
    public static final int IPTAL_NEDENI_YETKI_OTORITESI_GUVENLIK_KAYBI = 10;

    
    /**
     * ESXLONG oluşturma
     */

    public static final int ESXLONG_BASARIYLA_OLUSTURULDU 							= 80;
    /**
     * ESXLONG creation results occupy 80 to 86, with 80 as the only success value.
     */
    public static final int ESXLONG_OLUSTURULMADI_VERI_YAPISI_HATALI 				= 81;
    public static final int ESXLONG_OLUSTURULMADI_ZAMAN_DAMGASI_YOK					= 82;
    public static final int ESXLONG_OLUSTURULMADI_ESHS_SERTIFIKA_LISTESI_GECERSIZ 	= 83;
    public static final int ESXLONG_OLUSTURULMADI_ESHS_SERTIFIKASI_IPTAL_EDILMIS 	= 84;
    public static final int ESXLONG_OLUSTURULMADI_ESHS_SERTIFIKASI_TANINMIYOR 		= 85;
    public static final int ESXLONG_OLUSTURULMADI_OCSP_VE_CRL_ERISIMI_YOK 			= 86;
    
    /**
     * ESXLONG doğrulama
     */

    public static final int ESXLONG_YAPISI_VE_IMZA_DOGRULANDI 										= 90;
    /**
     * ESXLONG verification results run from 90 to 107, with 90 as the success value.
     * esxlongDogrulamaMesajOku handles only nine of these failure codes. Any other value, 90
     * included, gets its generic error text.
     */
    public static final int ESXLONG_YAPISI_HATALI 													= 91;
    public static final int ESXLONG_YAPISI_DOGRULANAMADI_GECERSIZ_ESHS_SERTIFIKA_LISTESI 			= 92;
    public static final int ESXLONG_YAPISI_DOGRULANAMADI_GECERSIZ_CRL 								= 93;
    public static final int ESXLONG_YAPISI_DOGRULANAMADI_GECERSIZ_OCSP_CEVABI 						= 94;
    public static final int ESXLONG_YAPISI_DOGRULANAMADI_IPTAL_EDILMIS_SERTIFIKA 					= 95;
    public static final int ESXLONG_YAPISI_DOGRULANAMADI_SERTIFIKA_GECERLILIK_REFERANSI_YOK 			= 96;
    public static final int ESXLONG_YAPISI_DOGRU_FAKAT_IMZA_GECERSIZ 								= 97;
    public static final int ESXLONG_YAPISI_DOGRULANAMADI_UYUMSUZ_SERTIFIKA_REFERANSI 				= 98;
    public static final int ESXLONG_YAPISI_DOGRULANAMADI_UYUMSUZ_IPTAL_REFERANSI 	 				= 99;
    public static final int ESXLONG_DOGRULAMA_KOK_GUVENILIR_LISTEDE_DEGIL 							= 100;
    public static final int ESXLONG_YAPISI_DOGRU_FAKAT_IMZA_OZET_ALGORITMASI_DESTEKLENMIYOR 	 	= 101;
    public static final int ESXLONG_YAPISI_DOGRU_FAKAT_IMZA_DOGRULAMA_HATA 							= 102;
    public static final int ESXLONG_DOGRULAMA_IMZA_ZAMANI_SERTIFIKA_GECERLILIK_SURESININ_DISINDA 	= 103;
    
    /**
     * Continues the ESXLONG verification band after 103 without a gap, up to 107.
     */
    public static final int ESXLONG_DOGRULAMA_SERTIFIKA_ZINCIRI_REFERANSLARI_GECERSIZ 				= 104;
    public static final int ESXLONG_DOGRULAMA_IMZA_SAHIBI_SERTIFIKA_DURUMU_GECERSIZ 				= 105;
    public static final int ESXLONG_DOGRULAMA_SERTIFIKA_ZINCIRINDE_GECERSIZ_SERTIFIKA 				= 106;
    public static final int ESXLONG_DOGRULAMA_IPTAL_REFERANSI_ILE_ESLESEN_DEGER_BULUNAMADI 			= 107;
    
    /**
     * 108 and 109 directly follow the ESXLONG band but describe revocation-record lookups. 120
     * sits between the ESARSIV creation (110 to 118) and verification (130 onward) bands. A value
     * in this area must therefore be matched against the named constants, not read from its
     * numeric range.
     */
    public static final int IPTAL_KAYDI_KONTROLUNDE_HATA_OLUSTU 									= 108;
    public static final int IPTAL_KAYDI_BULUNAMADI 													= 109;
    public static final int IPTAL_LISTESI_VERILEN_SERTIFIKA_ICIN_DEGIL 								= 120;
    
    /**
     * ESARSIV oluşturma
     */

    public static final int ESARSIV_BASARIYLA_OLUSTURULDU                                        = 110;
    /**
     * ESARSIV creation results run from 110 to 118, starting right after 109. A range test such as
     * "between 100 and 119" would mix ESXLONG, revocation-record and ESARSIV codes.
     */
    public static final int ESARSIV_OLUSTURULMADI_VERI_YAPISI_HATALI                             = 111;
    public static final int ESARSIV_OLUSTURULMADI_ZAMAN_DAMGASI_BAGLANTISI_KURULAMADI            = 112;
    public static final int ESARSIV_OLUSTURULMADI_ZAMAN_DAMGASI_TALEBI_REDDEDILDI                = 113;
    public static final int ESARSIV_OLUSTURULMADI_ZAMAN_DAMGASI_DOGRULANAMADI                    = 114;
    public static final int ESARSIV_OLUSTURULMADI_ZAMAN_DAMGASI_KOK_SERTIFIKASI_BULUNAMADI       = 115;
    public static final int ESARSIV_OLUSTURULMADI_ZAMAN_DAMGASI_SERTIFIKASI_IPTAL_BILGILERI_ERISIMI_YOK = 116;
    public static final int ESARSIV_OLUSTURULMADI_ZAMAN_DAMGASI_SERTIFIKASI_IPTAL_EDILMIS       = 117;
    public static final int ESARSIV_OLUSTURULMADI_ZAMAN_DAMGASI_SERTIFIKASI_BILINMIYOR           = 118;

    /**
     * ESARSIV doğrulama
     */

    public static final int ESARSIV_GECERLI                                                      = 130;
    public static final int ESARSIV_DOGRULANAMADI_VERI_YAPISI_HATALI                             = 131;
    public static final int ESARSIV_DOGRULANAMADI_ISLEM_SIRASINDA_HATA                           = 132;
    public static final int ESARSIV_DOGRULANAMADI_GECERSIZ_ESHS_SERTIFIKA_LISTESI                = 133;
    public static final int ESARSIV_DOGRULANAMADI_GECERSIZ_ZD_IMZASI                             = 134;
    public static final int ESARSIV_DOGRULANAMADI_ZD_SERTIFIKASI_DOGRULANAMADI                   = 135;
    public static final int ESARSIV_DOGRULANAMADI_ZD_GIRDISI_DOGRULANAMADI                       = 136;
    /**
     * These two ESARSIV verification codes jump to 237 and 238 instead of following 136. A check
     * on the 130s alone would miss them.
     */
    public static final int ESARSIV_DOGRULANAMADI_GECERSIZ_INDEX                                 = 237;
    public static final int ESARSIV_DOGRULANAMADI_ATS_V3_GIRDISI_DOGRULANAMADI                   = 238;
    
    /**
     *  P4 Profil kontrolü
     */
    public static final int P4_IMZA_PROFILINE_UYGUN	= 300;
    /**
     * Profile-4 results run from 300 to 316, with 300 meaning the signature conforms.
     * p4UyumlulukMesajiOku gives a message for every value from 301 to 316, while 300 gets its
     * fallback error text.
     */
    public static final int P4_IMZADA_ISTEMCI_IMZA_ZAMANI_BULUNMUYOR  = 301;
    public static final int P4_IMZADA_ZAMAN_DAMGASI_BULUNMUYOR = 302;
    public static final int P4_IMZADA_ZAMAN_DAMGASI_VE_ISTEMCI_ZAMANLARI_UYUMLU_DEGIL = 303;
    public static final int P4_IMZADA_ZAMAN_DAMGASI_SERTIFIKASI_BULUNMUYOR = 304;
    public static final int P4_IMZADA_ZAMAN_DAMGASI_CRL_BULUNMUYOR = 305;
    public static final int P4_IMZADA_ZAMAN_DAMGASI_CRL_TARIHI_UYGUN_DEGIL = 306;
    public static final int P4_IMZADA_ZAMAN_DAMGASI_SERTIFIKASI_CRLDE_IPTAL = 307;
    public static final int P4_IMZADA_ZAMAN_DAMGASI_SERTIFIKA_KOKU_BULUNMUYOR = 308;
    public static final int P4_IMZADA_ESS_SIGNING_CERTIFICATE_V1_KULLANILMIS = 309;
    public static final int P4_IMZADA_ESS_SIGNING_CERTIFICATE_V2_BULUNMUYOR = 310;
    public static final int P4_IMZADA_OCSP_CEVABI_BULUNMUYOR = 311;
    public static final int P4_IMZADA_IMZA_SAHIBI_SERTIFIKA_BULUNMUYOR = 312;
    public static final int P4_IMZA_ILKE_BELIRTECI_P4_DEGIL = 313;
    public static final int P4_IMZA_ILKE_DOKUMAN_OZETI_P4_DEGIL = 314;
    public static final int P4_IMZA_ILKE_DOKUMAN_URI_HATALI = 315;
    public static final int P4_IMZA_ILKE_KULLANICI_NOTU_HATALI = 316;
    
    /**
     * CRL/OCSP iptal kontrolü sonucundan yazı üretir
     * @param revCheckRes iptal kontrolü sonuç kodu
     * @param checkedCert kontrol edilen sertifika
     * @param zincirDogrulamaSonucMesaji zincir doğrulama sonucunun ayrıntısı
     * @return sonuç mesajı
     */
    
    public static String getMessageForRevocationCheckResult(int revCheckRes, Certificate checkedCert, String zincirDogrulamaSonucMesaji){
    	// The subject CN is read from checkedCert before any case is tested. A null certificate
    	// therefore throws NullPointerException for every code, known or not. A null CN is
    	// appended by string concatenation as the text "null".
    	String cnStr = checkedCert.gettbsCertificate().getsubject().getCN ();
    	// Each case returns directly, so there is no fall-through between cases. For example, 267
    	// yields the CN followed by the text "revoked according to CRL". A code with no case, such
    	// as CRL_DOSYASI_GECERLILIK_SURESI_DISINDA (268), leaves the switch and reaches the
    	// fallback below.
    	switch(revCheckRes) {
    		case CRL_DOSYASI_OKUNAMADI:                    return cnStr + " isimli sertifika i\u00e7in verilen S\u0130L dosyas\u0131 bulunamad\u0131";
    		case CRL_KONTROLU_YAPILAMAZ_ESHS_SERTIFIKASI_BULUNAMADI: return cnStr + " isimli sertifikay\u0131 imzalayan g\u00fcvenilir sertifika bulunamad\u0131\u011f\u0131ndan S\u0130L kontrol\u00fc yap\u0131lamaz";
    		case CRL_DOSYASI_UZERINDEKI_IMZA_GECERSIZ:     return cnStr + " isimli sertifika i\u00e7in verilen S\u0130L dosyas\u0131 \u00fczerindeki imza ge\u00e7erli de\u011fil";
    		case CRL_KONTROLUNE_GORE_SERTIFIKA_GECERLI:    return cnStr + " isimli sertifika S\u0130L kontrol\u00fcne g\u00f6re ge\u00e7erli";
    		case CRL_KONTROLUNE_GORE_SERTIFIKA_IPTAL_EDILMIS:  return cnStr + " isimli sertifika S\u0130L kontrol\u00fcne g\u00f6re iptal edilmi\u015f";
    		case CRL_DOSYASI_YAPISI_BOZUK:                 return cnStr + " isimli sertifika i\u00e7in verilen S\u0130L dosya yap\u0131s\u0131 bozuk";
    		case CRL_DOSYASINI_IMZALAYAN_ESHS_SERTIFIKASI_BILINMIYOR: return cnStr + " isimli sertifika i\u00e7in verilen S\u0130L dosyas\u0131 g\u00fcvenilir sertifikalarla do\u011frulanamad\u0131";
    		case CRL_KONTROLUNDE_HATA_OLUSTU: return cnStr + " isimli sertifika i\u00e7in verilen S\u0130L dosyas\u0131 kontrol edilirken hata olu\u015ftu";
			// OCSP cases continue in the same switch as the CRL cases above. Their order doesn't
			// matter, because case labels must be distinct and only one can match.
			case OCSP_YANIT_GECERSIZ: return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131 ge\u00e7ersiz";
			case OCSP_YANIT_DOGRULAMA_SERTIFIKASI_BULUNAMADI: return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131nda yan\u0131t do\u011frulama sertifikas\u0131 bulunamad\u0131";
			case OCSP_YANIT_KONTROL_ISLEMINDE_HATA_OLUSTU: return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131 do\u011frulama i\u015fleminde hata";
			case OCSP_YANIT_BILINMEYEN_IMZA_ALGORITMASI: return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131 \u00fczerindeki imza algoritmas\u0131 desteklenmiyor";
			case OCSP_YANIT_GECERLI:    return cnStr + " isimli sertifika OCSP kontrol\u00fcne g\u00f6re ge\u00e7erli";
			case OCSP_SERTIFIKA_IPTAL_EDILMIS: return cnStr + " isimli sertifika OCSP kontrol\u00fcne g\u00f6re iptal edilmi\u015f";
			case OCSP_SERTIFIKA_BILINMIYOR: return cnStr + " isimli sertifika OCSP kontrol\u00fcne g\u00f6re ESHS taraf\u0131ndan bilinmiyor";
			// The only case that uses zincirDogrulamaSonucMesaji; every other case ignores it. A
			// null detail is appended as the text "null".
			case OCSP_YANIT_DOGRULAMA_SERTIFIKASI_DOGRULANAMADI:  return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131 do\u011frulama sertifikas\u0131 g\u00fcvenilir sertifikalarla do\u011frulanamad\u0131: " + zincirDogrulamaSonucMesaji;
			case OCSP_YANIT_DOGRULAMA_SERTIFIKASI_CRL_HATASI:  return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131 do\u011frulama sertifikas\u0131 S\u0130L kontrol\u00fcyle do\u011frulanamad\u0131";
			case OCSP_YANIT_DOGRULAMA_SERTIFIKASI_SURE_HATASI: return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131 do\u011frulama sertifikas\u0131 ge\u00e7erlilik s\u00fcresi sona ermi\u015f";
			case OCSP_YANIT_ZAMANI_REFERANS_ZAMAN_ILE_UYUMSUZ: return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131 referans zamandan eski";
			case OCSP_YANIT_DOGRULAMA_SERTIFIKASI_GECERLILIK_SURESI_DISINDA: return cnStr + " isimli sertifika i\u00e7in verilen OCSP cevab\u0131n\u0131n zaman\u0131 yan\u0131t do\u011frulama sertifikas\u0131n\u0131n s\u00fcresi d\u0131\u015f\u0131nda";
			case CRL_DOSYASI_ESKI: return cnStr + " isimli sertifika i\u00e7in verilen S\u0130L dosyas\u0131 ge\u00e7erlilik s\u00fcresi uygun de\u011fil";
			// Unlike the other messages, the certificate name sits mid-sentence here: the OCSP
			// response "was not produced for" that certificate.
			case OCSP_CEVABI_BASKA_SERTIFIKAYA_AIT: return "OCSP cevab\u0131 " + cnStr + " isimli sertifika i\u00e7in olu\u015fturulmam\u0131\u015f";
    	}

    	// Fallback for every code without a case, including success codes such as
    	// OCSP_SERTIFIKA_GECERLI (560). It still names the certificate, so cnStr is needed even
    	// here.
    	return cnStr + " - bilinmeyen hata";			
    }

    /**
     * Zaman damgası sunucusunun red nedenini UDI koduna çevirir
     * @param failReason sunucunun bildirdiği red nedeni
     * @return karşılık gelen ZD_RED_* kodu
     */
    
    public static int zdSunucuRedBilgisiOku(int failReason){
    	// Preset so that any reason without a case keeps this value. For example, 3, 30 or -1 all
    	// return ZD_RED_EK_BILGI_BULUNMUYOR (46).
    	int zdSunucuRedBilgisi = UDIKodlari.ZD_RED_EK_BILGI_BULUNMUYOR;
		// The server reasons handled are 0, 2, 5, 14, 15, 16, 17 and 25. For example, failReason
		// 15 becomes ZD_RED_DESTEKLENMEYEN_ILKE (44).
		switch (failReason) { 
	    	case 0:		zdSunucuRedBilgisi = UDIKodlari.ZD_RED_DESTEKLENMEYEN_ALGORITMA;	break;
	    	case 2:		zdSunucuRedBilgisi = UDIKodlari.ZD_RED_PROTOKOL_HATASI;				break;
	    	case 5:		zdSunucuRedBilgisi = UDIKodlari.ZD_RED_TALEP_YAPI_HATASI;			break;
	    	case 14:	zdSunucuRedBilgisi = UDIKodlari.ZD_RED_ZAMAN_BILGISINE_ERISIM_YOK;	break;	
	    	case 15:	zdSunucuRedBilgisi = UDIKodlari.ZD_RED_DESTEKLENMEYEN_ILKE;			break;
	    	case 16:	zdSunucuRedBilgisi = UDIKodlari.ZD_RED_DESTEKLENMEYEN_UZANTI;		break;		
	    	// Reason 17 gives the same code as the default, so a caller can't tell reason 17 apart
	    	// from an unmapped reason.
	    	case 17:	zdSunucuRedBilgisi = UDIKodlari.ZD_RED_EK_BILGI_BULUNMUYOR;			break;
	    	case 25:	zdSunucuRedBilgisi = UDIKodlari.ZD_RED_SUNUCU_SISTEM_HATASI;		break;
    	} 
    	// Each case breaks, so the result is decided by at most one case. This method never
    	// throws.
    	return zdSunucuRedBilgisi;
    }
    
    /**
     * Turns a timestamp verification code from the 701 to 725 band into a Turkish message. detay
     * is read only for ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_SERTIFIKA_DOGRULANAMADI, where it is
     * inserted as the certificate name; a null becomes "null".
     */
    public static String zamanDamgasiDogrulamaMesajOku(int dogrulamaSonuc, String detay) {
    	switch (dogrulamaSonuc) {
			// Cases return at once. Codes 702, 703 and 711 to 723 have no case here and reach the
			// generic text at the end.
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_SAHIBI_SERTIFIKA_BULUNAMADI       : return "[x] Zaman damgas\u0131 sertifikas\u0131 bulunamad\u0131";
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_SERTIFIKA_DOGRULANAMADI           : return "[x] Zaman damgas\u0131 do\u011frulama " + detay + " isimli sertifika dogrulanamad\u0131";
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_DAMGASI_VERI_YAPISI_HATALI                : return "[x] Zaman damgas\u0131 veri yap\u0131s\u0131 hatal\u0131";
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_BILINMEYEN_IMZA_ALGORITMASI                     : return "[x] Zaman damgas\u0131nda kullan\u0131lan \u00f6zet algoritmas\u0131 desteklenmiyor";
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_ISLEMINDE_HATA_OLUSTU                           : return "[x] Zaman damgas\u0131 do\u011frulama i\u015fleminde hata olu\u015ftu";
			// The success code 707 carries the same "[x]" prefix as the failures. Callers must
			// compare the code itself, not the message, to tell success from failure.
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_SONUCU_ZAMAN_DAMGASI_GECERLI                    : return "[x] Zaman damgas\u0131 do\u011frulama ba\u015far\u0131l\u0131";
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_SONUCU_ZAMAN_DAMGASI_GECERSIZ                   : return "[x] Zaman damgas\u0131 matematiksel olarak ge\u00e7ersiz";
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_ZAMAN_SERTIFIKA_GECERLILIGI_DISINDA             : return "[x] Zaman damgas\u0131 dogrulama zaman sertifikasi gecerliligi disinda";
			case UDIKodlari.ZAMAN_DAMGASI_DOGRULAMA_KRIPTOGRAFIK_GECERSIZ                           : return "[x] Zaman damgas\u0131nda kullan\u0131lan \u00f6zet de\u011feri, veri \u00f6zet de\u011ferinden farkl\u0131";
		}
    	// The fallback text is identical to the message for
    	// ZAMAN_DAMGASI_DOGRULAMA_ISLEMINDE_HATA_OLUSTU (706). An unmapped code and 706 therefore
    	// read the same.
    	return "[x] Zaman damgas\u0131 do\u011frulama i\u015fleminde hata olu\u015ftu";
    }
    
    /**
     * Turns an ESXLONG verification code into a Turkish message. detay is read only for codes 92,
     * 94 and 107: as a detail suffix for 92 and 94, and as the certificate name for 107.
     */
    public static String esxlongDogrulamaMesajOku(int dogrulamaSonuc, String detay){    	
    	
    	// Each case returns directly. The nine handled codes are 92, 93, 94, 95, 96, 99, 100, 103
    	// and 107. Every other value, the success code 90 included, leaves the switch and gets the
    	// generic text.
    	switch(dogrulamaSonuc) {
    	 	case UDIKodlari.ESXLONG_YAPISI_DOGRULANAMADI_GECERSIZ_ESHS_SERTIFIKA_LISTESI:      
    	 		// detay is appended after "Detay:" without a check, so a null detail shows as
    	 		// "null" and an empty one leaves the message ending in a space.
    	 		return "[x] Sertifika zinciri do\u011frulanamad\u0131. Detay: " + detay;				
    	 	case UDIKodlari.ESXLONG_YAPISI_DOGRULANAMADI_GECERSIZ_CRL:                         
    	 		return "[x] CRL de\u011feri ESHS sertifikalar\u0131 ile do\u011frulanamad\u0131";						
    	 	case UDIKodlari.ESXLONG_YAPISI_DOGRULANAMADI_GECERSIZ_OCSP_CEVABI:                 	
    	 		return "[x] OCSP cevap de\u011feri do\u011frulanamad\u0131. Detay: " + detay;			
    	 	case UDIKodlari.ESXLONG_YAPISI_DOGRULANAMADI_SERTIFIKA_GECERLILIK_REFERANSI_YOK:  	
    	 		return "[x] Sertifika ge\u00e7erlilik referans\u0131 bulunamad\u0131";
    	 	case UDIKodlari.ESXLONG_YAPISI_DOGRULANAMADI_UYUMSUZ_IPTAL_REFERANSI:              
    	 		return "[x] CRL/OCSP referans\u0131 CRL/OCSP de\u011feri ile uyumsuz";					
			// The text for 95 says the certificate was revoked before the signing time by the CRL
			// or OCSP record. This is narrower than the constant's name alone suggests.
			case UDIKodlari.ESXLONG_YAPISI_DOGRULANAMADI_IPTAL_EDILMIS_SERTIFIKA:              
				return "[x] Sertifika CRL/OCSP kayd\u0131na g\u00f6re imza zaman\u0131ndan \u00f6nce iptal edilmi\u015f";								
			case UDIKodlari.ESXLONG_DOGRULAMA_KOK_GUVENILIR_LISTEDE_DEGIL:         
				return "[x] \u0130mza sahibi sertifikay\u0131 do\u011frulayan zincirin k\u00f6k sertifikas\u0131 verilen g\u00fcvenilir listede de\u011fil";
			case UDIKodlari.ESXLONG_DOGRULAMA_IPTAL_REFERANSI_ILE_ESLESEN_DEGER_BULUNAMADI:
				return "[x] " + detay + " isimli sertifika i\u00e7in iptal kontrol\u00fc bilgisi bulunamad\u0131.";								
			case UDIKodlari.ESXLONG_DOGRULAMA_IMZA_ZAMANI_SERTIFIKA_GECERLILIK_SURESININ_DISINDA:
				return "[x] \u0130mza zaman\u0131, imza sahibi sertifikan\u0131n ge\u00e7erlilik s\u00fcresinin d\u0131\u015f\u0131nda";
    	}
    	
    	// Generic ESXLONG error text, shared by every code that has no case above.
    	return "[x] ESXLONG do\u011frulama i\u015fleminde hata olu\u015ftu";
    }
    
    /**
     * Turns a profile-4 conformance code into a Turkish message, using an upper-case "[X]" prefix
     * unlike the "[x]" of the other message methods. Every case text ends in a space, while the
     * fallback ends in a full stop without one.
     */
    public static String p4UyumlulukMesajiOku(int dogrulamaSonuc, String detay) {
    	
    	switch (dogrulamaSonuc) {
			// Cases cover each value from 301 to 316 in order, one message per code. The element
			// names in parentheses, such as SigningTime, name the signature attribute the check
			// looked at.
			case UDIKodlari.P4_IMZADA_ISTEMCI_IMZA_ZAMANI_BULUNMUYOR:										return "[X] \u0130mzada istemci imza zaman\u0131 (SigningTime) bulunmuyor. ";  
			case UDIKodlari.P4_IMZADA_ZAMAN_DAMGASI_BULUNMUYOR:												return "[X] \u0130mzada zaman damgas\u0131 bulunmuyor. ";
			case UDIKodlari.P4_IMZADA_ZAMAN_DAMGASI_VE_ISTEMCI_ZAMANLARI_UYUMLU_DEGIL:						return "[X] \u0130mzadaki istemci imza zaman\u0131 (SigningTime) ve zaman damgas\u0131 de\u011ferleri uyumsuz. ";   
			case UDIKodlari.P4_IMZADA_ZAMAN_DAMGASI_SERTIFIKASI_BULUNMUYOR:									return "[X] \u0130mza zaman damgas\u0131nda zaman damgas\u0131 sertifikas\u0131 bulunmuyor. ";   
			case UDIKodlari.P4_IMZADA_ZAMAN_DAMGASI_CRL_BULUNMUYOR:											return "[X] \u0130mza zaman damgas\u0131nda zaman damgas\u0131 sertifikas\u0131 i\u00e7in S\u0130L bulunmuyor. ";
			case UDIKodlari.P4_IMZADA_ZAMAN_DAMGASI_CRL_TARIHI_UYGUN_DEGIL:									return "[X] \u0130mza zaman damgas\u0131nda zaman damgas\u0131 sertifikas\u0131 i\u00e7in verilen S\u0130L tarihi uygun de\u011fil. ";
			case UDIKodlari.P4_IMZADA_ZAMAN_DAMGASI_SERTIFIKASI_CRLDE_IPTAL:								return "[X] \u0130mza zaman damgas\u0131nda zaman damgas\u0131 sertifikas\u0131 verilen S\u0130L kayd\u0131na g\u00f6re iptal edilmi\u015f. ";
			case UDIKodlari.P4_IMZADA_ZAMAN_DAMGASI_SERTIFIKA_KOKU_BULUNMUYOR:								return "[X] \u0130mza zaman damgas\u0131nda zaman damgas\u0131 sertifikas\u0131 i\u00e7in ESHS sertifikas\u0131 bulunmuyor. ";
			case UDIKodlari.P4_IMZADA_ESS_SIGNING_CERTIFICATE_V1_KULLANILMIS:		 						return "[X] \u0130mzada SigningCertificate \u00f6zelli\u011fi V1 olarak kullan\u0131lm\u0131\u015f. "; 	
			case UDIKodlari.P4_IMZADA_ESS_SIGNING_CERTIFICATE_V2_BULUNMUYOR: 								return "[X] \u0130mzada SigningCertificate \u00f6zelli\u011fi V2 olarak bulunmuyor. "; 	 		
			case UDIKodlari.P4_IMZADA_OCSP_CEVABI_BULUNMUYOR: 												return "[X] \u0130mzada imza sahibi sertifika i\u00e7in OCSP cevab\u0131 bulunmuyor. ";	
			case UDIKodlari.P4_IMZADA_IMZA_SAHIBI_SERTIFIKA_BULUNMUYOR:										return "[X] \u0130mzada imza sahibi sertifika bulunmuyor. ";	
			case UDIKodlari.P4_IMZA_ILKE_BELIRTECI_P4_DEGIL:												return "[X] \u0130mza ilke belirteci (SigPolicyId) Profil 4 de\u011ferini ta\u015f\u0131m\u0131yor. ";
			case UDIKodlari.P4_IMZA_ILKE_DOKUMAN_OZETI_P4_DEGIL:											return "[X] \u0130mza ilke d\u00f6k\u00fcman \u00f6zeti (SigPolicyHash) Profil 4 de\u011ferini ta\u015f\u0131m\u0131yor. ";
			case UDIKodlari.P4_IMZA_ILKE_DOKUMAN_URI_HATALI:												return "[X] \u0130mza ilke d\u00f6k\u00fcman adresi (SPuri) Profil 4 de\u011ferini ta\u015f\u0131m\u0131yor. ";
			case UDIKodlari.P4_IMZA_ILKE_KULLANICI_NOTU_HATALI:												return "[X] \u0130mza ilke kullan\u0131c\u0131 notu (SPUserNotice) Profil 4 de\u011ferini ta\u015f\u0131m\u0131yor. ";
		}
		// Reached for 300 (conforming) and for any value outside 301 to 316. Callers must test for
		// P4_IMZA_PROFILINE_UYGUN themselves rather than rely on this text.
		return "[X] \u0130mza Profil 4 uyumluluk kontrol\u00fcnde hata olu\u015ftu.";
	}

}
