package com.pelnovia.api;

import com.pelnovia.cms.SignedData;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.timestamp.PKIFailureInfo;
import com.pelnovia.timestamp.PKIStatusInfo;
import com.pelnovia.timestamp.TimeStampReq;
import com.pelnovia.timestamp.TimeStampResp;
import com.pelnovia.x509.Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Vector;

/**
 * ZamanDamgasiIslemleri sınıfı ile zaman damgalarini olusturabilir ve dogrulayabilirsiniz.
 */
public class ZamanDamgasiIslemleri
{
    /**
     * -1 means no timeout was set; the value is passed unchanged to getTSARespViaHTTP.
     */
    private int baglantiZamanAsimiSaniyesi = -1;
    private boolean zdHatalarindaExceptionKullan = false;
    /**
     * Holds the result of the last create call only: 30, 31, 32 or 34. It is 0 before any call.
     */
    private int zdHataDurumu = 0;
    private int zdSunucuRedBilgisi = 0;
    private Vector<Certificate> zdDogrulamaKokleri;
    private String zamanDamgasiHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";  //default SHA-256
    // Dogrulamada varsayilan kok olarak kullanilan PELNOVIA kok sertifikasi (Base64)
    private String PELNOVIA_KOK_3_B64_STR =
            "MIIEPTCCAyWgAwIBAgIBATANBgkqhkiG9w0BAQUFADCBvzE/MD0GA1UEAww2VMOcUktUUlVTVCBFbGVrdHJvbmlrIFNlcnRp"
                    +"ZmlrYSBIaXptZXQgU2HEn2xhecSxY8Sxc8SxMQswCQYDVQQGEwJUUjEPMA0GA1UEBwwGQW5rYXJhMV4wXAYDVQQKDFVUw5xS"
                    +"S1RSVVNUIEJpbGdpIMSwbGV0acWfaW0gdmUgQmlsacWfaW0gR8O8dmVubGnEn2kgSGl6bWV0bGVyaSBBLsWeLiAoYykgQXJh"
                    +"bMSxayAyMDA3MB4XDTA3MTIyNTE4MzcxOVoXDTE3MTIyMjE4MzcxOVowgb8xPzA9BgNVBAMMNlTDnFJLVFJVU1QgRWxla3Ry"
                    +"b25payBTZXJ0aWZpa2EgSGl6bWV0IFNhxJ9sYXnEsWPEsXPEsTELMAkGA1UEBhMCVFIxDzANBgNVBAcMBkFua2FyYTFeMFwG"
                    +"A1UECgxVVMOcUktUUlVTVCBCaWxnaSDEsGxldGnFn2ltIHZlIEJpbGnFn2ltIEfDvHZlbmxpxJ9pIEhpem1ldGxlcmkgQS7F"
                    +"ni4gKGMpIEFyYWzEsWsgMjAwNzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKu3PgqMyKVYFeaK7yc9SrToJdPN"
                    +"M8Ig3BnuiD9NYvDdE3ePYakqtdTyuTFYKTsvP2qcb3N2Je40IIDu6rfwxArNK4aUyeNgsURSsloptJGXg9i3phQvKUmi8wUG"
                    +"+7RP2qFsmmaf8EMJyupyj+sA1zU511YXRxcw9L6/P8JorzZAwan0qafoEGsIiveGHtyaKhUG9qPw9ODHFNRRf8+0222vR5YX"
                    +"m3dx2KdxnSQM9pQ/hTEST7ruToK4uT6PIzdezKKqdfcYbwnTrqdUKDT74eA7YH2gvnmJhsifLfkKS8RQouf9eRbHegsYz85M"
                    +"733WB2+Y8a+xwXrXgTW4qhe04MsCAwEAAaNCMEAwHQYDVR0OBBYEFCnFkKslrxHkYb+j/4hhkeYO/pyBMA4GA1UdDwEB/wQE"
                    +"AwIBBjAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQAQDdr4Ouwo0RSVgrESLFF6QSU2TJ/sPx+EnWVUXKgW"
                    +"AkD6bho3hO9ynYYKVZ1WKKxmLNA6VpM0ByWtCLCPyA8JWcqdmBzlVPi5RX9ql2+IaE1KBiY3iAIOtsbWcpnOa3faYjGkVh+u"
                    +"X4132l32iPwa2Z61gfAyuOOI0JzzaqC5mxRZNTZPz/OOXl0XrRWV2N2y1RVuAE6zS89mlOTgzbUF2mNXi+WzqtvALhyQRNsa"
                    +"XRik7r4EW5nVcV9VZWRi1aKbBFmGyGJ353yCRWo9F7/snXUMrqNvWtMvmDb08PUZqxFdyKbjKlhqQgnDvZImZjINXQhVdP+M"
                    +"mNAKpoRq0Tl9";
    /**
     * The chain from the last successful trust check, or an empty or null vector after a failed
     * chain build.
     */
    private Vector sonDogrulamaZincir;
    
    /**
     * ZamanDamgasiIslemleri classinin constructor methodu. Varsayilan PELNOVIA kok sertifikasini 
     * zaman damgasi dogrulama kokleri listesine yukler.
     */
    public ZamanDamgasiIslemleri()
    {
        // Every instance starts with the embedded root loaded. A decode failure only prints the
        // stack trace and leaves the list empty, and verification then returns 710.
        zdDogrulamaKokleri = new Vector<Certificate>();
        Base64 b64 = new Base64();
        byte []certBytes = b64.decode(PELNOVIA_KOK_3_B64_STR);
        Certificate cert = new Certificate("cert");
        try
        {
            cert.decode(certBytes);
            zdDogrulamaKokleri.addElement(cert);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /**
     * ZamanDamgasiIslemleri classının baglantiZamanAsimiSaniyesi değerini belirlemek için kullanılan metoddur. baglantiZamanAsimiSaniyesi değeri 
     * zaman damgası yaratılırken servis sunucusuna bağlanırken uygulanacak bağlantı zaman aşımı süresini göstermektedir. Eğer 
     * bu metod kullanıcı tarafından çağırılmazsa baglantiZamanAsimiSaniyesi değeri -1 olarak kalmaktadır.
     * 
     * @param sure bağlantı zamaşı aşımı süresini saniye olarak belirler.
     */
    public void baglantiZamanAsimiSuresiBelirle(int sure)
    {
        baglantiZamanAsimiSaniyesi = sure;
    }
    
    /**
     * Zaman damgası oluşturma sırasında bir hata oluşursa 
     * eğer zdHatalarindaExceptionKullan true olarak set edildiyse methoddan dönerken oluşan hataya ait bir TimestampException fırlatılacaktır. 
     * Eğer zdHatalarindaExceptionKullan false olarak set edildiyse bu durumda method null değer döndürecektir. Hata bilgisi 
     * zamanDamgasiOlusturmaBasariDurumunuAl() metodu aracılığı ile elde edilebilir. Propery'nin default değeri false'tır.
     * 
     * @param kullanim Propery'nin true değeri methodlardan dönerken hata var ise exception kullanımını aktif etmektedir. 
     * Propery'nin false değeri ise Exception kullanılmayacağı bilgisini vermektedir.
     */
    public void zamanDamgasiHatalarindaExceptionKullanimi(boolean kullanim)
    {
        zdHatalarindaExceptionKullan = kullanim;
    }
    
    /**
     * ZamanDamgasini olustururken kullanilacak ozet algoritmasini belirlemek icin kullanilir. Default deger "2.16.840.1.101.3.4.2.1" (SHA-256) olarak tanimlanmistir.
     * Eger desteklenemeyen bir algoritma OID'si verilirse metot false degerini doner. Aksi durumlarda algoritmayi belirlenen algoritmaya cevirir ve true degeri doner.
     * @param algoritmaOID ozet algoritmasini belirten OID degeridir. 
     * @see HashFabrikasi
     */
    public boolean zamanDamgasiOzetAlgoritmasiBelirle(String algoritmaOID)
    {
        if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(algoritmaOID)) return false;
        zamanDamgasiHashAlgoritmasi=algoritmaOID;
        return true;
    }
    
    /**
     * zamanDamgasiOlustur methodu verilen veri icin zaman damgasi olusturmanizi saglar.
     * Zaman damgalarini HTTPS ve HTTP protokolleri kullanarak alabilirsiniz; sunucu adresi "https" ile basliyorsa SSL baglantisi kullanilir.
     * <br><br>
     * @param veri Zaman damgası oluşturmak istediğiniz veriyi byte[] formatında bu metodun ilk parametresi olarak vermelisiniz.
     * @param zdSunucuAdresi Kimlik dogrulamali baglanti kurulacak olan zaman damgasi sunucusunun adresi. 
     * @param servisKullaniciAdi Zaman damgası sunucusundan servis alan kullanıcının adı.
     * @param servisParolasi Zaman damgası sunucusundan servis alan kullanıcının şifresi.
     * @return Başarılı bir işlemden sonra methoddan bir byte[] döner. Bu byte array TimeStampToken (rfc3161) yapısında bir değere sahiptir. Hata durumunda null döner.
     * @throws TimestampException Exception kullanimi aktif edildiyse baglanti ya da sunucu cevabi hatalarinda firlatilir.
     */
    public byte[] zamanDamgasiOlustur(byte veri[],String zdSunucuAdresi, String servisKullaniciAdi, String servisParolasi) throws TimestampException
    {
        try
        {
            // An empty input sets 34 and returns null even when exceptions are enabled.
            if(veri==null||veri.length==0)
            {
                zdHataDurumu=34;
                zdSunucuRedBilgisi=0;
                return null;
            }
            int authMethod=2;
            String tsPolicyOidStr=null;
            if(zdSunucuAdresi.toLowerCase().contains("kamusm"))
            {
                // kamusm sunuculari icin farkli kimlik dogrulama yontemi ve politika OID'i kullanilir
                authMethod=3;
                tsPolicyOidStr="2.16.792.1.2.1.1.5.7.3.1";
            }
            MessageImprint mesImp = TimestampFabrikasi.formMessageImprint(veri,zamanDamgasiHashAlgoritmasi);
            SecureRandom srand = new SecureRandom();
            long nonceLong = srand.nextLong();
            // Negating Long.MIN_VALUE leaves it negative, so in that one case a negative nonce is
            // still sent.
            if(nonceLong<0) nonceLong=-nonceLong;
            BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));
            TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp,tsPolicyOidStr,nonceBigInt,true);
            byte [] tsreqBytes = tsreq.getEncoded();
            byte [] tsRespBytes = null;
            boolean httpSSL = false;
            // substring throws when the address is shorter than 5 characters. The outer catch then
            // reports this as 31 (connection problem).
            if(zdSunucuAdresi.substring(0, 5).toLowerCase().equals("https")) httpSSL = true;
            tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes,zdSunucuAdresi,httpSSL,servisKullaniciAdi,servisParolasi,authMethod, baglantiZamanAsimiSaniyesi);
            // A one-byte 0xff reply is the transport layer's failure marker, not a DER response.
            // It must be caught before decode, which would otherwise throw and be reported by the
            // outer catch.
            if(tsRespBytes.length==1&&tsRespBytes[0]==(byte)0xff)
            {
                zdHataDurumu=31;
                zdSunucuRedBilgisi=0;
                if(zdHatalarindaExceptionKullan) throw new TimestampException(31);
                return null;
            }
            TimeStampResp tsResp = new TimeStampResp("tsResp");
            tsResp.decode(tsRespBytes);
            PKIStatusInfo pkiStinfo = tsResp.getStatus();
            int statusIntVal = ((BigInteger)pkiStinfo.getStatus().getValue()).intValue();
            // A status of 0 or 1 counts as success; any other value counts as rejection. The token
            // is returned without checking the nonce or the hash in the response.
            if(statusIntVal==0||statusIntVal==1)
            {
                ContentInfo tsToken = tsResp.getTimeStampToken();
                zdHataDurumu=30;
                zdSunucuRedBilgisi=0;
                return tsToken.getEncoded();
            }
            zdHataDurumu=32;
            PKIFailureInfo failInfo = pkiStinfo.getFailInfo();
            int failReason = failInfo.getFailingReason();
            // Fail reasons that are not listed leave zdSunucuRedBilgisi at whatever value the
            // previous call set.
            switch(failReason)
            {
                case -1:
                    zdSunucuRedBilgisi = 48;
                    break;
                case 0:
                    zdSunucuRedBilgisi = 40;
                    break;
                case 2:
                    zdSunucuRedBilgisi = 41;
                    break;
                case 5:
                    zdSunucuRedBilgisi = 42;
                    break;
                case 14:
                    zdSunucuRedBilgisi = 43;
                    break;
                case 15:
                    zdSunucuRedBilgisi = 44;
                    break;
                case 16:
                    zdSunucuRedBilgisi = 45;
                    break;
                case 17:
                    zdSunucuRedBilgisi = 46;
                    break;
                case 25:
                    zdSunucuRedBilgisi = 47;
                    break;
            }
            if(zdHatalarindaExceptionKullan) throw new TimestampException(32);
            return null;
        }
        catch(TimestampException tsexc)
        {
            throw tsexc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            zdHataDurumu=31;
            zdSunucuRedBilgisi=0;
            if(zdHatalarindaExceptionKullan) throw new TimestampException(31);
            return null;
        }
    }
    
    /**
     * zamanDamgasiOlusturHashOzetSonucuKullan methodu verilen ozet sonucu icin ve oid kullanarak zaman damgasi olusturmanizi saglar.
     * Zaman damgalarini HTTPS ve HTTP protokolleri kullanarak alabilirsiniz; sunucu adresi "https" ile basliyorsa SSL baglantisi kullanilir.
     * <br><br>
     * @param ozetAlgoritmaOid hash alinirken kullaniilan algoritmanin oid degeridir.
     * @param ozetSonucu zaman damgasi olusturmak istediginiz verinin ozetinin byte degeridir.
     * @param zdSunucuAdresi Kimlik dogrulamali baglanti kurulacak olan zaman damgasi sunucusunun adresi. 
     * @param servisKullaniciAdi Zaman damgası sunucusundan servis alan kullanıcının adı.
     * @param servisParolasi Zaman damgası sunucusundan servis alan kullanıcının şifresi.
     * @return Başarılı bir işlemden sonra methoddan bir byte[] döner. Bu byte array TimeStampToken (rfc3161) yapısında bir değere sahiptir. Hata durumunda null döner.
     * @throws TimestampException Exception kullanimi aktif edildiyse desteklenmeyen algoritma, baglanti ya da sunucu cevabi hatalarinda firlatilir.
     */
    public byte[] zamanDamgasiOlusturHashOzetSonucuKullan(String ozetAlgoritmaOid,byte[]ozetSonucu,String zdSunucuAdresi, String servisKullaniciAdi, String servisParolasi) throws TimestampException
    {
        try
        {
            if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(ozetAlgoritmaOid))
            {
                // An unsupported algorithm throws -2 but leaves zdHataDurumu and
                // zdSunucuRedBilgisi at their values from the previous call.
                if(zdHatalarindaExceptionKullan) throw new TimestampException(-2);
                return null;
            }
            if(ozetSonucu==null || ozetSonucu.length==0)
            {
                zdHataDurumu=34;
                zdSunucuRedBilgisi=0;
                return null;
            }
            int authMethod=2;
            String tsPolicyOidStr=null;
            if(zdSunucuAdresi.toLowerCase().contains("kamusm"))
            {
                // kamusm sunuculari icin farkli kimlik dogrulama yontemi ve politika OID'i kullanilir
                authMethod=3;
                tsPolicyOidStr="2.16.792.1.2.1.1.5.7.3.1";
            }
            MessageImprint mesImp = TimestampFabrikasi.formMessageImprintUseHashResult(ozetAlgoritmaOid,ozetSonucu);
            SecureRandom srand = new SecureRandom();
            long nonceLong = srand.nextLong();
            if(nonceLong<0) nonceLong=-nonceLong;
            BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));
            TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp,tsPolicyOidStr,nonceBigInt,true);
            byte [] tsreqBytes = tsreq.getEncoded();
            byte [] tsRespBytes = null;
            boolean httpSSL = false;
            if(zdSunucuAdresi.substring(0, 5).toLowerCase().equals("https")) httpSSL = true;
            tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes,zdSunucuAdresi,httpSSL,servisKullaniciAdi,servisParolasi,authMethod, baglantiZamanAsimiSaniyesi);
            if(tsRespBytes.length==1&&tsRespBytes[0]==(byte)0xff)
            {
                zdHataDurumu=31;
                zdSunucuRedBilgisi=0;
                if(zdHatalarindaExceptionKullan) throw new TimestampException(31);
                return null;
            }
            TimeStampResp tsResp = new TimeStampResp("tsResp");
            tsResp.decode(tsRespBytes);
            PKIStatusInfo pkiStinfo = tsResp.getStatus();
            int statusIntVal = ((BigInteger)pkiStinfo.getStatus().getValue()).intValue();
            if(statusIntVal==0||statusIntVal==1)
            {
                ContentInfo tsToken = tsResp.getTimeStampToken();
                zdHataDurumu=30;
                zdSunucuRedBilgisi=0;
                return tsToken.getEncoded();
            }
            zdHataDurumu=32;
            PKIFailureInfo failInfo = pkiStinfo.getFailInfo();
            int failReason = failInfo.getFailingReason();
            switch(failReason)
            {
                case -1:
                    zdSunucuRedBilgisi = 48;
                    break;
                case 0:
                    zdSunucuRedBilgisi = 40;
                    break;
                case 2:
                    zdSunucuRedBilgisi = 41;
                    break;
                case 5:
                    zdSunucuRedBilgisi = 42;
                    break;
                case 14:
                    zdSunucuRedBilgisi = 43;
                    break;
                case 15:
                    zdSunucuRedBilgisi = 44;
                    break;
                case 16:
                    zdSunucuRedBilgisi = 45;
                    break;
                case 17:
                    zdSunucuRedBilgisi = 46;
                    break;
                case 25:
                    zdSunucuRedBilgisi = 47;
                    break;
            }
            if(zdHatalarindaExceptionKullan) throw new TimestampException(32);
            return null;
        }
        catch(TimestampException tsexc)
        {
            throw tsexc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            zdHataDurumu=31;
            zdSunucuRedBilgisi=0;
            if(zdHatalarindaExceptionKullan) throw new TimestampException(31);
            return null;
        }
    }
    
    /**
     * zamanDamgasiOlustur methodu verilen dosya icin zaman damgasi olusturmanizi saglar.
     * Zaman damgalarini HTTPS ve HTTP protokolleri kullanarak alabilirsiniz; sunucu adresi "https" ile basliyorsa SSL baglantisi kullanilir.
     * <br><br>
     * @param veriDosyasi Zaman damgası oluşturmak istediğiniz verinin dosyasını File tipinde bu metodun ilk parametresi olarak vermelisiniz.
     * @param zdSunucuAdresi Kimlik dogrulamali baglanti kurulacak olan zaman damgasi sunucusunun adresi. 
     * @param servisKullaniciAdi Zaman damgası sunucusundan servis alan kullanıcının adı.
     * @param servisParolasi Zaman damgası sunucusundan servis alan kullanıcının şifresi.
     * @return Başarılı bir işlemden sonra methoddan bir byte[] döner. Bu byte array TimeStampToken (rfc3161) yapısında bir değere sahiptir. Hata durumunda null döner.
     * @throws TimestampException Exception kullanimi aktif edildiyse baglanti ya da sunucu cevabi hatalarinda firlatilir.
     */
    public byte[] zamanDamgasiOlustur(File veriDosyasi,String zdSunucuAdresi, String servisKullaniciAdi, String servisParolasi) throws TimestampException
    {
        try
        {
            if(!veriDosyasi.exists())
            {
                zdHataDurumu=34;
                zdSunucuRedBilgisi=0;
                return null;
            }
            int authMethod=2;
            String tsPolicyOidStr=null;
            if(zdSunucuAdresi.toLowerCase().contains("kamusm"))
            {
                // kamusm sunuculari icin farkli kimlik dogrulama yontemi ve politika OID'i kullanilir
                authMethod=3;
                tsPolicyOidStr="2.16.792.1.2.1.1.5.7.3.1";
            }
            MessageImprint mesImp = TimestampFabrikasi.formMessageImprintFromFile(veriDosyasi.getAbsolutePath(),zamanDamgasiHashAlgoritmasi);
            // formMessageImprintFromFile returns null on a read failure. This is reported as bad
            // input (34), not as a connection error.
            if(mesImp==null)
            {
                zdHataDurumu=34;
                zdSunucuRedBilgisi=0;
                return null;
            }
            SecureRandom srand = new SecureRandom();
            long nonceLong = srand.nextLong();
            if(nonceLong<0) nonceLong=-nonceLong;
            BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));
            TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp,tsPolicyOidStr,nonceBigInt,true);
            byte [] tsreqBytes = tsreq.getEncoded();
            byte [] tsRespBytes = null;
            boolean httpSSL = false;
            if(zdSunucuAdresi.substring(0, 5).toLowerCase().equals("https")) httpSSL = true;
            tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes,zdSunucuAdresi,httpSSL,servisKullaniciAdi,servisParolasi,authMethod, baglantiZamanAsimiSaniyesi);
            if(tsRespBytes.length==1&&tsRespBytes[0]==(byte)0xff)
            {
                zdHataDurumu=31;
                zdSunucuRedBilgisi=0;
                if(zdHatalarindaExceptionKullan) throw new TimestampException(31);
                return null;
            }
            TimeStampResp tsResp = new TimeStampResp("tsResp");
            tsResp.decode(tsRespBytes);
            PKIStatusInfo pkiStinfo = tsResp.getStatus();
            int statusIntVal = ((BigInteger)pkiStinfo.getStatus().getValue()).intValue();
            if(statusIntVal==0||statusIntVal==1)
            {
                ContentInfo tsToken = tsResp.getTimeStampToken();
                zdHataDurumu=30;
                zdSunucuRedBilgisi=0;
                return tsToken.getEncoded();
            }
            zdHataDurumu=32;
            PKIFailureInfo failInfo = pkiStinfo.getFailInfo();
            int failReason = failInfo.getFailingReason();
            switch(failReason)
            {
                case -1:
                    zdSunucuRedBilgisi = 48;
                    break;
                case 0:
                    zdSunucuRedBilgisi = 40;
                    break;
                case 2:
                    zdSunucuRedBilgisi = 41;
                    break;
                case 5:
                    zdSunucuRedBilgisi = 42;
                    break;
                case 14:
                    zdSunucuRedBilgisi = 43;
                    break;
                case 15:
                    zdSunucuRedBilgisi = 44;
                    break;
                case 16:
                    zdSunucuRedBilgisi = 45;
                    break;
                case 17:
                    zdSunucuRedBilgisi = 46;
                    break;
                case 25:
                    zdSunucuRedBilgisi = 47;
                    break;
            }
            if(zdHatalarindaExceptionKullan) throw new TimestampException(32);
            return null;
        }
        catch(TimestampException tsexc)
        {
            throw tsexc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            // Unlike the other two overloads, this path does not reset zdSunucuRedBilgisi, so it
            // can keep a value from an earlier call.
            zdHataDurumu=31;
            if(zdHatalarindaExceptionKullan) throw new TimestampException(31);
            return null;
        }
    }
    
    /**
     * Zaman damgası oluşturma işleminin sonucunu öğrenmek için zamanDamgasiOlusturmaBasariDurumunuAl methodu kullanılabilir. 
     * Uzak sunucu tarafındaki hatanın nedenini öğrenmek için zamanDamgasiSunucusundanDonenRedNedeniAl methodu 
     * kullanılabilir.
     * 
     * @return 30 (basarili), 34 (hatali girdi), 31 (baglanti sorunu) ya da 32 (sunucudan basarisiz cevap) dönebilir.
     */
    public int zamanDamgasiOlusturmaBasariDurumunuAl()
    {
        return zdHataDurumu;
    }
    
    /**
     * Zaman damgası sunucusu isteği reddettiğinde sunucunun bildirdiği ret nedenini döner.
     * 
     * @return ret nedeni kodu; ret yoksa 0.
     */
    public int zamanDamgasiSunucusundanDonenRedNedeniAl()
    {
        return zdSunucuRedBilgisi;
    }
    
    /**
     * zamanDamgasiOlustur methodunun döndürdüğü TimeStampToken (TST) yapısını TimeStampResp (TSR) yapısına yerleştirir. 
     * Bu değeri uygulamalarınızda saklamak ve daha sonra dogrulamak için kullanabilirsiniz.
     * 
     * @param tstBytes ZamanDamgasiOlustur methodunun geri döndüğü byte array bu metodun parametresi olarak geçilmelidir.
     * @return timeStampToken yapısına sahip byte array'in timeStampResp yapısına dönüştürmüş halini döner. Eğer bir hata oluşursa null döner.
     */
    public byte[] zamanDamgasiniTSRespYapisinaYerlestir(byte[] tstBytes)
    {
        try
        {
            ContentInfo tstoken = new ContentInfo("tstoken");
            tstoken.decode(tstBytes);
            // Only the signedData content type can be wrapped. Any other type gives null without
            // an exception.
            if(!tstoken.getcontentType().getValue().equals("1.2.840.113549.1.7.2"))
            {
                return null;
            }
            // The wrapper always carries status 0 (granted), whatever the original server response
            // said.
            PKIStatusInfo pkinfo = TimestampFabrikasi.formPKIStatusInfo(0, null, null);
            TimeStampResp tsresp = TimestampFabrikasi.formTimeStampResp(pkinfo, tstoken);
            return tsresp.getEncoded();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        return null;
    }
    
    /**
     * Byte dizisi olarak verilen timeStampResp yapısının içinden timeStampToken yapısını ayıklar. 
     * Bu değeri uygulamalarınızda saklamak ve daha sonra dogrulamak için kullanabilirsiniz.
     * 
     * @param tsRespBytes timeStampResp yapısındaki byte array bu metodun parametresi olarak geçilmelidir.
     * @return timeStampResp yapısına sahip byte array'in timeStampToken yapısına dönüştürmüş halini döner. Eğer bir hata oluşursa null döner.
     */
    public byte[] zamanDamgasiniTSRespYapisindanAl(byte[] tsRespBytes)
    {
        try
        {
            TimeStampResp tsresp = new TimeStampResp("tsresp");
            tsresp.decode(tsRespBytes);
            return tsresp.getTimeStampToken().getEncoded();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Bir zaman damgasini orijinal veriye karsi dogrulamak icin zamanDamgasiDogrula methodunu cagirmalisiniz. Bu methoda parametre olarak 
     * zaman damgası ve orjinal veri byte array halinde verilmelidir.
     * 
     * @param zamanDamgasi dogrulamak istediginiz zaman damgasinin byte degeridir.
     * @param orijinalVeri Zaman damgası alınan verinin ham byte formudur.  
     * @return 707 (basarili), 703 (veri eslesmiyor), 704 (dogrulama hatasi), 705 (desteklenmeyen ozet algoritmasi), 
     * 710 (sertifika zinciri dogrulanamadi) ya da imza dogrulamasinin dondugu diger kodlar.
     */
    public int zamanDamgasiDogrula(byte[]zamanDamgasi,byte[]orijinalVeri)
    {
        try
        {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            int zdImzaSonuc = zdTamDogrula(tstSigData);
            // The signature and trust chain must pass before the embedded hash is compared, so a
            // hash match alone never yields 707.
            if(zdImzaSonuc!=707) return zdImzaSonuc;
            MessageImprint mesimp = TimestampFabrikasi.getMessageImprintInTimestamp(tstSigData);
            byte[] hashBytesFromTS = (byte[])mesimp.getHashedMessage().getValue();
            String algIdFromTS = (String)mesimp.getHashAlgorithm().getalgorithm().getValue();
            if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(algIdFromTS)) 
            {
                if(DogrulamaLog.aktif) DogrulamaLog.logEkle("[x] Zaman damgasında kullanılan özet algoritması desteklenmiyor");
                return 705;
            }
            MessageDigest dig = HashFabrikasi.messageDigestNesnesiAl(algIdFromTS);
            // The hash is recomputed with the algorithm named in the token, not with
            // zamanDamgasiHashAlgoritmasi. A null orijinalVeri ends up as 704.
            byte[] hashBytesFromFile = dig.digest(orijinalVeri);
            if(!areByteArraysEqual(hashBytesFromTS, hashBytesFromFile)) return 703;
            return 707;
        }
        catch(Exception exc)
        {
            return 704;
        }
    }
    
    /**
     * Bir zaman damgasini orijinal dosyaya karsi dogrulamak icin zamanDamgasiDogrula methodunu cagirmalisiniz. Bu methoda parametre olarak 
     * zaman damgası byte array halinde ve orjinal dosya File olarak verilmelidir.
     * 
     * @param zamanDamgasi dogrulamak istediginiz zaman damgasinin byte degeridir.
     * @param orijinalVeriDosyasi Zaman damgası alınan verinin dosyasıdır.  
     * @return 707 (basarili), 703 (veri eslesmiyor), 704 (dogrulama hatasi), 705 (desteklenmeyen ozet algoritmasi), 
     * 710 (sertifika zinciri dogrulanamadi) ya da imza dogrulamasinin dondugu diger kodlar.
     */
    public int zamanDamgasiDogrula(byte[]zamanDamgasi,File orijinalVeriDosyasi)
    {
        try
        {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            int zdImzaSonuc = zdTamDogrula(tstSigData);
            if(zdImzaSonuc!=707) return zdImzaSonuc;
            MessageImprint mesimp = TimestampFabrikasi.getMessageImprintInTimestamp(tstSigData);
            String algIdFromTS = (String)mesimp.getHashAlgorithm().getalgorithm().getValue();
            if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(algIdFromTS)) 
            {
                if(DogrulamaLog.aktif) DogrulamaLog.logEkle("[x] Zaman damgasında kullanılan özet algoritması desteklenmiyor");
                return 705;
            }
            byte[] hashBytesFromTS = (byte[])mesimp.getHashedMessage().getValue();
            MessageDigest dig = HashFabrikasi.messageDigestNesnesiAl(algIdFromTS);
            // 1024000 bytes is 1000 x 1024. A full read is hashed as is; a shorter read is copied
            // to its exact length first.
            int blockSize = 1024000;            //block size 1000kb
            FileInputStream fis = new FileInputStream(orijinalVeriDosyasi);
            while(true)
            {
                byte[]buffer = new byte[blockSize];
                int readCount = fis.read(buffer);
                if(readCount==-1) break;
                byte[] hashInput = null;
                if(readCount<blockSize)
                {
                    hashInput = new byte[readCount];
                    System.arraycopy(buffer, 0, hashInput, 0, readCount);
                }
                else
                {
                    hashInput = buffer;
                }
                dig.update(hashInput);
            }
            fis.close();
            byte[] hashBytesFromFile = dig.digest();
            if(areByteArraysEqual(hashBytesFromTS, hashBytesFromFile)) return 707;
            return 703;
        }
        catch(Exception exc)
        {
            // An exception while reading leaves fis open, because close is only reached on the
            // normal path.
            return 704;
        }
    }

    
    /**
     * zamanDamgasiDogrulaHazirOzetSonucuKullan methodu verilen zaman damgası ve özet sonucu icin ve oid kullanarak dogrulama yapmanizi saglar.
     * 
     * @param zamanDamgasi dogrulamak istediginiz zaman damgasinin byte degeridir.
     * @param ozetAlgoritmasiObjectId hash alinirken kullaniilan algoritmanin oid degeridir.
     * @param ozetSonucu zaman damgasi alinan verinin ozetinin byte degeridir.  
     * @return 707 (basarili), 703 (ozet eslesmiyor), 704 (dogrulama hatasi), 705 (desteklenmeyen ya da farkli ozet algoritmasi), 
     * 710 (sertifika zinciri dogrulanamadi) ya da imza dogrulamasinin dondugu diger kodlar.
     */
    public int zamanDamgasiDogrulaHazirOzetSonucuKullan(byte[]zamanDamgasi,String ozetAlgoritmasiObjectId,byte[] ozetSonucu)
    {
        try
        {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            int zdImzaSonuc = zdTamDogrula(tstSigData);
            if(zdImzaSonuc!=707) return zdImzaSonuc;
            MessageImprint mesimp = TimestampFabrikasi.getMessageImprintInTimestamp(tstSigData);
            byte[] hashBytesFromTS = (byte[])mesimp.getHashedMessage().getValue();
            String algIdFromTS = (String)mesimp.getHashAlgorithm().getalgorithm().getValue();
            if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(algIdFromTS)) 
            {
                if(DogrulamaLog.aktif) DogrulamaLog.logEkle("[x] Zaman damgasında kullanılan özet algoritması desteklenmiyor");
                return 705;
            }
            // The caller's OID must match the token's exactly as a string. A different spelling of
            // the same algorithm gives 705.
            if(!algIdFromTS.equals(ozetAlgoritmasiObjectId))
            {
                if(DogrulamaLog.aktif) DogrulamaLog.logEkle("[x] Zaman damgasında kullanılan özet algoritması parametre olarak verilen algoritmadan farklı");
                return 705;
            }
            // A null ozetSonucu throws inside the comparison and is returned as 704.
            if(!areByteArraysEqual(hashBytesFromTS, ozetSonucu)) return 703;
            return 707;
        }
        catch(Exception exc)
        {
            return 704;
        }
    }
    
    /**
     * Verilen zaman damgasinin seri numarasini okur.
     * 
     * @param zamanDamgasi seri numarasini okumak istediginiz zaman damgasi degeridir.
     * @return Zaman damgasina ait seri numarasini verir. Eger bir hata olusursa null döner.
     */
    public String zamanDamgasiSeriNoOku(byte[]zamanDamgasi)
    {
        try
        {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            if(tstSigData==null) return null;
            return TimestampFabrikasi.getSerialNumberOfTimestamp(tstSigData);
        }
        catch(Exception exc)
        {
            return null;
        }
    }
    
    /**
     * Verilen zaman damgasini imzalayan sertifikanin sahip (subject) CN degerini okur.
     * 
     * @param zamanDamgasi sertifika adini okumak istediginiz zaman damgasi degeridir.
     * @return imzalayan sertifikanin CN degerini verir. Eger bir hata olusursa null döner.
     */
    public String zamanDamgasiSertifikaAdiniOku(byte[]zamanDamgasi)
    {
        try
        {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);
            return tsCert.gettbsCertificate().getsubject().getCN();
        }
        catch(Exception exc)
        {
            return null;
        }
    }
    
    /**
     * Verilen zaman damgasinin olusturulma zamanini okur.
     * 
     * @param zamanDamgasi zamanini okumak istediginiz zaman damgasi degeridir.
     * @return ilgili zaman damgasinin zaman degerini verir. Eger bir hata olusursa null döner.
     */
    public Date zamanDamgasiZamaniOku(byte[]zamanDamgasi)
    {
        try
        {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            if(tstSigData==null) return null;
            return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
        }
        catch(Exception exc)
        {
            return null;
        }
    }
    
    /**
     * Verilen zaman damgasini imzalayan sertifikayi okur.
     * 
     * @param zamanDamgasi sertifikasini okumak istediginiz zaman damgasi degeridir.
     * @return zaman damgasina ait sertifikayi byte olarak dondurur. Eger bir hata olusursa null döner.
     */
    public byte[] zamanDamgasiSertifikasiniOku(byte[]zamanDamgasi)
    {
        try
        {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);
            return tsCert.getEncoded();
        }
        catch(Exception exc)
        {
            return null;
        }
    }
    
    /**
     * Zaman damgasi dogrulamasinda kullanilacak kok sertifikalari zamanDamgasiDogrulamaIcinKokSertifikaYukle methodunu cagirip yukleyebilirsiniz. 
     * Bu method basariyla sertifikayi yuklerse geriye true deger donecektir, aksi halde false deger donecektir.
     * 
     * @param sertifikaByteDizisi eklemek istediginiz kok sertifikanin byte dizisidir.
     * @return sertifikanin basariyla eklenip eklenmedigini bildirmektedir.
     */
    public boolean zamanDamgasiDogrulamaIcinKokSertifikaYukle(byte[]sertifikaByteDizisi)
    {
        try
        {
            Certificate cert = new Certificate();
            cert.decode(sertifikaByteDizisi);
            // Duplicates are not checked; the same root loaded twice is tried twice. The embedded
            // root always stays in the list.
            zdDogrulamaKokleri.add(cert);
            return true;
        }
        catch(Exception exc)
        {
            return false;
        }
    }
    
    /**
     * Returns null instead of throwing when the input is not signedData content or fails to
     * decode. Callers that skip the null check hit a NullPointerException later, which their catch
     * blocks turn into 704 or null.
     */
    private SignedData extractTSTSignedDataFromTSToken(byte[]tstokenBytes)
    {
        try
        {
            ContentInfo tstoken = new ContentInfo("tstoken");
            tstoken.decode(tstokenBytes);
            // Only the signedData content type is accepted. Any other type gives null.
            if(!tstoken.getcontentType().getValue().equals("1.2.840.113549.1.7.2"))
            {
                return null;
            }
            byte[] tstSigDataBytes = (byte[])tstoken.getcontent().getValue();
            SignedData tstSigData = new SignedData("sd");
            // icerik [0] EXPLICIT etiketli olarak cozulur
            tstSigData.setTaggingMethod(2);
            tstSigData.setTagClass((byte)0x80);
            tstSigData.setTagNumber(0);
            tstSigData.decode(tstSigDataBytes);
            return tstSigData;
        }
        catch(Exception exc)
        {
            return null;
        }
    }
    
    /**
     * Checks the token signature first, then ties the signer certificate to one of the loaded
     * roots. A root can be the signer's direct issuer, or it can sign the topmost certificate in
     * the token's own certificate set. Returns 707 only when both checks pass and a chain can be
     * built. Returns 710 on a trust failure, 704 on any exception, and otherwise the code from
     * verifyTimeStampToken. sonDogrulamaZincir is left unchanged on every path except the success
     * path and a failed chain build.
     */
    private int zdTamDogrula(SignedData tstSigData)
    {
        try
        {
            Vector verifRes = TimestampFabrikasi.verifyTimeStampToken(tstSigData);
            int verifFlag = ((Integer)verifRes.elementAt(0)).intValue();
            if(verifFlag==707)
            {
                Certificate tsCert = (Certificate)verifRes.elementAt(1);
                // With no roots loaded there is nothing to trust, so even a correctly signed token
                // fails with 710.
                if(zdDogrulamaKokleri.size()==0) return 710;
                boolean signerCertVerified = false;
                Vector certsInTst = (Vector)tstSigData.getCertificates().getValue();
                boolean directParentInTrustList = false;
                Certificate directParent = null;
                for(int i=0;i<zdDogrulamaKokleri.size();i++)
                {
                    Certificate tempIssuer = zdDogrulamaKokleri.elementAt(i);
                    if(SertifikaFabrikasi.verifyCertificate(tsCert, tempIssuer))
                    {
                        directParentInTrustList=true;
                        signerCertVerified=true;
                        directParent=tempIssuer;
                        break;
                    }
                }
                if(!directParentInTrustList)
                {
                    Certificate rootestCertInSet = findRootestIssuerInSet(tsCert, certsInTst);
                    // The tsCert comparison is by reference. It rejects the case where the walk
                    // ends at the signer itself, because then there is no intermediate to check
                    // against the roots.
                    if(rootestCertInSet!=null&&rootestCertInSet!=tsCert)
                    {
                        for(int j=0;j<zdDogrulamaKokleri.size();j++)
                        {
                            Certificate tempIssuer = zdDogrulamaKokleri.elementAt(j);
                            if(SertifikaFabrikasi.verifyCertificate(rootestCertInSet, tempIssuer))
                            {
                                signerCertVerified=true;
                                break;
                            }
                        }
                    }
                }
                if(signerCertVerified)
                {
                    // When trust came through an intermediate, the chain starts from the signer's
                    // issuer inside the token's set, not from tsCert. getHierarchyFromSet then
                    // follows issuers within zdDogrulamaKokleri only.
                    if(directParent==null) directParent = findIssuerInSet(tsCert,certsInTst);
                    // The chain is searched only among the loaded roots. An intermediate that is
                    // present in the token but absent from zdDogrulamaKokleri gives an empty chain
                    // and a result of 710.
                    sonDogrulamaZincir = getHierarchyFromSet(directParent, zdDogrulamaKokleri);
                    if(sonDogrulamaZincir==null||sonDogrulamaZincir.isEmpty()) return 710;
                    return 707;
                }
                return 710;
            }
            return verifFlag;
        }
        catch(Exception exc)
        {
            return 704;
        }
    }
    
    private static Certificate findIssuerInSet(Certificate leafCert,Vector certSet)
    {
        if(leafCert==null||certSet==null) return null;
        if(certSet.size()==0) return null;
        for(int i=0;i<certSet.size();i++)
        {
            if(SertifikaFabrikasi.verifyCertificate(leafCert, (Certificate)certSet.elementAt(i)))
            {
                return (Certificate)certSet.elementAt(i);
            }
        }
        return null;
    }
    
    /**
     * Walks issuers from leafCert upward through certSet until a certificate is found whose issuer
     * is itself, byte for byte. It returns null on null input, an empty vector when certSet is
     * empty, and an empty vector when some link has no verifying issuer in the set. It adds each
     * certificate before its issuer, so the chain runs leaf first. There is no loop limit: two
     * certificates in certSet that verify each other without being byte-equal would loop forever.
     */
    private static Vector getHierarchyFromSet(Certificate leafCert,Vector certSet)
    {
        Vector zincir = new Vector();
        if(leafCert==null||certSet==null) return null;
        if(certSet.size()==0) return zincir;
        Certificate kontrolCert = leafCert;
        int issuerIndex = -1;
        // Kendi kendini imzalayan sertifikaya ulasilana kadar yayincilari takip eder
        while(true)
        {
            boolean verif = false;
            for(int i=0;i<certSet.size();i++)
            {
                if(SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate)certSet.elementAt(i)))
                {
                    zincir.addElement(kontrolCert);
                    issuerIndex=i;
                    verif=true;
                    break;
                }
            }
            if(!verif)
            {
                zincir.clear();
                return zincir;
            }
            byte[] kontrolCertBytes = kontrolCert.getEncoded();
            byte[] issuerBytes = ((Certificate)certSet.elementAt(issuerIndex)).getEncoded();
            // A self-signed certificate verifies against itself, so byte equality between the
            // checked certificate and its issuer marks the top of the chain. The top certificate
            // is already in zincir from the loop above.
            if(areByteArraysEqual(kontrolCertBytes, issuerBytes)) return zincir;
            kontrolCert = (Certificate)certSet.elementAt(issuerIndex);
        }
    }
    
    /**
     * Searches certSet for the highest certificate reachable from leafCert by issuer links. It
     * returns leafCert when leafCert is self-signed and in the set. It also returns leafCert when
     * it is in the set but no issuer of it is found there. It returns null when leafCert is not in
     * the set and none of its issuers is.
     */
    private static Certificate findRootestIssuerInSet(Certificate leafCert,Vector certSet)
    {
        if(certSet==null) return null;
        if(certSet.size()==0) return null;
        boolean leafInSet=false;
        for(int i=0;i<certSet.size();i++)
        {
            Certificate tempCert = (Certificate)certSet.elementAt(i);
            // A certificate in the set with the same subject as leafCert is either leafCert itself
            // or a self-signed twin. It only counts as a root when it both verifies leafCert and
            // is byte-equal to it.
            if(leafCert.gettbsCertificate().getsubject().isEqualTo(tempCert.gettbsCertificate().getsubject()))
            {
                if(SertifikaFabrikasi.verifyCertificate(leafCert, tempCert))
                {
                    if(areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) return leafCert;
                }
                else
                {
                    if(areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) leafInSet = true;
                }
            }
            // An issuer match needs both the name link and a signature check, since names alone
            // can collide. On a match the search recurses from that issuer and ends the loop
            // early. A set with an issuer cycle would recurse without end.
            if(leafCert.gettbsCertificate().getissuer().isEqualTo(tempCert.gettbsCertificate().getsubject()))
            {
                if(SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) return findRootestIssuerInSet(tempCert, certSet);
            }
        }
        // leafCert was found in the set but nothing above it was. leafCert is then the top of what
        // the set holds.
        if(leafInSet) return leafCert;
        return null;
    }
    
    /**
     * Both arrays must be non-null; a null argument throws NullPointerException to the caller.
     */
    private static boolean areByteArraysEqual(byte[]bar1,byte[]bar2)
    {
        if(bar1.length!=bar2.length) return false;
        for(int i=0;i<bar1.length;i++)
        {
            if(bar1[i]!=bar2[i]) return false;
        }
        return true;
    }
}
