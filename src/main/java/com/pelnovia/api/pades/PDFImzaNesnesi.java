/*
 * Signs PDF documents with detached CAdES CMS signatures and also reads, verifies,
 * timestamp-checks and revocation-checks the signatures already in a PDF. A signature can be made
 * in one of three ways: on a smart card through Smartcard, through a LunaImzaIslemNesnesi HSM
 * object, or in two steps where the caller supplies the finished CMS. Card use follows a status
 * ladder. Loading the JNI library moves status from 0 to 1, the card library from 1 to 2, opening
 * a session from 2 to 3, login from 3 to 4 and certificate verification from 4 to 5; logout,
 * session close and finalize step back down. Trusted certificates collected in kokSertifikalar
 * drive the chain checks, and the last chain found is kept in sonDogrulamaZincir, which signing
 * embeds and the OCSP and CRL checks read. Two-step signing needs imzalanacakVeriyiHazirla and
 * then imzayiDokumanaEkle on the same instance, because the stamper, appearance and output stream
 * are held in fields between the two calls.
 */
package com.pelnovia.api.pades;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNull;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearanceOSP;
import com.itextpdf.text.pdf.PdfStamperOSP;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.pelnovia.api.OCSPException;
import com.pelnovia.api.TimestampException;
import com.pelnovia.api.hsm.LunaImzaIslemNesnesi;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.asn1.UTF8String;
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
import com.pelnovia.ess.IssuerSerial;
import com.pelnovia.ess.SigningCertificate;
import com.pelnovia.ess.SigningCertificateV2;
import com.pelnovia.pkcs1.DigestInfo;
import com.pelnovia.pkcs7.CertificateSerialNumber;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.timestamp.PKIStatusInfo;
import com.pelnovia.timestamp.TimeStampReq;
import com.pelnovia.timestamp.TimeStampResp;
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
import com.pelnovia.x509.Time;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.dortavik.opensignpdf.tools.CertUtil;
import org.dortavik.opensignpdf.tools.IOUtils;

/**
 * One instance carries the card status, the trust list, the cached card certificates, the chosen
 * certificate and the pending two-step signature in fields. Calls on one instance therefore
 * interact through those fields, and the order in which they are made matters.
 */
public class PDFImzaNesnesi
{
    // iText 5.5 reads the signers' public keys through BouncyCastle, whose provider must be registered.
    static { java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()); }
    /**
     * akilliKartFirmaKutuphanesiYukle treats this return value from
     * Smartcard.initializeSmartCardEnvironment as success alongside Smartcard.OK. A card library
     * that is already initialized in the process therefore still moves status to 2.
     */
    private static final int CRYPTOKI_ALREADY_INITIALIZED = 401;
    //hash algoritma oid'leri
    public static final String SHA_1 = "1.3.14.3.2.26";
    /**
     * imzaOzetAlgoritmasiBelirle and ocspOzetAlgoritmasiBelirle accept only SHA_256, SHA_384 and
     * SHA_512. formPDFSignature still checks for SHA_1, which selects the older
     * signing-certificate attribute.
     */
    public static final String SHA_256 = "2.16.840.1.101.3.4.2.1";
    public static final String SHA_384 = "2.16.840.1.101.3.4.2.2";
    public static final String SHA_512 = "2.16.840.1.101.3.4.2.3";
    //özellik oid'leri
    private static final String SIGNATURE_TIMESTAMP_ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.14";

    /**
     * Position on the card ladder, from 0 to 5. Most card methods compare it before acting, and
     * the open, login, verify, logout, close and finalize steps are the only places that move it.
     */
    private int status;
    
    /**
     * Reader slot given to the Smartcard session, login, read and sign calls. It is set without
     * any range check and stays 0 until akilliKartOkuyucuIndeksiBelirle is called.
     */
    private int slotIndeks;
    
    /**
     * Becomes true after a rejected or locked PIN. A successful login, a session close or a
     * finalize resets it.
     */
    private boolean atLeastOneWrongPIN;
    
    /**
     * The trusted certificate that last verified a card certificate or a supplied certificate. It
     * becomes the starting point of sonDogrulamaZincir, and the file loaders also overwrite it.
     */
    private Certificate shsCert;
    
    //smart card api ile kullanılacak değişkenler
    private Certificate karttakiSertifika;
    /**
     * Every certificate read from the open session, in card order. The ID-based methods index into
     * it with secilenSertifikaIndex, and a session close or finalize sets it to null.
     */
    private AkilliKarttakiSertifika tumSertifikalar[];
    /**
     * -1 means that no certificate ID is chosen. akilliKarttakiSertifikayiDogrula(byte[]) sets it,
     * and the ID-based signing methods refuse to run while it is -1.
     */
    private int secilenSertifikaIndex;
    
    //ocsp işlemleri ile ilgili değişkenler
    private int ocspSonSorgudaIptalNedeni;
    /**
     * Filled by pdfIcerigindekiImzadanSertifikaOCSPSorgusuYap. The reason and date are set only
     * for a 561 result whose vector also carries both values; in every other case they are 0 and
     * null.
     */
    private Date ocspSonSorgudaIptalTarihi;
    /**
     * Holds 572 for the three response outcomes 560, 561 and 562, and the raw result code for
     * anything else.
     */
    private int ocspSonSorgudaHataKodu;
    
    //crl kontrolleri ile ilgili değişkenler
    private int crlSonKontroldeIptalNedeni;
    /**
     * Written by the CRL check. A revoked certificate stores its date and its reason, with reason
     * 0 when the entry has no reason extension. A certificate absent from the list stores 0 and
     * null.
     */
    private Date crlSonKontroldeIptalTarihi;
    
    //hata kodu kaydetme
    private int hataDetayNo;
    
    //zaman damgası işlemleri ile ilgili değişkenler
    private boolean imzalarkenZamanDamgasiEkle = false;
    /**
     * Set by zamanDamgasiKullan. formPDFSignature contacts this server only when
     * imzalarkenZamanDamgasiEkle is true and both the username and the password are non-null.
     */
    private String zdSunucuURL;
    private String zdKullaniciAdi;
    private String zdParola;
    /**
     * Passed unchanged to the timestamp HTTP call and to the OCSP query. It stays -1 until
     * baglantiZamanAsimiSuresiBelirle sets another value.
     */
    private int baglantiZamanAsimiSaniyesi = -1;
    
    //dll ve sign api kütüphanelerinin dosya isimleri
    private String jniDLLFilename;
    private String pkcs11DLLFilename;
    
    //güvenilir sertifikaların yükleneceği vektör
    private Vector kokSertifikalar;
    
    //son doğrulamada bulunan sertifika zinciri
    private Vector sonDogrulamaZincir;
    
    //güvenilir CRL'lerin yükleneceği vektör
    private Vector kokCRLVec;
    
    //exception kullanımı ile ilgili değişkenler
    private boolean ocspHatalarindaExceptionKullan = false;
    /**
     * With zdHatalarindaExceptionKullan true, a transport failure throws TimestampException(31)
     * and a rejected status throws TimestampException(32). With it false, the signature is written
     * without a token. ocspHatalarindaExceptionKullan plays the same role for unexpected OCSP
     * result codes.
     */
    private boolean zdHatalarindaExceptionKullan = false;
    
    //imza platformu api' nin döküman ile ilgili özellikleri
    private byte[] imzaArkaPlanLogosu = null;
    /**
     * The two code paths use this text differently. formToBeSignedData shows it above the signer's
     * name, while formPDFSignature shows it instead of the subject CN.
     */
    private String imzaAlaniEkBilgi = null;
    /**
     * While null, no layer-2 font is set, so the appearance text uses iText's own default font.
     */
    private Font imzaAlaniFont = null;
    /**
     * Only formPDFSignature reads this flag. When it is true, a signing-time attribute is added,
     * taken from the same Calendar that fills /M.
     */
    private boolean signedAttributesImzaZamaniIcersin = false;
    private String imzaReason = "İmzalama";
    
    //ocsp , zaman damgası ve crl işlemleri ile ilgili hash algoritması için değişkenler
    private String imzaHashAlgoritmasi = SHA_256;
    /**
     * Digest that OCSPFabrikasi.queryUsingOCSP uses for its request. imzaHashAlgoritmasi is the
     * digest used for direct signing and by imzaIslemGirdiOzetiOlustur.
     */
    private String ocspHashAlgoritmasi = SHA_256;
    
    //imza validasyon doğrulama mesajının tanımlı gelip gelmemesi bilgisi
    private boolean onTanimliDogrulamaMesaji = false;

    //LunaHSM ile kullanılabilmesi için tanımlanan değişken
    private LunaImzaIslemNesnesi liin;

    //imzaya ait blok alanı için eklenen değer
    private int expectedSize = 0;
    
    //imza alanı için eklenen değişkenler
    private static final int defaultExpectedSize = 20482;

    /**
     * State of the two-step flow. formToBeSignedData creates these objects and imzayiDokumanaEkle
     * closes sap and reads baos. A second preparation replaces the first before it is finished.
     */
    ByteArrayOutputStream baos;
    BufferedOutputStream bos;
    PdfStamperOSP stamper;
    PdfSignatureAppearanceOSP sap;

    /**
     * Only formPDFSignature honours this flag. When it is false, the layer-2 text is empty, but
     * the rectangle or named field is still placed.
     */
    boolean imzaAlaniGorunsun = true;


    //constructor
    public PDFImzaNesnesi()
    {
        // secilenSertifikaIndex starts at -1 so that ID-based signing refuses until an ID has been
        // verified. Both vectors start empty, so trust certificates must be loaded before any
        // verification can succeed.
        status = 0;
        atLeastOneWrongPIN = false;
        secilenSertifikaIndex = -1;
        kokSertifikalar = new Vector();
        kokCRLVec = new Vector();
    }

    /**
     * Number of bytes reserved for /Contents; a value of 0 or less falls back to
     * defaultExpectedSize, which is 20482. That default leaves (20482 - 2) / 2 = 10240 bytes for
     * the CMS. The value must not change between imzalanacakVeriyiHazirla and imzayiDokumanaEkle,
     * because both calls size the gap from it.
     */
    public void imzaAlanBuyukluguBelirle(int buyukluk)
    {
        expectedSize = buyukluk;
    }
    
    //yöntem 1'e ait akış metotları
    
    public int jniKutuphanesiYukle(String jniKutuphanesiDosyaAdi)
    {
        try
        {
            // Only the first load from status 0 proceeds; any later call returns 13 without
            // loading anything. System.loadLibrary takes a bare name and looks it up on
            // java.library.path, adding the platform prefix and suffix.
            if ( status != 0 )
                return 13;
            
            System.loadLibrary(jniKutuphanesiDosyaAdi);
            status = 1;
            jniDLLFilename = jniKutuphanesiDosyaAdi;
            return 11;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }
        catch(UnsatisfiedLinkError err)
        {
            // UnsatisfiedLinkError is an Error and not an Exception, so the first catch does not
            // see it. This separate catch is what turns a missing or unloadable library into 12.
            err.printStackTrace();
            return 12;
        }
    }

    /**
     * Loads from the absolute path of the file with System.load. This needs the full file name,
     * unlike the name-only variant.
     */
    public int jniKutuphanesiYukle(File jniKutuphanesiDosyasi)
    {
        try
        {
            if ( status != 0 )
                return 13;

            System.load(jniKutuphanesiDosyasi.getAbsolutePath());
            status = 1;
            // Stores the name without its last extension, so a file called lib.so is recorded as
            // lib.
            jniDLLFilename = jniKutuphanesiDosyasi.getName().substring(0, jniKutuphanesiDosyasi.getName().lastIndexOf("."));
            return 11;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }
        catch(UnsatisfiedLinkError err)
        {
            err.printStackTrace();
            return 12;
        }
    }

    
    public int akilliKartFirmaKutuphanesiYukle(String firmaKutuphanesiDosyaAdi)
    {
        try
        {
            // Requires status 1, which means the JNI library must be loaded first. The two
            // accepted return codes move status to 2; any other code is printed and reported as
            // 12, leaving status at 1.
            if ( status != 1 )
                return 13;
            
            int x = Smartcard.initializeSmartCardEnvironment(firmaKutuphanesiDosyaAdi);
            
            if ( x  == Smartcard.OK || x == CRYPTOKI_ALREADY_INITIALIZED)
            {
                status = 2;
                pkcs11DLLFilename = firmaKutuphanesiDosyaAdi;
                return 11;
            }
            else
            {
                System.out.println("kutuphane yukle = "+x);
                return 12;
            }
        }
        catch(Exception exc)
        {
            return 12;
        }
    }
    
    /**
     * Stores the slot with no check and always returns true. Because the slot is read by the
     * session, login and read calls, it has to be set before akilliKartOturumuAc.
     */
    public boolean akilliKartOkuyucuIndeksiBelirle(int indeks)
    {
        slotIndeks = indeks;
        return true;
    }
   
    public int akilliKartOturumuAc()
    {
        try
        {            
            if ( status != 2 )
                return 13;
            
            // Requires status 2. A session that fails to open returns 12 and leaves the status
            // unchanged.
            if ( Smartcard.openSession(slotIndeks) != Smartcard.OK )
                {
                    return 12;
                }
            else
            {
                // Status must already be 3 before the read below, because
                // akilliKarttanTumSertifikalariOku reads nothing below status 3. The read caches
                // every card certificate, makes the first one the default, and then any earlier ID
                // choice is cleared.
                status = 3;
                
                //karttaki tüm sertifikaları al
                akilliKarttanTumSertifikalariOku();
                secilenSertifikaIndex = -1;
                
                return 11;
            }
        }
        catch(Exception exc)
        {
            return 12;
        }
    }
    
    public Vector tumSertifikalarinIDleriniAl()
    {
    	try
        {
            Vector res;
            
            // Returns null before a session exists (status 0 to 2) or when the certificate read
            // failed. Otherwise it returns a Vector of the ID byte arrays in card order, and
            // callers hand these IDs back to the ID-based methods.
            if ( status == 0 || status == 1 || status == 2 )
                    return null;

            if ( tumSertifikalar == null )
                    return null;
            
            res = new Vector();
            
            for ( int i=0; i<tumSertifikalar.length; i++ )
            {
                    res.addElement(tumSertifikalar[i].getIdBytes());
            }
            
            return res;
        }
        catch(Exception exc)
        {
            return null;
        }
    }
    
    /**
     * Returns whatever is cached in karttakiSertifika. That is the first card certificate after a
     * session opens, or the certificate re-read by akilliKarttakiSertifikayiDogrula().
     */
    public byte[] akilliKarttakiSertifikayiAl()
    {
    	try
        {
            if ( karttakiSertifika == null )
                    return null;
            else
                    return karttakiSertifika.getEncoded();
        }
        catch(Exception exc)
        {
            return null;
        }
    }

    /**
     * Returns the first cached certificate whose ID matches. A null list before a session or a
     * null ID throws inside the loop and ends in the catch as null, the same result as an ID that
     * matches nothing.
     */
    public byte[] akilliKarttakiSertifikayiAl(byte[] sertifikaId)
    {
    	try
        {
            for ( int i=0; i<tumSertifikalar.length; i++ )
            {
                if ( areByteArraysEqual(tumSertifikalar[i].getIdBytes(), sertifikaId) )
                    return tumSertifikalar[i].getCertificate().getEncoded();
            }
            return null;
        }
    	catch(Exception exc)
    	{
            return null;	
    	}
    }
    
    public int akilliKartLogin(String pin)
    {
        try
        {
            // Requires an open session that is not yet logged in (status 3). A correct PIN moves
            // to 4. A locked PIN returns 17 and any other failure returns 14, and both of these
            // leave status at 3.
            if ( status != 3 )
                return 13;
            
            int loginrv = Smartcard.login(slotIndeks, pin);
            
            if ( loginrv == Smartcard.OK )
            {

                status = 4;
                atLeastOneWrongPIN = false;
                return 11;
            }
            else if ( loginrv == Smartcard.PIN_LOCKED )
            {
                atLeastOneWrongPIN = true;
                return 17;
            }
            else
            {
                atLeastOneWrongPIN = true;
                return 14;
            }
        }
        catch(Exception exc)
        {
            return 12;
        }
    }
    
    /**
     * Adds one DER certificate to the trust list and also makes it shsCert. Repeated calls
     * accumulate entries and no method here removes them. The buffer is sized from fis.available()
     * and filled by a single read.
     */
    public int shsSertifikasiYukle(File shsSertifikaDosyasi)
    {
        try
        {
            //shs sertifikası yükle
            FileInputStream fis = new FileInputStream(shsSertifikaDosyasi);
            byte[] shsCertBytes = new byte[fis.available()];
            fis.read(shsCertBytes);
            fis.close();

            shsCert = new Certificate("shsCert");
            shsCert.decode(shsCertBytes);

            kokSertifikalar.addElement(shsCert);
            
            return 11;
        }
        catch(Exception exc)
        {
            return 12;
        }
    }

    /**
     * Unlike the file variants, this leaves shsCert unchanged. The decode runs before the add, so
     * a bad encoding adds nothing and returns 12.
     */
    public int shsSertifikasiYukle(byte[] sertifikaByteDizisi)
    {
    	try
        {
            Certificate yeniShsCert = new Certificate("shsCert");

            yeniShsCert.decode(sertifikaByteDizisi);

            kokSertifikalar.addElement(yeniShsCert);
            
            return 11;
        }
        catch(Exception exc)
        {
            return 12;
        }
    }

    public int shsSertifikasiBase64DosyadanYukle(File shsSertifikaDosyasiB64)
    {
    	try
        {	
            //shs sertifikası yükle
            FileReader freader = new FileReader(shsSertifikaDosyasiB64);
            BufferedReader bufread = new BufferedReader(freader);
            String line;
            line = bufread.readLine();
            String coreInput = "";
            // Lines that begin with five dashes, the PEM BEGIN and END markers, are skipped. The
            // remaining lines are joined with no separator and then Base64-decoded as one DER
            // certificate.
            while( line != null )
            {
                if ( !line.startsWith("-----") )
                    coreInput = coreInput + line;

                line = bufread.readLine();
            }
            Base64 base64 = new Base64();
            byte[] shsCertBytes = base64.decode(coreInput);

            shsCert = new Certificate("shsCert");
            shsCert.decode(shsCertBytes);

            kokSertifikalar.addElement(shsCert);	
            
            return 11;
        }
        catch(Exception exc)
        {
            return 12;
        }
    }

    public int akilliKarttakiSertifikayiDogrula()
    {
        try
        {
            // Requires trust certificates and a logged-in card at status 4. The card's default
            // certificate is re-read, and the first trust entry that verifies it becomes shsCert.
            // The chain from shsCert must then climb through kokSertifikalar to a self-signed
            // entry, or the method returns 15.
            if ( kokSertifikalar == null || kokSertifikalar.size() == 0 )
                return 13;
            
            if ( status != 4 )
                return 13;

            //karttaki sertifika oku
            if ( akilliKarttanSertifikaOku() == null )
                return 16;
            
            //yüklenen sertifikalardan biriyle doğrulanıyor mu?
            boolean verif = false;
            int i;
            for ( i=0; i<kokSertifikalar.size(); i++ )
            {
                verif = SertifikaFabrikasi.verifyCertificate(karttakiSertifika, (Certificate) kokSertifikalar.elementAt(i));
                if ( verif )
                {
                    shsCert = (Certificate) kokSertifikalar.elementAt(i);
                    break;
                }
            }
            
            if ( verif )
            {
                //dogrulama yapılacak hiyerarşiyi al
                sonDogrulamaZincir = getHierarchyFromSet(shsCert, kokSertifikalar);
                
                // getHierarchyFromSet returns an empty vector when the climb stops at a
                // certificate that no trust entry verifies. A result of 15 therefore covers both
                // an unverified card certificate and an incomplete trust path.
                if ( sonDogrulamaZincir.size() == 0 )
                    return 15;
            }
            else
            {
                return 15;
            }
            
            //durumu güncelle
            status = 5;
            
            return 11;

        }
        catch(Exception exc)
        {
            return 12;
        }
    }

    public int akilliKarttakiSertifikayiDogrula(byte[] sertifikaId)
    {	
    	try
        {
            if ( kokSertifikalar == null || kokSertifikalar.size() == 0 )
                return 13;
            
            if ( status != 4 )
                return 13;

            //karttaki tüm sertifikaları oku
            akilliKarttanTumSertifikalariOku();
            // The card list is re-read and the selection cleared first, so an unknown ID leaves
            // secilenSertifikaIndex at -1 and the ID-based signing methods refuse until a later
            // call succeeds.
            secilenSertifikaIndex = -1;
            
            // The loop does not break, so when IDs repeat the last matching entry is the one
            // selected.
            for ( int i=0; i<tumSertifikalar.length; i++ )
            {
                if ( areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()) )
                    secilenSertifikaIndex = i;
            }
            
            if ( secilenSertifikaIndex == -1 )
                return 16;
            
            //yüklenen sertifikalardan biriyle doğrulanıyor mu?
            boolean verif = false;
            int i;
            for ( i=0; i<kokSertifikalar.size(); i++ )
            {
                verif = SertifikaFabrikasi.verifyCertificate(tumSertifikalar[secilenSertifikaIndex].getCertificate(), (Certificate) kokSertifikalar.elementAt(i));
                if ( verif )
                {
                    shsCert = (Certificate) kokSertifikalar.elementAt(i);
                    break;
                }
            }

            //dogrulama yapılacak hiyerarşiyi al
            if ( verif )
            {
                sonDogrulamaZincir = getHierarchyFromSet(shsCert,kokSertifikalar);

                if ( sonDogrulamaZincir.size() == 0 )
                    return 15;
            }
            else
                return 15;
            
            //durumu güncelle
            status = 5;
            
            return 11;
        }
        catch(Exception exc)
        {
            return 12;
        }
    }
    
    /**
     * SHA_1 and any other value are refused with false, and the previous setting is kept. A null
     * argument throws NullPointerException, because equals is called on it.
     */
    public boolean imzaOzetAlgoritmasiBelirle(String algoritmaOID)
    {
        if ( algoritmaOID.equals(PDFImzaNesnesi.SHA_256) || 
             algoritmaOID.equals(PDFImzaNesnesi.SHA_384) || 
             algoritmaOID.equals(PDFImzaNesnesi.SHA_512) )
        {
            imzaHashAlgoritmasi = algoritmaOID;
            return true;
        }
        else
            return false;
    }

    /**
     * Changes only the digest used in OCSP requests; signing keeps using imzaHashAlgoritmasi.
     */
    public boolean ocspOzetAlgoritmasiBelirle(String algoritmaOID)
    {
        if ( algoritmaOID.equals(PDFImzaNesnesi.SHA_256) || 
             algoritmaOID.equals(PDFImzaNesnesi.SHA_384) || 
             algoritmaOID.equals(PDFImzaNesnesi.SHA_512) )
        {
            ocspHashAlgoritmasi = algoritmaOID;
            return true;
        }
        else
            return false;
    }
    
    public int akilliKarttaPDFDosyasiImzala(String imzalanacakPDFDosyaAdi, String sonucPDFDosyaAdi, String imzaGoruntuAlani) throws TimestampException
    {
    	try
        {
            // Requires status 5 from the verification without an ID. The certificate is re-read
            // from the card on every call, and the null ID makes formPDFSignature sign through
            // Smartcard.sign rather than signWithID. A non-null imzaGoruntuAlani names an existing
            // signature field; a null one falls back to a zero rectangle on page 0.
            if ( status != 5 )
                return 13;

            //imzalanacak dosyayı al
            File inputFile = new File(imzalanacakPDFDosyaAdi);
            if ( !inputFile.exists() )
                return 87;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();

            //sertifikayı oku
            Certificate cert = akilliKarttanSertifikaOku();

            //pdf'i imzalamakta ilerle
            byte[] signedPdfBytes = formPDFSignature(pdfBytes, cert, null, imzaGoruntuAlani, 0, 0, 0, 0, 0, imzaHashAlgoritmasi);

            // A null result has already set hataDetayNo inside formPDFSignature, but this method
            // reports it as 12. The output file is created only after signing has succeeded.
            if ( signedPdfBytes == null )
                return 12;
            
            //imzalanmış pdf dosyasını yaz
            FileOutputStream fos = new FileOutputStream(sonucPDFDosyaAdi);
            fos.write(signedPdfBytes);
            fos.close();

            return 11;
        }
        catch(TimestampException tsexc) 
        {
            // The TimestampException is rethrown before the generic catch can turn it into 12. It
            // only arises when zdHatalarindaExceptionKullan is true.
            throw tsexc;
        }    
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }
	}

    public int akilliKarttaPDFDosyasiImzala(String imzalanacakPDFDosyaAdi, String sonucPDFDosyaAdi, byte[] sertifikaId, String imzaGoruntuAlani) throws TimestampException
    {
    	try
        {
            if ( status != 5  || secilenSertifikaIndex == -1 )
                return 13;
            
            // The ID must equal the one verified by akilliKarttakiSertifikayiDogrula(byte[]). A
            // different ID returns 12 even if that certificate exists on the card, so switching
            // certificates needs a fresh verification first.
            if ( !areByteArraysEqual(sertifikaId, tumSertifikalar[secilenSertifikaIndex].getIdBytes()) )
                return 12;

            //imzalanacak dosyayı al
            File inputFile = new File(imzalanacakPDFDosyaAdi);
            if ( !inputFile.exists() )
                return 87;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();

            //sertifikayı oku
            Certificate cert = tumSertifikalar[secilenSertifikaIndex].getCertificate();

            //pdf'i imzalamakta ilerle
            byte[] signedPdfBytes = formPDFSignature(pdfBytes, cert, sertifikaId, imzaGoruntuAlani, 0, 0, 0, 0, 0, imzaHashAlgoritmasi);

            if ( signedPdfBytes == null )
                return 12;
            
            //imzalanmış pdf dosyasını yaz
            FileOutputStream fos = new FileOutputStream(sonucPDFDosyaAdi);
            fos.write(signedPdfBytes);
            fos.close();

            return 11;
        }
        catch(TimestampException tsexc) 
        {
            throw tsexc;
        }    
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }
    }

    /**
     * The four numbers become iText's Rectangle(llx, lly, urx, ury), so the last two are the
     * upper-right corner and not a width and height. For example, 50, 50, 250, 120 gives a box 200
     * wide and 70 high. iText numbers pages from 1.
     */
    public int akilliKarttaPDFDosyasiImzala(String imzalanacakPDFDosyaAdi, String sonucPDFDosyaAdi, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo) throws TimestampException
    {
    	try
        {
            if ( status != 5 )
                return 13;

            //imzalanacak dosyayı al
            File inputFile = new File(imzalanacakPDFDosyaAdi);
            if ( !inputFile.exists() )
                return 87;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();

            //sertifikayı oku
            Certificate cert = akilliKarttanSertifikaOku();

            //pdf'i imzalamakta ilerle
            byte[] signedPdfBytes = formPDFSignature(pdfBytes, cert, null, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo, imzaHashAlgoritmasi);

            if ( signedPdfBytes == null )
                return 12;
            
            //imzalanmış pdf dosyasını yaz
            FileOutputStream fos = new FileOutputStream(sonucPDFDosyaAdi);
            fos.write(signedPdfBytes);
            fos.close();

            return 11;
        }
        catch(TimestampException tsexc) 
        {
            throw tsexc;
        }    
        catch(Exception exc)
        {
        	exc.printStackTrace();
            return 12;
        }
    }

    public int akilliKarttaPDFDosyasiImzala(String imzalanacakPDFDosyaAdi, String sonucPDFDosyaAdi, byte[] sertifikaId, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo) throws TimestampException
    {
    	try
        {
            if ( status != 5  || secilenSertifikaIndex == -1 )
                return 13;
            
            if ( !areByteArraysEqual(sertifikaId, tumSertifikalar[secilenSertifikaIndex].getIdBytes()) )
                return 12;

            //imzalanacak dosyayı al
            File inputFile = new File(imzalanacakPDFDosyaAdi);
            if ( !inputFile.exists() )
                return 87;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();

            //sertifikayı oku
            Certificate cert = tumSertifikalar[secilenSertifikaIndex].getCertificate();

            //pdf'i imzalamakta ilerle
            byte[] signedPdfBytes = formPDFSignature(pdfBytes, cert, sertifikaId, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo, imzaHashAlgoritmasi);

            if ( signedPdfBytes == null )
                return 12;
            
            //imzalanmış pdf dosyasını yaz
            FileOutputStream fos = new FileOutputStream(sonucPDFDosyaAdi);
            fos.write(signedPdfBytes);
            fos.close();

            return 11;
        }
        catch(TimestampException tsexc) 
        {
            throw tsexc;
        }    
        catch(Exception exc)
        {
        	exc.printStackTrace();
            return 12;
        }
    }

    public byte[] akilliKarttaPDFIcerikImzala(byte[] imzalanacakPDFIcerigi, String imzaGoruntuAlani) throws TimestampException
    {
    	try
        {
            // The byte-array variants report problems through hataDetayNo and a null return
            // instead of an int code. Here 13 means the status is not 5, and 12 covers any other
            // failure.
            if ( status != 5 )
            {
                hataDetayNo = 13;
                return null;
            }
            
            Certificate cert = akilliKarttanSertifikaOku();
            byte[] sonuc = formPDFSignature(imzalanacakPDFIcerigi, cert, null, imzaGoruntuAlani, 0, 0, 0, 0, 0, imzaHashAlgoritmasi);

            return sonuc;
        }
        catch(TimestampException tsexc) 
        {
            throw tsexc;
        }    
        catch(Exception exc)
        {
        	exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }
    }

    public byte[] akilliKarttaPDFIcerikImzala(byte[] imzalanacakPDFIcerigi, byte[] sertifikaId, String imzaGoruntuAlani) throws TimestampException
    {
    	try
        {
            if ( status != 5  || secilenSertifikaIndex == -1 )
            {
                hataDetayNo = 13;
                return null;
            }
            
            if ( !areByteArraysEqual(sertifikaId, tumSertifikalar[secilenSertifikaIndex].getIdBytes()) )
            {
                hataDetayNo = 12;
                return null;
            }
            
            //sertifikayı al
            Certificate cert = tumSertifikalar[secilenSertifikaIndex].getCertificate();
            byte[] sonuc = formPDFSignature(imzalanacakPDFIcerigi, cert, sertifikaId, imzaGoruntuAlani, 0, 0, 0, 0, 0, imzaHashAlgoritmasi);

            return sonuc;
        }
        catch(TimestampException tsexc) 
        {
            throw tsexc;
        }    
        catch(Exception exc)
        {
        	exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }
    }

    public byte[] akilliKarttaPDFIcerikImzala(byte[] imzalanacakPDFIcerigi, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo) throws TimestampException
    {
    	try
        {
            if ( status != 5 )
            {
                hataDetayNo = 13;
                return null;
            }
            
            Certificate cert = akilliKarttanSertifikaOku();
            byte[] sonuc = formPDFSignature(imzalanacakPDFIcerigi, cert, null, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo, imzaHashAlgoritmasi);

            return sonuc;
        }
        catch(TimestampException tsexc) 
        {
            throw tsexc;
        }    
        catch(Exception exc)
        {
        	exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }
    }

    /**
     * Like the other id variants, this one checks secilenSertifikaIndex and compares the id
     * before indexing tumSertifikalar.
     */
    public byte[] akilliKarttaPDFIcerikImzala(byte[] imzalanacakPDFIcerigi, byte[] sertifikaId, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo) throws TimestampException
    {
    	try
        {
            if ( status != 5  || secilenSertifikaIndex == -1 )
            {
                hataDetayNo = 13;
                return null;
            }
            
            if ( !areByteArraysEqual(sertifikaId, tumSertifikalar[secilenSertifikaIndex].getIdBytes()) )
            {
                hataDetayNo = 12;
                return null;
            }
            
            Certificate cert = tumSertifikalar[secilenSertifikaIndex].getCertificate();
            byte[] sonuc = formPDFSignature(imzalanacakPDFIcerigi, cert, sertifikaId, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo, imzaHashAlgoritmasi);

            return sonuc;
        }
        catch(TimestampException tsexc) 
        {
            throw tsexc;
        }    
        catch(Exception exc)
        {
        	exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }
    }

    
    public byte[] lunaHsmKullanarakPDFIcerikImzala(LunaImzaIslemNesnesi liin,byte[] imzalanacakPDFIcerigi, String acroFieldName, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo) throws TimestampException
    {
        // liin is kept in a field so that formPDFSignature takes the chain and the raw signature
        // from the HSM object instead of the card. The finally block clears it, so that a later
        // card signing does not reach the HSM.
        this.liin = liin;
        try
        {
            // The HSM object must report status 3. This class's own card status is not consulted,
            // so no card session is needed for this path.
            if ( liin.durumBilgisiAl() != 3 )
            {
                hataDetayNo = 13;
                return null;
            }

            // The signer certificate comes from the HSM object. During signing, the chain from
            // liin.sonDogrulamadanTumKokAltKokSertifikalariAl replaces sonDogrulamaZincir.
            Certificate cert = new Certificate();
            cert.decode(liin.imzalamadaKullanilacakSertifikayiAl());

            byte[] sonuc = formPDFSignature(imzalanacakPDFIcerigi,cert,null, acroFieldName,imzaGoruntuSolAltX, imzaGoruntuSolAltY,imzaGoruntuSagUstX,imzaGoruntuSagUstY,
                    imzaGoruntuSayfaNo, imzaHashAlgoritmasi);

            return sonuc;
        }
        catch(TimestampException tsexc)
        {
            throw tsexc;
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }
        finally
        {
            this.liin = null;
        }
    }


    public int lunaHsmKullanarakPDFDosyasiImzala(LunaImzaIslemNesnesi liin, String imzalanacakPDFDosyaAdi,
                                                  String sonucPDFDosyaAdi, String acroFieldName, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo) throws TimestampException
    {
        this.liin = liin;
        try
        {

            System.out.println("LunaImzaIslemNesnesi status : "+liin.durumBilgisiAl());
            if ( liin.durumBilgisiAl() != 3 )
                return 13;


            //imzalanacak dosyayı al
            File inputFile = new File(imzalanacakPDFDosyaAdi);
            if ( !inputFile.exists() )
                return 87;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();

            //sertifikayı al
            Certificate cert = new Certificate();
            cert.decode(liin.imzalamadaKullanilacakSertifikayiAl());

            //pdf'i imzalamakta ilerle
            byte[] signedPdfBytes = formPDFSignature(pdfBytes, cert, null, acroFieldName, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo, imzaHashAlgoritmasi);

            if ( signedPdfBytes == null )
                return 12;

            //imzalanmış pdf dosyasını yaz
            FileOutputStream fos = new FileOutputStream(sonucPDFDosyaAdi);
            fos.write(signedPdfBytes);
            fos.close();

            return 11;
        }
        catch(TimestampException tsexc)
        {
            throw tsexc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }
        finally
        {
            this.liin = null;
        }
    }
    
    /**
     * First step of two-step signing. The supplied certificate must be verified by a trust entry
     * whose chain reaches a self-signed one. formToBeSignedData then reserves the /Contents gap
     * and returns the bytes to be signed. The caller builds a CMS over those bytes elsewhere and
     * passes it to imzayiDokumanaEkle on this same instance.
     */
    public byte[] imzalanacakVeriyiHazirla(byte[] imzalanacakPDFIcerigi, byte[] sertifika, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo)
    {
    	try
        {
            //gelen sertifikayı doğrula
            Certificate cert = new Certificate();
            cert.decode(sertifika);

            //yüklenen sertifikalardan biriyle doğrulanıyor mu?
            boolean verif = false;
            int i;
            for ( i=0; i<kokSertifikalar.size(); i++ )
            {
                verif = SertifikaFabrikasi.verifyCertificate(cert, (Certificate) kokSertifikalar.elementAt(i));
                if ( verif )
                {
                    shsCert = (Certificate) kokSertifikalar.elementAt(i);
                    break;
                }
            }
            
            if ( verif )
            {
                //dogrulama yapılacak hiyerarşiyi al
                sonDogrulamaZincir = getHierarchyFromSet(shsCert, kokSertifikalar);
                
                if ( sonDogrulamaZincir.size() == 0 )
                {
                    hataDetayNo = 15;
                    return null;
                }
            }
            else
            {
                hataDetayNo = 15;
                return null;
            }

            // A null field name is passed, so this path always places the appearance with the
            // given rectangle and page.
            byte[] sonuc = formToBeSignedData(imzalanacakPDFIcerigi, cert, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo);
            return sonuc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;    
        }
    }

    public byte[] imzalanacakVeriyiHazirla(String imzalanacakPDFDosyaAdi, byte[] sertifika, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo)
    {
    	try
        {
            //imzalanacak dosyayı al
            File inputFile = new File(imzalanacakPDFDosyaAdi);
            // hataDetayNo 87 marks a missing input file. Apart from reading the file, this variant
            // behaves exactly like the byte-array one.
            if ( !inputFile.exists() )
            {
                hataDetayNo = 87;
                return null;
            }

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
            
            //gelen sertifikayı doğrula
            Certificate cert = new Certificate();
            cert.decode(sertifika);

            //yüklenen sertifikalardan biriyle doğrulanıyor mu?
            boolean verif = false;
            int i;
            for ( i=0; i<kokSertifikalar.size(); i++ )
            {
                verif = SertifikaFabrikasi.verifyCertificate(cert, (Certificate) kokSertifikalar.elementAt(i));
                if ( verif )
                {
                    shsCert = (Certificate) kokSertifikalar.elementAt(i);
                    break;
                }
            }
            
            if ( verif )
            {
                //dogrulama yapılacak hiyerarşiyi al
                sonDogrulamaZincir = getHierarchyFromSet(shsCert, kokSertifikalar);
                
                if ( sonDogrulamaZincir.size() == 0 )
                {
                    hataDetayNo = 15;
                    return null;
                }
            }
            else
            {
                hataDetayNo = 15;
                return null;
            }

            byte[] sonuc = formToBeSignedData(pdfBytes, cert, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo);
            return sonuc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;    
        }
    }

    /**
     * No certificate or trust check happens on this path. The caller's name fills the appearance
     * and /Name, and no certificate chain is set on the appearance.
     */
    public byte[] imzalanacakVeriyiHazirla(String imzalanacakPDFDosyaAdi, String imzaSahibiAdiSoyadi, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo)
    {
    	try
        {
            //imzalanacak dosyayı al
            File inputFile = new File(imzalanacakPDFDosyaAdi);
            if ( !inputFile.exists() )
            {
                hataDetayNo = 87;
                return null;
            }

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();

            byte[] sonuc = formToBeSignedData(pdfBytes, imzaSahibiAdiSoyadi, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo);
            return sonuc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;    
        }
    }

    public byte[] imzalanacakVeriyiHazirla(byte[] imzalanacakPDFByteDizisi, String imzaSahibiAdiSoyadi, int imzaGoruntuSolAltX, int imzaGoruntuSolAltY, int imzaGoruntuSagUstX, int imzaGoruntuSagUstY, int imzaGoruntuSayfaNo)
    {
    	try
        {
            byte[] sonuc = formToBeSignedData(imzalanacakPDFByteDizisi, imzaSahibiAdiSoyadi, null, imzaGoruntuSolAltX, imzaGoruntuSolAltY, imzaGoruntuSagUstX, imzaGoruntuSagUstY, imzaGoruntuSayfaNo);
            return sonuc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;    
        }
    }

    /**
     * Builds the digest an external signer must sign. The prepared data is hashed with
     * imzaHashAlgoritmasi, and that hash becomes the message digest inside signed attributes built
     * from the supplied issuer, serial and certificate hash. The encoding of those attributes is
     * then hashed again. The CMS later given to imzayiDokumanaEkle must carry the same attribute
     * encoding, since the signature covers this second hash.
     */
    public byte[] imzaIslemGirdiOzetiOlustur(byte[] imzalanacakVeri, byte[] sertifikaESHSIsmi, String sertifikaSeriNumarasi, String sertifikaOzetAlgoritmasi, byte[] sertifikaOzetDegeri)
    {
    	try
        {
            byte[] tbsDataHash = HashFabrikasi.hashAl(imzalanacakVeri, imzaHashAlgoritmasi);

            SignedAttributes satts = CMSFabrikasi.signedAttributesOlustur(false, imzaHashAlgoritmasi, tbsDataHash, sertifikaESHSIsmi, sertifikaSeriNumarasi, sertifikaOzetAlgoritmasi, sertifikaOzetDegeri, null, null, null, false, null, null, null, null, null, null, null);

            byte[] sattsBytes = satts.getEncoded();

            byte[] sigDataDigest = HashFabrikasi.hashAl(sattsBytes, imzaHashAlgoritmasi);

            return sigDataDigest;
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
            hataDetayNo = 12;
            return null;    
        }
    }

    /**
     * Computes the same two hashes, but CMSFabrikasi takes the issuer, serial and certificate hash
     * from the decoded certificate instead of from separate arguments.
     */
    public byte[] imzaIslemGirdiOzetiOlustur(byte[] imzalanacakVeri, byte[] certBytes)
    {
	try
        {
            Certificate cert = new Certificate("crt");
            cert.decode(certBytes);

            byte[] tbsDataHash = HashFabrikasi.hashAl(imzalanacakVeri, imzaHashAlgoritmasi);

            SignedAttributes satts = CMSFabrikasi.signedAttributesOlustur(false, imzaHashAlgoritmasi, tbsDataHash, cert, null, null, null, null, false, null, null, null, null, null, null, null);

            byte[] sattsBytes = satts.getEncoded();

            byte[] sigDataDigest = HashFabrikasi.hashAl(sattsBytes, imzaHashAlgoritmasi);

            return sigDataDigest;
        }
    	catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;    
        }
    }
    
    public byte[] imzayiDokumanaEkle(byte[] cmsImzaBytes)
    {
    	try
        {
            // Second step of two-step signing. The caller's ContentInfo is decoded to reach its
            // SignedData, so that any encapsulated content can be removed before embedding.
            ContentInfo ci = new ContentInfo("ci");
            
            ci.decode(cmsImzaBytes);
            
            byte[] sdBytes = (byte[]) ci.getcontent().getValue();
            
            SignedData sd = new SignedData("sd");
            // SignedData sits inside ContentInfo under a context-specific [0] tag. The decoder is
            // therefore given that tag class and number before it decodes the raw content bytes.
            sd.setTaggingMethod(2);
            sd.setTagClass((byte) 0x80);
            sd.setTagNumber(0);
            
            sd.decode(sdBytes);
            
            //imzaya eklenen içeriği sil
            byte[] cmsBytesToInsert = null;
            
            EncapsulatedContentInfo eci =sd.getEncapContentInfo();
            
            // When the SignedData carries content, that content is replaced with an empty
            // OctetString and the ContentInfo is re-encoded, giving a detached signature. Without
            // content, the caller's bytes are embedded unchanged.
            if ( eci.getEncapsulatedContent() != null )
            {
                eci.setEncapsulatedContent(new OctetString("empty_octs"));
                eci.commitElementUpdate();
                sd.setEncapContentInfo(eci);
                sd.commitElementUpdate();
                
                Any contSignedData = new Any("contSignedData",sd);
                ci.setcontent(contSignedData);
                ci.commitElementUpdate();
                
                cmsBytesToInsert = ci.getEncoded();
            }
            else
                cmsBytesToInsert = cmsImzaBytes;
            
            //imzayı pdf dosyasına yerleştir
            PdfDictionary dic2 = new PdfDictionary();
            // The same padded buffer as in formPDFSignature, filling the gap that
            // imzalanacakVeriyiHazirla reserved. A larger CMS fails with error detail 12.
            byte[] out = new byte[((expectedSize>0?expectedSize:defaultExpectedSize) - 2) / 2];
            System.arraycopy(cmsBytesToInsert, 0, out, 0, cmsBytesToInsert.length);
            dic2.put(PdfName.CONTENTS, new PdfString(out).setHexWriting(true));
            
            // sap.close writes /Contents into the gap reserved by the preparation and finishes the
            // PDF into baos. Without a preceding imzalanacakVeriyiHazirla on this instance, sap is
            // null and the result is null with detail 12.
            sap.close(dic2);
            
            bos.flush();
            
            return baos.toByteArray();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            hataDetayNo = 12;
            return null;
        }
    }

    /**
     * Counts only the signatures that readSignaturesFromPDF accepts, which are those before the
     * first one lacking a signing-certificate attribute. The result can therefore be lower than
     * pdfIcerigindenImzaSayisiniOku. A missing or unreadable file gives 85.
     */
    public int pdfDosyasindanImzaSayisiniOku(String pdfDosyaAdi)
    {
    	try
        {
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                return 85;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
            
            Vector vpk = readSignaturesFromPDF(pdfBytes);
            
            if ( vpk == null )
                return 85;
            
            return vpk.size();
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
            return 85;    
        }
    }

    /**
     * Counts every signature field name iText reports, without parsing any CMS. An unparseable PDF
     * yields -1 from countSignaturesInPDF rather than 85.
     */
    public int pdfIcerigindenImzaSayisiniOku(byte[] pdfIcerik)
    {
    	try
        {
            return countSignaturesInPDF(pdfIcerik);
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
            return 85;    
        }
    }
    
    public int pdfDosyasindakiImzayiDogrula(String pdfDosyaAdi, int imzaIndeksi)
    {
    	try
        {
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                return 88;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
            
            return pdfIcerigindekiImzayiDogrula(pdfBytes, imzaIndeksi);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 88;    
        }
    }
    
    public int pdfIcerigindekiImzayiDogrula(byte[] pdfIcerik, int imzaIndeksi)
    {
        try
        {
            Vector vpk = readSignaturesFromPDF(pdfIcerik);
            
            if ( vpk == null)
                return 88;
            
            // Indexes count only the accepted signatures, starting at 0. A negative index is not
            // checked here; elementAt throws and the catch returns 88.
            if ( imzaIndeksi >= vpk.size() )
                return 86;

            PdfPKCS7 p7 = (PdfPKCS7) vpk.elementAt(imzaIndeksi);
            
            // p7.verify checks the CMS signature against the document digest. A failure returns 21
            // before any trust check runs.
            if ( p7.verify() )
            {
                Certificate signerCert = new Certificate("signerCert");
                signerCert.decode(p7.getSigningCertificate().getEncoded());
                
                // When no trust certificates are loaded, the result is 24 even for a
                // mathematically valid signature.
                if ( kokSertifikalar.size() == 0 )
                    return 24;
                
                // The chain embedded in the signature is converted into this library's Certificate
                // type so that the trust search can walk through it.
                Vector certsvec = new Vector();
                
                for ( int i=0; i<p7.getSignCertificateChain().length; i++ )
                {
                    Certificate certFromSignature = new Certificate("certFromSignature");
                    certFromSignature.decode(((X509Certificate) p7.getSignCertificateChain()[i]).getEncoded());
                    certsvec.addElement(certFromSignature);
                }
                
                //signer sertifika sistemdeki root sertifikalardan biriyle dogrulaniyor mu ?
                Certificate tempIssuer;
                boolean signerCertVerified = false;
                boolean directParentInTrustList = false;
                Certificate directParent = null;
                
                // First attempt: a trust entry that verifies the signer directly. That entry
                // becomes directParent.
                for ( int i=0; i<kokSertifikalar.size(); i++ )
                {
                    tempIssuer = (Certificate) kokSertifikalar.elementAt(i);
                    
                    if ( SertifikaFabrikasi.verifyCertificate(signerCert, tempIssuer) )
                    {
                        directParentInTrustList = true;
                        signerCertVerified = true;
                        directParent = tempIssuer;
                        break;
                    }
                }
                
                // Otherwise the embedded chain is climbed to its top certificate, and that top
                // certificate must be verified by a trust entry. If the climb returns the signer
                // object itself, because the signer is self-signed or has no issuer in the set, it
                // does not count.
                if ( !directParentInTrustList )
                {
                    //En üstte bulunan certi set içerisinden bul ve sistemdeki rootlardan biriyle dogrulanıyor mu ? 
                    Certificate rootestCertInSet = PDFImzaNesnesi.findRootestIssuerInSet(signerCert, certsvec);

                    if (rootestCertInSet != null)
                    {
                    	if (rootestCertInSet != signerCert) 
                    	{
                            for ( int j=0; j<kokSertifikalar.size(); j++ )
                            {
                                tempIssuer = (Certificate) kokSertifikalar.elementAt(j);
                                if ( SertifikaFabrikasi.verifyCertificate(rootestCertInSet, tempIssuer) )
                                {
                                    signerCertVerified = true;
                                    break;
                                }
                            }
                    	}
                    }
                }
                    
                if ( !signerCertVerified )
                    return 24;
                    
                //Sertifikalar arasındaki parent-child ilişkileri kontrol ediliyor.
                if ( directParent == null )
                {
                	// When trust came through the embedded chain, directParent is the signer's
                	// issuer inside that chain. If none verifies, it stays null;
                	// getHierarchyFromSet then returns null and the result is 24.
                	directParent = PDFImzaNesnesi.findIssuerInSet(signerCert, certsvec);
                }

                //Truststore ile beraber regular hiyerarşik ilişki kontrolu yapılıyor.
                sonDogrulamaZincir = PDFImzaNesnesi.getHierarchyFromSet(directParent, kokSertifikalar);
                // Every step from directParent upward must also be verified by an entry of
                // kokSertifikalar and end at a self-signed entry. This replaces
                // sonDogrulamaZincir, whose first element is directParent and which the OCSP and
                // CRL checks read next.
                if ( sonDogrulamaZincir == null || sonDogrulamaZincir.size() == 0 )
                    return 24;
                
                // 20 is returned only after the signature, the trust path and the stored chain
                // have all been checked.
                return 20;
            }
            else
                return 21;
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
            return 88;    
        }
    }
    
    public byte[] pdfDosyasindakiImzaSahibiSertifikayiAl(String pdfDosyaAdi, int imzaIndeksi)
    {
    	try
        {
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                return null;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
            
            return pdfIcerigindekiImzaSahibiSertifikayiAl(pdfBytes, imzaIndeksi);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return null;    
        }
    }
    
    public byte[] pdfIcerigindekiImzaSahibiSertifikayiAl(byte[] pdfIcerik, int imzaIndeksi)
    {
    	try
        {
            Vector vpk = readSignaturesFromPDF(pdfIcerik);

            if ( vpk == null)
                return null;

            if ( imzaIndeksi >= vpk.size() )
                return null;

            PdfPKCS7 p7 = (PdfPKCS7) vpk.elementAt(imzaIndeksi);
            
            // Returns the certificate iText identifies as the signer, without any verification or
            // trust check.
            return p7.getSigningCertificate().getEncoded();
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
            return null;    
        }
    }
    
    public Calendar pdfDosyasindakiImzadanZamanDamgasiOku(String pdfDosyaAdi, int imzaIndeksi)
    {
    	try
        {
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                return null;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
            
            return pdfIcerigindekiImzadanZamanDamgasiOku(pdfBytes, imzaIndeksi);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return null;    
        }
    }

    public Calendar pdfIcerigindekiImzadanZamanDamgasiOku(byte[] pdfIcerik, int imzaIndeksi)
    {
        try
        {
            Vector vpk = readSignaturesFromPDF(pdfIcerik);

            if ( vpk == null)
                return null;

            if ( imzaIndeksi >= vpk.size() )
                return null;

            PdfPKCS7 p7 = (PdfPKCS7) vpk.elementAt(imzaIndeksi);
            // getTimeStampDate reads the time from the signature's embedded timestamp token, which
            // is different from the client-claimed time returned by
            // pdfIcerigindekiImzadanIstemciImzaZamaniOku.
            return p7.getTimeStampDate();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
    
    public int pdfDosyasindakiImzadanZamanDamgasiDogrula(String pdfDosyaAdi, int imzaIndeksi)
    {
    	try
        {
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                return 12;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
            
            return pdfIcerigindekiImzadanZamanDamgasiDogrula(pdfBytes, imzaIndeksi);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }
    }
    
    public int pdfIcerigindekiImzadanZamanDamgasiDogrula(byte[] pdfIcerik, int imzaIndeksi) 
    {
    	try
        {
            Vector vpk = readSignaturesFromPDF(pdfIcerik);

            if ( vpk == null )
                return 84;

            if ( imzaIndeksi >= vpk.size() )
                return 84;


            PdfPKCS7 p7 = (PdfPKCS7) vpk.elementAt(imzaIndeksi);

            // The token is taken from the iText parse. A signature without a token fails on the
            // next line and ends in the catch as 12.
            TimeStampToken tstBC = p7.getTimeStampToken();
            
            // The ContentInfo decoder reads the token in definite-length encoding.
            byte[] defLenTstBytes = tstBC.getEncoded("DL");
            
            byte[] zdCertBytes;
            // The TSA certificate is extracted from the token's own SignedData. 708 marks a token
            // whose signer certificate cannot be extracted.
            zdCertBytes = zamanDamgasiSertifikasiniOku(defLenTstBytes);
            
            if ( zdCertBytes == null )
            	return 708;

            Certificate zdCert = new Certificate("zdCert");
            
            zdCert.decode(zdCertBytes);

            if ( kokSertifikalar.size() == 0 )
            	return 710;
            
            // Trust for the TSA certificate uses the same two-stage search as
            // pdfIcerigindekiImzayiDogrula, over the document signer's embedded chain, but without
            // the getHierarchyFromSet climb. 710 means that no trust certificates are loaded or
            // that no trusted path was found.
            Vector certsvec = new Vector();
            
            for ( int i=0; i<p7.getSignCertificateChain().length; i++ )
            {
                Certificate certFromSignature = new Certificate("certFromSignature");
                certFromSignature.decode(((X509Certificate) p7.getSignCertificateChain()[i]).getEncoded());
                certsvec.addElement(certFromSignature);
            }
            
            //certificate sistemdeki root sertifikalardan biriyle dogrulaniyor mu ?
            Certificate tempIssuer;
            boolean signerCertVerified = false;
            boolean directParentInTrustList = false;
            Certificate directParent = null;
            
            for ( int i=0; i<kokSertifikalar.size(); i++ )
            {
                tempIssuer = (Certificate) kokSertifikalar.elementAt(i);
                
                if ( SertifikaFabrikasi.verifyCertificate(zdCert, tempIssuer) )
                {
                    directParentInTrustList = true;
                    signerCertVerified = true;
                    directParent = tempIssuer;
                    break;
                }
            }
            
            if ( !directParentInTrustList )
            {
                //En üstte bulunan certi set içerisinden bul ve sistemdeki rootlardan biriyle dogrulanıyor mu ? 
                Certificate rootestCertInSet = PDFImzaNesnesi.findRootestIssuerInSet(zdCert, certsvec);

                if (rootestCertInSet != null)
                {
                	if (rootestCertInSet != zdCert) 
                	{
                        for ( int j=0; j<kokSertifikalar.size(); j++ )
                        {
                            tempIssuer = (Certificate) kokSertifikalar.elementAt(j);
                            if ( SertifikaFabrikasi.verifyCertificate(rootestCertInSet, tempIssuer) )
                            {
                                signerCertVerified = true;
                                break;
                            }
                        }
                	}
                }
            }
                
            if ( !signerCertVerified )
            	return 710;
            
            // BouncyCastle checks the token's signature against the TSA certificate; any failure
            // there is reported as 708.
            try
            {
                tstBC.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(CertUtil.toX509Certificate(zdCertBytes)));
            }
            catch(Exception tsvExc)
            {
                return 708;
            }
            
            // Last check: the token's message imprint must match the signature value it was issued
            // for. A match returns 707 and a mismatch returns 708.
            if ( p7.verifyTimestampImprint() )
                return 707;
            else
                return 708;
        }
    	catch(Exception exc)
    	{
            exc.printStackTrace();
            return 12;    
    	}
   	}


    /**
     * Moves from status 4 or 5 back to 3, so after the next login the certificate must be verified
     * again before signing.
     */
    public int akilliKartLogout()
    {
    	try
        {
            if ( status == 4 || status == 5 )
            {
                Smartcard.logout(slotIndeks);
                
                status = 3;
                
                return 11;
            }
            else
                return 13;
        }
    	catch(Exception exc)
        {
            return 12;
        }
    }
    
    
    /**
     * Moves from any status between 3 and 5 down to 2 and drops the cached certificates.
     * secilenSertifikaIndex keeps its value until the next session open resets it.
     */
    public int akilliKartOturumuKapat()
    {
    	try
        {
            if ( status == 3 || status == 4 || status == 5 )
            {
                Smartcard.closeSession(slotIndeks);

                status = 2;
        
                atLeastOneWrongPIN = false;

                karttakiSertifika = null;
                tumSertifikalar = null;
                
                return 11;
            }
            else
                return 13;
        }
        catch(Exception exc)
        {
            return 12;
        }
    }
    
    
    /**
     * Only valid at status 2, so the session must be closed first. Finalizing returns to status 1,
     * where the card library can be loaded again.
     */
    public int akilliKartIslemleriniSonlandir()
    {
    	try
        {
            if ( status == 2 )
            {
                Smartcard.finalizeSmartcard();
                
                status = 1;
                
                atLeastOneWrongPIN = false;
                
                karttakiSertifika = null;
                tumSertifikalar = null;
                
                return 11;
            }
            else
                return 13;
        }
        catch(Exception exc)
        {
            return 12;
        }
    }
    
    
    /**
     * Turns timestamping on. If the username or the password is null, formPDFSignature skips the
     * request even though the flag is set.
     */
    public void zamanDamgasiKullan(String zamanDamgasiSunucuAdresi, String zamanDamgasiKullaniciAdi, String zamanDamgasiParolasi)
    {
	imzalarkenZamanDamgasiEkle = true;
	
        zdSunucuURL = zamanDamgasiSunucuAdresi;
        zdKullaniciAdi = zamanDamgasiKullaniciAdi;
        zdParola = zamanDamgasiParolasi;
    }

    
    /**
     * Clears only the flag; the URL and credentials stay stored.
     */
    public void zamanDamgasiKullanmaktanVazgec()
    {
        imzalarkenZamanDamgasiEkle = false;
    }
    

    /**
     * Raw image bytes that Image.getInstance reads at signing time. A format iText cannot read
     * fails the signing, which ends as 12.
     */
    public void imzaArkaPlanLogosuBelirle(byte[] logoIcerik)
    {
        imzaArkaPlanLogosu = logoIcerik;
    }
    
    
    public void imzaArkaPlanLogosuKullanmaktanVazgec()
    {
        imzaArkaPlanLogosu = null;
    }

    
    public void imzaAlaniEkBilgiBelirle(String ekBilgi)
    {
        imzaAlaniEkBilgi = ekBilgi;
    }
    
    
    public void imzaAlaniEkBilgiKullanmaktanVazgec()
    {
        imzaAlaniEkBilgi = null;
    }
    
    public void imzaAlaniGorulebilirlik(boolean secim)
    {
        imzaAlaniGorunsun = secim;
    }
    
    /**
     * The font is resolved immediately through FontFactory. The three colour components follow
     * BaseColor's 0 to 255 range.
     */
    public void imzaAlaniFontBelirle(String fontName, String encoding, float size, int style, int colorR, int colorG, int colorB)
    {
        BaseColor fcolor = new BaseColor(colorR,colorG,colorB);
        
        imzaAlaniFont = FontFactory.getFont(fontName,encoding,size,style,fcolor);
    }
    
    
     public void imzaAlaniBelirlenenFonttanVazgec()
    {
        imzaAlaniFont = null;
    }
    
    /**
     * Imza özniteliklerinin imza zamanını içermesi yöntemini belirler (varsayılan => **içermez**)
     * @param kullanilsin
     */

    public void signedAttributesImzaZamaniKullanimi(boolean kullanilsin)
    {
        signedAttributesImzaZamaniIcersin = kullanilsin;
    }

    /**
     * imza sebebini belirler (varsayılan => **İmzalama**)
     * @param reasonDegeri
     */
    
    public void imzaReasonBelirle(String reasonDegeri)
    {
        imzaReason = reasonDegeri;
    }

    /**
     * Only formPDFSignature passes this to setVerificationMessageUsage; the two-step path does not
     * read it.
     */
    public void imzaOnTanimliDogrulamaMesajiKullanimi(boolean kullanilsin)
    {
        if ( kullanilsin )
            onTanimliDogrulamaMesaji = true;
        else
            onTanimliDogrulamaMesaji = false;
    }

    
    
    public int pdfDosyasindakiImzadanSertifikaOCSPSorgusuYap(String pdfDosyaAdi, int imzaIndeksi) throws OCSPException
    {
        try
        {
            int sorguSonuc;
            
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                return 12;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
                
            sorguSonuc = pdfIcerigindekiImzadanSertifikaOCSPSorgusuYap(pdfBytes, imzaIndeksi);
             
            return sorguSonuc;
        }
        catch(OCSPException ocspExc)
        {
        	throw ocspExc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }   
    }
    
    public int pdfIcerigindekiImzadanSertifikaOCSPSorgusuYap(byte[] pdfIcerik, int imzaIndeksi) throws OCSPException
    {
        try
        {
            Vector sorguSonucVec;
            int sorguSonuc;

            // The signature is verified first so that sonDogrulamaZincir holds this document's
            // trusted chain. The OCSP request needs its first element as the issuer.
            int dsonuc = pdfIcerigindekiImzayiDogrula(pdfIcerik, imzaIndeksi);
                
            // Read failures and a bad index become 551. An invalid or untrusted signature becomes
            // 552 and no query is sent.
            if ( dsonuc == 86 || dsonuc == 88 )
                return 551;

            if ( dsonuc == 24 || dsonuc == 21 )
                return 552;


            // The signer's direct issuer, which the verification above has just stored as the
            // first element of the chain.
            Certificate issuerCert = (Certificate) this.sonDogrulamaZincir.elementAt(0);

            byte[] signerCertBytes = pdfIcerigindekiImzaSahibiSertifikayiAl(pdfIcerik, imzaIndeksi);

            Certificate signerCert = new Certificate("signerCert");
            signerCert.decode(signerCertBytes);
            
            //ocsp işlemleri...
            sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, null, baglantiZamanAsimiSaniyesi, ocspHatalarindaExceptionKullan);

            // Element 0 of ocspSorgusuYap's vector is the result code. For 561 it is followed by
            // the reason and date only when the responder supplied them, which is why the size is
            // tested.
            sorguSonuc = ((Integer) sorguSonucVec.elementAt(0)).intValue();

            //alınan sonuca göre diğer dönüş değerlerini görmemiz gerekmektedir
            if ( sorguSonuc == 561 && sorguSonucVec.size() > 2 )
            {
                this.ocspSonSorgudaIptalNedeni = ((Integer) sorguSonucVec.elementAt(1)).intValue();
                this.ocspSonSorgudaIptalTarihi = (Date) sorguSonucVec.elementAt(2);
            }
            else
            {
                this.ocspSonSorgudaIptalNedeni = 0;
                this.ocspSonSorgudaIptalTarihi = null;
            }

            if ( sorguSonuc == 560 || sorguSonuc == 561 || sorguSonuc == 562 )
                this.ocspSonSorgudaHataKodu = 572;
            else
                this.ocspSonSorgudaHataKodu = sorguSonuc;
            
            return sorguSonuc;
        }
        catch(OCSPException ocspExc)
        {
        	throw ocspExc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }   
    }

    
    public int pdfDosyasindakiImzadanSertifikaCRLKontroluYap(String pdfDosyaAdi, int imzaIndeksi, File crlDosyasi)
    {
        try
        {
            int sorguSonuc;
            
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                return 12;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
                
            sorguSonuc = pdfIcerigindekiImzadanSertifikaCRLKontroluYap(pdfBytes, imzaIndeksi, crlDosyasi);
             
            return sorguSonuc;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }   
    }
    
    
    /**
     * Returns 266 when the certificate is not in the CRL and 267 when it is revoked (the reason
     * and date are stored). Returns 260 when the file is missing or unreadable, 261 for an
     * undecodable CRL, 262 for an untrusted signer, 263 for an issuer mismatch, 264 for a bad CRL
     * signature, 268 for a CRL that is not current, 270 for a CRL period outside the issuer's and
     * 265 for a PDF read failure.
     */
    public int pdfIcerigindekiImzadanSertifikaCRLKontroluYap(byte[] pdfIcerik, int imzaIndeksi, File crlDosyasi)
    {
        try
        {
            //öncelikle sertifika revocation list'ini yükle ve decode et
            if ( !crlDosyasi.exists() )
                return 260;
            
            CertificateList crl = new CertificateList("crl");
            byte[] crlBytes = null;
            
            try
            {
                FileInputStream fis = new FileInputStream(crlDosyasi);
                crlBytes = new byte[fis.available()];
                fis.read(crlBytes);
                fis.close();
            }
            catch(Exception exc)
            {
                return 260;
            }
            
            try
            {
                crl.decode(crlBytes);
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                return 261;
            }
            
            //sonraki işlemler
            try
            {
                // The CRL is loaded and decoded before the signature is verified. The verification
                // then refreshes sonDogrulamaZincir, whose first element is the issuer the CRL
                // must belong to.
                int dsonuc = pdfIcerigindekiImzayiDogrula(pdfIcerik, imzaIndeksi);

                if ( dsonuc == 86 ||
                     dsonuc == 88 )
                    	return 265;

                if ( dsonuc == 24 || dsonuc == 21 )
                    return 262;

                // The CRL checks run in a fixed order: issuer name, CRL signature, currency, then
                // validity window against the issuer. Each check has its own code, so the first
                // failing check decides the result.
                Certificate issuerCert = (Certificate) sonDogrulamaZincir.elementAt(0);

                byte[] signerCertBytes = pdfIcerigindekiImzaSahibiSertifikayiAl(pdfIcerik, imzaIndeksi);

                Certificate signerCert = new Certificate("signerCert");
                signerCert.decode(signerCertBytes);

                //yüklenen crl dosyasında verilen sertifikanın varlığı kontrol ediliyor
                //öncelikle issuer'ın uygunluğu kontrol ediliyor
                if ( !crl.gettbsCertList().getissuer().isEqualTo(issuerCert.gettbsCertificate().getsubject()) )
                	return 263;

                //eğer issuer yüklenen crl dosyası için uygun ise, sıra imzayi kontrol etmeye gelir
                if ( !CRLFabrikasi.verifyCRL(crl, issuerCert) )
                	return 264;
                
                if ( !CRLFabrikasi.isCRLUptoDate(crl) )
                	return 268;
                
                if ( !CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl, issuerCert) )
                	return 270;
                
                //Eğer imza da uygun ise, sertifika revoke edilmiş midir kontrol edilir.
                RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(signerCert, crl);

                if ( revcert == null )
                {
                	crlSonKontroldeIptalNedeni = 0;
                	crlSonKontroldeIptalTarihi = null;
                    return 266;
                }
                else
                {
                    //iptal tarihini al
                    try
                    {
                        // The revocation date can be GeneralizedTime or UTCTime. The
                        // ClassCastException from the first cast selects the second form.
                        crlSonKontroldeIptalTarihi = (Date) ((GeneralizedTime) revcert.getRevocationDate().getValue()).getValue();
                    }
                    catch(ClassCastException ccexc)
                    {
                    	crlSonKontroldeIptalTarihi = (Date) ((UTCTime) revcert.getRevocationDate().getValue()).getValue();    
                    }
                    
                    //iptal nedenini al
                    Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
                            
                    // A reason extension, when present, is decoded to its code. Without one, the
                    // reason is stored as 0, the same value used when the certificate is not
                    // revoked.
                    if ( extReas != null)
                    {
                        CRLReason crlReas = new CRLReason();
                                
                        crlReas.decodeExtVal((byte[]) extReas.getextnValue().getValue());
                                
                        crlSonKontroldeIptalNedeni = crlReas.getReasonCode();	
                    }
                    else
                    	crlSonKontroldeIptalNedeni = 0;

                    return 267;
                }
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                return 12;
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return 12;
        }
    }
    

    public Calendar pdfDosyasindakiImzadanIstemciImzaZamaniOku(String pdfDosyaAdi, int imzaIndeksi)
    {
    	try
        {
            //dosyadan belgeyi al
            File inputFile = new File(pdfDosyaAdi);
            if ( !inputFile.exists() )
                    return null;

            FileInputStream fis = new FileInputStream(inputFile);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
            
            return pdfIcerigindekiImzadanIstemciImzaZamaniOku(pdfBytes, imzaIndeksi);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return null;    
        }
    }

    
    public Calendar pdfIcerigindekiImzadanIstemciImzaZamaniOku(byte[] pdfIcerik, int imzaIndeksi)
    {
        try
        {
            Vector vpk = readSignaturesFromPDF(pdfIcerik);

            if ( vpk == null)
                return null;

            if ( imzaIndeksi >= vpk.size() )
                return null;

            PdfPKCS7 p7 = (PdfPKCS7) vpk.elementAt(imzaIndeksi);
            // getSignDate is the time recorded by the signer itself, so it is not backed by a
            // timestamp authority.
            return p7.getSignDate();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return null;    
        }
    }
    
    /**
     * Returns -1 for bytes iText cannot parse, and otherwise iText's page count.
     */
    public int pdfIcerikSayfaSayisiAl(byte[] inputBytes)
    {
    	try
        {
            PdfReader reader = new PdfReader(inputBytes);
            return reader.getNumberOfPages();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return -1;
        }
    }

    
    public int pdfDosyaSayfaSayisiAl(String pdfDosyaAdi)
    {
        try
        {
            FileInputStream fis = new FileInputStream(pdfDosyaAdi);
            byte[] pdfBytes = new byte[fis.available()];
            fis.read(pdfBytes);
            fis.close();
                
            PdfReader reader = new PdfReader(pdfBytes);
            
            return reader.getNumberOfPages();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return -1;
        }
    }
    
    public int durumBilgisiAl()
    {
        return status;
    }
    
    public boolean sertifikaNitelikKontroluYap(byte[] sertifikaId)
    {
        if ( tumSertifikalar != null )
        {

            for ( int i=0; i<tumSertifikalar.length; i++ )
            {
                if ( areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()) )
                {
                    // A certificate without the QC statements extension is reported as not
                    // qualified.
                    Extension qcExt = tumSertifikalar[i].getCertificate().gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
                    if ( qcExt == null )
                    {
                    	return false;
                    }
                    QCStatements qcs = new QCStatements();
                    qcs.decodeExtVal((byte[]) qcExt.getextnValue().getValue());
                    Vector statsVec = qcs.getStatements();
                    
                    boolean etsiIDExists = false;
                    boolean tkIDExists = false;
                    String qcAciklama = null;
                    
                    // Both statement IDs must be present. For the one tracked by tkIDExists, the
                    // statement info is decoded as a UTF8String into qcAciklama. A decode failure
                    // is printed and leaves qcAciklama null.
                    for ( int j = 0; j<statsVec.size(); j++ )
                    {
                        QCStatement qctemp = (QCStatement) statsVec.elementAt(j);
                        if ( ((String) qctemp.getStatementId().getValue()).equals("0.4.0.1862.1.1") )
                        {
                            etsiIDExists = true;
                        }
                        if ( ((String) qctemp.getStatementId().getValue()).equals("2.16.792.1.61.0.1.5070.1.1") )
                        {
                            tkIDExists = true;
                            if ( qctemp.getStatementInfo() != null )
                            {
                            	byte[] aciklamaUTFBytes = qctemp.getStatementInfo().getEncoded();
                            	if ( aciklamaUTFBytes != null )
                            	{
                            		UTF8String aciklamaUTF = new UTF8String("aciklamaUTF");
                            		try
                            		{
                            			aciklamaUTF.decode(aciklamaUTFBytes);
                                        qcAciklama = (String) aciklamaUTF.getValue();
                            		}
                            		catch(Exception exc)
                            		{
                            			exc.printStackTrace();
                            		}
                            		
                            	}
                            }
                            
                        }
                    }
                   
                    if ( etsiIDExists && tkIDExists )
                    {
                        // With both statements present, an issuer CN containing the fixed marker
                        // is accepted outright. Any other issuer needs a description that contains
                        // the word nitelikli.
                        String issuerCN = tumSertifikalar[i].getCertificate().gettbsCertificate().getissuer().getCN();
                        if ( issuerCN.contains("TÜRKTRUST") )
                        {
                            return true;	
                        }
                        else
                        {
                         	if ( qcAciklama == null)
                         	{
                         		return false;
                         	}
                         		
                          	if ( qcAciklama.contains("nitelikli") )
                          	{
                           		return true;
                          	}
                          	else
                          	{
                           		return false;
                           	}                              
                        }
                    }
                    else
                    	return false;
                }	
            }
            // Only the first certificate whose ID matches is examined. No match, or no cached
            // list, gives false.
            return false;
        }
        else
            return false;
    }

    
    /**
     * Time limit in seconds, passed unchanged to the timestamp and OCSP transports.
     */
    public void baglantiZamanAsimiSuresiBelirle(int sure)
    {
        baglantiZamanAsimiSaniyesi = sure;
    }

    
    public void ocspHatalarindaExceptionKullanimi(boolean kullanim)
    {
        ocspHatalarindaExceptionKullan = kullanim;
    }
    

    public void zamanDamgasiHatalarindaExceptionKullanimi(boolean kullanim)
    {
        zdHatalarindaExceptionKullan = kullanim;	
    }

   
    //---------------------------------------------
    //sign api işlemlerini kolaylaştıran metotlar...
    //---------------------------------------------


    private byte[] formToBeSignedData(byte[] inputBytes, Certificate cert, String acroFieldName, int x, int y, int w, int h, int pageNo)
    {
        try{	
            this.baos = new ByteArrayOutputStream();
            this.bos = new BufferedOutputStream(baos);
            PdfReader reader = new PdfReader(inputBytes);
            // A PDF that already carries signatures is stamped in append mode, the final true
            // argument, so the byte ranges of earlier signatures stay intact. An unsigned PDF is
            // rewritten instead.
            if(this.pdfIcerigindenImzaSayisiniOku(inputBytes)>0)
            {
                this.stamper = PdfStamperOSP.createSignature(reader,bos, '\0',null,true);
            }else
            {
                this.stamper = PdfStamperOSP.createSignature(reader,bos, '\0');
            }
            
            //önce zincir bulunacak
            X509Certificate[] certs = new X509Certificate[sonDogrulamaZincir.size()+1];
			
            // certs[0] is the signer, followed by sonDogrulamaZincir in order. A verification must
            // therefore have set the chain before this point, or size() fails and the result is
            // null with detail 12.
            for ( int i = 0; i< sonDogrulamaZincir.size(); i++ )
            {
                X509Certificate x509cert = CertUtil.toX509Certificate(((Certificate) sonDogrulamaZincir.elementAt(i)).getEncoded());

                certs[1+i] = x509cert;
            }
            
            X509Certificate signerX509Cert = CertUtil.toX509Certificate(cert.getEncoded());
            
            certs[0] = signerX509Cert;
            
            // The appearance is kept in the field because imzayiDokumanaEkle closes it later with
            // the external CMS.
            this.sap = stamper.getSignatureAppearance();
            
            sap.setCrypto(null, certs, null, PdfName.SIG);
            
            if ( imzaArkaPlanLogosu != null )
                sap.setImage(Image.getInstance(imzaArkaPlanLogosu));

            if ( imzaAlaniEkBilgi != null )
                sap.setLayer2Text(imzaAlaniEkBilgi+"\n"+cert.gettbsCertificate().getsubject().getCN());
            else
                sap.setLayer2Text(cert.gettbsCertificate().getsubject().getCN());
            
            if ( imzaAlaniFont == null )
            {
            }
            else
                sap.setLayer2Font(imzaAlaniFont);
            
            if ( acroFieldName != null )
            {
            	sap.setVisibleSignature(acroFieldName);
            }
            else
            {
                sap.setVisibleSignature(new Rectangle(x, y, w, h), pageNo, null);
            }
            // Zero-filled placeholder arrays are given here; the real signature bytes arrive only
            // when sap.close is called.
            sap.setExternalDigest(new byte[128], new byte[20], "RSA");
            
            PdfDictionary dic = new PdfDictionary();
            dic.put(PdfName.FT , PdfName.SIG );
            
            dic.put(PdfName.FILTER, new PdfName("Adobe.PPKLite"));
            dic.put(PdfName.SUBFILTER, new PdfName("ETSI.CAdES.detached"));
            // /M records the local time at the moment preparation runs, not the time the external
            // signature is made.
            Calendar cal = Calendar.getInstance();
            
            if ( cal != null )
                dic.put(PdfName.M, new PdfDate(cal));
            else
                dic.put(PdfName.M, new PdfNull());
            
            dic.put(PdfName.NAME, new PdfString(cert.gettbsCertificate().getsubject().getCN()));
            dic.put(PdfName.REASON, new PdfString(imzaReason));
            sap.setCryptoDictionary(dic);
            HashMap exc = new HashMap();
            // The map reserves a fixed gap for /Contents. preClose writes everything else, and
            // getRangeStream returns the bytes on both sides of the gap, which are exactly the
            // bytes to be signed.
            exc.put(PdfName.CONTENTS, new Integer(expectedSize>0?expectedSize:defaultExpectedSize));
            
            sap.preClose(exc);

            //imzalanacak içeriği döndür
            byte[] content = IOUtils.streamToByteArray(sap.getRangeStream());
            // The stamper, appearance and streams stay open in the fields until imzayiDokumanaEkle
            // closes them.
            return content;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }	
    }
    
    /**
     * Same preparation as the certificate variant, except that no certificate chain is set on the
     * appearance and the caller supplies the displayed name.
     */
    private byte[] formToBeSignedData(byte[] inputBytes, String imzaSahibiAdiSoyadi, String acroFieldName, int x, int y, int w, int h, int pageNo)
    {	
        try{
            this.baos = new ByteArrayOutputStream();
            this.bos = new BufferedOutputStream(baos);
            PdfReader reader = new PdfReader(inputBytes);
            if(this.pdfIcerigindenImzaSayisiniOku(inputBytes)>0)
            {
                this.stamper = PdfStamperOSP.createSignature(reader,bos, '\0',null,true);
            }else
            {
                this.stamper = PdfStamperOSP.createSignature(reader,bos, '\0');
            }
            
            
            this.sap = stamper.getSignatureAppearance();
            
            if ( imzaArkaPlanLogosu != null )
                sap.setImage(Image.getInstance(imzaArkaPlanLogosu));

            if ( imzaAlaniEkBilgi != null )
                sap.setLayer2Text(imzaAlaniEkBilgi+"\n"+imzaSahibiAdiSoyadi);
            else
                sap.setLayer2Text(imzaSahibiAdiSoyadi);
            
            if ( imzaAlaniFont == null )
            {
            }
            else
                sap.setLayer2Font(imzaAlaniFont);
            
            if ( acroFieldName != null )
            {
            	sap.setVisibleSignature(acroFieldName);
            }
            else
            {
                sap.setVisibleSignature(new Rectangle(x, y, w, h), pageNo, null);
            }
            sap.setExternalDigest(new byte[128], new byte[20], "RSA");
            
            PdfDictionary dic = new PdfDictionary();
            dic.put(PdfName.FT , PdfName.SIG );
            
            dic.put(PdfName.FILTER, new PdfName("Adobe.PPKLite"));
            dic.put(PdfName.SUBFILTER, new PdfName("ETSI.CAdES.detached"));
            Calendar cal = Calendar.getInstance();
            
            if ( cal != null )
                dic.put(PdfName.M, new PdfDate(cal));
            else
                dic.put(PdfName.M, new PdfNull());
            
            dic.put(PdfName.NAME, new PdfString(imzaSahibiAdiSoyadi));
            dic.put(PdfName.REASON, new PdfString(imzaReason));
            sap.setCryptoDictionary(dic);
            HashMap exc = new HashMap();
            exc.put(PdfName.CONTENTS, new Integer(expectedSize>0?expectedSize:defaultExpectedSize));
            
            sap.preClose(exc);

            //imzalanacak içeriği döndür
            byte[] content = IOUtils.streamToByteArray(sap.getRangeStream());
            return content;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }
    }

   /**
    * Signs in one pass. It reserves the /Contents gap, hashes the surrounding byte ranges, builds
    * the signed attributes, and has the card or the HSM object sign them. It can add a timestamp
    * token, then wraps everything in a ContentInfo and closes the appearance with it. The result
    * is the finished PDF bytes, or null with hataDetayNo 12.
    */
   private byte[] formPDFSignature(byte[] inputBytes, Certificate cert, byte[] certIdBytes, String acroFieldName, int x, int y, int w, int h, int pageNo, String hashObjectId) throws TimestampException
	{	
		try
		{
			// These locals shadow the two-step fields, so direct signing leaves a pending
			// imzalanacakVeriyiHazirla result untouched.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();		
			BufferedOutputStream bos = new BufferedOutputStream(baos);
            PdfReader reader = new PdfReader(inputBytes);
            PdfStamperOSP stamper = null;
            if(this.pdfIcerigindenImzaSayisiniOku(inputBytes)>0)
            {
                 stamper = PdfStamperOSP.createSignature(reader,bos, '\0',null,true);
            }else
            {
                 stamper = PdfStamperOSP.createSignature(reader,bos, '\0');
            }

            Vector sonDogrulamaZincir = this.sonDogrulamaZincir;
            // When an HSM object is set, its chain replaces the one from the last card
            // verification. Otherwise sonDogrulamaZincir must already hold the chain.
            if (liin != null) {
                sonDogrulamaZincir = this.liin.sonDogrulamadanTumKokAltKokSertifikalariAl();
            }
            
            //önce zincir bulunacak
            X509Certificate[] certs = new X509Certificate[sonDogrulamaZincir.size()+1];
			
            for ( int i = 0; i< sonDogrulamaZincir.size(); i++ )
            {
                X509Certificate x509cert = CertUtil.toX509Certificate(((Certificate) sonDogrulamaZincir.elementAt(i)).getEncoded());
                
                certs[1+i] = x509cert;
            }

            
            X509Certificate signerX509Cert = CertUtil.toX509Certificate(cert.getEncoded());
            
            certs[0] = signerX509Cert;

            PdfSignatureAppearanceOSP sap = stamper.getSignatureAppearance();

            if ( imzaArkaPlanLogosu != null )
                sap.setImage(Image.getInstance(imzaArkaPlanLogosu));

            if(imzaAlaniGorunsun){
                if ( imzaAlaniEkBilgi != null )
                    sap.setLayer2Text(imzaAlaniEkBilgi);
                else
                    sap.setLayer2Text(cert.gettbsCertificate().getsubject().getCN());
            }else
                sap.setLayer2Text("");
            
            if ( imzaAlaniFont == null )
            {

            }
            else
                sap.setLayer2Font(imzaAlaniFont);

            sap.setVerificationMessageUsage(onTanimliDogrulamaMesaji);
            
            if ( acroFieldName != null )
            {
            	sap.setVisibleSignature(acroFieldName);
            }
            else
            {
                sap.setVisibleSignature(new Rectangle(x, y, w, h), pageNo, null);
            }
            sap.setExternalDigest(new byte[128], new byte[20], "RSA");
            
            PdfDictionary dic = new PdfDictionary();
            dic.put(PdfName.FT,PdfName.SIG);
            
            dic.put(PdfName.FILTER, new PdfName("Adobe.PPKLite"));
            dic.put(PdfName.SUBFILTER, new PdfName("ETSI.CAdES.detached"));
            Calendar cal = Calendar.getInstance();
            
            if ( cal != null )
                dic.put(PdfName.M, new PdfDate(cal));
            else
                dic.put(PdfName.M, new PdfNull());
            
            dic.put(PdfName.NAME, new PdfString(cert.gettbsCertificate().getsubject().getCN()));
            dic.put(PdfName.REASON, new PdfString(imzaReason));
            sap.setCryptoDictionary(dic);
            HashMap exc = new HashMap();
            exc.put(PdfName.CONTENTS, new Integer(expectedSize>0?expectedSize:defaultExpectedSize));
            sap.preClose(exc);

			//imzalanacak içeriğin hash'ini al
            byte[] content = IOUtils.streamToByteArray(sap.getRangeStream());
			
            // Hash of the two byte ranges around the gap. It becomes the message-digest attribute,
            // so any change to those bytes after preClose would invalidate the signature.
            byte[] tbsDataHash = HashFabrikasi.hashAl(content, hashObjectId);
            
            // idData is both the content-type attribute value and the encapsulated content type.
            // No content is attached, because the signature is detached.
            ObjectID idData = new ObjectID("idData","1.2.840.113549.1.7.1");
            SignerInfo sinfo = new SignerInfo("sinfo");
            // Version 1 goes with the issuer-and-serial signer identifier built next.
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
            
            // This AlgorithmIdentifier carries an explicit NULL parameter and is reused in several
            // places: the DigestInfo, the signer's digest algorithm, the SignedData digest set and
            // ESSCertIDv2.
            Null parNull = new Null("Null_par");
            
            Any anyNull = new Any("Any_null");
            anyNull.setValue(parNull);
            
            AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.setparameters(anyNull);
            hashAlgId.commitElementUpdate();
            
            Attribute attConType = new Attribute("attConType");
            AttributeType attTypeConType = new AttributeType("attTypeConType");
            attTypeConType.setValue("1.2.840.113549.1.9.3");
            
            SetOf attValsConType = new SetOf("attValsConType", new ObjectID());
            attValsConType.addElement(idData);
            
            attConType.settype(attTypeConType);
            attConType.setvalues(attValsConType);
            attConType.commitElementUpdate();
            
            Attribute attMesDig = new Attribute("attMesDig");
            AttributeType attTypeMesDig = new AttributeType("attTypeMesDig");
            attTypeMesDig.setValue("1.2.840.113549.1.9.4");
            
            SetOf attValsMesDig = new SetOf("attValsMesDig", new OctetString());
            OctetString tbsDataHashOcts = new OctetString("tbsDataHashOcts", tbsDataHash);
            attValsMesDig.addElement(tbsDataHashOcts);
            
            attMesDig.settype(attTypeMesDig);
            attMesDig.setvalues(attValsMesDig);
            attMesDig.commitElementUpdate();

            Attribute attSigTime = null;
            
            // The optional signing-time attribute reuses the Calendar that filled /M and encodes
            // it as UTCTime.
            if ( signedAttributesImzaZamaniIcersin )
            {
                attSigTime = new Attribute("attSigningTime");
                AttributeType attTypeSigTime = new AttributeType("attTypeSigTime");
                attTypeSigTime.setValue("1.2.840.113549.1.9.5");
                
                UTCTime utcSigTime = new UTCTime("utcSigTime");
                utcSigTime.setValue(cal.getTime());
                Time tmSigTime = new Time("tmSigTime");
                tmSigTime.setValue(utcSigTime);
                
                SetOf attValsSigTime = new SetOf("attValsSigTime", new Time("time"));
                attValsSigTime.addElement(tmSigTime);
                
                attSigTime.settype(attTypeSigTime);
                attSigTime.setvalues(attValsSigTime);
                attSigTime.commitElementUpdate();
            }
            
            Attribute attSigCert = new Attribute("attSigCert");
            AttributeType attTypeSigCert = new AttributeType("attTypeSigCert");
            SetOf attValsSigCert = null;
            
            // SHA_1 selects SigningCertificate with ESSCertID. Every other digest selects
            // SigningCertificateV2 with ESSCertIDv2, which also names the hash algorithm.
            if ( hashObjectId.equals(PDFImzaNesnesi.SHA_1) )
            {
                attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.12");
			
                attValsSigCert = new SetOf("attValsSigCert", new SigningCertificate());				
            }
            else
            {
                attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.47");
                
                attValsSigCert = new SetOf("attValsSigCert", new SigningCertificateV2());
            }

            
            // The signer certificate is hashed with the same algorithm as the document ranges.
            byte[] signerCertHash = HashFabrikasi.hashAl(cert.getEncoded(), hashObjectId);
            
            OctetString signerCertHashOcts = new OctetString("signerCertHashOcts", signerCertHash);
            IssuerSerial issSer = new IssuerSerial("issSer");
            GeneralName gnIss = new GeneralName("gnIss");
            Name issuerClone = new Name("issuerClone");
            issuerClone.decode(cert.gettbsCertificate().getissuer().getEncoded());	
            gnIss.setDirectoryName(issuerClone);
            GeneralNames issGenNames = new GeneralNames("issGenNames");
            issGenNames.addElement(gnIss);
            
            com.pelnovia.x509.CertificateSerialNumber csno = new com.pelnovia.x509.CertificateSerialNumber("csno");
            // The serial number is carried from the pkcs7 serial type to the x509 serial type by
            // decoding its encoding.
            csno.decode(signerSerialNo.getEncoded());
            issSer.setIssuer(issGenNames);
            issSer.setSerialNumber(csno);
            issSer.commitElementUpdate();
            
            if ( hashObjectId.equals(PDFImzaNesnesi.SHA_1) )
            {
                ESSCertId essCertId = new ESSCertId("signerCertId");
                
                essCertId.setCertHash(signerCertHashOcts);
                essCertId.setIssuerSerial(issSer);
                essCertId.commitElementUpdate();
                
                Vector essCertIdVec = new Vector();
                essCertIdVec.addElement(essCertId);
                
                SigningCertificate sc = new SigningCertificate("sc");
                sc.setESSCertIds(essCertIdVec);
                sc.commitElementUpdate();
                
                attValsSigCert.addElement(sc);
            }
            else
            {
                ESSCertIdv2 essCertIdv2 = new ESSCertIdv2("signerCertId");
                
                essCertIdv2.setHashAlgorithm(hashAlgId);
                essCertIdv2.setCertHash(signerCertHashOcts);
                essCertIdv2.setIssuerSerial(issSer);
                essCertIdv2.commitElementUpdate();
                
                Vector essCertIdVec = new Vector();
                essCertIdVec.addElement(essCertIdv2);
                
                SigningCertificateV2 sc = new SigningCertificateV2("sc");
                sc.setESSCertIds(essCertIdVec);
                sc.commitElementUpdate();
                
                attValsSigCert.addElement(sc);
            }
            
            
            attSigCert.settype(attTypeSigCert);
            attSigCert.setvalues(attValsSigCert);
            attSigCert.commitElementUpdate();
            
            // Attributes are added in this order: content type, message digest, optional signing
            // time, signing certificate. The encoding of this set is what the signature covers.
            SignedAttributes signedAttrs = new SignedAttributes("signedAttrs");
            signedAttrs.addElement(attConType);
            signedAttrs.addElement(attMesDig);
            if ( attSigTime != null )
                signedAttrs.addElement(attSigTime);
            signedAttrs.addElement(attSigCert);

            
            ObjectID rsa_objId = new ObjectID("RSA");
            rsa_objId.setValue("1.2.840.113549.1.1.1");
            
            Null parNull2 = new Null("Null_par");
            
            Any anyNull2 = new Any("Any_null");
            anyNull2.setValue(parNull2);
            
            AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
            rsaAlgId.setalgorithm(rsa_objId);
            rsaAlgId.setparameters(anyNull2);
            rsaAlgId.commitElementUpdate();

            // The card path signs a DigestInfo built over the hash of these bytes. The HSM path
            // receives the encoded attributes themselves.
            byte[] toBeSignedBytes = signedAttrs.getEncoded();
            
            byte[] hash = HashFabrikasi.hashAl(toBeSignedBytes, hashObjectId);
            
            OctetString sigOcts = new OctetString("hashOcts", hash);
            
            // DigestInfo pairs the digest algorithm with the hash of the signed attributes, and
            // this is what the card signs.
            DigestInfo dinfo = new DigestInfo();
            dinfo.setDigestAlgorithmIdentifier(hashAlgId);
            dinfo.setDigest(sigOcts);
            dinfo.commitElementUpdate();
            
            byte[] sigBytes = null;

            if ( liin != null)
            {
                sigBytes = liin.hsmKullanarakBasitImzala(toBeSignedBytes);
            }
            else
            {
                // Without an ID the card signs through Smartcard.sign. With an ID, signWithID
                // receives the ID that was verified earlier.
                if ( certIdBytes == null )
                    sigBytes = Smartcard.sign(slotIndeks, dinfo.getEncoded());
                else
                    sigBytes = Smartcard.signWithID(slotIndeks, dinfo.getEncoded(),certIdBytes);

            }
			
            // A null signature from the card or the HSM yields null with detail 12, and nothing is
            // written.
            if ( sigBytes == null )
            {
                hataDetayNo = 12;
                return null;
            }
                
            OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);
            
            sinfo.setCMSVersion(cmsVersion);
            sinfo.setSignerIdentifier(sid);
            sinfo.setDigestAlgorithm(hashAlgId);
            sinfo.setSignedAttributes(signedAttrs);
            sinfo.setSignatureAlgorithm(rsaAlgId);
            sinfo.setSignature(signatureOcts);
			
            // A token is requested only when timestamping is on and both credentials are non-null.
            // The token covers the signature value, not the document bytes.
            if ( imzalarkenZamanDamgasiEkle && zdKullaniciAdi != null && zdParola != null )
            {
            	//zaman damgası sunucusuna göre kimlik doğrulama yöntemi ve politika belirleniyor
            	int authMethod = 2;
                String tsPolicyOidStr = null;
                
                // The URL is lowercased before the substring test, so letter case does not affect
                // which authentication method and policy are chosen.
                if ( this.zdSunucuURL.toLowerCase().contains("kamusm"))
                {
                	authMethod = 3;
                	tsPolicyOidStr = "2.16.792.1.2.1.1.5.7.3.1";
                }
                	
                // The imprint always uses SHA_256, whatever digest the signature itself used.
                MessageImprint mesImp = TimestampFabrikasi.formMessageImprint(sigBytes, PDFImzaNesnesi.SHA_256);

                SecureRandom srand = new SecureRandom();
                long nonceLong = srand.nextLong();
                // A negative nonce is negated before it is turned into a BigInteger through its
                // decimal string.
                if ( nonceLong < 0 )
                    nonceLong = -nonceLong;
                
                BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));
                TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp, tsPolicyOidStr,	nonceBigInt, true);
                
                byte[] tsreqBytes = tsreq.getEncoded();
                
                byte[] tsRespBytes = null;
                
                boolean httpSSL = false;
                // The https test reads the first five characters of the URL. Both schemes go
                // through getTSARespViaHTTP, with httpSSL telling it which one applies.
                if ( this.zdSunucuURL.substring(0,5).toLowerCase().equals("https") )
                {
                    httpSSL = true;
                }

            	tsRespBytes =TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes, this.zdSunucuURL, httpSSL, this.zdKullaniciAdi, this.zdParola, authMethod, this.baglantiZamanAsimiSaniyesi);

                boolean tsSuccess = true;
                // The transport answers a failure with a single 0xFF byte. Without the exception
                // mode, the signature is still produced, only without a token.
                if ( tsRespBytes.length == 1 && tsRespBytes[0] == (byte) 0xFF )
                {
                    tsSuccess = false;
                    if ( zdHatalarindaExceptionKullan )
                        throw new TimestampException(31);
                    
                }

                if ( tsSuccess )
                {
                TimeStampResp tsResp = new TimeStampResp("tsResp");
                tsResp.decode(tsRespBytes);

                PKIStatusInfo pkiStinfo = tsResp.getStatus();

                int statusIntVal = ((BigInteger) pkiStinfo.getStatus().getValue()).intValue();

                // PKIStatus values 0 and 1 (granted, and granted with modifications) are accepted.
                // Any other status drops the token, or throws TimestampException(32) in exception
                // mode.
                if( statusIntVal != 0 && statusIntVal != 1 )
                {
                    tsSuccess = false;
                    if ( zdHatalarindaExceptionKullan )
                        throw new TimestampException(32);
                }
                else
                {
                    ContentInfo tsToken = tsResp.getTimeStampToken();
                
                
                	Attribute attSigTimeStamp = new Attribute("attSigTimeStamp");
                	AttributeType attTypeSigTimeStamp = new AttributeType("attTypeSigTimeStamp");
                	attTypeSigTimeStamp.setValue(SIGNATURE_TIMESTAMP_ATTRIBUTE_OBJ_ID);
                	SetOf attValsSigTimeStamp = new SetOf("attValsSigTimeStamp",new ContentInfo("tsToken"));
                	attValsSigTimeStamp.addElement(tsToken);
                	attSigTimeStamp.settype(attTypeSigTimeStamp);
                	attSigTimeStamp.setvalues(attValsSigTimeStamp);
                	attSigTimeStamp.commitElementUpdate();
                
                	UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
                
                	// Existing unsigned attributes are copied before the timestamp attribute is
                	// appended, so the token is added alongside them rather than replacing them.
                	Vector existingUnsAttVec = (Vector) sinfo.getUnsignedAttributes().getValue();
                
                	if ( existingUnsAttVec != null && existingUnsAttVec.size() > 0 )
                	{
                        for ( int i=0; i<existingUnsAttVec.size(); i++ )
                        {
                            unsAtt.addElement((Attribute) existingUnsAttVec.elementAt(i));	
                        }
                	}
                
                	unsAtt.addElement(attSigTimeStamp);
                
                	//yeni unsAtt'ı sinfo'ya yükle
                	sinfo.setUnsignedAttributes(unsAtt);
                }
                }
            }

            sinfo.commitElementUpdate();
            
            // SignedData version 3 carries one digest algorithm, a detached content info, the
            // single SignerInfo and only the signer certificate. The chain reaches the PDF only
            // through setCrypto.
            SignedData sd = new SignedData("sd");
            ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
            
            DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
            dais.addElement(hashAlgId);
            
            EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
            eci.setEncapsulatedContentType(idData);
            eci.commitElementUpdate();
            
            X509CertificateSet certset = new X509CertificateSet("certset");
            certset.addElement(cert); // imzalayan sertifikayı her halükarda imzaya eklemek gerekmekte
            
            SignerInfos sinfos = new SignerInfos("sinfos");
            sinfos.addElement(sinfo);
            
            sd.setCMSVersion(sdVersion);
            sd.setDigestAlgorithms(dais);
            sd.setEncapContentInfo(eci);
            sd.setCertificates(certset);
            sd.setSignerInfos(sinfos);
            sd.commitElementUpdate();
            
            ContentInfo ci = new ContentInfo("ci");
            ObjectID idSignedData = new ObjectID("signedData","1.2.840.113549.1.7.2");
            ci.setcontentType(idSignedData);
            Any contSignedData = new Any("contSignedData", sd);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();

            byte[] contentInfoBytes = ci.getEncoded();
            
            PdfDictionary dic2 = new PdfDictionary();
            // The CMS is zero-padded into a buffer that fills the gap reserved for /Contents, which
            // holds two hex digits a byte and the angle brackets. A CMS longer than that makes
            // arraycopy throw, which becomes a null result with error detail 12.
            byte[] out = new byte[((expectedSize>0?expectedSize:defaultExpectedSize) - 2) / 2];
            System.arraycopy(contentInfoBytes, 0, out, 0, contentInfoBytes.length);
            
            // setCrypto is called again on the appearance with the full chain before close. The
            // CMS then goes into /Contents as hex, and close finishes the file into the local
            // baos.
            sap.setCrypto(null, certs, null, PdfName.SIG);
            dic2.put(PdfName.CONTENTS, new PdfString(out).setHexWriting(true));
            sap.close(dic2);
            
            bos.flush();

            return baos.toByteArray();
        }
        catch(TimestampException tsexc)
        {
            throw tsexc;
        }	
        catch(Exception exc)
        {
            exc.printStackTrace();
            hataDetayNo = 12;
            return null;
        }	
	}
	
	/**
	 * Returns -1 when the PDF cannot be parsed and 0 when iText reports no signature names.
	 */
	private int countSignaturesInPDF(byte[] pdfBytes)
	{
		try
		{
			PdfReader reader = new PdfReader(pdfBytes);
			AcroFields af = reader.getAcroFields();
			ArrayList names = af.getSignatureNames();
			
			if ( names == null )
				return 0;

			return names.size();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Returns PdfPKCS7 objects in iText's name order, which is the order the public methods index
	 * into. It returns an empty vector for an unsigned PDF and null when parsing fails.
	 */
	private Vector readSignaturesFromPDF(byte[] pdfBytes)
	{
		try
		{
			Vector resultVec = new Vector();
			
			PdfReader reader = new PdfReader(pdfBytes);
			AcroFields af = reader.getAcroFields();
			ArrayList names = af.getSignatureNames();
			
			if ( names == null || names.size()<1)
				return resultVec;
			
			for ( int i=0; i<names.size(); i++ )
			{
				String signame = (String) names.get(i);
                
                // verifySignature parses each signature into a PdfPKCS7. The callers run verify()
                // on it themselves.
                PdfPKCS7 pk = af.verifySignature(signame);
                
				PdfDictionary sdic = af.getSignatureDictionary(signame);

				PdfString signStr = (PdfString) sdic.get(PdfName.CONTENTS);
				byte[] signBytes = signStr.getBytes();
				
                // /Contents still holds the zero padding after the CMS. v2Control reads only the
                // first ASN.1 object from it, so the padding does not matter.
                Vector v2att = v2Control(signBytes);
                
				// The loop stops at the first signature lacking a signing-certificate attribute
				// and returns only the signatures before it. Signatures that come after such a one
				// are never listed.
				if(v2att == null)
				{
					//signing certificate özniteliği olmayan imza
					return resultVec;
				}
				else
				{
					resultVec.addElement(pk);
				}
			}
			
			return resultVec;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Refreshes karttakiSertifika from the card's default certificate. Below status 3 the cache is
	 * cleared, and a null read returns null while keeping the previous cache.
	 */
	private Certificate akilliKarttanSertifikaOku()
	{
            try
            {
                byte[] certBytes;
                if ( status != 3 && status != 4 && status != 5 )
                {
                        karttakiSertifika = null;
                        return null;
                }

                certBytes = Smartcard.readCertificate(slotIndeks);
                
                // The cache is left as it was when the card returns no certificate, so an earlier
                // value can remain in karttakiSertifika.
                if ( certBytes == null )
                {
                        return null;
                }
                else
                {
                        karttakiSertifika = new Certificate("cert");
                        
                        karttakiSertifika.decode(certBytes);
                        
                        return karttakiSertifika;
                }
            }
            catch(Exception exc)
            {
                return null;
            }
	}
	
	/**
	 * Fills tumSertifikalar for status 3 to 5 and clears both caches below that. Any failure also
	 * clears both caches.
	 */
	private void akilliKarttanTumSertifikalariOku()
	{
    	try
        {
            if( status != 3 && status != 4 && status != 5 )
            {
                tumSertifikalar = null;		
                karttakiSertifika = null;
            }
            else
            {
    			tumSertifikalar = Smartcard.readAllCertificates(slotIndeks);
    			
    			// An empty card list leaves karttakiSertifika unchanged. Otherwise the first card
    			// certificate becomes the default used by the non-ID methods.
    			if ( tumSertifikalar.length > 0 )
    			{
                    //ilk sertifikayı karttaki sertifika olarak ayarla
                    karttakiSertifika = tumSertifikalar[0].getCertificate();
    			}
            }
    	}
    	catch(Exception exc)
    	{
            tumSertifikalar = null;		
            karttakiSertifika = null;
    	}
	}
       
	/**
	 * Returns the first set member for which SertifikaFabrikasi.verifyCertificate(leafCert,
	 * member) holds. Names are not compared, and null inputs or an empty set give null.
	 */
	private static Certificate findIssuerInSet(Certificate leafCert, Vector certSet)
	{
		if ( leafCert == null || certSet == null )
			return null;
			
		if ( certSet.size() == 0 )
			return null;
		
		boolean verif = false;
		
		Certificate tempCert;
		
		for( int i=0; i<certSet.size(); i++ )
		{
			tempCert = (Certificate) certSet.elementAt(i);
			
			verif = SertifikaFabrikasi.verifyCertificate(leafCert, tempCert);
			
			if ( verif )
				return tempCert;
		}
		
		return null;
	}

	private static Certificate findRootestIssuerInSet(Certificate leafCert, Vector certSet)
	{
            if ( certSet == null )
                    return null;

            if ( certSet.size() == 0 )
                    return null;
			
            boolean verif = false;
			
            Certificate tempCert;

            boolean leafInSet = false;
			
            for( int i=0; i<certSet.size(); i++ )
            {
                tempCert = (Certificate) certSet.elementAt(i);

                //aynı subject'e sahip sertifika sette var mı kontrol ediliyor
                if (leafCert.gettbsCertificate().getsubject().isEqualTo(tempCert.gettbsCertificate().getsubject()))
                {
                    verif = SertifikaFabrikasi.verifyCertificate(leafCert, tempCert);

                    if (verif)
                    {
                        //kendinden imzalı ve sette birebir aynısı bulunan sertifika en üst sertifikadır
                        if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded()))
                        {
                            // leafCert itself is returned, not the set member, so callers can
                            // compare the result with the original certificate by reference.
                            return  leafCert;
                        }

                    }
                    else if (!verif)
                    {
                        //sertifikanın kendisi sette bulunuyor mu
                        if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded()))
                            leafInSet = true;
                    }

                }

                //sertifikayı imzalayan üst sertifika sette varsa aramaya ondan devam edilir
                if (leafCert.gettbsCertificate().getissuer().isEqualTo(tempCert.gettbsCertificate().getsubject()))
                {
                    // The subject of a member must equal the issuer name of the current
                    // certificate, and the signature must verify, before the climb continues with
                    // that member.
                    verif = SertifikaFabrikasi.verifyCertificate(leafCert, tempCert);

                    if (verif)
                    {
                        return PDFImzaNesnesi.findRootestIssuerInSet(tempCert, certSet);
                    }
                }

            }
            //Set içerisinde üst sertifika bulunamadı. Sertifika sette ise kendisi döndürülüyor.
            if (leafInSet)
                    return  leafCert;
		
            return null;
	}

		
	private static Vector getHierarchyFromSet(Certificate leafCert, Vector certSet)
	{
		Vector zincir = new Vector();
		
		if ( leafCert == null|| certSet == null )
			return null;
			
		if ( certSet.size() == 0 )
			return zincir;
		
		boolean verif = false;
		
		Certificate kontrolCert = leafCert;
		
		int i;
		
		int issuerIndex = -1;
		
		while (true)
		{
			verif = false;
			
			for( i=0; i<certSet.size(); i++ )
			{
				verif = SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate) certSet.elementAt(i));
				
				if ( verif )
				{	
					zincir.addElement(kontrolCert);
					issuerIndex = i;
					break;
				}
			}
			
			if ( !verif )
			{
				zincir.clear();
				return zincir;
			}
			else
			{
			//kontrolcert self signed olup olmadığına bakılmalı
			byte[] kontrolCertBytes = kontrolCert.getEncoded();
			
			byte[] issuerBytes = ((Certificate) certSet.elementAt(issuerIndex)).getEncoded();

			// Only a self-signed certificate that is present in the set ends the climb. The leaf
			// is always the first element of the path.
			if ( areByteArraysEqual(kontrolCertBytes, issuerBytes) )
				return zincir;
				
			kontrolCert = (Certificate) certSet.elementAt(issuerIndex);
			}
		}
	}

        /**
         * Decodes a timestamp token as a ContentInfo and accepts it only when its content type is
         * the SignedData type that formPDFSignature also uses as idSignedData. The inner
         * SignedData is decoded with the same [0] tag settings used by imzayiDokumanaEkle.
         */
        private static SignedData extractTSTSignedDataFromTSToken(byte[] tstokenBytes)
	{
		try
		{
			ContentInfo tstoken = new ContentInfo("tstoken");
			tstoken.decode(tstokenBytes);
			
			//contentType alanının signed data olup olmadığı kontrol edilmeli
			if ( !tstoken.getcontentType().getValue().equals("1.2.840.113549.1.7.2") )
				return null;
			
			byte[] tstSigDataBytes = (byte[]) tstoken.getcontent().getValue();
			
			SignedData tstSigData = new SignedData("sd");
				
			tstSigData.setTaggingMethod(2);
			tstSigData.setTagClass((byte) 0x80);
			tstSigData.setTagNumber(0);
			
			tstSigData.decode(tstSigDataBytes);
			
			return tstSigData;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			return null;
		}
	}
	
        /**
         * Returns the TSA signer certificate's encoding, or null when the token is not SignedData
         * or no signer certificate can be extracted; either failure ends in the catch.
         */
        private static byte[] zamanDamgasiSertifikasiniOku(byte[] zamanDamgasi)
	{
		try
		{
			SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
			
			Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);
			
			return tsCert.getEncoded();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			return null;
		}
	}
        
        //sertifikanın iptal durumunu OCSP ile sorgular
        
        private Vector ocspSorgusuYap(Certificate sorgulanacakSertifika, Certificate kokSertifika, String ocspAdresi, int zamanAsimiSaniye, boolean exceptionKullanimi) throws OCSPException
	{			
            // The result vector always starts with a code. 560 and 562 add the basic response. 561
            // adds the reason, date and basic response when the factory returned at least five
            // elements, and only the basic response otherwise. A missing AIA entry or OCSP
            // location gives 553.
            Vector resultVec = new Vector();

            try
            {	
                String adres = null;
            
                Extensions exts = sorgulanacakSertifika.gettbsCertificate().getextensions();

                Extension authInfoExt = exts.getExtensionByOID("1.3.6.1.5.5.7.1.1");

                // The AIA extension is required even when a caller supplies an address, because
                // this check runs first.
                if ( authInfoExt == null )
                {
                    resultVec.addElement(new Integer(553));
                    return resultVec;
                }
                //Kullanıcı OCSP adresini belirlemişse(sorgulanacak sertifika üstünde) AIA check edilmemeli...				

                if ( ocspAdresi == null )
                {
                        // With no address supplied, the access descriptions are searched for the
                        // OCSP access method.
                        AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();

                        aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue());
                        
                        Vector vecAccess = aias.getAccessDescriptions();
					
                        // The loop does not break, so when several OCSP locations are listed the
                        // last one is used.
                        for ( int i=0; i<vecAccess.size(); i++ )
                        {
                                AccessDescription acDesc = (AccessDescription) vecAccess.elementAt(i);
                                if ( ((String) acDesc.getAccessMethod().getValue()).equals("1.3.6.1.5.5.7.48.1") )
                                        adres = acDesc.getAccessLocation().getURI();
                        }
					
                        if ( adres == null )
                        {
                            resultVec.addElement(new Integer(553));
                            return resultVec;
                        }
                }
                else
                    adres = ocspAdresi;

                //güvenilir sertifikalar OCSP fabrikasına yükleniyor
                OCSPFabrikasi.eshsSertifikaListesiYukle(this.kokSertifikalar);
                
                // The trust list is handed to OCSPFabrikasi before each query, so trust
                // certificates added later are included in later queries.
                Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(sorgulanacakSertifika, kokSertifika, adres, zamanAsimiSaniye, this.ocspHashAlgoritmasi);

                int sorguSonuc = ((Integer) sonucVec.elementAt(0)).intValue();
                
                // Only the three response outcomes are reshaped here. Any other factory code is
                // either returned as it is or thrown, depending on exceptionKullanimi.
                switch(sorguSonuc)
                {
                    case 560:

                            resultVec.addElement(new Integer(560));
                            resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(1)));
                            return resultVec;

                    case 561:

                            resultVec.addElement(new Integer(561));
                            
                            // The factory vector carries the reason and date only when it has at
                            // least five elements; otherwise the response bytes sit at index 1.
                            if ( sonucVec.size() >= 5 )
                            {
                                resultVec.addElement(((Integer) sonucVec.elementAt(1)));
                                resultVec.addElement(((Date) sonucVec.elementAt(2)));
                                resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(3)));
                            }
                            else
                                resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(1)));
                            
                            return resultVec;

                    case 562:

                            resultVec.addElement(new Integer(562));
                            resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(1)));
                            return resultVec;

                    //aşağıdaki hataları exception ile fırlatma durumu esas...
                    default:
					
                            if ( exceptionKullanimi )
                                throw new OCSPException(sorguSonuc);
                            else
                            {
                                resultVec.addElement(new Integer(sorguSonuc));
                                return resultVec;
                            }
                }

            }
            catch(Exception exc)
            {
                if ( exceptionKullanimi )
                	throw new OCSPException(551);
		else
                {
                    resultVec.addElement(new Integer(551));
                    return resultVec;
                }
            }
	}

        /**
         * Converts a BER encoding of a PDU from indefinite length to definite length.
         */
        private static byte[] convertFromIndefiniteLengthBERToDER(byte[] input)
        {
        	try
        	{
                // The input must start with 0x30 0x80 and end with the outer end-of-contents
                // octets. Both are dropped, leaving len = length - 4 content bytes. Example: a
                // 100-byte input gives len 96, which is short form, so the output is 0x30, 0x60,
                // then the 96 bytes, 98 bytes in all.
                if ( input.length < 5 )
                    return null;

                int len = input.length - 4;
                byte[] lengthOctets;
						
                if ( len < 128 )
                {
                    lengthOctets = new byte[1];
                    lengthOctets[0] = (byte) len;
                }
                else
                {
                    // Long form: the length in big-endian bytes, preceded by 0x80 plus the byte
                    // count. Example: len 200 gives 0x00 0xC8 from BigInteger; the sign byte is
                    // dropped, leaving 0x81 0xC8. len 296 gives 0x82 0x01 0x28.
                    String ls = Integer.toString(len);
			
                    BigInteger bi = new BigInteger(ls);
			
                    lengthOctets = bi.toByteArray();
			
                    //baştaki işaret baytı atılıyor
                    if ( lengthOctets[0] == (byte) 0x00 )
                    {
                        byte[] tmp = new byte[lengthOctets.length - 1];
                        System.arraycopy(lengthOctets, 1, tmp, 0, tmp.length);
                        lengthOctets = tmp;
                    }
                    // The prefix byte records how many length bytes follow, with the high bit set
                    // to mark the long form.
                    byte[] tmp = new byte[lengthOctets.length+1];
                    tmp[0] = (byte) (0x80 | ((byte) lengthOctets.length));
                    System.arraycopy(lengthOctets, 0, tmp, 1, lengthOctets.length);
                    lengthOctets = tmp;
                }

                byte[] result = new byte[1+lengthOctets.length+len];
                result[0] = (byte) 0x30;
                System.arraycopy(lengthOctets, 0, result, 1, lengthOctets.length);
                // Copying starts after the two header bytes, and the trailing end-of-contents
                // octets fall outside len.
                System.arraycopy(input, 2, result, 1+lengthOctets.length, len);
                return result;
        	}
        	catch(Exception exc)
        	{
            	exc.printStackTrace();
            	return null;
        	}
        }
        
        private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2)
	{
    	// Compares length first, then each byte. A null argument throws NullPointerException,
    	// which the callers' catch blocks turn into their failure results.
    	if ( bar1.length != bar2.length )
        	return false;
    	
    	for ( int i=0; i<bar1.length; i++ )
        {
        	if ( bar1[i] != bar2[i] )
            	return false;
        }
    	
    	return true;
	}
	
	private Vector v2Control(byte[] contentBytes)
	{
		try
		{

            Vector resultVec = new Vector();
            byte[] imza = contentBytes;
                
            // An outer SEQUENCE with indefinite length (0x30 0x80) is rewritten to definite length
            // before parsing.
            if(imza[0]==(byte)0x30 && imza[1]==(byte)0x80)
            {
                imza = convertFromIndefiniteLengthBERToDER(imza);
            }
				
                ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(imza));

                org.bouncycastle.asn1.cms.ContentInfo contentInfo = org.bouncycastle.asn1.cms.ContentInfo.getInstance(aIn.readObject());
                CMSSignedData cms = new CMSSignedData(contentInfo);
                // A ContentInfo that is not SignedData gives null, and so does a parse failure
                // through the catch. readSignaturesFromPDF treats both as a signature without the
                // attribute.
                if (!contentInfo.getContentType().getId().equals("1.2.840.113549.1.7.2"))
                    return null;

                SignerInformationStore signersInfoStore = cms.getSignerInfos();

                Collection<SignerInformation> signers = signersInfoStore.getSigners();
                // Every signer must carry SigningCertificate or SigningCertificateV2 in its signed
                // attributes. Any signer with neither makes the final result null, whatever the
                // other signers hold.
                for (SignerInformation si : signers)
                {
                    ASN1ObjectIdentifier asnoiv2 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.47");
                    ASN1ObjectIdentifier asnoiv1 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.12");
                    if(si.getSignedAttributes().get(asnoiv1)!=null)
                    {
                        resultVec.addElement(si.getSignedAttributes().get(asnoiv1).getAttrValues().toString());
                    }else if(si.getSignedAttributes().get(asnoiv2)!=null)
                    {
                        resultVec.addElement(si.getSignedAttributes().get(asnoiv2).getAttrValues().toString());
                    }else
                        resultVec = null;

                }

                return resultVec;
        }
	    catch(Exception exc)
	    {
            exc.printStackTrace();
            return null;
	    }
	}

}
