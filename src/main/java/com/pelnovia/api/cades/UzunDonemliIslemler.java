package com.pelnovia.api.cades;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.SertifikaZincirIslemleri;
import com.pelnovia.api.TimestampException;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.api.ZincirKontrolSonucu;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.ATSHashIndex;
import com.pelnovia.cms.CertificateRevocationLists;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.ess.IssuerSerial;
import com.pelnovia.ltes.CRLIdentifier;
import com.pelnovia.ltes.CRLListId;
import com.pelnovia.ltes.CRLValidatedId;
import com.pelnovia.ltes.CertificateValues;
import com.pelnovia.ltes.CompleteCertificateRefs;
import com.pelnovia.ltes.CompleteRevocationRefs;
import com.pelnovia.ltes.CrlOcspRef;
import com.pelnovia.ltes.OcspIdentifier;
import com.pelnovia.ltes.OcspListId;
import com.pelnovia.ltes.OcspResponsesId;
import com.pelnovia.ltes.OtherCertId;
import com.pelnovia.ltes.OtherHash;
import com.pelnovia.ltes.OtherHashAlgAndValue;
import com.pelnovia.ltes.RevocationValues;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.ocsp.ResponderID;
import com.pelnovia.ocsp.ResponseData;
import com.pelnovia.ocsp.RevokedInfo;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.DateComparator;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.TSTokenComparator;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.timestamp.PKIFailureInfo;
import com.pelnovia.timestamp.PKIStatusInfo;
import com.pelnovia.timestamp.TimeStampReq;
import com.pelnovia.timestamp.TimeStampResp;
import com.pelnovia.x509.AccessDescription;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.AuthorityInfoAccessSyntax;
import com.pelnovia.x509.CRLDistributionPoints;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.DistributionPoint;
import com.pelnovia.x509.DistributionPointName;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * BTK CAdES Profillerinin tümü için Uzun Dönemli Doğrulama (LTV) işlemlerini gerçekleştirmek için gereken metotları içerir.
 * <p>
 * This public class contains the methods regarding Long Term Validation. It
 * also contains the ES-HS Chain verification.
 * <p>
 * Builds the long-term validation structure for a timestamped signature by
 * gathering revocation evidence and certificate values, then attaching them
 * as unsigned attributes.
 * <p>
 * Validates a long-term (ES-C / X-Long) CAdES signature against the roots in zdDogrulamaKokleri
 * and returns a numeric result code; the human-readable reason for most failures is left in
 * escxlongDogrulamaHataMesaji.
 */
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

	/**
	 * Roots used for timestamp verification. The constructor sets it to an empty Vector, and
	 * verification returns 710 while no root has been added.
	 */
	// zaman damgası doğrulamasında kök olabilecek sertifikalar.
	public Vector zdDogrulamaKokleri;	
	/**
	 * Zaman damgası işleminin durum kodu
	 */
	private int zdHataDurumu;
	/**
	 * Zaman damgası sunucusunun red bilgisi
	 */
	private int zdSunucuRedBilgisi;
	/**
	 * ESC olusturma hata kodu
	 */
	private int escHataBilgisi;
	private int escXLongHataBilgisi;
	private int esArsivHataBilgisi;
	// son doğrulamada kullanılan zincir.
	private Vector sonDogrulamaZincir;
	private int ocspSonSorgudaHataKodu;
	private int ocspSonSorgudaIptalNedeni;
	/** OCSP Sorgusunda iptal tarihi bildiriliyorsa burada saklanır. */
	private Date ocspSonSorgudaIptalTarihi;
	private Vector kokCRLVec;
	private Hashtable adresTablosu;
	/**
	 * Zaman damgası sunucusu ve CRL bağlantıları için zaman aşımı. Değer
	 * saniye cinsindendir; 0 veya daha küçükse ayarlanmaz.
	 * ESC olustururken CRL ve OCSP baglantilari icin zaman asimi (saniye)
	 */
	private int baglantiZamanAsimiSaniyesi;
	/**
	 * true ise zaman damgası hatalarında null dönmek yerine
	 * TimestampException fırlatılır.
	 */
	private boolean zdHatalarindaExceptionKullan = false;
	/**
	 * Reference, OCSP and timestamp hashing all default to SHA-256.
	 * ESC icindeki referans ozetleri icin kullanilan ozet algoritmasinin OID degeri
	 * (varsayilan SHA-256)
	 */
	// SHA-256
	private String referansHashAlgoritmasi = SHA_256;
	/**
	 * Zaman damgasına CRL eklenip eklenmeyeceği
	 */
	private boolean zamanDamgasinaCRLEkle = false;
	private boolean escxLongOlusturmadaCRLKullan = false;
	private boolean escxLongOlusturmadaSadeceOCSPKontrolu = false;
	//şimdilik doğrulamada sadece bu hash algoritması kullanılıyor
	private String ocspHashAlgoritmasi = SHA_256;
	/**
	 * Zaman damgası isteğinde kullanılan özet algoritmasının OID değeri
	 * (SHA-256).
	 */
	private String zamanDamgasiHashAlgoritmasi = SHA_256;
	/**
	 * This field is static, so the last message is shared by every instance and every thread.
	 */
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
		kokCRLVec = new Vector<>();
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

	/**
	 * 
	 * Bu method imzama zaman damgası ekler
	 * 
	 * @param imza
	 *            -CAdES imzası
	 * @param zamanDamgasiSunucuAdresi
	 *            -zaman damgası sunucusunun adresi
	 * @param httpSSL
	 *            -Bağlanmak istenen zaman damgası sunucusu bağlantı şekli SSL
	 *            ise true, değilse false
	 * @param tcpKullan
	 *            -Bağlanmak istenen zaman damgası sunucusu TCP ile bağlanmak
	 *            isteniyorsa true, HTTP için 'false' değeri set edilmelidir.
	 * @param tcpPort
	 *            -Bağlanmak istenen zaman damgası sunucusu TCP ile bağlanmak
	 *            isteniyorsa portu
	 * @param servisKullaniciAdi
	 *            -Bağlanmak istenen zaman damgası sunucusuna bağlanırken
	 *            kullanıcı adı
	 * @param servisParolasi
	 *            -Bağlanmak istenen zaman damgası sunucusuna bağlanırken şifre
	 * @return -zaman damgası eklenmiş imza
	 */
	private byte[] addTimestampToSignature(byte[] imza, String zamanDamgasiSunucuAdresi, boolean httpSSL,
			boolean tcpKullan, int tcpPort, String servisKullaniciAdi, String servisParolasi) throws TimestampException {
		// PHASE: 0 -> before the request, 1 -> forming and sending the request, 2 -> after the response is decoded
		int phase = 0;
		try {
			SignedData sd = this.getSignedDataFromSignature(imza);
			if (sd == null)
				return null;
			SignerInfo sinfo = null;
			// When counter-signatures exist, the timestamp is put on the last counter-signer
			// rather than the first signer. The chain is then rebuilt from that signer info back
			// up to the top-level signer info.
			int numCounterSignatures = ImzaIslemNesnesi.countCounterSignatures(sd);
			if (numCounterSignatures > 0) {
				Vector lastSigStripped = ImzaIslemNesnesi.removeLastCounterSignature(sd);
				// Element 1 of the returned vector holds the encoded signer info of the last
				// counter-signer.
				byte[] lastSinfoBytes = (byte[])lastSigStripped.elementAt(1);
				sinfo = new SignerInfo("lastSinfo");
				sinfo.decode(lastSinfoBytes);
			} else {
				sinfo = (SignerInfo) ((Vector)sd.getSignerInfos().getValue()).elementAt(0);
			}
			// The timestamp covers the raw signature value of the chosen signer info, not the
			// signed content.
			byte[] sigValue = (byte[])sinfo.getSignature().getValue();
			// From here until the response is decoded, any exception counts as a communication
			// failure (31). Exceptions before this point or after decoding count as a general
			// failure (33).
			phase = 1;
			int authMethod = 2;
			String tsPolicyOidStr = null;
			// Kamu SM servers need their own authentication method and policy
			if (zamanDamgasiSunucuAdresi.toLowerCase().contains("kamusm")) {
				authMethod = 3;
				tsPolicyOidStr = "2.16.792.1.2.1.1.5.7.3.1";
			}
			MessageImprint mesImp = TimestampFabrikasi.formMessageImprint(sigValue, zamanDamgasiHashAlgoritmasi);
			SecureRandom srand = new SecureRandom();
			// Negative values are negated before the nonce is built from the decimal string of the
			// long.
			long nonceLong = srand.nextLong();
			if (nonceLong < 0)
				nonceLong = -nonceLong;
			BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));
			TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp, tsPolicyOidStr, nonceBigInt, true);
			byte[] tsreqBytes = tsreq.getEncoded();
			byte[] tsRespBytes = null;
			if (tcpKullan) {
				tsRespBytes = TimestampFabrikasi.getTSARespViaDirectTCP(tsreqBytes, zamanDamgasiSunucuAdresi, tcpPort, baglantiZamanAsimiSaniyesi);
			} else if (servisKullaniciAdi != null && servisParolasi != null) {
				tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes, zamanDamgasiSunucuAdresi, httpSSL, servisKullaniciAdi, servisParolasi, authMethod, baglantiZamanAsimiSaniyesi);
			} else {
				tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes, zamanDamgasiSunucuAdresi, httpSSL, baglantiZamanAsimiSaniyesi);
			}
			// A one-byte response holding -1 is how the transport helpers signal that no answer
			// came back. It is reported as status 31, the same code used for exceptions thrown
			// while the request is formed or sent.
			if (tsRespBytes.length == 1 && tsRespBytes[0] == -1) {
				zdHataDurumu = 31;
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(31);
				}
				return null;				
			}
			TimeStampResp tsResp = new TimeStampResp("tsResp");
			tsResp.decode(tsRespBytes);
			// Phase moves to 2 only after decoding succeeds, so a response that cannot be decoded
			// is still reported as 31.
			phase = 2;
			PKIStatusInfo pkiStinfo = tsResp.getStatus();
			int statusIntVal = ((BigInteger)pkiStinfo.getStatus().getValue()).intValue();
			// 0 = granted, 1 = granted with modifications
			if (statusIntVal == 0 || statusIntVal == 1) {
				ContentInfo tsToken = tsResp.getTimeStampToken();				
				if (zamanDamgasinaCRLEkle) {
					// ===================================================================
					// ===  Bu kısım zaman damgasına ek CRLler eklemek için yapılıyor  ===
					// ===================================================================
					byte[] tstSignedDataBytes = (byte[])tsToken.getcontent().getValue();
					SignedData tstSignedData = new SignedData("tstSignedData");
					// The token content is decoded with implicit context tag [0]. These tag
					// settings must be set before decode or parsing will not match the encoding.
					tstSignedData.setTaggingMethod(2);
					tstSignedData.setTagClass((byte)0x80);
					tstSignedData.setTagNumber(0);
					tstSignedData.decode(tstSignedDataBytes);
					CertificateRevocationLists crls = new CertificateRevocationLists();
					Vector certsvec = (Vector)tstSignedData.getCertificates().getValue();
					Iterator iter = certsvec.iterator();
					while (iter.hasNext()) {
						Certificate tempCert = (Certificate)iter.next();
						// Download CRLs only for certificates that are not self-signed
						if (!SertifikaFabrikasi.verifyCertificate(tempCert, tempCert)) {
							SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
							sbn.sertifikaYukle(tempCert.getEncoded());
							// Only the first CRL distribution point is used. A certificate that
							// lists none fails here and ends in status 33.
							String crlAdresi = sbn.sertifikaCRLDagitimNoktalariListesiAl()[0]; // Take the first distribution point
							System.out.println("CRL indir: " + crlAdresi);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							URL crlUrl = new URL(crlAdresi);							
							URLConnection crlC = crlUrl.openConnection();
							if (this.baglantiZamanAsimiSaniyesi > 0) {
								// The field is in seconds and URLConnection expects milliseconds,
								// so 30 becomes 30000. At 0 or below, the connection defaults are
								// kept.
								crlC.setConnectTimeout(this.baglantiZamanAsimiSaniyesi * 1000);
								crlC.setReadTimeout(this.baglantiZamanAsimiSaniyesi * 1000);
							}
							InputStream reader = crlC.getInputStream();
							byte[] buffer = new byte[150*1024]; // 150 KB read buffer
							int bytesRead = 0;
							// Bytes are appended until read returns 0 or -1. The buffer size caps
							// only a single chunk, not the CRL size.
							while ((bytesRead = reader.read(buffer)) > 0) {
								baos.write(buffer, 0, bytesRead);
							}
							reader.close();
							baos.close();
							byte[] crlBytes = baos.toByteArray();
							CertificateList crl = new CertificateList("crl");
							crl.decode(crlBytes);
							crls.addElement(crl);
						}
					}
					// The collected CRLs replace the token's CRL set, and the token is re-wrapped
					// with its original content type.
					tstSignedData.setCRLs(crls);
					tstSignedData.commitElementUpdate();
					ContentInfo updatedTsToken = new ContentInfo("updatedTsToken");					
					updatedTsToken.setcontentType(tsToken.getcontentType());										
					Any anyTstSignedData = new Any("anyTstSignedData", tstSignedData);
					updatedTsToken.setcontent(anyTstSignedData);
					updatedTsToken.commitElementUpdate();					
					tsToken = updatedTsToken;
				}
				Attribute attSigTimeStamp = new Attribute("attSigTimeStamp");
				AttributeType attTypeSigTimeStamp = new AttributeType("attTypeSigTimeStamp");
				// This is the CMS signature-timestamp-token unsigned attribute type.
				attTypeSigTimeStamp.setValue("1.2.840.113549.1.9.16.2.14");
				SetOf attValsSigTimeStamp = new SetOf("attValsSigTimeStamp", new ContentInfo("tsToken"));
				attValsSigTimeStamp.addElement(tsToken);
				attSigTimeStamp.settype(attTypeSigTimeStamp);
				attSigTimeStamp.setvalues(attValsSigTimeStamp);
				attSigTimeStamp.commitElementUpdate();				
				UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
				// Existing unsigned attributes are copied first, so the new timestamp is appended
				// after them rather than replacing them.
				Vector existingUnsAttVec = (Vector)sinfo.getUnsignedAttributes().getValue();
				if (existingUnsAttVec != null && existingUnsAttVec.size() > 0) {
					for (int i = 0; i < existingUnsAttVec.size(); i++) 
						unsAtt.addElement((Attribute)existingUnsAttVec.elementAt(i));
				}
				unsAtt.addElement(attSigTimeStamp);
				sinfo.setUnsignedAttributes(unsAtt);	
				sinfo.commitElementUpdate();
				if (numCounterSignatures > 0) {
					// Rebuild the counter-signature chain around the timestamped signer info
					Vector previousCounterSigs = ImzaIslemNesnesi.getCounterSignaturesList(imza);
					// Counter-signature attribute type
					AttributeType attTypeCounterSig = new AttributeType("attTypeCounterSig");
					// This is the CMS counter-signature attribute type.
					attTypeCounterSig.setValue("1.2.840.113549.1.9.6");
					if (previousCounterSigs.size() > 0) {
						SignerInfo childSinfo = sinfo;
						// Nest each child into its parent, up to the last but one element
						for (int i = 0; i < previousCounterSigs.size() - 1 /* parent child relationship */; i++) {
							byte[] parentCinfoBytes = (byte[])previousCounterSigs.elementAt(i);
							ContentInfo parentCinfo = new ContentInfo("ci");
							parentCinfo.decode(parentCinfoBytes);
							byte[] parentSdataBytes = (byte[])parentCinfo.getcontent().getValue();
							SignedData parentSdata = new SignedData("sd");
							parentSdata.setTaggingMethod(2);
							parentSdata.setTagClass((byte)0x80);
							parentSdata.setTagNumber(0);
							parentSdata.decode(parentSdataBytes);
							SignerInfo parentSinfo = (SignerInfo)((Vector)parentSdata.getSignerInfos().getValue()).elementAt(0);
							Attribute attCounterSigParent = new Attribute("attCounterSig");
							SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
							attValsCounterSigParent.addElement(childSinfo);
							attCounterSigParent.settype(attTypeCounterSig);
							attCounterSigParent.setvalues(attValsCounterSigParent);
							attCounterSigParent.commitElementUpdate();
							// The counter-signature is appended to the parent's existing
							// attributes, or placed in a new set when the parent has none.
							if (parentSinfo.getUnsignedAttributes() != null && parentSinfo.getUnsignedAttributes().getValue() != null) {
								((Vector)parentSinfo.getUnsignedAttributes().getValue()).add(attCounterSigParent);
							} else {
								UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
								unsignedAttrs.addElement(attCounterSigParent);
								parentSinfo.setUnsignedAttributes(unsignedAttrs);
							}
							// The parent, now carrying the child, becomes the child for the next
							// level.
							childSinfo = parentSinfo; // Change for next iteration ...
						}
						// Attach the chain to the top-level signer info of the SignedData
						SignerInfo topSinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);
						Attribute attCounterSigParent = new Attribute("attCounterSig");
						SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
						attValsCounterSigParent.addElement(childSinfo);
						attCounterSigParent.settype(attTypeCounterSig);
						attCounterSigParent.setvalues(attValsCounterSigParent);
						attCounterSigParent.commitElementUpdate();
						// Replace the one already there
						if (topSinfo.getUnsignedAttributes() != null && topSinfo.getUnsignedAttributes().getValue() != null) {
							Vector topUnsignedAttsVec = (Vector)topSinfo.getUnsignedAttributes().getValue();
							boolean updated = false;
							// Every existing counter-signature attribute gets its values replaced
							// by the rebuilt chain. One is added only if none was found.
							for (int k = 0; k < topUnsignedAttsVec.size(); k++) {
								Attribute tempAtt = (Attribute)topUnsignedAttsVec.elementAt(k);
								AttributeType tempType = tempAtt.gettype();
								if (((String)tempType.getValue()).equals("1.2.840.113549.1.9.6")) {
									tempAtt.setvalues(attValsCounterSigParent);
									tempAtt.commitElementUpdate();
									updated = true;
								}
							}
							if (!updated) {
								topUnsignedAttsVec.addElement(attCounterSigParent);
							}
						} else {
							UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
							unsignedAttrs.addElement(attCounterSigParent);
							topSinfo.setUnsignedAttributes(unsignedAttrs);
						}
					}					
				} else {
					((Vector)sd.getSignerInfos().getValue()).removeElementAt(0);
					((Vector)sd.getSignerInfos().getValue()).add(0, sinfo);
				}				
				ContentInfo ciRes = new ContentInfo("ci");
				ObjectID conTypeSignedDataObjId = new ObjectID("signedData","1.2.840.113549.1.7.2"); // SignedData Objid
				ciRes.setcontentType(conTypeSignedDataObjId);					
				Any contSignedData = new Any("contSignedData", sd);
				ciRes.setcontent(contSignedData);
				ciRes.commitElementUpdate();					
				// 30 marks success and clears the server rejection code.
				this.zdHataDurumu = 30;
				this.zdSunucuRedBilgisi = 0;
				return ciRes.getEncoded();
			} else {
				// Sunucu isteği reddetti
				this.zdHataDurumu = 32;
				PKIFailureInfo failInfo = pkiStinfo.getFailInfo();
				int failReason = failInfo.getFailingReason();
				this.zdSunucuRedBilgisi  = UDIKodlari.zdSunucuRedBilgisiOku(failReason);
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(32);
				}
				return null;
			}
		} catch (TimestampException tsexc) {
			// TimestampException is rethrown untouched so the status codes 31 and 32 set above are
			// not overwritten by the generic handler.
			throw tsexc;
		} catch (Exception exc) {
			exc.printStackTrace();			
			if (phase == 1) {
				this.zdHataDurumu = 31;
			} else {
				this.zdHataDurumu = 33; // Zaman damgası üretiminde genel hata
			}			
			return null;
		}
	}

	/**
	 * Bu method daha önceden var olan imzama zaman damgası ekler
	 * 
	 * @param imza
	 *            -CADES imza
	 * @param zamanDamgasi
	 *            -imzaya eklenecek zaman damgası
	 * @return zaman damgası eklenmiş imza
	 */
	public byte[] imzayaZamanDamgasiEkle(byte[] imza, byte[] zamanDamgasi) {
		try {
			 SignedData sd = this.getSignedDataFromSignature(imza);
			 if (sd == null)
				 return null;
			 Vector sinfoVec = (Vector)sd.getSignerInfos().getValue();
			 SignerInfo sinfo = (SignerInfo)sinfoVec.elementAt(0);			 
			 ContentInfo tsToken = new ContentInfo("tsToken");
			 // The supplied bytes must be a complete ContentInfo-encoded timestamp token. Decode
			 // failure returns null with status 33.
			 tsToken.decode(zamanDamgasi);
			 Attribute attSigTimeStamp = new Attribute("attSigTimeStamp");
			 AttributeType attTypeSigTimeStamp = new AttributeType("attTypeSigTimeStamp");
			 attTypeSigTimeStamp.setValue("1.2.840.113549.1.9.16.2.14");
			 SetOf attValsSigTimeStamp = new SetOf("attValsSigTimeStamp", new ContentInfo("tsToken"));
			 attValsSigTimeStamp.addElement(tsToken);
			 attSigTimeStamp.settype(attTypeSigTimeStamp);
			 attSigTimeStamp.setvalues(attValsSigTimeStamp);
			 attSigTimeStamp.commitElementUpdate();
			 UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			 // Existing unsigned attributes are kept and the new timestamp goes last.
			 Vector existingUnsAttVec = (Vector)sinfo.getUnsignedAttributes().getValue();
			 if (existingUnsAttVec != null && existingUnsAttVec.size() > 0) {
				 for (int i = 0; i < existingUnsAttVec.size(); i++) 
					 unsAtt.addElement((Attribute)existingUnsAttVec.elementAt(i));
			 }
			 unsAtt.addElement(attSigTimeStamp);
			 sinfo.setUnsignedAttributes(unsAtt);	
			 sinfo.commitElementUpdate();
			 SignerInfos sinfos = new SignerInfos("sinfos");
			 for (int i = 0; i < sinfoVec.size(); i++)
				 sinfos.addElement((SignerInfo)sinfoVec.elementAt(i));
			 sd.setSignerInfos(sinfos);
			 sd.commitElementUpdate();			 
			 ContentInfo ciRes = new ContentInfo("ci");
			 ObjectID conTypeSignedDataObjId = new ObjectID("signedData","1.2.840.113549.1.7.2"); // SignedData Objid
			 ciRes.setcontentType(conTypeSignedDataObjId);					
			 Any contSignedData = new Any("contSignedData", sd);
			 ciRes.setcontent(contSignedData);
			 ciRes.commitElementUpdate();
			 zdHataDurumu = 30;
			 zdSunucuRedBilgisi = 0;
			 return ciRes.getEncoded();
			
		} catch (Exception exc) {
			zdHataDurumu = 33;
			return null;
		}
	}

	/**
	 * İmzadan zaman damgası isteği için girdi olarak kullanılacak imza
	 * değerini okur
	 * 
	 * @param imza
	 *            -CADES imza
	 * @return ilk imzacının imza değeri
	 */
	public byte[] imzadanZamanDamgasiIcinGirdiAl(byte[] imza) {
		try {
			SignedData sd = this.getSignedDataFromSignature(imza);
			if (sd == null)
				return null;
			Vector sinfoVec = (Vector)sd.getSignerInfos().getValue();
			SignerInfo sinfo = (SignerInfo)sinfoVec.elementAt(0);
			byte[] sigValue = (byte[])sinfo.getSignature().getValue();
			return sigValue;
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Zaman damgası oluşturma işleminin başarısı ile ilgili bilgileri içeren
	 * durum kodunu döner.
	 * 
	 * @return zd başarı durumu kodu
	 */
	public int zamanDamgasiOlusturmaBasariDurumunuAl() {
		// 30 means success, 31 no response or a communication error, 32 a server rejection, and 33
		// a general error.
		return zdHataDurumu;
	}

	/**
	 * Zaman damgası oluşturma işleminde alınan sonuç başarısız ise dönülen
	 * hatanın ayrıntılarını içeren hata kodunu döner. Başarılı durumlarda
	 * 0 değeri döner.
	 * 
	 * @return zd hata kodu
	 */
	public int zamanDamgasiSunucusundanDonenHatayiAl() {
		// Non-zero only after a status 32 rejection; every successful run resets it to 0.
		return zdSunucuRedBilgisi;
	}

	/**
	 * Zaman damgasından zaman damgasının oluşturulma zamanını okur
	 * 
	 * @param zamanDamgasi
	 *            anlamlı zaman damgası içeriği
	 * @return zamanDamgasi zamanı
	 */
	public Date zamanDamgasiZamaniOku(byte[] zamanDamgasi) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromTSToken(zamanDamgasi);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * CAdES imzadan oluşturma zamanını okur
	 * 
	 * @param zamanDamgaliImza
	 *            anlamlı zaman damgası içeriği
	 * @return zamandamgasi zamanı
	 */
	public Date imzadanZamanDamgasiOku(byte[] zamanDamgaliImza) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromEST(zamanDamgaliImza);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * CAdES imzanın SignedData nesnesinden kendi zaman damgasını okur
	 * 
	 * @param sigData
	 *            anlamlı zaman damgası içeriği
	 * @return zamandamgasi zamanı
	 */
	public Date imzadanZamanDamgasiOku(SignedData sigData) {
		try {
			// The timestamp is taken from the last signer info, which matches where
			// addTimestampToSignature places it when counter-signatures exist.
			SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(sigData);
			// Get the timestamp's signed data from the signer info
			SignedData tstSigData = this.extractTSTSignedDataFromSignerInfo(lastSignerInfo);
			if (tstSigData == null)
				return null;
            // Get generation time of timestamp
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Verilen SignerInfo yapısındaki zaman damgasının oluşturulma zamanını
	 * okur
	 * 
	 * @return imza zd time
	 */
	private Date imzadanZamanDamgasiOkuWithSignerInfo(SignerInfo lastSignerInfo) {
		try {
			// Get the timestamp's signed data from the signer info
			SignedData tstSigData = this.extractTSTSignedDataFromSignerInfo(lastSignerInfo);
			if (tstSigData == null)
				return null;
			// Get generation time of timestamp
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Zaman damgasından zaman damgasının üretildiği ilke kodunu okur
	 * 
	 * @param zamanDamgasi
	 *            anlamlı zaman damgası içeriği
	 * @return zamanDamgasi ilke kodu
	 */
	public String zamanDamgasiIlkeNumarasiniOku(byte[] zamanDamgasi) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromTSToken(zamanDamgasi);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getPolicyIdOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * CAdES imzada üretilmiş zaman damgasından zaman damgasının üretildiği
	 * ilke kodunu okur
	 * 
	 * @param zamanDamgaliImza
	 *            anlamlı zaman damgası içeriği
	 * @return zamanDamgasi ilke kodu
	 */
	public String imzadakiZamanDamgasiIlkeNumarasiniOku(byte[] zamanDamgaliImza) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromEST(zamanDamgaliImza);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getPolicyIdOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

    /**
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return Zaman Damgasının Seri Numarasını Döndürür
     * Aldığı zaman damgasının serial numarasını döndürür
     */
    public String zamanDamgasiSeriNoOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getSerialNumberOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş zaman damgasının serial numarasını döndürür
     * Sorun çıkarsa null döndürür
     * */
    public String imzadakiZamanDamgasiSeriNoOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getSerialNumberOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     *
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return Zaman Damgasını Yayınlayan Sunucunun URL'ini döndürür
     * Aldığı zaman damgasını bastığı sunucunun URL'ini döndürür
     */
    public String zamanDamgasiSunucuKurumAdiniOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getAuthorityURLOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş zaman damgasını yayınlayan sunucunun URL'ini döndürür
     */
    public String imzadakiZamanDamgasiSunucuKurumAdiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getAuthorityURLOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return Zaman Damgasını Yayınlayan Sunucunun Sertifikasındaki CN bilgisini döndürür
     *
     */
    public String zamanDamgasiSertifikaAdiniOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            // A null tstSigData, or a token with no certificate, causes an exception here that is
            // turned into null.
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.gettbsCertificate().getsubject().getCN();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş zaman damgasını yayınlayan sunucunun Sertifikasındaki CN bilgisini döndürür
     *
     */
    public String imzadakiZamanDamgasiSertifikaAdiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.gettbsCertificate().getsubject().getCN();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Gömülmüş Zaman Damgasını basan RDH/TSS'in imza Algortiması'nın oid değerini döndürür
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş Zaman Damgasını basan RDH'nın imza Algortiması oid'ini döndürür
     *
     */
    public String imzadakiZamanDamgasiImzaAlgoritmasiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            // There is no null check here. A parse failure surfaces as an exception and the method
            // returns null.
            return TimestampFabrikasi.getSignatureAlgorithmOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     *
     * Gömülmüş zaman damgasının özet algoritmasını döndürür
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Zaman Damgası içindeki hash algoritmasının oid
     *
     */

    public String imzadakiZamanDamgasiOzetAlgoritmasiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            return TimestampFabrikasi.getHashAlgorithmOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Zaman Damgasını basan ZDY sertifikasını döndürür
     * (zaman damgası tokeni içerisindeki sertifikayı, byte dizisi olarak döndürür)
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return ZDY Sertifikası
     */
    public byte [] zamanDamgasiSertifikasiniOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.getEncoded();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Bir imzaya gömülü durumdaki zaman damgasını basan ZDY sertifikasını döndürür
     * (zaman damgası tokeni içerisindeki sertifikayı, byte dizisi olarak döndürür)
     * sertifikayı DER formatında döndürür.
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return ZDY Sertifikası
     */
    public byte [] imzadakiZamanDamgasiSertifikasiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.getEncoded();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Zaman damgasını doğrulamak için kullanılacak SHS sertifikasını yükler. Bu fonksiyon yuklenmisSHSSertifikalariniTemizle()
     * fonksiyonu ile birlikte de kullanılabilir. Zaman damgası doğrulamada kullanılacak SHS sertifikaları yüklenmemişse
     * doğrulama işlemi başarısız olur.
     * Burada dönen statü kodları fonksiyonun çalışma durumu ile ilgili!
     *
     * @param shsSertifikaDosyasi: Sınıfa ait SHS sertifikası dosyası
     * @return 11: SHS sertifikası yüklendi, 12: Hata oluştu
     */
    public int zamanDamgasiDogrulamaIcinShsSertifikasiEkle(File shsSertifikaDosyasi){
        try{
            FileInputStream fis=new FileInputStream(shsSertifikaDosyasi);
            // available() is taken as the whole file length, and a single read() fills the array.
            // A short read leaves trailing zero bytes and the decode fails with 12.
            byte [] shsCertBytes=new byte[fis.available()];
            fis.read(shsCertBytes);
            fis.close();
            Certificate yeniShsCert=new Certificate("shsCert");
            yeniShsCert.decode(shsCertBytes);
            // Duplicates are not filtered out. Adding the same certificate twice just gives it two
            // entries in the list.
            zdDogrulamaKokleri.addElement(yeniShsCert);
            return 11;
        } catch(Exception exc){
            return 12;
        }
    }

    /**
     * Zaman damgasını doğrulamak için kullanılacak SHS sertifikasını yükler. Bu fonksiyon yuklenmisSHSSertifikalariniTemizle()
     * fonksiyonu ile birlikte de kullanılabilir. Zaman damgası doğrulamada kullanılacak SHS sertifikaları yüklenmemişse
     * doğrulama işlemi başarısız olur.
     * Burada dönen statü kodları fonksiyonun çalışma durumu ile ilgili!
     *
     * @param shsSertifikaByteDizisi: Sınıfa ait SHS sertifikası, byte dizisi olarak
     * @return 11: SHS sertifikası yüklendi, 12: Hata oluştu
     */
    public int zamanDamgasiDogrulamaIcinShsSertifikasiEkle(byte [] shsSertifikaByteDizisi){
        try{
            Certificate yeniShsCert=new Certificate("shsCert");
            yeniShsCert.decode(shsSertifikaByteDizisi);
            zdDogrulamaKokleri.addElement(yeniShsCert);
            return 11;
        } catch(Exception exc){
            return 12;
        }
    }

    /**
     * Imza doğrulamayı yaptıktan sonra belirlediğimiz SHS sertifikaları silmemize yarar.
     */
    public void yuklenmisSHSSertifikalariniTemizle(){
        try{
            // Removes every loaded root. Later verifications then return 710 until new roots are
            // added.
            zdDogrulamaKokleri.clear();
        } catch (Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Zaman Damgasını doğrular, fonksiyon statü kodu döndürür
     * Fonksiyondan dönen hata kodları için UDIKodlari.zamanDamgasiDogrulamaMesajOku
     * fonksiyonunu kullan.
     *
     * @param orijinalVeri: Zaman damgasının alındığı veri
     * @param zamanDamgasi: Zaman Damgası
     * @return Zaman Damgasının doğrulanma sonucunun döndürüldüğü statü kodu
     */
    public int zamanDamgasiDogrula(byte[] orijinalVeri, byte[] zamanDamgasi) {

        try {
            SignedData tstSignedData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            int zdImzaVerifRes = zdUzerindekiImzayiDogrula(tstSignedData);
            // Any code other than 707 from the token check is passed through unchanged, so chain
            // and revocation codes such as 710 and 702 reach the caller.
            if (zdImzaVerifRes != 707) {
                return zdImzaVerifRes;
            }

            MessageImprint mesimp = TimestampFabrikasi.getMessageImprintInTimestamp(tstSignedData);
            // An unsupported hash algorithm is rejected before hashing, so hashAl is never called
            // with it.
            if (!HashFabrikasi.algoritmaDesteklenmeKontrolu((String) mesimp.getHashAlgorithm().getalgorithm().getValue())) {
                return 705;
            }

            // Orijinal verinin hashini al, MessageImprint içindekiyle karşılaştır.
            byte[] hashFromTST = (byte[]) mesimp.getHashedMessage().getValue();
            byte[] hashOfOriginalData = HashFabrikasi.hashAl(orijinalVeri, (String) mesimp.getHashAlgorithm().getalgorithm().getValue());

            // The imprint must match the hash of the data, using the algorithm named in the token.
            // A mismatch returns 724.
            if (!areByteArraysEqual(hashFromTST, hashOfOriginalData)) {
                return 724;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return 704;
        }

        return 707;

    }


    /**
     * Zaman Damgalı İmzadaki Zaman Damgasını Doğrular
     *
     * Fonksiyondan dönen hata kodları için UDIKodlari.zamanDamgasiDogrulamaMesajOku
     * fonksiyonunu kullan.
     *
     * @param zamanDamgaliImza: Zaman damgalı İmza
     * @return Zaman Damgasının doğrulanma sonucunun döndürüldüğü statü kodu
     */
    public int imzadakiZamanDamgasiniDogrula(byte[] zamanDamgaliImza) {
        try {
            if(DogrulamaLog.aktif){
                DogrulamaLog.init();
                DogrulamaLog.logEkle("Zaman damgası doğrulama başlıyor...");
            }
            //Zaman damgası doğrulama öncesi nesne kontrolü
            SignedData sd = getSignedDataFromSignature(zamanDamgaliImza);
            // 33 is returned only when the signature could not be parsed as SignedData. Any later
            // failure gives 706.
            if (sd == null) {
                return 33;
            }
            // Only the last signer's timestamp is checked. Any other signers are ignored.
            SignerInfo lastSinfo = extractLastSignerInfoFromSignedData(sd);
            SignedData tstSigData = extractTSTSignedDataFromSignerInfo(lastSinfo);

            int zdImzaVerifRes = zdUzerindekiImzayiDogrula(tstSigData);
            if (zdImzaVerifRes != 707) {
                return zdImzaVerifRes;
            }

            MessageImprint mesimp = TimestampFabrikasi.getMessageImprintInTimestamp(tstSigData);
            if (!HashFabrikasi.algoritmaDesteklenmeKontrolu((String) mesimp.getHashAlgorithm().getalgorithm().getValue())) {
                if(DogrulamaLog.aktif){
                    DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(705, null));
                }
                return 705;
            }

            //CAdES için imza değeri üzerinden hash alınır
            byte[] hashFromTST = (byte[]) mesimp.getHashedMessage().getValue();
            byte[] sigValue = (byte[]) lastSinfo.getSignature().getValue();
            byte[] hashOfSignatureOctets = HashFabrikasi.hashAl(sigValue, (String) mesimp.getHashAlgorithm().getalgorithm().getValue());

            if (areByteArraysEqual(hashFromTST, hashOfSignatureOctets)) {
                return 707;
            } else {
                if(DogrulamaLog.aktif){
                    DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(724, null));
                }
                return 724;
            }

        } catch (Exception exc) {
            if(DogrulamaLog.aktif){
                DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(706, null));
            }
            return 706;
        }
    }

    /**
     * Checks the timestamp token's own signature, then chains the TSA certificate to the loaded
     * roots and checks revocation along that chain. Returns 707 only when every step passes. Any
     * exception, including from a null token, gives 704.
     */
    private int zdUzerindekiImzayiDogrula(SignedData tstSignedData) {
        try {
            Vector verifRes = TimestampFabrikasi.verifyTimeStampToken(tstSignedData);
            // Element 0 is the verification code. Element 1 is read as the signer certificate only
            // when the code is 707.
            int verifFlag = ((Integer) verifRes.elementAt(0)).intValue();
            if (verifFlag == 707) {
                Certificate tsCert = (Certificate) verifRes.elementAt(1);
                //zdDogrulamaKokleri'nde hiç bir SHS sertifikası yoksa doğrulama yapılamaz
                if(zdDogrulamaKokleri.isEmpty()){
                    if(DogrulamaLog.aktif){
                        DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, null));
                    }
                    // zincirDogrulamaInfo is static, so this message is shared by all instances
                    // and overwritten by the latest failure in any of them.
                    zincirDogrulamaInfo=UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, tsCert.gettbsCertificate().getsubject().getCN());
                    return 710;
                }
                boolean signerCertVerified = false;

                for (int i = 0; i < zdDogrulamaKokleri.size(); i++) {
                    Certificate tempIssuer = (Certificate) zdDogrulamaKokleri.elementAt(i);

                    // This only confirms that some loaded certificate directly signed the TSA
                    // certificate. The full chain is built and checked afterwards by
                    // SertifikaZincirIslemleri.
                    if (SertifikaFabrikasi.verifyCertificate(tsCert, tempIssuer)) {
                        signerCertVerified = true;
                        break;
                    }
                }

                if (signerCertVerified) {

                    SertifikaZincirIslemleri szi = new SertifikaZincirIslemleri();
                    ZincirKontrolSonucu zks = szi.zincirDogrulaVeOlustur(tsCert, zdDogrulamaKokleri);

                    if (zks.dogrulamaSonucuAl() != 0) {
                        zincirDogrulamaInfo=zks.dogrulamaSonucMesajiAl();
                        zincirDogrulamaHataKodu=zks.dogrulamaSonucuAl();
                        return 710; //Sertifika zincirini doğrulayamadım, ya da bir sertifikanın zinciri doğru değil.
                    } else {
                        // Only the first SignerInfo of the token is read. imzaBytes is not used
                        // further here.
                        SignerInfo sinfo = (SignerInfo) ((Vector) tstSignedData.getSignerInfos().getValue()).elementAt(0);
                        byte[] imzaBytes = (byte[]) sinfo.getSignature().getValue();

                        //Zinciri ifade eden vektörü al
                        sonDogrulamaZincir=zks.kokleBaslayanZincirAl();

                        //Zaman damgasının referans üretim zamanı
                        Date referansZaman = TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSignedData);
                        // Revocation is judged as of the timestamp's generation time, not the
                        // current time. Without that time the check cannot proceed and returns
                        // 706.
                        if (referansZaman == null) {
                            return 706;
                        }

                        //Zaman damgasındaki CRL'leri al
                        Vector crlsvec = (Vector)tstSignedData.getCRLs().getValue();
                        // CRLs carried inside the timestamp token take priority. The online
                        // OCSP/CRL path runs only when the token has none.
                        if((crlsvec==null) || crlsvec.isEmpty()){
                            OCSPFabrikasi ocspIslem=new OCSPFabrikasi();

                            //OCSP doğrulamada SHS imza doğrulayacağı için kökleri yüklemek gerek
                            OCSPFabrikasi.eshsSertifikaListesiYukle(zdDogrulamaKokleri);

                            //OCSP cevap sertifikası da çevrimiçi kontrol edilsin
                            ocspIslem.setCevapSertifikasiCevrimiciKontrol(true);

                            //Zincirdeki her sertifika için önce OCSP, sonuç alınamazsa CRL kontrolü
                            for(int i=sonDogrulamaZincir.size()-1;i>=0;i--){
                                int ocspSonuc=553;
                                if(i>0){
                                    //Normal bir sertifikanın OCSP sorgusu. Önce OCSP dene.
                                    ocspSonuc=ocspIslem.sertifikaOCSPSorgusuYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i-1),ocspHashAlgoritmasi,referansZaman);
                                }
                                else{
                                    //Kök sertifikanın revokasyon kontrolü. Yine OCSP yapmayı deniyoruz
                                    ocspSonuc=ocspIslem.sertifikaOCSPSorgusuYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i),ocspHashAlgoritmasi,referansZaman);
                                }
                                // Only 553 and 554 count as "OCSP gave no answer" and fall back to
                                // CRL. Every other OCSP code except 560 ends the walk with 702.
                                if((ocspSonuc==553)||(ocspSonuc==554)){
                                    //OCSP ile sonuç alınamadı, CRL denenir.
                                    CRLFabrikasi crlIslemleri=new CRLFabrikasi();
                                    int crlSonuc;
                                    if(i>0){
                                        crlSonuc=crlIslemleri.sertifikaCrlKontroluYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i-1),referansZaman);
                                    }
                                    else{
                                        crlSonuc=crlIslemleri.sertifikaCrlKontroluYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i),referansZaman);
                                    }
                                    // 266 passes at every level. 272 passes only for the
                                    // certificate at index 0, so the same 272 on a lower
                                    // certificate fails the check.
                                    if((crlSonuc==266)||((crlSonuc==272)&&(i==0))){
                                        //Yoluna devam
                                    }
                                    else{
                                        //Orada problem var demektir
                                        zincirDogrulamaHataKodu=crlSonuc;
                                        zincirDogrulamaInfo=UDIKodlari.getMessageForRevocationCheckResult(crlSonuc, (Certificate)sonDogrulamaZincir.get(i),null);
                                        return 702;
                                    }
                                }
                                else{
                                    // 560 means this certificate needs no check, and the walk
                                    // moves on to the next one.
                                    if(ocspSonuc==560){
                                        //Bu sertifika için kontrol edilecek bir şey yok, devam
                                    }
                                    else{
                                        //Orada problem var demektir
                                        zincirDogrulamaHataKodu=ocspSonuc;
                                        // The last OCSP chain result is kept only on this failure
                                        // path. Other outcomes leave any value from an earlier
                                        // call in place.
                                        sonOcspZincirKontrolSonucu=OCSPFabrikasi.sonZincirKontrolSonucuAl();
                                        zincirDogrulamaInfo=UDIKodlari.getMessageForRevocationCheckResult(ocspSonuc, (Certificate)sonDogrulamaZincir.get(i),null);
                                        return 702;
                                    }
                                }
                            }
                        }
                        else{
                            //Zaman damgasındaki CRL'lerle kontrol
                            for(int i=sonDogrulamaZincir.size()-1;i>=1;i--){
                                int sonuc=266;
                                CRLFabrikasi crlFab=new CRLFabrikasi();
                                for(int j=0;j<crlsvec.size();j++){
                                    CertificateList siradakiCRL=(CertificateList)crlsvec.get(j);
                                    sonuc=crlFab.crlKontroluYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i-1),siradakiCRL,referansZaman);
                                    // 263 moves on to the next CRL in the token. Any other code
                                    // stops the scan, and that code stands for this certificate.
                                    if(sonuc!=263){
                                        break;
                                    }
                                }
                                // If every CRL returned 263, sonuc stays 263 and the check fails.
                                // Only a result of 266 lets the walk continue.
                                if(sonuc!=266){
                                    zincirDogrulamaHataKodu=sonuc;
                                    zincirDogrulamaInfo=UDIKodlari.getMessageForRevocationCheckResult(sonuc, (Certificate)sonDogrulamaZincir.get(i),null);
                                    return 702; //CRL kontrolünde bir sorun var.
                                }
                            }
                            return 707;
                        }

                        return 707;

                    }
                } else {
                    if(DogrulamaLog.aktif){
                        DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, null));
                    }
                    zincirDogrulamaInfo=UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, tsCert.gettbsCertificate().getsubject().getCN());
                    return 710;
                }

            } else {
                if(DogrulamaLog.aktif){
                    DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(verifFlag, null));
                }
                return verifFlag;
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            if(DogrulamaLog.aktif){
                DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(704, null));
            }
            return 704;
        }
    }

    /**
     * Returns the first element of certSet that verifies leafCert's signature. Returns null for
     * null or empty input, or when nothing matches.
     */
    private static Certificate findIssuerInSet(Certificate leafCert, Vector certSet) {
        if ((leafCert == null) || (certSet == null)) {
            return null;
        }
        if (certSet.size() == 0) {
            return null;
        }

        for (int i = 0; i < certSet.size(); i++) {
            if (SertifikaFabrikasi.verifyCertificate(leafCert, (Certificate) certSet.elementAt(i))) {
                return (Certificate) certSet.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Follows issuers through certSet starting from leafCert, and returns the chain leaf-first,
     * ending at a self-signed certificate. The self-signed certificate is detected when it
     * verifies against an entry with identical encoding. Returns null on null input. Returns an
     * empty Vector when certSet is empty or some link has no issuer.
     */
    private static Vector getHierarchyFromSet(Certificate leafCert, Vector certSet) {
        Vector zincir = new Vector();
        if ((leafCert == null) || (certSet == null)) {
            return null;
        }
        if (certSet.isEmpty()) {
            return zincir;
        } else {

            Certificate kontrolCert = leafCert;
            int issuerIndex = -1;
            // There is no guard against loops. A cycle of cross-signed certificates, with no
            // self-signed entry in the set, keeps this loop running forever.
            while(true){
                boolean verif = false;
                for (int i = 0; i < certSet.size(); i++) {
                    if (SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate) certSet.elementAt(i))) {
                        zincir.addElement(kontrolCert);
                        issuerIndex = i;
                        verif = true;
                        break;
                    }
                }
                if(!verif){
                    zincir.clear();
                    return zincir;
                }
                //kontrolCert'in kendi imzalı olup olmadığı kontrolü
                byte [] kontrolCertBytes=kontrolCert.getEncoded();
                // The issuer is not appended inside the loop. It is added on the next pass, when
                // it becomes kontrolCert and finds its own signer.
                byte [] issuerBytes=((Certificate)certSet.elementAt(issuerIndex)).getEncoded();
                if(areByteArraysEqual(kontrolCertBytes,issuerBytes)){
                    return zincir;
                }
                else{
                    kontrolCert=(Certificate)certSet.elementAt(issuerIndex);
                }
            }

        }
    }

	/**
	 * Zaman damgali imzaya, verilen sertifika zinciri uzerinden sertifika ve iptal
	 * referanslarini ekleyerek ESC yapisini olusturur.
	 * @param zamanDamgaliImza Zaman damgali imza
	 * @param sertifikaByteDizileri Olusturulacak ESC yapisi icinde yer almasi gereken
	 * DER-encoded sertifika dizisi
	 * @return ESC yapisi, hata durumunda null<br>
	 * <table border="1">
	 * <tr>
	 * <td><b>HATA KODU</b></td>
	 * <td><b>ACIKLAMA</b></td>
	 * </tr>
	 * <tr>
	 * <td>50</td>
	 * <td>Herhangi bir hata olmadan ESC olusturuldu</td>
	 * </tr>
	 * <tr>
	 * <td>51</td>
	 * <td>Genel hata, parametrelere tekrar bakin</td>
	 * </tr>
	 * <tr>
	 * <td>52</td>
	 * <td>Imzadan zaman damgasi okunamadi</td>
	 * </tr>
	 * <tr>
	 * <td>53</td>
	 * <td>Sertifika yapilari okunamadi, ya da sirali liste olusturulamadi</td>
	 * </tr>
	 * <tr>
	 * <td>54</td>
	 * <td>OCSP sorgusundan cevap alinamadi</td>
	 * </tr>
	 * <tr>
	 * <td>55</td>
	 * <td>OCSP sorgusundan donen imza gecersiz</td>
	 * </tr>
	 * <tr>
	 * <td>56</td>
	 * <td>Iptal referansi olusturulamadi (CRL alinamadi), tekrar deneyin</td>
	 * </tr>
	 * <tr>
	 * <td>-2</td>
	 * <td>Referans ozet algoritmasi kullanilamiyor</td>
	 * </tr>
	 * 
	 * </table>
	 */
	private byte[] escYapisiOlustur(byte[] zamanDamgaliImza,
			Vector sertifikaByteDizileri) {
		try {
			// Zaman damgali imzadan SignedData yapisini alalim.
			SignedData sd = getSignedDataFromSignature(zamanDamgaliImza);
			if (sd == null) {
				escHataBilgisi = 51; // Genel hata
				return null;
			}
			// Only the first SignerInfo is read and updated.
			Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
			// Imzacidan zaman damgasini okuyalim
			SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
			java.util.Date tempZamanDamgasi = imzadanZamanDamgasiOku(zamanDamgaliImza);
			if (tempZamanDamgasi == null) {
				this.escHataBilgisi = 52; // Zaman damgasi okunamadi
				return null;
			}
			ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
			// Imzacinin genel anahtar sertifikasini imzadan cikartacagiz.
			byte[] signerCertBytes = ines.imzadanSertifikaAl(zamanDamgaliImza);
			Certificate signerCert = new Certificate();
			signerCert.decode(signerCertBytes);
			// Tum sorgulanabilir sertifikalari Certificate nesneleri seklinde olusturalim
			if (sertifikaByteDizileri.isEmpty()) {
				this.escHataBilgisi = 53; // parametre sertifika vektoru bos!
				return null;
			}
			Vector certsVec = new Vector();
			try {
				Iterator bytesit = sertifikaByteDizileri.iterator();
				while (bytesit.hasNext()) {
					byte[] certBytes = (byte[]) bytesit.next();
					Certificate tempCert = new Certificate();
					tempCert.decode(certBytes);
					certsVec.addElement(tempCert);
				}
			} catch (Exception exc) {
				this.escHataBilgisi = 53; // bir hata olustu sertifikalar diziye eklenirken.
				return null;
			}
			// Sertifikalarin imzacinin kok sertifikasina dogru hiyerarsik dizilimde
			// olmasi gerekiyor.
			Vector sortedIssuersVec = sortCACerts(signerCert, certsVec);
			if (sortedIssuersVec == null) {
				this.escHataBilgisi = 53; // sertifika zinciri siralanamadi
				return null;
			}
			// Iptal sorgusu yapilacak liste: once imzaci sertifikasi, ardindan her biri
			// bir oncekinin yayincisi olan ust sertifikalar.
			Vector certsForRevRefsVec = new Vector();
			certsForRevRefsVec.addElement(signerCert); // imzacinin kendisi
			for (int k = sortedIssuersVec.size() - 1; k >= 0; k--) {
				certsForRevRefsVec.addElement(sortedIssuersVec.elementAt(k));
			}
			// CompleteCertificateRefs icin yayinci sertifikalarin listesi
			Vector reverseSortedIssuersVec = new Vector();
			for (int m = sortedIssuersVec.size() - 1; m >= 0; m--) {
				reverseSortedIssuersVec.addElement(sortedIssuersVec.elementAt(m));
			}
			// Iptal referanslarini tutacak yapiyi hazirlayalim
			CompleteRevocationRefs compRevs = new CompleteRevocationRefs("compRevs");
			CrlOcspRef cor = null;
			// Each certificate is checked against the next entry, which is its issuer, so the last
			// entry (the root) is never queried itself. For example, the list signer, sub-CA, root
			// gives two iterations, producing revocation refs for the signer and the sub-CA only.
			for (int i = 0; i < certsForRevRefsVec.size() - 1; i++) {
				// Her sertifika icin
				Certificate tempCert = (Certificate) certsForRevRefsVec.elementAt(i);
				// Once OCSP sorgusu deneyelim; olmazsa sertifikadaki CRL dagitim
				// noktalarina bakacagiz.
				Vector ocspCevapVec = ocspSorgusuYapTumCevapGetir(tempCert,
						(Certificate) certsForRevRefsVec.elementAt(i + 1), null,
						baglantiZamanAsimiSaniyesi);
				// Element 0 of the returned vector is an Integer status. Only 560 carries the DER
				// OCSP response in element 1; 561 and 562 abort, and any other value falls through
				// to the CRL path.
				int sorguSonuc = ((Integer) ocspCevapVec.elementAt(0)).intValue();
				if (sorguSonuc == 560) {
					byte[] ocspRespBytes = (byte[]) ocspCevapVec.elementAt(1);
					OCSPResponse tResp = new OCSPResponse("tResp");
					tResp.decode(ocspRespBytes);
					BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse(
							"basicOCSPResp");
					basicOCSPResp.decode((byte[]) tResp.getResponseBytes().getResponse()
							.getValue());
					// OCSP cevabinin kimligini (responderId, producedAt) hazirlayalim.
					OcspIdentifier ocspId = new OcspIdentifier("ocspId");
					ocspId.setOcspResponderId(basicOCSPResp.getTbsResponseData()
							.getResponderId());
					ocspId.setProducedAt(basicOCSPResp.getTbsResponseData().getProducedAt());
					ocspId.commitElementUpdate();
					// Eldeki OCSP cevabi icin referans butunlugu degerini hesaplayalim
					byte[] hashOfResp = HashFabrikasi.hashAl(ocspRespBytes,
							this.referansHashAlgoritmasi);
					OctetString hashOcts = new OctetString("hashOcts");
					hashOcts.setValue(hashOfResp);
					OtherHash otHash = new OtherHash("otHash");
					if (this.referansHashAlgoritmasi.equals("SHA_1")) {
						this.escHataBilgisi = -2; // ozet hatasi
						return null;
					}
					// SHA1 degilmis...
					OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
					// Eldeki OtherHashAlg'nin OID degeri
					ObjectID hashObjId = new ObjectID("Hash");
					hashObjId.setValue(this.referansHashAlgoritmasi);
					// Eldeki OtherHashAlg'nin Parametreleri Null
					Null parNull = new Null("Null_par");
					// Null parametresini Any icine koyalim
					Any anyNull = new Any("Any_null");
					anyNull.setValue(parNull);
					// Olusturuldu, bunu AlgorithmIdentifier ile kurulmus bir diziye koyalim
					AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
					hashAlgId.setalgorithm(hashObjId);
					hashAlgId.setparameters(anyNull);
					hashAlgId.commitElementUpdate();
					ohav.setHashAlgorithm(hashAlgId);
					ohav.setHashValue(hashOcts);
					otHash.setHashWithOtherAlg(ohav);
					// CrlOcspRef yapisinin ocspIds OcspListId elemani icin bu identifier
					// vectorunu olusturalim.
					OcspResponsesId ori = new OcspResponsesId("ori");
					ori.setOcspIdentifier(ocspId);
					ori.setOcspRespHash(otHash);
					ori.commitElementUpdate();
					OcspListId olist = new OcspListId("olist");
					olist.addOcspResponsesId(ori);
					cor = new CrlOcspRef("cor");
					cor.setOcspIds(olist);
					cor.commitElementUpdate();
				} // OCSP basarili sorgulama yapma gorevi
				else if (sorguSonuc == 561) {
					// HATA, ESC OLUSTURAMAYIZ
					this.escHataBilgisi = 54; // Sertifikada bir sorun olabilir teyitsiz!
					return null;
				} else if (sorguSonuc == 562) {
					this.escHataBilgisi = 55; // OCSP responder'in cevap imzasi gecersiz
					return null;
				} else {
					// Simdi de, CRL distribution point adresinin varligi incelenmelidir.
					// Bunun ilk adimi extension'larin varligi incelenmeli ve CRLDP
					// extensionu bulunmalidir.
					Extensions exts = tempCert.gettbsCertificate().getextensions();
					// CDP extension ini arayacagiz (OID: 2.5.29.31)
					Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
					if (crldpExt == null) {
						this.escHataBilgisi = 56; // CRLDP getirilemedi (bulunamadi)
						return null;
					} // CDPExt bulundu
					byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
					// Extension degerini CRLDistributionPoints yapisina cozelim
					CRLDistributionPoints crldps = new CRLDistributionPoints();
					crldps.decodeExtVal(crldpBytes);
					// Artik bu yapi icindeki full name URI'leri icinden uygun URL'yi bulabiliriz
					Vector distPointVec = crldps.getDistributionPoints();
					boolean crlFound = false;
					Iterator dpIter = distPointVec.iterator();
					// The outer loop stops once a verified CRL is found. A CRL that fails to
					// verify lets the search continue over the remaining distribution points.
					while (!crlFound && dpIter.hasNext()) {
						DistributionPoint dp = (DistributionPoint) dpIter.next();
						DistributionPointName dpn = dp.getDistributionPointName();
						Vector dpnVec = dpn.getFullName();
						for (int k = 0; k < dpnVec.size(); k++) {
							GeneralName gn = (GeneralName) dpnVec.elementAt(k);
							// Bu GN URI mi?
							if (gn.getURI() != null && gn.getURI().length() > 0) {
								// CRL Adresi bulundu... baglanip getirelim
								String crlAddress = gn.getURI();
								try {
									java.net.URL url = new java.net.URL(crlAddress);
									java.net.URLConnection urlC = url.openConnection();
									// connection timeout ayarlayalim
									if (this.baglantiZamanAsimiSaniyesi > 0) {
										urlC.setConnectTimeout(1000 * this.baglantiZamanAsimiSaniyesi);
										urlC.setReadTimeout(1000 * this.baglantiZamanAsimiSaniyesi);
									}
									java.io.InputStream is = urlC.getInputStream();
									java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
									int oneChar;
									while ((oneChar = is.read()) != -1) {
										baos.write(oneChar);
									}
									is.close();
									baos.close();
									// CRL indirildi
									byte[] crlBytes = baos.toByteArray();
									CertificateList crl = new CertificateList("crl");
									crl.decode(crlBytes);
									// CRL'nin imzasini yayinci sertifikasiyla dogrulayalim
									if (CRLFabrikasi.verifyCRL(crl,
											(Certificate) certsForRevRefsVec.elementAt(i + 1))) {
										crlFound = true;
										// Sertifika CRL'de yoksa referansi olusturalim
										RevokedCertificate revcert = CRLFabrikasi
												.isCertificateInCRL(tempCert, crl);
										// A certificate found in the CRL produces no ref, which
										// leaves cor null and ends the build with code 56.
										if (revcert == null) {
											// ESC: CRLIdentifier({CRLIssuer, CRLIssuedTime})
											// ve CertificateList'in DER kodunun ozeti
											CRLIdentifier crlIdent = new CRLIdentifier(
													"crlIdent");
											crlIdent.setCRLIssuer(crl.gettbsCertList()
													.getissuer());
											crlIdent.setCRLIssuedTime((UTCTime) crl
													.gettbsCertList().getthisUpdate()
													.getValue());
											crlIdent.commitElementUpdate();
											// The hash is taken over the CRL bytes exactly as
											// downloaded, not over a re-encoding of the decoded
											// structure.
											byte[] crlHashBytes = HashFabrikasi.hashAl(
													crlBytes,
													this.referansHashAlgoritmasi);
											OctetString crlHashOcts = new OctetString(
													"crlHashOcts");
											crlHashOcts.setValue(crlHashBytes);
											OtherHash crlOtherHash = new OtherHash(
													"crlOtherHash");
											OtherHashAlgAndValue ohav = new OtherHashAlgAndValue(
													"ohav");
											// Eldeki OtherHashAlg'nin OID degeri
											ObjectID hashObjId = new ObjectID("Hash");
											hashObjId.setValue(this.referansHashAlgoritmasi);
											// Eldeki OtherHashAlg'nin Parametreleri Null
											Null parNull = new Null("Null_par");
											// Null parametresini Any icine koyalim
											Any anyNull = new Any("Any_null");
											anyNull.setValue(parNull);
											// Olusturuldu, bunu AlgorithmIdentifier ile kurulmus
											// bir diziye koyalim
											AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier(
													"Hash");
											hashAlgId.setalgorithm(hashObjId);
											hashAlgId.setparameters(anyNull);
											hashAlgId.commitElementUpdate();
											ohav.setHashAlgorithm(hashAlgId);
											ohav.setHashValue(crlHashOcts);
											crlOtherHash.setHashWithOtherAlg(ohav);
											CRLValidatedId cvid = new CRLValidatedId("cvid");
											cvid.setCRLHash(crlOtherHash);
											cvid.setCRLIdentifier(crlIdent);
											cvid.commitElementUpdate();
											CRLListId cli = new CRLListId("cli");
											cli.addCRLValId(cvid);
											cor = new CrlOcspRef("cor");
											cor.setCrlIds(cli);
											cor.commitElementUpdate();
										} // sertifika iptal edilmemis revcert == null
									} // CRL imzasi geciyor
								} catch (Exception exc) {
									exc.printStackTrace();
								}
							}
						} // CDP nin FullName uri dizisindeki tum elemanlari dolansin
					} // CRLDP ler dolansin
				} // CDP deneme bolumu else
				if (cor == null) {
					this.escHataBilgisi = 56; // iptal referansi olusturulamadi, tekrar deneyin
					return null;
				} else {
					compRevs.addElement(cor);
					// The ref is cleared after being added, so a certificate whose lookup produces
					// nothing is caught by the null check on the next pass instead of reusing the
					// previous certificate's ref.
					cor = null;
				}
			} // SIRALI SERTIFIKA LISTESINDEKILERI DONGU ILE DOLASMA
			// -------------------------------------------------------------------
			// Simdi de, ESC yapisi icine gomecegimiz CompleteCertificateRefs
			// yapisini hesaplayalim: her yayinci sertifika icin ozet ve
			// issuer/serial iceren bir OtherCertId eklenir.
			CompleteCertificateRefs ccrefs = new CompleteCertificateRefs("ccrefs");
			// Certificate refs are written for the issuers only, never for the signer, in the same
			// signer-to-root order as the revocation list.
			Iterator certit = reverseSortedIssuersVec.iterator();
			while (certit.hasNext()) {
				Certificate tempCert = (Certificate) certit.next();
				byte[] tempHash = HashFabrikasi.hashAl(tempCert.getEncoded(),
						this.referansHashAlgoritmasi);
				OtherHash ohash = new OtherHash("ohash");
				OctetString tempHashOcts = new OctetString("tempHashOcts");
				tempHashOcts.setValue(tempHash);
				OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
				// Eldeki OtherHashAlg'nin OID degeri
				ObjectID hashObjId = new ObjectID("Hash");
				hashObjId.setValue(this.referansHashAlgoritmasi);
				// Eldeki OtherHashAlg'nin Parametreleri Null
				Null parNull = new Null("Null_par");
				// Null parametresini Any icine koyalim
				Any anyNull = new Any("Any_null");
				anyNull.setValue(parNull);
				// Olusturuldu, bunu AlgorithmIdentifier ile kurulmus bir diziye koyalim
				AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
				hashAlgId.setalgorithm(hashObjId);
				hashAlgId.setparameters(anyNull);
				hashAlgId.commitElementUpdate();
				ohav.setHashAlgorithm(hashAlgId);
				ohav.setHashValue(tempHashOcts);
				ohash.setHashWithOtherAlg(ohav);
				IssuerSerial issSer = new IssuerSerial("issSer");
				GeneralName gnIss = new GeneralName("gnIss");
				// The issuer name is decoded into a separate Name object from the certificate's
				// encoding, instead of placing the certificate's own object into the IssuerSerial.
				Name issuerClone = new Name("issuerClone");
				issuerClone.decode(tempCert.gettbsCertificate().getissuer().getEncoded());
				gnIss.setDirectoryName(issuerClone);
				GeneralNames issGenNames = new GeneralNames("issGenNames");
				issGenNames.addElement(gnIss);
				issSer.setIssuer(issGenNames);
				issSer
						.setSerialNumber(tempCert.gettbsCertificate().getserialNumber());
				issSer.commitElementUpdate();
				OtherCertId oci = new OtherCertId("oci");
				oci.setOtherCertHash(ohash);
				oci.setIssuerSerial(issSer);
				oci.commitElementUpdate();
				ccrefs.addElement(oci);
			}

			// ---------------- ESC yapisi icin iki attribute birakmamiz gerekiyor
			// certificate-refs (1.2.840.113549.1.9.16.2.21)
			Attribute attCertificateRefs = new Attribute("attCertificateRefs");
			AttributeType attTypeCertificateRefs = new AttributeType(
					"attTypeCertificateRefs");
			attTypeCertificateRefs
					.setValue("1.2.840.113549.1.9.16.2.21");
			SetOf attValsCertificateRefs = new SetOf("attValsCertificateRefs",
					new CompleteCertificateRefs("ccrefs"));
			// ccrefs adli SetOf yapisina eldeki ccrefs degerini ekleyelim
			attValsCertificateRefs.addElement(ccrefs);
			attCertificateRefs.settype(attTypeCertificateRefs);
			attCertificateRefs.setvalues(attValsCertificateRefs);
			attCertificateRefs.commitElementUpdate();
			// certificate_refs attribute tamamlandi

			// revocation-refs (1.2.840.113549.1.9.16.2.22)
			Attribute attRevocationRefs = new Attribute("attRevocationRefs");
			AttributeType attTypeRevocationRefs = new AttributeType(
					"attTypeRevocationRefs");
			attTypeRevocationRefs
					.setValue("1.2.840.113549.1.9.16.2.22");

			// The SET holds exactly one CompleteRevocationRefs, with one CrlOcspRef per queried
			// certificate, in chain order from the signer upward.
			SetOf attValsRevocationRefs = new SetOf("attValsRevocationRefs",
					new CompleteRevocationRefs("crevrefs"));
			attValsRevocationRefs.addElement(compRevs);
			attRevocationRefs.settype(attTypeRevocationRefs);
			attRevocationRefs.setvalues(attValsRevocationRefs);
			attRevocationRefs.commitElementUpdate();

			// Imzacinin mevcut imzasiz ozniteliklerini koruyup yeni referans
			// ozniteliklerini ekleyelim.
			UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			Vector existingUnsAttVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			// Unsigned attributes already on the signature are copied first, and the two reference
			// attributes are appended after them.
			if (existingUnsAttVec != null && existingUnsAttVec.size() > 0) {
				for (int i = 0; i < existingUnsAttVec.size(); i++) {
					// bu imzada onceden varolan oznitelikleri ekleyelim
					unsAtt.addElement((Attribute) existingUnsAttVec.elementAt(i));
				}
			}
			unsAtt.addElement(attCertificateRefs);
			unsAtt.addElement(attRevocationRefs);
			sinfo.setUnsignedAttributes(unsAtt);
			sinfo.commitElementUpdate();
			// Guncellenen SignerInfo'yu, diger imzacilarla birlikte SignedData yapisina geri koyalim.
			SignerInfos sinfos = new SignerInfos("sinfos");
			for (int i = 0; i < sinfoVec.size(); i++)
				sinfos.addElement((SignerInfo) sinfoVec.elementAt(i));
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();
			// Artik imza yapimiz hazir, CMS ContentInfo yapisina yerlestirelim
			ContentInfo ciRes = new ContentInfo("ci");
			// CMS SignedData yapisini temsil eden OID
			ObjectID conTypeSignedDataObjId = new ObjectID("signedData",
					"1.2.840.113549.1.7.2");
			ciRes.setcontentType(conTypeSignedDataObjId);
			Any contSignedData = new Any("contSignedData", sd);
			ciRes.setcontent(contSignedData);
			ciRes.commitElementUpdate();
			// Code 50 is set only here, after every step has succeeded. Each earlier exit sets its
			// own code before returning null.
			this.escHataBilgisi = 50;
			return ciRes
					.getEncoded();

		} catch (Exception exc) {
			// Any exception not handled inside, including decode failures of the signer
			// certificate or OCSP response, ends as 51.
			this.escHataBilgisi = 51; // Genel hata, parametrelere tekrar bakin
			return null;
		}

	} // escYapisiOlustur

	/**
	 * Parametre olarak gelen ESC SignedData yapisi uzerinden, icerisindeki
	 * CompleteCertificateRefs OtherCertId dizisinden SHA1Hash alanlarini,
	 * yani referans butunluk degerlerini okur.
	 * 
	 * @param escSD
	 * @return Referans butunluk degerlerini byte dizisi olarak tutan vektor; hic deger
	 * yoksa ya da bir hata olursa null
	 */
	private Vector escYapisindanESHSSertifikaSHA1OzetleriniOku(SignedData escSD) {
		try {
			// Yapi bulunmuyorsa null dondurecegiz
			CompleteCertificateRefs ccrefs = extractCompleteCertRefsFromESC(escSD);
			if (ccrefs == null) {
				return null;
			}
			// Simdi bize lazim olan ozetler icin yeni bir vector olusturalim ve
			// dolduralim
			Vector ozetVec = new Vector();
			Vector certIdsVec = (Vector) ccrefs.getValue();
			Iterator idit = certIdsVec.iterator();
			while (idit.hasNext()) {
				OtherCertId oci = (OtherCertId) idit.next();
				// This reads only the SHA-1 choice of OtherHash. Entries written with another
				// algorithm are skipped when their value is null.
				OctetString sha1Octs = oci.getOtherCertHash().getSha1Hash();
				if (sha1Octs.getValue() != null) {
					ozetVec.addElement((byte[]) sha1Octs.getValue());
				}
			}
			// An empty result is reported as null, not as an empty vector.
			if (ozetVec.size() <= 0) {
				return null;
			} else {
				return ozetVec;
			}
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * ESC yapisi olusturma hata kodunu dondurur.
	 * 
	 * @return int hata kodu:
	 * 50 - ESC yapisi olusturuldu, hata yok;
	 * 51 - ESC'yi olusturmaya calisirken bir hata gerceklesti;
	 * 52 - Imzadan zaman damgasi okunamadi;
	 * 53 - Sertifika yapilari okunamadi, ya da siralanamadi;
	 * 54 - Sertifikayla ilgili bir sorun olabilir, teyidi alinamadi;
	 * 55 - OCSP sorgu cevabindaki imza gecerli degil;
	 * 56 - Iptal referansi olusturulamadi;
	 * -2 - Referans ozet algoritmasi kullanilamiyor
	 */
	private int escOlusturmaHataBilgisiniAl() {
		// This holds the code from the most recent call. It is not reset at the start of a call,
		// but every path through the build sets it before returning.
		return this.escHataBilgisi;
	}

	/**
	 * Parametre olarak gelen ESC SignedData yapisi uzerinden, CompleteRevocationRefs
	 * icindeki CrlOcspRef yapilarinin crlIds alanlarindaki CRLHash SHA1Hash
	 * butunluk degerlerini okur.
	 * 
	 * @param escSD
	 * @return Referans butunluk degerlerini byte dizisi olarak tutan vektor (bos
	 * olabilir); bir hata olursa null
	 */
	private Vector escYapisindanCRLSHA1OzetleriniOku(SignedData escSD) {
		// Yapi bulunmuyorsa null dondurecegiz
		try {
			CompleteRevocationRefs crrefs = extractCompleteRevRefsFromESC(escSD);
			if (crrefs == null) {
				return null;
			}
			Vector resultVec = new Vector();
			Vector crvec = (Vector) crrefs.getValue();
			Iterator crIt = crvec.iterator();
			while (crIt.hasNext()) {
				CrlOcspRef cor = (CrlOcspRef) crIt.next();
				// Only CrlOcspRef entries carrying CRL ids contribute. Each CRLValidatedId adds
				// its SHA-1 hash bytes, and the result may be empty.
				if (cor.getCrlIds().getCRLValIds().size() > 0) {
					Iterator crlIdIt = cor.getCrlIds().getCRLValIds().iterator();
					while (crlIdIt.hasNext()) {
						CRLValidatedId cvid = (CRLValidatedId) crlIdIt.next();
						resultVec.addElement((byte[]) cvid.getCRLHash().getSha1Hash()
								.getValue());
					}
				}
			}
			// Unlike the certificate hash reader, an empty vector is returned here when no CRL
			// hashes exist.
			return resultVec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Parametre olarak gelen SignedData nesnesi uzerinden, ESC icerisindeki complete
	 * revocation refs yapisi icindeki CrlOcspRef yapilarini bulacak ve onlarin
	 * icindeki OCSP tanimlayici nesneleri DER encoded halleriyle geri dondurecegiz.
	 * 
	 * @param escSD
	 * @return OCSP cevap tanimlayicilarini DER encoded olarak barindiran bir vector, ya da
	 * null, eger herhangi bir sorun olduysa.
	 */
	private Vector escYapisindanOCSPCevapTanimlayicilariniOku(SignedData escSD) {
		try {
			CompleteRevocationRefs crrefs = extractCompleteRevRefsFromESC(escSD);
			if (crrefs == null) {
				return null;
			}
			Vector resultVec = new Vector();
			Vector crvec = (Vector) crrefs.getValue();
			Iterator crIt = crvec.iterator();
			while (crIt.hasNext()) {
				CrlOcspRef cor = (CrlOcspRef) crIt.next();
				// Only OCSP ids are collected, each added as the DER encoding of its
				// OcspIdentifier (responder id and producedAt).
				if (cor.getOcspIds().getOcspResponsesIds().size() > 0) {
					Iterator ocspIdIt = cor.getOcspIds().getOcspResponsesIds().iterator();
					while (ocspIdIt.hasNext()) {
						OcspIdentifier ident = ((OcspResponsesId) ocspIdIt.next())
								.getOcspIdentifier();
						// OcspIdentifier'in DER kodunu ekleyelim
						resultVec.addElement(ident.getEncoded());
					}
				}
			}
			// The vector may be empty when every ref came from a CRL.
			return resultVec;
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * ESC icinde kullanilacak referans ozetleri icin ozet algoritmasini belirler.<br>
	 * <b>Gecerli olmayan parametrelerde mevcut algoritma degismez.</b>
	 * 
	 * @param algoritmaOID Desteklenen algoritmanin OID degeri (SHA-256, SHA-384, SHA-512)
	 * @return Gecerli bir algoritma secilirse true, yoksa false
	 */
	public boolean referansOzetAlgoritmasiBelirle(String algoritmaOID) {
		// These three OIDs are SHA-256, SHA-384 and SHA-512. Any other value, including a
		// different spelling of the same algorithm, is rejected, and the current choice is kept. A
		// null argument throws.
		if (algoritmaOID
				.equals("2.16.840.1.101.3.4.2.1")
				|| algoritmaOID
						.equals("2.16.840.1.101.3.4.2.2")
				|| algoritmaOID
						.equals("2.16.840.1.101.3.4.2.3")) {
			this.referansHashAlgoritmasi = algoritmaOID;
			// Dogru parametreli olan degistirilir
			return true;
		} else {
			// Aksi takdirde hicbir sey yapmayip false donduruyoruz
			return false;
		}
	}

	public byte[] escXLongYapisiOlustur(byte[] zamanDamgaliImza, Vector sertifikaByteDizileri) {
		try {
			SignedData sd = this.getSignedDataFromSignature(zamanDamgaliImza);
			if (sd == null) {
				escXLongHataBilgisi = 81;
				return null;
			}
			Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
			SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
			if (this.imzadanZamanDamgasiOku(zamanDamgaliImza) == null) {
				escXLongHataBilgisi = 82;
				return null;
			}

			// Imza sahibi sertifika
			ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
			byte[] signerCertBytes = ines.imzadanSertifikaAl(zamanDamgaliImza);
			Certificate signerCert = new Certificate();
			signerCert.decode(signerCertBytes);

			// An empty chain is rejected with 83, the same code used when a certificate fails to
			// decode or the chain cannot be ordered.
			if (sertifikaByteDizileri.size() == 0) {
				escXLongHataBilgisi = 83;
				return null;
			}
			Vector certsVec = new Vector();
			try {
				Iterator bytesit = sertifikaByteDizileri.iterator();
				while (bytesit.hasNext()) {
					byte[] certBytes = (byte[]) bytesit.next();
					Certificate tempCert = new Certificate();
					tempCert.decode(certBytes);
					certsVec.addElement(tempCert);
				}
			} catch (Exception exc) {
				escXLongHataBilgisi = 83;
				return null;
			}

			Vector sortedIssuersVec = this.sortCACerts(signerCert, certsVec);
			if (sortedIssuersVec == null) {
				escXLongHataBilgisi = 83;
				return null;
			}

			// Chain order is signer first, then the sorted issuers reversed, so each entry's
			// issuer sits right after it. The OCSP request, CRL signature check and fallback
			// issuer lookup all depend on this ordering.
			Vector certsForRevRefsVec = new Vector();
			certsForRevRefsVec.addElement(signerCert);
			for (int k = sortedIssuersVec.size() - 1; k >= 0; k--)
				certsForRevRefsVec.addElement(sortedIssuersVec.elementAt(k));

			Vector reverseSortedIssuersVec = new Vector();
			for (int m = sortedIssuersVec.size() - 1; m >= 0; m--) {
				reverseSortedIssuersVec.addElement(sortedIssuersVec.elementAt(m));
			}

			Vector extendedCertsVec = new Vector();
			CompleteRevocationRefs compRevs = new CompleteRevocationRefs("compRevs");
			// created outside the loop so that it keeps collecting values for all certificates
			RevocationValues revValues = new RevocationValues("revValues");

			CrlOcspRef cor = null;
			// reference for the OCSP responder certificate's CRL, if one is added
			CrlOcspRef cor2 = null;
			// The loop stops one short of the end because element i+1 is always treated as the
			// issuer of element i; the last entry (the top of the chain) gets no revocation
			// reference of its own and is only added to the certificate values as the issuer of
			// the one before it.
			for (int i = 0; i < certsForRevRefsVec.size() - 1; i++) {

				Certificate tempCert = (Certificate) certsForRevRefsVec.elementAt(i);

				// OCSP kismi basliyor

				boolean ocspAvailable = true;
				// With the CRL flag set the OCSP block is skipped and ocspAvailable stays true, so
				// the CRL block below is entered through the flag itself, not through an OCSP
				// failure.
				if (escxLongOlusturmadaCRLKullan == false) // eger zaten CRL
															// kullanilmasi
															// isteniyorsa OCSP
															// bos devam etsin
				{
					Vector ocspCevapVec = ocspSorgusuYapTumCevapGetir(tempCert, (Certificate) certsForRevRefsVec.elementAt(i + 1), null, baglantiZamanAsimiSaniyesi);
					int sorguSonuc = ((Integer) ocspCevapVec.elementAt(0)).intValue();
					// 560 means a usable response, 561 a revoked certificate (code 84) and 562 a
					// separate failure (code 85); any other value falls through to the CRL path
					// when CRL lookups are allowed.
					if (sorguSonuc == 560) {
						byte[] ocspRespBytes = (byte[]) ocspCevapVec.elementAt(1);

						OCSPResponse tResp = new OCSPResponse("tResp");
						tResp.decode(ocspRespBytes);
						BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse("basicOCSPResp");
						byte[] basicOcspRespBytes = (byte[]) tResp.getResponseBytes().getResponse().getValue();
						basicOCSPResp.decode(basicOcspRespBytes);

						OcspIdentifier ocspId = new OcspIdentifier("ocspId");
						ocspId.setOcspResponderId(basicOCSPResp.getTbsResponseData().getResponderId());
						ocspId.setProducedAt(basicOCSPResp.getTbsResponseData().getProducedAt());
						ocspId.commitElementUpdate();

						// The reference hash covers the encoded BasicOCSPResponse, not the outer
						// OCSPResponse wrapper, because the basic response is what is stored in
						// the revocation values.
						byte[] hashOfResp = HashFabrikasi.hashAl(basicOcspRespBytes, referansHashAlgoritmasi);
						OctetString hashOcts = new OctetString("hashOcts");
						hashOcts.setValue(hashOfResp);

						OtherHash otHash = new OtherHash("otHash");
						OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
						ObjectID hashObjId = new ObjectID("Hash");
						hashObjId.setValue(referansHashAlgoritmasi);
						AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
						hashAlgId.setalgorithm(hashObjId);
						hashAlgId.commitElementUpdate();

						ohav.setHashAlgorithm(hashAlgId);
						ohav.setHashValue(hashOcts);
						ohav.commitElementUpdate();

						otHash.setHashWithOtherAlg(ohav);

						OcspResponsesId ori = new OcspResponsesId("ori");
						ori.setOcspIdentifier(ocspId);
						ori.setOcspRespHash(otHash);
						ori.commitElementUpdate();

						OcspListId olist = new OcspListId("olist");
						olist.addOcspResponsesId(ori);

						cor = new CrlOcspRef("cor");
						cor.setOcspIds(olist);
						cor.commitElementUpdate();

						revValues.addOCSPVal(basicOCSPResp);

						Certificate ocspCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResp);
						extendedCertsVec.add(ocspCert);

						// OCSP Cevaplayici sertifikasi icin OCSPNoCheck Kontrolu
						Extension ocspNoCheckExtVal = ocspCert.gettbsCertificate().getextensions() .getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
						// The responder's own revocation check is skipped only when it carries the
						// id-pkix-ocsp-nocheck extension and the check flag is on; turning the
						// flag off forces a CRL download for every responder.
						if ((ocspNoCheckExtVal != null) && (this.ocspNoCheckKontrolu == true)) {

						}else{
							System.out.println("ocspNoCheckExtVal bulunmuyor. OCSP cevap sertifikasının iptal kontrolleri yapilacak.");
							// OCSP Cevaplayici sertifikasi icin iptal kontrolu
							// yapmak gerekli.
							CertificateList ocspCertCrl = CRLFabrikasi.downloadCRL(ocspCert);

							// The responder may be signed by any certificate in the chain, so its
							// issuer is looked up by subject name, falling back to the current
							// certificate's issuer.
							Certificate ocspCertIssuer = this.yayinciSertifikaBul(ocspCert, certsForRevRefsVec, (Certificate) certsForRevRefsVec.elementAt(i + 1));
							// The responder CRL must both verify against that issuer and be
							// current; either failure aborts with 86, the same code as a missing
							// reference.
							if (!CRLFabrikasi.verifyCRL(ocspCertCrl, ocspCertIssuer) || !CRLFabrikasi.isCRLUptoDate(ocspCertCrl)) {
								escXLongHataBilgisi = 86;
								return null;
							}
							if (CRLFabrikasi.isCertificateInCRL(ocspCert, ocspCertCrl) != null) {
								escXLongHataBilgisi = 84;
								return null;
							}

							CRLIdentifier crlIdent = new CRLIdentifier("crlIdent");
							crlIdent.setCRLIssuer(ocspCertCrl.gettbsCertList().getissuer());
							crlIdent.setCRLIssuedTime((UTCTime) ocspCertCrl.gettbsCertList().getthisUpdate().getValue());
							crlIdent.commitElementUpdate();

							byte[] crlHashBytes = HashFabrikasi.hashAl(ocspCertCrl.getEncoded(), referansHashAlgoritmasi);
							OctetString crlHashOcts = new OctetString("crlHashOcts");
							crlHashOcts.setValue(crlHashBytes);

							OtherHash crlOtherHash = new OtherHash("crlOtherHash");
							OtherHashAlgAndValue refohav = new OtherHashAlgAndValue("ohav");
							ObjectID refhashObjId = new ObjectID("Hash");
							refhashObjId.setValue(referansHashAlgoritmasi);
							AlgorithmIdentifier refhashAlgId = new AlgorithmIdentifier("Hash");
							refhashAlgId.setalgorithm(refhashObjId);
							refhashAlgId.commitElementUpdate();

							refohav.setHashAlgorithm(refhashAlgId);
							refohav.setHashValue(crlHashOcts);
							refohav.commitElementUpdate();

							crlOtherHash.setHashWithOtherAlg(refohav);

							CRLValidatedId cvid = new CRLValidatedId("cvid");
							cvid.setCRLHash(crlOtherHash);
							cvid.setCRLIdentifier(crlIdent);
							cvid.commitElementUpdate();

							CRLListId cli = new CRLListId("cli");
							cli.addCRLValId(cvid);

							cor2 = new CrlOcspRef("cor2");
							cor2.setCrlIds(cli);
							cor2.commitElementUpdate();

							revValues.addCRLVal(ocspCertCrl);
							System.out.println("OCSP cevap sertifikasının iptal verileri yapiya eklendi.");

						}

					} else if (sorguSonuc == 561) {
						escXLongHataBilgisi = 84;
						return null;
					} else if (sorguSonuc == 562) {
						escXLongHataBilgisi = 85;
						return null;
					} else
						ocspAvailable = false;
				}

				// CRL kismi basliyor
				if (((escxLongOlusturmadaCRLKullan == true) || (ocspAvailable == false)) && (escxLongOlusturmadaSadeceOCSPKontrolu == false)) {
					// simdi CRL kontrolu yapalim bu durumda
					System.out.println("CRL kismi basliyor");
					Extensions exts = tempCert.gettbsCertificate().getextensions();
					Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
					// A certificate that needs a CRL but has no CRL distribution points extension
					// cannot be referenced, so it fails immediately.
					if (crldpExt == null) {
						this.escXLongHataBilgisi = 86;
						return null;
					} else {
						byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
						CRLDistributionPoints crldps = new CRLDistributionPoints();
						crldps.decodeExtVal(crldpBytes);
						Vector distPointVec = crldps.getDistributionPoints();
						boolean crlFound = false;
						Iterator dpIter = distPointVec.iterator();
						// Distribution points are tried in order until one CRL verifies and is
						// current; inner URIs in the same point are still all tried, so a later
						// good CRL in the same point can replace cor and add a second CRL value.
						while ((crlFound == false) && (dpIter.hasNext())) {
							DistributionPoint dp = (DistributionPoint) dpIter.next();
							DistributionPointName dpn = dp.getDistributionPointName();
							Vector dpnVec = dpn.getFullName();
							for (int k = 0; k < dpnVec.size(); k++) {
								GeneralName gn = (GeneralName) dpnVec.elementAt(k);
								if ((gn.getURI() != null) && (gn.getURI().length() > 0)) {
									String crlAddress = gn.getURI();
									try {
										URL url = new URL(crlAddress);


										URLConnection urlC = url.openConnection();

										// A timeout of zero or less leaves the connection's
										// default timeouts in place; the value is in seconds, so
										// 30 becomes 30000 ms.
										if (baglantiZamanAsimiSaniyesi > 0)
										{
											urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
											urlC.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
										}
										InputStream is = urlC.getInputStream();

										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										int oneChar;
										while ((oneChar = is.read()) != -1) {
											baos.write(oneChar);
										}

										is.close();

										baos.close();

										byte[] crlBytes = baos.toByteArray();

										CertificateList crl = new CertificateList("crl");
										crl.decode(crlBytes);

										// The CRL must be signed by the next certificate in the
										// chain; a CRL from a different issuer is ignored and the
										// next URI is tried.
										if (CRLFabrikasi.verifyCRL(crl, (Certificate) certsForRevRefsVec.elementAt(i + 1)) == true) {
											if (CRLFabrikasi.isCRLUptoDate(crl)) {
												crlFound = true;
												RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
												if (revcert != null) {
													escXLongHataBilgisi = 84;
													return null;
												}


												CRLIdentifier crlIdent = new CRLIdentifier("crlIdent");
												crlIdent.setCRLIssuer(crl.gettbsCertList().getissuer());
												crlIdent.setCRLIssuedTime((UTCTime) crl.gettbsCertList().getthisUpdate().getValue());
												crlIdent.commitElementUpdate();

												// The hash is taken over the downloaded bytes
												// exactly as received, so the reference matches the
												// CRL stored in the revocation values.
												byte[] crlHashBytes = HashFabrikasi.hashAl(crlBytes, referansHashAlgoritmasi);
												OctetString crlHashOcts = new OctetString("crlHashOcts");
												crlHashOcts.setValue(crlHashBytes);

												OtherHash crlOtherHash = new OtherHash("crlOtherHash");
												OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
												ObjectID hashObjId = new ObjectID("Hash");
												hashObjId.setValue(referansHashAlgoritmasi);
												AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
												hashAlgId.setalgorithm(hashObjId);
												hashAlgId.commitElementUpdate();

												ohav.setHashAlgorithm(hashAlgId);
												ohav.setHashValue(crlHashOcts);
												ohav.commitElementUpdate();

												crlOtherHash.setHashWithOtherAlg(ohav);

												CRLValidatedId cvid = new CRLValidatedId("cvid");
												cvid.setCRLHash(crlOtherHash);
												cvid.setCRLIdentifier(crlIdent);
												cvid.commitElementUpdate();

												CRLListId cli = new CRLListId("cli");
												cli.addCRLValId(cvid);

												cor = new CrlOcspRef("cor");
												cor.setCrlIds(cli);
												cor.commitElementUpdate();

												// simdi geriye kalan kisim,
												// tum CRL'e degerlerini yapi
												// icerisine koymak
												revValues.addCRLVal(crl);

											}
										}
									} catch (Exception exc) {
										exc.printStackTrace();
									}
								}
							}
						}
					}// if crldpExt .... else CRL kismı
				}// if OCSP basarisiz ... CRL kismi

				// Every certificate in the chain must end with exactly one reference from OCSP or
				// CRL; if neither produced one, the whole structure is abandoned with code 86
				// rather than emitted with a gap.
				if (cor == null) {
					this.escXLongHataBilgisi = 86;
					return null;
				} else {
					compRevs.addElement(cor);
					// cor and cor2 are reset here so a reference from one certificate can never be
					// reused for the next; cor2 is added right after cor so the responder's CRL
					// reference follows the OCSP reference it supports.
					cor = null;
					if (cor2 != null) {
						compRevs.addElement(cor2);
						cor2 = null;
					}
					// The issuer (i+1) is added here, not the subject, so the signer certificate
					// itself never enters the certificate values; with a chain of signer, sub CA,
					// root, the values hold any responder certificates plus sub CA and root.
					extendedCertsVec.add((Certificate) certsForRevRefsVec.elementAt(i + 1));
				}
			}
			// Tum sertifikalari degerler bolumune ekleme kismi
			CompleteCertificateRefs ccrefs = new CompleteCertificateRefs("ccrefs");
			CertificateValues certVals = new CertificateValues("certVals");
			Iterator certit = extendedCertsVec.iterator();
			while (certit.hasNext()) {
				Certificate tempCert = (Certificate) certit.next();

				System.out.println("Certvals adding, CN = " + tempCert.gettbsCertificate().getsubject().getCN());

				byte[] tempHash = HashFabrikasi.hashAl(tempCert.getEncoded(), referansHashAlgoritmasi);
				OtherHash ohash = new OtherHash("ohash");


				OctetString tempHashOcts = new OctetString("tempHashOcts");
				tempHashOcts.setValue(tempHash);

				OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
				ObjectID hashObjId = new ObjectID("Hash");
				hashObjId.setValue(referansHashAlgoritmasi);
				AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
				hashAlgId.setalgorithm(hashObjId);
				hashAlgId.commitElementUpdate();

				ohav.setHashAlgorithm(hashAlgId);
				ohav.setHashValue(tempHashOcts);
				ohav.commitElementUpdate();

				ohash.setHashWithOtherAlg(ohav);

				IssuerSerial issSer = new IssuerSerial("issSer");

				GeneralName gnIss = new GeneralName("gnIss");
				Name issuerClone = new Name("issuerClone");
				// The issuer name is re-decoded from its encoding so the reference gets its own
				// Name object rather than sharing the one inside the certificate.
				issuerClone.decode(tempCert.gettbsCertificate().getissuer().getEncoded());
				gnIss.setDirectoryName(issuerClone);
				GeneralNames issGenNames = new GeneralNames("issGenNames");
				issGenNames.addElement(gnIss);
				issSer.setIssuer(issGenNames);
				issSer.setSerialNumber(tempCert.gettbsCertificate().getserialNumber());
				issSer.commitElementUpdate();

				OtherCertId oci = new OtherCertId("oci");
				oci.setOtherCertHash(ohash);
				oci.setIssuerSerial(issSer);
				oci.commitElementUpdate();

				ccrefs.addElement(oci);
				certVals.addElement(tempCert);
			}
			// Unsigned attributes elemanlarini islemek, daha sonra geri kalan
			// unsigned attributes setini de degistirmek gerekli
			// id-aa-ets-certificateRefs OBJECT IDENTIFIER ::= {id-aa 21}
			Attribute attCertificateRefs = new Attribute("attCertificateRefs");
			AttributeType attTypeCertificateRefs = new AttributeType("attTypeCertificateRefs");
			attTypeCertificateRefs.setValue("1.2.840.113549.1.9.16.2.21");
			SetOf attValsCertificateRefs = new SetOf("attValsCertificateRefs", new CompleteCertificateRefs("ccrefs"));
			attValsCertificateRefs.addElement(ccrefs);
			attCertificateRefs.settype(attTypeCertificateRefs);

			attCertificateRefs.setvalues(attValsCertificateRefs);
			attCertificateRefs.commitElementUpdate();

			// id-aa-ets-revocationRefs OBJECT IDENTIFIER ::= {id-aa 22}
			Attribute attRevocationRefs = new Attribute("attRevocationRefs");
			AttributeType attTypeRevocationRefs = new AttributeType("attTypeRevocationRefs");
			attTypeRevocationRefs.setValue("1.2.840.113549.1.9.16.2.22");
			SetOf attValsRevocationRefs = new SetOf("attValsRevocationRefs", new CompleteRevocationRefs("crevrefs"));
			attValsRevocationRefs.addElement(compRevs);
			attRevocationRefs.settype(attTypeRevocationRefs);
			attRevocationRefs.setvalues(attValsRevocationRefs);
			attRevocationRefs.commitElementUpdate();

			// id-aa-ets-certValues OBJECT IDENTIFIER ::= {id-aa 23}
			Attribute attCertificateVals = new Attribute("attCertificateVals");
			AttributeType attTypeCertificateVals = new AttributeType("attTypeCertificateVals");
			attTypeCertificateVals.setValue("1.2.840.113549.1.9.16.2.23");
			SetOf attValsCertificateVals = new SetOf("attValsCertificateVals", new CertificateValues("ccvals"));
			attValsCertificateVals.addElement(certVals);
			attCertificateVals.settype(attTypeCertificateVals);
			attCertificateVals.setvalues(attValsCertificateVals);
			attCertificateVals.commitElementUpdate();

			// id-aa-ets-revocationValues OBJECT IDENTIFIER ::= {id-aa 24}
			Attribute attRevocationVals = new Attribute("attRevocationValss");
			AttributeType attTypeRevocationVals = new AttributeType("attTypeRevocationVals");
			attTypeRevocationVals.setValue("1.2.840.113549.1.9.16.2.24");
			SetOf attValsRevocationVals = new SetOf("attValsRevocationVals", new RevocationValues("crevvals"));
			attValsRevocationVals.addElement(revValues);
			attRevocationVals.settype(attTypeRevocationVals);
			attRevocationVals.setvalues(attValsRevocationVals);
			attRevocationVals.commitElementUpdate();

			// Belge yapisini olusturuyoruz
			UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			// Existing unsigned attributes, such as the signature timestamp, are kept first and
			// the four new attributes are appended after them in the order certificate refs,
			// revocation refs, certificate values, revocation values.
			Vector existingUnsAttVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			if (existingUnsAttVec != null) {
				if (existingUnsAttVec.size() > 0) {
					for (int i = 0; i < existingUnsAttVec.size(); i++)
						unsAtt.addElement((Attribute) existingUnsAttVec.elementAt(i));
				}
			}
			unsAtt.addElement(attCertificateRefs);
			unsAtt.addElement(attRevocationRefs);
			unsAtt.addElement(attCertificateVals);
			unsAtt.addElement(attRevocationVals);

			sinfo.setUnsignedAttributes(unsAtt);
			sinfo.commitElementUpdate();

			// A fresh SignerInfos holding this updated signer and the other signers of the input
			// replaces the original set.
			SignerInfos sinfos = new SignerInfos("sinfos");
			for (int i = 0; i < sinfoVec.size(); i++)
				sinfos.addElement((SignerInfo) sinfoVec.elementAt(i));
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();

			ContentInfo ciRes = new ContentInfo("ci");
			ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
			ciRes.setcontentType(conTypeSignedDataObjId);
			Any contSignedData = new Any("contSignedData", sd);
			ciRes.setcontent(contSignedData);
			ciRes.commitElementUpdate();

			// 80 marks success; every early return leaves a code between 81 and 86 in
			// escXLongHataBilgisi and returns null.
			escXLongHataBilgisi = 80;
			return ciRes.getEncoded();

		} catch (Exception exc) {
			exc.printStackTrace();
			escXLongHataBilgisi = 81;
			return null;
		}
	}

	private Certificate yayinciSertifikaBul(Certificate cert, Vector adaylar, Certificate varsayilan) throws Exception {
		byte[] issuerBytes = cert.gettbsCertificate().getissuer().getEncoded();
		for (int j = 0; j < adaylar.size(); j++) {
			Certificate aday = (Certificate) adaylar.elementAt(j);
			if (Arrays.equals(aday.gettbsCertificate().getsubject().getEncoded(), issuerBytes)) {
				return aday;
			}
		}
		return varsayilan;
	}

	public int escXLongOlusturmaHataBilgisiniAl() {
		return escXLongHataBilgisi;
	}
	
	/**
	 * Builds the ES-C/X-Long structure for a signature that may carry nested counter signatures
	 * and returns the encoded result. It returns null if the SignedData cannot be read or any step
	 * throws. sertifikaByteDizileri is passed unchanged to every escXLongYapisiOlustur call.
	 */
	public byte[] seriImzalarIcinESCXLongYapisiOlustur(byte[] tumImzaBytes, Vector sertifikaByteDizileri) {
        try {
			new ImzaIslemNesnesi();
			// Ust Imzadaki SignedData objesini al
			SignedData sd = getSignedDataFromSignature(tumImzaBytes);		
			if (sd == null)
				return null;
			// Counter Signature sayisini kontrol et
			int numCounterSignatures = ImzaIslemNesnesi.countCounterSignatures(sd);
			if (numCounterSignatures > 0) {
				// Counter signature attributunun type degerini olustur
				AttributeType attTypeCounterSig = new AttributeType("attTypeCounterSig");
				// This is the PKCS#9 countersignature attribute type. It is also matched by string
				// below, so both places must use the same OID.
				attTypeCounterSig.setValue("1.2.840.113549.1.9.6");

				boolean finished = false;
				Vector updatedCinfoVec = new Vector();
				byte[] workCopyImzaBytes = tumImzaBytes;
				// Son counter signature'u silip kaldirma durumu olusuncaya
				// kadar devam et ya da bitir
				while (!finished) {
					// Each pass removes the last counter signature from the working copy. A result
					// with a single element means nothing was left to remove, which ends the loop.
					// A successful result carries the stripped bytes, the removed SignerInfo and
					// its parent SignerInfo, in that order.
					Vector lastSigStripped = ImzaIslemNesnesi.removeLastCounterSignature(workCopyImzaBytes);
					if (lastSigStripped.size() == 1)
						break;

					// The stripped bytes feed the next pass, so each pass peels one more level.
					workCopyImzaBytes = (byte[]) lastSigStripped.elementAt(0);
					// Imzadan son counter signature'u cikar ve objesini olustur.					
					byte[] lastSinfoBytes = (byte[]) lastSigStripped.elementAt(1);
					SignerInfo lastSinfo = new SignerInfo("lastSinfo");
					lastSinfo.decode(lastSinfoBytes);
					// Son counter signature'dan once gelen signer'ini da olustur.
					// Donus degerinden almis ol.
					byte[] parentSinfoBytesForLast = (byte[]) lastSigStripped.elementAt(2);
					SignerInfo parentSinfo = new SignerInfo("parentSinfo");
					parentSinfo.decode(parentSinfoBytesForLast);
					//	Son counter signature'u ayri bir ContentInfo icerisine koy
					// Parametre olarak guncellenmis islem imzasinin signer'ini gonder, 
					// orijinal SignedData',dan aldigin CertificateSet'i gonder.
					byte[] newCinfoBytes = ImzaIslemNesnesi.putCounterSigInSeparateContentInfo(lastSinfo, (byte[]) parentSinfo.getSignature().getValue(), sd.getCertificates());

					// Entries are stored in removal order, and the rebuild below depends on that
					// order.
					byte[] updatedCinfoBytes = escXLongYapisiOlustur(newCinfoBytes, sertifikaByteDizileri);
					updatedCinfoVec.add(updatedCinfoBytes);
				}
				System.out.println("G\u00fcncellenmis counter sig. sayisi = " + updatedCinfoVec.size());

				// En iceridekini al. Yani, 0'inci indexli olandan
				byte[] childCinfoBytes = (byte[]) updatedCinfoVec.elementAt(0);
				// Element 0 is the first counter signature removed, and it becomes the starting
				// child of the chain.
				ContentInfo childCinfo = new ContentInfo("ci");
				childCinfo.decode(childCinfoBytes);
				byte[] childSdataBytes = (byte[]) childCinfo.getcontent().getValue();

				SignedData childSdata = new SignedData("sd");
				// Tag class -128 is byte 0x80, the context-specific class. With tag number 0, the
				// SignedData is decoded as a [0] tagged value. These settings must come before
				// decode.
				childSdata.setTaggingMethod(2);
				childSdata.setTagClass((byte) -128);
				childSdata.setTagNumber(0);
				childSdata.decode(childSdataBytes);

				// Only the first SignerInfo of each wrapped SignedData is used.
				SignerInfo childSinfo = (SignerInfo) ((Vector) childSdata.getSignerInfos().getValue()).elementAt(0);

				// Each later entry becomes the parent of the chain built so far. With three
				// entries: 0 goes into 1, then 1 goes into 2, and childSinfo ends as entry 2.
				for (int i = 0; i < (updatedCinfoVec.size() - 1); i++) {
					byte[] parentCinfoBytes = (byte[]) updatedCinfoVec.elementAt(i + 1);
					ContentInfo parentCinfo = new ContentInfo("ci");
					parentCinfo.decode(parentCinfoBytes);
					byte[] parentSdataBytes = (byte[]) parentCinfo.getcontent().getValue();

					SignedData parentSdata = new SignedData("sd");
					parentSdata.setTaggingMethod(2);
					parentSdata.setTagClass((byte) -128);
					parentSdata.setTagNumber(0);
					parentSdata.decode(parentSdataBytes);

					SignerInfo parentSinfo = (SignerInfo) ((Vector) parentSdata.getSignerInfos().getValue()).elementAt(0);

					// The attribute value set holds only the current child, one counter signature
					// per level.
					Attribute attCounterSigParent = new Attribute("attCounterSig");
					SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
					attValsCounterSigParent.addElement(childSinfo);

					attCounterSigParent.settype(attTypeCounterSig);
					attCounterSigParent.setvalues(attValsCounterSigParent);
					attCounterSigParent.commitElementUpdate();

					// A parent may have no unsigned attributes, or a wrapper with a null value.
					// Both cases get a fresh container holding just the counter signature.
					if (parentSinfo.getUnsignedAttributes() != null) {
						if (parentSinfo.getUnsignedAttributes().getValue() != null) {
							((Vector) parentSinfo.getUnsignedAttributes().getValue()).add(attCounterSigParent);
						} else { // Unsigned attributes yapisi var, ama degeri null
							UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
							unsignedAttrs.addElement(attCounterSigParent);
							parentSinfo.setUnsignedAttributes(unsignedAttrs);
						}
					} else { // Unsigned attributes yapisi null
						UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
						unsignedAttrs.addElement(attCounterSigParent);
						parentSinfo.setUnsignedAttributes(unsignedAttrs);
					}
					// The updated parent becomes the child for the next level.
					childSinfo = parentSinfo;
				}
				// Tum SignedData ve SignerInfo'lardan hazirliklari tamamlandi.
				// Ciktiyi almadan once, SignedData'nin en tepesindeki Signer'a Counter Signature
				// attribute'unu eklemek gerekiyor.

				SignerInfo topSinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);

				Attribute attCounterSigParent = new Attribute("attCounterSig");
				SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
				attValsCounterSigParent.addElement(childSinfo);

				attCounterSigParent.settype(attTypeCounterSig);
				attCounterSigParent.setvalues(attValsCounterSigParent);
				attCounterSigParent.commitElementUpdate();

				if (topSinfo.getUnsignedAttributes() != null) {
					if (topSinfo.getUnsignedAttributes().getValue() != null) {
						// TOP SIGNER'daki unsigned attributes degerlerini vektor olarak al
						Vector topUnsignedAttsVec = (Vector) topSinfo.getUnsignedAttributes().getValue();
						// Su anki signer'in unsigned attributes alaninda 
						// counter signature attribute'u varsa, onu guncelle.

						boolean updated = false;
						// Every existing counter signature attribute on the top signer gets its
						// values replaced by the rebuilt chain. A new attribute is added only if
						// none was found.
						for (int k = 0; k < topUnsignedAttsVec.size(); k++) {
							Attribute tempAtt = (Attribute) topUnsignedAttsVec.elementAt(k);
							AttributeType tempType = tempAtt.gettype();
							if (((String) tempType.getValue()).equals("1.2.840.113549.1.9.6")) {
								tempAtt.setvalues(attValsCounterSigParent);
								tempAtt.commitElementUpdate();
								updated = true;
							}
						}
						if (!updated)
							// TopSinfo'da counter signature attribute'u bulunmuyor.
							// Yapiya yeni bir counter signature ekleyelim.
							topUnsignedAttsVec.addElement(attCounterSigParent);
					} else { // Unsigned attributes yapisi var, ama degeri null
						UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
						unsignedAttrs.addElement(attCounterSigParent);
						topSinfo.setUnsignedAttributes(unsignedAttrs);
					}
				} else { // Unsigned attributes yapisi null
					UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
					unsignedAttrs.addElement(attCounterSigParent);
					topSinfo.setUnsignedAttributes(unsignedAttrs);
				}

				// ContentInfo olustur
				ContentInfo ciTop = new ContentInfo("ci");
				// This is the PKCS#7 signedData content type. The modified SignedData is
				// re-wrapped so the top level can be extended last, after all nested levels.
				ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
				ciTop.setcontentType(conTypeSignedDataObjId);
				Any contSignedData = new Any("contSignedData", sd);
				ciTop.setcontent(contSignedData);
				ciTop.commitElementUpdate();

				return escXLongYapisiOlustur(ciTop.getEncoded(), sertifikaByteDizileri);
			} else {
				// With no counter signatures, the input is extended directly.
				return escXLongYapisiOlustur(tumImzaBytes, sertifikaByteDizileri);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the DER encodings of the certificates in the CertificateValues attribute, or null if
	 * the attribute is absent or reading fails.
	 */
	private Vector escXLongYapisindanESHSSertifikalariniOku(SignedData escXLongSD) {
		try {
			CertificateValues certVals = extractCertificatesFromESCXLong(escXLongSD);
			if (certVals == null)
				return null;

			Vector certsVec = (Vector) certVals.getValue();
			Iterator certsIter = certsVec.iterator();
			Vector encodedCertsVec = new Vector();
			while (certsIter.hasNext()) {
				Certificate tempCert = (Certificate) certsIter.next();
				encodedCertsVec.addElement(tempCert.getEncoded());
			}
			return encodedCertsVec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the encoded CRLs from RevocationValues, or null if the attribute is absent or
	 * reading fails.
	 */
	private Vector escXLongYapisindanSertifikaIptalListeleriniOku(SignedData escXLongSD) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLong(escXLongSD);
			if (revvals == null)
				return null;
			
			Vector crlsVec = revvals.getCRLVals();
			Iterator crlsIter = crlsVec.iterator();
			Vector encodedcrlsvec = new Vector();
			while (crlsIter.hasNext()) {
				CertificateList tempcrl = (CertificateList) crlsIter.next();
				encodedcrlsvec.addElement(tempcrl.getEncoded());
			}
			return encodedcrlsvec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the encoded OCSP responses from RevocationValues, or null if the attribute is absent
	 * or reading fails.
	 */
	private Vector escXLongYapisindanOCSPCevaplariniOku(SignedData escXLongSD) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLong(escXLongSD);
			if (revvals == null)
				return null;

			Vector ocspVec = revvals.getOCSPVals();
			Iterator ocspIter = ocspVec.iterator();
			Vector encodedocspvec = new Vector();
			while (ocspIter.hasNext()) {
				BasicOCSPResponse tempresp = (BasicOCSPResponse) ocspIter.next();
				encodedocspvec.addElement(tempresp.getEncoded());
			}
			return encodedocspvec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	private final int CERT_REF_OK = 800;
	private final int CERT_VALS_ATTRIBUTE_NOT_FOUND = 801;
	private final int CERT_REF_ATTRIBUTE_NOT_FOUND = 802;
	private final int CERT_REF_CHECK_EXCEPTION = 803;
	private final int CERT_REF_COUNT_MORE_THAN_VAL_COUNT = 804;
	private final int CERT_REF_UNMATCHED_CERT = 805;
	private final int CERT_REF_HASH_ERROR = 806;

	/**
	 * The OCSP responses are checked before the CRLs, and the first decisive result wins. 109 is
	 * returned when RevocationValues is missing or nothing is decisive. 108 is returned on any
	 * exception. trustedCerts is not read.
	 */
	private int checkRevocationOfCertInESCXLong(SignedData signedData, Certificate toBeValidatedCert, Certificate issuerCert, Vector trustedCerts, Date referansZaman) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLong(signedData);
			if (revvals == null) {
				return 109;
			}
			Vector crlsVec = revvals.getCRLVals();
			Iterator crlsIter = crlsVec.iterator();
			Vector availableCrls = new Vector();
			while (crlsIter.hasNext()) {
				CertificateList tempcrl = (CertificateList) crlsIter.next();
				availableCrls.addElement(tempcrl);
			}

			Vector ocspVec = revvals.getOCSPVals();
			Iterator ocspIter = ocspVec.iterator();

			// Ilk OCSP cevabinin sonucu 570 degilse o sonucu dondur
			while (ocspIter.hasNext()) {
				// Only the first SingleResponse of each response is checked. Responses with no
				// entries are skipped.
				BasicOCSPResponse tempresp = (BasicOCSPResponse) ocspIter.next();
				ResponseData respData = tempresp.getTbsResponseData();
				Vector respVector = respData.getReponses();
				if (respVector.size() == 0)
					continue;
				SingleResponse singleResp = (SingleResponse) respVector.get(0);
				int ocspRes = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, toBeValidatedCert);
				// Any status other than 570 ends the check immediately.
				if (ocspRes != 570)
					return ocspRes;
			}
			// CRL kontrolu 263 disinda bir sonuc verirse o sonucu dondur
			CRLFabrikasi crlFab = new CRLFabrikasi();
			for (int k = 0; k < availableCrls.size(); k++) {
				CertificateList crl = (CertificateList) availableCrls.get(k);
				int checkRes = crlFab.crlKontroluYap(toBeValidatedCert, issuerCert, crl, referansZaman);
				// Any CRL result other than 263 ends the check immediately, checked against
				// referansZaman.
				if (checkRes != 263)
					return checkRes;
			}
			return 109;
		} catch (Exception e) {
			return 108;
		}
	}

	/**
	 * Same decision order and result codes as checkRevocationOfCertInESCXLong, but the revocation
	 * values are read from the given SignerInfo.
	 */
	private int checkRevocationOfCertInESCXLongWithSignerInfo(SignerInfo signerInfo, Certificate toBeValidatedCert, Certificate issuerCert, Vector trustedCerts, Date referansZaman) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLongWithSignerInfo(signerInfo);
			if (revvals == null) {
				return 109;
			}
			Vector crlsVec = revvals.getCRLVals();
			Iterator crlsIter = crlsVec.iterator();
			Vector availableCrls = new Vector();
			while (crlsIter.hasNext()) {
				CertificateList tempcrl = (CertificateList) crlsIter.next();
				availableCrls.addElement(tempcrl);
			}

			Vector ocspVec = revvals.getOCSPVals();
			Iterator ocspIter = ocspVec.iterator();

			// Ilk OCSP cevabinin sonucu 570 degilse o sonucu dondur
			while (ocspIter.hasNext()) {
				BasicOCSPResponse tempresp = (BasicOCSPResponse) ocspIter.next();
				ResponseData respData = tempresp.getTbsResponseData();
				Vector respVector = respData.getReponses();
				if (respVector.size() == 0)
					continue;
				SingleResponse singleResp = (SingleResponse) respVector.get(0);
				int ocspRes = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, toBeValidatedCert);
				if (ocspRes != 570)
					return ocspRes;
			}
			// CRL kontrolu 263 disinda bir sonuc verirse o sonucu dondur
			CRLFabrikasi crlFab = new CRLFabrikasi();
			for (int k = 0; k < availableCrls.size(); k++) {
				CertificateList crl = (CertificateList) availableCrls.get(k);
				int checkRes = crlFab.crlKontroluYap(toBeValidatedCert, issuerCert, crl, referansZaman);
				if (checkRes != 263)
					return checkRes;
			}
			return 109;
		} catch (Exception e) {
			return 108;
		}
	}

	/*
		@Returns	CERT_REF_OK 						: Tum sertifikalar referanslarla eslesti.
					CERT_VALS_ATTRIBUTE_NOT_FOUND		: CertificateValues yapisi bulunamadi.
					CERT_REF_ATTRIBUTE_NOT_FOUND		: CompleteCertificateRefs yapisi bulunamadi.
					CERT_REF_CHECK_EXCEPTION			: Kontrol sirasinda hata olustu.
					CERT_REF_COUNT_MORE_THAN_VAL_COUNT	: Referans yapisi CertificateValues
														yapisindan daha uzun.
					CERT_REF_UNMATCHED_CERT				: Referansi bulunamayan sertifika var.
					CERT_REF_HASH_ERROR					: Sertifika ozet degeri referansla uyusmuyor.
	*/		
	private int checkCertificateReferencesInESCXLong(SignedData signedData) {
		try {
			CertificateValues certVals = extractCertificatesFromESCXLong(signedData);

			if (certVals == null)
				return CERT_VALS_ATTRIBUTE_NOT_FOUND;

			CompleteCertificateRefs ccrefs = extractCompleteCertRefsFromESC(signedData);

			if (ccrefs == null)
				return CERT_REF_ATTRIBUTE_NOT_FOUND;

			// This compares encoded byte lengths, not element counts.
			if (ccrefs.getEncoded().length > certVals.getEncoded().length)
				return CERT_REF_COUNT_MORE_THAN_VAL_COUNT;

			int countMatchedCerts = 0;
			
			// The reference iterator is created once for all certificates. Each reference is
			// consumed at most once, and the search for the next certificate resumes after the
			// last reference examined. References must therefore appear in the same order as the
			// certificate values.
			Vector certIdsVec = (Vector) ccrefs.getValue();
			Iterator certIdsit = certIdsVec.iterator();

			Vector certList = (Vector) certVals.getValue();
			Iterator idit = certList.iterator();
			while (idit.hasNext()) {
				Certificate siradakiCert = (Certificate) idit.next();
				boolean matchingCertRefFound = false;
				while (certIdsit.hasNext()) {
					OtherCertId oci = (OtherCertId) certIdsit.next();
					GeneralNames gnames = oci.getIssuerSerial().getIssuer();

					if (gnames != null) {
						// References with no issuer name, or an empty one, are passed over without
						// a match.
						if (((Vector) gnames.getValue()).size() > 0) {
							GeneralName gname = (GeneralName) ((Vector) gnames.getValue()).elementAt(0);
							Name issname = gname.getDirectoryName();
							boolean issSonuc = issname.isEqualTo(siradakiCert.gettbsCertificate().getissuer());

							// On an issuer or serial mismatch, the check moves on to the next
							// reference for the same certificate.
							if (!issSonuc) {
								System.out.println("Issuer DN mismatch");
								continue;
							}

							CertificateSerialNumber csno = oci.getIssuerSerial().getSerialNumber();
							BigInteger writtenNo = (BigInteger) csno.getValue();
							BigInteger certNo = (BigInteger) siradakiCert.gettbsCertificate().getserialNumber().getValue();
							if (!writtenNo.equals(certNo)) {
								System.out.println("Serial number mismatch");
								continue;
							}
							// Issuer DN ve SerialNumber eslestigi icin
							// hash karsilastirmasina gecilebilir.

							String hashAlgId = null;
							OctetString certhash = null;

							// A reference carries either an explicit algorithm and hash or a bare
							// SHA-1 hash. 1.3.14.3.2.26 is the SHA-1 OID.
							if (oci.getOtherCertHash().getValue() instanceof OtherHashAlgAndValue) {
								hashAlgId = (String) oci.getOtherCertHash().getHashWithOtherAlg().getHashAlgorithm().getalgorithm().getValue();
								certhash = oci.getOtherCertHash().getHashWithOtherAlg().getHashValue();
							} else { // SHA1 kullanilmis
								hashAlgId = "1.3.14.3.2.26";
								certhash = oci.getOtherCertHash().getSha1Hash();
							}

							byte[] computedCertHashBytes = HashFabrikasi.hashAl(siradakiCert.getEncoded(), hashAlgId);
							boolean hkSonuc = areByteArraysEqual(computedCertHashBytes, (byte[]) certhash.getValue());

							// A hash mismatch stops the whole check and records the certificate's
							// CN.
							if (!hkSonuc) {
								System.out.println("Hash mismatch");
								unmatchedCertCNInEscxlong = siradakiCert.gettbsCertificate().getsubject().getCN();
								return CERT_REF_HASH_ERROR;
							}
							matchingCertRefFound = true;
							countMatchedCerts++;
							break;
						}
					}
				}
				// A certificate left without a matching reference stops the check and records its
				// CN.
				if (!matchingCertRefFound) {
					unmatchedCertCNInEscxlong = siradakiCert.gettbsCertificate().getsubject().getCN();
					return CERT_REF_UNMATCHED_CERT;
				}
			}

			// Every certificate must have matched. Extra trailing references are not counted.
			if (countMatchedCerts == certList.size())
				return CERT_REF_OK;
			else
				return CERT_REF_UNMATCHED_CERT;
		} catch (Exception exc) {
			exc.printStackTrace();
			return CERT_REF_CHECK_EXCEPTION;
		}
	}

    public int escXLongYapisiDogrula(byte[] escXLongImza, byte[] ayrikImzaOrijinalVeriDosyaAdi) {
			 try{
					if(DogrulamaLog.aktif){
						DogrulamaLog.init();
						DogrulamaLog.logEkle("ESCXLong doğrulama başlıyor...");
					}
				// Clears the result of an earlier call, because this object keeps state across
				// calls. zincirDogrulamaInfo is static, so it is shared between instances and not
				// reset here.
				escxlongDogrulamaHataMesaji = null;
				
				//	 sertifika zincirlerini oluşturmak için gereken sertifikaları yükle
		          com.pelnovia.smyy.utils.OCSPFabrikasi.eshsSertifikaListesiYukle(zdDogrulamaKokleri);
				SignedData sd = getSignedDataFromSignature(escXLongImza);
				// 91 is the general failure code; it is also returned for unparseable input and
				// for any exception.
				if(sd==null) return 91;
				// İmza yapısından son imzacıyı al
				SignerInfo lastSinfo = extractLastSignerInfoFromSignedData(sd);
				// İmza yapısını işlemek için nesne yarat
				ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
				// İmza yapısından sertifikaları çıkart
				java.util.Vector certsvec = (java.util.Vector)sd.getCertificates().getValue();
				// If the signature has no embedded certificates, the method falls through to
				// return 91.
				if(certsvec!=null && certsvec.size()!=0){
					// İmzacı sertifikayı bul
					Certificate signerCert = ImzaIslemNesnesi.extractSignerCertFromSignerInfo(lastSinfo,certsvec);
					System.out.println("Sertifika :" + signerCert.gettbsCertificate().getsubject().getCN());
					System.out.println("Sertifika :" + signerCert.gettbsCertificate().getissuer().getCN());
					//Sertifika değerlerini çıkart
					CertificateValues certVals = extractCertificatesFromESCXLongWithSignerInfo(lastSinfo);
					if(certVals==null) {
						if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(92, zincirDogrulamaInfo));
						return 92;
					}
					Vector issuerChainForSignerCert = null;
					Vector fullChainIncludingSignerCert = null;
					
					//Imzadaki sertifika değerleri üzerinden zincir oluşturulmaya çalışılır
					SertifikaZincirIslemleri szi = new SertifikaZincirIslemleri();
		            // The chain is built only from the CertificateValues attribute, not from the
		            // SignedData certificate set.
		            ZincirKontrolSonucu zks = szi.zincirDogrulaVeOlustur(signerCert,(Vector)certVals.getValue());
		            if(zks.dogrulamaSonucuAl()==0) {
		            	
		            	//signerCert ile zinciri oluşturan tum sertifikalar bu vektörde toplanır
		            	fullChainIncludingSignerCert = (Vector)zks.kokleBaslayanZincirAl().clone();
		            	
		            	//kökten başlayan zincirin son elemanı çıkarılarak imzacının üst sertifikaları ikinci vektörde toplanır
		            	issuerChainForSignerCert = (Vector)zks.kokleBaslayanZincirAl().clone();
		            	// The root-first chain ends with the signer certificate; removing the last
		            	// element leaves only the issuers, so index 0 is the root and size()-1 is
		            	// the direct issuer.
		            	issuerChainForSignerCert.removeElementAt(issuerChainForSignerCert.size()-1);
		            	
		            	
		            	//zincir üzerinde yer alan kökün, doğrulama kökleri arasından olup olmadigi kontrol edilir.
		            	Certificate rootIssuer = (Certificate)issuerChainForSignerCert.get(0);
		            	byte[] rootIssuerBytes = rootIssuer.getEncoded();
		            	boolean rootFound = false;
		            	for(int i=0;i<zdDogrulamaKokleri.size();i++){
		            		byte[] siradakiRootBytes = ((Certificate)zdDogrulamaKokleri.get(i)).getEncoded();
		            		// Roots are compared by their full encoding, not by name, so a
		            		// re-issued root with the same subject is not accepted.
		            		if(areByteArraysEqual(rootIssuerBytes,siradakiRootBytes)){
		            			rootFound = true;
		            			break;
		            		}
		            	}
		            	if(!rootFound) {
		            		escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(100, zincirDogrulamaInfo);
		            		return 100;
		            	}
		            	
		            	//imzadaki sertifika değerleri certsVec de toplanır
		        		java.util.Vector certsVec = (java.util.Vector)certVals.getValue();
		        		
		        		//Bu sertifikalardan imzacı sertifikanın hiyerarşisi çıkarılır
		            	Vector hierVec = getHierarchyFromSet(signerCert, certsVec);
		            	// Reaching this branch requires the hierarchy found among certsVec to be
		            	// non-empty; an empty or null hierarchy gives 92 with the current
		            	// zincirDogrulamaInfo as detail.
		            	if(hierVec!=null && !hierVec.isEmpty() ){
		            		if(DogrulamaLog.aktif)	DogrulamaLog.logEkle("Sertifika zinciri doğrulandı");
		            		Date tsSignTime = imzadanZamanDamgasiOkuWithSignerInfo(lastSinfo);
		            			//imzanın tarihi sertifika baslama ve sertifika bitiş tarihine uyumlu mu?
		            			Date certStart = null;
		            			// notBefore may be UTCTime or GeneralizedTime; the
		            			// ClassCastException selects the second form.
		            			try{
		                    		UTCTime utc = (UTCTime)signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
		                    		certStart = (Date)utc.getValue();
		                    	}catch(ClassCastException ccexc){
		                    		GeneralizedTime gtm = (GeneralizedTime)signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
		                    		certStart = (Date)gtm.getValue();
		                    	}
		            			Date certFinish = null;
		            			try{
		                    		UTCTime utc = (UTCTime)signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
		                    		certFinish = (Date)utc.getValue();
		                    	}catch(ClassCastException ccexc){
		                    		GeneralizedTime gtm = (GeneralizedTime)signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
		                    		certFinish = (Date)gtm.getValue();
		                    	}
		            			// Both bounds are inclusive: a timestamp equal to notBefore or
		            			// notAfter is accepted.
		            			if(certStart.compareTo(tsSignTime)<=0 && certFinish.compareTo(tsSignTime)>=0){
		            				// sertifika referansları denetlenir
		            				int certRefCheck = checkCertificateReferencesInESCXLong(sd);
		            				// 800 means the certificate references are consistent. Every
		            				// other code, including ones not listed here, ends with 104;
		            				// codes without a message here leave the message null.
		            				if (certRefCheck != 800) {
		            					if (certRefCheck == 802)
		                                    escxlongDogrulamaHataMesaji = "İmza yapısında sertifika referansları bulunamadı";
		            					else if (certRefCheck == 804)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansı sayısı sertifika değer sayısından fazla";
		                                else if (certRefCheck == 803)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansları doğrulama işleminde hata oluştu";
		                                else if (certRefCheck == 806)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansı hatalı sertifika: "
		                                            + unmatchedCertCNInEscxlong;
		                                else if (certRefCheck == 805)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansı bulunamayan sertifika: "
		                                            + unmatchedCertCNInEscxlong;
		                                return 104;
		            				}
		            				
		            				// imzacı sertifikanın iptal durumu denetlenir
		            				int signerCertRevCheckRes = checkRevocationOfCertInESCXLongWithSignerInfo(lastSinfo,signerCert,
		            						(Certificate)issuerChainForSignerCert.get(issuerChainForSignerCert.size()-1),certsVec,tsSignTime);
		            				// Codes 560, 550 and 266 are treated as an acceptable
		            				// revocation state for the signer; anything else returns 105.
		            				if(signerCertRevCheckRes==560
		            				   || signerCertRevCheckRes==550
		            				   || signerCertRevCheckRes ==266
		            				   ){
		            					//ok, bu durumda sorun yok
		            				}else{
		    		            		escxlongDogrulamaHataMesaji = UDIKodlari.getMessageForRevocationCheckResult(signerCertRevCheckRes, signerCert, null);
		    		            		return 105;
		    		            	}
		            				         
		            				// Zincirdeki üst sertifikaların iptal durumu denetlenir
		            				for(int i = issuerChainForSignerCert.size()-1 ;i >=0;i--){
		            					Certificate certToValidate = (Certificate)issuerChainForSignerCert.get(i);
		            					Certificate nextIssuer ;
		            					if(i>0) nextIssuer= (Certificate)issuerChainForSignerCert.get(i-1);
		            					else nextIssuer= certToValidate;
		            					
		            					int certRevCheckRes = checkRevocationOfCertInESCXLongWithSignerInfo(lastSinfo,certToValidate,nextIssuer,certsVec,tsSignTime);
		            					
		            					// 109 is tolerated only for the root, at index 0, because
		            					// nothing above it can vouch for its status.
		            					if((i==0 && certRevCheckRes== 109)
		                                		|| certRevCheckRes==560
		                                		|| certRevCheckRes==550
		                                		|| certRevCheckRes ==266 ){
		                                    //Kök sertifikayı denetleyecek üst sertifika yoktur,
		                                    //işleme devam edilir
		                                    continue;
		                                }else{
		                                	escxlongDogrulamaHataMesaji = UDIKodlari.getMessageForRevocationCheckResult(certRevCheckRes, certToValidate, null);
		            		            	return 106;
		                                }
		            				}
		            				//iptal referanslarını çıkart
									CompleteRevocationRefs compRevRefs = extractCompleteRevRefsFromESCWithSignerInfo(lastSinfo);
									//iptal değerlerini çıkart
									RevocationValues revVals = extractRevocationValuesFromESCXLongWithSignerInfo(lastSinfo);
									
									Vector crlOcspRefVec = (Vector)compRevRefs.getValue();
									Vector crlValsVec = revVals.getCRLVals();
									Vector ocspValsVec = revVals.getOCSPVals();
									
								
									// iptal referansları iptal listesi veya iptal isteği ile uyumlu mu
									// iptal değeri bulunan referanslar 1 ile işaretlenir
									int[] referenceMatchedValIndexArr = new int[crlOcspRefVec.size()];
									for (int i = 0; i < referenceMatchedValIndexArr.length; i++)
										referenceMatchedValIndexArr[i] = -1;
									
									int refIndex = 0;
									boolean allRefsValid = false;
									int refsValidated=0;
									Iterator refIter = crlOcspRefVec.iterator();
									while(refIter.hasNext()) {
										CrlOcspRef cor = (CrlOcspRef)refIter.next();
										//crlRef?
										if(cor.getCrlIds().getCRLValIds().size()>0) {
											// Only the first CRL id of each reference is compared;
											// any further ids in the same reference are ignored.
											CRLValidatedId crlValId = (CRLValidatedId)cor.getCrlIds().getCRLValIds().elementAt(0);
											OtherHash crlHash = crlValId.getCRLHash();
											boolean crlFound = false;
											// A reference carries either a SHA-1 hash or a hash
											// with another algorithm. The SHA-1 form is checked
											// first.
											if (crlHash.getSha1Hash().getValue() != null) {	//sadece normal hash algoritması degil 
																							//otherAlgorithm degerleri de kullanılıyor 
												byte[] crlSha1HashBytes = (byte[])crlHash.getSha1Hash().getValue();
												Iterator crlIter = crlValsVec.iterator();
												while(crlIter.hasNext()) {
													CertificateList tempCrl =(CertificateList)crlIter.next();
													MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
													byte[] tempCrlHash =sha1.digest(tempCrl.getEncoded());
													if(areByteArraysEqual(crlSha1HashBytes,tempCrlHash)) {
														crlFound = true;
														referenceMatchedValIndexArr[refIndex] = 1;
														break;
													}
												}
											}else if(crlHash.getHashWithOtherAlg()!=null){
												OtherHashAlgAndValue ohav = crlHash.getHashWithOtherAlg();
												byte[] crlHashBytes = (byte[])ohav.getHashValue().getValue();
												Iterator crlIter = crlValsVec.iterator();
												while(crlIter.hasNext()){
													CertificateList tempCrl =(CertificateList)crlIter.next();
													byte[] tempCrlHash = HashFabrikasi.hashAl(tempCrl.getEncoded(), (String)ohav.getHashAlgorithm().getalgorithm().getValue());
													if(areByteArraysEqual(crlHashBytes,tempCrlHash)){
														crlFound = true;
														referenceMatchedValIndexArr[refIndex] = 1;
														break;
													}
												}
												
											}
											if(!crlFound){
												if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo));
												escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo);
												return 99;
											}
										//ocspRef?
										}else if(cor.getOcspIds().getOcspResponsesIds().size()>0){
											OcspResponsesId ocspRespId = (OcspResponsesId)cor.getOcspIds().getOcspResponsesIds().elementAt(0);
											OcspIdentifier ocspId = ocspRespId.getOcspIdentifier();
											ResponderID responderId = ocspId.getOcspResponderId();
											GeneralizedTime producedAt = ocspId.getProducedAt();
											byte[] responderIdEnc = responderId.getEncoded();
											byte[] producedAtEnc = producedAt.getEncoded();
											String ocspRespHashAlg = null;
											byte[] ocspRespHashBytes = null;
											// If no response hash is present, matching on
											// responder id and producedAt alone is enough.
											if(ocspRespId.getOcspRespHash()!=null){ //ocsp cevap özeti bulunmayabilir
												if(ocspRespId.getOcspRespHash().getSha1Hash().getValue()!=null){
													// This is the OID of SHA-1, so HashFabrikasi.hashAl
													// uses the same algorithm as the SHA-1 field.
													ocspRespHashAlg = "1.3.14.3.2.26";
													ocspRespHashBytes = (byte[])ocspRespId.getOcspRespHash().getSha1Hash().getValue();
												}else{
													OtherHashAlgAndValue ocspOhav = ocspRespId.getOcspRespHash().getHashWithOtherAlg();
													ocspRespHashAlg = (String)ocspOhav.getHashAlgorithm().getalgorithm().getValue();
													ocspRespHashBytes = (byte[])ocspOhav.getHashValue().getValue();
												}
											}
											Iterator ocspIter = ocspValsVec.iterator();
											boolean ocspFound = false;
											while(ocspIter.hasNext()){
												BasicOCSPResponse basicResp = (BasicOCSPResponse)ocspIter.next();
												byte[] tempResponderIdEnc = basicResp.getTbsResponseData().getResponderId().getEncoded();
												byte[] tempProducedAtEnc = basicResp.getTbsResponseData().getProducedAt().getEncoded();
												// Encoded bytes are compared, so both the responder
												// id and producedAt must match bit for bit, not just
												// in meaning.
												if(areByteArraysEqual(responderIdEnc,tempResponderIdEnc)
												   && areByteArraysEqual(producedAtEnc,tempProducedAtEnc)
													){
													if(ocspRespHashAlg!=null){
														byte[] tempResponseHashBytes = HashFabrikasi.hashAl(basicResp.getEncoded(),ocspRespHashAlg);
														if(areByteArraysEqual(ocspRespHashBytes,tempResponseHashBytes)){
															ocspFound = true;
															referenceMatchedValIndexArr[refIndex] = 1;
														}
													}else{
														ocspFound = true;
														referenceMatchedValIndexArr[refIndex] = 1;
													}
													if(ocspFound) break;
												}
											}
											if(!ocspFound){
												if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo));
												escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo);
												return 99;
											}
										}
										// refIndex must advance in step with refIter so that slot
										// r stays tied to reference r. Every failure path returns
										// before reaching this line.
										refIndex++;
									}
									
									//buraya kadar hata gelmediyse referanslar ile değerler uyumludur
									if(DogrulamaLog.aktif)DogrulamaLog.logEkle("İptal referansları iptal değerleriyle uyumlu");
			    					// iptal değeri eşleşmeyen sertifika, ocsp-nocheck içermiyorsa ancak
			    					// CRL dağıtım noktası olmayan kendinden imzalı bir sertifika ise kabul edilir
									Certificate siradakiCert = null;
									Vector certsVector = (Vector)certVals.getValue();
									for(int r=0; r<crlOcspRefVec.size(); r++){
										// Maps reference r to a certificate by position: reference
										// 0 to the signer, reference r to certsVector[r-1]. This
										// relies on the references and the certificate values
										// being stored in the same order.
										if(r==0) siradakiCert = signerCert;
										else siradakiCert = (Certificate)certsVector.get(r-1);
										
										if(referenceMatchedValIndexArr[r]!=-1) continue;
										// A certificate with the OCSP no-check extension needs no
										// matched revocation value.
										if(siradakiCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.48.1.5")!=null) continue;
										SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
										sbn.sertifikaYukle(siradakiCert.getEncoded());
										// An unmatched certificate is tolerated only if it has no
										// CRL distribution points and verifies against its own
										// key, that is, it is a self-signed root.
										if(sbn.sertifikaCRLDagitimNoktalariListesiAl()!=null || !SertifikaFabrikasi.verifyCertificate(siradakiCert,siradakiCert)) {
											zincirDogrulamaInfo = siradakiCert.gettbsCertificate().getsubject().getCN();
											escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(107, zincirDogrulamaInfo);
											return 107;
										}
									}
									
			    					//CRL imzaları imzadaki sertifikalar ile doğrulanır
									Iterator crlsIter = crlValsVec.iterator();
									while(crlsIter.hasNext())
									{
										// Every CRL must verify against at least one certificate
										// taken from the signature itself; a single unverifiable
										// CRL fails the whole check with 93.
										Iterator certsIter = certsVec.iterator();
										CertificateList tempCrl =(CertificateList)crlsIter.next();
										boolean crlVerified = false;
										while(certsIter.hasNext())
										{
											if(com.pelnovia.smyy.utils.CRLFabrikasi.verifyCRL(tempCrl,(Certificate)certsIter.next())){
												crlVerified = true;
												break;
											}
										}
										if(!crlVerified) {
											if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(93, zincirDogrulamaInfo));
											escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(93, zincirDogrulamaInfo);
											return 93;
										}
									}
									
									
									//her OCSP cevabının imzacı sertifikası doğrulanmalıdır
									Iterator ocspIter = ocspValsVec.iterator();
									
									// Starts as true so that an empty OCSP list passes. The loop
									// stops at the first response that does not verify.
									boolean ocspVerified = true;
									int certIndex = 1;
									int respvbo = 0;
									Certificate ocspRespCert = null;
									
									while(ocspIter.hasNext())
									{
										certIndex = 1;
										Iterator certsIter = certsVec.iterator();
										BasicOCSPResponse tempResp =(BasicOCSPResponse)ocspIter.next();
										ocspVerified = false;
										respvbo = OCSPFabrikasi.verifyBasicOCSPResponse(tempResp,tsSignTime);
										ocspRespCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(tempResp);
										// The responder certificate is checked against the
										// embedded certificates only if verifyBasicOCSPResponse
										// returned 550. Otherwise ocspVerified stays false and
										// certIndex stays 1, so the error text names the signer.
										if(respvbo==550)
										{
											while(certsIter.hasNext())
											{
												if(SertifikaFabrikasi.verifyCertificate(ocspRespCert,(Certificate)certsIter.next()))
												{
													ocspVerified = true;
													break;
												}
												certIndex++;
											}
										}
										
										if(!ocspVerified) break;
									}
									if(!ocspVerified) {
										zincirDogrulamaInfo = ocspRespCert.gettbsCertificate().getsubject().getCN();
										String hataDetay = "";
										if(certIndex==1) hataDetay = UDIKodlari.getMessageForRevocationCheckResult(respvbo,signerCert,zincirDogrulamaInfo);
										else hataDetay = UDIKodlari.getMessageForRevocationCheckResult(respvbo,(Certificate)certsVec.get(certIndex-1),zincirDogrulamaInfo);
										escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(94, hataDetay);
										return 94;
									}
									
									if(DogrulamaLog.aktif)DogrulamaLog.logEkle("İptal kayıtları üzerindeki imzalar doğrulandı");
									
									
									//iptal kayıtlarının imza zamanında geçerli olup olmadığı denetlenir
									Certificate certToCheck = signerCert;
									boolean certWasValid = false;
									Date crlThisUp = null;
									Date crlNextUp = null;
									Date respTime = null;
									Iterator certsIter = certsVec.iterator();
									// Index -1 stands for the signer certificate; 0..n-1 walk
									// certsVec. certWasValid is never reset inside the loop, so
									// once one certificate is shown valid, later ones pass this
									// check without their own CRL or OCSP evidence.
									for(int i=-1;i<certsVec.size();i++){
										if(i!=-1) certToCheck = (Certificate)certsVec.elementAt(i);
										crlsIter = crlValsVec.iterator();
										while(crlsIter.hasNext()) {
											CertificateList tempCrl =(CertificateList)crlsIter.next();
											if(certToCheck.gettbsCertificate().getissuer().isEqualTo(tempCrl.gettbsCertList().getissuer())){
												// A CRL from the same issuer that lists the
												// certificate fails the whole validation at once
												// with 95, even if another CRL or OCSP answer would
												// clear it.
												if(CRLFabrikasi.isCertificateInCRL(certToCheck,tempCrl)==null){
													// thisUpdate and nextUpdate are cast to UTCTime
													// only; a CRL using GeneralizedTime makes this
													// throw, which the outer catch turns into 91.
													crlThisUp = (Date)((UTCTime)tempCrl.gettbsCertList().getthisUpdate().getValue()).getValue();
													crlNextUp = (Date)((UTCTime)tempCrl.gettbsCertList().getnextUpdate().getValue()).getValue();
													// Only nextUpdate is compared with the signature
													// time; a certificate counts as valid once any CRL
													// from its issuer omits it and was still current at
													// that time.
													if(tsSignTime.before(crlNextUp)){
														certWasValid =true;
													}
												}else{
													zincirDogrulamaInfo = certToCheck.gettbsCertificate().getsubject().getCN();
													if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo));
													escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo);
													return 95;
												}
											}
										}
										if(!certWasValid){
												ocspIter = ocspValsVec.iterator();
												
												while(ocspIter.hasNext())
												{
													BasicOCSPResponse resp = (BasicOCSPResponse)ocspIter.next();
													// Only the first SingleResponse of each OCSP
													// response is checked against certToCheck.
													SingleResponse sinResp = (SingleResponse)resp.getTbsResponseData().getReponses().elementAt(0);
													int certStatus = OCSPFabrikasi.getCertStatusFromSingleResponse(sinResp,certToCheck);
													if(certStatus==560){
														respTime =(Date)resp.getTbsResponseData().getProducedAt().getValue();
														long tslong = tsSignTime.getTime();
														long resplong = respTime.getTime();
														// Accepts a "good" OCSP answer produced up to three
														// minutes before the timestamp, or any time after
														// it. Example: timestamp 12:00:00 accepts producedAt
														// 11:57:01 but rejects 11:57:00.
														if(tslong-3*60*1000<resplong) { // zaman damgası ile OCSP cevabı arasında
																						// 3 dakikalık sapma kabul edilir
															certWasValid =true;
														}
													}else if(certStatus==561){
														respTime =(Date)resp.getTbsResponseData().getProducedAt().getValue();
														// A revoked status only fails when the signature
														// time is after the response's producedAt; a
														// response produced later than the timestamp that
														// reports revocation is ignored here.
														if(tsSignTime.after(respTime)){
															zincirDogrulamaInfo = certToCheck.gettbsCertificate().getsubject().getCN();
															if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo));
															escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo);
															return 95;
														}
													}
												}
										}
										if(!certWasValid ){
											zincirDogrulamaInfo = certToCheck.gettbsCertificate().getsubject().getCN();
											if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(96, zincirDogrulamaInfo));
											escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(96, zincirDogrulamaInfo);
											return 96;
										}
									}
									if(DogrulamaLog.aktif)DogrulamaLog.logEkle("Tüm sertifikalar için geçerlilik kayıtları bulundu ve doğrulandı");
									// Captures the log before signature verification, which may
									// reset it. The two parts are joined again below so that the
									// final log holds both.
									String logUntilNow = DogrulamaLog.loguStringOlarakAl();
									
									
									//imzanın kendisi doğrulanır
										//Sertifikaların yüklenmesi
										certsIter = certsVec.iterator();
										while(certsIter.hasNext()) {
											// Loads the embedded certificates into ines so that
											// imzaDogrula can build the signer's chain from the
											// signature's own certificates.
											ines.shsSertifikasiYukle(((Certificate)certsIter.next()).getEncoded());
										}
										int imzaDogSonuc = 97;
										if(ayrikImzaOrijinalVeriDosyaAdi!=null) 
											imzaDogSonuc = ines.imzaDogrula(escXLongImza, ayrikImzaOrijinalVeriDosyaAdi);
										else 
											imzaDogSonuc = ines.imzaDogrula(escXLongImza);
										if(DogrulamaLog.aktif){
											String logImzaDogrulama = DogrulamaLog.loguStringOlarakAl();
											String logTotal = logUntilNow + logImzaDogrulama;
											DogrulamaLog.init();
											DogrulamaLog.logEkle(logTotal);
										}
										// Maps the results of imzaDogrula to this method's codes:
										// 20 gives 90, 21 gives 97, 23 gives 101, and anything
										// else gives 102.
										if(imzaDogSonuc == 20) {
											return 90;
										}else if(imzaDogSonuc == 21) {
											return 97;
										}else if(imzaDogSonuc == 23){
											return 101;
										}else {
											return 102;
										}
		            			}
		            			// Reached when the signature time falls outside the signer
		            			// certificate's validity period.
		            			escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(103, zincirDogrulamaInfo);
		            			return 103;
		            	}else {
			            	if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(92, zincirDogrulamaInfo));
			            	return 92;
			            }
		            }else {
		            	escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(92, zks.dogrulamaSonucMesajiAl());
						return 92;
		            }
			   }
				return 91;
				 }catch(Exception exc){
	        	// Any runtime problem, such as a null attribute, a cast failure or a hash error,
	        	// is reported as 91 with no message set.
	        	exc.printStackTrace();
				return 91;
			}
         
	    }

	public void adresTablosuYukle(Hashtable htAdresler)
	{
		adresTablosu = htAdresler;
	}

	/**
	 * Builds a long-term archive signature: requests a timestamp over the signature data,
	 * gathers revocation and certificate values for the timestamp's chain, and attaches
	 * the result to the signer information.
	 */
	public byte[] esArsivOlustur(byte[] escXLongBytes, byte[] ayrikImzadaOrijinalVeri, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola) throws TimestampException
	{
		try
		{
			SignedData sd = getSignedDataFromSignature(escXLongBytes);
			if(sd == null)
			{
				esArsivHataBilgisi = 111;
				return null;
			}

			Vector sinfoVec = (Vector)sd.getSignerInfos().getValue();
			SignerInfo sinfo = (SignerInfo)sinfoVec.elementAt(0); 

			if(imzadanZamanDamgasiOku(escXLongBytes) == null)
			{
				esArsivHataBilgisi = 111;
				return null;
			}

			//burada A formatı veriyi oluştur
			byte[] encapCinfoBytes = sd.getEncapContentInfo().getEncoded();
			int totalSize = encapCinfoBytes.length;
			if(ayrikImzadaOrijinalVeri != null)
				totalSize += ayrikImzadaOrijinalVeri.length;
			// Certificates and CRLs are added only when the set exists and is non-empty, so an
			// empty set contributes no bytes at all rather than an empty encoding.
			byte[] certificatesBytes = null;
			if(sd.getCertificates() != null && ((Vector)sd.getCertificates().getValue()).size() > 0)
			{
				certificatesBytes = sd.getCertificates().getEncoded();
				totalSize += certificatesBytes.length;
			}
			byte[] crlsBytes = null;
			if(sd.getCRLs() != null && ((Vector)sd.getCRLs().getValue()).size() > 0)
			{
				crlsBytes = sd.getCRLs().getEncoded();
				totalSize += crlsBytes.length;
			}
			byte[] sinfoContentBytes = sinfo.getContentEncoding();
			totalSize += sinfoContentBytes.length;

			// The timestamp input is the concatenation, in this order, of the encoded encapsulated
			// content, the detached original data if given, the certificates, the CRLs and the
			// signer info encoding; changing the order or dropping a part changes the hashed
			// bytes. For example, lengths 40 + 100 + 900 + 0 + 300 give a 1340-byte array.
			byte[] tsInputBytes = new byte[totalSize];
			System.arraycopy(encapCinfoBytes, 0, tsInputBytes, 0, encapCinfoBytes.length);
			int copiedSize = encapCinfoBytes.length;
			if(ayrikImzadaOrijinalVeri != null)
			{
				System.arraycopy(ayrikImzadaOrijinalVeri, 0, tsInputBytes, copiedSize, ayrikImzadaOrijinalVeri.length);
				copiedSize += ayrikImzadaOrijinalVeri.length;
			}
			if(certificatesBytes != null)
			{
				System.arraycopy(certificatesBytes, 0, tsInputBytes, copiedSize, certificatesBytes.length);
				copiedSize += certificatesBytes.length;
			}
			if(crlsBytes != null)
			{
				System.arraycopy(crlsBytes, 0, tsInputBytes, copiedSize, crlsBytes.length);
				copiedSize += crlsBytes.length;
			}
			System.arraycopy(sinfoContentBytes, 0, tsInputBytes, copiedSize, sinfoContentBytes.length);

			byte[] tsTokenBytes = zamanDamgasiOlustur(tsInputBytes, zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
			if(tsTokenBytes == null)
			{
				if(zdHataDurumu == 31)
				{
					esArsivHataBilgisi = 112;
					return null;
				}
				else if(zdHataDurumu == 32)
				{
					esArsivHataBilgisi = 113;
					return null;
				}
				else
				{
					esArsivHataBilgisi = 111;
					return null;
				}
			}

			ContentInfo tstoken = new ContentInfo("tstoken");
			tstoken.decode(tsTokenBytes);

			byte[] tstSdBytes = (byte[])tstoken.getcontent().getValue();
			SignedData tstSd = new SignedData("tstSd");
			// The token's content is decoded as an explicitly tagged [0] context-specific
			// SignedData; without these tag settings the decode of the inner bytes would not
			// match.
			tstSd.setTaggingMethod(2);
			tstSd.setTagClass((byte)0x80);
			tstSd.setTagNumber(0);
			tstSd.decode(tstSdBytes);

			Vector tstSinfoVec = (Vector)tstSd.getSignerInfos().getValue();
			SignerInfo tstSinfo = (SignerInfo)tstSinfoVec.elementAt(0); 

			Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSd);
			int zdDogrulamaSonuc = zdUzerindekiImzayiDogrula(tstSd);
			// Only 707 counts as a verified token; 710 maps to error 115, which is also used when
			// the chain cannot be sorted, and every other result maps to 114.
			if(zdDogrulamaSonuc != 707)
			{
				if(zdDogrulamaSonuc == 710)
					esArsivHataBilgisi = 115;
				else
					esArsivHataBilgisi = 114;
				return null;
			}
			
			Vector sortedIssuersVec = sortCACerts(tsCert, sonDogrulamaZincir);
			if(sortedIssuersVec == null)
			{
				esArsivHataBilgisi = 115;
				return null;
			}

			// The list holds the timestamp certificate followed by its issuers in reverse sorted
			// order, so element i+1 is always treated as the issuer of element i.
			Vector certsForRevRefsVec = new Vector();
			certsForRevRefsVec.addElement(tsCert);
			for(int k = sortedIssuersVec.size() - 1; k >= 0; k--)
			{
				certsForRevRefsVec.addElement(sortedIssuersVec.elementAt(k));
			}

			Vector reverseSortedIssuersVec = new Vector();
			for(int m = sortedIssuersVec.size() - 1; m >= 0; m--)
			{
				reverseSortedIssuersVec.addElement(sortedIssuersVec.elementAt(m));
			}

			RevocationValues revValues = new RevocationValues("revValues");
			// The loop stops one short of the end because the last certificate has no issuer in
			// the list, so no revocation data is fetched for it.
			for(int i = 0; i < certsForRevRefsVec.size() - 1; i++)
			{
				Certificate tempCert = (Certificate)certsForRevRefsVec.elementAt(i);
				String ocspAdres = ocspAdresiOku(tempCert);
				// When an address table is loaded, every OCSP or CRL address must have a mapping;
				// an unmapped address fails the whole operation with 116 instead of falling back
				// to the raw address.
				if(adresTablosu != null && ocspAdres != null)
				{
					ocspAdres = (String)adresTablosu.get(ocspAdres);
					if(ocspAdres == null)
					{
						esArsivHataBilgisi = 116;
						return null;
					}
				}

				Vector ocspCevapVec = ocspSorgusuYapTumCevapGetir(tempCert, (Certificate)certsForRevRefsVec.elementAt(i + 1), ocspAdres, baglantiZamanAsimiSaniyesi);
				int sorguSonuc = ((Integer)ocspCevapVec.elementAt(0)).intValue();
				// 560 adds the OCSP response, 561 and 562 abort with 117 and 118, and any other
				// result falls through to a CRL lookup for this certificate.
				if(sorguSonuc == 560)
				{
					byte[] ocspRespBytes = (byte[])ocspCevapVec.elementAt(1);
					OCSPResponse tResp = new OCSPResponse("tResp");
					tResp.decode(ocspRespBytes);
					BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse("basicOCSPResp");
					basicOCSPResp.decode((byte[])tResp.getResponseBytes().getResponse().getValue());
					revValues.addOCSPVal(basicOCSPResp);
				}
				else if(sorguSonuc == 561)
				{
					esArsivHataBilgisi = 117;
					return null;
				}
				else if(sorguSonuc == 562)
				{
					esArsivHataBilgisi = 118;
					return null;
				}
				else
				{
					SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
					sbn.sertifikaYukle(tempCert.getEncoded());
					String[] crlAdresler = sbn.sertifikaCRLDagitimNoktalariListesiAl();
					if(crlAdresler == null || crlAdresler.length == 0)
					{
						esArsivHataBilgisi = 116;
						return null;
					}

					String crlHttpAdres = null;
					// The loop does not break, so when several http distribution points exist the
					// last one wins.
					for(int a = 0; a < crlAdresler.length; a++)
					{
						if(crlAdresler[a].toLowerCase().startsWith("http"))
							crlHttpAdres = crlAdresler[a];
					}

					if(crlHttpAdres == null)
					{
						esArsivHataBilgisi = 116;
						return null;
					}

					if(adresTablosu != null)
					{
						crlHttpAdres = (String)adresTablosu.get(crlHttpAdres);
						if(crlHttpAdres == null)
						{
							esArsivHataBilgisi = 116;
							return null;
						}
					}

					// If the CRL fails verification against the issuer or is not current, the
					// operation fails with 116.
					boolean crlFound = false;
					try
					{
						URL url = new URL(crlHttpAdres);
						URLConnection urlC = url.openConnection();
						if(baglantiZamanAsimiSaniyesi > 0)
						{
							urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi*1000);
							urlC.setReadTimeout(baglantiZamanAsimiSaniyesi*1000);
						}
						InputStream is= urlC.getInputStream();
						ByteArrayOutputStream baos  = new ByteArrayOutputStream();
						for(int oneChar;(oneChar = is.read())!=-1;)
							baos.write(oneChar);
						is.close();
						baos.close();
						byte[] crlBytes = baos.toByteArray();
						CertificateList crl = new CertificateList("crl");
						crl.decode(crlBytes);
						if(CRLFabrikasi.verifyCRL(crl, (Certificate)certsForRevRefsVec.elementAt(i + 1)))
						{
							if(CRLFabrikasi.isCRLUptoDate(crl))
							{
								crlFound = true;
								// A certificate found in the CRL aborts with 117, the same code as
								// a revoked OCSP result.
								RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
								if(revcert != null)
								{
									esArsivHataBilgisi = 117;
									return null;
								}
								revValues.addCRLVal(crl);
							}
						}
					}
					catch(Exception exc)
					{
						exc.printStackTrace();
						esArsivHataBilgisi = 116;
						return null;
					}
					if(!crlFound)
					{
						esArsivHataBilgisi = 116;
						return null;
					}
				}
			}

			// Only the issuers go into the certificate values; the timestamp certificate itself is
			// not added.
			CertificateValues certVals = new CertificateValues("certVals");
			Iterator certit = reverseSortedIssuersVec.iterator();
			while(certit.hasNext())
			{
				Certificate tempCert = (Certificate)certit.next();
				certVals.addElement(tempCert);
			}
			Attribute attCertificateVals = new Attribute("attCertificateVals");
			AttributeType attTypeCertificateVals = new AttributeType("attTypeCertificateVals");
			attTypeCertificateVals.setValue("1.2.840.113549.1.9.16.2.23");
			SetOf attValsCertificateVals = new SetOf("attValsCertificateVals", new CertificateValues("ccvals"));
			attValsCertificateVals.addElement(certVals);
			attCertificateVals.settype(attTypeCertificateVals);
			attCertificateVals.setvalues(attValsCertificateVals);
			attCertificateVals.commitElementUpdate();

			Attribute attRevocationVals = new Attribute("attRevocationValss");
			AttributeType attTypeRevocationVals = new AttributeType("attTypeRevocationVals");
			attTypeRevocationVals.setValue("1.2.840.113549.1.9.16.2.24");
			SetOf attValsRevocationVals = new SetOf("attValsRevocationVals", new RevocationValues("crevvals"));
			attValsRevocationVals.addElement(revValues);
			attRevocationVals.settype(attTypeRevocationVals);
			attRevocationVals.setvalues(attValsRevocationVals);
			attRevocationVals.commitElementUpdate();

			UnsignedAttributes tstUnsAtt = new UnsignedAttributes("tstUnsAtt");
			// Existing unsigned attributes of the timestamp signer are kept and the certificate
			// and revocation values are appended after them.
			Vector tstExistingUnsAttVec = (Vector)tstSinfo.getUnsignedAttributes().getValue();
			if(tstExistingUnsAttVec != null && tstExistingUnsAttVec.size() > 0)
			{
				for(int i = 0; i < tstExistingUnsAttVec.size(); i++)
					tstUnsAtt.addElement((Attribute)tstExistingUnsAttVec.elementAt(i));
			}

			tstUnsAtt.addElement(attCertificateVals);
			tstUnsAtt.addElement(attRevocationVals);
			tstSinfo.setUnsignedAttributes(tstUnsAtt);
			tstSinfo.commitElementUpdate();

			SignerInfos tstSinfos = new SignerInfos("tstSinfos");
			tstSinfos.addElement(tstSinfo);
			tstSd.setSignerInfos(tstSinfos);
			tstSd.commitElementUpdate();

			ContentInfo ciTst = new ContentInfo("ciTst");
			ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
			ciTst.setcontentType(conTypeSignedDataObjId);
			Any contTst = new Any("contSignedData", tstSd);
			ciTst.setcontent(contTst);
			ciTst.commitElementUpdate();

			Attribute attArchive = new Attribute("attArchive");
			AttributeType attTypeArchive = new AttributeType("attTypeArchive");
			attTypeArchive.setValue("1.2.840.113549.1.9.16.2.48");
			SetOf attValsArchive = new SetOf("attValsRevocationVals", new ContentInfo("tstoken"));
			attValsArchive.addElement(ciTst);
			attArchive.settype(attTypeArchive);
			attArchive.setvalues(attValsArchive);
			attArchive.commitElementUpdate();

			UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			// Existing unsigned attributes of the signer are kept and the archive timestamp is
			// appended last, so earlier attributes stay in the order they had.
			Vector existingUnsAttVec = (Vector)sinfo.getUnsignedAttributes().getValue();
			if(existingUnsAttVec != null && existingUnsAttVec.size() > 0)
			{
				for(int i = 0; i < existingUnsAttVec.size(); i++)
					unsAtt.addElement((Attribute)existingUnsAttVec.elementAt(i));
			}

			unsAtt.addElement(attArchive);
			sinfo.setUnsignedAttributes(unsAtt);
			sinfo.commitElementUpdate();

			// The rebuilt SignerInfos holds the updated first signer and the input's other signers.
			SignerInfos sinfos = new SignerInfos("sinfos");
			for (int i = 0; i < sinfoVec.size(); i++)
				sinfos.addElement((SignerInfo) sinfoVec.elementAt(i));
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();

			ContentInfo ciRes = new ContentInfo("ci");
			ciRes.setcontentType(conTypeSignedDataObjId);
			Any contSignedData = new Any("contSignedData", sd);
			ciRes.setcontent(contSignedData);
			ciRes.commitElementUpdate();

			// 110 is set only on success; every failure path stores its own code.
			esArsivHataBilgisi = 110;
			return ciRes.getEncoded();
		}
		catch(TimestampException tsexc)
		{
			esArsivHataBilgisi = (zdHataDurumu == 32) ? 113 : 112;
			throw tsexc;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			esArsivHataBilgisi = 111;
			return null;
		}
	}

	/**
	 * Returns the result code of the most recent archive attempt: 110 on success, 111 to 118 for
	 * the failures set above.
	 */
	public int esArsivOlusturmaHataBilgisiniAl()
	{
		return esArsivHataBilgisi;
	}

	/**
	 * ES-X-Long yapisini ve ustundeki en son Archive TST nin gecerlilik ve
	 * butunlugunu kontrol eder.
	 * 
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @param ayrikImzadaOrijinalVeri
	 *            imza ayri ise orijinal uygulama verisi, aksi halde null
	 *            gonderilmeli
	 * @return dogrulama sonuc kodu (130 basarili)
	 */
	public int esArsivDogrula(byte[] esArsivBytes,
			byte[] ayrikImzadaOrijinalVeri) {
		try {

			// 1.imza
			int escXLongdsonuc = escXLongYapisiDogrula(esArsivBytes,
					ayrikImzadaOrijinalVeri);
			// 90 is the success code of the ES-X-Long check; any other code is passed straight to
			// the caller.
			if (escXLongdsonuc != 90) {
				return escXLongdsonuc;
			}
			SignedData sd = getSignedDataFromSignature(esArsivBytes);
			if (sd == null) {
				return 131;
			}

			// 2. ES-X-Long icindeki sertifika degerleri aliniyor
			CertificateValues certVals = extractCertificatesFromESCXLong(sd);
			if (certVals == null) {
				return 133;
			}

			// 3.en sonki Timestamp tokeni al.
			Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
			// Only the first SignerInfo is examined; further signers are ignored throughout this
			// class.
			SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
			Map<SignedData, String> tstokens = extractArchiveTSTBlocksFromSignerInfo(sinfo);
			if (tstokens == null || tstokens.isEmpty()) {
				return 131;
			}

			// en son TSToken u al.
			Set<SignedData> sdKeys = tstokens.keySet();
			SignedData[] tsTokensArr = sdKeys.toArray(new SignedData[sdKeys
					.size()]);
			// Tokens are ordered by TSTokenComparator so the last element is the newest archive
			// timestamp; only that one is verified here, older ones are covered by it.
			Arrays.sort(tsTokensArr, new TSTokenComparator());
			SignedData lastTSTSignedData = tsTokensArr[tsTokensArr.length - 1];

			// 4.Bahse konu archive TST butunlugu icin ArchiveTSToken blogu
			// cikartilmali.
			Date toBeRemovedTokenDate = TimestampFabrikasi
					.getGenerationTimeOfTimestamp(lastTSTSignedData);
			// The archive timestamp under test must be taken out of the unsigned attributes before
			// any input is rebuilt, because it did not exist when it was created; leaving it in
			// makes both the V2 input and the recomputed hash index differ and the check fails
			// with 136 or 238.
			if (!removeArchiveTSTBlockFromSignerInfo(sinfo,
					toBeRemovedTokenDate)) {
				return 132;
			}

			// 5.en son TST yi dogrula (707 dogrulama basarili)
			Vector tstokenVerifResVec = TimestampFabrikasi
					.verifyTimeStampToken(lastTSTSignedData);
			// Element 0 is the verification code (707 is success) and element 1 the signing
			// certificate used in step 7.
			int tstokenVerif = (Integer) tstokenVerifResVec.elementAt(0);
			if (tstokenVerif != 707) {
				return 134;
			}

			// 6.en son TST nin MessageImprint bölümünü al, TST nin Hashinin
			// dogru olusturuldugunu dogrula
			MessageImprint mesimp = TimestampFabrikasi
					.getMessageImprintInTimestamp(lastTSTSignedData);
			byte[] hashFromToken = (byte[]) mesimp.getHashedMessage()
					.getValue();
			// dogrulamak icin once veriyi (yani bahsedilen tum ASN1 bloklari)
			// birlestirip hash hesaplamaliyiz.

			String mesimpHashAlgOID = (String) mesimp.getHashAlgorithm()
					.getalgorithm().getValue();
			byte[] hashComputed;
			byte[] tsInputBytes = null;
			// TST inputu olusturuluyor
			String attributeId = tstokens.get(lastTSTSignedData);
			if (attributeId.equals("1.2.840.113549.1.9.16.2.48")) {
				tsInputBytes = getTSTInputForArchiveTSAttributeV2(sd,
						ayrikImzadaOrijinalVeri);
			} else if (attributeId.equals("0.4.0.1733.2.4")) {
				ATSHashIndex ahi = getATSFromLastTSTSignedData(lastTSTSignedData);
				if (ahi == null) {
					return 131;
				}
				// The hash index is recomputed from the current signature and compared byte for
				// byte with the one carried in the token; a mismatch means certificates, CRLs or
				// unsigned attributes changed after stamping, reported as 238.
				ATSHashIndex ahiComputed = formATSHashIndex(sinfo, sd
						.getCertificates(), sd.getCRLs(), mesimp
						.getHashAlgorithm());
				if (!areByteArraysEqual(ahi.getEncoded(), ahiComputed
						.getEncoded())) {
					return 238;
				}
				// The index taken from the token, not the recomputed one, goes into the input;
				// they are equal at this point, so either gives the same bytes.
				tsInputBytes = getTSTInputForArchiveTSAttributeV3(sd,
						ayrikImzadaOrijinalVeri, mesimp.getHashAlgorithm(), ahi);
			} else {
				// tstoken arsiv tst degil
				return 131;
			}
			// Hash olusturuluyor
			hashComputed = HashFabrikasi.hashAl(tsInputBytes,
					mesimpHashAlgOID);

			if (!areByteArraysEqual(hashFromToken, hashComputed)) {
				return 136;
			}

			// 7. Archive Zaman Damgasi imza sertifikasini al.
			Certificate arsivZdCert = (Certificate) tstokenVerifResVec
					.elementAt(1);

			// 8. Bu sertifikanin uygulamanin trustlarinda oldugunu dogrula
			if (zdDogrulamaKokleri.isEmpty()) {
				return 135;
			}

			boolean signerCertVerified = false;

			Vector certsInTst = (Vector) sd.getCertificates().getValue();

			boolean directParentInTrustList = false;
			Certificate directParent = null;
			// imza sahibi sertifika dogrulandi mi
			for (int i = 0; i < zdDogrulamaKokleri.size(); i++) {
				Certificate tempIssuer = (Certificate) zdDogrulamaKokleri
						.elementAt(i);
				if (SertifikaFabrikasi.verifyCertificate(arsivZdCert,
						tempIssuer)) {
					directParentInTrustList = true;
					signerCertVerified = true;
					directParent = tempIssuer;
					break;
				}
			}
			// When no trusted root signed the TSA certificate directly, the topmost issuer found
			// in the signature's own certificate set is tried against the trust list instead.
			if (!directParentInTrustList) {
				Certificate rootestCertInSet = findRootestIssuerInSet(
						arsivZdCert, certsInTst);
				// The topmost issuer being the TSA certificate itself means no chain was found in
				// the set, so this path is skipped.
				if (rootestCertInSet != null && rootestCertInSet != arsivZdCert) {
					for (int j = 0; j < zdDogrulamaKokleri.size(); j++) {
						Certificate tempIssuer = (Certificate) zdDogrulamaKokleri
								.elementAt(j);
						if (SertifikaFabrikasi.verifyCertificate(
								rootestCertInSet, tempIssuer)) {
							signerCertVerified = true;
							break;
						}
					}
				}
			}
			if (signerCertVerified) {
				// directParent stays null when trust came through the set, so the immediate issuer
				// is looked up there to build the chain.
				if (directParent == null) {
					directParent = findIssuerInSet(arsivZdCert, certsInTst);
				}
				// The chain built here is kept for later use; an empty or null chain still fails
				// with 135 even though a signature matched.
				sonDogrulamaZincir = getHierarchyFromSet(directParent,
						zdDogrulamaKokleri);
				if (sonDogrulamaZincir == null || sonDogrulamaZincir.isEmpty()) {
					return 135;
				} else {
					return 130;
				}
			} else
				return 135;

		} catch (Exception exc) {
			exc.printStackTrace();
			return 132;
		}

	}

	/**
	 * Builds the V2 archive timestamp input by concatenating, in this order, the encoded
	 * encapsulated content info, the detached data if given, the certificate set and CRL set when
	 * non-empty, and the first SignerInfo's content encoding. Example: 40 + 100 + 900 + 0 + 600
	 * bytes gives a 1640-byte input. Order must match the one used when stamping or the hash
	 * differs.
	 */
	private byte[] getTSTInputForArchiveTSAttributeV2(SignedData sd,
			byte[] ayrikImzadaOrijinalVeri) throws Exception {
		byte[] encapCinfoBytes = sd.getEncapContentInfo().getEncoded();
		int totalSize = encapCinfoBytes.length;
		if (ayrikImzadaOrijinalVeri != null) {

			totalSize += ayrikImzadaOrijinalVeri.length;
		}
		byte[] certificatesBytes = null;
		// An empty certificate or CRL set contributes no bytes at all, not even an empty encoding.
		if (sd.getCertificates() != null
				&& ((Vector) sd.getCertificates().getValue()).size() > 0) {
			certificatesBytes = sd.getCertificates().getEncoded();
			totalSize += certificatesBytes.length;
		}

		byte[] crlsBytes = null;
		if (sd.getCRLs() != null
				&& ((Vector) sd.getCRLs().getValue()).size() > 0) {
			crlsBytes = sd.getCRLs().getEncoded();
			totalSize += crlsBytes.length;
		}
		Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
		byte[] sinfoContentBytes = sinfo.getContentEncoding();
		totalSize += sinfoContentBytes.length;

		byte[] tsInputBytes = new byte[totalSize];

		System
				.arraycopy(encapCinfoBytes, 0, tsInputBytes, 0,
						encapCinfoBytes.length);
		int copiedSize = encapCinfoBytes.length;
		if (ayrikImzadaOrijinalVeri != null) {
			System.arraycopy(ayrikImzadaOrijinalVeri, 0, tsInputBytes,
					copiedSize, ayrikImzadaOrijinalVeri.length);
			copiedSize += ayrikImzadaOrijinalVeri.length;
		}
		if (certificatesBytes != null) {
			System.arraycopy(certificatesBytes, 0, tsInputBytes, copiedSize,
					certificatesBytes.length);
			copiedSize += certificatesBytes.length;
		}
		if (crlsBytes != null) {
			System.arraycopy(crlsBytes, 0, tsInputBytes, copiedSize,
					crlsBytes.length);
			copiedSize += crlsBytes.length;
		}
		System.arraycopy(sinfoContentBytes, 0, tsInputBytes, copiedSize,
				sinfoContentBytes.length);
		return tsInputBytes;
	}

	/**
	 * Builds the V3 input: encoded content type, hash of the original data, the SignerInfo fields
	 * except unsigned attributes, then the encoded hash index. The data hash uses the token's own
	 * hash algorithm so it can differ from the signature's digest algorithm.
	 */
	private byte[] getTSTInputForArchiveTSAttributeV3(SignedData sd,
			byte[] ayrikImzadaOrijinalVeri, AlgorithmIdentifier mesimpAlgId,
			ATSHashIndex ahi) throws Exception {
		byte[] encapCinfoTypeBytes = sd.getEncapContentInfo()
				.getEncapsulatedContentType().getEncoded();
		int totalSize = encapCinfoTypeBytes.length;
		byte[] hashOfOrigData = null;
		String mesimpHashAlgOID = (String) mesimpAlgId.getalgorithm()
				.getValue();
		// Detached data takes precedence; otherwise the encapsulated content is hashed, so a
		// detached signature verified without its data hashes the embedded content instead.
		if (ayrikImzadaOrijinalVeri != null) {
			hashOfOrigData = HashFabrikasi.hashAl(
					ayrikImzadaOrijinalVeri, mesimpHashAlgOID);
		} else {
			byte[] encapContentBytes = (byte[]) sd.getEncapContentInfo()
					.getEncapsulatedContent().getValue();
			hashOfOrigData = HashFabrikasi.hashAl(encapContentBytes,
					mesimpHashAlgOID);
		}
		totalSize += hashOfOrigData.length;

		// SignerInfo alanlari (unsigned attributes haric)
		Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
		byte[] version = sinfo.getCMSVersion().getEncoded();
		byte[] signerIdentifier = sinfo.getSignerIdentifier().getEncoded();
		byte[] digestAlgorithm = sinfo.getDigestAlgorithm().getEncoded();
		byte[] signedAttrs = sinfo.getSignedAttributes().getEncoded();
		byte[] signatureAlgorithm = sinfo.getSignatureAlgorithm().getEncoded();
		byte[] signature = sinfo.getSignature().getEncoded();

		totalSize += version.length + signerIdentifier.length
				+ digestAlgorithm.length + signedAttrs.length
				+ signatureAlgorithm.length + signature.length;

		// tokendaki ATSHashIndex (hesaplananla ayni oldugu dogrulanmis)
		byte[] atsHashIndex = ahi.getEncoded();
		totalSize += atsHashIndex.length;

		byte[] tsInputBytes = new byte[totalSize];

		System.arraycopy(encapCinfoTypeBytes, 0, tsInputBytes, 0,
				encapCinfoTypeBytes.length);
		int copiedSize = encapCinfoTypeBytes.length;
		System.arraycopy(hashOfOrigData, 0, tsInputBytes, copiedSize,
				hashOfOrigData.length);
		copiedSize += hashOfOrigData.length;

		System.arraycopy(version, 0, tsInputBytes, copiedSize, version.length);
		copiedSize += version.length;
		System.arraycopy(signerIdentifier, 0, tsInputBytes, copiedSize,
				signerIdentifier.length);
		copiedSize += signerIdentifier.length;
		System.arraycopy(digestAlgorithm, 0, tsInputBytes, copiedSize,
				digestAlgorithm.length);
		copiedSize += digestAlgorithm.length;
		System.arraycopy(signedAttrs, 0, tsInputBytes, copiedSize,
				signedAttrs.length);
		copiedSize += signedAttrs.length;
		System.arraycopy(signatureAlgorithm, 0, tsInputBytes, copiedSize,
				signatureAlgorithm.length);
		copiedSize += signatureAlgorithm.length;
		System.arraycopy(signature, 0, tsInputBytes, copiedSize,
				signature.length);
		copiedSize += signature.length;
		System.arraycopy(atsHashIndex, 0, tsInputBytes, copiedSize,
				atsHashIndex.length);
		return tsInputBytes;
	}

	/**
	 * Returns the hash index from the timestamp token's unsigned attributes, or null when there
	 * are none or no matching attribute exists. If the attribute appears more than once the last
	 * occurrence wins, and only its first value is decoded.
	 */
	private ATSHashIndex getATSFromLastTSTSignedData(SignedData lastTSTSignedData)
			throws Exception {
		Vector tstSInfoVec = (Vector) lastTSTSignedData.getSignerInfos()
				.getValue();
		SignerInfo tstsinfo = (SignerInfo) tstSInfoVec.elementAt(0);
		UnsignedAttributes unsatts = tstsinfo.getUnsignedAttributes();
		Vector unsattsVec = (Vector) unsatts.getValue();
		if (unsattsVec == null || unsattsVec.isEmpty()) {
			return null;
		}
		ATSHashIndex ahi = null;
		int i = 0;
		while (i < unsattsVec.size()) {
			Attribute att = (Attribute) unsattsVec.elementAt(i);
			String attributeId = (String) att.gettype().getValue();
			if (attributeId.equals("0.4.0.1733.2.5")) {
				Any tstAttValAny = (Any) ((Vector) att.getvalues().getValue())
						.elementAt(0);
				ahi = new ATSHashIndex("atsHashIndex");
				ahi.decode((byte[]) tstAttValAny.getValue());
			}
			i++;
		}
		return ahi;
	}

	/**
	 * Recomputes the hash index: one hash per certificate, per CRL and per unsigned attribute, in
	 * their stored order, all with the token's algorithm. Empty or missing sets give empty
	 * sequences, which still appear in the encoding.
	 */
	private ATSHashIndex formATSHashIndex(SignerInfo sinfo,
			X509CertificateSet certificates,
			CertificateRevocationLists crls, AlgorithmIdentifier mesimpAlgId)
			throws Exception {
		String mesimpHashAlgOID = (String) mesimpAlgId.getalgorithm()
				.getValue();
		ATSHashIndex ahi = new ATSHashIndex("ahi");
		ahi.setHashIndAlgorithm(mesimpAlgId);

		SequenceOf certificatesHashIndex = new SequenceOf(
				"certificatesHashIndex", new OctetString());
		if (certificates != null
				&& ((Vector) certificates.getValue()).size() > 0) {
			Vector certsVec = (Vector) certificates.getValue();
			int i = 0;
			while (i < certsVec.size()) {
				Certificate tempCert = (Certificate) certsVec.elementAt(i);
				byte[] tempCertBytes = tempCert.getEncoded();
				byte[] hashOfTempCertBytes = HashFabrikasi.hashAl(
						tempCertBytes, mesimpHashAlgOID);
				OctetString tempCertHashOcts = new OctetString(
						"hashOfTempCertBytes", hashOfTempCertBytes);
				certificatesHashIndex.addElement(tempCertHashOcts);
				i++;
			}
		}

		SequenceOf crlsHashIndex = new SequenceOf("crlsHashIndex",
				new OctetString());
		if (crls != null && ((Vector) crls.getValue()).size() > 0) {
			Vector crlsVec = (Vector) crls.getValue();
			int i = 0;
			while (i < crlsVec.size()) {
				CertificateList tempCRL = (CertificateList) crlsVec
						.elementAt(i);
				byte[] tempCRLBytes = tempCRL.getEncoded();
				byte[] hashOfTempCRLBytes = HashFabrikasi.hashAl(
						tempCRLBytes, mesimpHashAlgOID);
				OctetString tempCRLHashOcts = new OctetString(
						"hashOfTempCRLBytes", hashOfTempCRLBytes);
				crlsHashIndex.addElement(tempCRLHashOcts);
				i++;
			}
		}

		ahi.setCertificatesHashIndex(certificatesHashIndex);
		ahi.setCrlsHashIndex(crlsHashIndex);

		UnsignedAttributes unsignAttrs = sinfo.getUnsignedAttributes();
		SequenceOf unsignedAttrsHashIndex = new SequenceOf(
				"unsignedAttrsHashIndex", new OctetString());
		if (unsignAttrs != null
				&& ((Vector) unsignAttrs.getValue()).size() > 0) {
			Vector uAttrs = (Vector) unsignAttrs.getValue();
			int i = 0;
			while (i < uAttrs.size()) {
				Attribute attr = (Attribute) uAttrs.elementAt(i);
				byte[] tempAttrsBytes = attr.getEncoded();
				byte[] hashOfTempAttrsBytes = HashFabrikasi.hashAl(
						tempAttrsBytes, mesimpHashAlgOID);
				OctetString tempAttrsHashOcts = new OctetString(
						"hashOfTempAttrsBytes", hashOfTempAttrsBytes);
				unsignedAttrsHashIndex.addElement(tempAttrsHashOcts);
				i++;
			}
		}
		ahi.setUnsignedAttrsHashIndex(unsignedAttrsHashIndex);
		// Element updates must be committed before getEncoded is used, otherwise the comparison
		// sees stale content.
		ahi.commitElementUpdate();
		return ahi;
	}

	/**
	 * Imzanın icerigindeki arsiv zd larinin olusturulma zamanlarini bulur ve
	 * sıralar
	 * 
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return basarili durumda sirali zaman arrayi doner, hata durumlarinda
	 *         null
	 */
	public Date[] esArsivdenArsivZamanDamgalariniOku(byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if(tsTokensArr==null)
				return null;
			Date[] res = new Date[tsTokensArr.length];
			for (int i = 0; i < tsTokensArr.length; i++) {
				res[i] = TimestampFabrikasi
						.getGenerationTimeOfTimestamp(tsTokensArr[i]);
			}
			// Dates are sorted on their own, so their order need not match the order used by the
			// other readers.
			Arrays.sort(res, new DateComparator());
			return res;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

	}

	/**
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return arsivde tasinan tum arsiv Zd lerin signature algorithmi oid leri
	 *         donulur
	 */
	public String[] esArsivdenArsivZamanDamgasiImzaAlgoritmalariniOku(
			byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if(tsTokensArr==null)
				return null;
			// Sorting with the same comparator keeps this result aligned with the hash algorithm
			// and certificate readers, oldest to newest.
			Arrays.sort(tsTokensArr, new TSTokenComparator());
			String[] res = new String[tsTokensArr.length];
			for (int i = 0; i < tsTokensArr.length; i++) {
				res[i] = TimestampFabrikasi
						.getSignatureAlgorithmOfTimestamp(tsTokensArr[i]);
			}
			return res;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return arsivde tasinan tum arsiv Zd lerin hash algorithmi oid leri
	 *         donulur
	 */
	public String[] esArsivdenArsivZamanDamgasiOzetAlgoritmalariniOku(
			byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if(tsTokensArr==null)
				return null;
			Arrays.sort(tsTokensArr, new TSTokenComparator());
			String[] res = new String[tsTokensArr.length];
			for (int i = 0; i < tsTokensArr.length; i++) {
				res[i] = TimestampFabrikasi
						.getHashAlgorithmOfTimestamp(tsTokensArr[i]);
			}
			return res;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

	}

	/**
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return arsivde tasinan tum arsiv Zd lerin imzalayan sertifikalari
	 *         (encoded)
	 */
	public byte[][] esArsivdenArsivZamanDamgasiSertifikalariniOku(
			byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if (tsTokensArr != null) {
				Arrays.sort(tsTokensArr, new TSTokenComparator());
				byte[][] res = new byte[tsTokensArr.length][];
				for (int i = 0; i < tsTokensArr.length; i++) {
					res[i] = TimestampFabrikasi
							.extractSignerCertFromTimeStampToken(
									tsTokensArr[i]).getEncoded();
				}
				return res;
			} else
				return null;

		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns archive timestamp tokens in unspecified set order, or null when the signature cannot
	 * be parsed or carries none; callers sort as needed.
	 */
	private SignedData[] getArchiveTSTSignedDataArray(byte[] esArsivBytes)
			throws Exception {
		SignedData sd = getSignedDataFromSignature(esArsivBytes);
		if(sd==null){
			return null;
		}
		Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
		Map<SignedData, String> tstokens = extractArchiveTSTBlocksFromSignerInfo(sinfo);
		if ( tstokens==null || tstokens.isEmpty()) {
			return null;
		}
		Set<SignedData> sdKeys = tstokens.keySet();
		SignedData[] tsTokensArr = sdKeys.toArray(new SignedData[sdKeys.size()]);
		return tsTokensArr;
	}

    /**
     * Verilen sertifika için OCSP sorgusu yapar ve basic-response'u byte dizisi halinde döndürür.
     * 
     * @param sertifikaBytes Sertifika bilgileri.
     * */     
    public byte[] sertifikaOCSPSorgusuYapTumCevabiVer(byte[] sertifikaBytes)
    {
    	try
    	{
    		Certificate cert = new Certificate("cert");
    		cert.decode(sertifikaBytes);
    		
    		Certificate issuerCert = null;
    		
    		// No break, so when several roots verify the certificate, the last matching one in the
    		// list becomes the issuer.
    		for (int i=0; i<zdDogrulamaKokleri.size(); i++)
    		{
    			if (SertifikaFabrikasi.verifyCertificate(cert, (Certificate) zdDogrulamaKokleri.elementAt(i)))
    				issuerCert = (Certificate) zdDogrulamaKokleri.elementAt(i);
    		}
    		
    		if (issuerCert == null)
    		{
    			ocspSonSorgudaHataKodu = 552;
    			
    			return null;
    		}
    		
    		// Result layout: element 0 is the status code. With exactly three elements, element 1
    		// holds the raw OCSP response. Otherwise, for status 561, elements 1 and 2 are the
    		// revocation reason and date, and element 3 holds the raw response.
    		Vector sorguSonucVec = ocspSorgusuYapTumCevapGetir (cert, issuerCert, null, baglantiZamanAsimiSaniyesi);
    		int sorguSonuc = ((Integer) sorguSonucVec.elementAt(0)).intValue();
    		
    		if (sorguSonuc==560 || sorguSonuc==561 || sorguSonuc==562)
    		{
    			// 572 marks a query that returned a usable answer. The certificate's actual status
    			// (560, 561, 562) is not kept in the error code.
    			ocspSonSorgudaHataKodu = 572;
    			
    		    if(sorguSonucVec.size() == 3)
    		    {
    		        return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(1)).getEncoded();
    		    }
    		    
    		    // iptal durumunda iptal nedeni ve tarihi saklanır
    		    if (sorguSonuc == 561)
    		    {
    		        ocspSonSorgudaIptalNedeni = ((Integer) sorguSonucVec.elementAt(1)).intValue();
    		        ocspSonSorgudaIptalTarihi = (Date) sorguSonucVec.elementAt(2);
    		    }

    			// Only the BasicOCSPResponse part of the full OCSP response is returned,
    			// re-encoded to bytes.
    			return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(3)).getEncoded();
    		}
    		else
    		{
    			// Any other status from the query becomes the error code and no response is
    			// returned.
    			ocspSonSorgudaHataKodu = sorguSonuc;
    			return null;
    		}   
    		
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		// Any decoding, lookup or network failure, including a root list that was never set,
    		// ends up as 551.
    		ocspSonSorgudaHataKodu = 551;
    		return null;
    	}    	
    }
    
    /**
     * Verilen sertifika için verilen OCSP adresini kullanarak OCSP sorgusu yapar ve basic-response'u byte dizisi halinde döndürür.
     * 
     * @param sertifikaBytes Sertifika bilgileri.
     * @param ocspAdresi OCSP adresi
     * */     
    public byte[] sertifikaOCSPSorgusuYapTumCevabiVer(byte[] sertifikaBytes, String ocspAdresi)
    {
    	try
    	{
    		Certificate cert = new Certificate("cert");
    		cert.decode(sertifikaBytes);
    		
    		Certificate issuerCert = null;
    		
    		for (int i=0; i<zdDogrulamaKokleri.size(); i++)
    		{
    			// The last root in the list that verifies the certificate is used as its issuer.
    			if (SertifikaFabrikasi.verifyCertificate(cert, (Certificate) zdDogrulamaKokleri.elementAt(i)))
    				issuerCert = (Certificate) zdDogrulamaKokleri.elementAt(i);
    		}
    		
    		if (issuerCert == null)
    		{
    			ocspSonSorgudaHataKodu = 552; //sertifikayı imzalayan kök bulunamadı
    			
    			return null;
    		}
    		
    		// Same result layout as the single-argument overload. The given OCSP address is used
    		// instead of passing null.
    		Vector sorguSonucVec = ocspSorgusuYapTumCevapGetir (cert, issuerCert, ocspAdresi, baglantiZamanAsimiSaniyesi);
    		int sorguSonuc = ((Integer) sorguSonucVec.elementAt(0)).intValue();
    		
    		if (sorguSonuc==560 || sorguSonuc==561 || sorguSonuc==562)
    		{
    			ocspSonSorgudaHataKodu = 572;
                
                if(sorguSonucVec.size() == 3)
                {
                    return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(1)).getEncoded();
                }
                
                // iptal durumunda iptal nedeni ve tarihi saklanır
                if (sorguSonuc == 561)
                {
                    ocspSonSorgudaIptalNedeni = ((Integer) sorguSonucVec.elementAt(1)).intValue();
                    ocspSonSorgudaIptalTarihi = (Date) sorguSonucVec.elementAt(2);
                }
                
    			return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(3)).getEncoded();
    		}
    		else
    		{
    			ocspSonSorgudaHataKodu = sorguSonuc;
    			return null;
    		}            
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		ocspSonSorgudaHataKodu = 551; //beklenmeyen durum
    		return null;
    	}    	
    }
    
    
    /**
     * Verilen bilgiler kullanılarak CRL byte dizisi yüklenir.
     * @param shsCrlDosyasiByteDizisi CRL dosyası
     * @return 11 başarılı, 12 CRL çözümlenemedi
     */
    public int shsSertifikalariIcinCRLYukle(byte[] shsCrlDosyasiByteDizisi)
    {
        try
        {
            CertificateList crl = new CertificateList("crl");
            crl.decode(shsCrlDosyasiByteDizisi);
            
            // Successfully decoded CRLs are only ever appended. Duplicates are kept, and the list
            // is what the chain checks of both verification methods search.
            kokCRLVec.addElement(crl);
        }
        catch (Exception exc)
        {
            // A decode failure leaves the CRL list unchanged.
            return 12;
        }        
        return 11;          
    }
    
    /**
     * Verilen adresten CRL indirilir ve yüklenir.
     * @param shsCrlAdresi CRL adresi 
     * @return indirilen CRL byte dizisi, hata durumunda null
     */
    public byte[] shsSertifikalariIcinAdrestenCRLYukle(String shsCrlAdresi)
    {
        try
        {
            /* Adrese baglanılır, dosya alınır. */
            URL kokCrlURL = new URL(shsCrlAdresi);
            HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
            
            // Timeouts are set only for a positive value, given in seconds. For example, 30
            // becomes 30000 ms. Zero or negative keeps the connection defaults.
            if (baglantiZamanAsimiSaniyesi>0)
            {
                conn.setConnectTimeout(baglantiZamanAsimiSaniyesi*1000);
                conn.setReadTimeout(baglantiZamanAsimiSaniyesi*1000);
            }
            conn.connect();
            BufferedInputStream bis = 
                new BufferedInputStream(conn.getInputStream());
            
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            int r = bis.read(buf);
            while(r != -1) {
                bos.write(buf, 0, r);
                r = bis.read(buf);
            }
            bis.close();
            bos.flush();

            // The array is taken after flush, because bytes still held in the buffered stream
            // would otherwise be missing.
            byte[] crlBytes = baos.toByteArray();
            bos.close();

            // The load result is ignored. Bytes that are not a valid CRL are still returned, but
            // nothing is added to the list.
            shsSertifikalariIcinCRLYukle(crlBytes);
            return crlBytes;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            // Download failures return null and add no CRL.
            return null;
        }        
    }
    
    
    /** 
     * İmzadaki zaman damgasını, zaman damgası sertifikası için verilen OCSP cevabı ile doğrular.
     * 
     * @param zamanDamgaliImza Zaman Damgalı İmza
     * @param ocspCevabi OCSP Cevabı
     * @return 707 zaman damgası geçerli, diğer değerler hata kodu */
    public int imzadakiZamanDamgasiniDogrulaOCSPKullan(byte[] zamanDamgaliImza, byte[] ocspCevabi)
    {
    	try
    	{
            // Both verification methods first run the basic time-stamp check. Any result other
            // than 707 is passed through unchanged.
            int basitDogrulamaSonuc = imzadakiZamanDamgasiniDogrula(zamanDamgaliImza);
            // Önce basit doğrulama yapılır; başarısızsa onun sonucu döndürülür.
            if (basitDogrulamaSonuc!=707)
            	return basitDogrulamaSonuc;
    		
    		/* ZD sertifikasi alınır. */            
            byte[] zdCertBytes = imzadakiZamanDamgasiSertifikasiniOku(zamanDamgaliImza);
            Certificate zdCert = new Certificate("zdCert");
            zdCert.decode(zdCertBytes);
            sonDogrulamaZincir = getHierarchyFromSet(findIssuerInSet(zdCert, zdDogrulamaKokleri), zdDogrulamaKokleri); // ZD sertifikasını imzalayandan köke

            /* Yanit cozumlenir. ASN decode edilir. */
            BasicOCSPResponse basicResp = new BasicOCSPResponse("basicResp");            
            try
            {
                // 711 is returned both for an undecodable response and for one with no single
                // responses.
                basicResp.decode(ocspCevabi);
            }
            catch (Exception dexc)
            {
                return 711;
            }
            
            /* Yanıt dogrulanır.*/  
            if (OCSPFabrikasi.verifyBasicOCSPResponse(basicResp)!=550)
            {
                return 712;
            }
                  
            /* OCSP yanıtını veren sertifika alınır, kökü bulunur.*/
            Certificate ocspRespCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicResp);
            // The responder certificate must chain up to one of the time-stamp roots. An empty
            // hierarchy means it does not, and 713 is returned.
            Vector ocspZincir = getHierarchyFromSet(ocspRespCert, zdDogrulamaKokleri);
            if (ocspZincir.isEmpty())
            {
                return 713;
            }        
            
            /* Imzalama tarihi karşılaştırması yapılır.*/
            
            Date zdZamani = imzadanZamanDamgasiOku(zamanDamgaliImza);
            Date respTime = OCSPFabrikasi.getResponseTimeFromResponse(basicResp);
            // Fails with 714 when the OCSP response time is earlier than the time-stamp time. A
            // response produced exactly at the time-stamp time passes.
            if (respTime.compareTo(zdZamani)<0)
            {
                return 714;
            }
            
            if (basicResp.getTbsResponseData().getReponses().isEmpty())
            {
                return 711;
            }
            // Yalnızca ilk tekil cevap kullanılır.
            SingleResponse singleResp =
                (SingleResponse) basicResp.getTbsResponseData().getReponses().elementAt(0);
            
            /* OCSP cevabındaki tekil cevaptan ZD sertifikasının durumu alınır. */
            int certOcspStatus = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, zdCert);
            // 570 gives 715 and 562 gives 717. A revoked status, 561, is accepted only with a
            // revocation time that is not before the time-stamp time.
            if (certOcspStatus==570)
            {
                return 715;
            }
            if (certOcspStatus==562) 
            {
                return 717;
            }
            if (certOcspStatus==561)
            {
                RevokedInfo revInfo = singleResp.getCertStatus().getRevokedInfo();
                /* İptal bilgisi yoksa ya da iptal zaman damgası zamanından önceyse doğrulama başarısızdır. */
                if (revInfo==null)
                    return 716;
                Date revokTime = (Date) revInfo.getRevocationTime().getValue();
                // Revocation at or after the time-stamp time is accepted, because the time stamp
                // was made while the certificate was still valid. Only a revocation strictly
                // before the time-stamp time gives 716.
                if (zdZamani.compareTo(revokTime)>0)
                {
                    return 716;
                }
            }
            
            // son doğrulama zincirinin tüm sertifikaları dönülüyor 
            for (int i=0; i<sonDogrulamaZincir.size()-1; i++)
            {
                // bu sertifika için bir crl bulunması gerekiyor.
                boolean siradakiCRLBulundu=false;
                for (int y=0; y<kokCRLVec.size(); y++)
                {
                    // A CRL is a candidate only if it verifies against the next certificate up the
                    // chain, which is taken as the issuer of the current one.
                    if (CRLFabrikasi.verifyCRL(
                            (CertificateList)kokCRLVec.elementAt(y),
                            (Certificate)sonDogrulamaZincir.elementAt(i+1)))
                    {
                        // crl in üretim aralığı alınır
                        
                        // -- crl start 
                        Date crlStart = null;
                        try
                        {
                            // thisUpdate may be encoded as UTCTime or GeneralizedTime. The UTCTime
                            // cast is tried first and a ClassCastException switches to
                            // GeneralizedTime. The same pattern is used for every date read below.
                            UTCTime crlstUTC = (UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                            crlStart = (Date) crlstUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlstGN = (GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                            crlStart = (Date) crlstGN.getValue();
                        }
                        
                        // -- crl finish
                        Date crlFinish = null;                    
                        try
                        {
                            UTCTime crlfnUTC = (UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                            crlFinish = (Date) crlfnUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlfnGN = (GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                            crlFinish = (Date) crlfnGN.getValue();
                        }
                        
                        
                        // -- sertifikanın bitiş tarihi.
                        Certificate currentCACert = (Certificate)sonDogrulamaZincir.elementAt(i);
                        Date currentCAFinish = null;                    
                        
                        try
                        {
                            UTCTime utc = (UTCTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) utc.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime gtm = (GeneralizedTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) gtm.getValue(); 
                        }
                        
                        // crl sertifikanın geçerlilik süresi içinde üretilmiş ve zaman damgası zamanını kapsıyor olmalı.
                        if (crlStart.compareTo(currentCAFinish)<=0 && crlFinish.compareTo(zdZamani)>=0)
                        {
                            siradakiCRLBulundu=true;

                            /* Bu crl dosyası ile, bu sertifikanın iptal edilip edilmediğini kontrol edelim. */
                            RevokedCertificate revCert = CRLFabrikasi.isCertificateInCRL(
                                    currentCACert, (CertificateList)kokCRLVec.elementAt(y));
    	            
                            if (revCert!=null)
                            {
                            	return 722;
                            }
                            
                            // The first CRL whose window fits decides for this certificate. Other
                            // loaded CRLs for the same issuer are not consulted.
                            break;
                        }
                    }
                }

                // Returns 723 when no loaded CRL verifies or none covers the required window.
                // Loading a CRL for every issuer in the chain is therefore a precondition for 707.
                if (!siradakiCRLBulundu)
                {
                	// zincirdeki sertifika için CRL bulunamamış.
                	return 723;
                }
            }
            
            /* Tüm filtrelerden geçti... */
            return 707;
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		// Any unexpected exception, including missing chain or CRL lists, maps to 25.
    		return 25;
    	}
    }

    /** 
     * Verilen zaman damgalı imzayı CRL içeriğine bakarak doğrular. 
     * 
     * @param zamanDamgaliImza Zaman Damgalı İmza
     * @param crlByteDizisi CRL
     * @return 707 zaman damgası geçerli, diğer değerler hata kodu */
    public int imzadakiZamanDamgasiniDogrulaCRLKullan(byte[] zamanDamgaliImza, byte[] crlByteDizisi)
    {
    	try
    	{
    		int basitDogrulamaSonuc = imzadakiZamanDamgasiniDogrula(zamanDamgaliImza);
            if (basitDogrulamaSonuc!=707)
            	return basitDogrulamaSonuc;
    		
    		/* zd Sertifikasini al. */            
            byte[] zdCertBytes = imzadakiZamanDamgasiSertifikasiniOku(zamanDamgaliImza);
            Certificate zdCert = new Certificate("zdCert");
            zdCert.decode(zdCertBytes);
            sonDogrulamaZincir = getHierarchyFromSet(findIssuerInSet(zdCert, zdDogrulamaKokleri), zdDogrulamaKokleri); // ZD sertifikasını imzalayandan köke
            
            Date zdZamani = imzadanZamanDamgasiOku(zamanDamgaliImza);
            
            // zamandamgasini imzalayanın sertifikasi zaman damgasi üretilirken geçerli olmak zorunda.
            
            // -- start
            Date certStart = null; 
            
            try
            {
                UTCTime utc = (UTCTime)zdCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                certStart = (Date) utc.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime gtm =  (GeneralizedTime)zdCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                certStart = (Date) gtm.getValue();
            }
            
            // -- finish
            Date certFinish = null; 
            try
            {
                UTCTime utc = (UTCTime)zdCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                certFinish = (Date) utc.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime gtm = (GeneralizedTime)zdCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                certFinish = (Date) gtm.getValue();
            }

            // Both validity bounds are inclusive. A time stamp made exactly at notBefore or
            // notAfter is accepted. Outside that range, 81 is returned.
            if (certStart.compareTo(zdZamani)>0 || certFinish.compareTo(zdZamani)<0)
            {
            	return 81;
            }
            
            CertificateList crl = new CertificateList("crl");            
            try
            {
            	crl.decode(crlByteDizisi);
            }
            catch (Exception dexc)
            {            	
            	// An undecodable CRL gives 718. A CRL that does not verify against element 0 of
            	// the last validation chain gives 719.
            	return 718;
            }

            // CRL, son doğrulama zincirinin ilk sertifikası ile doğrulanır.
            if (!CRLFabrikasi.verifyCRL(crl, (Certificate) sonDogrulamaZincir.elementAt(0)))
            {
            	return 719;
            }
            
            
            Date signerCrlStart = null;
            Date signerCrlFinish = null;

            try
            {
                UTCTime crlstUTC = (UTCTime)crl.gettbsCertList().getthisUpdate().getValue();
                signerCrlStart = (Date) crlstUTC.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime crlstGN = (GeneralizedTime)crl.gettbsCertList().getthisUpdate().getValue();
                signerCrlStart = (Date) crlstGN.getValue();
            }
            
            try
            {
                UTCTime crlstUTC = (UTCTime)crl.gettbsCertList().getnextUpdate().getValue();
                signerCrlFinish = (Date) crlstUTC.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime crlstGN = (GeneralizedTime)crl.gettbsCertList().getnextUpdate().getValue();
                signerCrlFinish = (Date) crlstGN.getValue();
            }
            
            
            // crl zaman damgası zamanını kapsamalı.
            if (signerCrlFinish.compareTo(zdZamani)<0)
            {
                return 720;
            }
            
            // ve sertifikanın geçerlilik süresi bitmeden başlamış olmalı.
            if (signerCrlStart.compareTo(certFinish)>0)
            {
                return 720;
            }
            

            /* Bu crl dosyası ile, zamandamgasını imzalayan sertifikanın iptal edilip edilmediğini kontrol edelim. */
            RevokedCertificate revCert = CRLFabrikasi.isCertificateInCRL(
                                            zdCert, crl);
            if (revCert!=null)
            {
                // bulduğumuz iptal bilgisi burada ZD in imzalandığı zamandan önce bir iptal mi? 

                Date revokTime = null;
                
                try
                {
                    revokTime = (Date)((UTCTime)revCert.getRevocationDate().getValue()).getValue();
                }
                catch (ClassCastException castExc)
                {
                    revokTime = (Date)((GeneralizedTime)revCert.getRevocationDate().getValue()).getValue();
                }
                
                // Revocation at or after the time-stamp time is accepted. Only an earlier
                // revocation gives 721.
                if (zdZamani.compareTo(revokTime)>0)
                {
                    return 721;
                }
            }

            // zincirdeki üst sertifikalar yüklenmiş CRL'lerle kontrol edilir.
            for (int i=0; i<sonDogrulamaZincir.size()-1; i++)
            {
                // bu sertifika için bir crl bulunması gerekiyor.
                boolean siradakiCRLBulundu=false;
                for (int y=0; y<kokCRLVec.size(); y++)
                {
                    if (CRLFabrikasi.verifyCRL(
                            (CertificateList)kokCRLVec.elementAt(y),
                            (Certificate)sonDogrulamaZincir.elementAt(i+1)))
                    {
                        // crl in üretim aralığı alınır
                        
                        // -- crl start 
                        Date crlStart = null;
                        try
                        {
                            UTCTime crlstUTC = (UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                            crlStart = (Date) crlstUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlstGN = (GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                            crlStart = (Date) crlstGN.getValue();
                        }
                        
                        // -- crl finish
                        Date crlFinish = null;                    
                        try
                        {
                            UTCTime crlfnUTC = (UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                            crlFinish = (Date) crlfnUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlfnGN = (GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                            crlFinish = (Date) crlfnGN.getValue();
                        }
                        
                        
                        // -- sertifikanın bitiş tarihi.
                        Certificate currentCACert = (Certificate)sonDogrulamaZincir.elementAt(i);
                        Date currentCAFinish = null;                    
                        
                        try
                        {
                            UTCTime utc = (UTCTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) utc.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime gtm = (GeneralizedTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) gtm.getValue(); 
                        }
                        
                        // crl sertifikanın geçerlilik süresi içinde üretilmiş ve zaman damgası zamanını kapsıyor olmalı.
                        if (crlStart.compareTo(currentCAFinish)<=0 && crlFinish.compareTo(zdZamani)>=0)
                        {
                            siradakiCRLBulundu=true;

                            /* Bu crl dosyası ile, bu sertifikanın iptal edilip edilmediğini kontrol edelim. */
                            RevokedCertificate revCert2 = CRLFabrikasi.isCertificateInCRL(
                                    currentCACert, (CertificateList)kokCRLVec.elementAt(y));
    	            
                            if (revCert2!=null)
                            {
                            	return 722;
                            }
                            
                            // The first fitting CRL settles this chain certificate. Remaining CRLs
                            // are skipped.
                            break;
                        }
                    }
                }

                if (!siradakiCRLBulundu)
                {
                	// zincirdeki sertifika için CRL bulunamamış.
                	return 723;
                }
            }
            
            /* Tüm filtrelerden geçti... */
            return 707;
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		// Unexpected exceptions map to 25, the same code as in the OCSP variant.
    		return 25;
    	}
    }

    /**
	 * BTK Profilleri için, verilen DER kodlu bir sertifikaya ait olan Kök Sertifika İptal Listesini (CRL) otomatik
	 * şekilde bulup indirir ve yükler.
	 * 
	 * @param sertifikaBytes DER kodlu sertifika dosyası
	 * @return Yüklenen CRL dosyasının DER karşılığını döndürür. İşlemin başarısız olması durumunda <code>null</code> döndürür
	 */
    public byte[] sertifikaKokCRLBaglanYukle(byte[] sertifikaBytes) {
        try {
            //Java nesnesini elde et
        	Certificate cert = new Certificate("cert");
    	    cert.decode(sertifikaBytes);
            Certificate shsCert = null;
        	/*
            	Öncelikle verilen sertifikanın bir Kök Sertifikaya imzalı olup olmadığı kontrol edilmelidir
        	*/
            
        	boolean verif = false;
        	for (int i = 0; i < zdDogrulamaKokleri.size(); i++) {
        		verif = SertifikaFabrikasi.verifyCertificate(cert, (Certificate)zdDogrulamaKokleri.elementAt(i));
                if (verif) {
                    shsCert = (Certificate) zdDogrulamaKokleri.elementAt(i);
                    break;
                }
            }
            
            if (!verif){
                //Doğrulama olmadıysa hiç bir işlem yapılmayacak
                return null;
            }//if
        	
            //İmzalayan sertifika kendinden imzalıysa adres verilen sertifikadan, değilse imzalayandan alınır
            Certificate certToGetAddress = null;
            if (SertifikaFabrikasi.verifyCertificate(shsCert, shsCert)) 
            	certToGetAddress = cert;
            else
            	certToGetAddress = shsCert;
            
            //Şimdi, BTK Kök CRLlerin adresini bul
            String kokCrlAdres = null;
            Extensions exts =  certToGetAddress.gettbsCertificate().getextensions();
            
            //CRL Distribution Points uzantısını bul
            Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
            if (crldpExt == null) return null;
            
            kokCrlAdres = crldpExt.getTurkishExplanation();
            
            URL kokCrlURL = new URL(kokCrlAdres);
            HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
            if (baglantiZamanAsimiSaniyesi > 0){
                conn.setConnectTimeout(baglantiZamanAsimiSaniyesi*1000);
                conn.setReadTimeout(baglantiZamanAsimiSaniyesi*1000);
            }//if
            conn.connect();
            
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            for(int r = bis.read(buf); r != -1; r = bis.read(buf))
                bos.write(buf, 0, r);
            bis.close();
            bos.flush();
            byte[] crlBytes = baos.toByteArray();
            bos.close();
            shsSertifikalariIcinCRLYukle(crlBytes);
            
            return crlBytes;
        }catch(Exception exc){
            exc.printStackTrace();
            return null;
        }//catch
    }
    
    /**
	 * Bu metot, BTK Profil P4 profili uygunluk kontrollerini gerçekleştirmek amacıyla dizayn edilmiştir.
	 * Bu metot, yalnızca BTK Profil P4 imzalarını test etmek için kullanılmalıdır.
	 * 
	 * @param imzaBytes imzalı verisinin DER değeri
	 * @return <code>int</code>, imza dosyasının uygunsuz olması durumlarında hataya sebep olan değerleri döndürecektir. İşlem başarılı tamamlanırsa 300 döndürülecektir
	 */
    public int imzaP4UygunlukKontrolu(byte[] imzaBytes) {
        try {
        	//Imzali veriyi al
            SignedData sd = getSignedDataFromSignature(imzaBytes);
            if (sd == null)
                return 25;
            
        	/*---------------------------------
        	İlk SignerInfo elemanı alınır. 
        	Unsigned öznitelikleri içerisinde ZD bilgileri vardır
        	----------------------------------*/
        	SignerInfo sinfo = extractFirstSignerInfoFromSignedData(imzaBytes);
        	/*
        	İmza zaman damgası özniteliğini al
        	*/
        	SignedData tstSignedData = extractTSTSignedDataFromSignerInfo(sinfo);
        	/*
        		İlk önce BTK Politika kontrolleri:
        		imza politikası OID'si, politika belgesi özeti, URL'si ve kullanıcı notu
        	*/
            final String BTK_SUN_IMZA_POLITIKA_OID = "2.16.792.1.61.0.1.5070.3.3.1";
            if (!CMSFabrikasi.getSigPolicyOIDForSignerInfo(sinfo).equals(BTK_SUN_IMZA_POLITIKA_OID))
                return 313;
            //Burada sadece belge özeti kontrolü
            if (!areByteArraysEqual(
                CMSFabrikasi.getPolicyDocumentHashForSignerInfo(sinfo),
                ImzaIslemNesnesi.BTK_PROFIL_PDF_DOKUMAN_OZET))
                return 314;
            String spPolictIdentifiers[] = CMSFabrikasi.getSPURIandUserNotice(sinfo);
            if (spPolictIdentifiers[0] !=null && 
                spPolictIdentifiers[0].equals("http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070331.pdf")){
                //Kullanıcı notunun içerisinde Profil P4 var mı?
                if (spPolictIdentifiers[1]!= null && !spPolictIdentifiers[1].contains("Profil P4"))
                    return 316;
            }//if
            else
                return 315;
            /*İmzalı öznitelikler kontrolü
             * -------------
             * SigningCertificate (v1) özniteliği bulunmamalı,
             * SigningCertificateV2 özniteliği bulunmalı
             */
            if (CMSFabrikasi.imzadaSignedAttributeBul(sinfo, "1.2.840.113549.1.9.16.2.12") !=null)
                return 309;
            if (CMSFabrikasi.imzadaSignedAttributeBul(sinfo, "1.2.840.113549.1.9.16.2.47") ==null)
                return 310;
            
            //İmzacı sertifikasını bul
            Vector certsVec = CMSFabrikasi.getCertificatesFromCMSSignedData(sd);
            Certificate signerCert = CMSFabrikasi.findSignerCertificateForSignerInfo(sinfo, certsVec);
            if (signerCert == null)
                return 312;
        	
        	//İmza zamanını al
        	Date istemciZamani = extractSigningTimeFromCMSSignedData(sd);
        	if(istemciZamani == null) return 301;
        	//ZD zamanını al
            Date zdZamani = TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSignedData);
        	if (zdZamani == null) return 302;
        	//İmza zamanı ZD zamanından sonra olamaz
			if (istemciZamani.compareTo(zdZamani) > 0)
				return 303;
			/*------------------------
        	ZD zamanı imza zamanından 2 saatten fazla sonra mı?
        	------------------------*/
        	if (zdZamani.getTime() - istemciZamani.getTime() > 7200000L) return 303;
        	//ZD imzacısının sertifikasını al
        	Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSignedData);
        	if(tsCert == null) return 304;
        	//ZD içindeki sertifikaları al
        	Vector certsvec = (Vector)tstSignedData.getCertificates().getValue();
        	if (certsvec == null || certsvec.isEmpty()) return 304;
        	//ZD sertifikasını imzalayan sertifikayı bul
        	Certificate issuerCert = null;
        	Iterator iter = certsvec.iterator();
        	while(iter.hasNext()){
        		Certificate tempCert = (Certificate)iter.next();
        		if (SertifikaFabrikasi.verifyCertificate(tsCert, tempCert)){
        			issuerCert = tempCert;
        			break;
        		}//if
        	}//while
        	
        	if (issuerCert == null) return 308;
        	//Şimdi CA'nın CRL'ini bul
        	Vector crlsvec = (Vector)tstSignedData.getCRLs().getValue();
        	if (crlsvec == null || crlsvec.isEmpty()) return 305;
        	CertificateList tsCertCRL = null;
        	Iterator crlIter = crlsvec.iterator();
        	while(crlIter.hasNext()){
        		CertificateList tempCrl = (CertificateList)crlIter.next();
        		if (CRLFabrikasi.verifyCRL(tempCrl, issuerCert)){
        			tsCertCRL = tempCrl;
        			break;
        		}//if
        	}//while
        	if (tsCertCRL == null) return 305;
        	
        	//CRL, ZD zamanında geçerli mi bak
        	if (!CRLFabrikasi.isCRLValidAtGivenDate(tsCertCRL, zdZamani))
        		return 306;
        	//ZD sertifikası CRL üzerinde iptal edilmiş mi bak
        	if (CRLFabrikasi.isCertificateInCRL(tsCert, tsCertCRL) !=null)
        		return 307;
        	/*---------------------------
        	CAdES-X-L iptal değerleri içinde imzacı sertifikası için
        	bir OCSP cevabı bulunmalı
   			---------------------------*/
        	RevocationValues revVals = extractRevocationValuesFromESCXLong(sd);
        	Vector ocspRespVec = revVals.getOCSPVals();
        	if (ocspRespVec == null || ocspRespVec.isEmpty())
        		return 311;
        	boolean ocspRespFoundForSignerCert = false;
        	Iterator ocspIter = ocspRespVec.iterator();
        	while(ocspIter.hasNext()){
        		BasicOCSPResponse tempresp = (BasicOCSPResponse)ocspIter.next();
        		ResponseData respData = tempresp.getTbsResponseData();
        		Vector respVector = respData.getReponses();
        		if (respVector.isEmpty()) continue;
        		SingleResponse singleResp = (SingleResponse)respVector.get(0);
        		int ocspRes = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, signerCert);
        		if (ocspRes !=570) {
        			//İmzacı sertifikası için bir OCSP cevabı bulundu
        			ocspRespFoundForSignerCert = true;
        			break;
        		}//if
        	}//while
        	if (!ocspRespFoundForSignerCert) return 311;
        	return 300;
        }
        catch(Exception exc){
            exc.printStackTrace();
            return 12;
        }//catch
    }
    
    private SignerInfo extractFirstSignerInfoFromSignedData(byte[] cinfoBytes){
        try{
        	SignedData sd = getSignedDataFromSignature(cinfoBytes);
            if (sd == null) return null;
            //Şimdi SignerInfo elemanlarını içeren bloğun ortaya çıkartılması lazım
            Vector sinfosVec = (Vector)sd.getSignerInfos().getValue(); 
        	if (sinfosVec.size() == 0) return null;
        	return (SignerInfo)sinfosVec.elementAt(0);
        }
        catch(Exception exc){
            exc.printStackTrace();
            return null;
        }
    }
    
    private SignerInfo extractLastSignerInfoFromSignedData(SignedData sd){
        try{
        	int numCounterSignatures = ImzaIslemNesnesi.countCounterSignatures(sd);
        	if (numCounterSignatures == 0){
        		Vector sinfosVec = (Vector)sd.getSignerInfos().getValue();
            	if (sinfosVec.size() == 0) return null;
            	return (SignerInfo)sinfosVec.elementAt(0);
        	}//if no counter signature
        	//Stripped imza
        	Vector stripped = ImzaIslemNesnesi.removeLastCounterSignature(sd);
        	byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
            SignerInfo outerSinfo = new SignerInfo("outerSinfo");
            outerSinfo.decode(outerSinfoBytes);
        	return outerSinfo;
        }
        catch(Exception exc){
            exc.printStackTrace();
            return null;
        }
    }
    
    private SignedData extractTSTSignedDataFromSignerInfo(SignerInfo sinfo) {
    	try {
    		UnsignedAttributes unsatts = sinfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0) return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.14")){
                    Any tstAttValAny = (Any)
                        ((Vector) att.getvalues().getValue()).elementAt(0);
                    //Şimdi byte yapısını çöz
                    ContentInfo tstoken =
                            new ContentInfo("tstoken");
                    tstoken.decode(
                            (byte[]) tstAttValAny.getValue());
                    if(!tstoken.getcontentType().getValue().equals(
                            "1.2.840.113549.1.7.2"))
                        return null;
                    byte[] tstSigDataBytes = (byte[])
                            tstoken.getcontent().getValue();
                    SignedData tstSigData =
                            new SignedData("sd");
                    tstSigData.setTaggingMethod(2);
                    tstSigData.setTagClass((byte)0x80);
                    tstSigData.setTagNumber(0);
                    tstSigData.decode(tstSigDataBytes);
                    return tstSigData;
                }//if
            }//for
            return null;
    	}
    	catch(Exception exc) {
    		return null;
    	}
    }
    
    private SignedData extractTSTSignedDataFromEST(byte[] estBytes) {
    	try {
        	SignedData sd = getSignedDataFromSignature(estBytes);
            if (sd == null) return null;
            SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(sd);
            return extractTSTSignedDataFromSignerInfo(lastSignerInfo);
    	}catch(Exception exc) {
    		return null;
    	}
    }
    
    private SignedData extractTSTSignedDataFromTSToken(byte[] tstokenBytes) {
    	try {
    		ContentInfo tstoken =
	                new ContentInfo("tstoken");
	        tstoken.decode(tstokenBytes);
	        if(!tstoken.getcontentType().getValue().equals(
	                "1.2.840.113549.1.7.2"))
	            return null;
	        byte[] tstSigDataBytes = (byte[])
	                tstoken.getcontent().getValue();
	        SignedData tstSigData =
	                new SignedData("sd");
	        tstSigData.setTaggingMethod(2);
	        tstSigData.setTagClass((byte)0x80);
	        tstSigData.setTagNumber(0);
	        tstSigData.decode(tstSigDataBytes);
	        return tstSigData;
    	}catch(Exception exc) {
    		exc.printStackTrace();
    		return null;
    	}
    }
    
    private CompleteCertificateRefs extractCompleteCertRefsFromESC(SignedData escSD){
        try{ 
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.isEmpty())
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                        "1.2.840.113549.1.9.16.2.21")){
                    //Sertifika referanslarını al
                    Any ccRefsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CompleteCertificateRefs ccrefs =
                            new CompleteCertificateRefs("ccrefs");
                    ccrefs.decode((byte[]) ccRefsAttValAny.getValue());
                    return ccrefs;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
            return null;
        }
    }
    
    private CompleteRevocationRefs extractCompleteRevRefsFromESC(SignedData escSD){
        try{
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                        "1.2.840.113549.1.9.16.2.22")){
                    //CRL ve OCSP referanslarını al
                    Any crRefsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CompleteRevocationRefs crrefs = 
                        new CompleteRevocationRefs("crrefs");
                    crrefs.decode((byte[]) crRefsAttValAny.getValue());
                    return crrefs;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private CompleteRevocationRefs extractCompleteRevRefsFromESCWithSignerInfo(SignerInfo lastSignerInfo){
        try{
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                        "1.2.840.113549.1.9.16.2.22")){
                    //CRL ve OCSP referanslarını al
                    Any crRefsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CompleteRevocationRefs crrefs = 
                        new CompleteRevocationRefs("crrefs");
                    crrefs.decode((byte[]) crRefsAttValAny.getValue());
                    return crrefs;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private CertificateValues extractCertificatesFromESCXLong(SignedData escXLongSD){
        try{
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escXLongSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.23")){
                    //Sertifika değerlerini al
                    Any certValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CertificateValues certVals = 
                        new CertificateValues("crrefs");
                    certVals.decode((byte[]) certValsAttValAny.getValue());
                    return certVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private CertificateValues extractCertificatesFromESCXLongWithSignerInfo(SignerInfo lastSignerInfo){
        try{
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.23")){
                    //Sertifika değerlerini al
                    Any certValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CertificateValues certVals = 
                        new CertificateValues("crrefs");
                    certVals.decode((byte[]) certValsAttValAny.getValue());
                    return certVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private RevocationValues extractRevocationValuesFromESCXLong(SignedData escXLongSD){
        try{
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escXLongSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.24")){
                    //İptal değerlerini (CRL ve OCSP) al
                    Any revValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    RevocationValues revVals = 
                        new RevocationValues("revVals");
                    revVals.decode((byte[]) revValsAttValAny.getValue());
                    return revVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private RevocationValues extractRevocationValuesFromESCXLongWithSignerInfo(SignerInfo lastSignerInfo){
        try{
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.24")){
                    //İptal değerlerini (CRL ve OCSP) al
                    Any revValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    RevocationValues revVals = 
                        new RevocationValues("revVals");
                    revVals.decode((byte[]) revValsAttValAny.getValue());
                    return revVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }

	private Map<SignedData, String> extractArchiveTSTBlocksFromSignerInfo(SignerInfo sinfo) {
		/*
		 * Extracts the ArchiveTimeStampToken Attributes(ArchiveTT,
		 * _ArchiveTT,...) from the given SignerInfo.
		 * 
		 * It returns a Map object which contains the extracted timestamp blocks.
		 * The key is the TST SignedData object of the timestamp block. The value
		 * contains the Attribute OID of the ArchiveTimeStamp Attribute from
		 * which the TST is extracted.
		 * 
		 * It returns null if there is an error in this process.
		 * 
		 * It returns an empty Map if there is no ArchiveTimeStamp in the
		 * SignedData block.
		 */
		try {
			Map<SignedData, String> signedDataMap = new HashMap<SignedData, String>();
			UnsignedAttributes unsatts = sinfo.getUnsignedAttributes();
			Vector unsattsVec = (Vector) unsatts.getValue();
			if (unsattsVec == null || unsattsVec.isEmpty()) {
				return signedDataMap;
			}

			for (int i = 0; i < unsattsVec.size(); i++) {
				Attribute att = (Attribute) unsattsVec.elementAt(i);
				String attributeId = (String) att.gettype().getValue();
				// Both attribute OIDs are treated as archive timestamps. Only the first value of
				// each attribute is decoded.
				if (attributeId.equals("1.2.840.113549.1.9.16.2.48")
						|| attributeId.equals("0.4.0.1733.2.4")) {
					// archive timestamp attribute
					Any tstAttValAny = (Any) ((Vector) att.getvalues().getValue()).elementAt(0);

					ContentInfo tstoken = new ContentInfo("tstoken");
					tstoken.decode((byte[]) tstAttValAny.getValue());

					// A token whose content type is not CMS SignedData makes the whole extraction
					// return null, even if other timestamps in the set are valid.
					if (!tstoken.getcontentType().getValue()
							.equals("1.2.840.113549.1.7.2"))
					{
						return null;
					}
					byte[] tstSigDataBytes = (byte[]) tstoken.getcontent().getValue();
					SignedData tstSigData = new SignedData("sd");
					tstSigData.setTaggingMethod(2);
					tstSigData.setTagClass((byte) -128);
					tstSigData.setTagNumber(0);
					tstSigData.decode(tstSigDataBytes);

					// SignedData objects are used as keys here. A duplicate key only collapses if
					// SignedData defines equality, which this code cannot show.
					signedDataMap.put(tstSigData, attributeId);
				}
			}
			return signedDataMap;
		} catch (Exception exc) {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private static boolean removeArchiveTSTBlockFromSignerInfo(SignerInfo sinfo, Date toBeRemovedTSTDate) {
		try {
			UnsignedAttributes unsatts = sinfo.getUnsignedAttributes();
			Vector unsattsVec = (Vector) unsatts.getValue();
			if (unsattsVec == null || unsattsVec.isEmpty()) {
				return false;
			}
			Vector editedUnsAttsVec = new Vector();
			for (int i = 0; i < unsattsVec.size(); i++) {
				Attribute att = (Attribute) unsattsVec.elementAt(i);
				String attributeId = (String) att.gettype().getValue();
				if (!attributeId.equals("1.2.840.113549.1.9.16.2.48")
						&& !attributeId.equals("0.4.0.1733.2.4")) {
					// not an archive timestamp attribute, keep it
					editedUnsAttsVec.addElement(att);
				} else {
					Any tstAttValAny = (Any) ((Vector) att.getvalues().getValue()).elementAt(0);
					ContentInfo tstoken = new ContentInfo("tstoken");
					tstoken.decode((byte[]) tstAttValAny.getValue());
					if (!tstoken.getcontentType().getValue()
							.equals("1.2.840.113549.1.7.2"))
					{
						return false;
					}
					byte[] tstSigDataBytes = (byte[]) tstoken.getcontent().getValue();
					SignedData tstSigData = new SignedData("sd");
					tstSigData.setTaggingMethod(2);
					tstSigData.setTagClass((byte) -128);
					tstSigData.setTagNumber(0);
					tstSigData.decode(tstSigDataBytes);
					Date tstDate = TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
					// Every archive timestamp whose generation time equals the given date is
					// dropped, and all other attributes are kept in their original order. If
					// nothing matches, the attributes are still rewritten and the method returns
					// true.
					if (!toBeRemovedTSTDate.equals(tstDate)) {
						editedUnsAttsVec.addElement(att);
					}
				}
			}
			UnsignedAttributes editedUnsAtts = new UnsignedAttributes();
			editedUnsAtts.setValue(editedUnsAttsVec);
			sinfo.setUnsignedAttributes(editedUnsAtts);
			// The edited attribute set is committed back into the SignerInfo only after the whole
			// list has been built.
			sinfo.commitElementUpdate();
			return true;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * This walks issuer links upward by recursion until it finds a self-signed certificate that is
	 * byte-identical to the current one. If the leaf is in the set but no issuer verifies, the
	 * leaf itself is returned. If there is no match at all, the result is null.
	 */
	private static Certificate findRootestIssuerInSet(Certificate leafCert, Vector certSet) {
		/*
		 * Finds the top certificate from a chain of certificates which are in a
		 * Vector. It returns the root certificate from the given certificate
		 * set.
		 */
		if (certSet == null) {
			return null;
		} else if (certSet.size() == 0) {
			return null;
		} else {
			boolean leafInSet = false;
			for (int i = 0; i < certSet.size(); i++) {
				Certificate tempCert = (Certificate) certSet.elementAt(i);
				if (leafCert.gettbsCertificate().getsubject()
						.isEqualTo(tempCert.gettbsCertificate().getsubject())) {
					// A subject match that verifies under its own key, with identical encoding, is
					// the self-signed root.
					if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
						// self signed cert, that is the root
						if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) {
							// we have found the root
							return leafCert;
						}
					} else {
						if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) {
							leafInSet = true;
						}
					}
				}
				if (leafCert.gettbsCertificate().getissuer()
						.isEqualTo(tempCert.gettbsCertificate().getsubject())) {
					if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
						// The method recurses on the first verifying issuer. A cycle of
						// cross-signed certificates in the set would recurse without end.
						return findRootestIssuerInSet(tempCert, certSet);
					}
				}
			}
			if (leafInSet) {
				return leafCert;
			} else {
				return null;
			}
		}
	}

	private static Vector sortCACerts(Certificate signerCert,
			Vector caCerts) {
		/*
		 * Sorts the intermediary CA certificates in the certificate Vector so
		 * that chain from the leaf cert to the root cert can be obtained.
		 */
		try {
			// The result runs from the root downward: each round removes the current candidate and
			// looks for the topmost issuer of what remains. It stops once a candidate directly
			// verifies the signer certificate.
			Certificate rootIss = findRootestIssuerInSet(signerCert, caCerts);
			// A null root makes this call throw, and the catch returns null. A root that is not
			// self-signed is rejected outright.
			if (!SertifikaFabrikasi.verifyCertificate(rootIss, rootIss)) {
				return null;
			}
			Vector resultVec = new Vector();
			resultVec.addElement(rootIss);
			Certificate directIssCandidate = rootIss;
			// The search works on a clone, so removing candidates never changes the caller's
			// vector.
			Vector activeSearchVec = (Vector) caCerts.clone();
			boolean finished = false;
			while (!finished) {
				if (SertifikaFabrikasi.verifyCertificate(signerCert, directIssCandidate)) {
					// chain found!
					return resultVec;
				} else {
					// When only one certificate is left and it did not sign the signer
					// certificate, no chain exists.
					if (activeSearchVec.size() == 1) {
						return null;
					}
					activeSearchVec.remove(directIssCandidate);
					directIssCandidate = findRootestIssuerInSet(signerCert, activeSearchVec);
					if (directIssCandidate == null) {
						return null;
					}
					resultVec.addElement(directIssCandidate);
				}
			}
			return null;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	private static String ocspAdresiOku(Certificate sertifika) {
		/*
		 * Extracts and returns the OCSP URL from the given certificate. Returns
		 * null if something goes wrong.
		 */
		try {
			Extensions exts = sertifika.gettbsCertificate().getextensions();
			Extension authInfoExt = exts
					.getExtensionByOID("1.3.6.1.5.5.7.1.1");
			if (authInfoExt == null) {
				return null;
			}
			String adres = null;

			AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
			aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue());
			Vector vecAccess = aias.getAccessDescriptions();
			for (int i = 0; i < vecAccess.size(); i++) {
				AccessDescription acDesc = (AccessDescription) vecAccess
						.elementAt(i);
				if (((String) acDesc.getAccessMethod().getValue())
						.equals("1.3.6.1.5.5.7.48.1")) {
					// If there are several OCSP access descriptions, the last one wins.
					adres = acDesc.getAccessLocation().getURI();
				}
			}
			return adres;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * The first element is always an Integer status. 560 means good and 562 means unknown, each
	 * followed by the raw response bytes and a Date. 561 means revoked and is followed by either
	 * two or four more items, depending on what the query returned. 553 means there is no AIA
	 * extension or no OCSP URI, and 551 means an exception was thrown. Any other query code is
	 * passed through on its own.
	 */
	private Vector ocspSorgusuYapTumCevapGetir(Certificate sorgulanacakSertifika,
			Certificate kokSertifika, String ocspAdresi, int timeoutSeconds) {
		/*
		 * Makes OCSP query for the given certificate and returns the raw
		 * response along with relevant information like cert status, dates.
		 */
		Vector resultVec = new Vector();
		try {
			Extensions exts = sorgulanacakSertifika.gettbsCertificate().getextensions();
			Extension authInfoExt = exts
					.getExtensionByOID("1.3.6.1.5.5.7.1.1");
			// The AIA extension is required even when the caller supplies ocspAdresi.
			if (authInfoExt == null) {
				resultVec.addElement(new Integer(553));
				return resultVec;
			}
			String adres = null;
			if (ocspAdresi == null) {
				AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
				aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue());
				Vector vecAccess = aias.getAccessDescriptions();
				for (int i = 0; i < vecAccess.size(); i++) {
					AccessDescription acDesc = (AccessDescription) vecAccess
							.elementAt(i);
					if (((String) acDesc.getAccessMethod().getValue())
							.equals("1.3.6.1.5.5.7.48.1")) {
						adres = acDesc.getAccessLocation().getURI();
					}
				}
				if (adres == null) {
					resultVec.addElement(new Integer(553));
					return resultVec;
				}
			} else {
				adres = ocspAdresi;
			}

			// The trust roots are loaded into OCSPFabrikasi before every query.
			OCSPFabrikasi.eshsSertifikaListesiYukle(zdDogrulamaKokleri);
			Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(sorgulanacakSertifika, kokSertifika,
					adres, timeoutSeconds, ocspHashAlgoritmasi);
			int sorguSonuc = ((Integer) sonucVec.elementAt(0)).intValue();
			switch (sorguSonuc) {
			case 560:
				// good response
				resultVec.addElement(new Integer(560));
				resultVec.addElement((byte[]) sonucVec.elementAt(1));
				resultVec.addElement((Date) sonucVec.elementAt(2));
				return resultVec;
			case 561:
				// revoked response
				resultVec.addElement(new Integer(561));
				if (sonucVec.size() == 6) {
					resultVec.addElement((Integer) sonucVec.elementAt(1));
					resultVec.addElement((Date) sonucVec.elementAt(2));
					resultVec.addElement((byte[]) sonucVec.elementAt(3));
					resultVec.addElement((Date) sonucVec.elementAt(4));
					return resultVec;
				} else {
					resultVec.addElement((byte[]) sonucVec.elementAt(1));
					resultVec.addElement((Date) sonucVec.elementAt(2));
					return resultVec;
				}
			case 562:
				// unknown response
				resultVec.addElement(new Integer(562));
				resultVec.addElement((byte[]) sonucVec.elementAt(1));
				resultVec.addElement((Date) sonucVec.elementAt(2));
				return resultVec;
			default:
				resultVec.addElement(new Integer(sorguSonuc));
				return resultVec;
			}
		} catch (Exception exc) {
			resultVec.addElement(new Integer(551));
			return resultVec;
		}
	}

	private static Date extractSigningTimeFromCMSSignedData(SignedData sd) {
		/*
		 * Extracts and returns the signingTime attribute from the SignedData
		 * object. Returns null if it is not present.
		 */
		try {
			// Only the first SignerInfo is read. A signingTime encoded as GeneralizedTime would
			// fail the UTCTime decode and give null.
			SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos()
					.getValue()).elementAt(0);
			Vector signedAttsVec = (Vector) sinfo.getSignedAttributes()
					.getValue();
			for (int i = 0; i < signedAttsVec.size(); i++) {
				Attribute tempAtt = (Attribute) signedAttsVec.elementAt(i);
				AttributeType tempType = tempAtt.gettype();
				if (((String) tempType.getValue())
						.equals("1.2.840.113549.1.9.5")) {
					Any signTimeAttVal = (Any) ((Vector) tempAtt
							.getvalues().getValue()).elementAt(0);
					UTCTime utcSignTime = new UTCTime("utcSignTime");
					utcSignTime.decode((byte[]) signTimeAttVal.getValue());
					return (Date) utcSignTime.getValue();
				}
			}
			return null;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Null arrays are not handled and cause a NullPointerException.
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {
		if (bar1.length != bar2.length) {
			return false;
		} else {
			for (int i = 0; i < bar1.length; i++) {
				if (bar1[i] != bar2[i]) {
					return false;
				}
			}
			return true;
		}
	}

	private static byte[] convertFromIndefiniteLengthBERToDER(byte[] input) {
		/*
		 * Converts a CMS SignedData block in indefinite-length BER format into
		 * a definite-length form. It receives the input byte array which holds
		 * an indefinite-length BER encoded data. Returns null if the input is
		 * too short.
		 */
		try {
			if (input.length < 5) { // something is wrong
				return null;
			}
			// Length of the definite-length body: the input minus the 0x30 0x80 header and the
			// trailing 00 00 end-of-contents pair. Only that single outer pair is stripped; any
			// indefinite lengths nested inside are copied unchanged.
			int len = input.length - 4; // drop the two header bytes and the two
			// end-of-contents bytes
			byte[] lengthOctets;
			if (len < 128) {
				lengthOctets = new byte[1];
				lengthOctets[0] = (byte) len;
			} else {
				// Long form length: BigInteger gives big-endian minimal octets, for example 300
				// becomes 0x01 0x2C, which is then prefixed with 0x82.
				String ls = Integer.toString(len);
				BigInteger bi = new BigInteger(ls);
				lengthOctets = bi.toByteArray();
				// BigInteger adds a leading zero sign byte when the top bit is set, for example
				// 200 gives 0x00 0xC8. DER length octets must not keep that byte.
				if (lengthOctets[0] == 0) {
					byte[] tmp = new byte[lengthOctets.length - 1];
					System.arraycopy(lengthOctets, 1, tmp, 0, tmp.length);
					lengthOctets = tmp;
				}
				byte[] tmp = new byte[lengthOctets.length + 1];
				// The first length octet is 0x80 ORed with the number of length octets that
				// follow.
				tmp[0] = (byte) (0x80 | lengthOctets.length);
				System.arraycopy(lengthOctets, 0, tmp, 1, lengthOctets.length);
				lengthOctets = tmp;
			}
			byte[] result = new byte[1 + lengthOctets.length + len];
			result[0] = 0x30; // sequence - total SignedData box
			System.arraycopy(lengthOctets, 0, result, 1, lengthOctets.length);
			// The copy starts at offset 2, right after the old header, and takes len bytes, so the
			// final two end-of-contents bytes are left out.
			System.arraycopy(input, 2, result, 1 + lengthOctets.length, len);
			return result;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	private SignedData getSignedDataFromSignature(byte[] imza) {
		/*
		 * Extracts the SignedData structure from the signature contained in
		 * the imza parameter. Returns null if the SignedData cannot be
		 * extracted.
		 */
		try {
			// Only an outer SEQUENCE with the indefinite length marker 0x80 is rewritten. A
			// definite-length input is decoded as it is.
			if (imza[0] == 0x30 && imza[1] == (byte) 0x80) { // Indefinite length
				// BER
				imza = convertFromIndefiniteLengthBERToDER(imza);
			}
			ContentInfo ci = new ContentInfo("ci");
			ci.decode(imza);
			if (!ci.getcontentType().getValue()
					.equals("1.2.840.113549.1.7.2")) {
				return null;
			}

			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			// The SignedData sits in the [0] EXPLICIT content field of ContentInfo. Class byte
			// -128 is 0x80, the context-specific class, with tag number 0, and it must be set
			// before decoding.
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);
			return sd;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This method returns the error code of detail of the last ES-HS Chain signature verification.
	 * @return int the ES-HS chain verification error detail code
	 */
	public int eshsZinciriDogrulamaHataDetayKoduAl() {
		return zincirDogrulamaHataKodu;
	}

	/**
	 * This method returns the error message of detail of the last ES-HS
	 * Chain signature verification.
	 */
	public String eshsZinciriDogrulamaHataMesajiAl() {
		return zincirDogrulamaInfo;
	}

	/**
	 * This method returns the error message of detail of the last
	 * ES-CXLong signature verification.
	 */
	public String escxLongDogrulamaHataMesajiAl() {
		return escxlongDogrulamaHataMesaji;
	}
}
