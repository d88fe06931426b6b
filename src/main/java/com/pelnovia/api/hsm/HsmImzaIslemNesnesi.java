/*
 * Drives a PKCS#11 token, reached through the native Smartcard layer, to read its certificates and
 * build CMS SignedData signatures. It also verifies CMS signatures, OCSP answers and CRLs against
 * trusted root certificates that the caller loads. The integer status field orders the token
 * calls: loading the JNI library moves it to 1, the PKCS#11 library to 2, opening a session to 3,
 * a successful login to 4 and a successful certificate check to 5, and every signing method
 * demands 5. Verification runs through private helpers that return a Vector whose first element is
 * an Integer result code, sometimes followed by the signer certificate or an OCSP response, and
 * the public methods unwrap that code. State shared across calls includes the root list, the root
 * CRL list, the certificates read at login, the selected certificate index, the chain built by the
 * last check and the revocation details of the last OCSP and CRL check.
 */
package com.pelnovia.api.hsm;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.api.OCSPException;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.ContentTimeStamp;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.ess.ESSCertId;
import com.pelnovia.ess.ESSCertIdv2;
import com.pelnovia.ess.SigningCertificate;
import com.pelnovia.ess.SigningCertificateV2;
import com.pelnovia.ltes.SignaturePolicyId;
import com.pelnovia.ltes.SignaturePolicyIdentifier;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.RevokedInfo;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.pkcs1.DigestInfo;
import com.pelnovia.pkcs7.CertificateSerialNumber;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.AkilliKarttakiGizliAnahtar;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.ImzaFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.AccessDescription;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.AuthorityInfoAccessSyntax;
import com.pelnovia.x509.CRLReason;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.QCStatement;
import com.pelnovia.x509.QCStatements;
import com.pelnovia.x509.RevokedCertificate;
import com.pelnovia.x509.SubjectPublicKeyInfo;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * HSM üzerindeki sertifikalarla çalışmak için kullanılan nesne: kütüphane yükleme, oturum açma,
 * giriş, sertifika doğrulama, OCSP sorgusu ve CRL kontrolü işlemlerini içerir.
 * </p>
 * <p>
 * Verifies CMS SignedData signatures against the trusted root certificates in kokSertifikalar and
 * keeps the chain of the last successful verification in sonDogrulamaZincir.
 */
public class HsmImzaIslemNesnesi {
    /**
     * SHA-1 algoritması için kullanılacak özet (hash) oid değeri
     */           
    public static final String SHA_1 = "1.3.14.3.2.26";
    /**
     * SHA-224 algoritması için kullanılacak özet (hash) oid değeri
     */           
    public static final String SHA_224 = "2.16.840.1.101.3.4.2.4";
    /**
     * SHA-256 algoritması için kullanılacak özet (hash) oid değeri
     */         
    public static final String SHA_256 = "2.16.840.1.101.3.4.2.1";
    /**
     * SHA-384 algoritması için kullanılacak özet (hash) oid değeri
     */             
    public static final String SHA_384 = "2.16.840.1.101.3.4.2.2";
    /**
     * SHA-512 algoritması için kullanılacak özet (hash) oid değeri
     */             
    public static final String SHA_512 = "2.16.840.1.101.3.4.2.3";
    /**
     * WHIRLPOOL algoritması için kullanılacak özet (hash) oid değeri
     */           
    public static final String WHIRLPOOL = "1.0.10118.3.0.55";  
    /**
     * P2 profili için belirlenen oid değeri
     */
    public static final String BTK_PROFIL_P2 = "2.16.792.1.61.0.1.5070.3.1.1";
    /**
     * P3 profili için belirlenen oid değeri
     */
    public static final String BTK_PROFIL_P3 = "2.16.792.1.61.0.1.5070.3.2.1";
    /**
     * P4 profili için belirlenen oid değeri
     */
    public static final String BTK_PROFIL_P4 = "2.16.792.1.61.0.1.5070.3.3.1";
    /**
     * P2 profilini açıklayan dökümanın web adresi
     */
    public static final String BTK_PROFIL_URI_P2 = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070311.pdf";
    /**
     * P3 profilini açıklayan dökümanın web adresi
     */
    public static final String BTK_PROFIL_URI_P3 = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070321.pdf";
    /**
     * P4 profilini açıklayan dökümanın web adresi
     */
    public static final String BTK_PROFIL_URI_P4 = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070331.pdf";
    /**
     * P2, P3 ve P4 profilini açıklayan dökümanların özetleri 
     */
    public static final byte[] BTK_PROFIL_PDF_DOKUMAN_OZET={(byte)0xFF,(byte)0x39,(byte)0xBD,(byte)0x29,
                                                             (byte)0x46,(byte)0x33,(byte)0x83,(byte)0xF6,
                                                             (byte)0x9B,(byte)0x20,(byte)0x52,(byte)0xAC,
                                                             (byte)0x47,(byte)0x43,(byte)0x9E,(byte)0x06,
                                                             (byte)0xCE,(byte)0x7C,(byte)0x3B,(byte)0x86,
                                                             (byte)0x46,(byte)0xE8,(byte)0x88,(byte)0xB6,
                                                             (byte)0xE5,(byte)0xAE,(byte)0x3E,(byte)0x46,
                                                             (byte)0xBA,(byte)0x08,(byte)0x11,(byte)0x7A};

    /**
     * Hsm takılı.
     */
    public static final int HSM_TAKILI  = 30;   
    /**
     * Hsm takılı değil.
     */
    public static final int HSM_TAKILI_DEGIL = 31;

        
    /**
     * Name the JNI library was loaded under. The File overload stores the file name cut off before
     * its last dot, for example "imza.v2.dll" becomes "imza.v2".
     */
    private String jniDLLFilename;
    /**
     * PKCS#11 library file name accepted by hsmFirmaKutuphanesiYukle. hsmKalanPINDenemeHakSayisiAl
     * compares it, case-sensitively, with one fixed file name before it asks the token for the
     * remaining PIN tries.
     */
    private String pkcs11DLLFilename;
    /**
     * Token slot handed to every Smartcard call. It starts at 0 and only hsmOkuyucuIndeksiBelirle
     * changes it, with no range check, so a new value applies to the next native call even in the
     * middle of a session.
     */
    protected int slotIndeks=0;
    /**
     * Bazı nesnelerde yapılmak istenen işlemlerin sıralı olarak icra edilmelerini sağlamak için kullanılan değişken
     */
    private int status;
    /**
     * Root certificate most recently found to accept some certificate. Many verification, OCSP and
     * CRL methods overwrite it and then use it as the issuer for the OCSP request or the CRL
     * checks that follow. The File and Base64 root loaders also point it at the root they just
     * loaded.
     */
    private Certificate shsCert;
    /**
     * Set by a failed or locked login. It is cleared by a successful login, by closing the session
     * or by finalizing the library, and hsmKalanPINDenemeHakSayisiAl only answers while it is
     * true.
     */
    private boolean atLeastOneWrongPIN;
        
    /**
     * Default token certificate used by the methods that take no ID argument. hsmdenSertifikaOku
     * fills it from Smartcard.readCertificate. hsmdenTumSertifikalariOku then replaces it with the
     * first certificate of the full list when that list is not empty.
     */
    private Certificate karttakiSertifika;
    /**
     * All certificates read from the token at login or at an ID-based check. The overloads that
     * take a certificate ID search it by byte-wise ID comparison. It is null before the first
     * login and after the session or the PKCS#11 library is closed.
     */
    private AkilliKarttakiSertifika[] tumSertifikalar;
    /**
     * Index into tumSertifikalar of the last certificate looked up by ID, or -1 for none. The
     * ID-based verify, OCSP and CRL methods reset it and then search. The ID-based signing methods
     * only sign when the given ID matches the certificate at this index, so the certificate used
     * is whichever ID was looked up last.
     */
    private int secilenSertifikaIndex;
        
    /**
     * Revocation reason and date from the last OCSP query that answered 561 together with reason
     * data. The code-returning OCSP methods reset both to 0 and null for any other answer. The
     * methods that return the full response only set them in that one case and otherwise leave
     * them as they were.
     */
    private int ocspSonSorgudaIptalNedeni;
    private Date ocspSonSorgudaIptalTarihi;
    /**
     * Code of the last OCSP query. It is 572 whenever the query returned 560, 561 or 562, and the
     * query's own code otherwise. The response-returning methods also store 551 or 552 here when
     * they stop before sending a query.
     */
    private int ocspSonSorgudaHataKodu;
    /**
     * Roots are only ever appended, never removed. Loading the same certificate twice adds it
     * twice.
     */
    // Güvenilen kök (ESHS) sertifikalar
    protected Vector kokSertifikalar;
    /**
     * Revocation reason and date from the last CRL check that found the certificate listed; the
     * reason is 0 when the entry has no reason extension. The File-based checks reset both when
     * the certificate is not listed, while crlKontroluYap leaves them unchanged in that case, and
     * checks that stop earlier touch neither.
     */
    private int crlSonKontroldeIptalNedeni;
    private Date crlSonKontroldeIptalTarihi;
    //bir basarili CMS imza dogrulamasinda kullanilan zincir
    private Vector sonDogrulamaZincir;
    /**
     * CRLs loaded for the root certificates. The OCSP-based and CRL-based signature checks search
     * this list for a CRL signed by the next certificate up the last chain, so every chain
     * certificate below the top needs a fitting entry here.
     */
    private Vector kokCRLVec;
        
    /**
     * Digest OID used when signing. imzaOzetAlgoritmasiBelirle accepts only the SHA-224, SHA-256,
     * SHA-384, SHA-512 and WHIRLPOOL constants, so SHA-1 cannot be chosen for new signatures.
     */
    protected String imzaHashAlgoritmasi = SHA_256;
    /**
     * A value of -1 is passed to the OCSP query as is.
     * -1 is the initial value and is passed unchanged to every OCSP query.
     */
    private int baglantiZamanAsimiSaniyesi = -1;
    /**
     * When true, ocspSorgusuYap throws OCSPException carrying the failure code instead of
     * returning it in its result Vector. This is why the public OCSP methods declare the
     * exception.
     */
    private boolean ocspHatalarindaExceptionKullan = false;
        
    /**
     * The settings from here down to the signing time are stored by setter methods and passed
     * unchanged to every later signature until they are set again. A non-null MIME type turns on
     * the content-hints flag of the signed attributes.
     */
    private String tbsDataMimeType = null;
    private String imzaProfili = null;
    private String imzaProfilDokumaniURLAdresi = null;
    private String imzaSahibiUlke = null;
    private String imzaSahibiSehir = null;
    private String commitmentTypeOIDStr = null;
    private byte[] contentIdBytes = null;
    private byte[] contentTSTBytes = null;
    /**
     * Digest OID handed to OCSPFabrikasi.queryUsingOCSP. It is set through
     * ocspOzetAlgoritmasiBelirle, which accepts the same five values as the signing digest but
     * keeps them separate.
     */
    private String ocspHashAlgoritmasi = SHA_256;
    /**
     * Signing time supplied by the caller. It is passed to every signature built while set, and
     * null is passed through when none was given.
     */
    private Date disaridanVerilenImzaZamani = null;
    // Seçilen gizli anahtarın kimliği
    private byte[] secilenGizliAnahtarID = null;
        
    /**
     * Yeni bir HSMImzaIslemNesnesi oluşturur
     */
    public HsmImzaIslemNesnesi() {
        // A new object has no library loaded, no wrong PIN recorded and empty root and CRL lists.
        // The checks that need roots therefore refuse to run until shsSertifikasiYukle or one of
        // its siblings adds a root.
        status = 0;
        atLeastOneWrongPIN = false;
        // -1 means no certificate has been selected by ID. ID-based signing stays refused until an
        // ID-based check selects one.
        secilenSertifikaIndex = -1;
        kokSertifikalar = new Vector();
        kokCRLVec = new Vector();
    }
        
    /** 
     * JNI kütüphanesini (.dll) yükler.
     *
     * @param jniKutuphanesiDosyaAdi   Yüklenecek kütüphanenin dinamik kütüphane dosya adı.
     * @return      Yüklendiyse 11, yüklenemediyse 12, durum uygun değilse 13.
     * @method      jni kütüphanesi belirtilen isim altında yükler. İşlemlerin kütüphanede ki
     *              fonksiyonlar aracılığıyla yapılabilmesi için önce bu kütüphane çağırılmalıdır.
     */
    public int jniKutuphanesiYukle(String jniKutuphanesiDosyaAdi){                         
        try{     
            // Only allowed as the very first step. From any later status it returns 13 and leaves
            // the loaded state untouched.
            if(status!=0)
            {
                return 13;	                    
            }
            // loadLibrary resolves the bare name through java.library.path and the platform's file
            // naming. A missing library raises UnsatisfiedLinkError, which is an Error rather than
            // an Exception, so it needs its own catch to become 12.
            System.loadLibrary(jniKutuphanesiDosyaAdi);
            status = 1;
            jniDLLFilename=jniKutuphanesiDosyaAdi;
            return 11;
                                
        }catch(Exception exc){
        	exc.printStackTrace();
            return 12;
        }catch(UnsatisfiedLinkError err){
        	err.printStackTrace();
        	return 12;
        }        
    }
        
    /** 
     * JNI kütüphanesini (.dll) yükler.
     *
     * @param jniKutuphanesiDosyasi    Yüklenecek kütüphanenin tam (full-qualified) adını içeren java.io.File nesnesi.
     * @return      Yüklendiyse 11, yüklenemediyse 12, durum uygun değilse 13.
     * @method      jni kütüphanesi belirtilen dosyadan yükler. İşlemlerin kütüphanede ki
     *              fonksiyonlar aracılığıyla yapılabilmesi için önce bu kütüphane çağırılmalıdır.
     */
    public int jniKutuphanesiYukle(File jniKutuphanesiDosyasi){                         
        try{     
            if(status!=0)
            {
                return 13;
            }
            // System.load needs an absolute path, which getAbsolutePath supplies even when the
            // File was built from a relative name.
            System.load(jniKutuphanesiDosyasi.getAbsolutePath());
            status = 1;
            jniDLLFilename=jniKutuphanesiDosyasi.getName().substring(0,jniKutuphanesiDosyasi.getName().lastIndexOf("."));
            return 11;
                                
        }catch(Exception exc){
        	exc.printStackTrace();
            return 12;
        }catch(UnsatisfiedLinkError err){
        	err.printStackTrace();
        	return 12;
        }
    }    
        
    /** 
     * PKCS#11 kütüphanesini yükler.
     *
     * @param firmaKutuphanesiDosyaAdi   Yüklenecek PKCS#11 kütüphanesinin (.dll) dosya adı.
     * @return      Yüklendiyse 11, yüklenemediyse 12, durum uygun değilse 13.
     * @method      PKCS#11 kütüphanesi belirtilen isim altında yükler.
     */
    public int hsmFirmaKutuphanesiYukle(String firmaKutuphanesiDosyaAdi){
        try{
            // Requires the JNI library to be loaded (status 1). Finalizing the PKCS#11 library
            // returns the status to 1, so another library can be loaded here afterwards.
            if(status!=1)
            {
                return 13;
            }
            // Any result other than Smartcard.OK is printed and reported as 12 with the status
            // left at 1, so the call can be repeated with another file name.
            int x = Smartcard.initializeSmartCardEnvironment(firmaKutuphanesiDosyaAdi);
            if(x==Smartcard.OK){
                status = 2;
                pkcs11DLLFilename=firmaKutuphanesiDosyaAdi;
                return 11;
            }
            else{
            	System.out.println("kutuphane yukle = " + x);
                return 12;
            }
                                
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Kullanılacak okuyucu slot indeksini belirler.
     *
     * @param indeks   Kullanılacak slot indeksi
     * @return 		  Daima true döndürür
     */
    public boolean hsmOkuyucuIndeksiBelirle(int indeks){
        // The index is not validated; a wrong slot only shows up as a failure of the next
        // Smartcard call. The boolean result is constant.
        slotIndeks=indeks;
        return true;


    }
        
    /** 
     * Önceden tanımlı okuyucu slot indeksindeki kartın takılı olup olmadığını denetler.
     *
     * @return      (integer) Takılı ise HSM_TAKILI; değilse HSM_TAKILI_DEGIL; hata olursa 12.
     * @method      Slot numarasını alan ve kartın takılı olup olmadığını kontrol eden kütüphane
     *  metodundan alınan değeri döndürür
     */
    public int hsmTakilimiKontrol(){
        try{
            // Needs no particular status. Any exception from the native call is reported as 12,
            // which does not clash with the two presence codes 30 and 31.
            if(Smartcard.isTokenPresent(slotIndeks)==false) return HSM_TAKILI_DEGIL;
            return HSM_TAKILI;
                                
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Önceden tanımlı okuyucu slot indeksindeki cihaz için oturum açar.
     *
     * @return      (integer) Oturum açıldıysa 11; açılamadıysa veya hata olursa 12; durum uygun değilse 13.
     */
    public int hsmOturumuAc(){
        try{
            // Only from status 2. A second call on an open session returns 13 instead of opening
            // another session.
            if(status!=2) return 13;
            if(Smartcard.openSession(slotIndeks)!=Smartcard.OK){
                return 12;
            }else{
                status = 3;
                return 11;
            }
                        
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Karttaki tum sertifikaların IDlerini döndürür.
     *
     *
     * @return      Karttaki tum sertifikaların IDleri.
     * @method      com.pelnovia.smyy.utils.AkilliKarttakiSertifika dizisinin
     *          getIdBytes metodunun tüm id byte dizilerini bir Vector olarak döndürür.
     */
    public Vector tumSertifikalarinIDleriniAl(){
        try{
            // Status 3, 4 or 5 is needed, and the list only exists once a login has read the
            // certificates. A session that is open but never logged in therefore also gives null.
            // IDs come back in the token's order.
            if(status==0||status==1||status==2) return null;
            if(tumSertifikalar==null)return null;
            Vector res = new Vector();
            for(int i=0;i<tumSertifikalar.length;i++){
                res.addElement(tumSertifikalar[i].getIdBytes());   
            }
            return res;
        }catch(Exception exc){
            return null;
        }
    }
        
    /** 
     * Karttaki sertifikayı döndürür.
     *
     * @return      Karttaki sertifika kodlanmış bir şekilde.
     * @method      Karttaki sertifika kodlanmış bir şekilde (byte[]) döndürür.
     */
    public byte[] hsmdekiSertifikayiAl(){
        try{
            // Returns the cached certificate without going back to the token and without a status
            // check. After logout it still answers, while after the session is closed it gives
            // null.
            if(karttakiSertifika==null) return null;
            return karttakiSertifika.getEncoded();
        }catch(Exception exc){
            return null;
        }
    }
        
    /** 
     * ID parametresine karşılık gelen sertifikayı döndürür.
     *
     * @param sertifikaId seçilen sertifikanın Idsi.
     *
     * @return      Sertifika ID sine karşılık gelen sertifika kodlanmış bir şekilde.
     * @method      tumSertifikalar dizisinde bulunan AkilliKarttakiSertifika sınıfının byte[] döndüren
     *          getIdBytes metodiyle sertifikalarının kıyaslanmasını yapar (kıyaslama byte bazında yapılır.)
     *          Bulunan sertifikayı byte dizisi olarak döndürür.
     */
    public byte[] hsmdekiSertifikayiAl(byte[] sertifikaId){
        try{
            // The first certificate whose ID bytes equal the argument wins. Before login the array
            // is null and the resulting exception turns into null, the same answer as for an
            // unknown ID.
            for(int i=0;i<tumSertifikalar.length;i++){
                if(areByteArraysEqual(tumSertifikalar[i].getIdBytes(),sertifikaId)) 
                    return tumSertifikalar[i].getCertificate().getEncoded();
            }
            return null;
        }catch(Exception exc){
            return null;
        }
    }
        
    /** 
     * Verilen pin ile karta giriş yapar; başarılı olursa karttaki sertifikaları okur.
     *
     * @param pin karta giriş için kullanılacak pin.
     *
     * @return      Giriş başarılı ise 11, pin bloke ise 17, pin yanlış ise 14,
     *              durum uygun değilse 13, hata olursa 12.
     */
    public int hsmLogin(String pin){
        try{
            // Login is only attempted from status 3. At 4 or 5 it returns 13 rather than logging
            // in again.
            if(status!=3) return 13;
            int loginrv = Smartcard.login(slotIndeks,pin);
            if(loginrv==Smartcard.OK){
                status = 4;
                atLeastOneWrongPIN = false;
                // Status is raised to 4 before reading because both readers only work at status 3
                // to 5. Reading all certificates second lets the first entry of the full list
                // replace the readCertificate result as the default. The selection is cleared, so
                // an ID must be looked up again before ID-based signing.
                hsmdenSertifikaOku();
                hsmdenTumSertifikalariOku();
                secilenSertifikaIndex = -1;
                return 11;
            }
            else if(loginrv==Smartcard.PIN_LOCKED){
                atLeastOneWrongPIN = true;
                return 17;	
            }
            else{
                // Any other failure code from the token is treated as a wrong PIN.
                atLeastOneWrongPIN = true;
                return 14;
            }
                        
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Yanlış pin girildikten sonra kalan pin deneme hakkı sayısını döndürür.
     *
     *
     * @return		     Kalan deneme hakkı sayısı; kütüphane gclib.dll değilse -1;
     * 										durum uygun değilse 13; hata olursa 12.
     */
    public int hsmKalanPINDenemeHakSayisiAl(){
        try{
            // Only answers right after a failed login, while the session is still at status 3.
            if(status!=3 || !atLeastOneWrongPIN) return 13;
            // The remaining-tries flag is only read for one specific PKCS#11 library file name.
            // With any other library -1 comes back without calling the token.
            if(!pkcs11DLLFilename.equals("gclib.dll"))return -1;
            int trialCount = Smartcard.getUserLoginAttemptFlag(slotIndeks);
            return trialCount;
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Kök sertifika listesine bir sertifika ekler.
     *
     * @param shsSertifikaDosyasi		kok sertifika olarak eklenecek sertifikanın (.cer) uzantılı binary dosyası.
     *
     *
     * @return		Yüklendiyse 11, hata olursa 12.
     * @method      Verilen bir sertifika dosyasını okur ve com.pelnovia.x509.Certificate nesnesine çözer.
     */
    public int shsSertifikasiYukle(File shsSertifikaDosyasi){
        try{
            FileInputStream fis = new FileInputStream(shsSertifikaDosyasi);
            // available() is taken as the whole file size and filled by a single read, so the file
            // is expected to hold one binary DER certificate.
            byte[] shsCertBytes = new byte[fis.available()];
            fis.read(shsCertBytes);
            fis.close();
            // The loaded root also becomes shsCert, the current issuer candidate, until the next
            // check overwrites it.
            shsCert = new Certificate("shsCert");
            shsCert.decode(shsCertBytes);
            // Appended with no duplicate check, so loading the same root twice leaves two equal
            // entries. The loading order decides which root a search finds first.
            kokSertifikalar.addElement(shsCert);
            return 11;
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Kök sertifika listesine bir sertifika ekler.
     *
     * @param sertifikaByteDizisi	     kok sertifika olarak eklenecek sertifikanın byte[] dizisi.
     *
     *
     * @return		Yüklendiyse 11, hata olursa 12.
     * @method      Verilen byte dizisini com.pelnovia.x509.Certificate nesnesine çözer.
     */
    public int shsSertifikasiYukle(byte[] sertifikaByteDizisi){
        try{
            Certificate yeniShsCert = new Certificate("shsCert");
            yeniShsCert.decode(sertifikaByteDizisi);
            kokSertifikalar.addElement(yeniShsCert);
            return 11;
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Kok sertifikayı base 64 formatında bulunan dosyadan okuyarak yükler
     *
     * @param shsSertifikaDosyasiB64	Kok sertifika olarak eklenecek sertifikanın (.cer) base64 uzantılı dosyası
     *
     *
     * @return		Yüklendiyse 11, hata olursa 12.
     */
    public int shsSertifikasiBase64DosyadanYukle(File shsSertifikaDosyasiB64){
        try{
            FileReader freader = new FileReader(shsSertifikaDosyasiB64);
            BufferedReader bufread = new BufferedReader(freader);
            // Lines are joined without separators, and every line starting with five dashes is
            // skipped, which drops the PEM BEGIN and END markers. Any other text in the file stays
            // in the decoded input.
            String line = bufread.readLine();
            String coreInput="";
            while(line!=null){
                // "-----BEGIN/END" satırları atlanır
                if(!line.startsWith("-----")){
                    coreInput+=line;
                }
                line=bufread.readLine();
            }
            Base64 base64 = new Base64();
            // Base64 and certificate parsing errors both fall into the catch and give 12; nothing
            // is added to the roots in that case.
            byte[] shsCertBytes = base64.decode(coreInput);
            shsCert = new Certificate("shsCert");
            shsCert.decode(shsCertBytes);
            kokSertifikalar.addElement(shsCert);
            return 11;
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Karttaki sertifikanın kok sertifikalardan birisi tarafından imzalandığını ve bugün geçerli olduğunu sınar
     *
     *
     * @return   Sertifikanın durumunu belirten hata kodu:
     *                  durum uygun değilse 13,
     *                  kartta sertifika yok ise 16,
     *                  imzalayan kok sertifika bulunamadıysa veya zincir oluşmadıysa 15,
     *                  sertifika bugün geçerli değilse 18,
     *                  herhangi bir sıkıntı yok ise 11,
     *                  hata olursa 12.
     */
    public int hsmdekiSertifikayiDogrula(){

        try{
            // Runs only at status 4 with at least one root loaded. Once a success has moved the
            // status to 5, a second call returns 13 until hsmLogout and hsmLogin bring it back to
            // 4.
            if(kokSertifikalar==null||kokSertifikalar.size()==0||status!=4)
                return 13;

            // The default certificate is read from the token again instead of taken from the
            // cache, and a token without a certificate gives 16.
            if(hsmdenSertifikaOku()==null) return 16;
            boolean verif=false;
            // The first root in loading order that accepts the token certificate as its issuer is
            // kept in shsCert; later roots are not tried.
            for(int i=0;i<kokSertifikalar.size();i++){
                verif=SertifikaFabrikasi.verifyCertificate(karttakiSertifika,(Certificate)kokSertifikalar.elementAt(i));
                if(verif){
                    shsCert=(Certificate)kokSertifikalar.elementAt(i);
                    break;
                }
            }
            if(verif){                                
                // The chain is built upward from that issuer using only the loaded roots and must
                // end at a self-signed certificate. An empty chain means some link up to such a
                // certificate is missing from the list.
                sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);
                if(sonDogrulamaZincir.size()==0) return 15;

                // Validity is checked against the current clock, and only after the chain is
                // found. Only this success branch moves the status to 5, which unlocks signing.
                if(SertifikaFabrikasi.isCertificateValidAtGivenDate(karttakiSertifika,new Date())){
                    status = 5;
                    return 11;
                }else{
                    return 18;
                }
            }else{
                return 15;
            }
                        
        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * ID si verilen sertifikanın kok sertifikalardan birisi tarafından imzalandığını ve bugün geçerli olduğunu sınar
     *
     * @param sertifikaId Aranacak sertifika Id si.
     *
     * @return   Sertifikanın durumunu belirten hata kodu:
     *                  durum uygun değilse 13,
     *                  kartta sertifika yok ise 16,
     *                  imzalayan kok sertifika bulunamadıysa veya zincir oluşmadıysa 15,
     *                  sertifika bugün geçerli değilse 18,
     *                  herhangi bir sıkıntı yok ise 11,
     *                  hata olursa 12.
     */
    public int hsmdekiSertifikayiDogrula(byte[] sertifikaId){
        try{
            if(kokSertifikalar==null||kokSertifikalar.size()==0||status!=4)
                return 13;
            // Re-reading all certificates refreshes the array and also resets the default
            // certificate to the first entry before the ID is looked up.
            hsmdenTumSertifikalariOku();
            secilenSertifikaIndex = -1;
            // The loop does not stop at a match, so with duplicate IDs the last matching index is
            // selected.
            for(int i=0;i<tumSertifikalar.length;i++){
                if(areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) secilenSertifikaIndex = i;
            }
            // A found index stays selected even when the checks below fail, but ID-based signing
            // still needs the status 5 that only a full success gives.
            if(secilenSertifikaIndex==-1)return 16;

            boolean verif=false;
            for(int i=0;i<kokSertifikalar.size();i++){
                verif=SertifikaFabrikasi.verifyCertificate(tumSertifikalar[secilenSertifikaIndex].getCertificate(),(Certificate)kokSertifikalar.elementAt(i));
                if(verif){
                    shsCert=(Certificate)kokSertifikalar.elementAt(i);
                    break;
                }
            }
            if(verif){                                
                sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);
                if(sonDogrulamaZincir.size()==0) return 15;

                if(SertifikaFabrikasi.isCertificateValidAtGivenDate(tumSertifikalar[secilenSertifikaIndex].getCertificate(),new Date())){
                    status = 5;
                    return 11;
                }else{
                    return 18;
                }
            }else{
                return 15;
            }

        }catch(Exception exc){
            return 12;
        }
    }
        
    /** 
     * Karttaki sertifikada OCSP sorgusu yapar ve sorgusuna göre bir hata kodu döndürür
     *
     *
     * @return   OCSP sorgu sonucu hata kodu olarak:
     *                          Durum uygun değilse 13,
     *                          Sertifikanın kartta olmaması hata kodu 16,
     *                          İmzalayan kok sertifika bulunamadıysa veya zincir oluşmadıysa 552,
     *                          aksi halde OCSP sorgusunun sonuç kodu.
     */
    public int hsmdekiSertifikaOCSPSorgusuYap() throws OCSPException{

        // Status 3 to 5 is enough, so the token certificate can be queried before it has been
        // verified. The cached default certificate is used without reading the token again.
        if(status==0||status==1||status==2)return 13;
        if(kokSertifikalar==null||kokSertifikalar.size()==0)return 13;                                
        if(karttakiSertifika==null) return 16;

        boolean verif=false;
        // Issuer selection and chain building repeat the steps of hsmdekiSertifikayiDogrula, but a
        // missing root or chain is reported as 552 here instead of 15.
        for(int i=0;i<kokSertifikalar.size();i++){
            verif=SertifikaFabrikasi.verifyCertificate(karttakiSertifika,(Certificate)kokSertifikalar.elementAt(i));
            if(verif){
                shsCert=(Certificate)kokSertifikalar.elementAt(i);
                break;
            }
        }
        if(verif){                                
            sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);
            if(sonDogrulamaZincir.size()==0) return 552;

            // A null address makes ocspSorgusuYap take the OCSP address from the certificate's
            // Authority Information Access extension. The timeout and exception flag set on this
            // object are passed along, so this call can throw OCSPException instead of returning a
            // code.
            Vector sorguSonucVec=ocspSorgusuYap(karttakiSertifika,shsCert,null,baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
            int sorguSonuc = ((Integer)sorguSonucVec.elementAt(0)).intValue();
            // For a 561 answer carrying reason data, the result Vector holds the code, the reason
            // as an Integer, the Date and the response, in that order. A shorter 561 Vector
            // carries only the response, so the stored reason and date are reset.
            if(sorguSonuc==561 && sorguSonucVec.size()>2){
                ocspSonSorgudaIptalNedeni = ((Integer)sorguSonucVec.elementAt(1)).intValue();
                ocspSonSorgudaIptalTarihi=(Date)sorguSonucVec.elementAt(2);
            }else{
                ocspSonSorgudaIptalNedeni = 0;
                ocspSonSorgudaIptalTarihi=null;
            }

            // The three codes that come with a response are all stored as 572 in the last-error
            // field, while the method still returns the specific code.
            if(sorguSonuc==560 ||
                    sorguSonuc==561 ||
                    sorguSonuc==562
                    ){
                ocspSonSorgudaHataKodu = 572;
            }else{
                ocspSonSorgudaHataKodu = sorguSonuc;
            }
            return sorguSonuc;
        }else{
            return 552;
        }
    }
        
    /** 
     * ID si verilen sertifikada OCSP sorgusu yapar ve sorgusuna göre bir hata kodu döndürür
     *
     *
     * @param sertifikaId		 sorgusu yaplacak sertifikanın ID si
     *
     * @return   	OCSP sorgu sonucu hata kodu olarak:
     *                          Durum uygun değilse 13,
     *                          Sertifikanın kartta olmaması hata kodu 16,
     *                          İmzalayan kok sertifika bulunamadıysa veya zincir oluşmadıysa 552,
     *                          aksi halde OCSP sorgusunun sonuç kodu.
     */
    public int hsmdekiSertifikaOCSPSorgusuYap(byte[] sertifikaId)throws OCSPException{
        if(status==0||status==1||status==2)return 13;
        if(kokSertifikalar==null||kokSertifikalar.size()==0)return 13;                                
        // The selection is reset and searched among the certificates read at login; unlike the
        // ID-based verification, this method does not read the token again.
        secilenSertifikaIndex = -1;
        for(int i=0;i<tumSertifikalar.length;i++){
            if(areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) secilenSertifikaIndex = i;
        }
        if(secilenSertifikaIndex==-1)return 16;
        boolean verif=false;
        for(int i=0;i<kokSertifikalar.size();i++){
            verif=SertifikaFabrikasi.verifyCertificate(tumSertifikalar[secilenSertifikaIndex].getCertificate(),(Certificate)kokSertifikalar.elementAt(i));
            if(verif){
                shsCert=(Certificate)kokSertifikalar.elementAt(i);
                break;
            }
        }
        if(verif){                                
            sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);
            if(sonDogrulamaZincir.size()==0) return 552;

            Vector sorguSonucVec=ocspSorgusuYap(tumSertifikalar[secilenSertifikaIndex].getCertificate(),shsCert,null,baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
            int sorguSonuc = ((Integer)sorguSonucVec.elementAt(0)).intValue();
            if(sorguSonuc==561 && sorguSonucVec.size()>2){
                ocspSonSorgudaIptalNedeni = ((Integer)sorguSonucVec.elementAt(1)).intValue();
                ocspSonSorgudaIptalTarihi=(Date)sorguSonucVec.elementAt(2);
            }else{
                ocspSonSorgudaIptalNedeni = 0;
                ocspSonSorgudaIptalTarihi=null;
            }
            if(sorguSonuc==560 ||
                    sorguSonuc==561 ||
                    sorguSonuc==562
                    ){
                ocspSonSorgudaHataKodu = 572;
            }else{
                ocspSonSorgudaHataKodu = sorguSonuc;
            }
            return sorguSonuc;
        }else{
            return 552;
        }

    }
        
    /** 
     * ID si verilen sertifikada, verilen OCSP adresine sorgu yapar ve sorgusuna göre bir hata kodu döndürür
     *
     *
     * @param sertifikaId	      sorgusu yaplacak sertifikanın ID si
     * @param ocspAdresi    Sorgu yapılacak OCSP adresi
     *
     * @return   	OCSP sorgu sonucu hata kodu olarak:
     *                          Durum uygun değilse 13,
     *                          Sertifikanın kartta olmaması hata kodu 16,
     *                          İmzalayan kok sertifika bulunamadıysa veya zincir oluşmadıysa 552,
     *                          OCSP adresi verilmemişse 553,
     *                          aksi halde OCSP sorgusunun sonuç kodu.
     */
    public int hsmdekiSertifikaOCSPSorgusuYap(byte[] sertifikaId, String ocspAdresi)throws OCSPException{
        if(status==0||status==1||status==2)return 13;
        if(kokSertifikalar==null||kokSertifikalar.size()==0)return 13;                                
        secilenSertifikaIndex = -1;
        for(int i=0;i<tumSertifikalar.length;i++){
            if(areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) secilenSertifikaIndex = i;
        }
        if(secilenSertifikaIndex==-1)return 16;
        boolean verif=false;
        for(int i=0;i<kokSertifikalar.size();i++){
            verif=SertifikaFabrikasi.verifyCertificate(tumSertifikalar[secilenSertifikaIndex].getCertificate(),(Certificate)kokSertifikalar.elementAt(i));
            if(verif){
                shsCert=(Certificate)kokSertifikalar.elementAt(i);
                break;
            }
        }
        if(verif){                                
            sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);
            if(sonDogrulamaZincir.size()==0) return 552;
            // A null address is only rejected after the chain check, so an unknown root still
            // reports 552 first.
            if(ocspAdresi==null) return 553;
            // Unlike the overload without an address, the given address is used as it is, and the
            // certificate's own OCSP address is not consulted.
            Vector sorguSonucVec=ocspSorgusuYap(tumSertifikalar[secilenSertifikaIndex].getCertificate(),shsCert,ocspAdresi,baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
            int sorguSonuc = ((Integer)sorguSonucVec.elementAt(0)).intValue();
            if(sorguSonuc==561 && sorguSonucVec.size()>2){
                ocspSonSorgudaIptalNedeni = ((Integer)sorguSonucVec.elementAt(1)).intValue();
                ocspSonSorgudaIptalTarihi=(Date)sorguSonucVec.elementAt(2);
            }else{
                ocspSonSorgudaIptalNedeni = 0;
                ocspSonSorgudaIptalTarihi=null;
            }
            if(sorguSonuc==560 ||
                    sorguSonuc==561 ||
                    sorguSonuc==562
                    ){
                ocspSonSorgudaHataKodu = 572;
            }else{
                ocspSonSorgudaHataKodu = sorguSonuc;
            }
            return sorguSonuc;
        }else{
            return 552;
        }

    }
        
    /** 
     * Karttaki sertifikada CRL kontrolü  yapar ve sonucuna göre bir hata kodu döndürür
     *
     *
     * @return  CRL kontrolünün sonucu hata kodu olarak:
     *                  Durum uygun değilse 13,
     *                  Sertifikanın kartta olmaması hata kodu 16,
     *                  CRL indirilemediyse 260,
     *                  aksi halde CRL kontrolünün sonuç kodu.
     */
    public int hsmdekiSertifikaCRLKontroluYap(){
        // Only the status and the presence of roots are checked here. The CRL's issuer, signature,
        // freshness and the certificate's entry are checked in crlKontroluYap.
        if(status==0||status==1||status==2)return 13;
        if(kokSertifikalar==null||kokSertifikalar.size()==0)return 13;                                
        if(karttakiSertifika==null) return 16;

        // CRLFabrikasi.downloadCRL fetches the CRL for this certificate; any download failure
        // arrives as null and becomes 260.
        CertificateList crl = CRLFabrikasi.downloadCRL(karttakiSertifika);
        if(crl==null) return 260;

        // crlKontroluYap searches the roots again on its own, so shsCert and sonDogrulamaZincir
        // are overwritten by that search.
        return crlKontroluYap(karttakiSertifika,crl);
    }
        
    /** 
     * ID si verilen sertifikada CRL kontrolü  yapar ve sonucuna göre bir hata kodu döndürür
     *
     *
     * @param sertifikaId	 sorgusu yaplacak sertifikanın ID si
     *
     * @return  CRL kontrolünün sonucu hata kodu olarak:
     *                  Durum uygun değilse 13,
     *                  Sertifikanın kartta olmaması hata kodu 16,
     *                  CRL indirilemediyse 260,
     *                  aksi halde CRL kontrolünün sonuç kodu.
     */
    public int hsmdekiSertifikaCRLKontroluYap(byte[] sertifikaId){
        if(status==0||status==1||status==2)return 13;
        if(kokSertifikalar==null||kokSertifikalar.size()==0)return 13;                                
        secilenSertifikaIndex = -1;
        for(int i=0;i<tumSertifikalar.length;i++){
            if(areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) secilenSertifikaIndex = i;
        }
        if(secilenSertifikaIndex==-1)return 16;
        CertificateList crl = CRLFabrikasi.downloadCRL(tumSertifikalar[secilenSertifikaIndex].getCertificate());
        if(crl==null) return 260;
        return crlKontroluYap(tumSertifikalar[secilenSertifikaIndex].getCertificate(),crl);
    }

    /**
     * Same checks as crlKontroluYap, but the CRL comes from a local file. A missing or unreadable
     * file gives 260, and an exception while decoding or checking gives 261, where crlKontroluYap
     * gives 269.
     */
    public int hsmdekiSertifikaCRLKontroluYap(File crlDosyasi) {
        if (this.status == 0 || this.status == 1 || this.status == 2) {return 13;}
        if (this.kokSertifikalar == null || this.kokSertifikalar.size() == 0) {return 13;}
        if (this.karttakiSertifika == null) {return 16;}
        
        if (!crlDosyasi.exists()) {
            return 260;
        }
        else {
            CertificateList crl = new CertificateList("crl");
            byte[] crlBytes = null;
            try {
                FileInputStream fis = new FileInputStream(crlDosyasi);
                // available() is taken as the file length and filled in one read, as in the root
                // certificate loaders.
                crlBytes = new byte[fis.available()];
                fis.read(crlBytes);
                fis.close();
            }
            catch (Exception exc) {
                return 260;
            }
            try {
                crl.decode(crlBytes);
                boolean verif = false;
                for (int i=0;i<this.kokSertifikalar.size();i++) {
                    verif = SertifikaFabrikasi.verifyCertificate(this.karttakiSertifika,
                                                                 (Certificate)this.kokSertifikalar.elementAt(i));
                    if (verif) {
                        this.shsCert = (Certificate)this.kokSertifikalar.elementAt(i);
                        break;
                    }
                }
                if (verif) {
                    // A chain from the issuing root to a self-signed certificate inside the root
                    // list must exist before the CRL is examined; otherwise 262. Then the CRL
                    // issuer Name must equal the root's subject (263) and the CRL signature must
                    // be accepted with the root's key (264).
                    this.sonDogrulamaZincir = getHierarchyFromSet(this.shsCert, this.kokSertifikalar);
                    if (this.sonDogrulamaZincir.size() == 0) {
                        return 262;
                    }
                    
                    // crl sertifikamıza ait mi kontrolu yapılıyor
                    if (!crl.gettbsCertList().getissuer().isEqualTo(this.shsCert.gettbsCertificate().getsubject())) {
                        return 263;
                    }
                    // crl imzası dogrulaniyor
                    if (!CRLFabrikasi.verifyCRL(crl, this.shsCert)) {
                        return 264;
                    }
                    // After the issuer and signature checks, the CRL must still pass
                    // CRLFabrikasi.isCRLUptoDate (268) and then checkCRLPeriodWRTIssuerPeriod
                    // against the root (270). The first failing check decides the code.
                    if (!CRLFabrikasi.isCRLUptoDate(crl)) {
                        return 268;
                    }
                    if (!CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl, this.shsCert)) {
                        return 270;
                    }
                    // certificate listede var mi kontrol ediliyor
                    RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(this.karttakiSertifika, crl);
                    // A certificate absent from the CRL gives 266 and clears the stored reason and
                    // date. A listed certificate always gives 267, with the date and reason stored
                    // for the getters.
                    if (revcert == null) {
                        this.crlSonKontroldeIptalNedeni = 0;
                        this.crlSonKontroldeIptalTarihi  = null;
                        return 266;
                    }
                    else {
                        try {
                            // The revocation date may be encoded as GeneralizedTime or UTCTime.
                            // The GeneralizedTime cast is tried first, and a ClassCastException
                            // switches to UTCTime.
                            this.crlSonKontroldeIptalTarihi = (Date)((GeneralizedTime)revcert.getRevocationDate().getValue()).getValue();
                        }
                        catch (ClassCastException ccexc) {
                            this.crlSonKontroldeIptalTarihi = (Date)((UTCTime)revcert.getRevocationDate().getValue()).getValue(); 
                        }
                        Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
                        if (extReas != null) {
                            CRLReason crlReas = new CRLReason();
                            crlReas.decodeExtVal((byte [])extReas.getextnValue().getValue());
                            this.crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
                            return 267;
                        }
                        this.crlSonKontroldeIptalNedeni = 0;
                        return 267;
                    }
                }
                else { // eger shs dogrulanamamış ise shs sertifika zinciri bulunamamış demektir
                    return 262;
                }
            }
            catch (Exception exc) {
                return 261;
            }
        }
    }

    /**
     * Same as the File overload above, but the certificate is picked by ID from the certificates
     * read at login, and the selection stays on that index afterwards.
     */
    public int hsmdekiSertifikaCRLKontroluYap(File crlDosyasi, byte [] sertifikaId) {
        if (this.status == 0 || this.status == 1 || this.status == 2) {return 13;}
        if (this.kokSertifikalar == null || this.kokSertifikalar.size() == 0) {return 13;}
        
        this.secilenSertifikaIndex = -1;
        for (int i=0; i<this.tumSertifikalar.length; i++) {
            if (areByteArraysEqual(sertifikaId, this.tumSertifikalar[i].getIdBytes())) {
                this.secilenSertifikaIndex = i;
            }
        }
        if (this.secilenSertifikaIndex == -1) {return 16;}
        
        
        if (!crlDosyasi.exists()) {
            return 260;
        }
        else {
            CertificateList crl = new CertificateList("crl");
            byte[] crlBytes = null;
            try {
                FileInputStream fis = new FileInputStream(crlDosyasi);
                crlBytes = new byte[fis.available()];
                fis.read(crlBytes);
                fis.close();
            }
            catch (Exception exc) {
                return 260;
            }
            try {
                crl.decode(crlBytes);
                boolean verif = false;
                for (int i=0;i<this.kokSertifikalar.size();i++) {
                    verif = SertifikaFabrikasi.verifyCertificate(this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate(),
                                                                 (Certificate)this.kokSertifikalar.elementAt(i));
                    if (verif) {
                        this.shsCert = (Certificate)this.kokSertifikalar.elementAt(i);
                        break;
                    }
                }
                if (verif) {
                    this.sonDogrulamaZincir = getHierarchyFromSet(this.shsCert, this.kokSertifikalar);
                    if (this.sonDogrulamaZincir.size() == 0) {
                        return 262;
                    }
                    
                    // crl sertifikamıza ait mi kontrolu yapılıyor
                    if (!crl.gettbsCertList().getissuer().isEqualTo(this.shsCert.gettbsCertificate().getsubject())) {
                        return 263;
                    }
                    // crl imzası dogrulaniyor
                    if (!CRLFabrikasi.verifyCRL(crl, this.shsCert)) {
                        return 264;
                    }
                    if (!CRLFabrikasi.isCRLUptoDate(crl)) {
                        return 268;
                    }
                    if (!CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl, this.shsCert)) {
                        return 270;
                    }
                    // certificate listede var mi kontrol ediliyor
                    RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate(), crl);
                    if (revcert == null) {
                        this.crlSonKontroldeIptalNedeni = 0;
                        this.crlSonKontroldeIptalTarihi  = null;
                        return 266;
                    }
                    else {
                        try {
                            this.crlSonKontroldeIptalTarihi = (Date)((GeneralizedTime)revcert.getRevocationDate().getValue()).getValue();
                        }
                        catch (ClassCastException ccexc) {
                            this.crlSonKontroldeIptalTarihi = (Date)((UTCTime)revcert.getRevocationDate().getValue()).getValue(); 
                        }
                        Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
                        if (extReas != null) {
                            CRLReason crlReas = new CRLReason();
                            crlReas.decodeExtVal((byte [])extReas.getextnValue().getValue());
                            this.crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
                            return 267;
                        }
                        this.crlSonKontroldeIptalNedeni = 0;
                        return 267;
                    }
                }
                else { // eger shs dogrulanamamış ise shs sertifika zinciri bulunamamış demektir
                    return 262;
                }
            }
            catch (Exception exc) {
                return 261;
            }
        }
    }

    private Certificate hsmdenSertifikaOku() {
        try {
            // Only reads while a session is open (status 3 to 5). Outside that range the default
            // certificate is cleared and null comes back.
            if (this.status == 3 || this.status == 4 || this.status == 5) {
                byte [] certBytes = Smartcard.readCertificate(this.slotIndeks);
                // When the token returns no bytes, null is returned but the previously cached
                // default certificate stays in place.
                if (certBytes == null) {return null;}
                this.karttakiSertifika = new Certificate("cert");
                this.karttakiSertifika.decode(certBytes);
                return this.karttakiSertifika;
            }
            else {
                this.karttakiSertifika = null;
                return null;
            }
        }
        catch (Exception exc) {
            return null;
        }
    }

    private void hsmdenTumSertifikalariOku() {
        try {
            if (this.status == 3 || this.status == 4 || this.status == 5) {
                // The first entry replaces the default certificate only when the array is not
                // empty; an empty array keeps the previous default.
                this.tumSertifikalar = Smartcard.readAllCertificates(this.slotIndeks);
                if (this.tumSertifikalar.length > 0) {
                    this.karttakiSertifika = this.tumSertifikalar[0].getCertificate();
                }
            }
            else {
                this.tumSertifikalar  = null;
                this.karttakiSertifika = null;
            }
        }
        catch (Exception exc) {
            // Any failure, including a null array from the token, clears both the list and the
            // default certificate.
            this.tumSertifikalar    = null;
            this.karttakiSertifika = null;
        }
    }

    /**
     * Only the five literal OIDs equal to SHA_256, SHA_224, WHIRLPOOL, SHA_384 and SHA_512 are
     * accepted. Anything else, SHA_1 included, returns false and keeps the current digest. A null
     * argument throws NullPointerException.
     */
    public boolean imzaOzetAlgoritmasiBelirle(String algoritmaOID) {
        if (algoritmaOID.equals("2.16.840.1.101.3.4.2.1") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.4") ||
            algoritmaOID.equals("1.0.10118.3.0.55") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.2") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.3")) {
            this.imzaHashAlgoritmasi = algoritmaOID;
            return  true;
        }
        else {
            return false;
        }
    }

    /**
     * Accepts the same five OIDs as the signing digest, but stores them separately, so OCSP
     * requests and signatures can use different digests.
     */
    public boolean ocspOzetAlgoritmasiBelirle(String algoritmaOID) {
        if (algoritmaOID.equals("2.16.840.1.101.3.4.2.1") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.4") ||
            algoritmaOID.equals("1.0.10118.3.0.55") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.2") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.3")) {
            this.ocspHashAlgoritmasi = algoritmaOID;
            return true; 
        }
        else {
            return false;
        }
    }

    /**
     * A non-null MIME type makes the signature builders ask for a content-hints attribute carrying
     * it; null turns that attribute off for later signatures.
     */
    public void imzalanacakVeriTipiBelirle(String veriTipi) {
        this.tbsDataMimeType = veriTipi;
    }

    /**
     * The profile OID is always stored. The document address is set only for the three OIDs equal
     * to BTK_PROFIL_P2, P3 and P4, each to the matching BTK_PROFIL_URI constant. Any other OID
     * keeps the address from an earlier call, and null throws after null has been stored as the
     * profile.
     */
    public void imzaProfiliBelirle(String profilOid) {
        this.imzaProfili = profilOid;
        if (profilOid.equals("2.16.792.1.61.0.1.5070.3.1.1")){
            this.imzaProfilDokumaniURLAdresi = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070311.pdf";
        }else if (profilOid.equals("2.16.792.1.61.0.1.5070.3.2.1")){
            this.imzaProfilDokumaniURLAdresi = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070321.pdf";
        }else if (profilOid.equals("2.16.792.1.61.0.1.5070.3.3.1")){
            this.imzaProfilDokumaniURLAdresi = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070331.pdf";
        }
    }

    /**
     * Country and city are passed to CMSFabrikasi.signedAttributesOlustur for every later
     * signature until they are changed.
     */
    public void imzaSahibiUlkeBelirle(String ulke) {
        this.imzaSahibiUlke = ulke;
    }

    public void imzaSahibiSehirBelirle(String sehir) {
        this.imzaSahibiSehir = sehir;
    }

    /**
     * Commitment type OID kept as a string and passed, like the other settings, to every later
     * signature.
     */
    public void sorumlulukTipiBelirle(String sorumlulukTipiOid) {
        this.commitmentTypeOIDStr = sorumlulukTipiOid;
    }

    /**
     * Content identifier bytes kept by reference and passed unchanged to each signature built
     * afterwards.
     */
    public void icerikTanimlayiciVeriBelirle(byte [] icerikTanimlayici) {
        this.contentIdBytes = icerikTanimlayici;
    }

    /**
     * Stored as raw bytes and only decoded as a ContentTimeStamp when a signature is built. Bytes
     * that do not decode make that signing call return null. Counter signatures never include this
     * time-stamp.
     */
    public void icerikZamanDamgasiEkle(byte [] icerikZamanDamgasi) {
        this.contentTSTBytes = icerikZamanDamgasi;
    }

    /**
     * A fixed signing time stays in force for every later signature until it is set to null again.
     */
    public void imzaZamaniDisaridanBelirle(Date imzaZamani) {
        this.disaridanVerilenImzaZamani = imzaZamani;
    }

    public String hsmdeImzala(String imzalanacakVeri, boolean veriyiSonucaEkle){
        try {
            if (this.status != 5) {return null;}
            // The text is signed as its UTF-8 bytes, so a check with imzaDogrula(String, String)
            // must use the same text.
            byte [] sonucBytes = hsmdeImzala(imzalanacakVeri.getBytes("UTF-8"), veriyiSonucaEkle);
            if (sonucBytes == null) {return null;}
            // The DER signature is returned Base64 encoded; a null from the byte overload stays
            // null.
            return new Base64().encodeToString(sonucBytes, false);
        }
        catch (Exception exc) {
            return null;
        }
    }
    
    public byte[] hsmdeImzala(byte [] imzalanacakVeri, boolean veriyiSonucaEkle) {
        try {
            if (this.status != 5) {return null;}
            // The default certificate is read from the token again, and the token's default key
            // signs, because no certificate ID is passed down.
            Certificate cert = hsmdenSertifikaOku();
            // If the input bytes already decode as a SignedData ContentInfo, formCMSSignedData
            // adds a counter signature to it instead of signing the bytes as data. Failures inside
            // it return null, which the encode step turns into an exception and this method into
            // null.
            ContentInfo cinfo = formCMSSignedData(imzalanacakVeri, cert, veriyiSonucaEkle, null, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            return null;
        }
    }

    public String hsmdeImzala(String imzalanacakVeri, 
                              boolean   veriyiSonucaEkle, 
                              byte [] sertifikaId) {
        try {
            if (this.status != 5) {return null;}
            byte [] sonucBytes = hsmdeImzala(imzalanacakVeri.getBytes("UTF-8"), veriyiSonucaEkle, sertifikaId);
            if (sonucBytes == null) {return null;}
            return new Base64().encodeToString(sonucBytes, false);
        }
        catch (Exception exc) {
            return null;
        }
    }

    public byte[] hsmdeImzala(byte [] imzalanacakVeri, 
                              boolean   veriyiSonucaEkle, 
                              byte [] sertifikaId) {
        try {
            // Both status 5 and a selected index are required, and the ID must equal the selected
            // certificate's ID, so the same ID must have been used in the last ID-based lookup.
            // The ID-based OCSP and CRL methods also move the selection.
            if (this.status != 5 || this.secilenSertifikaIndex == -1) {return null;}
            // id doğrulanıyor
            if (!areByteArraysEqual(sertifikaId, this.tumSertifikalar[this.secilenSertifikaIndex].getIdBytes())) {
                return null;
            }
            // The certificate comes from the list read earlier, and its ID goes down to the token
            // so the matching key signs.
            Certificate cert = this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate();
            ContentInfo cinfo = formCMSSignedData(imzalanacakVeri, cert, veriyiSonucaEkle, sertifikaId, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            return null;
        }
    }

    /**
     * Signs a file by streaming it into the digest. The resulting SignedData is always detached,
     * so the file has to be supplied again for verification.
     */
    public byte[] hsmdeDosyaImzala(String dosyaAdi) {
        try {
            if (this.status != 5) {return null;}
            Certificate cert = hsmdenSertifikaOku();
            ContentInfo cinfo = formCMSSignedDataFromFileInput(dosyaAdi, cert, null, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public byte[] hsmdeDosyaImzala(String dosyaAdi, byte[] sertifikaId) {
        try {
            // Same status, selection and ID rules as the ID-based hsmdeImzala.
            if (this.status != 5 || this.secilenSertifikaIndex == -1) {return null;}
            // id doğrulanıyor
            if (!areByteArraysEqual(sertifikaId, this.tumSertifikalar[this.secilenSertifikaIndex].getIdBytes())) {
                return null;
            }
            Certificate cert = this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate();
            ContentInfo cinfo = formCMSSignedDataFromFileInput(dosyaAdi, cert, sertifikaId, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            return null;
        }
    }

    public int imzaDogrula(String imza, String orijinalVeri) {
        try {
            // The signature is Base64 text and the original text is hashed as UTF-8 bytes. A
            // Base64 or encoding failure returns 22.
            byte [] imzaBytes = new Base64().decode(imza);
            byte [] orijinalVeriBytes = orijinalVeri.getBytes("UTF-8");
            return imzaDogrula(imzaBytes, orijinalVeriBytes);
        }
        catch (Exception exc) {
            return 22;
        }
    }

    public int imzaDogrula(byte [] imza, byte [] orijinalVeri) {
        try {
            // Only the result code comes back; the signer certificate after it is dropped. The
            // chain of a successful check is left in sonDogrulamaZincir for the chain getters, and
            // non-null original data makes the check detached.
            Vector resultVec = verifyCMSSignedData(imza, orijinalVeri);
            return ((Integer)resultVec.elementAt(0)).intValue();
        }
        catch (Exception exc) {
            return 22;
        }
    }

    public int imzaDogrula(byte [] imza) {
        try {
            // Null original data makes the verifier hash the content embedded in the signature.
            Vector resultVec = verifyCMSSignedData(imza, null);
            return ((Integer)resultVec.elementAt(0)).intValue();
        }
        catch (Exception exc) {
            return 22;
        }
    }
    
    public int dosyaImzasiDogrula(byte [] imza, String orijinalVeriDosyasi) {
        try {
            // The data file is hashed in blocks during verification instead of being loaded whole.
            Vector resultVec = verifyCMSSignedDataFromFileInput(imza, orijinalVeriDosyasi);
            return ((Integer)resultVec.elementAt(0)).intValue();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return 22;
        }
    }

    public int imzaDogrulaOCSPCevabiKullan(byte [] imza, byte [] orijinalVeri, Date imzaZamani, byte [] ocspCevabi) {
        // imzaZamani is the moment the signature must have been valid at, and the OCSP bytes are
        // decoded as a BasicOCSPResponse.
        return verifySignatureUseOCSP(imza, orijinalVeri, imzaZamani, ocspCevabi);
    }
    
    public int imzaDogrulaOCSPCevabiKullan(byte [] imza, Date imzaZamani, byte [] ocspCevabi) {
        return verifySignatureUseOCSP(imza, null, imzaZamani, ocspCevabi);
    }

        // OCSP cevabi kullanarak imzayi dogrular
        // 20 --> OK, 22 --> exception, 27 --> OCSP cevabi bozuk, 28 --> OCSP cevap imzasi dogrulanamadi
        // 29 --> OCSP zincir kurulamadi, 71 --> OCSP cevap zamani imza zamanindan once
        // 72, 73, 74 --> OCSP sertifika durumu gecersiz, 79 --> zincirdeki sertifika CRL ile iptal edilmis
        // 80 --> zincirdeki sertifika icin uygun CRL yok, 81 --> sertifika imza zamaninda gecerli degil
        private int verifySignatureUseOCSP(byte[] imza, byte[] orijinalVeri,
                Date imzaZamani, byte[] ocspCevabi)
        {
                try
                {

                        // The ordinary CMS check runs first and also sets sonDogrulamaZincir,
                        // which the CA loop at the end depends on. Any result other than 20 is
                        // returned unchanged.
                        Vector resultVec = verifyCMSSignedData(imza, orijinalVeri);
                        int vres = ((Integer) resultVec.elementAt(0)).intValue();


                        if (vres == 20)
                        {

                                // For a countersigned input this is the deepest counter signer's
                                // certificate, because verifyCMSSignedData returns that signer's
                                // result on success.
                                Certificate signerCert = (Certificate) resultVec.elementAt(1);

                                //sertifikanin basit tarih gecerliliklerini kontrol et

                                Date certStart = null;
                                try
                                {
                                        // notBefore and notAfter may be UTCTime or
                                        // GeneralizedTime. The UTCTime cast is tried first, and a
                                        // ClassCastException falls back to GeneralizedTime.
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) utc.getValue();
                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) gtm.getValue();
                                }

                                Date certFinish = null;

                                try
                                {
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) utc.getValue();
                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) gtm.getValue();
                                }


                                // Both bounds are inclusive: a signing time equal to notBefore or
                                // notAfter passes. Outside the window the method returns 81
                                // without looking at the OCSP response, and a null signing time
                                // ends in the catch with 22.
                                if (certStart.compareTo(imzaZamani) <= 0
                                        && certFinish.compareTo(imzaZamani) >= 0)
                                {

                                        //OCSP cevabini obje haline getir
                                        BasicOCSPResponse basicResp = new BasicOCSPResponse("basicResp");

                                        try
                                        {
                                                // Supplied bytes that do not decode give 27.
                                                basicResp.decode(ocspCevabi);
                                        }
                                        catch (Exception dexc)
                                        {
                                                //bozuk OCSP cevabi
                                                return 27;
                                        }

                                        // OCSPFabrikasi.verifyBasicOCSPResponse must answer 550;
                                        // any other value becomes 28.
                                        if (OCSPFabrikasi.verifyBasicOCSPResponse(basicResp) != 550)
                                        {
                                                return 28;
                                        }

                                        //OCSP cevaplayici sertifikasi icin kok sertifikalara zincir kur
                                        Certificate ocspRespCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicResp);
                                        // The responder certificate taken from the response must
                                        // chain, through the loaded roots only, to a self-signed
                                        // root; otherwise 29.
                                        Vector ocspZincir = getHierarchyFromSet(ocspRespCert, kokSertifikalar);

                                        if (ocspZincir.size() == 0)
                                        {
                                                return 29;
                                        }

                                        Date respTime = OCSPFabrikasi.getResponseTimeFromResponse(basicResp);

                                        // The response must have been produced at or after the
                                        // signing time; an earlier response gives 71.
                                        if (respTime.compareTo(imzaZamani) < 0)
                                        {
                                                return 71;
                                        }

                                        // Only the first SingleResponse is examined, and a
                                        // response without any gives 27.
                                        if (basicResp.getTbsResponseData().getReponses().size() == 0)
                                        {
                                                return 27;
                                        }

                                        SingleResponse singleResp = (SingleResponse) basicResp.getTbsResponseData().getReponses().elementAt(0);

                                        // getCertStatusFromSingleResponse compares the entry with
                                        // the signer certificate. 570 becomes 72 and 562 becomes
                                        // 74, 561 is handled below as a revocation, and every
                                        // other status goes on to the CA checks.
                                        int certOcspStatus = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, signerCert);

                                        if (certOcspStatus == 570)
                                        {
                                                return 72;
                                        }

                                        if (certOcspStatus == 562)
                                        {
                                                return 74;
                                        }

                                        //revoke edilmis, imza tarihinde
                                        if (certOcspStatus == 561)
                                        {
                                                RevokedInfo revInfo = singleResp.getCertStatus().getRevokedInfo();

                                                // A revoked status without RevokedInfo is treated as
                                                // invalid (73).
                                                if (revInfo == null)
                                                {
                                                        return 73;
                                                }

                                                Date revokTime = (Date) revInfo.getRevocationTime().getValue();

                                                // Revocation only invalidates the signature when the
                                                // signing time is strictly after the revocation
                                                // time. For example, a revocation at 12:00 with
                                                // signing at 11:59, or at exactly 12:00, still
                                                // passes.
                                                if (imzaZamani.compareTo(revokTime) > 0)
                                                {
                                                        return 73;
                                                }
                                        }

                                        //zincirdeki diger sertifikalari kok CRL'ler ile kontrol et
                                        for (int i = 0; i < sonDogrulamaZincir.size() - 1; i++)
                                        {

                                                // Every chain certificate except the last is checked
                                                // against the root CRLs. For a chain [sub-CA, root]
                                                // the loop runs once and needs a CRL signed by the
                                                // root that covers the sub-CA. The last, self-signed
                                                // certificate is never looked up in a CRL.
                                                boolean siradakiCRLBulundu = false;

                                                // The first CRL that is accepted with the upper
                                                // certificate's key and fits the date window below
                                                // is used; later CRLs are not considered for that
                                                // certificate.
                                                for (int y = 0; y < kokCRLVec.size(); y++)
                                                {

                                                        //CRL imza dogrulama basarili
                                                        if (CRLFabrikasi.verifyCRL((CertificateList) kokCRLVec.elementAt(y),
                                                                (Certificate) sonDogrulamaZincir.elementAt(i + 1)))
                                                        {
                                                                // thisUpdate and nextUpdate are read with the same
                                                                // UTCTime-then-GeneralizedTime fallback as the
                                                                // certificate dates.
                                                                Date crlStart = null;
                                                                try
                                                                {
                                                                        UTCTime crlstUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlstGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstGN.getValue();
                                                                }


                                                                Date crlFinish = null;

                                                                try
                                                                {
                                                                        UTCTime crlfnUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlfnGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnGN.getValue();
                                                                }

                                                                // The CRL must have been issued no later than the
                                                                // checked certificate's notAfter and must still be
                                                                // current at the signing time. For example,
                                                                // thisUpdate on day 10 and nextUpdate on day 40 fit
                                                                // a CA expiring on day 50 and a signing time on day
                                                                // 30.
                                                                Certificate currentCACert = (Certificate) sonDogrulamaZincir.elementAt(i);

                                                                Date currentCAFinish = null;
                                                                try
                                                                {
                                                                        UTCTime utc = (UTCTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) utc.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime gtm = (GeneralizedTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) gtm.getValue();
                                                                }

                                                                //imza zamanina uygun CRL --> yanliz boyle bir CRL kullanilacak

                                                                if (crlStart.compareTo(currentCAFinish) <= 0
                                                                        && crlFinish.compareTo(imzaZamani) >= 0)
                                                                {

                                                                        // Once a fitting CRL is found, the certificate
                                                                        // counts as covered even if it then turns out to be
                                                                        // listed.
                                                                        siradakiCRLBulundu = true;

                                                                        //CRL icinde revoke edilmiş mi kontrolu
                                                                        if (CRLFabrikasi.isCertificateInCRL(currentCACert, (CertificateList) kokCRLVec.elementAt(y)) != null)
                                                                        {
                                                                                //revoke edilmiş, imza geçersiz
                                                                                return 79;
                                                                        }
                                                                        // A listed CA certificate rejects the signature with
                                                                        // 79 whatever its revocation time; otherwise the
                                                                        // search for this certificate ends at the first
                                                                        // fitting CRL.
                                                                        break;
                                                                }
                                                        }

                                                }


                                                //zincirde bu cini sertifikaya uygun CRL yok
                                                if (!siradakiCRLBulundu)
                                                {
                                                        // When no loaded CRL fits this certificate, the
                                                        // check fails with 80 rather than being skipped.
                                                        return 80;
                                                }

                                        }


                                        // Every check passed: the signer was valid at the signing
                                        // time, the OCSP answer was acceptable, and each CA below
                                        // the top is covered by a CRL that does not list it.
                                        return 20;

                                }


                                // The signer certificate's own validity window did not contain the
                                // signing time.
                                return 81; //tarih gecerlisiz

                        }

                        // Codes from the CMS check other than 20 pass through untouched.
                        return vres;

                }
                catch (Exception exc)
                {
                        exc.printStackTrace();
                        return 22;
                }
        }


        public int imzaDogrulaCRLKullan(byte[] imza, byte[] orijinalVeri,
                Date imzaZamani, byte[] crlByteDizisi)
        {

                
                // Same flow as the OCSP variant, except that the signer's status comes from the
                // supplied CRL bytes.
                return verifySignatureUseCRL(imza, orijinalVeri, imzaZamani, crlByteDizisi);


        }

        public int imzaDogrulaCRLKullan(byte[] imza,
                Date imzaZamani, byte[] crlByteDizisi)
        {

                
                return verifySignatureUseCRL(imza, null, imzaZamani, crlByteDizisi);


        }


        private int verifySignatureUseCRL(byte[] imza, byte[] orijinalVeri,
                Date imzaZamani, byte[] crlByteDizisi)
        {



                try
                {

                        // As in the OCSP variant, the CMS check has to run first, because it sets
                        // the chain whose first element must have signed the supplied CRL.
                        Vector resultVec = verifyCMSSignedData(imza, orijinalVeri);
                        int vres = ((Integer) resultVec.elementAt(0)).intValue();


                        if (vres == 20)
                        {

                                Certificate signerCert = (Certificate) resultVec.elementAt(1);

                                //sertifikanin basit tarih gecerliliklerini kontrol et                            


                                Date certStart = null;
                                try
                                {
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) utc.getValue();

                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) gtm.getValue();

                                }

                                Date certFinish = null;

                                try
                                {
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) utc.getValue();
                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) gtm.getValue();
                                }


                                // Same inclusive validity window as the OCSP variant; 81 when the
                                // signing time falls outside it.
                                if (certStart.compareTo(imzaZamani) <= 0
                                        && certFinish.compareTo(imzaZamani) >= 0)
                                {


                                        //CRL Islemleri


                                        //CRL i obje haline getir
                                        CertificateList crl = new CertificateList("crl");

                                        try
                                        {
                                                // CRL bytes that do not decode give 75. The CRL must
                                                // then be accepted with the first chain certificate,
                                                // which is the signer's direct issuer, or 76 is
                                                // returned.
                                                crl.decode(crlByteDizisi);

                                        }
                                        catch (Exception dexc)
                                        {

                                                //bozuk CRL dosyasi
                                                return 75;
                                        }



                                        //CRL imzasini zincirdeki ilk sertifika ile dogrula
                                        if (!CRLFabrikasi.verifyCRL(crl, (Certificate) sonDogrulamaZincir.elementAt(0)))
                                        {

                                                //imza dogrulamasinda hata
                                                return 76;
                                        }


                                        //CRL zamanlarina gore validity kontrolleri yap         


                                        Date signerCrlStart = null;
                                        try
                                        {
                                                UTCTime crlstUTC = (UTCTime) crl.gettbsCertList().getthisUpdate().getValue();
                                                signerCrlStart = (Date) crlstUTC.getValue();

                                        }
                                        catch (java.lang.ClassCastException ccexc)
                                        {
                                                GeneralizedTime crlstGN = (GeneralizedTime) crl.gettbsCertList().getthisUpdate().getValue();
                                                signerCrlStart = (Date) crlstGN.getValue();
                                        }

                                        Date signerCrlFinish = null;
                                        try
                                        {
                                                UTCTime crlstUTC = (UTCTime) crl.gettbsCertList().getnextUpdate().getValue();
                                                signerCrlFinish = (Date) crlstUTC.getValue();
                                        }
                                        catch (java.lang.ClassCastException ccexc)
                                        {
                                                GeneralizedTime crlstGN = (GeneralizedTime) crl.gettbsCertList().getnextUpdate().getValue();
                                                signerCrlFinish = (Date) crlstGN.getValue();
                                        }

                                        //CRL gecerliligi imza zamanindan once bitmis
                                        if (signerCrlFinish.compareTo(imzaZamani) < 0)
                                        {
                                                // The CRL has to stay current until the signing
                                                // time: a nextUpdate earlier than imzaZamani gives
                                                // 77.
                                                return 77;
                                        }

                                        //CRL sertifikanin gecerlilik suresi bittikten sonra yayinlanmis
                                        if (signerCrlStart.compareTo(certFinish) > 0)
                                        {
                                                // A CRL issued after the signer certificate expired
                                                // is also rejected with 77, so both timing failures
                                                // share one code.
                                                return 77;
                                        }

                                        // Revocation works as in the OCSP variant: only a
                                        // revocation strictly before the signing time gives 78.
                                        // This date is read trying UTCTime before GeneralizedTime.
                                        RevokedCertificate revCert = CRLFabrikasi.isCertificateInCRL(signerCert, crl);


                                        //revoke edilmis, imza tarihinde

                                        if (revCert != null)
                                        {
                                                Date revokTime = null;

                                                try
                                                {

                                                        revokTime = (Date) ((UTCTime) revCert.getRevocationDate().getValue()).getValue();
                                                }
                                                catch (java.lang.ClassCastException castExc)
                                                {
                                                        revokTime = (Date) ((GeneralizedTime) revCert.getRevocationDate().getValue()).getValue();
                                                }


                                                if (imzaZamani.compareTo(revokTime) > 0)
                                                {
                                                        return 78;
                                                }
                                        }



                                        //zincirdeki diger sertifikalari kok CRL'ler ile kontrol et
                                        for (int i = 0; i < sonDogrulamaZincir.size() - 1; i++)
                                        {

                                                // The CA loop is the same as in
                                                // verifySignatureUseOCSP, with the same 79 and 80
                                                // results and the same date window.
                                                boolean siradakiCRLBulundu = false;

                                                for (int y = 0; y < kokCRLVec.size(); y++)
                                                {

                                                        //CRL imza dogrulama basarili
                                                        if (CRLFabrikasi.verifyCRL((CertificateList) kokCRLVec.elementAt(y),
                                                                (Certificate) sonDogrulamaZincir.elementAt(i + 1)))
                                                        {
                                                                Date crlStart = null;
                                                                try
                                                                {
                                                                        UTCTime crlstUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlstGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstGN.getValue();
                                                                }


                                                                Date crlFinish = null;

                                                                try
                                                                {

                                                                        UTCTime crlfnUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlfnGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnGN.getValue();

                                                                }

                                                                Certificate currentCACert = (Certificate) sonDogrulamaZincir.elementAt(i);

                                                                Date currentCAFinish = null;
                                                                try
                                                                {
                                                                        UTCTime utc = (UTCTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) utc.getValue();

                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime gtm = (GeneralizedTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) gtm.getValue();

                                                                }

                                                                //imza zamanina uygun CRL --> yanliz boyle bir CRL kullanilacak

                                                                if (crlStart.compareTo(currentCAFinish) <= 0
                                                                        && crlFinish.compareTo(imzaZamani) >= 0)
                                                                {

                                                                        siradakiCRLBulundu = true;

                                                                        //CRL icinde revoke edilmiş mi kontrolu
                                                                        if (CRLFabrikasi.isCertificateInCRL(currentCACert, (CertificateList) kokCRLVec.elementAt(y)) != null)
                                                                        {
                                                                                //revoke edilmiş, imza geçersiz
                                                                                return 79;
                                                                        }
                                                                        break;
                                                                }
                                                        }

                                                }


                                                //zincirde bu cini sertifikaya uygun CRL yok
                                                if (!siradakiCRLBulundu)
                                                {
                                                        return 80;
                                                }

                                        }


                                        return 20;


                                }



                                return 81; //tarih gecerlisiz


                        }

                        return vres;

                }
                catch (Exception exc)
                {
                        // Unlike the OCSP variant, exceptions here return 22 without printing a
                        // stack trace.
                        return 22;
                }



        }


        public int durumBilgisiAl()
        {
                // Returns the raw state value described at the status field, which tells a caller
                // which setup step comes next.
                return status;
        }

        public int hsmLogout() //HSM oturum kapatma
        {
                try
                {

                        // Logout is allowed from status 4 or 5 and always returns to 3, so after
                        // the next login the certificate has to be checked again before signing.
                        if (this.status != 4 && this.status != 5)
                        {
                                return 13;
                        }

                        // The native logout result is not examined. The cached certificates and
                        // the selected index are kept and stay readable.
                        Smartcard.logout(slotIndeks);
                        this.status = 3;

                        return 11;


                }
                catch (Exception exc)
                {

                        return 12;
                }
        }

        public int hsmOturumuKapat() //HSM oturum sonlandirma
        {
                try
                {

                        if (this.status != 3 && this.status != 4 && this.status != 5)
                        {
                                return 13;
                        }

                        // The session is closed from any status from 3 to 5, dropping straight to
                        // 2 even while still logged in.
                        Smartcard.closeSession(slotIndeks);
                        this.status = 2;
                        this.atLeastOneWrongPIN = false;

                        // The cached certificates are dropped, so lookups give null until the next
                        // login reads them again. The selected index itself stays as it was and is
                        // reset by that login.
                        karttakiSertifika = null;
                        tumSertifikalar = null;

                        return 11;
                }
                catch (Exception exc)
                {
                        return 12;
                }
        }

        public int hsmIslemleriniSonlandir() //PKCS11 Baglantisini Sonlandirma
        {
                try
                {

                        if (this.status != 2)
                        {
                                return 13;
                        }

                        // Only from status 2, so an open session must be closed first. The status
                        // returns to 1 because the JNI library stays loaded, and a PKCS#11 library
                        // can then be loaded again.
                        Smartcard.finalizeSmartcard();
                        this.status = 1;
                        this.atLeastOneWrongPIN = false;

                        karttakiSertifika = null;
                        tumSertifikalar = null;

                        return 11;
                }
                catch (Exception exc)
                {

                        return 12;
                }
        }


        //imzanin icindeki veri tipindeki orijinal veriyi dondurur
        public byte[] orijinalVeriyiAl(byte[] imza)
        {
                try
                {

                        //belirsiz uzunluklu BER kodlamasini DER'e cevir
                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        ContentInfo ci = new ContentInfo("ci");
                        ci.decode(imza);

                        byte[] sdBytes = (byte[]) ci.getcontent().getValue();

                        SignedData sd = new SignedData("sd");
                        // These three setters declare that the SignedData arrives inside the
                        // context-specific [0] tag of ContentInfo.content. Each decode of a
                        // SignedData taken from a ContentInfo in this class repeats them.
                        sd.setTaggingMethod(2);
                        sd.setTagClass((byte) -128);
                        sd.setTagNumber(0);
                        sd.decode(sdBytes);

                        EncapsulatedContentInfo eci = sd.getEncapContentInfo();

                        // Only id-data content is returned. When the signature wraps another
                        // SignedData, null comes back, and temelOrijinalVeriyiAl is the method
                        // that reaches the inner data.
                        if (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1"))
                        {
                                return null;
                        }

                        byte[] origBytes = (byte[]) eci.getEncapsulatedContent().getValue();

                        return origBytes;

                }
                catch (Exception exc)
                {
                        return null;
                }
        }

        //dikey imzalarda en icteki imzanin orijinal verisini dondurur
        public byte[] temelOrijinalVeriyiAl(byte[] imza)
        {
                try
                {

                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        // For nested or countersigned input, the innermost entry of the list holds
                        // the data. For a plain signature the list is empty and the input is read
                        // directly.
                        Vector dikeyVec = dikeyImzalariAl(imza);

                        if (dikeyVec.size() > 0)
                        {
                                // The last list element is the innermost signature, because both
                                // list builders end with the deepest layer.
                                byte[] icImza = (byte[]) dikeyVec.elementAt(dikeyVec.size() - 1);
                                return orijinalVeriyiAl(icImza);
                        }

                        return orijinalVeriyiAl(imza);

                }
                catch (Exception exc)
                {
                        exc.printStackTrace();
                        return null;
                }
        }

        public Vector dikeyImzalariAl(byte[] imza)
        {
                try
                {

                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        // Counter signatures take priority: when any exist, the list of their
                        // separated signatures is returned and nested SignedData content is not
                        // examined.
                        int cc = countCounterSignatures(imza);

                        if (cc > 0)
                        {
                                // That list holds one ContentInfo per counter signature except the
                                // deepest, ordered from deep to shallow, followed by the base
                                // signature with all counter signatures removed.
                                return getCounterSignaturesList(imza);
                        }

                        ContentInfo ci = new ContentInfo("ci");
                        ci.decode(imza);

                        byte[] sdBytes = (byte[]) ci.getcontent().getValue();

                        SignedData sd = new SignedData("sd");
                        sd.setTaggingMethod(2);
                        sd.setTagClass((byte) -128);
                        sd.setTagNumber(0);
                        sd.decode(sdBytes);

                        EncapsulatedContentInfo eci = sd.getEncapContentInfo();

                        // The outer signature itself is not part of the result; only SignedData
                        // layers found inside its content are added.
                        byte[] origBytes = (byte[]) eci.getEncapsulatedContent().getValue();

                        Vector resultVec = new Vector();
                        byte[] innerBytes = origBytes;

                        ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");

                        //icerik de bir SignedData ise ic ice imzalari sirayla ac
                        boolean finished;

                        // Nesting is recognised only by the id-signedData content type; any other
                        // content type leaves the list empty.
                        if (((String) eci.getEncapsulatedContentType().getValue()).equals((String) idSignedData.getValue()))
                        {
                                finished = false;
                        }
                        else
                        {
                                finished = true;
                        }

                        while (!finished)
                        {
                                try
                                {

                                        SignedData innerSd = new SignedData("innerSd");
                                        // Inner layers are plain SignedData SEQUENCEs stored as
                                        // octets, so they are decoded without the [0] tag settings
                                        // used for the outer ContentInfo.
                                        innerSd.decode(innerBytes);

                                        //ic imzayi ContentInfo icine sararak listeye ekle
                                        ContentInfo resCinfo = new ContentInfo("resCinfo");
                                        // Each inner layer is wrapped in a new ContentInfo, so the
                                        // list entries can be handed to the other methods here
                                        // that expect a ContentInfo.
                                        resCinfo.setcontentType(idSignedData);

                                        Any contSignedData = new Any("contSignedData", innerSd);
                                        resCinfo.setcontent(contSignedData);
                                        resCinfo.commitElementUpdate();

                                        resultVec.addElement(resCinfo.getEncoded());

                                        EncapsulatedContentInfo innerEci = innerSd.getEncapContentInfo();

                                        // The loop goes one layer deeper while the content type
                                        // stays id-signedData. An exception at any depth discards
                                        // the whole list and returns null.
                                        if (((String) innerEci.getEncapsulatedContentType().getValue()).equals((String) idSignedData.getValue()))
                                        {
                                                innerBytes = (byte[]) innerEci.getEncapsulatedContent().getValue();
                                                continue;
                                        }

                                        finished = true;

                                }
                                catch (Exception exc)
                                {
                                        exc.printStackTrace();
                                        return null;
                                }
                        }

                        return resultVec;

                }
                catch (Exception exc)
                {
                        exc.printStackTrace();
                        return null;
                }
        }

        public Vector paralelImzalariAl(byte[] imza)
        {
                try
                {

                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        // Each SignerInfo becomes its own ContentInfo that shares the content,
                        // digest algorithms, certificates and CRLs of the input.
                        return extractParallelSignatures(imza);

                }
                catch (Exception exc)
                {
                        exc.printStackTrace();
                        return null;
                }
        }

        public byte[] paralelImzalariBirlestir(Vector paralelImzalar)
        {
                // The inputs are decoded as they are given, without the indefinite-length
                // conversion that the other entry points apply.
                return mergeParallelSignatures(paralelImzalar);
        }


        public String sertifikaninSeriNumarasiniAl()
        {
                // The serial number is returned in decimal; a serial of hex 0x1F, for example,
                // comes back as "31".
                if (karttakiSertifika != null)
                {
                        BigInteger serial = (BigInteger) karttakiSertifika.gettbsCertificate().getserialNumber().getValue();
                        return serial.toString();
                }

                return null;
        }

        public String sertifikaninSeriNumarasiniAl(byte[] sertifikaId)
        {
                // The ID-based getters from here on share one pattern: the first certificate with
                // matching ID bytes answers, and both an unknown ID and a list that was never read
                // give null.
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        BigInteger serial = (BigInteger) tumSertifikalar[i].getCertificate().gettbsCertificate().getserialNumber().getValue();
                                        return serial.toString();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiIsimAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getCN();
                }

                return null;
        }

        public String sertifikaSahibiIsimAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getCN();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiTanimlayiciNumarasiAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getSerialNo();
                }

                return null;
        }

        public String sertifikaSahibiTanimlayiciNumarasiAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getSerialNo();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiUlkeKoduAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getC();
                }

                return null;
        }

        public String sertifikaSahibiUlkeKoduAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getC();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiSehirAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getL();
                }

                return null;
        }

        public String sertifikaSahibiSehirAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getL();
                                }
                        }

                        return null;
                }

                return null;
        }

	public String sertifikaSahibiKurumAl() {
		if (karttakiSertifika != null) {
			return karttakiSertifika.gettbsCertificate().getsubject().getO();
		}
		else {
			return null;
		}
	}

	
	public String sertifikaSahibiKurumAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getO();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}
	
	
	public String sertifikaKokIsimAl() {
		if (karttakiSertifika != null) {
			// Reads getCN from the issuer Name of the token certificate, which names its direct
			// issuer.
			return karttakiSertifika.gettbsCertificate().getissuer().getCN();
		}
		else {
			return null;
		}
	}

	
	public String sertifikaKokIsimAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					return tumSertifikalar[i].getCertificate().gettbsCertificate().getissuer().getCN();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	public byte [] sertifikaKokDNAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					// Returns the DER encoding of the issuer Name, which can be compared byte for
					// byte with another certificate's encoded subject.
					return tumSertifikalar[i].getCertificate().gettbsCertificate().getissuer().getEncoded();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	public Date sertifikaGecerlilikBaslangicAl() {
		if (karttakiSertifika != null) {
			UTCTime utc = (UTCTime) karttakiSertifika.gettbsCertificate().getvalidity().getnotBefore().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	public Date sertifikaGecerlilikBaslangicAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					UTCTime utc = (UTCTime) tumSertifikalar[i].getCertificate().gettbsCertificate().getvalidity().getnotBefore().getValue();
					return (Date) utc.getValue();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	public Date sertifikaGecerlilikBitisAl() {
		if (karttakiSertifika != null) {
			UTCTime utc = (UTCTime) karttakiSertifika.gettbsCertificate().getvalidity().getnotAfter().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	public Date sertifikaGecerlilikBitisAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					UTCTime utc = (UTCTime) tumSertifikalar[i].getCertificate().gettbsCertificate().getvalidity().getnotAfter().getValue();
					return (Date) utc.getValue();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	public boolean sertifikaNitelikKontroluYap() {
		if (karttakiSertifika != null) {
			// 1.3.6.1.5.5.7.1.3 is the qcStatements extension. The certificate passes only when
			// both fixed statement IDs are present among its statements, in any order, and a
			// missing extension gives false.
			Extension qcExt = karttakiSertifika.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
			if (qcExt == null) {
				return false;
			}
			QCStatements qcs = new QCStatements();
			qcs.decodeExtVal((byte [])qcExt.getextnValue().getValue());
			Vector statsVec = qcs.getStatements();
			boolean etsiIDExists = false; 
			boolean tkIDExists = false; 
			for (int i = 0; i < statsVec.size(); i++) {
				QCStatement qctemp = (QCStatement)statsVec.elementAt(i);
				if (((String)(qctemp.getStatementId().getValue())).equals("0.4.0.1862.1.1")) {
					etsiIDExists = true;
				}
				if (((String)(qctemp.getStatementId().getValue())).equals("2.16.792.1.61.0.1.5070.1.1")) {
					tkIDExists = true;
				}
				
			}
			if (etsiIDExists && tkIDExists) {
				return true;
			}
			return false;						
		}
		else {
			return false;
		}
	}

	
	public boolean sertifikaNitelikKontroluYap(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					Extension qcExt = tumSertifikalar[i].getCertificate().gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
					if (qcExt == null) {
						return false;
					}
					QCStatements qcs = new QCStatements();
					qcs.decodeExtVal((byte [])qcExt.getextnValue().getValue());
					Vector statsVec = qcs.getStatements();
					boolean etsiIDExists = false; 
					boolean tkIDExists = false; 
					for (int j = 0; j < statsVec.size(); j++) {
						QCStatement qctemp = (QCStatement)statsVec.elementAt(j);
						if (((String)(qctemp.getStatementId().getValue())).equals("0.4.0.1862.1.1")) {
							etsiIDExists = true;
						}
						if (((String)(qctemp.getStatementId().getValue())).equals("2.16.792.1.61.0.1.5070.1.1")) {
							tkIDExists = true;
						}
						
					}
					if (etsiIDExists && tkIDExists) {
						return true;
					}
					return false;						
				}				
			}
			return false;
		}
		else {
			return false;
		}
	}
	
	
	public byte [] imzadanSertifikaAl(byte [] imza) {
		// The signer certificate is looked for among the certificates embedded in the signature.
		// For a countersigned input it is the deepest counter signer's certificate, not the
		// original signer's.
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.getEncoded();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSeriNumarasiAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			BigInteger serial = (BigInteger) signerCert.gettbsCertificate().getserialNumber().getValue();
			return serial.toString();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiIsimAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getCN();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiTanimlayiciNoAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getSerialNo();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiUlkeKoduAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getC();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiSehirAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getL();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiKurumAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getO();
		}
		else {
			return null;
		}
	}

	
	public String imzadanOlusturmaZamaniniAl(byte [] imza) {
		// Returns the signing-time attribute as day.month.year hours:minutes:seconds, or null when
		// it is absent or cannot be read.
		return extractSigningTimeFromCMSSignedData(imza);
	}

	
	public Date imzadanSertifikaGecerlilikBaslangicAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	public Date imzadanSertifikaGecerlilikBitisAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	public boolean imzadanSertifikaNitelikKontroluYap(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			Extension qcExt = signerCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
			if (qcExt == null) {
				return false;
			}
			QCStatements qcs = new QCStatements();
			qcs.decodeExtVal((byte [])qcExt.getextnValue().getValue());
			Vector statsVec = qcs.getStatements();
			boolean etsiIDExists = false; 
			boolean tkIDExists = false; 
			for (int i = 0; i < statsVec.size(); i++) {
				QCStatement qctemp = (QCStatement)statsVec.elementAt(i);
				if (((String)(qctemp.getStatementId().getValue())).equals("0.4.0.1862.1.1")) {
					etsiIDExists = true;
				}
				if (((String)(qctemp.getStatementId().getValue())).equals("2.16.792.1.61.0.1.5070.1.1")) {
					tkIDExists = true;
				}
				
			}
			if (etsiIDExists && tkIDExists) {
				return true;
			}
			return false;						
		}
		else {
			return false;
		}
	}


	public int imzadanSertifikaOCSPSorgusuYap(byte [] imza) throws OCSPException {
		// A signature without an identifiable signer certificate gives 551 before any network
		// access.
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			return 551;
		}
		// The issuer is first looked for among the embedded certificates, taking the first one
		// that accepts the signer.
		Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
		if (issuerCert == null) {
			// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
			for (int i = 0; i < kokSertifikalar.size(); i++) {
				// Without an embedded issuer the loaded roots are tried. This loop does not stop
				// at a match, so the last accepting root is used.
				if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
					issuerCert = (Certificate)kokSertifikalar.elementAt(i);
				}
			}
		}
		if (issuerCert == null) {
			return 552;
		}
		// The OCSP address always comes from the signer certificate's own extension here.
		Vector sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, null, baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
		int sorguSonuc = ((Integer) (sorguSonucVec.elementAt(0))).intValue();
		if ((sorguSonuc == 561) && (sorguSonucVec.size() > 2)) {
			ocspSonSorgudaIptalNedeni = ((Integer) (sorguSonucVec.elementAt(1))).intValue();
			ocspSonSorgudaIptalTarihi = (Date) (sorguSonucVec.elementAt(2));			
		}
		else {
			ocspSonSorgudaIptalNedeni = 0;
			ocspSonSorgudaIptalTarihi = null;						
		}
		if ((sorguSonuc == 560) || (sorguSonuc == 561) || (sorguSonuc == 562)) {
			ocspSonSorgudaHataKodu = 572;
		}
		else {
			ocspSonSorgudaHataKodu = sorguSonuc;			
		}
		return sorguSonuc;
	}
	
	
	public byte [] imzadanSertifikaOCSPSorgusuYapTumCevabiVer(byte [] imza) throws OCSPException {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			ocspSonSorgudaHataKodu = 551;
			return null;
		}
		// Works like imzadanSertifikaOCSPSorgusuYap but returns the encoded BasicOCSPResponse, and
		// keeps the status only in the last-error field.
		Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
		if (issuerCert == null) {
			// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
			for (int i = 0; i < kokSertifikalar.size(); i++) {
				if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
					issuerCert = (Certificate)kokSertifikalar.elementAt(i);
				}
			}
		}
		if (issuerCert == null) {
			ocspSonSorgudaHataKodu = 552;
			return null;
		}
		Vector sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, null, baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
		int sorguSonuc = ((Integer) (sorguSonucVec.elementAt(0))).intValue();
		// A response comes back only for codes 560, 561 and 562; every other code is stored as the
		// last error and null is returned.
		if ((sorguSonuc == 560) || (sorguSonuc == 561) || (sorguSonuc == 562)) {
			ocspSonSorgudaHataKodu = 572;
			// A two-element result is [code, response], which covers 560, 562 and a 561 without
			// reason data.
			if (sorguSonucVec.size() == 2) {
				return ((BasicOCSPResponse) (sorguSonucVec.elementAt(1))).getEncoded();
			}
			// A longer 561 result is [code, reason, date, response], so the response sits at index
			// 3. Only in that case are the revocation reason and date stored; otherwise they keep
			// their old values.
			if (sorguSonuc == 561) {
				ocspSonSorgudaIptalNedeni = ((Integer) (sorguSonucVec.elementAt(1))).intValue();
				ocspSonSorgudaIptalTarihi = (Date) (sorguSonucVec.elementAt(2));							
			}
			return ((BasicOCSPResponse) (sorguSonucVec.elementAt(3))).getEncoded();
		}
		else {
			ocspSonSorgudaHataKodu = sorguSonuc;
		}
		return null;
	}
	
	
	/**
	 * Same as above, but the query goes to the given address as it is, and this overload declares
	 * a general Exception.
	 */
	public byte [] imzadanSertifikaOCSPSorgusuYapTumCevabiVer(byte [] imza, String ocspAdresi) throws Exception {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			ocspSonSorgudaHataKodu = 551;
			return null;
		}
		Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
		if (issuerCert == null) {
			// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
			for (int i = 0; i < kokSertifikalar.size(); i++) {
				if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
					issuerCert = (Certificate)kokSertifikalar.elementAt(i);
				}
			}
		}
		if (issuerCert == null) {
			ocspSonSorgudaHataKodu = 552;
			return null;
		}
		Vector sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, ocspAdresi, baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
		int sorguSonuc = ((Integer) (sorguSonucVec.elementAt(0))).intValue();
		if ((sorguSonuc == 560) || (sorguSonuc == 561) || (sorguSonuc == 562)) {
			ocspSonSorgudaHataKodu = 572;
			if (sorguSonucVec.size() == 2) {
				return ((BasicOCSPResponse) (sorguSonucVec.elementAt(1))).getEncoded();
			}
			if (sorguSonuc == 561) {
				ocspSonSorgudaIptalNedeni = ((Integer) (sorguSonucVec.elementAt(1))).intValue();
				ocspSonSorgudaIptalTarihi = (Date) (sorguSonucVec.elementAt(2));							
			}
			return ((BasicOCSPResponse) (sorguSonucVec.elementAt(3))).getEncoded();
		}
		else {
			ocspSonSorgudaHataKodu = sorguSonuc;
		}
		return null;
	}
	
	
	public int imzadanSertifikaCRLKontroluYap(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			return 265;
		}
		// The CRL is downloaded for the signer certificate and then checked by crlKontroluYap,
		// which needs a loaded root that directly accepts the signer.
		CertificateList crl = CRLFabrikasi.downloadCRL(signerCert);
		if (crl == null) {
			return 260;
		}
		return crlKontroluYap(signerCert, crl);		
	}
	
	
	public int imzadanSertifikaCRLKontroluYap(byte [] imza, File crlDosyasi) {
		// Unlike the token-based File overloads, an embedded issuer is preferred and no chain
		// through the roots is built; the CRL is checked against that issuer alone.
		if (! crlDosyasi.exists()) {
			return 260;
		}
		CertificateList crl = new CertificateList("crl");
		byte [] crlBytes = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(crlDosyasi);
			// As elsewhere, the file length is taken from available() and read in one call.
			crlBytes = new byte[fis.available()];
			fis.read(crlBytes);
			fis.close();
		} catch (Exception exc) {
			return 260;
		}
		try {
			crl.decode(crlBytes);
			// A signer that cannot be found gives 265. An issuer missing from both the embedded
			// certificates and the roots gives 262.
			Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
			if (signerCert == null) {
				return 265;
			}
			Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
			if (issuerCert == null) {
				// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
				for (int i = 0; i < kokSertifikalar.size(); i++) {
					if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
						issuerCert = (Certificate)kokSertifikalar.elementAt(i);
					}
				}
			}
			if (issuerCert == null) {
				return 262;
			}
			// Checks and codes follow the same order as crlKontroluYap: issuer name 263, signature
			// 264, isCRLUptoDate 268 and issuer period 270. Exceptions give 261.
			if (! crl.gettbsCertList().getissuer().isEqualTo(issuerCert.gettbsCertificate().getsubject())) {
				return 263;
			}
			if (! CRLFabrikasi.verifyCRL(crl, issuerCert)) {
				return 264;
			}
			if (! CRLFabrikasi.isCRLUptoDate(crl)) {
				return 268;
			}
			if (! CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl, issuerCert)) {
				return 270;
			}
			// 266 for an unlisted certificate, which also clears the stored reason and date; 267
			// for a listed one, with both stored.
			RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(signerCert, crl);
			if (revcert == null) {
				crlSonKontroldeIptalNedeni = 0;
				crlSonKontroldeIptalTarihi = null;
				return 266;
			}
			else {
				// Iptal tarihi GeneralizedTime ya da UTCTime olarak gelebilir
				try {
					crlSonKontroldeIptalTarihi = (Date) ((GeneralizedTime) revcert.getRevocationDate().getValue()).getValue();
				} catch (ClassCastException ccexc) {
					crlSonKontroldeIptalTarihi = (Date) ((UTCTime) revcert.getRevocationDate().getValue()).getValue();
				}
				Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
				if (extReas != null) {
					CRLReason crlReas = new CRLReason();
					crlReas.decodeExtVal((byte [])extReas.getextnValue().getValue());
					crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
				} else {
					crlSonKontroldeIptalNedeni = 0;					
				}
				return 267;
			}			
			
		} catch (Exception exc) {
			return 261;
		}				
	}
	
	
	public byte [] imzadanIcerikZamanDamgasiOku(byte [] imzaBytes) {
		try {
			// The first two bytes 0x30 0x80 mark an indefinite-length outer SEQUENCE. Any other
			// input is used as given.
			if (imzaBytes[0] == 0x30 && imzaBytes[1] == (byte)0x80) {
				// Indefinite length BER formatinda ciktisi geliyor CMS in
				// Onu sadece o durumda DER e cevirelim (eger boyle degilse nasil olsa hata verir zaten baska bir yerde)
				imzaBytes = convertFromIndefiniteLengthBERToDER(imzaBytes);
			}
			
			// The attribute is read from the last SignerInfo that CMSFabrikasi finds, and
			// 1.2.840.113549.1.9.16.2.20 is the content time-stamp attribute; when it is absent,
			// null comes back.
			SignerInfo lastSinfo = CMSFabrikasi.extractLastSignerInfoFromCMSSignedData(imzaBytes);
			Attribute attContentTimeStamp = CMSFabrikasi.imzadaSignedAttributeBul(lastSinfo, "1.2.840.113549.1.9.16.2.20");
			if (attContentTimeStamp == null) {
				return null;
			}
			// Only the first value of the attribute is used. It is decoded and encoded again, so
			// malformed contents end in the catch and return null.
			Any contentTimestampAttVal = (Any) ((Vector) attContentTimeStamp.getvalues().getValue()).elementAt(0);
			
			ContentTimeStamp cts = new ContentTimeStamp();
			cts.decode(((byte []) contentTimestampAttVal.getValue()));
			
			return cts.getEncoded();
			
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}		
	}
	
	
	public String imzadanProfilNesneTanimlayiciOku(byte [] imzaBytes) {
		try {
			if (imzaBytes[0] == 0x30 && imzaBytes[1] == (byte)0x80) {
				// Indefinite length BER formatinda ciktisi geliyor CMS in
				// Onu sadece o durumda DER e cevirelim (eger boyle degilse nasil olsa hata verir zaten baska bir yerde)
				imzaBytes = convertFromIndefiniteLengthBERToDER(imzaBytes);
			}
			
			SignerInfo lastSinfo = CMSFabrikasi.extractLastSignerInfoFromCMSSignedData(imzaBytes);
			// 1.2.840.113549.1.9.16.2.15 is the signature-policy-identifier attribute. A value
			// that is not a SignaturePolicyId makes the cast below fail and ends in the catch with
			// null.
			Attribute attSignaturePolicyId = CMSFabrikasi.imzadaSignedAttributeBul(lastSinfo, "1.2.840.113549.1.9.16.2.15");
			if (attSignaturePolicyId == null) {
				return null;
			}
			Any signaturePolicyIdAttVal = (Any) ((Vector) attSignaturePolicyId.getvalues().getValue()).elementAt(0);
			
			SignaturePolicyIdentifier spid = new SignaturePolicyIdentifier();
			spid.decode(((byte []) signaturePolicyIdAttVal.getValue()));

			SignaturePolicyId pid = (SignaturePolicyId) spid.getValue();
			
			// Returns the policy OID as a dotted string, in the same form as BTK_PROFIL_P2 and its
			// siblings.
			return (String)pid.getSigPolicyIdentifier().getValue();
			
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}		
	}
	
	
	public int sonOCSPSorgusunaGoreIptalNedeniniAl() {
		// These getters only expose the fields recorded by the last OCSP or CRL call; before any
		// such call they give 0 or null.
		return ocspSonSorgudaIptalNedeni;
	}

	
	public Date sonOCSPSorgusunaGoreIptalTarihiniAl() {
		return ocspSonSorgudaIptalTarihi;
	}

	
	public int sonOCSPSorgusuHataKodunuAl() {
		return ocspSonSorgudaHataKodu;
	}
	

	public int sonCRLKontroluneGoreIptalNedeniniAl() {
		return crlSonKontroldeIptalNedeni;
	}
	

	public Date sonCRLKontroluneGoreIptalTarihiniAl() {
		return crlSonKontroldeIptalTarihi;
	}

    public int sonDogrulamadanKokAltKokSayisiAl() {
        // Size of the chain stored by the last chain-building step, which can be an empty list
        // after a failed one. The field is null until the first such step.
        return sonDogrulamaZincir.size();
    }

    public byte[] sonDogrulamadanKokAltKokSertifikaAl(int indeks) {
        // Index 0 is the direct issuer of the last checked certificate and the highest index is
        // the self-signed top; indexes out of range give null.
        if(indeks >= 0 && indeks < sonDogrulamaZincir.size()) {
            @SuppressWarnings("unchecked")
            Certificate kokAltKok = (Certificate) sonDogrulamaZincir.elementAt(indeks);
            return kokAltKok.getEncoded();
        }
        else {
            return null;
        }
    }

    public int shsSertifikalariIcinCRLYukle(File shsCrlDosyasi) {
        try {
            // CRLs are parsed but not verified when loaded; their signatures are only checked when
            // a signature check searches this list. Duplicates are appended as they are.
            FileInputStream fis = new FileInputStream(shsCrlDosyasi);
            byte[] crlBytes = new byte[fis.available()];
            fis.read(crlBytes);
            fis.close();
            CertificateList crl = new CertificateList("crl");
            crl.decode(crlBytes);
            @SuppressWarnings("unchecked")
            Vector tmp = kokCRLVec;
            tmp.addElement(crl);
            return 11;
        } catch (Exception exc) {
            return 12;
        }
    }

    public int shsSertifikalariIcinCRLYukle(byte[] shsCrlDosyasiByteDizisi) {
        try {
            CertificateList crl = new CertificateList("crl");
            crl.decode(shsCrlDosyasiByteDizisi);
            @SuppressWarnings("unchecked")
            Vector tmp = kokCRLVec;
            tmp.addElement(crl);
            return 11;
        } catch (Exception exc) {
            return 12;
        }
    }

    public byte[] shsSertifikalariIcinAdrestenCRLYukle(String shsCrlAdresi) {
        try {
            // A plain HTTP GET with the connection defaults; the body is collected in 100-byte
            // reads.
            URL kokCrlURL = new URL(shsCrlAdresi);
            HttpURLConnection conn;
            conn = (HttpURLConnection) kokCrlURL.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            int r;
            for (r = bis.read(buf); r != -1; r = bis.read(buf)) {
                bos.write(buf, 0, r);
            }
            bis.close();
            bos.flush();
            byte[] crlBytes = baos.toByteArray();
            bos.close();
            // The loader's result code is not checked, so the downloaded bytes are returned even
            // when they did not decode and nothing was added.
            shsSertifikalariIcinCRLYukle(crlBytes);
            return crlBytes;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public void yuklenmisSHSSertifikalariniTemizle() {
        try {
            @SuppressWarnings("unchecked")
            Vector tmp = kokSertifikalar;
            // Clears every loaded root, after which the checks that need roots return their
            // no-root codes until new roots are loaded.
            tmp.clear();
        }  catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void yuklenmisSHSSertifikasiCRLleriniTemizle() {
        try {
            @SuppressWarnings("unchecked")
            Vector tmp = kokCRLVec;
            // Clears the root CRLs, so the signature checks that use them return 80 for any chain
            // that has a certificate below the top.
            tmp.clear();
        }  catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void baglantiZamanAsimiSuresiBelirle(int sure) {
        // Only the OCSP queries receive this value; the CRL downloads in this class do not pass it
        // on.
        baglantiZamanAsimiSaniyesi = sure;
    }

    public void ocspHatalarindaExceptionKullanimi(boolean kullanim){

        // Switches ocspSorgusuYap between throwing OCSPException and returning a code Vector.
        ocspHatalarindaExceptionKullan = kullanim;
    }

    private ContentInfo formCMSSignedData(byte[] orijinalVeri, Certificate cert, boolean orijVeriTut,
                                          byte[] sertifikaId, String hashObjectId, String orijinalVeriMimeType,
                                          String imzaProfilOID, String imzaProfilDokUrl,
                                          String imzaSahibiUlke,
                                          String imzaSahibiSehir,
                                          String commitmentTypeOidStr,
                                          byte[] contentIdBytes,
                                          byte[] contentTSTBytes, Date givenSigningTime) {

        try {

            // The input is first tried as a ContentInfo. A SignedData there is countersigned
            // instead of signed, and a decode exception marks the input as plain data.
            EncapsulatedContentInfo eci = new	EncapsulatedContentInfo("eci");
            ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
            ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
            byte[] tbsData = null;

            try {
                ContentInfo ci = new ContentInfo("ci");
                ci.decode(orijinalVeri);
                String contentType = (String) ci.getcontentType().getValue();
                // The countersignature path passes no content time-stamp and embeds no data; the
                // other signing settings come from the same arguments.
                if(contentType.equals((String) idSignedData.getValue())) { //Karsi Imza Atmak Istegi
                    return formCounterSignature(ci, cert, sertifikaId, hashObjectId,
                            orijinalVeriMimeType, imzaProfilOID, imzaProfilDokUrl,
                            imzaSahibiUlke,
                            imzaSahibiSehir,
                            commitmentTypeOidStr,
                            contentIdBytes,
                            null, givenSigningTime);
                }
            } catch (Exception exc) {
                //exception alinirsa bu verinin CMS imzali veri veya var olan sinyature
                //zinciri olmadigi anlamina gelir
                tbsData = orijinalVeri;
                // id-data is set as the content type only on this plain-data path.
                eci.setEncapsulatedContentType(idData);
            }

            // Embedding is optional. Without it the SignedData is detached, and the digest in the
            // signed attributes is the only link to the data.
            if(orijVeriTut) {
                OctetString tbsOctet = new OctetString("tbsOctet", tbsData);
                eci.setEncapsulatedContent(tbsOctet);
            }
            eci.commitElementUpdate();
            SignerInfo sinfo = new SignerInfo("sinfo");
            // Version 1 goes with a SignerInfo whose signer identifier is issuer and serial
            // number, as set below.
            ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
            IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
            iasn.setissuer(cert.gettbsCertificate().getissuer());
            CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
            signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber());
            iasn.setserialNumber(signerSerialNo);
            iasn.commitElementUpdate();
            SignerIdentifier sid = new SignerIdentifier("sid");
            sid.setIssuerAndSerialNumber(iasn);
            ObjectID hashObjId = new ObjectID("Hash");
            hashObjId.setValue(hashObjectId);
            AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.commitElementUpdate();
            // The digest of the data goes into the signed attributes, and the signature itself
            // covers those attributes rather than the data.
            byte[] tbsDataHash = HashFabrikasi.hashAl(tbsData, hashObjectId);


            boolean contentHintsKullan;
            if (orijinalVeriMimeType != null)
                contentHintsKullan = true;
            else
                contentHintsKullan = false;


            ContentTimeStamp contentTST = null;
            if(contentTSTBytes != null) {
                contentTST = new ContentTimeStamp();
                contentTST.decode(contentTSTBytes);
            }


            // The leading false marks an ordinary signature rather than a counter signature. The
            // policy document digest is always passed as BTK_PROFIL_PDF_DOKUMAN_OZET with a
            // SHA-256 algorithm OID, whatever digest signs the data.
            SignedAttributes signedAttrs = CMSFabrikasi.signedAttributesOlustur(false, hashObjectId, tbsDataHash, cert, imzaProfilOID,
                    "2.16.840.1.101.3.4.2.1",	BTK_PROFIL_PDF_DOKUMAN_OZET, imzaProfilDokUrl, contentHintsKullan,
                    orijinalVeriMimeType, imzaSahibiUlke,
                    imzaSahibiSehir,
                    commitmentTypeOidStr,
                    contentIdBytes,
                    contentTST,
                    givenSigningTime);
            ObjectID rsa_objId = new ObjectID("HashwithRSA");
            // The signature algorithm OID is derived from the digest OID by ImzaFabrikasi and
            // given an explicit NULL parameter.
            rsa_objId.setValue(ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashObjectId));
            Null parNull2 = new Null("Null_par");
            Any anyNull2 = new Any("Any_null");
            anyNull2.setValue(parNull2);
            AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
            rsaAlgId.setalgorithm(rsa_objId);
            rsaAlgId.setparameters(anyNull2);
            rsaAlgId.commitElementUpdate();
            // The DER signed attributes are hashed with the chosen digest and wrapped in a
            // DigestInfo, and that encoded DigestInfo is what the token receives.
            byte[] toBeSignedBytes = signedAttrs.getEncoded();
            byte[] hash = HashFabrikasi.hashAl(toBeSignedBytes, hashObjectId);
            OctetString sigOcts = new OctetString("hashOcts", hash);
            DigestInfo dinfo = new DigestInfo();
            dinfo.setDigestAlgorithmIdentifier(hashAlgId);
            dinfo.setDigest(sigOcts);
            dinfo.commitElementUpdate();

            //Smartcard imzalama islemleri
            byte[] sigBytes = null;
            // Without a certificate ID the token's default key signs; with one,
            // Smartcard.signWithID picks the key by that ID.
            if(sertifikaId == null) {
                sigBytes = Smartcard.sign(slotIndeks, dinfo.getEncoded());
            }
            else {
                sigBytes = Smartcard.signWithID(slotIndeks, dinfo.getEncoded(), sertifikaId);
            }
            OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);
            sinfo.setCMSVersion(cmsVersion);
            sinfo.setSignerIdentifier(sid);
            sinfo.setDigestAlgorithm(hashAlgId);
            sinfo.setSignedAttributes(signedAttrs);
            sinfo.setSignatureAlgorithm(rsaAlgId);
            sinfo.setSignature(signatureOcts);
            sinfo.commitElementUpdate();
            SignedData sd = new SignedData("sd");
            // SignedData version 3, one digest algorithm and only the signer certificate in the
            // certificate set. A verifier in this class finds intermediate certificates only among
            // its loaded roots.
            ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
            DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
            dais.addElement(hashAlgId);
            X509CertificateSet certset = new X509CertificateSet("certset");
            certset.addElement(cert);
            SignerInfos sinfos = new SignerInfos("sinfos");
            sinfos.addElement(sinfo);
            sd.setCMSVersion(sdVersion);
            sd.setDigestAlgorithms(dais);
            sd.setEncapContentInfo(eci);
            sd.setCertificates(certset);
            sd.setSignerInfos(sinfos);
            sd.commitElementUpdate();
            ContentInfo ci = new ContentInfo("ci");
            ci.setcontentType(idSignedData);
            Any contSignedData = new Any("contSignedData", sd);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();
            return ci;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    private ContentInfo formCounterSignature(ContentInfo existingSignatureCinfo,
                                             Certificate cert,
                                             byte[] sertifikaId,
                                             String hashObjectId,
                                             String orijinalVeriMimeType,
                                             String imzaProfilOID, String imzaProfilDokUrl,
                                             String imzaSahibiUlke,
                                             String imzaSahibiSehir,
                                             String commitmentTypeOidStr,
                                             byte[] contentIdBytes,
                                             byte[] contentTSTBytes, Date givenSigningTime) {
        try {
            SignedData topLevelSignedData;
            // Existing counter signatures decide which SignerInfo gets the new one: with none, the
            // top-level signer is countersigned, otherwise the deepest counter signer is.
            byte[] existingSignatureBytes = existingSignatureCinfo.getEncoded();
            Vector previousCounterSigs = getCounterSignaturesList(existingSignatureBytes);


            SignerInfo previousSinfo = null;
            byte[] sdBytes = (byte[]) existingSignatureCinfo.getcontent().getValue();
            topLevelSignedData = new SignedData("topLevelSignedData");
            topLevelSignedData.setTaggingMethod(2);
            topLevelSignedData.setTagClass((byte) -128);
            topLevelSignedData.setTagNumber(0);
            topLevelSignedData.decode(sdBytes);

            // getCounterSignaturesList gives an empty list exactly when the input has no counter
            // signature.
            if (previousCounterSigs.size() == 0) {
                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) topLevelSignedData.getSignerInfos().getValue();
                previousSinfo = (SignerInfo) tmp.elementAt(0);
            }
            else {

                // Element 1 of removeLastCounterSignature is the deepest counter SignerInfo,
                // decoded here as the node to extend.
                Vector stripped = removeLastCounterSignature(existingSignatureBytes);
                byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
                previousSinfo = new SignerInfo("outerSinfo");
                previousSinfo.decode(outerSinfoBytes);
            }

            // A counter signature signs the signature value of the SignerInfo it attaches to, so
            // that value is the data digested below.
            byte[] tbsData = (byte[]) previousSinfo.getSignature().getValue();

            SignerInfo newSinfo = new SignerInfo("sinfo");
            ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
            IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
            iasn.setissuer(cert.gettbsCertificate().getissuer());
            CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
            signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber());
            iasn.setserialNumber(signerSerialNo);
            iasn.commitElementUpdate();
            SignerIdentifier sid = new SignerIdentifier("sid");
            sid.setIssuerAndSerialNumber(iasn);
            ObjectID hashObjId = new ObjectID("Hash");
            hashObjId.setValue(hashObjectId);
            AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.commitElementUpdate();
            byte[] tbsDataHash = HashFabrikasi.hashAl(tbsData, hashObjectId);
            boolean contentHintsKullan;
            if (orijinalVeriMimeType != null)
                contentHintsKullan = true;
            else
                contentHintsKullan = false;


            SignedAttributes signedAttrs;

            // true marks these signed attributes as a counter signature's, and no content
            // time-stamp is passed.
            signedAttrs = CMSFabrikasi.signedAttributesOlustur(true, hashObjectId, tbsDataHash, cert, imzaProfilOID,
                    "2.16.840.1.101.3.4.2.1",	BTK_PROFIL_PDF_DOKUMAN_OZET, imzaProfilDokUrl, contentHintsKullan,
                    orijinalVeriMimeType,
                    imzaSahibiUlke,
                    imzaSahibiSehir,
                    commitmentTypeOidStr,
                    contentIdBytes,
                    null,
                    givenSigningTime);
            ObjectID rsa_objId = new ObjectID("HashwithRSA");
            rsa_objId.setValue(ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashObjectId));
            Null parNull2 = new Null("Null_par");
            Any anyNull2 = new Any("Any_null");
            anyNull2.setValue(parNull2);
            AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
            rsaAlgId.setalgorithm(rsa_objId);
            rsaAlgId.setparameters(anyNull2);
            rsaAlgId.commitElementUpdate();
            byte[] toBeSignedBytes = signedAttrs.getEncoded();
            byte[] hash = HashFabrikasi.hashAl(toBeSignedBytes, hashObjectId);
            OctetString sigOcts = new OctetString("hashOcts", hash);
            DigestInfo dinfo = new DigestInfo();
            dinfo.setDigestAlgorithmIdentifier(hashAlgId);
            dinfo.setDigest(sigOcts);
            dinfo.commitElementUpdate();

            //Smartcard icin imza atma islemleri
            byte[] sigBytes = null;
            if(sertifikaId == null) {
                sigBytes = Smartcard.sign(slotIndeks, dinfo.getEncoded());
            }
            else {
                sigBytes = Smartcard.signWithID(slotIndeks, dinfo.getEncoded(), sertifikaId);
            }
            OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);
            newSinfo.setCMSVersion(cmsVersion);
            newSinfo.setSignerIdentifier(sid);
            newSinfo.setDigestAlgorithm(hashAlgId);
            newSinfo.setSignedAttributes(signedAttrs);
            newSinfo.setSignatureAlgorithm(rsaAlgId);
            newSinfo.setSignature(signatureOcts);
            newSinfo.commitElementUpdate();

            //Counter Signature attribute meydana getiriliyor
            Attribute attCounterSig = new Attribute("attCounterSig");
            AttributeType attTypeCounterSig = new AttributeType("attTypeCounterSig");
            attTypeCounterSig.setValue("1.2.840.113549.1.9.6");
            // The countersignature attribute 1.2.840.113549.1.9.6 holds the new SignerInfo as its
            // single value. It is appended to the existing unsigned attributes, or starts a new
            // set.
            SetOf attValsCounterSig = new SetOf("attValsSigCert", new SignerInfo());

            attValsCounterSig.addElement(newSinfo);
            attCounterSig.settype(attTypeCounterSig);
            attCounterSig.setvalues(attValsCounterSig);
            attCounterSig.commitElementUpdate();

            if(previousSinfo.getUnsignedAttributes() != null && previousSinfo.getUnsignedAttributes().getValue() != null) {
                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) previousSinfo.getUnsignedAttributes().getValue();
                tmp.add(attCounterSig);
            }
            else {
                UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
                unsignedAttrs.addElement(attCounterSig);
                previousSinfo.setUnsignedAttributes(unsignedAttrs);
            }

            //Butun alt sinyatureler varsa, dizilerinin derinligine kadar onceki sinyaturelerin icindeki
            //sifreli SignerInfo'larin her birinin icine counterSignature eklemek icin dizilere ekleme yapiliyor
            if(previousCounterSigs.size() > 0) {
                // The deepest counter signer was decoded separately, so the change has to be
                // copied upward. Starting from it, each ancestor is decoded from the separated
                // list and given a countersignature attribute holding the modified child.
                SignerInfo childSinfo = previousSinfo;
                // The separated list ends with the base signature, so that entry is left out, and
                // the top SignerInfo is handled after the loop. With three existing counter
                // signatures the loop attaches the third to the second and the second to the
                // first.
                for(int i = 0; i < previousCounterSigs.size() - 1; i++) {
                    byte[] parentCinfoBytes = (byte[]) previousCounterSigs.elementAt(i);
                    ContentInfo parentCinfo = new ContentInfo("ci");
                    parentCinfo.decode(parentCinfoBytes);
                    byte[] parentSdataBytes = (byte[]) parentCinfo.getcontent().getValue();
                    SignedData parentSdata = new SignedData("sd");
                    parentSdata.setTaggingMethod(2);
                    parentSdata.setTagClass((byte) -128);
                    parentSdata.setTagNumber(0);
                    parentSdata.decode(parentSdataBytes);
                    @SuppressWarnings("unchecked")
                    Vector tmp = (Vector) parentSdata.getSignerInfos().getValue();
                    SignerInfo parentSinfo = (SignerInfo) tmp.elementAt(0);
                    Attribute attCounterSigParent = new Attribute("attCounterSig");
                    SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
                    attValsCounterSigParent.addElement(childSinfo);
                    attCounterSigParent.settype(attTypeCounterSig);
                    attCounterSigParent.setvalues(attValsCounterSigParent);
                    attCounterSigParent.commitElementUpdate();
                    // Each separated ancestor had its deeper countersignature removed, so
                    // appending the rebuilt child restores a single chain.
                    if(parentSinfo.getUnsignedAttributes() != null && parentSinfo.getUnsignedAttributes().getValue() != null) {
                        @SuppressWarnings("unchecked")
                        Vector tmp1 = (Vector) parentSinfo.getUnsignedAttributes().getValue();
                        tmp1.add(attCounterSigParent);
                    }
                    else {
                        UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
                        unsignedAttrs.addElement(attCounterSigParent);
                        parentSinfo.setUnsignedAttributes(unsignedAttrs);
                    }
                    childSinfo = parentSinfo;
                }


                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) topLevelSignedData.getSignerInfos().getValue();
                SignerInfo topSinfo = (SignerInfo) tmp.elementAt(0);
                Attribute attCounterSigParent = new Attribute("attCounterSig");
                SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
                attValsCounterSigParent.addElement(childSinfo);
                attCounterSigParent.settype(attTypeCounterSig);
                attCounterSigParent.setvalues(attValsCounterSigParent);
                attCounterSigParent.commitElementUpdate();
                if(topSinfo.getUnsignedAttributes() != null && topSinfo.getUnsignedAttributes().getValue() != null) {

                    @SuppressWarnings("unchecked")
                    Vector topUnsignedAttsVec = (Vector) topSinfo.getUnsignedAttributes().getValue();
                    boolean updated = false;
                    // At the top, an existing countersignature attribute has its values replaced
                    // by the rebuilt chain instead of receiving a second attribute; a top signer
                    // without one gets it appended.
                    for(int k = 0; k < topUnsignedAttsVec.size(); k++) {
                        Attribute tempAtt = (Attribute) topUnsignedAttsVec.elementAt(k);
                        AttributeType tempType = tempAtt.gettype();
                        if(((String) tempType.getValue()).equals("1.2.840.113549.1.9.6")) {
                            tempAtt.setvalues(attValsCounterSigParent);
                            tempAtt.commitElementUpdate();
                            updated = true;
                        }
                    }
                    if(!updated) {
                        topUnsignedAttsVec.addElement(attCounterSigParent);
                    }
                }
                else {
                    UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
                    unsignedAttrs.addElement(attCounterSigParent);
                    topSinfo.setUnsignedAttributes(unsignedAttrs);
                }
            }

            //Onceki sertifikalarda bu imzaci yoksa sertifikalar listesine katiliyor
            @SuppressWarnings("unchecked")
            Vector existingCertsVec = (Vector) topLevelSignedData.getCertificates().getValue();
            // The counter signer's certificate is added to the certificate set only when no
            // byte-identical certificate is already there.
            boolean foundCert = false;
            byte[] signerCertBytes = cert.getEncoded();
            for(int j = 0; j < existingCertsVec.size(); j++) {
                Certificate tempCert = (Certificate) existingCertsVec.elementAt(j);
                if(areByteArraysEqual(signerCertBytes, tempCert.getEncoded())) {
                    foundCert = true;
                    break;
                }
            }
            if(!foundCert) {
                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) topLevelSignedData.getCertificates().getValue();
                tmp.addElement(cert);
            }

            ContentInfo ci = new ContentInfo("ci");
            ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
            ci.setcontentType(conTypeSignedDataObjId);
            Any contSignedData = new Any("contSignedData", topLevelSignedData);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();
            return ci;

        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * CMS SignedData yapısına sahip zarflanmış (expanded) veya ayrık (detached) imzaları doğrulayan metot.
     * <br><br>
     * bCIbytes = imzalı veriyi (ContentInfo) içeren bayt dizisi
     * <br>
     * origData = Ayrık imzada orijinal veriyi içeren bayt dizisi. Zarflanmış imzalarda null gelir.
     * @param bCIbytes
     * @param origData
     * @return Doğrulama sonuç kodu ve, varsa, imzalayan sertifikayı içeren Vector.
     *
     */
    private Vector verifyCMSSignedData(byte[] bCIbytes,byte[] origData){
        try{
            // Checks run in a fixed order and the first failure decides the code: structure and
            // versions (25), digest support (23), certificates (26), trust (24), signature
            // algorithm (25), then the signature and attributes (21, 23 or 20).
            Vector resultVec = new Vector();

            // When logging is on, DogrulamaLog.init is called for each call, including the nested
            // call made for a counter signature.
            if (DogrulamaLog.aktif) {
                DogrulamaLog.init();
                DogrulamaLog.logEkle("İmza kontrolü başlıyor...");
            }

            if ((bCIbytes[0] == 0x30) && (bCIbytes[1] == (byte)0x80)) {
                bCIbytes = this.convertFromIndefiniteLengthBERToDER(bCIbytes);
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(bCIbytes);

            // Content other than id-signedData gives 25.
            if(!ci.getcontentType().getValue().equals("1.2.840.113549.1.7.2")){

                if (DogrulamaLog.aktif) {
                   DogrulamaLog.logEkle("[X] İmza veri yapısı SignedData içermiyor.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
			}

            byte[] sdBytes = (byte[])ci.getcontent().getValue();
            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);
            sd.setTagClass((byte)-128);
            sd.setTagNumber(0);
            sd.decode(sdBytes);


            // Counter signature var mı bakılıyor. Varsa sonuncusu ayrı bir ContentInfo yapısı olarak doğrulanıyor,
            // ardından asıl imza da doğrulanıyor.
            int numCounterSignatures = this.countCounterSignatures(bCIbytes);

            SignerInfo sinfo = null;
            Vector counterResult = null;
            Vector counterZincir = null;
            // With counter signatures, the deepest one is verified first as a stand-alone
            // signature over its parent's signature value. A failure there is returned at once and
            // the top signature is not checked.
            if(numCounterSignatures > 0){

                Vector lastSigStripped = this.removeLastCounterSignature(bCIbytes);
                byte[] lastSinfoBytes = (byte[])lastSigStripped.elementAt(1);
                SignerInfo lastSinfo = new SignerInfo("lastSinfo");
                lastSinfo.decode(lastSinfoBytes);


                // Son counter signature'ın imzaladığı üst SignerInfo da lazım...
                byte[] parentSinfoBytesForLast = (byte[])lastSigStripped.elementAt(2);
                SignerInfo parentSinfo = new SignerInfo("parentSinfo");
                parentSinfo.decode(parentSinfoBytesForLast);

                // The parent's signature octets become the embedded content and the outer
                // certificate set is reused, so the recursive call with null original data hashes
                // exactly what the counter signer signed.
                byte[] newCinfoBytes = this.putCounterSigInSeparateContentInfo(lastSinfo, (byte[])parentSinfo.getSignature().getValue(), sd.getCertificates());



                counterResult = this.verifyCMSSignedData(newCinfoBytes, null);
                if(((Integer)counterResult.elementAt(0)).intValue() != 20){
                    return counterResult;
                }
                // The recursive call overwrote sonDogrulamaZincir, so the counter signer's chain
                // is saved to be restored if the top signature also verifies.
                counterZincir = this.sonDogrulamaZincir;
            }
            // Only the first SignerInfo is verified; further parallel signers are not examined
            // here.
            sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);

			// Only SignedData versions 1 and 3 are accepted; anything else gives 25.
			if(((BigInteger)sd.getCMSVersion().getValue()).intValue() != 1 && ((BigInteger)sd.getCMSVersion().getValue()).intValue() != 3){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza veri yapısında CMS sürümü hatalı.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
			}

			// Every listed digest algorithm must be supported, otherwise 23, even when the signer
			// itself uses another one.
			Vector algIdSet = (Vector)sd.getDigestAlgorithms().getValue();
            for(int i=0; i < algIdSet.size();i++){
                if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(((String)((AlgorithmIdentifier)algIdSet.elementAt(i)).getalgorithm().getValue()))){

                    if (DogrulamaLog.aktif) {
                        DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
                    }

                    resultVec.addElement(new Integer(23));
                    return resultVec;
                }
            }

			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
            // Accepted content types are data, signedData, envelopedData and
            // signedAndEnvelopedData (1.2.840.113549.1.7.1 to .4); anything else gives 25.
            if((!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1"))
                &&
                (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.2"))
                &&
                (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.3"))
                &&
                (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.4")))
            {

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza veri yapısında EncapsulatedContentInfo tipi desteklenmiyor.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
            }

            byte[] origVerifBytes;
            // Null original data means the embedded content is hashed, so a detached signature
            // needs its data passed in.
            if(origData == null){ // Expanded mode için
                origVerifBytes = (byte[])eci.getEncapsulatedContent().getValue();
            }else{ // Detached mode için
                origVerifBytes = origData;
			}
            
            // A signature without embedded certificates gives 26, because the signer can only be
            // found among them.
            Vector certsvec = (Vector)sd.getCertificates().getValue();
            
            if((certsvec == null) || (certsvec.size() == 0)){
                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza yapısında sertifika bulunamadı.");
                }

                resultVec.addElement(new Integer(26));
                return resultVec;
            }
            
            // The SignerInfo version must also be 1 or 3, else 25.
            int sinfoVer = ((BigInteger)sinfo.getCMSVersion().getValue()).intValue();
            if(sinfoVer != 1 && sinfoVer != 3){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza veri yapısında SignerInfo sürümü hatalı.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
            }

            SignerIdentifier signid = sinfo.getSignerIdentifier();            
            Certificate signerCert = null;
            
            IssuerAndSerialNumber iasn = null;
            OctetString keyHash = null;
            
            // Sertifikayı bulmak için
            try{
                // The signer identifier is either issuer and serial number or a subject key
                // identifier, and the failed cast tells which form is present.
                iasn = (IssuerAndSerialNumber)signid.getValue();
            }catch(ClassCastException cce){
                keyHash = (OctetString)signid.getValue();
            }
            
            if(iasn != null){
                Name signerCertIssuerName = iasn.getissuer();
                ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
                // The serial number is held as raw INTEGER bytes and decoded into a BigInteger for
                // comparison with each certificate's serial.
                serialAsnInt.decode((byte[])iasn.getserialNumber().getValue());
                BigInteger signerCertSerialNo = (BigInteger)serialAsnInt.getValue();

                Iterator iter = certsvec.iterator();
                
                // The loop does not stop at a match, so with duplicates the last matching
                // certificate is taken.
                while(iter.hasNext()){
                    Certificate tempCert = (Certificate)iter.next();
                    Name tempIssuer = tempCert.gettbsCertificate().getissuer();
                    if(signerCertIssuerName.isEqualTo(tempIssuer)){
                        BigInteger tempSerialNo = (BigInteger)tempCert.gettbsCertificate().getserialNumber().getValue();
                        if(signerCertSerialNo.equals(tempSerialNo)){
                            signerCert = tempCert;
                        }
                    }
                }
            }
            
            else if(keyHash != null){
                // The key identifier is compared with the SHA-1 of the subjectPublicKey BIT STRING
                // contents; a key identifier formed any other way does not match.
                byte[] subjectKeyIdBytes = (byte[])keyHash.getValue();
                Iterator iter = certsvec.iterator();
                
                while(iter.hasNext()){
                    Certificate tempCert = (Certificate)iter.next();
                    SubjectPublicKeyInfo spki =  tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
                    byte[] subjectPubKeyBytes = (byte[])spki.getsubjectPublicKey().getValue();
                    
                    MessageDigest sha = MessageDigest.getInstance("SHA-1");
                    byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
                    
                    if(subjectKeyIdBytes.length == tempPubKeyHash.length){
                        boolean match = true;
                        for(int i=0; i < subjectKeyIdBytes.length;i++){
                            if(subjectKeyIdBytes[i] != tempPubKeyHash[i]){
                                match = false;
                                break;
                            }
                        }
                        if(match){
                            signerCert = tempCert;
                        }
                    }
                }
            }
            
            // No matching certificate gives 26, the same code as an empty certificate set.
            if(signerCert == null){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza sahibi sertifika bulunamadı.");
                }

                resultVec.addElement(new Integer(26));
                return resultVec;
            }
                
            // Güvenilen kök sertifika var mı?
            if(kokSertifikalar.size() == 0){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] Kök sertifika bulunamadı.");
                }

                resultVec.addElement(new Integer(24));
                return resultVec;

            }
            
            // Logged before the trust check: the signer's common name and decimal serial, only
            // when logging is active.
            boolean signerCertVerified = false;

            if (DogrulamaLog.aktif) {
                  String cn = signerCert.gettbsCertificate().getsubject().getCN();
                  BigInteger serial = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
                  String seriNo = serial.toString();
                  DogrulamaLog.logEkle("İmzalayan sertifika: CN=" + cn + ", Sertifika seri no= " + seriNo);
            }

            // Önce imzalayan sertifikanın doğrudan güvenilen kök sertifikalardan biriyle doğrulanıp doğrulanmadığına bakıyoruz.
            boolean directParentInTrustList = false;
            Certificate directParent = null;
            // First, any loaded root that directly accepts the signer; the first one found becomes
            // the direct parent.
            for (int i=0; i < kokSertifikalar.size(); i++) {
                Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(i);
                if (SertifikaFabrikasi.verifyCertificate(signerCert, tempIssuer)) {
                    directParentInTrustList = true;
                    signerCertVerified = true;
                    directParent = tempIssuer;
                    break;
                }
            }

            // Değilse, veri içindeki sertifikalardan hiyerarşideki en üst yayıncının
            // güvenilen kök sertifikalarla doğrulanıp doğrulanmadığına bakıyoruz.
            if (!directParentInTrustList) {
                // Otherwise the embedded certificates are climbed from the signer, and only the
                // topmost one reached is tested against the roots. If the signer itself is the
                // topmost, there is no embedded issuer and the check fails.
                Certificate rootestCertInSet = this.findRootestIssuerInSet(signerCert, certsvec);
                if (rootestCertInSet != null && rootestCertInSet != signerCert) {
                    for (int j=0; j < kokSertifikalar.size(); j++) {
                        Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(j);
                        if (SertifikaFabrikasi.verifyCertificate(rootestCertInSet, tempIssuer)) {
                            signerCertVerified = true;
                            break;
                        }
                    }
                }
            }

            if (!signerCertVerified) {

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza sahibi sertifika ESHS sertifikalarıyla doğrulanamadı.");
                }

                resultVec.addElement(new Integer(24));
                return resultVec;
            }

            // When the direct parent is not a loaded root, the first embedded certificate that
            // accepts the signer takes its place.
            if (directParent == null) {
                directParent = this.findIssuerInSet(signerCert, certsvec);
            }

            // Doğrulama zinciri güvenilen kök sertifikalar içinden çıkarılıyor
            sonDogrulamaZincir = this.getHierarchyFromSet(directParent, kokSertifikalar);

            // The stored chain starts at the direct parent and is built from the loaded roots
            // only. An embedded intermediate must therefore be accepted by a loaded root, and
            // every step above it must be in the root list; otherwise 24.
            if(this.sonDogrulamaZincir != null && this.sonDogrulamaZincir.size() != 0){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("İmza sahibi sertifika ESHS sertifikalarıyla doğrulandı.");

                    for (int i=0; i < this.sonDogrulamaZincir.size(); i++) {
                        Certificate zincirCert = (Certificate)this.sonDogrulamaZincir.elementAt(i);
                        String cn = zincirCert.gettbsCertificate().getsubject().getCN();
                        BigInteger serial = (BigInteger)zincirCert.gettbsCertificate().getserialNumber().getValue();
                        DogrulamaLog.logEkle("ESHS:  CN = " + cn + ", Sertifika Seri No = " + serial.toString(10));
                    }
                }

            }else{

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] ESHS Sertifika zinciri doğrulanamadı.");
                }

                resultVec.addElement(new Integer(24));
                return resultVec;
            }


			// The signature algorithm must be supported by ImzaFabrikasi or be plain rsaEncryption
			// (1.2.840.113549.1.1.1); anything else gives 25.
			if(!ImzaFabrikasi.algoritmaDesteklenmeKontrolu(
				(String)sinfo.getSignatureAlgorithm().getalgorithm().getValue())
                &&
                !sinfo.getSignatureAlgorithm().getalgorithm().getValue().equals("1.2.840.113549.1.1.1")){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] SignerInfo - signatureAlgorithm alanında beklenmeyen değer: " + sinfo.getSignatureAlgorithm().getalgorithm().getValue());
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
            }
            
            
            // Matematiksel geçerlilik kontrol ediliyor
            byte[] signerSpkiBytes = signerCert.gettbsCertificate().getsubjectPublicKeyInfo().getEncoded();
            
            X509EncodedKeySpec xspec = new X509EncodedKeySpec(signerSpkiBytes);
            // The key is always built as RSA, so a signer key of another type fails here and the
            // catch returns 25.
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            PublicKey signerPubKey = keyFac.generatePublic(xspec);

            byte[] sigBytes = (byte[])sinfo.getSignature().getValue();
            SignedAttributes signedAtts = sinfo.getSignedAttributes();
            
            byte[] signedAttsBytes = signedAtts.getEncoded();  

            // Doğrulanacak veri: imzalı öznitelikler, ilk bayt SET etiketi (0x31) yapılarak
            byte[] toBeVerifiedBytes = new byte[signedAttsBytes.length];
            System.arraycopy(signedAttsBytes, 0, toBeVerifiedBytes, 0, signedAttsBytes.length);
            // CMS signs the signed attributes as a SET OF, while inside the SignerInfo they carry
            // the [0] IMPLICIT tag. Replacing the first byte with 0x31 restores the encoding that
            // was signed.
            toBeVerifiedBytes[0] = 0x31;
            
           
            // A failed PKCS#1 check returns 21 with the signer certificate, without reading the
            // attributes.
            if(ImzaFabrikasi.verifyPKCS1Signature(sigBytes, signerPubKey, toBeVerifiedBytes)){
                byte[] origDataHash = null;
                
				// The SignerInfo's own digest algorithm hashes the data; an unsupported one gives
				// 23 together with the signer certificate.
				if(HashFabrikasi.algoritmaDesteklenmeKontrolu(
					(String)sinfo.getDigestAlgorithm().getalgorithm().getValue())){
                    
                    // signedAttributes.messageDigest == origHash mi diye bakıyoruz...
					origDataHash = HashFabrikasi.hashAl(origVerifBytes, (String)sinfo.getDigestAlgorithm().getalgorithm().getValue());

                    boolean signingCertAttExists = false;
                    boolean signingCertAttVerif = false;
                    boolean vfSonuc = false;

					Vector sVec = (Vector)signedAtts.getValue();

                    for(int i=0; i < sVec.size();i++){
						Attribute at = (Attribute)sVec.elementAt(i);
                        // 1.2.840.113549.1.9.4 is the message-digest attribute. A signature
                        // without it keeps vfSonuc false and ends as 21.
                        if(((String)at.gettype().getValue()).equals("1.2.840.113549.1.9.4")){
                            Vector vVec = (Vector)at.getvalues().getValue();
                            Any ocsAny = (Any)vVec.get(0);
                            OctetString ocs = new OctetString("ocs");
                            ocs.decode((byte[])ocsAny.getValue());
                            
                            byte[] imzalananDataninHashi = (byte[])ocs.getValue();
                            vfSonuc = areByteArraysEqual(imzalananDataninHashi,origDataHash);
                        } // Message Digest
                        else if(((String)at.gettype().getValue()).equals("1.2.840.113549.1.9.16.2.12")){
                            // 1.2.840.113549.1.9.16.2.12 is signingCertificate. Its first
                            // ESSCertID must carry the SHA-1 of the signer certificate's DER
                            // encoding.
                            signingCertAttExists = true;
                            Vector vVec = (Vector)at.getvalues().getValue();
                            Any scertAny = (Any)vVec.get(0);
                            SigningCertificate sc = new SigningCertificate("sc");
                            sc.decode((byte[])scertAny.getValue());


                            MessageDigest sha = MessageDigest.getInstance("SHA-1");
                            byte[] signerCertHash = sha.digest(signerCert.getEncoded());
                            
                            OctetString certhash = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getCertHash();
                            boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());

                            if (hkSonuc) {

                                // When issuerSerial names an issuer, both the first directory name
                                // and the serial must match the signer certificate. An empty or
                                // missing name list accepts the hash match alone.
                                GeneralNames gnames = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
                                if (gnames != null && ((Vector)gnames.getValue()).size() > 0) {

                                    GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
                                    Name issname = gname.getDirectoryName();
                                    boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
                                    if (issSonuc) {

                                        com.pelnovia.x509.CertificateSerialNumber csno = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
                                        BigInteger writtenNo = (BigInteger)csno.getValue();
                                        BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
                                        if (writtenNo.equals(certNo)) {
                                            signingCertAttVerif = true;
                                        }
                                    }
                                }
                                else {
                                    signingCertAttVerif = true;
                                }
                            }
                        } // SigningCertificate
                        else if(((String)at.gettype().getValue()).equals("1.2.840.113549.1.9.16.2.47")){
                            // 1.2.840.113549.1.9.16.2.47 is signingCertificateV2. Here the hash
                            // algorithm comes from the first ESSCertIDv2 instead of being fixed to
                            // SHA-1.
                            signingCertAttExists = true;
                            Vector vVec = (Vector)at.getvalues().getValue();
                            Any scertAny = (Any)vVec.get(0);
                            SigningCertificateV2 sc = new SigningCertificateV2("sc");
                            sc.decode((byte[])scertAny.getValue());

                            String hashAlgObjIdStr = (String)((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getHashAlgorithm().getalgorithm().getValue();
                            
                            byte[] signerCertHash = HashFabrikasi.hashAl(signerCert.getEncoded(),hashAlgObjIdStr);
                            OctetString certhash = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getCertHash();
                            boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());
                            if (hkSonuc) {

                                GeneralNames gnames = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
                                if (gnames != null && ((Vector)gnames.getValue()).size() > 0) {
                                    GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
                                    Name issname = gname.getDirectoryName();

                                    boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
                                    if (issSonuc) {

                                        com.pelnovia.x509.CertificateSerialNumber csno = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
                                        BigInteger writtenNo = (BigInteger)csno.getValue();
                                        BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
                                        if (writtenNo.equals(certNo)) {
                                            signingCertAttVerif = true;
                                        }
                                    }
                                }
                                else {
                                    signingCertAttVerif = true;
                                }
                            }
                        } // SigningCertificateV2
                    }

                    if (DogrulamaLog.aktif) {
                        if (!vfSonuc) {
                            DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
                        }
                        else {
                            DogrulamaLog.logEkle("İmza matematiksel olarak doğrulandı.");
                        }
                        if (!signingCertAttExists) {
                            DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
                        }
                        if (!signingCertAttVerif) {
                            DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi doğrulanamadı.");
                        }
                        else {
                            DogrulamaLog.logEkle("İmzalayan sertifika bilgisi doğrulandı.");
                        }
                    }

					// Success needs the message digest to match, where with several message-digest
					// attributes the last one decides. It also needs at least one
					// signingCertificate or signingCertificateV2 attribute, and any one of them
					// that verifies is enough.
					if(vfSonuc && signingCertAttExists && signingCertAttVerif){

                        if (DogrulamaLog.aktif) {
                            DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
                        }

                        // For countersigned input, a valid top signature returns the counter
                        // signer's result and restores its chain, so callers see the deepest
                        // counter signer's certificate.
                        if (counterResult != null) {
                            this.sonDogrulamaZincir = counterZincir;
                            return counterResult;
                        }

                        // Result layout is [20, signer certificate]. The failure codes 21 and 23
                        // also carry the certificate; the structural codes do not.
                        resultVec.addElement(new Integer(20));
                        resultVec.addElement(signerCert);
                        return resultVec;
                    }
                    else{

                        if (DogrulamaLog.aktif) {
                            DogrulamaLog.logEkle("[X] Doğrulama Sonucu: İmza geçersiz.");
                        }

                        resultVec.addElement(new Integer(21));
                        resultVec.addElement(signerCert);
                        return resultVec;
                    }
                }
                else{

                    if (DogrulamaLog.aktif) {
                        DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
                    }

                    resultVec.addElement(new Integer(23));
                    resultVec.addElement(signerCert);
                    return resultVec;
                }
            }
            else{

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
                }

                resultVec.addElement(new Integer(21));
                resultVec.addElement(signerCert);
                return resultVec;
            }
        }catch(Exception exc){
            exc.printStackTrace();

            Vector resultVec = new Vector();

            if (DogrulamaLog.aktif) {
                DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
            }

            // Any exception, including a signer key of another type or a missing field, is
            // reported as 25.
            resultVec.addElement(new Integer(25));
            return resultVec;
        }
    }

	/**
	 * This method verifies a CMS SignedData signature whose original data is a detached file.
	 * 
	 * @param ciBytes
	 *            signature in itself
	 * @param origDataFilename
	 *            original data filename
	 * @return a Vector whose first element is the result code:
	 *         20 signature verified, the signer certificate follows
	 *         21 signature could not be verified, the signer certificate follows
	 *         23 unsupported digest algorithm (the signer certificate follows once the signer is found)
	 *         24 the signer certificate or its chain could not be verified against the root certificates
	 *         25 invalid or unsupported structure, or an error occurred
	 *         26 no certificate in the structure, or no signer certificate found
	 *         82 original data file not found
	 */
	@SuppressWarnings("unchecked")
    private Vector verifyCMSSignedDataFromFileInput(byte[] ciBytes, String origDataFilename) {
		// Differences from verifyCMSSignedData: the data comes from a file and is hashed in
		// blocks, counter signatures are not unwrapped, the embedded chain is climbed link by
		// link, and a missing signing-certificate attribute is accepted.
		try {
			Vector resultVec = new Vector();
			if(DogrulamaLog.aktif){
				DogrulamaLog.init();
				DogrulamaLog.logEkle("İmza kontrolü başlıyor...");
			}
			
			//Orijinal veri dosyasını aç
			File origDataFile = new File(origDataFilename);
			//Orijinal veri dosyası var mı diye bak, yoksa DUR!
			if (!origDataFile.exists()){
				// A missing data file gives 82 before the signature is even decoded.
				if(DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Orijinal veri dosyası bulunamadı.");
				resultVec.addElement(new Integer(82));
				return resultVec;
			}

			//Eğer imza gönderimi indefinite length BER kodlamasına uygun olarak yapılmışsa DER'e çevir.
			if ((ciBytes[0] == 0x30) && (ciBytes[1] == (byte) 0x80)) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			//ContentInfo bir SignedData yapısı olmalı. OID kontrolü.
			if (!ci.getcontentType().getValue().equals("1.2.840.113549.1.7.2")) {
				if (DogrulamaLog.aktif)
					DogrulamaLog.logEkle("[X] İmza veri yapısı SignedData içermiyor.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}

			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);

			//SignerInfo dizisi. Şimdilik bir tane SignerInfo olacağından 0. elemanını alıyoruz.
			SignerInfo sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);


			//SignedData yapısının versiyonuna bakılır. Eğer 1 veya 3 değilse HATA!
			if((((BigInteger)sd.getCMSVersion().getValue()).intValue() != 1) && (((BigInteger)sd.getCMSVersion().getValue()).intValue() != 3)){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısında CMS sürümü hatalı.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}


			//SignerInfo içindeki 'digestAlgorithm' SignedData içindeki DigestAlgorithmIDs listesinde yer almalıdır;
			//bu henüz kontrol edilmiyor. Burada yalnızca listedeki algoritmaların desteklenip desteklenmediğine bakılıyor.
			Vector algIdSet = (Vector)sd.getDigestAlgorithms().getValue();
			// As in the in-memory check, one unsupported algorithm in the list gives 23.
			for(int i = 0; i < algIdSet.size(); i++){
				if(!HashFabrikasi.algoritmaDesteklenmeKontrolu((String)(((AlgorithmIdentifier)algIdSet.elementAt(i)).getalgorithm().getValue()))){
					if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
					resultVec.addElement(new Integer(23));
					return resultVec;
				}
			}


			//EncapsulatedContentInfo alanına bakılır. data, signedData, digestedData veya encryptedData
			//dışında bir şey geldiğinde HATA döndürüyoruz.
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			if(!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1") &&
					!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.2") &&
					!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.3") &&
					!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.4")){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısında EncapsulatedContentInfo tipi desteklenmiyor.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}

			//'Certificates' alanını hazırla, içinde sertifika yoksa hata döndür.
			Vector certsvec = (Vector)sd.getCertificates().getValue();
			if((certsvec == null) || (certsvec.size() == 0)){
				//sertifika yok, hata!!
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza yapısında sertifika bulunamadı.");
				resultVec.addElement(new Integer(26));
				return resultVec;
			}			

			//SignerInfo yapısının versiyonuna bakılır. Eğer 1 veya 3 değilse HATA!
			int sinfoVer = ((BigInteger)sinfo.getCMSVersion().getValue()).intValue();
			if((sinfoVer != 1) && (sinfoVer != 3)){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısında SignerInfo sürümü hatalı.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}

			//SignerInfo yapısı içindeki SignerIdentifier sertifikalardan biriyle tutarlı olmalı!
			//Hiçbiri tutarlı değilse hata döndürmeli ve sertifikayı döndürmemeli!
			SignerIdentifier signid = sinfo.getSignerIdentifier();
			Certificate signerCert = null;
			IssuerAndSerialNumber iasn = null;
			OctetString keyHash = null;
			try{
				iasn = (IssuerAndSerialNumber)signid.getValue();
			}
			catch(ClassCastException cce){
				//issuerAndSerialNumber yerine subjectKeyIdentifier kullanılmış.
				keyHash = (OctetString)signid.getValue();
			}

			if(iasn != null){
				//signerInfo içindeki signerIdentifier 'issuerAndSerialNumber' yapısıymış
				Name signerCertIssuerName = iasn.getissuer();
				ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
				serialAsnInt.decode((byte[])iasn.getserialNumber().getValue());
				BigInteger signerCertSerialNo = (BigInteger)serialAsnInt.getValue();
				Iterator iter = certsvec.iterator();
				//Certificates alanındaki sertifikalar arasında issuer ve seri numarası eşleşen aranıyor.
				while (iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					Name tempIssuer = tempCert.gettbsCertificate().getissuer();
					//İki Name nesnesi equals yerine isEqualTo() ile karşılaştırılıyor.
					if(signerCertIssuerName.isEqualTo(tempIssuer)){
						BigInteger tempSerialNo = (BigInteger)tempCert.gettbsCertificate().getserialNumber().getValue();
						if(signerCertSerialNo.equals(tempSerialNo)){
							//BULUNDU! Bu sertifika imzalayana ait olabilir, verify işlemine soksak iyi olür.
							signerCert = tempCert;
						}
					}
				}//for each sertificate in the Certificates field.
			}//if issuerAndSerialNumber is present
			else if(keyHash != null){
				//signerInfo içindeki signerIdentifier 'subjectKeyIdentifier' yapısıymış.
				//subjectKeyIdentifier, subjectPublicKey BIT STRING değerinin SHA-1 özetiyle karşılaştırılıyor.

				//tek tek diziyi gez
				byte[] subjectKeyIdBytes = (byte[])keyHash.getValue();
				Iterator iter = certsvec.iterator();
				//Certificates alanındaki sertifikalar arasında açık anahtar özeti eşleşen aranıyor.
				while (iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					SubjectPublicKeyInfo spki = tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
					byte[] subjectPubKeyBytes = (byte[])spki.getsubjectPublicKey().getValue();
					MessageDigest sha = MessageDigest.getInstance("SHA-1");
					byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
					//iki dizinin sayıları eşit mi? Eşit değilse geçelim...
					if(subjectKeyIdBytes.length != tempPubKeyHash.length)
						continue;
					//sayılar eşit, dolayısıyla içerikleri de karşılaştırılabilir...
					boolean match = true;
					for(int i = 0; i < subjectKeyIdBytes.length; i++){
						if (subjectKeyIdBytes[i] != tempPubKeyHash[i]){
							match = false;
							break;
						}
					}//for each byte in the compared arrays
					
					if(match){
						//BULUNDU! Bu sertifika imzalayana ait olabilir, verify işlemine soksak iyi olür.
						signerCert = tempCert;
					}
				}//for each sertificate
			}//subjectKeyIdentifier is present
			
			if(signerCert == null){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza sahibi sertifika bulunamadı.");
				resultVec.addElement(new Integer(26));
				return resultVec;
			}

			//İmza sahibi sertifika belirlendi. Kök sertifikalar yoksa zincir doğrulanamayacağından hata veriyoruz.
			if(kokSertifikalar.size() == 0){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Kök sertifika bulunamadı.");
				resultVec.addElement(new Integer(24));
				return resultVec;
			}
			//Önce imza sahibi sertifikayı doğrudan imzalayan bir kök sertifika var mı bakılır.

			boolean signerCertVerified = false;
			
			if(DogrulamaLog.aktif){
				String CN = signerCert.gettbsCertificate().getsubject().getCN();
				BigInteger serial = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
				String seriNo = serial.toString();
				DogrulamaLog.logEkle("İmzalayan sertifika: CN=" + CN + ", Sertifika seri no= " + seriNo);
			}

			boolean directParentInTrustList = false;
			Certificate directParent = null;
			for(int i = 0; i < kokSertifikalar.size(); i++){
				Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(i);
				if(SertifikaFabrikasi.verifyCertificate(signerCert, tempIssuer)){
					directParentInTrustList = true;
					signerCertVerified = true;
					directParent = tempIssuer;
					break;
				}
			}
			
			//Kök listesinde doğrudan bulunamadıysa, Certificates alanında imza sahibi sertifikadan başlayarak
			//her halka bir üst sertifikayla doğrulanır ve zincirdeki sertifikalar kök sertifikalarla doğrulanmaya çalışılır.
			//İmza sahibi sertifikanın kendisi üst sertifika olarak bu işe dahil edilmez.
			if(!directParentInTrustList){
				// zincirAdaylari collects the embedded certificates already used as links, so no
				// certificate is taken twice and the climb cannot loop.
				Vector zincirAdaylari = new Vector();
				Certificate current = signerCert;
				// Each round finds the first unused embedded certificate, other than the signer
				// and the current one, that accepts the current certificate, then tests it against
				// every root. Example: signer S, embedded I1 and I2, root R. S finds I1, R does
				// not accept I1, I1 finds I2, R accepts I2 and the climb stops.
				while(!signerCertVerified){
					Certificate issuerInSet = null;
					for(int k = 0; k < certsvec.size(); k++){
						Certificate tempCert = (Certificate)certsvec.elementAt(k);
						if((tempCert != current) && (tempCert != signerCert) && !zincirAdaylari.contains(tempCert)
								&& SertifikaFabrikasi.verifyCertificate(current, tempCert)){
							issuerInSet = tempCert;
							break;
						}
					}
					// When no further issuer is in the set, the climb ends with signerCertVerified
					// still false, which gives 24.
					if(issuerInSet == null)
						break;
					zincirAdaylari.addElement(issuerInSet);
					// The first link found becomes the direct parent used for the stored chain.
					if(current == signerCert)
						directParent = issuerInSet;
					for(int j = 0; j < kokSertifikalar.size(); j++){
						Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(j);
						if(SertifikaFabrikasi.verifyCertificate(issuerInSet, tempIssuer)){
							//bulmak istediğimiz tam da buydu! başarılı!
							signerCertVerified = true;
							break;
						}
					}
					current = issuerInSet;
				}
			}

			if(!signerCertVerified){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza sahibi sertifika ESHS sertifikalarıyla doğrulanamadı.");
				resultVec.addElement(new Integer(24));
				return resultVec;
			}
			
			//Doğrudan üst sertifikadan köke kadar hiyerarşi çıkarılır.
			if(directParent == null){
				//Doğrudan üst sertifika kök listesinde değilse Certificates alanında aranır.
				directParent = findIssuerInSet(signerCert, certsvec);
			}
			// As in verifyCMSSignedData, the stored chain is built from the loaded roots starting
			// at the direct parent.
			sonDogrulamaZincir = getHierarchyFromSet(directParent, kokSertifikalar);
			if((sonDogrulamaZincir == null) || (sonDogrulamaZincir.size() == 0)){
				//ERROR
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] ESHS Sertifika zinciri doğrulanamadı.");
				resultVec.addElement(new Integer(24));
				return resultVec;
			}
			else{
				if (DogrulamaLog.aktif) {
					DogrulamaLog.logEkle("İmza sahibi sertifika ESHS sertifikalarıyla doğrulandı.");
					for(int i=0; i<sonDogrulamaZincir.size(); i++){
						Certificate zincirCert = (Certificate)sonDogrulamaZincir.elementAt(i);
						String CN = zincirCert.gettbsCertificate().getsubject().getCN();
						BigInteger serial =  (BigInteger)zincirCert.gettbsCertificate().getserialNumber().getValue();
						DogrulamaLog.logEkle("ESHS:  CN = " + CN  + ", Sertifika Seri No = " + serial.toString(10));
					}
				}
			}
			
			//"signatureAlgorithm" alanına bakılır. Desteklenen algoritmalardan biri veya rsaEncryption
			//(1.2.840.113549.1.1.1) değil ise hata döndürüyoruz.
			if(!ImzaFabrikasi.algoritmaDesteklenmeKontrolu((String)sinfo.getSignatureAlgorithm().getalgorithm().getValue())){
				// Same rule as the in-memory check: a supported algorithm or rsaEncryption, else
				// 25.
				if(!sinfo.getSignatureAlgorithm().getalgorithm().getValue().equals("1.2.840.113549.1.1.1")){
					if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] SignerInfo - signatureAlgorithm alanında beklenmeyen değer: " + sinfo.getSignatureAlgorithm().getalgorithm().getValue());
					resultVec.addElement(new Integer(25));
					return resultVec;
				}
			}


			//signer sertifikanın public keyini çıkarıp verification işlemini yapalım şimdi...
			byte[] signerSpkiBytes = signerCert.gettbsCertificate().getsubjectPublicKeyInfo().getEncoded();
			X509EncodedKeySpec xspec = new X509EncodedKeySpec(signerSpkiBytes);
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			PublicKey signerPubKey = keyFac.generatePublic(xspec);

			byte[] sigBytes = (byte[])sinfo.getSignature().getValue();
			
			SignedAttributes signedAtts = sinfo.getSignedAttributes();
			byte[] signedAttsBytes = signedAtts.getEncoded();
			//İmza, signedAttrs alanının EXPLICIT SET OF DER kodlaması üzerinden doğrulanır;
			//bu yüzden ilk bayt SET etiketi (0x31) yapılır.
			byte[] toBeVerifiedBytes = new byte[signedAttsBytes.length];
			System.arraycopy(signedAttsBytes, 0, toBeVerifiedBytes, 0, signedAttsBytes.length);
			toBeVerifiedBytes[0]= 0x31;
			
			if(ImzaFabrikasi.verifyPKCS1Signature(sigBytes, signerPubKey, toBeVerifiedBytes)){//imza doğru
				
				//Orijinal verinin özeti dosyadan parça parça okunarak hesaplanıyor.
				byte[] origDataHash = null;
				if(HashFabrikasi.algoritmaDesteklenmeKontrolu((String)sinfo.getDigestAlgorithm().getalgorithm().getValue())){
					MessageDigest mdig2 = HashFabrikasi.messageDigestNesnesiAl((String)sinfo.getDigestAlgorithm().getalgorithm().getValue());
					// The file is read again in 100 KiB blocks. A short read is copied into an
					// exact-size array, so the digest never sees stale buffer bytes.
					int blockSize = 100 * 1024;
					FileInputStream fis = new FileInputStream(origDataFilename);
					int readCount;
					while(true){
						byte[] buffer = new byte[blockSize];
						readCount = fis.read(buffer);
						if(readCount == -1)
							break;
						byte[] hashInput = null;
						if(readCount < blockSize){
							hashInput = new byte[readCount];
							System.arraycopy(buffer, 0, hashInput, 0, readCount);
						}
						else
							hashInput = buffer;

						mdig2.update(hashInput);
					}
					fis.close();
					
					origDataHash = mdig2.digest();
					
					boolean signingCertAttExists = false;
					boolean signingCertAttVerif = false;
					boolean vfSonuc = false;

					//signedAtts İçinde imzalanan verinin hashi yer alıyor mu kontrol edelim. bir de imzalayanlarla ilgili bir takım 
					//sertifika özelliği de.
					Vector sVec = (Vector)signedAtts.getValue();
					for(int i=0 ; i<sVec.size(); i++){
						//messageDigest özniteliği ise içindeki özet orijinal verinin özetiyle karşılaştırılır.
						Attribute at = (Attribute)sVec.elementAt(i);
						// The attribute checks repeat those of verifyCMSSignedData for the file
						// path.
						if(((at.gettype().getValue())).equals("1.2.840.113549.1.9.4")){
							Vector vVec = (Vector)at.getvalues().getValue();
							Any ocsAny = (Any)vVec.get(0);
							OctetString ocs = new OctetString("ocs");
							ocs.decode((byte[])ocsAny.getValue());
							byte[] imzalananDataninHashi = (byte[])ocs.getValue();
							vfSonuc = areByteArraysEqual(imzalananDataninHashi, origDataHash);
						}
						else if((((at.gettype().getValue())).equals("1.2.840.113549.1.9.16.2.12"))){
							//imzalayan sertifika (signingCertificate) özniteliği var, onu parse edelim bakalım...
							signingCertAttExists = true;
							Vector vVec = (Vector)at.getvalues().getValue();
							Any scertAny = (Any)vVec.get(0);
							SigningCertificate sc = new SigningCertificate("sc");
							sc.decode((byte[])scertAny.getValue());
							MessageDigest sha = MessageDigest.getInstance("SHA-1");
							byte[] signerCertHash = sha.digest(signerCert.getEncoded());
							OctetString certhash = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getCertHash();
							boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());
							if(hkSonuc){
								GeneralNames gnames = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
								if(gnames != null && ( ((Vector)gnames.getValue()).size() > 0 )){
									GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
									Name issname = gname.getDirectoryName();
									boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
									
									if(issSonuc){
										com.pelnovia.x509.CertificateSerialNumber csno = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
										BigInteger writtenNo = (BigInteger)csno.getValue();
										BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber ().getValue();
										if(writtenNo.equals(certNo))
											signingCertAttVerif = true;
									}
								}
								else
									signingCertAttVerif = true;
							}
						}
						else if((((at.gettype().getValue())).equals("1.2.840.113549.1.9.16.2.47"))){
							//imzalayan sertifika V2 özniteliği var, içinde belirtilen özet algoritmasıyla kontrol edelim.
							signingCertAttExists = true;
							Vector vVec = (Vector)at.getvalues().getValue();
							Any scertAny = (Any)vVec.get(0);
							SigningCertificateV2 sc = new SigningCertificateV2("sc");
							sc.decode((byte[])scertAny.getValue());

							String hashAlgObjIdStr = (String)((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getHashAlgorithm().getalgorithm().getValue();

							byte[] signerCertHash = HashFabrikasi.hashAl(signerCert.getEncoded(), hashAlgObjIdStr);
							OctetString certhash = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getCertHash();
							boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());
							if(hkSonuc){
								GeneralNames gnames = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
								if(gnames != null && ( ((Vector)gnames.getValue()).size() > 0 )){
									GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
									Name issname = gname.getDirectoryName();
									boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
									
									if(issSonuc){
										com.pelnovia.x509.CertificateSerialNumber csno = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
										BigInteger writtenNo = (BigInteger)csno.getValue();
										BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber ().getValue();
										if(writtenNo.equals(certNo))
											signingCertAttVerif = true;
									}
								}
								else
									signingCertAttVerif = true;
							}
						}
					}
					// The decision below accepts a signature without any signing-certificate
					// attribute; when one is present, it must verify. The message digest must
					// always match.
					if(DogrulamaLog.aktif){
						if(!vfSonuc) DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
						else DogrulamaLog.logEkle("İmza matematiksel olarak doğrulandı.");
						
						if(!signingCertAttExists) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
						if(!signingCertAttVerif) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi doğrulanamadı.");
						else DogrulamaLog.logEkle("İmzalayan sertifika bilgisi doğrulandı.");
					}

					//imzalayan sertifika özniteliği varsa doğrulanmış olmalı; yoksa yalnızca vfSonuc kullanılır.
					if(vfSonuc && ((signingCertAttExists && signingCertAttVerif) || (!signingCertAttExists))) {
						if (DogrulamaLog.aktif) DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
						resultVec.addElement(new Integer(20));
						resultVec.addElement(signerCert);
						return resultVec;
					}
					else{
						if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Doğrulama Sonucu: İmza geçersiz.");
						resultVec.addElement(new Integer(21));
						resultVec.addElement(signerCert);
						return resultVec;
					}
				}
				else{
					if(DogrulamaLog.aktif)DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
					resultVec.addElement(new Integer(23));
					resultVec.addElement(signerCert);
					return resultVec;
				}
			}
			else{
				if (DogrulamaLog.aktif){
					DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
				}
			}
			if(DogrulamaLog.aktif)DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
			// A failed PKCS#1 check falls through to here and returns 21 with the signer
			// certificate, although the log line speaks of an error.
			resultVec.addElement(new Integer(21));
			resultVec.addElement(signerCert);
			return resultVec;
		} catch (Exception exc) {
			exc.printStackTrace();
			if (DogrulamaLog.aktif) DogrulamaLog.logEkle("" + "[X] Doğrulama sırasında hata oluştu.");
			Vector resultVec = new Vector();
			resultVec.addElement(new Integer(25));
			return resultVec;
		}
	}

	private static Certificate extractSignerCertFromCMSSignedData(
			byte[] ciBytes) {
		try {

			if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);

			Vector certsvec = (Vector) sd.getCertificates().getValue();

			if (certsvec == null || certsvec.size() == 0) {
				return null;
			}

			SignerInfo sinfo = null;

			// With counter signatures the deepest counter signer is used, so the certificate
			// returned belongs to whoever countersigned last.
			int numCounterSignatures = countCounterSignatures(ciBytes);

			if (numCounterSignatures > 0) {
				Vector lastSigStripped = removeLastCounterSignature(ciBytes);
				byte[] lastSinfoBytes = (byte[]) lastSigStripped.elementAt(1);
				SignerInfo lastSinfo = new SignerInfo("lastSinfo");
				lastSinfo.decode(lastSinfoBytes);

				byte[] parentSinfoBytesForLast = (byte[]) lastSigStripped
						.elementAt(2);
				SignerInfo parentSinfo = new SignerInfo("parentSinfo");
				parentSinfo.decode(parentSinfoBytesForLast);

				sinfo = lastSinfo;

			}

			else {
				sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue())
						.elementAt(0);
			}

			SignerIdentifier signid = sinfo.getSignerIdentifier();
			Certificate signerCert = null;

			IssuerAndSerialNumber iasn = null;
			OctetString keyHash = null;
			try {
				iasn = (IssuerAndSerialNumber) signid.getValue();
			} catch (ClassCastException cce) {
				keyHash = (OctetString) signid.getValue();
			}

			// Matching follows the same issuer-and-serial and key-identifier rules as the
			// verifier, with the last match winning. No signature or chain check is made, so the
			// result is only the signer the structure names.
			if (iasn != null) {

				Name signerCertIssuerName = iasn.getissuer();
				ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
				serialAsnInt.decode((byte[]) iasn.getserialNumber().getValue());
				BigInteger signerCertSerialNo = (BigInteger) serialAsnInt
						.getValue();

				Iterator iter = certsvec.iterator();

				while (iter.hasNext()) {

					Certificate tempCert = (Certificate) iter.next();

					Name tempIssuer = tempCert.gettbsCertificate().getissuer();

					if (signerCertIssuerName.isEqualTo(tempIssuer)) {

						BigInteger tempSerialNo = (BigInteger) tempCert
								.gettbsCertificate().getserialNumber()
								.getValue();

						if (signerCertSerialNo.equals(tempSerialNo)) {

							signerCert = tempCert;
						}
					}
				}

			}

			else if (keyHash != null) {

				byte[] subjectKeyIdBytes = (byte[]) keyHash.getValue();

				Iterator iter = certsvec.iterator();

				while (iter.hasNext()) {

					Certificate tempCert = (Certificate) iter.next();

					SubjectPublicKeyInfo spki = tempCert.gettbsCertificate()
							.getsubjectPublicKeyInfo();
					byte[] subjectPubKeyBytes = (byte[]) spki
							.getsubjectPublicKey().getValue();
					MessageDigest sha = MessageDigest.getInstance("SHA-1");

					byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);

					if (subjectKeyIdBytes.length == tempPubKeyHash.length) {

						boolean match = true;

						for (int i = 0; i < subjectKeyIdBytes.length; i++) {

							if (subjectKeyIdBytes[i] != tempPubKeyHash[i]) {
								match = false;
								break;

							}
						}

						if (match) {
							signerCert = tempCert;

						}
					}

				}

			}

			// Null when the certificate set is empty, no certificate matches, or anything fails to
			// decode.
			return signerCert;
		} catch (Exception exc) {
			return null;
		}
	}

	private static Certificate extractIssuerCertFromCMSSignedData(
			byte[] ciBytes) {
		try {

			if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			// The signer is found first. Then the first embedded certificate that accepts it is
			// returned, or null when none does.
			Certificate signerCert = extractSignerCertFromCMSSignedData(ciBytes);

			if (signerCert == null) {
				return null;

			}

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);

			Vector certsvec = (Vector) sd.getCertificates().getValue();
			if (certsvec == null || certsvec.size() == 0) {
				return null;
			}

			for (int i = 0; i < certsvec.size(); i++) {

				if (SertifikaFabrikasi.verifyCertificate(signerCert,
						(Certificate) certsvec.elementAt(i))) {

					return (Certificate) certsvec.elementAt(i);
				}
			}

			return null;

		} catch (Exception exc) {
			return null;
		}

	}

	private static String extractSigningTimeFromCMSSignedData(byte[] ciBytes) {
		try {

			if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			SignerInfo sinfo = null;

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);
			// The signing time comes from the same SignerInfo extractSignerCertFromCMSSignedData
			// uses: the deepest counter signer's if any, else the first top-level signer's.
			int numCounterSignatures = countCounterSignatures(ciBytes);

			if (numCounterSignatures > 0) {
				Vector lastSigStripped = removeLastCounterSignature(ciBytes);
				byte[] lastSinfoBytes = (byte[]) lastSigStripped.elementAt(1);
				SignerInfo lastSinfo = new SignerInfo("lastSinfo");
				lastSinfo.decode(lastSinfoBytes);

				byte[] parentSinfoBytesForLast = (byte[]) lastSigStripped
						.elementAt(2);
				SignerInfo parentSinfo = new SignerInfo("parentSinfo");
				parentSinfo.decode(parentSinfoBytesForLast);

				sinfo = lastSinfo;

			}

			else {
				sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue())
						.elementAt(0);
			}

			Vector signedAttsVec = (Vector) sinfo.getSignedAttributes().getValue();

			for (int i = 0; i < signedAttsVec.size(); i++) {

				Attribute tempAtt = (Attribute) signedAttsVec.elementAt(i);
				AttributeType tempType = tempAtt.gettype();

				// PKCS#9 signing time attribute
				if (((String) tempType.getValue()).equals(
						"1.2.840.113549.1.9.5")) {

					// 1.2.840.113549.1.9.5 is the signing-time attribute, and its first value is
					// decoded as UTCTime.
					Any signTimeAttVal = (Any) ((Vector) tempAtt.getvalues().getValue())
							.elementAt(0);

					UTCTime utcSignTime = new UTCTime("utcSignTime");
					utcSignTime.decode((byte[]) signTimeAttVal.getValue());
					java.util.Date stdate = (java.util.Date) utcSignTime
							.getValue();

					// SimpleDateFormat uses the JVM's default time zone, so the same signature can
					// print differently under different settings.
					SimpleDateFormat df = new SimpleDateFormat(
							"dd.MM.yyyy HH:mm:ss");

					return df.format(stdate);
				}

			}

			return null;

		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the first certificate in the set accepted as issuer of the given one; set order
	 * decides ties, and null or empty inputs give null.
	 */
	private static Certificate findIssuerInSet(Certificate leafCert,
			Vector certSet) {
		if (leafCert == null || certSet == null) {
			return null;
		}

		if (certSet.size() == 0) {
			return null;
		}

		for (int i = 0; i < certSet.size(); i++) {

			if (SertifikaFabrikasi.verifyCertificate(leafCert,
					(Certificate) certSet.elementAt(i))) {

				return (Certificate) certSet.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * Climbs from leafCert through the set and returns the highest certificate reached. A
	 * self-signed leaf present in the set returns itself. A leaf with an issuer in the set
	 * recurses into that issuer. A leaf in the set with no issuer there returns itself.
	 */
	private static Certificate findRootestIssuerInSet(Certificate leafCert,
			Vector certSet) {
		if (certSet == null) {
			return null;
		}

		if (certSet.size() == 0) {
			return null;
		}
		boolean leafInSet = false;

		for (int i = 0; i < certSet.size(); i++) {
			Certificate tempCert = (Certificate) certSet.elementAt(i);

			// A certificate with the same subject that accepts the leaf and is byte-identical to
			// it means the leaf is self-signed and in the set, so the top has been reached.
			if (leafCert.gettbsCertificate().getsubject()
					.isEqualTo(tempCert.gettbsCertificate().getsubject())) {

				if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
					if (areByteArraysEqual(leafCert.getEncoded(),
							tempCert.getEncoded())) {
						return leafCert;
					}
				}

				else {
					// Same subject, not accepting, byte-identical: the leaf is in the set, which
					// is remembered for the fallback at the end.
					if (areByteArraysEqual(leafCert.getEncoded(),
							tempCert.getEncoded())) {
						leafInSet = true;
					}
				}
			}

			// An issuer-name match that also verifies recurses at once, so the first such issuer
			// in set order decides the path.
			if (leafCert.gettbsCertificate().getissuer()
					.isEqualTo(tempCert.gettbsCertificate().getsubject())) {

				if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
					return findRootestIssuerInSet(tempCert, certSet);

				}
			}

		}

		// A leaf that is not in the set and has no issuer there gives null.
		if (leafInSet) {
			return leafCert;
		}

		else
			return null;

	}

	private static Vector getHierarchyFromSet(Certificate leafCert,
			Vector certSet) {

		Vector zincir = new Vector();

		// Null arguments return null, and an empty set returns an empty chain.
		if (leafCert == null || certSet == null) {
			return null;
		}

		if (certSet.size() == 0) {
			return zincir;
		}

		// The leaf itself need not be in the set; it becomes the first element once an issuer is
		// found.
		Certificate kontrolCert = leafCert;

		int issuerIndex = -1;
		while (true) {

			boolean verif = false;

			// The first certificate in set order that accepts kontrolCert is taken as its issuer.
			for (int i = 0; i < certSet.size(); i++) {

				if (SertifikaFabrikasi.verifyCertificate(kontrolCert,
						(Certificate) certSet.elementAt(i))) {
					zincir.addElement(kontrolCert);
					issuerIndex = i;
					verif = true;
					break;
				}
			}

			// A missing issuer at any level discards the partial chain and returns it empty, so
			// callers treat size 0 as failure.
			if (!verif) {
				zincir.clear();
				return zincir;
			}

			else {
				// The chain ends when the issuer found is byte-identical to the certificate
				// itself, that is self-signed, so the top appears exactly once.
				byte[] kontrolCertBytes = kontrolCert.getEncoded();
				byte[] issuerBytes = ((Certificate) certSet
						.elementAt(issuerIndex)).getEncoded();

				// a self-signed certificate ends the chain
				if (areByteArraysEqual(kontrolCertBytes, issuerBytes)) {

					return zincir;
				}

				kontrolCert = (Certificate) certSet.elementAt(issuerIndex);
			}
		}

	}

	/**
	 * Resolves the OCSP address, sends the query through OCSPFabrikasi and reshapes its result
	 * into [code, ...] with the raw response turned into a BasicOCSPResponse.
	 */
	private Vector ocspSorgusuYap(Certificate sorgulanacakSertifika,
			Certificate kokSertifika, String ocspAdresi,
			int zamanAsimiSaniye, boolean exceptionKullanimi)
			throws OCSPException {

		Vector resultVec = new Vector();

		try {
			String adres = null;

			// Without an explicit address, the Authority Information Access extension
			// (1.3.6.1.5.5.7.1.1) must exist; its absence gives 553, as a code or as an exception.
			if (ocspAdresi == null) {

				Extensions exts = sorgulanacakSertifika.gettbsCertificate()
						.getextensions();

				Extension authInfoExt = exts
						.getExtensionByOID("1.3.6.1.5.5.7.1.1");

				if (authInfoExt == null) {
					if (exceptionKullanimi) {
						throw new OCSPException(553);
					} else {
						resultVec.addElement(new Integer(553));
						return resultVec;
					}

				}

				AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
				aias.decodeExtVal((byte[]) authInfoExt.getextnValue()
						.getValue());

				Vector vecAccess = aias.getAccessDescriptions();

				// Access descriptions with the OCSP method 1.3.6.1.5.5.7.48.1 are scanned without
				// stopping, so the last one listed is used.
				for (int i = 0; i < vecAccess.size(); i++) {

					AccessDescription acDesc = (AccessDescription) vecAccess
							.elementAt(i);

					if (((String) acDesc.getAccessMethod().getValue())
							.equals("1.3.6.1.5.5.7.48.1")) {
						adres = acDesc.getAccessLocation().getURI();
					}
				}

				if (adres == null) {
					if (exceptionKullanimi) {
						throw new OCSPException(553);
					} else {
						resultVec.addElement(new Integer(553));
						return resultVec;
					}
				}

			}

			else {
				adres = ocspAdresi;
			}

			// The current root list is handed to OCSPFabrikasi before each query.
			OCSPFabrikasi.eshsSertifikaListesiYukle(this.kokSertifikalar);

			// The query gets the certificate, its issuer, the address, the timeout (possibly -1)
			// and the OCSP digest, and the first element of its result is the status code.
			Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(
					sorgulanacakSertifika, kokSertifika, adres,
					zamanAsimiSaniye, ocspHashAlgoritmasi);

			int sorguSonuc = ((Integer) sonucVec.elementAt(0)).intValue();

			// Only 560, 561 and 562 return a response, and each has its raw response bytes turned
			// into a BasicOCSPResponse.
			switch (sorguSonuc) {

			case 560:

				resultVec.addElement(new Integer(560));

				resultVec.addElement(OCSPFabrikasi
						.getBasicResponseFromResponse((byte[]) sonucVec
								.elementAt(1)));
				return resultVec;

			case 561:

				resultVec.addElement(new Integer(561));

				// A 561 result of five or more elements carries the reason at index 1, the date at
				// 2 and the response at 3. A shorter one has the response at 1, so callers check
				// the size before reading reason and date.
				if (sonucVec.size() >= 5) {

					resultVec.addElement((Integer) (sonucVec.elementAt(1)));
					resultVec.addElement((java.util.Date) (sonucVec
							.elementAt(2)));

					resultVec.addElement(OCSPFabrikasi
							.getBasicResponseFromResponse((byte[]) sonucVec
									.elementAt(3)));

					return resultVec;

				}

				else {

					resultVec.addElement(OCSPFabrikasi
							.getBasicResponseFromResponse((byte[]) sonucVec
									.elementAt(1)));

					return resultVec;

				}

			case 562:

				resultVec.addElement(new Integer(562));
				resultVec.addElement(OCSPFabrikasi
						.getBasicResponseFromResponse((byte[]) sonucVec
								.elementAt(1)));

				return resultVec;

			// Any other code becomes an OCSPException carrying that code when exceptions are
			// enabled; otherwise it is reported as the fixed code 556.
			default:

				if (exceptionKullanimi) {
					throw new OCSPException(sorguSonuc);
				} else {
					resultVec.addElement(new Integer(556));
					return resultVec;
				}
			}

		} catch (OCSPException oexc) {

			// OCSPExceptions thrown inside the try, including the 553 and default-case ones, are
			// rethrown unchanged when exceptions are enabled; otherwise they become 551.
			if (exceptionKullanimi) {
				throw oexc;
			}
			resultVec.addElement(new Integer(551));
			return resultVec;
		} catch (Exception exc) {

			// Any other exception becomes 551, thrown or returned according to the same flag.
			if (exceptionKullanimi) {
				throw new OCSPException(551);
			} else {
				resultVec.addElement(new Integer(551));
				return resultVec;
			}
		}

	}

	/**
	 * Shared CRL check for a certificate and an already loaded CRL. It finds the first root
	 * accepting the certificate and builds that root's chain, then checks the CRL's issuer name,
	 * signature, freshness and period before looking the certificate up.
	 */
	private int crlKontroluYap(Certificate sorgulanacakSertifika,
			CertificateList crl) {
		try {
			boolean verif = false;

			for (int i = 0; i < kokSertifikalar.size(); i++) {
				verif = SertifikaFabrikasi.verifyCertificate(
						sorgulanacakSertifika,
						(Certificate) kokSertifikalar.elementAt(i));
				if (verif) {
					shsCert = (Certificate) kokSertifikalar.elementAt(i);
					break;
				}
			}

			if (verif) {

				// The chain is stored in sonDogrulamaZincir even when it is empty, in which case
				// 262 is returned.
				sonDogrulamaZincir = getHierarchyFromSet(shsCert,
						kokSertifikalar);

				if (sonDogrulamaZincir.size() == 0) {
					return 262;
				}

				else {
					// The CRL issuer Name must equal the subject of the root found above; a CRL
					// from another issuer gives 263 before its signature is checked.
					if (!crl.gettbsCertList().getissuer()
							.isEqualTo(shsCert.gettbsCertificate().getsubject())) {
						return 263;
					}

					else if (!CRLFabrikasi.verifyCRL(crl, shsCert)) {
						return 264;
					}

					else if (!CRLFabrikasi.isCRLUptoDate(crl)) {
						return 268;
					}

					else if (!CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl,
							shsCert)) {
						return 270;
					}

					else {
						// 266 for a certificate that is not listed and 267 for one that is. Only
						// the listed case updates the stored date and reason, and the reason is 0
						// when the entry has no reason extension.
						RevokedCertificate revcert = CRLFabrikasi
								.isCertificateInCRL(sorgulanacakSertifika, crl);

						if (revcert != null) {

							try {

								crlSonKontroldeIptalTarihi = (java.util.Date) ((GeneralizedTime) revcert
										.getRevocationDate().getValue())
										.getValue();
							} catch (java.lang.ClassCastException ccexc) {
								crlSonKontroldeIptalTarihi = (java.util.Date) ((UTCTime) revcert
										.getRevocationDate().getValue())
										.getValue();
							}

							Extension extReas = revcert.getExtensions()
									.getExtensionByOID("2.5.29.21");

							if (extReas != null) {
								CRLReason crlReas = new CRLReason();
								crlReas.decodeExtVal((byte[]) extReas
										.getextnValue().getValue());
								crlSonKontroldeIptalNedeni = crlReas
										.getReasonCode();
							}

							else {

								crlSonKontroldeIptalNedeni = 0;
							}

							return 267;
						}

						else
							return 266;
					}
				}

			}

			else
				return 262;
		} catch (Exception exc) {

			exc.printStackTrace();
			// Exceptions here give 269, not the 261 that the File-based methods use.
			return 269;
		}

	}

	/**
	 * Byte-wise equality, where arrays of different length are unequal. A null argument throws
	 * NullPointerException, which the callers' catch blocks turn into their error results.
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {

		if (bar1.length != bar2.length) {
			return false;
		}

		for (int i = 0; i < bar1.length; i++) {
			if (bar1[i] != bar2[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * SHA-1 of a file read through a 1 MiB buffer.
	 */
	private static byte[] computeHashOfFile(java.io.File inputFile) {
		try {

			FileInputStream fis = new FileInputStream(inputFile);

			BufferedInputStream bufis = new BufferedInputStream(fis);

			byte[] bufbytes = new byte[1024 * 1024];
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] result = null;

			boolean finished = false;

			// available() decides whether to read again. A read shorter than the buffer finishes
			// the digest with those bytes, and a file ending exactly on a buffer boundary is
			// finished after the loop.
			while (bufis.available() > 0) {

				int count = bufis.read(bufbytes);

				if (count < bufbytes.length) {
					byte[] actualbytes = new byte[count];

					System.arraycopy(bufbytes, 0, actualbytes, 0, count);

					result = sha1.digest(actualbytes);

					finished = true;
				}

				else {
					sha1.update(bufbytes);
				}

			}

			if (!finished) {
				result = sha1.digest();
			}

			bufis.close();
			fis.close();

			return result;
		} catch (Exception exc) {

			exc.printStackTrace();

			return null;

		}

	}

	// Re-encodes an indefinite-length outer SEQUENCE with a definite length,
	// dropping its two header octets and the two end-of-contents octets.
	private static byte[] convertFromIndefiniteLengthBERToDER(byte[] input) {

		try {

			// An indefinite form needs at least the two header bytes, some content and the two
			// end-of-contents bytes, so shorter input gives null.
			if (input.length < 5) {
				return null;
			}

			// The content length is the total minus four: the header bytes 0x30 0x80 and the final
			// 0x00 0x00 pair. Only the outer SEQUENCE is rewritten; indefinite lengths nested
			// inside stay as they are.
			int len = input.length - 4;

			byte[] lengthOctets;

			// Below 128 the length fits in a single short-form byte.
			if (len < 128) {
				lengthOctets = new byte[1];
				lengthOctets[0] = (byte) len;
			}

			else {
				// In the long form, the length's big-endian bytes follow a prefix byte of 0x80
				// plus their count. Example: a 200-byte input gives 196 = 0xC4; BigInteger yields
				// 00 C4, the sign byte is dropped and the header becomes 30 81 C4.
				String ls = Integer.toString(len);
				BigInteger bi = new BigInteger(ls);
				lengthOctets = bi.toByteArray();

				// toByteArray adds a leading zero byte when the top bit is set, and that byte is
				// not part of the length value.
				if (lengthOctets[0] == 0) {

					byte[] tmp = new byte[lengthOctets.length - 1];
					System.arraycopy(lengthOctets, 1, tmp, 0, tmp.length);
					lengthOctets = tmp;

				}

				byte[] tmp = new byte[lengthOctets.length + 1];
				tmp[0] = (byte) (0x80 | lengthOctets.length);
				System.arraycopy(lengthOctets, 0, tmp, 1, lengthOctets.length);
				lengthOctets = tmp;

			}

			// The result size is one tag byte plus the length octets plus the content. For a
			// 300-byte input, 296 = 0x0128 gives 30 82 01 28 followed by 296 bytes, 300 bytes in
			// total.
			byte[] result = new byte[1 + lengthOctets.length + len];
			result[0] = 0x30;
			System
					.arraycopy(lengthOctets, 0, result, 1,
							lengthOctets.length);
			// Copying starts after the two header bytes and stops before the trailing
			// end-of-contents pair.
			System.arraycopy(input, 2, result, 1 + lengthOctets.length, len);
			return result;

		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a detached SignedData for a file without loading it whole: the content type is
	 * id-data with no content, the file is digested in 100 KiB blocks, and the signing steps are
	 * those of formCMSSignedData. A file that is itself a signature is signed as data and never
	 * countersigned.
	 */
	private ContentInfo formCMSSignedDataFromFileInput(String filename, Certificate cert, byte[] sertifikaId,
			String hashObjectId, String orijinalVeriMimeType, String imzaProfilOID, String imzaProfilDokUrl, 
			String imzaSahibiUlke, String imzaSahibiSehir, String commitmentTypeOidStr,
			byte[] contentIdBytes, byte[] contentTSTBytes, Date givenSigningTime){
		
		try{
			//Create the EncapsulatedContentInfo structure
			EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
	    	//Create the objectID kinds
	    	ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
	    	ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
	    	//Create the encapsulatedContentType structure (detached data)
	  
	    	boolean dikeyimza = false;
	    	
	    	eci.setEncapsulatedContentType(idData);
	    	eci.commitElementUpdate();
	           
	    	//Create the numeric version structure
	    	SignerInfo sinfo = new SignerInfo("sinfo");
	    	ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
	
	    	//Create the IssuerAndSerialNumber structure
	    	IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
	    	iasn.setissuer(cert.gettbsCertificate().getissuer());
	    	CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
	    	signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber());
	    	iasn.setserialNumber(signerSerialNo);
	    	iasn.commitElementUpdate();    
	    	
	    	//Create the signerIdentifier (or SignerIdentifier in CMS)
	    	SignerIdentifier sid = new SignerIdentifier("sid");
	    	sid.setIssuerAndSerialNumber(iasn);
	    	
	    	//hashObjectID formatina cevirilmeli
    	    ObjectID hashObjId = new ObjectID("Hash");
    	    hashObjId.setValue(hashObjectId);
	    	
	       	//Select the digest algorithm from the available ones
	    	AlgorithmIdentifier  hashAlgId = new AlgorithmIdentifier("Hash");
	    	hashAlgId.setalgorithm(hashObjId);
	        hashAlgId.commitElementUpdate();

	        //Create the digest value of the file content, read block by block
	        int readCount = -1, blockSize = 1024*100;
	        // The digest object comes from HashFabrikasi for the chosen OID, so a failure there,
	        // like any other, ends with null.
	        MessageDigest mdig = HashFabrikasi.messageDigestNesnesiAl(hashObjectId);
	        FileInputStream fis = new FileInputStream(filename);
	        while(true){
	            byte[] buffer = new byte[blockSize];
	            readCount = fis.read(buffer);
	            if(readCount == -1)
	                break;
	            byte[] hashInput = null;
	            // A short read is copied into an exact-size array before the update, so only the
	            // bytes actually read are digested.
	            if(readCount < blockSize){
	                hashInput = new byte[readCount];
	                System.arraycopy(buffer, 0, hashInput, 0, readCount);
	            }
	            else
	            	hashInput = buffer;
	            
		    	//Hash the file content block
	            mdig.update(hashInput);
	           
	        }
	        fis.close();		        
	        byte[] tbsDataHash = mdig.digest();
	        
	        boolean contentHintsKullan = false;
	        if(orijinalVeriMimeType != null)
	        	contentHintsKullan = true;
	        
	        // The content-hints and content time-stamp settings apply here too, unlike in counter
	        // signatures.
	        ContentTimeStamp contentTST = null;
	    	if(contentTSTBytes != null){
	    		contentTST = new ContentTimeStamp();
	    		contentTST.decode(contentTSTBytes);
	    	}
	        
	        //Create the SignedAttributes structure
	        //imza profili oid, imza profil dokuman url verildi, onlar ekleniyor
	        SignedAttributes signedAttrs = CMSFabrikasi.signedAttributesOlustur(dikeyimza, hashObjectId, tbsDataHash, cert,
	        		imzaProfilOID, "2.16.840.1.101.3.4.2.1", BTK_PROFIL_PDF_DOKUMAN_OZET, imzaProfilDokUrl, 
	        		contentHintsKullan, orijinalVeriMimeType, imzaSahibiUlke, imzaSahibiSehir, commitmentTypeOidStr,
	        		contentIdBytes, contentTST, givenSigningTime);
	        
	        //Create the signatureAlgorithm 
	        ObjectID rsa_objId = new ObjectID("HashwithRSA");
	        rsa_objId.setValue(ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashObjectId));
	        
	        //Create the "parameter" field of the signatureDAlgorithm
	        Null parNull2 = new Null("Null_par");
	        Any anyNull2 = new Any("Any_null");
	        anyNull2.setValue(parNull2);
	        //Create the signatureAlgorithm structure
	        AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
	        rsaAlgId.setalgorithm(rsa_objId);
	        rsaAlgId.setparameters(anyNull2);
	        rsaAlgId.commitElementUpdate();
			
			//Hash the SignedAttributes structure, result will be the content of signature
			//hash fonksiyon secimleri yapilacak
			byte[] toBeSignedBytes = signedAttrs.getEncoded();
			byte[] hash = HashFabrikasi.hashAl(toBeSignedBytes, hashObjectId);
			OctetString sigOcts = new OctetString("hashOcts", hash);
			DigestInfo dinfo = new DigestInfo();
			dinfo.setDigestAlgorithmIdentifier(hashAlgId);
			dinfo.setDigest(sigOcts);
			dinfo.commitElementUpdate();
			
			//Perform the signature of the content signature in the smart-card
			byte[] sigBytes = null;
			if(sertifikaId == null)
				sigBytes = Smartcard.sign(slotIndeks, dinfo.getEncoded());
			else
				sigBytes = Smartcard.signWithID(slotIndeks, dinfo.getEncoded(), sertifikaId);
				
			OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);

			//PKCS#7 signature attained!!! now we create the CMS SignedData structure
	    	sinfo.setCMSVersion(cmsVersion);
	    	sinfo.setSignerIdentifier(sid);
	    	sinfo.setDigestAlgorithm(hashAlgId);
	    	sinfo.setSignedAttributes(signedAttrs);
	    	sinfo.setSignatureAlgorithm(rsaAlgId);
	    	sinfo.setSignature(signatureOcts);
	    	sinfo.commitElementUpdate();
	
	    	SignedData sd = new SignedData("sd");
	    	ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
	    	DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
	    	dais.addElement(hashAlgId);
	    	
	    	//Create the SET of certificates
	    	X509CertificateSet certset = new X509CertificateSet("certset");
	    	certset.addElement(cert);
	    	SignerInfos sinfos = new SignerInfos("sinfos");
	    	sinfos.addElement(sinfo);
	    	
	    	sd.setCMSVersion(sdVersion);
	    	sd.setDigestAlgorithms(dais);
	    	sd.setEncapContentInfo(eci);
	    	sd.setCertificates(certset);
	    	sd.setSignerInfos(sinfos);
	    	sd.commitElementUpdate();
	    	
	    	ContentInfo ci = new ContentInfo("ci");
	    	ci.setcontentType(idSignedData);
	    	Any contSignedData = new Any("contSignedData", sd);
	    	ci.setcontent(contSignedData);
	    	ci.commitElementUpdate();
	    	
			return ci;
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
     
	/**
	 * Separates a chain of counter signatures. The input's deepest counter signature is removed
	 * first. Each remaining one is then stripped, deepest first, and wrapped as its own
	 * ContentInfo, and the base signature without any counter signatures comes last.
	 */
	protected static Vector getCounterSignaturesList(byte[] input){
		try{
			Vector result = new Vector();

			//count the counter signatures in the signature block
			int count = countCounterSignatures(input);
			// -1 from the counter means the input could not be parsed, so null is returned; zero
			// gives an empty list.
			if(count == -1)
				return null;
			if(count == 0)
				return result;
			
			//denklestirme isleminin sonlanmasi icin bir kez daha islem yapilmali;
			//tum counter signature parcalanacak, ozetleri alinacak
			Vector initialStripped = removeLastCounterSignature(input);
			// The deepest counter signature is dropped without being added, so n counter
			// signatures give n entries: n-1 separated signatures and the base. For n=2 the list
			// is [first counter signature, base].
			byte[] allInnerSigs = (byte[]) initialStripped.elementAt(0);
			
			//CMS yapisinin cozumlenmesi
			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(allInnerSigs);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
			
			//islenmekte olan imza yapisi
			byte[] beingProcessedBytes = allInnerSigs;
			// Each round strips the deepest remaining counter signature from the working copy and
			// wraps it with its parent's signature value as content.
			int remaining = count;
			while(remaining > 1){
				Vector stripped = removeLastCounterSignature(beingProcessedBytes);
				byte[] innerSigs = (byte[]) stripped.elementAt(0);
				
				byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
				byte[] parentSinfoBytes = (byte[]) stripped.elementAt(2);
				
				SignerInfo outerSinfo = new SignerInfo("outerSinfo");
				outerSinfo.decode(outerSinfoBytes);
				
				SignerInfo parentSinfo = new SignerInfo("parentSinfo");
				parentSinfo.decode(parentSinfoBytes);
				
				// The certificate set comes from the stripped structure decoded once before the
				// loop.
				byte[] outerCinfoBytes = putCounterSigInSeparateContentInfo(outerSinfo, (byte[]) parentSinfo.getSignature().getValue(), sd.getCertificates());
				
				result.add(outerCinfoBytes);
				beingProcessedBytes = innerSigs;
				remaining--;
			}
			// What is left after all rounds is the base signature, added as the last entry.
			result.add(beingProcessedBytes);
			
			return result;
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Depth of the countersignature chain under the first top-level SignerInfo, found by recursion
	 * on separated ContentInfos. Example: S countersigned by C1, which is countersigned by C2,
	 * gives 1 + (1 + 0) = 2.
	 */
	protected static int countCounterSignatures(byte[] input){
		try{
			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(input);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
			
		    // Only the first top-level SignerInfo is considered; other parallel signers are not
		    // counted.
		    SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);
			if(sinfo.getUnsignedAttributes() == null)
				return 0;
			
			int count = 0;
			
			Vector unsignedAttsVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			// With several countersignature attributes, each one overwrites count, so the depth
			// under the last one is reported. Each attribute contributes only its first value.
			for(int i = 0; i < unsignedAttsVec.size(); i++){
				Attribute tempAtt = (Attribute) unsignedAttsVec.elementAt(i);
				AttributeType tempType = tempAtt.gettype();
				if(((String)tempType.getValue()).equals("1.2.840.113549.1.9.6")){
					//counter signature tespit edilen yerden alinacak
					Any counterSigAttVal = (Any)((Vector) tempAtt.getvalues().getValue()).elementAt(0);
					
					SignerInfo counterSignerInfo = new SignerInfo("counterSignerInfo");
					counterSignerInfo.decode((byte[]) counterSigAttVal.getValue());
					
					//burada countersignature icin tasinan gecici zarf yapi olusturulacak
					byte[] sepContentInfo = putCounterSigInSeparateContentInfo(counterSignerInfo,
							(byte[]) sinfo.getSignature().getValue(), sd.getCertificates());
					
					count = 1 + countCounterSignatures(sepContentInfo);
				}
			}
			return count;
		}catch(Exception exc){
			exc.printStackTrace();
			
			// Any parse failure gives -1, and callers that test for a count greater than zero then
			// treat the input as having no counter signatures.
			return -1;
		}
	}
	
	/**
	 * Wraps a counter SignerInfo in a SignedData whose embedded content is the signature value it
	 * signed, so the ordinary SignedData code can verify or inspect it. The digest algorithm list
	 * holds only the counter signer's algorithm, and the given certificate set is reused as it is.
	 */
	protected static byte[] putCounterSigInSeparateContentInfo(SignerInfo counterSignerInfo, 
			byte[] signatureInputBytes, X509CertificateSet certificateSet){
		try{
			EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
	    	//Create the objectID kinds
	    	ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
	    	//The signed signature value becomes the encapsulated content
	    	eci.setEncapsulatedContentType(idData);
			OctetString tbsOctet = new OctetString("tbsOctet", signatureInputBytes);
			eci.setEncapsulatedContent(tbsOctet);
	    	eci.commitElementUpdate();

	    	//create a dummy signed data
	    	SignedData sd = new SignedData("sd");
	    	ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
	    	DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
	    	dais.addElement(counterSignerInfo.getDigestAlgorithm());

	    	SignerInfos sinfos = new SignerInfos("sinfos");
	    	sinfos.addElement(counterSignerInfo);
	    	
	    	sd.setCMSVersion(sdVersion);
	    	sd.setDigestAlgorithms(dais);
	    	sd.setEncapContentInfo(eci);
	    	//pre-initiated set is direcly inserted
	    	sd.setCertificates(certificateSet);
	    	sd.setSignerInfos(sinfos);
	    	sd.commitElementUpdate();
	    	
	    	ContentInfo ci = new ContentInfo("ci");
	    	ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
    		ci.setcontentType(idSignedData);
    		Any contSignedData = new Any("contSignedData", sd);
    		ci.setcontent(contSignedData);
    		ci.commitElementUpdate();
    		
    		return ci.getEncoded();
			
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Follows the countersignature chain from the first top-level SignerInfo, taking the first
	 * countersignature attribute at each level, and removes the deepest one. Returns [signature
	 * without it, removed SignerInfo, its parent SignerInfo], or [input] when there is none, or
	 * null on failure.
	 */
	protected static Vector removeLastCounterSignature(byte[] input){
		try{
			Vector result = new Vector();

			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(input);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
		    
		    SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);
			// No unsigned attributes at the top means no counter signature, so the input comes
			// back alone.
			if(sinfo.getUnsignedAttributes() == null){
				result.add(input);
				return result;
			}
			
			boolean foundAtleastOneCounterSignature = false;
			boolean searchComplete = false;
			int count = 0;
			
			Vector unsignedAttsVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			int attributeIndex = -1;
			
			// sinfoVec records the parent at each level and counterIndexVec the position of the
			// countersignature attribute in that parent, so that modified nodes can be written
			// back upward.
			SignerInfo parentSignerInfo = sinfo;
			SignerInfo childSignerInfo = null;
			Vector sinfoVec = new Vector();
			Vector counterIndexVec = new Vector();
			
			while(!searchComplete){
				boolean foundCounterSignatureInNode = false;
				for(int i = 0; i < unsignedAttsVec.size(); i++){
					Attribute tempAtt = (Attribute) unsignedAttsVec.elementAt(i);
					AttributeType tempType = tempAtt.gettype();
					//burada counter signature tespiti yapiliyor
					if(((String)tempType.getValue()).equals("1.2.840.113549.1.9.6")){
						count++;
						foundAtleastOneCounterSignature = true;
						foundCounterSignatureInNode = true;
						attributeIndex = i;
						
						Any counterSigAttVal = (Any)((Vector) tempAtt.getvalues().getValue()).elementAt(0);
						
						SignerInfo counterSignerInfo = new SignerInfo("counterSignerInfo");
						counterSignerInfo.decode((byte[]) counterSigAttVal.getValue());
						
						// parentSignerInfo follows one level behind childSignerInfo. When the walk
						// ends, the child is the deepest counter signer and the parent is the node
						// that holds it.
						if(childSignerInfo != null)
							parentSignerInfo = childSignerInfo;
						childSignerInfo = counterSignerInfo;
						sinfoVec.add(parentSignerInfo);
						
						counterIndexVec.add(new Integer(i));
						//a counter signer without unsigned attributes ends the chain
						if(childSignerInfo.getUnsignedAttributes() == null)
							unsignedAttsVec = new Vector();
						else
							unsignedAttsVec = (Vector) childSignerInfo.getUnsignedAttributes().getValue();
						break;
					}
				}
				// A level without a countersignature attribute ends the walk.
				if(!foundCounterSignatureInNode){
					searchComplete = true;
					break;
				}
			}

			if(foundAtleastOneCounterSignature){
				Vector uavecToUpdate = (Vector) parentSignerInfo.getUnsignedAttributes().getValue();
				// The attribute is removed from the parent; attributeIndex still holds its
				// position from the last level visited.
				uavecToUpdate.removeElementAt(attributeIndex);
				parentSignerInfo.getUnsignedAttributes().setValue(uavecToUpdate);
				
				if(count > 1){
					// Decoded counter signers are objects separate from the values stored in their
					// parents. So, from the second-deepest parent upward, each modified lower
					// SignerInfo replaces the first value of the countersignature attribute one
					// level up. The top SignerInfo belongs to sd, so the encoding below includes
					// every change.
					for(int j = sinfoVec.size() - 2; j >= 0; j--){
						SignerInfo upperSignerInfo = (SignerInfo) sinfoVec.elementAt(j);
						SignerInfo lowerSignerInfo = (SignerInfo) sinfoVec.elementAt(j+1);
						
						Any updatedCounterSigAttVal = new Any("updatedCounterSigAttVal", lowerSignerInfo);
						
						int upperLevelAttIndex = ((Integer) counterIndexVec.elementAt(j)).intValue();
						Vector upperAttributes = (Vector) upperSignerInfo.getUnsignedAttributes().getValue();
						Attribute tbuAtt =  (Attribute) upperAttributes.elementAt(upperLevelAttIndex);
						
						((Vector) tbuAtt.getvalues().getValue()).removeElementAt(0);
						((Vector) tbuAtt.getvalues().getValue()).add(0, updatedCounterSigAttVal);
					}
				}
		    	
		    	ContentInfo cinfo = new ContentInfo("cinfo");
		    	ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
	    		cinfo.setcontentType(idSignedData);
	    		Any contSignedData = new Any("contSignedData", sd);
	    		cinfo.setcontent(contSignedData);
	    		cinfo.commitElementUpdate();
	    		
	    		// Element 0 is the whole ContentInfo encoded again from the modified SignedData;
	    		// elements 1 and 2 are the removed counter signer and its parent after the
	    		// removal.
	    		result.add(cinfo.getEncoded());
	    		result.add(childSignerInfo.getEncoded());
	    		result.add(parentSignerInfo.getEncoded());

	    		return result;
			}else{
				// A top SignerInfo with unsigned attributes but no countersignature gives back the
				// input alone.
				result.add(input);
				return result;
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Splits a SignedData with several SignerInfos into one ContentInfo per signer; every copy
	 * shares the original version, content, digest algorithms, certificates and CRLs.
	 */
	protected Vector extractParallelSignatures(byte[] input){
		try{
			Vector result = new Vector();
			
			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(input);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
		    
		    ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
		    
		    Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		    for(int i = 0; i < sinfoVec.size(); i++){
		    	SignedData sdcopy = new SignedData("sdcopy");
		    	sdcopy.setCMSVersion(sd.getCMSVersion());
		    	sdcopy.setEncapContentInfo(sd.getEncapContentInfo());
		    	sdcopy.setDigestAlgorithms(sd.getDigestAlgorithms());
		    	sdcopy.setCertificates(sd.getCertificates());
		    	sdcopy.setCRLs(sd.getCRLs());
		    	
		    	SignerInfos sinfoset = new SignerInfos("sinfoset");
		    	sinfoset.addElement((SignerInfo) sinfoVec.elementAt(i));
		    	sdcopy.setSignerInfos(sinfoset);
		    	sdcopy.commitElementUpdate();
		    	
		    	ContentInfo cinfo = new ContentInfo("cinfo");
		    	cinfo.setcontentType(idSignedData);
		    	Any contSignedData = new Any("contSignedData", sdcopy);
	    		cinfo.setcontent(contSignedData);
	    		cinfo.commitElementUpdate();
	    		
	    		result.add(cinfo.getEncoded());
			}
			return result;
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}

    /**
     * Merges signatures over the same data into one SignedData. The SignerInfos of all later
     * inputs are appended to the first input's, and their certificates are added when not already
     * present byte for byte. Version, digest algorithms and content of the first input are kept.
     */
    protected byte[] mergeParallelSignatures(Vector parallelSignatures) {
        try {
            if (parallelSignatures == null || parallelSignatures.size() == 0) {
                return null;
            }
            // İlk imza referans olarak kullanılır
            byte[] ilkImza = (byte[])parallelSignatures.elementAt(0);
            // The base original data, found with temelOrijinalVeriyiAl, is compared: either all
            // inputs embed identical data or none embeds any, and a mismatch returns null.
            byte[] orijinalVeri = temelOrijinalVeriyiAl(ilkImza);
            if (orijinalVeri != null) {
                // İlk dosyanın destek zarfı dolu, 2 ve sonrası zarflar ile aynı olmalıdır
                for (int i=1; i<parallelSignatures.size(); i++) {
                    byte[] siradakiOrijinalVeri = temelOrijinalVeriyiAl((byte[])parallelSignatures.elementAt(i));
                    if (!areByteArraysEqual(orijinalVeri, siradakiOrijinalVeri)) {
                        // Farklı bir veri ile destek zarflı bir imza var
                        return null;
                    }
                }
            } else {
                // İlk dosyanın destek zarfı boş, 2 ve sonrası zarflar da boş olmalıdır
                for (int i=1; i<parallelSignatures.size(); i++) {
                    byte[] siradakiOrijinalVeri = temelOrijinalVeriyiAl((byte[])parallelSignatures.elementAt(i));
                    // When the first input has no data, any input that embeds data rejects the
                    // merge.
                    if (siradakiOrijinalVeri!=null) {
                        // Farklı bir veri ile destek zarflı bir imza var
                        return null;
                    }
                }
            }

            // Buraya gelindiyse, imzalar birleştirilmeye uygun demektir
            // İlk imzanın SignedData yapısı çözülür ([0] bağlamlı etiketle kodlanmıştır)
            ContentInfo contentInfoIlkImza = new ContentInfo("ci");
            contentInfoIlkImza.decode(ilkImza);
            byte[] sdBytes = (byte[])contentInfoIlkImza.getcontent().getValue();
            SignedData sdIlkImza = new SignedData("sd");
            sdIlkImza.setTaggingMethod(2);
            sdIlkImza.setTagClass((byte) -128);
            sdIlkImza.setTagNumber(0);
            sdIlkImza.decode(sdBytes);
            Vector ilkImzaCertsVec = (Vector)sdIlkImza.getCertificates().getValue();
            Vector cumulativeCertsVec = new Vector();
            // The certificates already in the first input start the set used for the duplicate
            // check.
            cumulativeCertsVec.addAll(ilkImzaCertsVec);
            Vector ilkImzaSinfoVec = (Vector)sdIlkImza.getSignerInfos().getValue();
            // İlk imza işi tamam, şimdi sıradaki imzalar için döngü kurulur
            for (int i=1; i<parallelSignatures.size(); i++) {
                ContentInfo contentInfoSiradakiImza = new ContentInfo("ci");
                contentInfoSiradakiImza.decode((byte[])parallelSignatures.elementAt(i));
                byte[] sdSiradakiBytes = (byte[])contentInfoSiradakiImza.getcontent().getValue();
                SignedData sdSiradakiImza = new SignedData("sd");
                sdSiradakiImza.setTaggingMethod(2);
                sdSiradakiImza.setTagClass((byte) -128);
                sdSiradakiImza.setTagNumber(0);
                sdSiradakiImza.decode(sdSiradakiBytes);
                // SignerInfos vektörünü al
                Vector sinfoVec = (Vector)sdSiradakiImza.getSignerInfos().getValue();
                // Tüm SignerInfo'ları ilk imzaya ekle
                for (int k=0; k<sinfoVec.size(); k++) {
                    // The SignerInfos are appended to the first input's own vector, which is
                    // written out through sdIlkImza.
                    ilkImzaSinfoVec.addElement((SignerInfo)sinfoVec.elementAt(k));
                }
                // Sıradaki imzanın sertifikalarını al
                Vector siradakiCerts = (Vector)sdSiradakiImza.getCertificates().getValue();
                for (int c=0; c<siradakiCerts.size(); c++) {
                    Certificate scert = (Certificate)siradakiCerts.elementAt(c);
                    byte[] scertBytes = scert.getEncoded();
                    // Bakalım toplanan sertifikalar arasında var mı
                    boolean certFound = false;
                    for (int s=0; s<cumulativeCertsVec.size(); s++) {
                        Certificate icert = (Certificate)cumulativeCertsVec.elementAt(s);
                        byte[] icertBytes = icert.getEncoded();
                        if (areByteArraysEqual(scertBytes, icertBytes)) {
                            // Bu sertifika önceden eklenmiş
                            certFound = true;
                            break;
                        }
                    }
                    if (!certFound) {
                        // Yoksa demek ki bu sertifika ilk defa geliyor, ekle
                        cumulativeCertsVec.addElement(scert);
                    }
                }
            }
            // SignedData'daki sertifika kümesi güncellenir
            X509CertificateSet cset = new X509CertificateSet("cset");
            // The collected certificates replace the first input's certificate set before
            // encoding.
            cset.setValue(cumulativeCertsVec);
            sdIlkImza.setCertificates(cset);
            sdIlkImza.commitElementUpdate();
            // Sonuç, SignedData içeren bir ContentInfo olarak kodlanır
            ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
            ContentInfo resultCinfo = new ContentInfo("cinfo");
            resultCinfo.setcontentType(idSignedData);
            Any contSignedData = new Any("contSignedData", sdIlkImza);
            resultCinfo.setcontent(contSignedData);
            resultCinfo.commitElementUpdate();
            return resultCinfo.getEncoded();
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
        
    /**
     * Downloads the CRL published by the root that directly accepts the signature's signer, adds
     * it to the root CRL list and returns its bytes. It returns null when there is no such root,
     * no distribution point or no http address.
     */
    public byte[] imzaSahibiSertifikaKokCRLYukle(byte[] imza) {
        try {
            Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
            if (signerCert == null) {
                return null;
            }
            // İmzacı sertifikayı doğrulayan kök sertifikayı bul
            boolean verif = false;
            // Only a loaded root that directly accepts the signer is considered, and it also
            // becomes shsCert.
            for (int i=0; i<kokSertifikalar.size(); i++) {
                verif = SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i));
                if (verif) {
                    shsCert = (Certificate)kokSertifikalar.elementAt(i);
                    break;
                }
            }
            if (!verif) {
                return null;
            }
            
            // Kök sertifikada CRL dağıtım noktası uzantısı aranır
            String kokCrlAdres = null;
            Extensions exts = shsCert.gettbsCertificate().getextensions();
            Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
            if (crldpExt == null) {
                return null;
            }
            SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
            sbn.sertifikaYukle(shsCert.getEncoded());
            String[] kokCrlAdresleri = sbn.sertifikaCRLDagitimNoktalariListesiAl();
            // İlk http URL'ini bul
            for (int c=0; c<kokCrlAdresleri.length; c++) {
                // The first listed address starting with http is used, and an https address also
                // matches this prefix.
                if (kokCrlAdresleri[c].startsWith("http")) {
                    kokCrlAdres = kokCrlAdresleri[c];
                    break;
                }
            }
            if (kokCrlAdres == null) {
                return null;
            }
            // CRL HTTP üzerinden indirilir
            URL kokCrlURL = new URL(kokCrlAdres);
            // Plain HTTP download with the default connection settings, read in 100-byte chunks.
            HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            int r = bis.read(buf);
            while (r!=-1) {
                bos.write(buf, 0, r);
                r = bis.read(buf);
            }
            bis.close();
            bos.flush();
            byte[] crlBytes = baos.toByteArray();
            // The bytes are added through shsSertifikalariIcinCRLYukle, whose result is not
            // checked, so they are returned even if parsing failed.
            bos.close();
            // Artık çekilen CRL yüklenebilir
            shsSertifikalariIcinCRLYukle(crlBytes);
            return crlBytes;
        } catch(Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
    
    public Certificate dogrulananSertifikayiOku() {
        // A certificate selected by ID takes precedence; otherwise the default token certificate
        // is returned, as a decoded object rather than bytes.
        if (secilenSertifikaIndex>=0) {
            return tumSertifikalar[secilenSertifikaIndex].getCertificate();
        } else {
            return karttakiSertifika;
        }
    }
    
    public byte[] hsmKullanarakBasitImzala(byte[] imzalanacakVeri) {
        // Signs exactly the given bytes with Smartcard.signWithID. No digest or DigestInfo is
        // built here, so the caller supplies what the token should sign, and status 5 is required.
        if (status != 5) {
            return null;
        } else {
            try {
                byte[] sigBytes = null;
                // Without an explicit key ID, a certificate must first be selected by an ID-based
                // call; otherwise the lookup fails and null is returned.
                if (secilenGizliAnahtarID==null)
                    // Seçilen sertifikanın anahtar kimliği kullanılır
                    sigBytes=Smartcard.signWithID(slotIndeks, imzalanacakVeri, tumSertifikalar[secilenSertifikaIndex].getIdBytes());
                else
                    // Açıkça seçilen gizli anahtar kullanılır
                    sigBytes=Smartcard.signWithID(slotIndeks, imzalanacakVeri, secilenGizliAnahtarID);
                return sigBytes;
            } catch (Exception exc) {
                exc.printStackTrace();
                return null;
            }
        }
    }
    
    public Vector tumGizliAnahtarlarinIDleriniAl() {
        try {
            // Needs an open session (status 3 to 5). The keys are read from the token on every
            // call instead of being cached.
            if (status==0 || status==1 || status==2) {
                return null;
            } else {
                AkilliKarttakiGizliAnahtar[] gizliAnahtarlar = Smartcard.readAllPrivateKeys(slotIndeks);
                Vector res = new Vector();
                for (int i=0; i<gizliAnahtarlar.length; i++) {
                    res.addElement(gizliAnahtarlar[i].getIdBytes());
                }
                return res;
            }
        } catch (Exception exc) {
            return null;
        }
    }
    
    public void setSecilenGizliAnahtarID(byte[] secilenGizliAnahtarID) {
        // Stored as given; null falls back to the selected certificate's key.
        this.secilenGizliAnahtarID = secilenGizliAnahtarID;
    }
}
