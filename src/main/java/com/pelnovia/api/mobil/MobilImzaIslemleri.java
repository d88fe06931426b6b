/*
 * Requests mobile signatures from operator signing services over SOAP and turns the returned
 * signature into a CMS SignedData structure. For ozetHazirlaAvea and ozetHazirlaTurkcell, a digest
 * step queries the user's certificate profile, builds CMS signed attributes around the SHA-256 of
 * the data and hashes them; ozetHazirlaVodafone leaves that work to a Dianta2IstemciNesnesi
 * client. A matching imzala... method then sends the hash to the user's phone and returns the
 * signature bytes, and imzayiCMSYapisinaCevir wraps an XML signature response into a ContentInfo,
 * appending it as a counter signature when the input is already signed data. Instance fields carry
 * the last certificate, hash, signed attributes and status between these steps, so the calls for
 * one signature must run in that order on the same object. Static methods install a trust store
 * for the whole JVM through system properties, and class loading installs a default host name
 * verifier for the whole JVM.
 */
package com.pelnovia.api.mobil;

import com.sun.org.apache.xerces.internal.jaxp.datatype.XMLGregorianCalendarImpl;
import com.turkcelltech.mobilesignature.validation.soap.MSS_ProfileQueryPortType;
import com.turkcelltech.mobilesignature.validation.soap.MSS_ProfileQueryServiceLocator;
import com.turkcelltech.mobilesignature.validation.soap.MSS_ProfileReqType;
import com.turkcelltech.mobilesignature.validation.soap.MSS_ProfileRespType;
import com.turkcelltech.mobilesignature.validation.soap.MSS_SignaturePortType;
import com.turkcelltech.mobilesignature.validation.soap.MSS_SignatureReqType;
import com.turkcelltech.mobilesignature.validation.soap.MSS_SignatureRespType;
import com.turkcelltech.mobilesignature.validation.soap.MSS_SignatureServiceLocator;
import com.turkcelltech.mobilesignature.validation.soap.MessageAbstractTypeAP_Info;
import com.turkcelltech.mobilesignature.validation.soap.MessageAbstractTypeMSSP_Info;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.dianta2.api.Dianta2IstemciNesnesi;
import com.pelnovia.dianta2.api.ImzaDegerNesnesi;
import com.pelnovia.ess.ESSCertIdv2;
import com.pelnovia.ess.IssuerSerial;
import com.pelnovia.ess.SigningCertificateV2;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.ImzaFabrikasi;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.Time;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.BindingProvider;

import org.apache.axis.client.Stub;
import org.apache.axis.message.MessageElement;
import org.apache.axis.types.NCName;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.URI;
import org.etsi.uri.ts102204.v1_1.DataType;
import org.etsi.uri.ts102204.v1_1.MSSProfileReqType;
import org.etsi.uri.ts102204.v1_1.MSSProfileRespType;
import org.etsi.uri.ts102204.v1_1.MSSSignatureReqType;
import org.etsi.uri.ts102204.v1_1.MSSSignatureRespType;
import org.etsi.uri.ts102204.v1_1.MeshMemberType;
import org.etsi.uri.ts102204.v1_1.MessageAbstractType;
import org.etsi.uri.ts102204.v1_1.MessagingModeType;
import org.etsi.uri.ts102204.v1_1.MobileUserType;
import org.etsi.uri.ts102204.v1_1.MssURIType;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.com.ega.mssp.services.ap.MSSProfileQueryPortType;
import tr.com.ega.mssp.services.ap.MSSProfileQueryService;
import tr.com.ega.mssp.services.ap.MSSSignaturePortType;
import tr.com.ega.mssp.services.ap.MSSSignatureService;

/**
 * Per-request results live in instance fields, while the trust store fields and the system
 * properties they feed are static and shared by every instance in the JVM.
 */
public class MobilImzaIslemleri {

    /**
     * Holds either the caller's path from the path-based SSLStoreBelirle or the temp file written
     * by exportTrustStore; the storeType overload publishes it as javax.net.ssl.trustStore only
     * after exportTrustStore succeeded.
     */
    private static String trustStorePath;



    /**
     * Status codes kept in basariDurumu. This class itself assigns only
     * DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI, DURUM_IMZA_GECERLI and 0, and compares
     * DURUM_IMZA_TALEBI_ALINDI and DURUM_IMZA_GECERLI against statuses returned by the Dianta2
     * objects; any other value comes straight from those objects.
     */
    public final static int DURUM_IMZA_TALEBI_ALINDI= 100;
    public final static int DURUM_RED_GECERSIZ_PARAMETRE= 101;
    public final static int DURUM_RED_GECERSIZ_VERI_UZUNLUGU= 103;
    public final static int DURUM_RED_BILINMEYEN_UYGULAMA= 104;
    public final static int DURUM_RED_GECERSIZ_KULLANICI= 105;
    public final static int DURUM_RED_ZAMAN_ASIMI=208;
    public final static int DURUM_RED_KULLANICIYA_ULASILAMADI= 209;
    public final static int DURUM_RED_KULLANICININ_SERTIFIKASI_YOK= 422;
    public final static int DURUM_RED_KULLANICININ_SERTIFIKASI_DOGRULANAMADI= 425;
    public final static int DURUM_RED_SUNUCU_HATASI= 900;
    public final static int DURUM_SERTIFIKA_IPTAL_EDILMIS= 501;
    public final static int DURUM_IMZA_GECERLI= 502;
    public final static int DURUM_IMZA_GECERSIZ= 503;
    public final static int DURUM_ISLEM_DEVAM_EDIYOR= 504;
    public final static int DURUM_SERTIFIKA_KAYITLI= 408;
    /**
     * Preset by ozetHazirlaVodafone, imzalaVodafone, ozetHazirlaTurkcell and imzalaTurkcell, so a
     * failure before any response leaves -1 in basariDurumu.
     */
    public final static int DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI= -1;

    /**
     * Status of the latest request, read through sonIslembasariDurumuAl; ozetHazirlaAvea and
     * imzalaAvea never write it, so after them it still holds whatever the previous call left.
     */
    private int basariDurumu;

    // Connection properties
    private Map<String, Object> requestContext = null;

    /**
     * Created with the object and replaced by every ozetHazirlaVodafone call; imzalaVodafone uses
     * whichever instance is current, including what it recorded during the last digest
     * preparation, such as its signed attributes for mod 2 polling.
     */
    private Dianta2IstemciNesnesi d2in = new Dianta2IstemciNesnesi("mobilimza.vodafone.com.tr",false);
    /**
     * Results of the latest request: certBytes the user certificate, hashBytes the hash sent for
     * signing, imzaBytes the returned signature, sonImzaTalebiSignedAttributes the exact encoded
     * attributes that hashBytes was computed from. The getters below expose them, and
     * imzayiCMSYapisinaCevir reuses the last one.
     */
    private byte[] certBytes, hashBytes, imzaBytes,sonImzaTalebiSignedAttributes;
    /**
     * Last result object from the Dianta2 client; imzalaVodafone reads its status, value and MSSP
     * transaction ID.
     */
    private ImzaDegerNesnesi idn;

    /**
     * Resource names under /com/pelnovia/smyy/keystore/ on the classpath that exportTrustStore
     * copies to a temp file before they can be used as a trust store.
     */
    private static String turkcellStoreName = "tcell.store"; // Turkcell Keystore cert lerinin oldugu truststore
    private static String vodafoneStoreName = "vfssl.store"; // Vodafone Keystore cert lerinin oldugu truststore
    private static String msStoreName = "ms.store"; // Tum operatorler icin kullanilan truststore

    /**
     * Passwords paired with the store names above. msKeystorePass is overwritten by the path-based
     * SSLStoreBelirle, so a later SSLStoreBelirle(storeType.ALL) sends that caller's password
     * together with the bundled store.
     */
    private static String turkcellKeystorePass = "TURKCELL_KEYSTORE_PASSWORD";
    private static String vodafoneKeystorePass = "VODAFONE_KEYSTORE_PASSWORD";
    private static String msKeystorePass = "MS_KEYSTORE_PASSWORD";

    static {
        /*
        * Ana bilgisayar adi uyusmazligi yalnizca localhost icin kabul edilir
        */
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                // Once installed as the default, HttpsURLConnection consults this verifier only
                // when the certificate does not match the host. Accepting only localhost makes
                // every other mismatch fail the connection, and this applies to all HTTPS
                // connections in the JVM, not just those made by this class.
                if (hostname.equals("localhost")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Selects a bundled trust store for SSLStoreBelirle; AVEA_TT has no store of its own, so
     * selecting it returns false and changes nothing.
     */
    public enum storeType{
        TURKCELL, VODAFONE, AVEA_TT, ALL
    }

    /**
     * Kullanilacak trust store yolu belirlenir.
     */
    public static boolean SSLStoreBelirle(String storePath,String storePass){
        // Both path and password must be non-empty and the path must name an existing regular
        // file; otherwise nothing changes and false is returned.
        if (storePath==null || storePath.isEmpty() || storePass==null || storePass.isEmpty()){
            return false;
        }
        else{
            File file=new File(storePath);
            if (!file.exists() || !file.isFile()){
                return false;
            }
            // Stored both in the static fields and in the system properties, so the password also
            // replaces msKeystorePass for later ALL selections.
            trustStorePath=storePath;
            msKeystorePass=storePass;
            System.setProperty("javax.net.ssl.trustStore", trustStorePath);
            System.setProperty("javax.net.ssl.trustStorePassword", msKeystorePass);
            // All three properties are process-wide; they affect every later SSL connection in the
            // JVM that relies on the default trust settings.
            System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
            return true;
        }
    }

    /**
     * Copies the chosen bundled store to a temp file and points the trust store properties at it
     * with the matching password. ALL uses msKeystorePass, which the path-based overload may
     * already have replaced.
     */
    public static boolean SSLStoreBelirle(storeType st){
        if(st == storeType.ALL) {
            if(exportTrustStore(msStoreName)) {
                System.setProperty("javax.net.ssl.trustStore", trustStorePath);
                System.setProperty("javax.net.ssl.trustStorePassword", msKeystorePass);
                System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
                return true;
            }
        }
        else if (st==storeType.VODAFONE){
            if(exportTrustStore(vodafoneStoreName)) {
                System.setProperty("javax.net.ssl.trustStore", trustStorePath);
                System.setProperty("javax.net.ssl.trustStorePassword", vodafoneKeystorePass);
                System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
                return true;
            }
        }
        else if (st==storeType.TURKCELL){
            if(exportTrustStore(turkcellStoreName)) {
                System.setProperty("javax.net.ssl.trustStore", trustStorePath);
                System.setProperty("javax.net.ssl.trustStorePassword", turkcellKeystorePass);
                System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
                return true;
            }
        }
        // Reached for AVEA_TT and whenever exportTrustStore failed; in both cases the system
        // properties keep their previous values.
        return false;
    }
    /**
     * Certificate fetched by the last ozetHazirlaVodafone, or the one passed to imzalaVodafone;
     * ozetHazirlaTurkcell clears it to null and never fills it.
     */
    public byte[] sonSorgulananSertifikaDegeriniAl(){
        return certBytes;
    }
    /**
     * SHA-256 of the signed attributes from ozetHazirlaAvea or ozetHazirlaTurkcell, or the
     * fingerprint the Dianta2 client produced in ozetHazirlaVodafone.
     */
    public byte[] sonOlusturulanParmakIziDegeriniAl(){
        return hashBytes;
    }
    /**
     * Encoded signed attributes whose hash was sent for signing. imzayiCMSYapisinaCevir falls back
     * to this value when it receives none, so it must still belong to the same request when that
     * method runs.
     */
    public byte[] sonMobilImzaTalebiImzalananOzelliklerAl(){
        return sonImzaTalebiSignedAttributes;
    }


    /**
     * Copies a classpath resource in 8 KB chunks into a new temp file and records the file's
     * absolute path in trustStorePath. A missing resource makes getResource return null; the
     * resulting exception is printed, false is returned and trustStorePath keeps its old value.
     */
    private static boolean exportTrustStore(String storeName){
        try {
            InputStream inputStream = null;
            inputStream=MobilImzaIslemleri.class.getResource("/com/pelnovia/smyy/keystore/"+storeName).openStream();

            File trustStore=File.createTempFile("store", ".ks");
            FileOutputStream outputStream = new FileOutputStream(trustStore);

            byte[] array = new byte[8192];
            // read returns -1 at end of stream, and each write copies only the count bytes
            // actually read, so a short final chunk is not padded.
            int count =inputStream.read(array);

            while(count!= -1){
                outputStream.write(array, 0, count);
                count =inputStream.read(array);
            }
            outputStream.close();

            // Dosya kullanildigi VM kapanirken filesystem dan silinir
            trustStore.deleteOnExit();

            // Each call creates a fresh temp file, so repeated selections leave several store
            // files on disk until the JVM exits.
            trustStorePath=trustStore.getAbsolutePath();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }





    /**
     * Returns a two-element Vector: index 0 is the display string of the signed-attributes hash
     * and index 1 is the hash bytes; on any failure it returns null. Unlike ozetHazirlaTurkcell it
     * neither clears the stored fields first nor changes basariDurumu.
     */
    public Vector ozetHazirlaAvea(byte[] imzalanacakOrijinalVeri,String uygulamaId,String uygulamaParola,String gsmNo,String transId,
                                  String serverAdress,int connectTimeout, int timeout){
        byte[] hashBytesP=null;
        boolean seriImza=false;
        try {
            MobilImzaYapiIslemleri miyi=new MobilImzaYapiIslemleri();
            // veriOzetiOlustur digests the data with SHA-256 (OID 2.16.840.1.101.3.4.2.1).
            // isSeriImza is then read from the same helper, and formSignedAttributes uses it to
            // decide whether to omit the content-type attribute.
            hashBytesP=miyi.veriOzetiOlustur(imzalanacakOrijinalVeri,"2.16.840.1.101.3.4.2.1");
            if (hashBytesP==null){
                System.out.println("Veri Ozeti Hazırlanırken Hata Oluştu");
                return null;
            }
            seriImza=miyi.isSeriImza();

            MSSProfileQueryService service = new MSSProfileQueryService();
            MSSProfileQueryPortType port = service.getMSSProfileQuery();


            // A non-empty serverAdress replaces only the host part of the service URL; null or
            // empty selects the built-in default host.
            serverAdress=serverAdress!=null && serverAdress.length()>0 ? "https://"+serverAdress+"/EGAMsspWSAP2/MSS_ProfileQueryService?wsdl" :
                    "https://www.aveamobilimza.com/EGAMsspWSAP2/MSS_ProfileQueryService?wsdl";

            BindingProvider provider=(BindingProvider) port;


            provider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                    serverAdress);
            // Timeouts go into the JAX-WS request context only when positive; zero or negative
            // leaves the runtime defaults in place.
            if (timeout > 0){
                provider.getRequestContext().put("com.sun.xml.ws.request.timeout", timeout);
            }
            if (connectTimeout >0){
                provider.getRequestContext().put("com.sun.xml.ws.connect.timeout", connectTimeout);
            }



            MSSProfileReqType req = new MSSProfileReqType();
            req.setMajorVersion(BigInteger.ONE);
            req.setMinorVersion(BigInteger.ONE);

            MessageAbstractType.APInfo ap = new MessageAbstractType.APInfo();

            ap.setAPID( uygulamaId);
            ap.setAPPWD(uygulamaParola);
            ap.setAPTransID(transId);


            GregorianCalendar gregCal = new GregorianCalendar();
            // The Instant carries the current local time through the JDK-internal
            // XMLGregorianCalendarImpl.
            XMLGregorianCalendarImpl dt = new XMLGregorianCalendarImpl(gregCal);
            ap.setInstant(dt);

            MeshMemberType mmt = new MeshMemberType();
            mmt.setDNSName("www.aveamobilimza.com");

            MessageAbstractType.MSSPInfo msspInfo = new MessageAbstractType.MSSPInfo();
            msspInfo.setMSSPID(mmt);

            MobileUserType mut = new MobileUserType();
            mut.setMSISDN(gsmNo);

            req.setAPInfo(ap);
            req.setMSSPInfo(msspInfo);
            req.setMobileUser(mut);

            // Sertifika Sorgulama ve listesini cikarma asamasi
            MSSProfileRespType resp = port.mssProfileQuery(req);
            // Every profile element is scanned and a later match overwrites an earlier one, so
            // with several certificate entries the last one wins. A field that is never found
            // stays an empty string, and unlike ozetHazirlaTurkcell nothing checks for that; an
            // empty serial makes new BigInteger fail inside formSignedAttributes, which then
            // returns null.
            List<MssURIType> uriType=resp.getSignatureProfile();
            String certHashBase64="";
            String certSerialDecimal="";
            String certIssuerDNBase64="";

            for (int i=0;i<uriType.size();i++){
                List<Object> element=uriType.get(i).getAny();
                for (int j=0;j<element.size();j++){
                    // Each any element is cast to the Axis MessageElement; a different element
                    // type throws ClassCastException and ends in the null return.
                    MessageElement me=(MessageElement) element.get(j);
                    if (me.getName().equals("certIssuerDN-DER")){
                        certIssuerDNBase64=me.getValue();
                    }
                    if (me.getName().equals("CertHash")){
                        // CertHash carries the certificate digest in a DigestValue child; its
                        // base64 text is passed on without decoding.
                        List childList=me.getChildren();
                        for (int k=0;k<childList.size();k++){
                            if (((MessageElement)childList.get(k)).getName().equals("DigestValue")) {
                                certHashBase64 = ((MessageElement)childList.get(k)).getValue();
                            }
                        }
                    }
                    if (me.getName().equals("CertSerialNumber")){
                        certSerialDecimal=me.getValue();
                    }
                }
            }
            // A null signingTime means the attributes carry the current time, so every call yields
            // different bytes and a different hash. That is why the exact bytes are kept in
            // sonImzaTalebiSignedAttributes for the CMS step.
            byte[] fsa=formSignedAttributes(hashBytesP,certHashBase64,certSerialDecimal,certIssuerDNBase64,null,seriImza);
            byte[] fsaHash = HashFabrikasi.hashAl(fsa, "2.16.840.1.101.3.4.2.1");
            String ozetStr=byteArrayToHexString(fsaHash);
            Vector resVec=new Vector();
            // The display text drops the first 10 characters of the hex form, which are the first
            // four bytes and the two spaces after them. A 32-byte SHA-256 hash gives 79 characters
            // (64 hex digits and 15 spaces), and the shown text keeps the last 69: the last 28
            // bytes in 14 groups.
            resVec.addElement(ozetStr.substring(10,ozetStr.length()));
            resVec.addElement(fsaHash);

            hashBytes=fsaHash;
            sonImzaTalebiSignedAttributes=fsa;

            return resVec;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the prepared hash (normally element 1 of the ozetHazirlaAvea result) together with the
     * text to show on the phone, waits synchronously and returns the bytes of the response's
     * base64 signature field, or null on any exception. The hashBytes parameter, not the field of
     * the same name, is what gets sent.
     */
    public byte[] imzalaAvea(byte[] hashBytes, String uygulamaId,String uygulamaParola,String gsmNo,String uygulamaIslemId,
                             String imzaMesaji,String signatureType, String serverAdress,int connectTimeout,int timeout){
        try {
            MSSSignatureService service = new MSSSignatureService();
            MSSSignaturePortType port = service.getMSSSignature();

            serverAdress=serverAdress!=null && serverAdress.length()>0 ? "https://"+serverAdress+"/EGAMsspWSAP2/MSS_SignatureService?wsdl" :
                    "https://www.aveamobilimza.com/EGAMsspWSAP2/MSS_SignatureService?wsdl";

            // With no signature profile given, the XML digest URI for SHA-256 is used as the
            // profile.
            signatureType=signatureType!=null && signatureType.length()>0 ? signatureType : "http://www.w3.org/2001/04/xmlenc#sha256";

            // Connection properties
            BindingProvider provider=(BindingProvider) port;
            // Same endpoint and timeout rules as in ozetHazirlaAvea: a non-empty serverAdress
            // replaces the host part, and timeouts are applied only when positive.
            provider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                    serverAdress);
            if (timeout > 0){
                provider.getRequestContext().put("com.sun.xml.ws.request.timeout", timeout);
            }
            if (connectTimeout >0){
                provider.getRequestContext().put("com.sun.xml.ws.connect.timeout", connectTimeout);
            }




            // Imzalama tanimlama asamasi
            MSSSignatureReqType req = new MSSSignatureReqType();

            req.setMajorVersion(BigInteger.ONE);
            req.setMinorVersion(BigInteger.ONE);

            // Imza tipi
            MssURIType mssT = new MssURIType();
            mssT.setMssURI(signatureType);
            req.setSignatureProfile(mssT);

            MessageAbstractType.APInfo ap= new MessageAbstractType.APInfo();

            ap.setAPID(uygulamaId);
            ap.setAPPWD(uygulamaParola);
            ap.setAPTransID(uygulamaIslemId);

            GregorianCalendar gregCal = new GregorianCalendar();
            XMLGregorianCalendarImpl dt = new XMLGregorianCalendarImpl(gregCal);
            ap.setInstant(dt);

            MeshMemberType mmt = new MeshMemberType();
            mmt.setDNSName("www.aveamobilimza.com");
            MessageAbstractType.MSSPInfo msspInfo = new MessageAbstractType.MSSPInfo();
            msspInfo.setMSSPID(mmt);

            req.setAPInfo(ap);
            req.setMSSPInfo(msspInfo);

            MobileUserType mut = new MobileUserType();
            mut.setMSISDN(gsmNo);
            req.setMobileUser(mut);


            Base64 b64=new Base64();
            DataType dtype = new DataType();
            dtype.setMimeType("application/octet-stream");
            dtype.setEncoding("base64");
            dtype.setValue(b64.encodeToString(hashBytes,false)); // Mesaj hash base64 olarak gönderilmeli
            req.setDataToBeSigned(dtype);
            DataType dtypeDispText = new DataType();
            dtypeDispText.setMimeType("text/plain");
            dtypeDispText.setEncoding("UTF-8");
            dtypeDispText.setValue(imzaMesaji);
            req.setDataToBeDisplayed(dtypeDispText);


            MssURIType cmsUri = new MssURIType();
            // The requested response format is XML signature, the form whose SignatureValue and
            // X509Certificate elements imzayiCMSYapisinaCevir parses.
            cmsUri.setMssURI("http://uri.etsi.org/TS102204/v1.1.2#XMLSignature");
            req.setMSSFormat(cmsUri);

            MessagingModeType modeType = null;
            // The mode value is carried over by its string name from the other SOAP library's
            // enum. Synchronous mode means mssSignature returns the signature itself rather than a
            // transaction to poll.
            modeType = MessagingModeType.fromValue(
                    com.turkcelltech.mobilesignature.validation.soap.MessagingModeType.synch.toString());
            req.setMessagingMode(modeType);
            // The same timeout value also becomes the request's TimeOut element. PositiveInteger
            // accepts only values of at least 1, so a timeout of 0 throws and ends in the null
            // return.
            req.setTimeOut(new PositiveInteger(Integer.toString(timeout)));
            // Talebi client den gönder ve imzayı sunucudan al
             MSSSignatureRespType resp=port.mssSignature(req);
             // A response without an MSS_Signature throws a NullPointerException here, which is
             // caught and yields null.
             return resp.getMSSSignature().getBase64Signature();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Clears all per-request state, creates a fresh Dianta2 client and fetches the user's
     * certificate, then lets the client build the display digest and copies its fingerprint and
     * signed attributes into the fields. Returns the display string, or null when no certificate
     * came back or anything threw.
     */
    public String ozetHazirlaVodafone(byte[] imzalanacakVeri,String uygulamaId,String uygulamaParola,String gsmNo,int connectTimeout,
                                      int timeout){
        basariDurumu=DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI;
        idn=null;
        imzaBytes=null;
        hashBytes=null;
        certBytes=null;
        sonImzaTalebiSignedAttributes=null;
        String ozetStr;
        try{
            // Replaces the client created with the object, so a later imzalaVodafone works on this
            // instance and on what it recorded.
            d2in =new Dianta2IstemciNesnesi("mobilimza.vodafone.com.tr",false);
            d2in.baglantıKurmaZamanAsimiSuresiBelirle(connectTimeout);
            d2in.baglantıZamanAsimiSureBelirle(timeout);
            certBytes=d2in.mobilImzaSertifikasiSorgula(uygulamaId,uygulamaParola,gsmNo);
            // The status is stored before the null check, so after a failed certificate query
            // sonIslembasariDurumuAl still reports the client's query status.
            basariDurumu=d2in.sonSertifikaSorgusuBasariDurumuAl();
            if (certBytes==null){
                System.out.println("Sertifika sunucudan alinamadi");
                return null;
            }
            ozetStr=d2in.goruntulenecekOzetHazirla(imzalanacakVeri,certBytes);
            hashBytes=d2in.sonParmakIziDegeriAl();
            sonImzaTalebiSignedAttributes=d2in.sonMobilImzaTalebiImzalananOzelliklerAl();
            return ozetStr;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * IMZALAMAYA GEREKLI OLAN VERILERIN SAKLANDIGI deger (= imzalaVodafone metoduyla veya ayni hashBytes ve imzalananOzelliklerBytes i kullanan sunucu mimarisi icin)
     * @param mod Sunucu senkron modda calisiyorsa(beklenen imza geldiginde metod donuyor) 1, asenkron modda calisiyorsa (beklenen imza gelene kadar imza sonucu sorgular) 2.
     */
    public byte[] imzalaVodafone(byte[] imzalanacakVeri,String uygulamaId,String uygulamaParola,String gsmNo,String uygulamaIslemId,
                                 String imzaMesaji,int connectTimeout,int timeout,int mod){
        // Passes null for the fingerprint, signed attributes and certificate, so certBytes left by
        // the last ozetHazirlaVodafone is the certificate that goes into the request.
        return imzalaVodafone(imzalanacakVeri,uygulamaId,uygulamaParola,gsmNo,uygulamaIslemId,imzaMesaji,connectTimeout,timeout,mod,null,null,null);
    }
    /**
     * IMZALAMAYA GEREKLI OLAN VERILERIN KULLANICIDAN GELEN DEGERLER KULLANILDIGI deger (= imzalaTurkcell ve imzalaAvea metodlarinda oldugu gibi, ozeti kullanicinin hesapladigi mimariler icin)
     * @param mod Sunucu senkron modda calisiyorsa(beklenen imza geldiginde metod donuyor) 1, asenkron modda calisiyorsa (beklenen imza gelene kadar imza sonucu sorgular) 2.
     */
    public byte[] imzalaVodafone(byte[] imzalanacakVeri,String uygulamaId,String uygulamaParola,String gsmNo,String uygulamaIslemId,
                                 String imzaMesaji,int connectTimeout,int timeout,int mod,byte[] parmakizi, byte[] sonImzaTalebiOzellik, byte[] kullaniciSertifika){
        basariDurumu=DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI;
        idn=null;
        imzaBytes=null;
        // timeout is treated as seconds: timeout 60 puts the polling deadline 60000 ms after now.
        Date dateLastTry = new Date(new Date().getTime()+(timeout*1000));

        try{
            d2in.baglantıKurmaZamanAsimiSuresiBelirle(connectTimeout);
            d2in.baglantıZamanAsimiSureBelirle(timeout);
            // A caller-supplied certificate is copied into certBytes, replacing the one from
            // ozetHazirlaVodafone; otherwise that earlier certificate is sent, or null if none was
            // fetched.
            if (kullaniciSertifika!=null && kullaniciSertifika.length>0) {
                certBytes = new byte[kullaniciSertifika.length];
                System.arraycopy(kullaniciSertifika,0,certBytes,0,kullaniciSertifika.length);
            }
            // The request is sent before mod is checked. If the client returns null here, the
            // durumAl calls below throw and the method returns null.
            idn=d2in.mobilImzaTalebiGonder(uygulamaId,uygulamaParola,uygulamaIslemId,gsmNo,imzalanacakVeri,imzaMesaji,certBytes,
                    timeout,mod,parmakizi,sonImzaTalebiOzellik);
            // In mod 1 the first answer is final: imzaBytes is set only when the status is
            // DURUM_IMZA_GECERLI, and any other status returns null.
            if (mod==1){
                basariDurumu=idn.durumAl();
                if (basariDurumu==DURUM_IMZA_GECERLI){
                    imzaBytes=idn.degerAl();
                }
            }
            else if (mod==2){
                basariDurumu=idn.durumAl();
                // Only DURUM_IMZA_TALEBI_ALINDI starts polling; any other first status is kept in
                // basariDurumu and null is returned.
                if (basariDurumu==DURUM_IMZA_TALEBI_ALINDI){
                    String msspIslemId=idn.msspIslemIDAl();
                    byte[] imzalananOzelliklerBytes=d2in.sonMobilImzaTalebiImzalananOzelliklerAl();
                    // Each pass sleeps 10 s before querying, including the first pass, and the
                    // deadline is checked only after a query. With timeout 30 the loop queries at
                    // about 10, 20 and 30 s and then stops; timeout 0 still gives one query.
                    do{
                        Thread.sleep(10000);
                        idn=d2in.mobilImzaSonucuSorgula(uygulamaId,uygulamaParola,uygulamaIslemId,msspIslemId,imzalanacakVeri,
                                certBytes,imzalananOzelliklerBytes);
                    }while(idn.durumAl()!=DURUM_IMZA_GECERLI && new Date().before(dateLastTry));
                    basariDurumu=idn.durumAl();
                    if (basariDurumu==DURUM_IMZA_GECERLI){
                        imzaBytes=idn.degerAl();
                    }
                    else{
                        System.out.println("Beklenen Imza Gelmedi(Asenkron), Dönüş Kodu: "+idn.durumAl());
                    }
                }

            }
            else{
                // Any mod other than 1 or 2 has already sent the request above, but imzaBytes
                // stays null, so null is returned.
                System.out.println("Geçersiz Mod Degeri Girildi!");
            }
             return imzaBytes;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Performs the same digest preparation as ozetHazirlaAvea, but over the Axis stubs at
     * portAdress. It first clears the stored state, rejects a profile that lacks any of the three
     * certificate fields, and sets basariDurumu to 0 on success.
     */
    public Vector ozetHazirlaTurkcell(byte[] imzalanacakOrijinalVeri,String uygulamaId,String uygulamaParola,String gsmNo,String portAdress,
    		int connectTimeout,int timeout){
        byte[] hashBytesP=null;
        boolean seriImza=false;

        basariDurumu=DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI;
        imzaBytes=null;
        hashBytes=null;
        certBytes=null;
        sonImzaTalebiSignedAttributes=null;

        try {
            MobilImzaYapiIslemleri miyi=new MobilImzaYapiIslemleri();
            hashBytesP=miyi.veriOzetiOlustur(imzalanacakOrijinalVeri,"2.16.840.1.101.3.4.2.1");
            if (hashBytesP==null){
                System.out.println("Veri Ozeti Hazırlanırken Hata Oluştu");
                return null;
            }
            seriImza=miyi.isSeriImza();

            MSS_ProfileQueryServiceLocator loc = new MSS_ProfileQueryServiceLocator();

            loc.setMSS_ProfileQueryPortEndpointAddress(portAdress);
            MSS_ProfileQueryPortType port = loc.getMSS_ProfileQueryPort();
            
            Stub stub = (Stub) port;
            // Axis timeouts are in milliseconds, so connectTimeout and timeout are taken as
            // seconds here: timeout 30 becomes 30000.
            stub._setProperty("sun.net.client.defaultConnectTimeout", connectTimeout*1000);
            stub._setProperty("sun.net.client.defaultReadTimeout", timeout*1000);
            stub.setTimeout(timeout*1000);


            MSS_ProfileReqType req = new MSS_ProfileReqType();
            req.setMajorVersion(BigInteger.ONE);
            req.setMinorVersion(BigInteger.ONE);

            MessageAbstractTypeAP_Info ap = new MessageAbstractTypeAP_Info();
            ap.setAP_ID(new URI(uygulamaId));
            ap.setAP_PWD(uygulamaParola);
            // The profile query carries an empty NCName as transaction ID; only imzalaTurkcell
            // sends uygulamaIslemId.
            ap.setAP_TransID(new NCName());

            GregorianCalendar gregCal = new GregorianCalendar();
            ap.setInstant(gregCal);

            com.turkcelltech.mobilesignature.validation.soap.MeshMemberType mmt = new com.turkcelltech.mobilesignature.validation.soap.MeshMemberType();
            mmt.setDNSName("www.turkcelltech.com");

            MessageAbstractTypeMSSP_Info msspInfo = new MessageAbstractTypeMSSP_Info();
            msspInfo.setMSSP_ID(mmt);

            com.turkcelltech.mobilesignature.validation.soap.MobileUserType mut = new com.turkcelltech.mobilesignature.validation.soap.MobileUserType();
            mut.setMSISDN(gsmNo);

            req.setAP_Info(ap);
            req.setMSSP_Info(msspInfo);
            req.setMobileUser(mut);

            // Sertifika Sorgulama ve listesini cikarma asamasi
            MSS_ProfileRespType resp = port.MSS_ProfileQuery(req);
            com.turkcelltech.mobilesignature.validation.soap.MssURIType uriType[]=resp.getSignatureProfile();
            String certHashBase64="";
            String certSerialDecimal="";
            String certIssuerDNBase64="";

            // Last match wins, as in ozetHazirlaAvea.
            for (int i=0;i<uriType.length;i++){
                MessageElement element[]=uriType[i].get_any();
                for (int j=0;j<element.length;j++){
                    if (element[j].getName().equals("certIssuerDN-DER")){
                        certIssuerDNBase64=element[j].getValue();
                    }
                    if (element[j].getName().equals("CertHash")){
                        List childList=element[j].getChildren();
                        for (int k=0;k<childList.size();k++){
                            if (((MessageElement)childList.get(k)).getName().equals("DigestValue")){
                               certHashBase64=((MessageElement)childList.get(k)).getValue();
                            }
                        }

                    }
                    if (element[j].getName().equals("CertSerialNumber")){
                        certSerialDecimal=element[j].getValue();
                    }
                }
            }
            // This check matters because an empty serial or issuer would make formSignedAttributes
            // fail; the three values are printed and null is returned instead.
            if (certHashBase64.isEmpty() || certSerialDecimal.isEmpty() || certIssuerDNBase64.isEmpty()){
                System.out.println("certHashBase64: "+certHashBase64);
                System.out.println("certSerialDecimal: "+certSerialDecimal);
                System.out.println("certIssuerDNBase64: "+certIssuerDNBase64);
                return null;
            }
            byte fsa[]=formSignedAttributes(hashBytesP,certHashBase64,certSerialDecimal,certIssuerDNBase64,null,seriImza);
            byte[] fsaHash = HashFabrikasi.hashAl(fsa, "2.16.840.1.101.3.4.2.1");
            String ozetStr=byteArrayToHexString(fsaHash);
            Vector resVec=new Vector();
            resVec.addElement(ozetStr.substring(10,ozetStr.length()));
            resVec.addElement(fsaHash);

            hashBytes=fsaHash;
            sonImzaTalebiSignedAttributes=fsa;
            // 0 is none of the DURUM_ codes; it marks a completed preparation.
            basariDurumu=0;
            return resVec;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * signatureType goes straight into a URI with no default, so an unparsable value ends in the
     * null return. Unlike imzalaAvea, this method requests the CMS format for the response.
     */
    public byte[] imzalaTurkcell(byte[] hashBytes,String uygulamaId,String uygulamaParola,String gsmNo,String uygulamaIslemId,
                                 String imzaMesaji,String signatureType,String portAdress,int connectTimeout,int timeout){

        basariDurumu=DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI;
        idn=null;
        imzaBytes=null;

        try {

            MSS_SignatureServiceLocator loc = new MSS_SignatureServiceLocator();
            loc.setMSS_SignatureEndpointAddress(portAdress);

            MSS_SignaturePortType port = loc.getMSS_Signature();

            Stub stub = (Stub) port;
            // Same seconds-to-milliseconds conversion as in ozetHazirlaTurkcell.
            stub._setProperty("sun.net.client.defaultConnectTimeout", connectTimeout*1000);
            stub._setProperty("sun.net.client.defaultReadTimeout", timeout*1000);
            stub.setTimeout(timeout*1000);

            // Imzalama tanimlama asamasi
            MSS_SignatureReqType req = new MSS_SignatureReqType();

            req.setMajorVersion(BigInteger.ONE);
            req.setMinorVersion(BigInteger.ONE);

            // Imza tipi
            com.turkcelltech.mobilesignature.validation.soap.MssURIType mssT = new com.turkcelltech.mobilesignature.validation.soap.MssURIType();
            mssT.setMssURI(new URI(signatureType));
            req.setSignatureProfile(mssT);

            MessageAbstractTypeAP_Info ap = new MessageAbstractTypeAP_Info();
            ap.setAP_ID(new URI(uygulamaId));
            ap.setAP_PWD(uygulamaParola);
            // NCName requires uygulamaIslemId to be a valid XML NCName, with no colon and no
            // leading digit; otherwise the constructor throws and null is returned.
            ap.setAP_TransID(new NCName(uygulamaIslemId));

            GregorianCalendar gregCal = new GregorianCalendar();
            ap.setInstant(gregCal);

            com.turkcelltech.mobilesignature.validation.soap.MeshMemberType mmt = new com.turkcelltech.mobilesignature.validation.soap.MeshMemberType();
            mmt.setDNSName("www.turkcelltech.com");
            MessageAbstractTypeMSSP_Info msspInfo = new MessageAbstractTypeMSSP_Info();
            msspInfo.setMSSP_ID(mmt);

            req.setAP_Info(ap);
            req.setMSSP_Info(msspInfo);

            com.turkcelltech.mobilesignature.validation.soap.MobileUserType mut = new com.turkcelltech.mobilesignature.validation.soap.MobileUserType();
            mut.setMSISDN(gsmNo);
            req.setMobileUser(mut);

            // Mesaj hash CMS yapisina konur.
            Base64 b64=new Base64();
            com.turkcelltech.mobilesignature.validation.soap.DataType dtype = new com.turkcelltech.mobilesignature.validation.soap.DataType();
            dtype.setMimeType("application/octet-stream");
            dtype.setEncoding("base64");
            dtype.set_value(b64.encodeToString(hashBytes,false)); // Mesaj hash base64 olarak gönderilmeli
            req.setDataToBeSigned(dtype);
            com.turkcelltech.mobilesignature.validation.soap.DataType dtypeDispText = new com.turkcelltech.mobilesignature.validation.soap.DataType();
            dtypeDispText.setMimeType("text/plain");
            dtypeDispText.setEncoding("UTF-8");
            dtypeDispText.set_value(imzaMesaji);
            req.setDataToBeDisplayed(dtypeDispText);


            com.turkcelltech.mobilesignature.validation.soap.MssURIType cmsUri = new com.turkcelltech.mobilesignature.validation.soap.MssURIType();
            cmsUri.setMssURI(new URI("http://uri.etsi.org/TS102204/v1.1.2#CMS"));
            req.setMSS_Format(cmsUri);

            com.turkcelltech.mobilesignature.validation.soap.MessagingModeType modeType = null;
            modeType = com.turkcelltech.mobilesignature.validation.soap.MessagingModeType.fromValue(
                    com.turkcelltech.mobilesignature.validation.soap.MessagingModeType.synch.toString());
            req.setMessagingMode(modeType);
            // The TimeOut element carries the raw timeout value, so a timeout of 0 fails
            // PositiveInteger and returns null.
            req.setTimeOut(new PositiveInteger(Integer.toString(timeout)));
            // Talebi client den gönder ve imzayı sunucudan al
            MSS_SignatureRespType resp=port.MSS_Signature(req);
            byte base64Signature[]=resp.getMSS_Signature().getBase64Signature();
            // A missing or empty signature counts as -1. A non-empty one is marked
            // DURUM_IMZA_GECERLI without any check of the signature itself.
            basariDurumu=(base64Signature==null || base64Signature.length<=0) ? DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI : DURUM_IMZA_GECERLI;
            return base64Signature;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the CMS signed attributes and encodes them in this order: content-type (id-data,
     * omitted when seriImza is true), message-digest, signing-time and signing-certificate-v2.
     * dtbsHash is used unchanged as the message digest, so it must be the digest of the content
     * under the algorithm the final SignerInfo declares. Any failure is printed and null returned.
     */
    private static byte[] formSignedAttributes(byte[] dtbsHash,String certHashBase64,String certSerialDecimal,
                                               String certIssuerDNBase64,Date signingTime,boolean seriImza){

        try{
            // attConType is created even when seriImza is true, but it is only filled and added to
            // the set when seriImza is false.
            Attribute attConType=new Attribute("attConType");
            if (!seriImza){
                AttributeType attTypeConType=new AttributeType("attTypeConType");
                attTypeConType.setValue("1.2.840.113549.1.9.3");

                SetOf attValsConType=new SetOf("attValsConType",new ObjectID());
                ObjectID idData= new ObjectID("idData","1.2.840.113549.1.7.1");
                attValsConType.addElement(idData);

                attConType.settype(attTypeConType);
                attConType.setvalues(attValsConType);
                attConType.commitElementUpdate();

            }

            Attribute attMesDig=new Attribute("attMesDig");
            AttributeType attTypeMesDig=new AttributeType("attTypeMesDig");
            attTypeMesDig.setValue("1.2.840.113549.1.9.4");

            SetOf attValsMesDig=new SetOf("attValsMesDig",new OctetString());
            // The incoming hash is wrapped as is; nothing is hashed here, unlike
            // signedAttributesHazirla.
            OctetString tbsDataHashOcts=new OctetString("tbsDataHashOcts",dtbsHash);
            attValsMesDig.addElement(tbsDataHashOcts);

            attMesDig.settype(attTypeMesDig);
            attMesDig.setvalues(attValsMesDig);
            attMesDig.commitElementUpdate();


            Attribute attSigTime=new Attribute("attSigningTime");
            AttributeType attTypeSigTime=new AttributeType("attTypeSigTime");
            attTypeSigTime.setValue("1.2.840.113549.1.9.5");

            UTCTime utcSigTime=new UTCTime("utcSigTime");
            // A null signingTime means the current time, so two calls a second apart produce
            // different encodings.
            utcSigTime.setValue(signingTime!=null ? signingTime : new Date());
            Time tmSigTime=new Time("tmSigTime");
            tmSigTime.setValue(utcSigTime);
            SetOf attValsSigTime=new SetOf("attValsSigTime",new Time("time"));
            attValsSigTime.addElement(tmSigTime);

            attSigTime.settype(attTypeSigTime);
            attSigTime.setvalues(attValsSigTime);
            attSigTime.commitElementUpdate();


            Attribute attSigCert=new Attribute("attSigCert");

            AttributeType attTypeSigCert=new AttributeType("attTypeSigCert");
            attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.47");


            SetOf attValsSigCert=new SetOf("attValsSigCert",new SigningCertificateV2());
            Base64 b64=new Base64();
            // certHashBase64 is the base64 digest of the signer certificate. The ESSCertIDv2 below
            // declares SHA-256 for it, so the profile must supply a SHA-256 value.
            byte[] signerCertHash=b64.decode(certHashBase64);

            OctetString signerCertHashOcts=new OctetString("signerCertHashOcts",signerCertHash);
            IssuerSerial issSer=new IssuerSerial("issSer");

            GeneralName gnIss=new GeneralName("gnIss");
            Name issuerClone=new Name("issuerClone");
            // The issuer arrives as base64 DER of an X.500 Name and is decoded into a
            // directoryName GeneralName.
            issuerClone.decode(b64.decode(certIssuerDNBase64));
            gnIss.setDirectoryName(issuerClone);


            GeneralNames issGenNames=new GeneralNames("issGenNames");
            issGenNames.addElement(gnIss);


            CertificateSerialNumber signerSerialNo=new CertificateSerialNumber("signerSerial");
            // certSerialDecimal must be a base-10 integer string such as 1234567; anything else
            // throws NumberFormatException and the method returns null.
            signerSerialNo.setValue(new BigInteger(certSerialDecimal));
            CertificateSerialNumber csno=new CertificateSerialNumber("csno");
            // The serial is encoded once and decoded into csno, so IssuerSerial gets its own
            // element built from that encoding.
            csno.decode(signerSerialNo.getEncoded());

            issSer.setIssuer(issGenNames);
            issSer.setSerialNumber(csno);
            issSer.commitElementUpdate();

            ESSCertIdv2 essCertIdv2=new ESSCertIdv2("signerCertId");

            ObjectID hashObjId=new ObjectID("Hash");
            // The certificate hash algorithm is always SHA-256, whatever hash the caller later
            // applies to the whole attribute set.
            hashObjId.setValue("2.16.840.1.101.3.4.2.1");
            AlgorithmIdentifier hashAlgId=new AlgorithmIdentifier("Hash");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.commitElementUpdate();


            essCertIdv2.setHashAlgorithm(hashAlgId);
            essCertIdv2.setCertHash(signerCertHashOcts);
            essCertIdv2.setIssuerSerial(issSer);
            essCertIdv2.commitElementUpdate();

            Vector essCertIdVec=new Vector();
            essCertIdVec.addElement(essCertIdv2);

            SigningCertificateV2 sc=new SigningCertificateV2("sc");
            sc.setESSCertIds(essCertIdVec);
            sc.commitElementUpdate();

            attValsSigCert.addElement(sc);

            attSigCert.settype(attTypeSigCert);
            attSigCert.setvalues(attValsSigCert);
            attSigCert.commitElementUpdate();

            SignedAttributes signedAttrs=new SignedAttributes("signedAttrs");

            if (!seriImza){
                signedAttrs.addElement(attConType);
            }
            signedAttrs.addElement(attMesDig);
            signedAttrs.addElement(attSigTime);
            signedAttrs.addElement(attSigCert);

            // These exact bytes are what the callers hash for the phone and what
            // imzayiCMSYapisinaCevir later decodes into the SignerInfo, so they must not be
            // rebuilt in between.
            byte[] saEnc=signedAttrs.getEncoded();

            return saEnc;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    // Iki baytta bir bosluk birakilan, buyuk harfli hex gosterimi
    private static String byteArrayToHexString(byte[] input){
        String res="";
        // Example: the bytes 0x0A, 0xFF, 0x01 give "0AFF 01", because a space goes before every
        // even index except 0.
        for (int i=0;i<input.length;i++){
            if (i!=0 && i%2==0){
                res=res.concat(" ");
            }
            int val=input[i];
            // Java bytes are signed, so -1 becomes 255 here and prints as FF.
            if (val<0){
                val+=256;
            }
            // Values below 16 get a leading zero, so every byte always takes exactly two hex
            // digits.
            if (val<16){
                res=res+"0";
            }
            res=res+Integer.toHexString(val);
        }
        return res.toUpperCase();
    }


    /**
     * Returns the status left by the last ozetHazirlaVodafone, imzalaVodafone, ozetHazirlaTurkcell
     * or imzalaTurkcell: a DURUM_ code, 0, or a value from the Dianta2 client.
     */
    public int sonIslembasariDurumuAl(){
        return basariDurumu;
    }


    /**
     * Variant of formSignedAttributes that hashes imzalanacakVeri itself with SHA-256 and always
     * includes content-type. It is used by kullaniciyaGonderilecekHashHazirla and as the last
     * fallback in imzayiCMSYapisinaCevir.
     */
    protected byte[] signedAttributesHazirla(byte[] imzalanacakVeri, String certHashBase64,String certSerialDecimal,String certIssuerDNBase64,Date signingTime){
        try {
            // Here the message digest is computed from the raw data, whereas formSignedAttributes
            // receives a hash that was already computed.
            byte[] origDataHash = HashFabrikasi.hashAl(imzalanacakVeri, "2.16.840.1.101.3.4.2.1");
            ObjectID idData= new ObjectID("idData","1.2.840.113549.1.7.1");

            Attribute attConType=new Attribute("attConType");

            AttributeType attTypeConType=new AttributeType("attTypeConType");
            attTypeConType.setValue("1.2.840.113549.1.9.3");

            SetOf attValsConType=new SetOf("attValsConType",new ObjectID());
            attValsConType.addElement(idData);

            attConType.settype(attTypeConType);
            attConType.setvalues(attValsConType);
            attConType.commitElementUpdate();


            Attribute attMesDig=new Attribute("attMesDig");
            AttributeType attTypeMesDig=new AttributeType("attTypeMesDig");
            attTypeMesDig.setValue("1.2.840.113549.1.9.4");

            SetOf attValsMesDig=new SetOf("attValsMesDig",new OctetString());
            OctetString tbsDataHashOcts=new OctetString("tbsDataHashOcts",origDataHash);
            attValsMesDig.addElement(tbsDataHashOcts);

            attMesDig.settype(attTypeMesDig);
            attMesDig.setvalues(attValsMesDig);
            attMesDig.commitElementUpdate();


            Attribute attSigTime=new Attribute("attSigningTime");
            AttributeType attTypeSigTime=new AttributeType("attTypeSigTime");
            attTypeSigTime.setValue("1.2.840.113549.1.9.5");

            UTCTime utcSigTime=new UTCTime("utcSigTime");
            utcSigTime.setValue(signingTime!=null ? signingTime : new Date());
            Time tmSigTime=new Time("tmSigTime");
            tmSigTime.setValue(utcSigTime);
            SetOf attValsSigTime=new SetOf("attValsSigTime",new Time("time"));
            attValsSigTime.addElement(tmSigTime);

            attSigTime.settype(attTypeSigTime);
            attSigTime.setvalues(attValsSigTime);
            attSigTime.commitElementUpdate();


            Attribute attSigCert=new Attribute("attSigCert");

            AttributeType attTypeSigCert=new AttributeType("attTypeSigCert");
            attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.47");


            SetOf attValsSigCert=new SetOf("attValsSigCert",new SigningCertificateV2());
            Base64 b64=new Base64();
            byte[] signerCertHash=b64.decode(certHashBase64);

            OctetString signerCertHashOcts=new OctetString("signerCertHashOcts",signerCertHash);
            IssuerSerial issSer=new IssuerSerial("issSer");

            GeneralName gnIss=new GeneralName("gnIss");
            Name issuerClone=new Name("issuerClone");
            issuerClone.decode(b64.decode(certIssuerDNBase64));
            gnIss.setDirectoryName(issuerClone);


            GeneralNames issGenNames=new GeneralNames("issGenNames");
            issGenNames.addElement(gnIss);


            CertificateSerialNumber signerSerialNo=new CertificateSerialNumber("signerSerial");
            // Same rule as in formSignedAttributes: a serial that is not decimal throws and makes
            // the method return null.
            signerSerialNo.setValue(new BigInteger(certSerialDecimal));
            CertificateSerialNumber csno=new CertificateSerialNumber("csno");
            csno.decode(signerSerialNo.getEncoded());

            issSer.setIssuer(issGenNames);
            issSer.setSerialNumber(csno);
            issSer.commitElementUpdate();

            ESSCertIdv2 essCertIdv2=new ESSCertIdv2("signerCertId");

            ObjectID hashObjId=new ObjectID("Hash");
            hashObjId.setValue("2.16.840.1.101.3.4.2.1");
            AlgorithmIdentifier hashAlgId=new AlgorithmIdentifier("Hash");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.commitElementUpdate();


            essCertIdv2.setHashAlgorithm(hashAlgId);
            essCertIdv2.setCertHash(signerCertHashOcts);
            essCertIdv2.setIssuerSerial(issSer);
            essCertIdv2.commitElementUpdate();

            Vector essCertIdVec=new Vector();
            essCertIdVec.addElement(essCertIdv2);

            SigningCertificateV2 sc=new SigningCertificateV2("sc");
            sc.setESSCertIds(essCertIdVec);
            sc.commitElementUpdate();

            attValsSigCert.addElement(sc);

            attSigCert.settype(attTypeSigCert);
            attSigCert.setvalues(attValsSigCert);
            attSigCert.commitElementUpdate();

            SignedAttributes signedAttrs=new SignedAttributes("signedAttrs");
            // Content-type is added unconditionally, ahead of message-digest, signing-time and
            // signing-certificate-v2.
            signedAttrs.addElement(attConType);
            signedAttrs.addElement(attMesDig);
            signedAttrs.addElement(attSigTime);
            signedAttrs.addElement(attSigCert);

            return signedAttrs.getEncoded();
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the SHA-256 of the encoded signed attributes, which is the value the user's device
     * must sign. Because signing time defaults to now, a caller that needs to rebuild the same
     * attributes later must pass the same signingTime each time.
     */
    public  byte[] kullaniciyaGonderilecekHashHazirla(byte[] imzalanacakVeri, String certHashBase64,String certSerialDecimal,String certIssuerDNBase64,Date signingTime){
        try{
            byte[] signedAttributesEnc=signedAttributesHazirla(imzalanacakVeri,certHashBase64,certSerialDecimal,certIssuerDNBase64,signingTime);
            return HashFabrikasi.hashAl(signedAttributesEnc,"2.16.840.1.101.3.4.2.1");
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
        return null;
    }

    
    /*
    * Kullanicidan dönen hesap degeri kullanilarak signed attributes yapisi hazirlanir.
    */
    public static Vector kullaniciHashHazirlaHesaplanmisDegerKullan(byte[] hashBytes, String certHashBase64,String certSerialDecimal,String certIssuerDNBase64,String hashAlg,boolean seriImza){
        try{
        	// SHA-1 (1.3.14.3.2.26) is refused with null; a null hashAlg throws here and also ends
        	// in the null return.
        	if (hashAlg.equals("1.3.14.3.2.26")){
                return null;
            }
        	
        	byte[] fsa=formSignedAttributes(hashBytes,certHashBase64,certSerialDecimal,certIssuerDNBase64,null,seriImza);
            // hashAlg selects only this outer digest; the certificate reference inside the
            // attributes still declares SHA-256.
            byte[] fsaHash = HashFabrikasi.hashAl(fsa, hashAlg);
            String ozetStr=byteArrayToHexString(fsaHash);
            Vector resVec=new Vector();
            // Same substring rule as in ozetHazirlaAvea: the first four bytes and their two spaces
            // are dropped from the display text.
            resVec.addElement(ozetStr.substring(10,ozetStr.length()));
            resVec.addElement(fsaHash);
            return resVec;
	            
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the XML returned by the signing service, extracts the signature value and the signer
     * certificate, and assembles a ContentInfo(SignedData) with a single SignerInfo. If
     * orijinalVeri is itself an encoded signedData ContentInfo, the new signature is appended to
     * it as a counter signature instead. hashAlgorithmOID must match the digest used inside the
     * signed attributes.
     */
    public byte[] imzayiCMSYapisinaCevir(byte[] imzaVerisiXMLBytes, byte[] orijinalVeri,Date signingTime,String hashAlgorithmOID,byte[] signedAttributesP) {
        try{
            EncapsulatedContentInfo eci=new EncapsulatedContentInfo("eci");
            ObjectID idData=new ObjectID("idData","1.2.840.113549.1.7.1");
            eci.setEncapsulatedContentType(idData);
            // With a null orijinalVeri the content is left out, giving a detached signature.
            if (orijinalVeri!=null){
                OctetString tbsOctet=new OctetString("tbsOctet",orijinalVeri);
                eci.setEncapsulatedContent(tbsOctet);
            }
            eci.commitElementUpdate();

            // Imza bilgilerinin parse edilmesi
            Base64 b64=new Base64();
            String fullStrReturned=new String(imzaVerisiXMLBytes,"UTF-8");


            String xmlReturned=null;
            // Text before the first '<' and after the last '>' is dropped, and the rest is wrapped
            // in TempRootTag so several top-level elements still parse as one document. Input
            // without '<' makes substring throw, and the method returns null.
            int xmlStart= fullStrReturned.indexOf("<");
            int xmlEnd= fullStrReturned.lastIndexOf(">");
            xmlReturned=fullStrReturned.substring(xmlStart,xmlEnd+1);
            xmlReturned="<TempRootTag>"+xmlReturned+"</TempRootTag>";

            ByteArrayInputStream bais=new ByteArrayInputStream(xmlReturned.getBytes("UTF-8"));

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // The parser rejects any DOCTYPE declaration, so input carrying one fails and returns
            // null.
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(bais);

            // The default factory is not namespace aware, so these names must appear in the XML
            // without a prefix. Only the first match of each is used, and a missing element throws
            // and yields null.
            NodeList sigNodeList=doc.getElementsByTagName("SignatureValue");
            NodeList certNodeList=doc.getElementsByTagName("X509Certificate");
            byte[] signatureBytes=b64.decode(sigNodeList.item(0).getFirstChild().getNodeValue().trim());
            byte[] certBytes=b64.decode(certNodeList.item(0).getFirstChild().getNodeValue().trim());

            Certificate signerCert=new Certificate("cert");
            signerCert.decode(certBytes);

            // Cert hash
            byte[] certHashBytes=HashFabrikasi.hashAl(certBytes,"2.16.840.1.101.3.4.2.1");
            String certHashB64=b64.encodeToString(certHashBytes,false);
            String certSerialDecimal=((BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue()).toString();
            byte[] issuerDNBytes=signerCert.gettbsCertificate().getissuer().getEncoded();
            String issuerDNB64=b64.encodeToString(issuerDNBytes,false);
            byte[] signedAttributesBytes=null;
            // Signed attributes are taken first from the argument, then from the field left by the
            // last digest step, and rebuilt only as a last resort. A rebuilt set gets the current
            // time unless signingTime is given, and then no longer matches the bytes that were
            // hashed and signed.
            if (signedAttributesP!=null && signedAttributesP.length>0){
                signedAttributesBytes=new byte[signedAttributesP.length];
                System.arraycopy(signedAttributesP,0,signedAttributesBytes,0,signedAttributesP.length);
            }
            else if (sonImzaTalebiSignedAttributes!=null && sonImzaTalebiSignedAttributes.length>0){
                signedAttributesBytes=new byte[sonImzaTalebiSignedAttributes.length];
                System.arraycopy(sonImzaTalebiSignedAttributes,0,signedAttributesBytes,0,sonImzaTalebiSignedAttributes.length);
            }
            else{
                signedAttributesBytes=signedAttributesHazirla(orijinalVeri,certHashB64,certSerialDecimal,issuerDNB64,signingTime);
            }

            SignerInfo sinfo=new SignerInfo("sinfo");
            // SignerInfo version 1 goes with the issuerAndSerialNumber signer identifier built
            // below.
            ASN1Integer cmsVersion=new ASN1Integer("cmsVersion","1");

            IssuerAndSerialNumber iasn=new IssuerAndSerialNumber("iasn");

            iasn.setissuer(signerCert.gettbsCertificate().getissuer());

            com.pelnovia.pkcs7.CertificateSerialNumber signerSerialNo=new com.pelnovia.pkcs7.CertificateSerialNumber("signerSerial");
            signerSerialNo.setValue(signerCert.gettbsCertificate().getserialNumber());

            iasn.setserialNumber(signerSerialNo);
            iasn.commitElementUpdate();

            SignerIdentifier sid=new SignerIdentifier("sid");
            sid.setIssuerAndSerialNumber(iasn);


            ObjectID hashObjId=new ObjectID("hashObjId");
            hashObjId.setValue(hashAlgorithmOID);
            AlgorithmIdentifier hashAlgId=new AlgorithmIdentifier("hashAlgId");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.commitElementUpdate();

            // The signature algorithm OID is derived from the hash OID by ImzaFabrikasi and is
            // sent with NULL parameters.
            String signatureAlgOID=ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashAlgorithmOID);


            ObjectID rsaWithHashobjId=new ObjectID("RSAwithHash");
            rsaWithHashobjId.setValue(signatureAlgOID);

            Null parNull2=new Null("Null_par");
            Any anyNull2=new Any("Any_null");
            anyNull2.setValue(parNull2);

            AlgorithmIdentifier rsaAlgId=new AlgorithmIdentifier("RSAwithHash");
            rsaAlgId.setalgorithm(rsaWithHashobjId);
            rsaAlgId.setparameters(anyNull2);
            rsaAlgId.commitElementUpdate();

            SignedAttributes sa=new SignedAttributes("sa");
            // Decoding the stored bytes keeps the exact encoding whose hash the phone signed.
            sa.decode(signedAttributesBytes);

            OctetString signatureOcts=new OctetString("signatureOcts",signatureBytes);

            sinfo.setCMSVersion(cmsVersion);
            sinfo.setSignerIdentifier(sid);
            sinfo.setDigestAlgorithm(hashAlgId);
            sinfo.setSignedAttributes(sa);
            sinfo.setSignatureAlgorithm(rsaAlgId);
            sinfo.setSignature(signatureOcts);
            sinfo.commitElementUpdate();

            SignedData sd=new SignedData("sd");
            ASN1Integer sdVersion=new ASN1Integer("sdVersion","3");

            DigestAlgorithmIdentifiers dais=new DigestAlgorithmIdentifiers("dais");
            dais.addElement(hashAlgId);

            X509CertificateSet certset=new X509CertificateSet("certset");
            // Only the signer's own certificate goes into the set; no chain is added.
            certset.addElement(signerCert);

            SignerInfos sinfos=new SignerInfos("sinfos");
            sinfos.addElement(sinfo);

            sd.setCMSVersion(sdVersion);
            sd.setDigestAlgorithms(dais);
            sd.setEncapContentInfo(eci);
            sd.setCertificates(certset);
            sd.setSignerInfos(sinfos);
            sd.commitElementUpdate();

            ContentInfo ci=new ContentInfo("ci");
            ObjectID idSignedData=new ObjectID("signedData","1.2.840.113549.1.7.2");
            ci.setcontentType(idSignedData);
            Any contSignedData=new Any("contSignedData",sd);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();

            MobilImzaYapiIslemleri miyi=new MobilImzaYapiIslemleri();

            ContentInfo existingSignatureCinfo=null;
            boolean seriImza=false;
            // An orijinalVeri that decodes as a signedData ContentInfo switches to counter
            // signing. Decoding errors are swallowed, so ordinary data simply stays a plain
            // signature.
            if (orijinalVeri!=null){
                try {
                    existingSignatureCinfo=new ContentInfo("ci");
                    existingSignatureCinfo.decode(orijinalVeri);
                    if (((String)existingSignatureCinfo.getcontentType().getValue()).equals((String)idSignedData.getValue())){
                        orijinalVeri=miyi.getInputForCounterSignature(existingSignatureCinfo);
                        seriImza=true;
                    }

                }
                catch (Exception exc){
                }
            }

            // In the counter-signature case, the encoding of the ContentInfo built above is passed
            // to appendNewCounterSignature together with the existing structure, and that result
            // is returned instead of ci.
            return seriImza ? (miyi.appendNewCounterSignature(existingSignatureCinfo,ci.getEncoded())) : ci.getEncoded();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Applies the same signedData test as imzayiCMSYapisinaCevir: true only for bytes that decode
     * as a ContentInfo whose content type is 1.2.840.113549.1.7.2; null or undecodable input gives
     * false.
     */
    private boolean isSeriImza(byte[] imzalananVeri){
        ContentInfo existingSignatureCinfo=null;
        if (imzalananVeri!=null){
            ObjectID idSignedData=new ObjectID("idSignedData","1.2.840.113549.1.7.2");
            try {
                existingSignatureCinfo=new ContentInfo("ci");
                existingSignatureCinfo.decode(imzalananVeri);
                if (((String)existingSignatureCinfo.getcontentType().getValue()).equals((String)idSignedData.getValue())){
                    return true;
                }
            }
            catch (Exception exc){
                return false;
            }
        }
        return false;
    }

}
