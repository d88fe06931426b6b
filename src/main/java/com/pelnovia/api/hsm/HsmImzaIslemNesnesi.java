package com.pelnovia.api.hsm;

import com.pelnovia.api.OCSPException;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Date;
import java.util.Vector;

/**
 * <p>
 * HSM üzerindeki sertifikalarla çalışmak için kullanılan nesne: kütüphane yükleme, oturum açma,
 * giriş, sertifika doğrulama, OCSP sorgusu ve CRL kontrolü işlemlerini içerir.
 * </p>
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
    private static final byte[] BTK_PROFIL_PDF_DOKUMAN_OZET={(byte)0xFF,(byte)0x39,(byte)0xBD,(byte)0x29,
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
     * Set only after a successful load; the other overload stores the file name without its
     * extension, so both hold the same kind of value.
     */
    private String jniDLLFilename;
    private String pkcs11DLLFilename;
    /**
     * Starts at slot 0, so slot-based calls work without first calling hsmOkuyucuIndeksiBelirle.
     */
    private int slotIndeks=0;
    /**
     * Bazı nesnelerde yapılmak istenen işlemlerin sıralı olarak icra edilmelerini sağlamak için kullanılan değişken
     */
    private int status;
    /**
     * Holds the root that verified the last checked certificate. The verify and OCSP methods
     * overwrite it, and the loaders also set it to the root they just added.
     */
    private Certificate shsCert;
    /**
     * True only between a failed login and the next successful one. The remaining-attempts query
     * returns 13 while it is false.
     */
    private boolean atLeastOneWrongPIN;
        
    private Certificate karttakiSertifika;
    private AkilliKarttakiSertifika[] tumSertifikalar;
    /**
     * Index into tumSertifikalar of the certificate chosen by ID, or -1 when none is chosen. Each
     * ID-based method resets it before searching.
     */
    private int secilenSertifikaIndex;
        
    /**
     * Reason and date are filled only when the last OCSP result was 561 and the result vector
     * carried them. Otherwise they hold 0 and null.
     */
    private int ocspSonSorgudaIptalNedeni;
    private Date ocspSonSorgudaIptalTarihi;
    /**
     * Holds the raw OCSP result, except that 560, 561 and 562 are all stored as 572.
     */
    private int ocspSonSorgudaHataKodu;
    /**
     * Roots are only ever appended, never removed. Loading the same certificate twice adds it
     * twice.
     */
    private Vector kokSertifikalar;
    private int crlSonKontroldeIptalNedeni;
    private Date crlSonKontroldeIptalTarihi;
    private Vector sonDogrulamaZincir;
    private Vector kokCRLVec;
        
    private String imzaHashAlgoritmasi = SHA_256;
    /**
     * A value of -1 is passed to the OCSP query as is.
     */
    private int baglantiZamanAsimiSaniyesi = -1;
    private boolean ocspHatalarindaExceptionKullan = false;
        
    private String tbsDataMimeType = null;
    private String imzaProfili = null;
    private String imzaProfilDokumaniURLAdresi = null;
    private String imzaSahibiUlke = null;
    private String imzaSahibiSehir = null;
    private String commitmentTypeOIDStr = null;
    private byte[] contentIdBytes = null;
    private byte[] contentTSTBytes = null;
    private String ocspHashAlgoritmasi = SHA_256;
    private Date disaridanVerilenImzaZamani = null;
    private byte[] secilenGizliAnahtarID = null;
        
    /**
     * Yeni bir HSMImzaIslemNesnesi oluşturur
     */
    public HsmImzaIslemNesnesi() {
        // A new object starts with no libraries loaded, no failed PIN, no selected certificate and
        // empty root and CRL lists.
        status = 0;
        atLeastOneWrongPIN = false;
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
            // A second load, or a load after later steps, is refused with 13 and leaves the
            // earlier state unchanged.
            if(status!=0)
            {
                return 13;	                    
            }
            // Takes a bare library name; the JVM maps it to the platform file name and searches
            // java.library.path. For example, "abc" becomes abc.dll on Windows.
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
            // Loads from an absolute path, so java.library.path is not searched.
            System.load(jniKutuphanesiDosyasi.getAbsolutePath());
            status = 1;
            // Keeps the file name up to its last dot. For example, "abc.dll" becomes "abc".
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
            // Needs the JNI library loaded first (status 1), because the Smartcard calls go
            // through it.
            if(status!=1)
            {
                return 13;
            }
            int x = Smartcard.initializeSmartCardEnvironment(firmaKutuphanesiDosyaAdi);
            // Any code other than Smartcard.OK is printed and reported as 12, so the caller never
            // sees the library's own code.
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
        // Not checked against the available slots; an index that does not exist only shows up in
        // later calls.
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
            // Needs no particular status, but if the libraries are not loaded the call throws and
            // the method returns 12.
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
            // Needs the PKCS#11 library loaded (status 2). An already open session is refused with
            // 13.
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
            // Needs at least an open session (status 3 or later). Before login the list is usually
            // still null, so the method returns null.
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
            // Works in any status. Before login tumSertifikalar is null, the loop throws, and the
            // method returns null. The first matching ID wins.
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
            // Login is only allowed with an open session (status 3). After a success, a second
            // login returns 13.
            if(status!=3) return 13;
            int loginrv = Smartcard.login(slotIndeks,pin);
            if(loginrv==Smartcard.OK){
                // Status becomes 4 before the certificates are read, so a read failure after this
                // point still leaves the object logged in, though the call returns 12.
                status = 4;
                atLeastOneWrongPIN = false;
                hsmdenSertifikaOku();
                hsmdenTumSertifikalariOku();
                // A fresh login clears any earlier choice; the card's certificates must be chosen
                // again by ID.
                secilenSertifikaIndex = -1;
                return 11;
            }
            else if(loginrv==Smartcard.PIN_LOCKED){
                atLeastOneWrongPIN = true;
                return 17;	
            }
            else{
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
            // Answers only while still not logged in and after at least one failed login.
            if(status!=3 || !atLeastOneWrongPIN) return 13;
            // The attempt counter is read only when the PKCS#11 library name is exactly
            // "gclib.dll", with case and extension included; any other name gives -1.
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
            // Reads the whole file in one call, using available() as its size.
            FileInputStream fis = new FileInputStream(shsSertifikaDosyasi);
            byte[] shsCertBytes = new byte[fis.available()];
            fis.read(shsCertBytes);
            fis.close();
            // The string passed to the constructor is the same for every root, so roots cannot be
            // told apart by it.
            shsCert = new Certificate("shsCert");
            shsCert.decode(shsCertBytes);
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
            String line = bufread.readLine();
            // Joins all body lines into one string with no line breaks before decoding. Lines that
            // start with five dashes are skipped, so both PEM-wrapped and bare Base64 files work.
            String coreInput="";
            while(line!=null){
                // "-----BEGIN/END" satırları atlanır
                if(!line.startsWith("-----")){
                    coreInput+=line;
                }
                line=bufread.readLine();
            }
            Base64 base64 = new Base64();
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
            // Verification needs at least one root and status exactly 4. Once a check succeeds,
            // status becomes 5, so any later verify call returns 13.
            if(kokSertifikalar==null||kokSertifikalar.size()==0||status!=4)
                return 13;

            // Relies on hsmdenSertifikaOku returning null when the card has no certificate to use.
            // That case gives 16.
            if(hsmdenSertifikaOku()==null) return 16;
            boolean verif=false;
            // The first root that verifies the certificate is used, and the rest are not tried. If
            // several roots could sign it, their order of loading decides which one is used.
            for(int i=0;i<kokSertifikalar.size();i++){
                verif=SertifikaFabrikasi.verifyCertificate(karttakiSertifika,(Certificate)kokSertifikalar.elementAt(i));
                if(verif){
                    shsCert=(Certificate)kokSertifikalar.elementAt(i);
                    break;
                }
            }
            if(verif){                                
                // An empty chain from the root counts as failure (15), even though the signature
                // check passed.
                sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);
                if(sonDogrulamaZincir.size()==0) return 15;

                // Validity is checked against the local clock at the moment of the call.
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
            // Reads the card's certificates again, so IDs are matched against the current
            // contents, not those seen at login.
            hsmdenTumSertifikalariOku();
            secilenSertifikaIndex = -1;
            // There is no break, so if two certificates share an ID the last one is chosen.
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

        // OCSP checks are allowed from session-open onward, including after verification (status
        // 5). They do not change status.
        if(status==0||status==1||status==2)return 13;
        if(kokSertifikalar==null||kokSertifikalar.size()==0)return 13;                                
        // Uses the certificate read at login and does not read the card again.
        if(karttakiSertifika==null) return 16;

        boolean verif=false;
        for(int i=0;i<kokSertifikalar.size();i++){
            verif=SertifikaFabrikasi.verifyCertificate(karttakiSertifika,(Certificate)kokSertifikalar.elementAt(i));
            if(verif){
                shsCert=(Certificate)kokSertifikalar.elementAt(i);
                break;
            }
        }
        if(verif){                                
            sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);
            // 552 covers both a missing chain and no verifying root, so the caller cannot tell the
            // two apart.
            if(sonDogrulamaZincir.size()==0) return 552;

            // A null address leaves the OCSP responder choice to ocspSorgusuYap. The timeout and
            // exception settings come from the fields.
            Vector sorguSonucVec=ocspSorgusuYap(karttakiSertifika,shsCert,null,baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
            // The first element of the result vector is always read as an Integer result code.
            // With ocspHatalarindaExceptionKullan set, errors may arrive as OCSPException instead.
            int sorguSonuc = ((Integer)sorguSonucVec.elementAt(0)).intValue();
            // For code 561, elements 1 and 2 are expected to hold an Integer reason and a Date.
            // They are read only when both are present.
            if(sorguSonuc==561 && sorguSonucVec.size()>2){
                ocspSonSorgudaIptalNedeni = ((Integer)sorguSonucVec.elementAt(1)).intValue();
                ocspSonSorgudaIptalTarihi=(Date)sorguSonucVec.elementAt(2);
            }else{
                ocspSonSorgudaIptalNedeni = 0;
                ocspSonSorgudaIptalTarihi=null;
            }

            // The stored code folds 560, 561 and 562 into 572, while the return value keeps the
            // exact code.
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
        secilenSertifikaIndex = -1;
        // Unlike the verify-by-ID method, this does not read the card again; it uses the list read
        // at login or at the last verify. Before login that list is null, and the
        // NullPointerException escapes because there is no catch here.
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
            // The address is checked only after chain building, so a bad chain reports 552 even
            // when the address is also missing.
            if(ocspAdresi==null) return 553;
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
        if(status==0||status==1||status==2)return 13;
        // Roots are required even though the CRL check itself does not use them.
        if(kokSertifikalar==null||kokSertifikalar.size()==0)return 13;                                
        if(karttakiSertifika==null) return 16;

        // A download that returns null, such as when there is no reachable distribution point, is
        // reported as 260.
        CertificateList crl = CRLFabrikasi.downloadCRL(karttakiSertifika);
        if(crl==null) return 260;

        // The result of crlKontroluYap is returned unchanged.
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
        // If an ID appears twice, the last match is chosen. Before login tumSertifikalar is null
        // and the exception escapes.
        for(int i=0;i<tumSertifikalar.length;i++){
            if(areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) secilenSertifikaIndex = i;
        }
        if(secilenSertifikaIndex==-1)return 16;
        CertificateList crl = CRLFabrikasi.downloadCRL(tumSertifikalar[secilenSertifikaIndex].getCertificate());
        if(crl==null) return 260;
        return crlKontroluYap(tumSertifikalar[secilenSertifikaIndex].getCertificate(),crl);
    }


}
