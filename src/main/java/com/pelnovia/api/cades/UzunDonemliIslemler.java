package com.pelnovia.api.cades;

import com.pelnovia.api.TimestampException;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.api.ZincirKontrolSonucu;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.timestamp.PKIFailureInfo;
import com.pelnovia.timestamp.PKIStatusInfo;
import com.pelnovia.timestamp.TimeStampReq;
import com.pelnovia.timestamp.TimeStampResp;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class UzunDonemliIslemler
{
	private static final String SIGNATURE_TIMESTAMP_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.14";
	private static final String CERTIFICATE_REFS_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.21";
	private static final String REVOCATION_REFS_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.22";
	private static final String CERTIFICATE_VALUES_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.23";
	private static final String REVOCATION_VALUES_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.24";
	private static final String ARCHIVE_TIMESTAMP_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.27";
	private static final String ARCHIVE_TIMESTAMP_V2_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.48";
	private static final String ARCHIVE_TIMESTAMP_V3_ATTRIBUTE_OBJ_ID = "0.4.0.1733.2.4";
	private static final String ATS_HASH_INDEX_ATTRIBUTE_OBJ_ID = "0.4.0.1733.2.5";
	private static final String SIGNED_DATA_OBJ_ID = "1.2.840.113549.1.7.2";
	/**
	 * Codes 50 to 56 make up the result range for building ES-C forms. 50 means success, and each
	 * higher value names one failure cause.
	 */
	private static final int ESC_BASARIYLA_OLUSTURULDU = 50;
	private static final int ESC_OLUSTURULMADI_VERI_YAPISI_HATALI = 51;
	private static final int ESC_OLUSTURULMADI_ZAMAN_DAMGASI_YOK = 52;
	private static final int ESC_OLUSTURULMADI_ESHS_SERTIFIKA_LISTESI_GECERSIZ = 53;
	private static final int ESC_OLUSTURULMADI_ESHS_SERTIFIKASI_IPTAL_EDILMIS = 54;
	private static final int ESC_OLUSTURULMADI_ESHS_SERTIFIKASI_TANINMIYOR = 55;
	private static final int ESC_OLUSTURULMADI_OCSP_VE_CRL_ERISIMI_YOK = 56;
	
	public static final String SHA_1 = "1.3.14.3.2.26";
	public static final String SHA_224 = "2.16.840.1.101.3.4.2.4";
	public static final String SHA_256 = "2.16.840.1.101.3.4.2.1";
	public static final String SHA_384 = "2.16.840.1.101.3.4.2.2";
	public static final String SHA_512 = "2.16.840.1.101.3.4.2.3";
	public static final String WHIRLPOOL = "1.0.10118.3.0.55";

	public Vector zdDogrulamaKokleri;	
	private int zdHataDurumu;
	private int zdSunucuRedBilgisi;
	private int escHataBilgisi;
	private int escXLongHataBilgisi;
	private int esArsivHataBilgisi;
	private Vector sonDogrulamaZincir;
	private int ocspSonSorgudaHataKodu;
	private int ocspSonSorgudaIptalNedeni;
	private Date ocspSonSorgudaIptalTarihi;
	private Vector kokCRLVec;
	private Hashtable adresTablosu;
	private int baglantiZamanAsimiSaniyesi;
	private boolean zdHatalarindaExceptionKullan = false;
	/**
	 * Reference, OCSP and timestamp hashing all default to SHA-256.
	 */
	private String referansHashAlgoritmasi = SHA_256;
	private boolean zamanDamgasinaCRLEkle = false;
	private boolean escxLongOlusturmadaCRLKullan = false;
	private boolean escxLongOlusturmadaSadeceOCSPKontrolu = false;
	private String ocspHashAlgoritmasi = SHA_256;
	private String zamanDamgasiHashAlgoritmasi = SHA_256;
	private static String zincirDogrulamaInfo = null;
	private int zincirDogrulamaHataKodu = 0;
	private ZincirKontrolSonucu sonOcspZincirKontrolSonucu;
	private String escxlongDogrulamaHataMesaji = null;
	private String unmatchedCertCNInEscxlong = null;
	private boolean ocspNoCheckKontrolu = true;
	
	public UzunDonemliIslemler()
	{
		// Both vectors start empty rather than null, so callers can add trust roots without
		// checking for null first.
		zdDogrulamaKokleri = new Vector<>();
		sonDogrulamaZincir = new Vector<>();
	}
	
	/**
	 * Bağlantı zaman aşımı süresini belirler.
	 * Bu değer saniye olarak atanmaktadır.
	 * 
	 * @param sure süre değeri
	 */
	public void baglantiZamanAsimiSuresiBelirle(int sure) {
		baglantiZamanAsimiSaniyesi = sure;
	}

	/**
	 * Zaman damgası alma işlemlerinde oluşan hatalarda exception fırlatma davranışının
	 * gerçekleşip gerçekleşmeyeceğini belirler. Exception fırlatma kullanılıyorsa, hata
	 * durumunda TimestampException fırlatılır. Aksi halde geriye null değeri döndürülür.
	 * 
	 * @param kullanim exception fırlatılacak mı?
	 */
	public void zamanDamgasiHatalarindaExceptionKullanimi(boolean kullanim) {
		zdHatalarindaExceptionKullan = kullanim;
	}

	/**
	 * Zaman damgalarına CRL eklenip eklenmeyeceğini belirler.
	 * 
	 * @param crlEkle CRL eklenecek mi?
	 */
	public void zamanDamgalarinaCRLEkle(boolean crlEkle) {
		zamanDamgasinaCRLEkle = crlEkle;
	}

	/**
	 * ES-C X-Long oluşturmada CRL kullanılıp kullanılmayacağını belirler.
	 * 
	 * @param crlKullan CRL kullanılacak mı?
	 */
	public void escxLongOlusturmadaCRLKullan(boolean crlKullan) {
		escxLongOlusturmadaCRLKullan = crlKullan;
	}

	/**
	 * ES-C X-Long oluşturmada sadece OCSP kontrolü yapılıp yapılmayacağını belirler.
	 * 
	 * @param ocspKontrol sadece OCSP kontrolü yapılacak mı?
	 */
	public void escxLongOlusturmadaSadeceOCSPKontrolu(boolean ocspKontrol) {
		escxLongOlusturmadaSadeceOCSPKontrolu = ocspKontrol;
	}

	/**
	 * OCSP sorgularında kullanılacak hash algoritmasını belirler.
	 * 
	 * @param algoritmaOID algoritma OID'i
	 * @return algoritma desteklenmiyorsa false, atandıysa true döner.
	 */
	public boolean ocspOzetAlgoritmasiBelirle(String algoritmaOID) {
		// The OCSP hash may be SHA-1 or any of the stronger ones. An OID outside this list leaves
		// the current value unchanged and returns false.
		if (algoritmaOID.equals(SHA_1) || algoritmaOID.equals(SHA_256) ||
			algoritmaOID.equals(SHA_224) || algoritmaOID.equals(WHIRLPOOL) ||
			algoritmaOID.equals(SHA_384) || algoritmaOID.equals(SHA_512)
			) {
			ocspHashAlgoritmasi = algoritmaOID;
			return true;
		}
		return false;
	}

	/**
	 * OCSP no-check kontrolünün yapılıp yapılmayacağını belirler.
	 * 
	 * @param secim kontrol yapılacak mı?
	 */
	public void ocspNoCheckKontroluYap(boolean secim) {
		ocspNoCheckKontrolu = secim;
	}
	
	/**
	 * Zaman damgalarının oluşturulmasında hash algoritması belirler.
	 * 
	 * @param algoritmaOID algoritma OID'i
	 * @return algoritma desteklenmiyorsa false, atandıysa true döner.
	 */
	public boolean zamanDamgasiOzetAlgoritmasiBelirle(String algoritmaOID) {
		// SHA-1 is not accepted for timestamp imprints, though the OCSP setter above allows it. A
		// rejected OID keeps the previous algorithm, which is SHA-256 by default.
		if (algoritmaOID.equals(SHA_256) || algoritmaOID.equals(SHA_224) ||
			algoritmaOID.equals(WHIRLPOOL) || algoritmaOID.equals(SHA_384) ||
			algoritmaOID.equals(SHA_512)
			) {
			zamanDamgasiHashAlgoritmasi = algoritmaOID;
			return true;
		}
		return false;
	}
	
	/**
	 * Zaman damgası oluşturur.
	 * 
	 * @param veri hash'lenecek veri
	 * @param zamanDamgasiSunucuAdresi zaman damgası sunucu adresi
	 * @param httpSSL SSL kullanımı bilgisi
	 * @param tcpKullan doğrudan TCP üzerinden erişim yapılacak mı?
	 * @param tcpPort zaman damgası sunucusu portu, eğer TCP üzerinden erişim yapılıyorsa parametreye geçilir.
	 * @return byte[] türünde zaman damgası.
	 */
	public byte[] zamanDamgasiOlustur(byte[] veri, String zamanDamgasiSunucuAdresi, boolean httpSSL, boolean tcpKullan, int tcpPort) throws TimestampException {
		try {
			// Null or empty input sets code 34 and returns null without contacting the server.
			// This is done before any hash or network work.
			if ((veri == null) || (veri.length == 0)) {
				zdHataDurumu = 34;
				return null;
			}

			// Önce data üzerinden hash'lenmiş MessageImprint oluşturalım.
			MessageImprint mesImp = TimestampFabrikasi.formMessageImprint(veri, zamanDamgasiHashAlgoritmasi);

			// Nonce değerimizi oluşturalım. SecureRandom değeri long olarak çekilsin.
			SecureRandom srand = new SecureRandom();
			long nonceLong = srand.nextLong();
			// A negative draw is flipped so that the nonce sent in the request is never negative.
			// For example, -42 becomes 42.
			if (nonceLong < 0) {
				nonceLong = -nonceLong;
			}
			// The nonce goes through its decimal string, so the BigInteger holds the same value as
			// the long. It is created fresh for each request.
			BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));

			// Şimdi, TimeStampReq değerini oluşturup, encoded byte[] değerini alalım.
			TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp, null, nonceBigInt, true);
			byte[] tsreqBytes = tsreq.getEncoded();

			byte[] tsRespBytes = null;

			// TCP üzerinden doğrudan erişim sağlanıyorsa ilgili metot çağrılır.
			if (tcpKullan) {
				// Both transport calls receive the same timeout in seconds, set by
				// baglantiZamanAsimiSuresiBelirle. It is 0 until that setter is called.
				tsRespBytes = TimestampFabrikasi.getTSARespViaDirectTCP(tsreqBytes, zamanDamgasiSunucuAdresi, tcpPort, baglantiZamanAsimiSaniyesi);
			}
			// Değilse HTTP üzerinden erişim sağlanır.
			else {
				tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes, zamanDamgasiSunucuAdresi, httpSSL, baglantiZamanAsimiSaniyesi);
			}

			// TimeStampRequest işlemi başarısız oldu ise hata olacaktır.
			// Sonuç olarak tek bayt 0xFF değeri dönecektir.
			if ( (tsRespBytes.length == 1) && (tsRespBytes[0] == (byte)0xFF)) {
				// Zaman damgası oluşturulmamıştır. Hata durumunu ayarlayıp, geriye null dönelim.
				zdHataDurumu = 31;
				
				// Code 31 is recorded before the choice between throwing and returning null.
				// Callers that use the null path can still read why the call failed.
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(31);
				}
				else {
					return null;
				}
			}

			// Şimdi alınan byte[] değerinden TimeStampResp objesini üretelim.
			TimeStampResp tsResp = new TimeStampResp("tsResp");
			tsResp.decode(tsRespBytes);

			// Status bilgisini alalım, başarılı mı değil mi ona bakacağız.
			PKIStatusInfo pkiStinfo = tsResp.getStatus();

			// Hata dönerse red bilgisi okunur; exception fırlatmaya ayarlı değilse null döner.
			int statusIntVal = ((BigInteger)pkiStinfo.getStatus().getValue()).intValue();
			// Status values 0 and 1 are the only ones treated as success, and both return the
			// token unchanged. Any other value is taken as a rejection: code 32 is recorded and
			// the server's failure reason is translated into zdSunucuRedBilgisi.
			if (statusIntVal == 0 || statusIntVal == 1) {
				ContentInfo tsToken = tsResp.getTimeStampToken();
				return tsToken.getEncoded();
			}
			else {
				zdHataDurumu = 32;
				PKIFailureInfo failInfo = pkiStinfo.getFailInfo();
				int failReason = failInfo.getFailingReason();
				zdSunucuRedBilgisi = UDIKodlari.zdSunucuRedBilgisiOku(failReason);
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(32);
				}
				else {
					return null;
				}
			}
		}

		// Eğer hata esnasında exception fırlatmaya ayarlı ise, 
		// o exception tekrardan fırlatılacaktır.
		catch (TimestampException tsexc) {
			// A TimestampException is rethrown here so the generic catch below does not swallow
			// it. Without this clause, the exception mode would turn into a null return with code
			// 31.
			throw tsexc;
		}
				
		// Genel hatalarda geriye null döndüreceğiz.
		catch (Exception exc) {
			// Any other failure, including a decode error or a missing failure info, is reported
			// as code 31 with a null return. This happens even when exception mode is on.
			exc.printStackTrace();
			zdHataDurumu = 31;
			return null;
		}
	}

	/**
	 * Zaman damgası oluşturur.
	 * 
	 * @param veri hash'lenecek veri
	 * @param zamanDamgasiSunucuAdresi zaman damgası sunucu adresi
	 * @param httpSSL SSL kullanımı bilgisi
	 * @param tcpKullan doğrudan TCP üzerinden erişim yapılacak mı?
	 * @param tcpPort
	 *            zaman damgası sunucusu portu, eğer TCP üzerinden erişim yapılıyorsa parametreye geçilir.
	 * @param servisKullaniciAdi HTTP servisi kullanılırken kimlik doğrulama ile zaman damgalarının alınabilmesi için kullanıcı adı kısmını belirler.
	 * @param servisParolasi HTTP servisi kullanılırken kimlik doğrulama ile zaman damgalarının alınabilmesi için parola kısmını belirler.
	 * @return byte[] türünde zaman damgası.
	 */
	public byte[] zamanDamgasiOlustur(byte[] veri, String zamanDamgasiSunucuAdresi, boolean httpSSL, boolean tcpKullan, int tcpPort, String servisKullaniciAdi, String servisParolasi) throws TimestampException {
		try {
			if ((veri == null) || (veri.length == 0)) {
				zdHataDurumu = 34;
				return null;
			}

			// Sunucu adresi "kamusm" içeriyorsa farklı kimlik doğrulama yöntemi ve politika OID'i kullanılır.
			int authMethod = 2;
			String tsPolicyOidStr = null;
			// Matching is case-insensitive on the whole address string. A match switches the HTTP
			// authentication method from 2 to 3 and adds the fixed policy OID to the request.
			if (zamanDamgasiSunucuAdresi.toLowerCase().contains("kamusm")) {
				authMethod = 3;
				tsPolicyOidStr = "2.16.792.1.2.1.1.5.7.3.1";
			}

			// Data üzerinden hash'lenmiş MessageImprint oluşturalım.
			MessageImprint mesImp = TimestampFabrikasi.formMessageImprint(veri, zamanDamgasiHashAlgoritmasi);

			// Nonce değerimizi oluşturalım. SecureRandom değeri long olarak çekilsin.
			SecureRandom srand = new SecureRandom();
			long nonceLong = srand.nextLong();
			if (nonceLong < 0) {
				nonceLong = -nonceLong;
			}
			BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));

			// Şimdi, TimeStampReq değerini oluşturup, encoded byte[] değerini alalım.
			TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp, tsPolicyOidStr, nonceBigInt, true);
			byte[] tsreqBytes = tsreq.getEncoded();

			byte[] tsRespBytes = null;

			// TCP üzerinden doğrudan erişim sağlanıyorsa ilgili metot çağrılır.
			if (tcpKullan) {
				tsRespBytes = TimestampFabrikasi.getTSARespViaDirectTCP(tsreqBytes, zamanDamgasiSunucuAdresi, tcpPort, baglantiZamanAsimiSaniyesi);
			}
			// Değilse HTTP üzerinden, kimlik bilgileriyle erişim sağlanır.
			else {
				// Credentials and the authentication method are used only on the HTTP path. The
				// TCP path above ignores them.
				tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes, zamanDamgasiSunucuAdresi, httpSSL, servisKullaniciAdi, servisParolasi, authMethod, baglantiZamanAsimiSaniyesi);
			}

			// TimeStampRequest işlemi başarısız oldu ise hata olacaktır.
			// Sonuç olarak tek bayt 0xFF değeri dönecektir.
			if ( (tsRespBytes.length == 1) && (tsRespBytes[0] == (byte)0xFF)) {
				// Zaman damgası oluşturulmamıştır. Hata durumunu ayarlayıp, geriye null dönelim.
				zdHataDurumu = 31;
				
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(31);
				}
				else {
					return null;
				}
			}

			// Şimdi alınan byte[] değerinden TimeStampResp objesini üretelim.
			TimeStampResp tsResp = new TimeStampResp("tsResp");
			tsResp.decode(tsRespBytes);

			// Status bilgisini alalım, başarılı mı değil mi ona bakacağız.
			PKIStatusInfo pkiStinfo = tsResp.getStatus();

			// Eğer hata dönerse, hatayı bulup okuyacağız.
			// Ayrıca hata döndürüldüğü takdirde exception fırlatmaya ayarlı mı,
			// yoksa doğrudan durumu belirterek null değeri mi döneceksin ile ilgilenmemiz
			// gerekmektedir.
			int statusIntVal = ((BigInteger)pkiStinfo.getStatus().getValue()).intValue();
			if (statusIntVal == 0 || statusIntVal == 1) {
				ContentInfo tsToken = tsResp.getTimeStampToken();
				return tsToken.getEncoded();
			}
			else {
				// The rejection handling is the same as in the first overload. Code 32 is set
				// before reading the failure reason, so the code stays 32 if the exception mode
				// throws.
				zdHataDurumu = 32;
				PKIFailureInfo failInfo = pkiStinfo.getFailInfo();
				int failReason = failInfo.getFailingReason();
				zdSunucuRedBilgisi = UDIKodlari.zdSunucuRedBilgisiOku(failReason);
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(32);
				}
				else {
					return null;
				}
			}
		}

		// Eğer hata esnasında exception fırlatmaya ayarlı ise, 
		// o exception tekrardan fırlatılacaktır.
		catch (TimestampException tsexc) {
			// A TimestampException is rethrown here so the generic catch below does not turn it
			// into a null return.
			throw tsexc;
		}
				
		// Genel hatalarda geriye null döndüreceğiz.
		catch (Exception exc) {
			exc.printStackTrace();
			zdHataDurumu = 31;
			return null;
		}
	}
	
	/**
	 * Mevcut bir imzaya zaman damgası ekler.
	 * 
	 * @param imza
	 * 				Zaman damgası eklenecek imza
	 * @param zamanDamgasiSunucuAdresi
	 * 				Zaman damgası sunucu adresi
	 * @param httpSSL
	 * 				SSL üzerinden mi erişim yapılacak?
	 * @param tcpKullan
	 * 				TCP/IP kullanımı olacak mı?
	 * @param tcpPort
	 * 				Eğer TCP üzerinden erişim yapılıyorsa port değeri 
	 * @return byte[] türünde, zaman damgası içeren imza
	 */
	public byte[] imzayaZamanDamgasiEkle(byte[] imza, String zamanDamgasiSunucuAdresi, boolean httpSSL, boolean tcpKullan, int tcpPort) throws TimestampException {
		// Both public overloads delegate to the same routine. This one passes null credentials.
		return addTimestampToSignature(imza, zamanDamgasiSunucuAdresi, httpSSL, tcpKullan, tcpPort, null, null);
	}

	/**
	 * Mevcut bir imzaya zaman damgası ekler.
	 * 
	 * @param imza
	 *            Zaman damgası eklenecek imza
	 * @param zamanDamgasiSunucuAdresi
	 *            Zaman damgası sunucu adresi
	 * @param httpSSL
	 *            SSL üzerinden mi erişim yapılacak?
	 * @param tcpKullan
	 *            TCP/IP kullanımı olacak mı?
	 * @param tcpPort
	 *            Eğer TCP üzerinden erişim yapılıyorsa port değeri
	 * @param servisKullaniciAdi
	 *            HTTP servisi kullanılırken kimlik doğrulama ile zaman damgalarının alınabilmesi için kullanıcı adı kısmını belirler.
	 * @param servisParolasi
	 *            HTTP servisi kullanılırken kimlik doğrulama ile zaman damgalarının alınabilmesi için parola kısmını belirler.
	 * @return byte[] türünde, zaman damgası içeren imza
	 */
	public byte[] imzayaZamanDamgasiEkle(byte[] imza, String zamanDamgasiSunucuAdresi, boolean httpSSL, boolean tcpKullan, int tcpPort, String servisKullaniciAdi, String servisParolasi) throws TimestampException {
		return addTimestampToSignature(imza, zamanDamgasiSunucuAdresi, httpSSL, tcpKullan, tcpPort, servisKullaniciAdi, servisParolasi);
	}
}
