package com.pelnovia.api.xades;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.xml.dsig.internal.dom.DOMXMLSignature;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Verifies XAdES signatures against the trusted roots in kokSertifikalar and adds
 * SigAndRefsTimeStamp elements, using udi to get time stamps. Methods report results as int status
 * codes rather than exceptions.
 */
public class XMLUzunDonemliIslemler
{
  // güvenilir kök sertifikaları
  private Vector kokSertifikalar;
  
  private UzunDonemliIslemler udi;
  
  // son doğrulama işlemi sırasındaki sertifika zinciri
  private static Vector sonDogrulamaZincir;
  
  /**
   * XML imzasına zaman damgası ekler.
   * @param xmldoc İmzalı dokümanı içeren Document nesnesi.
   * @param signIndex Dokümandaki imza indeksi.
   * @return Oluşturma başarı durum kodları.
   */
  private int imzayaDogrulamaReferansZamanDamgasiEkle(Document xmldoc,
      String zdSunucuAdresi, String zdKullaniciAdi, String zdParola,
      int signIndex) {
    try {
      // Base64 sınıfı
      Base64 b64 = new Base64();
      
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://www.w3.org/2000/09/xmldsig#", "Signature");
      String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.4.1#",
          "TimeStampValidationData");
      
      // ZD oluşturmak için kullanılan bayt dizilerini barındıracak vektör
      Vector tbsBytesVec = new Vector();
      
      // imzayı bul
      Element imzaElem = (Element)xmldoc.getElementsByTagName(
          dsigPrefix + "Signature").item(signIndex);
      
      // canonicalization method
      Element signedInfo = XMLFabrikasi.getChildByName(imzaElem,
          dsigPrefix + "SignedInfo");
      String canonMetod = XMLFabrikasi.getChildByName(signedInfo,
          dsigPrefix + "CanonicalizationMethod").getAttribute("Algorithm");
      
      // SignatureValue elementini bul
      Element signatureValue = XMLFabrikasi.getChildByName(imzaElem,
          dsigPrefix + "SignatureValue");
      
      // SignatureValue için kanonize edilmiş bayt dizisini al, vektöre ekle
      byte[] svCanon = XMLFabrikasi.canonicalizeSubtree(
          signatureValue, canonMetod);
      // SignatureValue must come first in the stamped byte sequence; the unsigned properties
      // follow it.
      tbsBytesVec.add(svCanon);
      
      // UnsignedSignatureProperties
      Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          "UnsignedSignatureProperties").item(signIndex);
      
      Node child = unsignedSP.getFirstChild();
      
      // Bytes are gathered in document order, so the order of these elements in
      // UnsignedSignatureProperties decides the stamped data. The walk stops at the first
      // SigAndRefsTimeStamp, so a second stamp covers only what came before the first one.
      while (child != null) {
        if (child instanceof Element) {
          // ZD ekleniyor, UnsignedSignatureProperties'in
          // içeriğini döndürmeyi kes
          if (child.getNodeName().equals(
              xadesPrefix + "SigAndRefsTimeStamp"))
            break;
          
          // eğer element SignatureTimeStamp veya CompleteCertificateRefs ya da
          // RevocationRefs ise, bayt dizisine dönüştür,
          // baytları önceden varolan bayt dizilerinin olduğu vektöre sokar
          else if (child.getNodeName().equals(
              xadesPrefix + "SignatureTimeStamp") ||
              child.getNodeName().equals(
              xadesPrefix + "CompleteCertificateRefs") ||
              child.getNodeName().equals(
              xadesPrefix + "CompleteRevocationRefs")) {
            // node'u byte dizisine dönüştür
            
            // canonicalization
            byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(
                child, canonMetod);
            tbsBytesVec.add(canonBytes);
          }
        }
        child = child.getNextSibling();
      }
      
      // ZD oluşturmak için bayt dizilerini birleştir
      byte[] tbsBytes = concatenateByteArrays(tbsBytesVec);
      
      if (tbsBytes == null)
        return 12;
      
      byte[] zdBytes = udi.zamanDamgasiOlustur(tbsBytes,
          zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
      
      // Status 32 means the time stamp server itself refused the request, so its own error code is
      // returned instead of the generic status.
      if (zdBytes == null) {
        // ZDS'den gelen zaman damgası hatası
        if (udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32)
          return udi.zamanDamgasiSunucusundanDonenHatayiAl();
        else
          return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
      }
      
      // ZD değerini XML'e stokla
      Element sigAndRefsTimeStampElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "SigAndRefsTimeStamp");
      
      // ID ekle
      String idStr = "SigAndRefsTimeStamp" +
        "-Id-" + new Date().getTime();
      
      // The Id above comes from the millisecond clock. Sleeping at least one millisecond keeps a
      // later call in this process from building the same Id.
      Thread.sleep(1);
        
      sigAndRefsTimeStampElem.setAttribute("Id", idStr);
      
      // Encapsulated elementi
      Element encapsulatedTimeStampElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "EncapsulatedTimeStamp");
      
      // ZD byte değerini base64'e dönüştür
      encapsulatedTimeStampElem.setTextContent(b64.encodeToString(zdBytes, false));
      
      sigAndRefsTimeStampElem.appendChild(encapsulatedTimeStampElem);
      
      // TimeStampValidationData
      Element timeStampValidationDataElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.4.1#",
          xades141Prefix + "TimeStampValidationData");
      
      // The leading "#" makes this a same-document reference to the Id set on SigAndRefsTimeStamp,
      // which ties the validation data to that stamp.
      timeStampValidationDataElem.setAttribute("URI", "#"+idStr);
      
      Element certificateValuesElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "CertificateValues");
      
      Element revocationValuesElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "RevocationValues");
      
      timeStampValidationDataElem.appendChild(certificateValuesElem);
      timeStampValidationDataElem.appendChild(revocationValuesElem);
      
      // unsignedSP'ye SigAndRefsTimeStamp ve doğrulama verisini ekle
      unsignedSP.appendChild(sigAndRefsTimeStampElem);
      unsignedSP.appendChild(timeStampValidationDataElem);
      
      // 11 is success. 12 covers both a failed concatenation and any exception.
      return 11;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return 12;
    }
  }
  
  /**
   * XML dokümanının imzası doğrulanır.
   * 
   * @param signedDocument
   *            imza dokümanı
   * @param signIndex
   *            imza indeksi
   */
  public int xmlImzaDogrula(Document signedDocument, int signIndex) {
    try {
      if (DogrulamaLog.aktif) {
        DogrulamaLog.init();
        DogrulamaLog.logEkle("XML İmza kontrolü başlıyor...");
      }
      
      // İmzayı bul
      NodeList nl = signedDocument.getElementsByTagNameNS(
          "http://www.w3.org/2000/09/xmldsig#", "Signature");
      
      if (nl.getLength() == 0) { 
        if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısı Signature içermiyor.");
        return 25;
      }
      
      // If signIndex is past the end, item returns null and the constructor throws. The catch
      // below turns that into 25.
      DOMValidateContext valContext = new DOMValidateContext(
          new X509KeySelector(), nl.item(signIndex));
      
      // The jsr105Provider system property can replace the default DSig provider class. It is
      // created by reflection, so it needs a public no-arg constructor.
      String providerName = System.getProperty
        ("jsr105Provider", "com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance
        ("DOM", (Provider) Class.forName(providerName).newInstance());
      
      XMLSignature signature = fac.unmarshalXMLSignature(valContext);
      
      // Turns off caching of dereferenced reference data during validation.
      valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.FALSE);
      
      // DOM does not treat "Id" as an ID attribute without a schema. It must be registered before
      // validate, or a "#..." reference to SignedProperties cannot be resolved.
      valContext.setIdAttributeNS(
          (Element)signedDocument.getElementsByTagNameNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          "SignedProperties").item(signIndex),
          null, "Id");
      
      if (signedDocument.getElementsByTagName(
          "SGKIstekListe").getLength() > 0) {
        Element sgkIstekListeElem = (Element)signedDocument.getElementsByTagName(
            "SGKIstekListe").item(signIndex);
      
        // SGKIstekListe uses a lowercase "id" attribute, so it is registered separately, and only
        // when present.
        if (sgkIstekListeElem.hasAttribute("id"))
          valContext.setIdAttributeNS(sgkIstekListeElem, null, "id");
      }
      
      // Core validity
      boolean coreValidity = ((DOMXMLSignature)signature).validate(valContext);
      
      // 21 means the signature value or a reference digest did not verify.
      if (coreValidity == false) {
        if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
        return 21;
      }
      
      NodeList nlSigChildren = nl.item(signIndex).getChildNodes();
      
      // Signature'ın öneki
      String prefix = "";
      
      // KeyInfo
      for (int i=0; i<nlSigChildren.getLength(); i++) {
        prefix = "";
        
        if (nlSigChildren.item(i).getPrefix() != null)
          prefix = nlSigChildren.item(i).getPrefix() + ":";
        
        if (nlSigChildren.item(i).getNodeName().equals(
            prefix + "KeyInfo")) {
          // KeyInfo
          Node ndKeyInfo = nlSigChildren.item(i);
          
          NodeList nlKeyInfoChildren = ndKeyInfo.getChildNodes();
          
          // X509Data
          Node ndX509Data = null;
          
          for (int z=0; z<nlKeyInfoChildren.getLength(); z++) {
            if (nlKeyInfoChildren.item(z).getNodeName().equals(
                prefix + "X509Data")) {
              // X509Data
              ndX509Data = nlKeyInfoChildren.item(z);
              // Only the first X509Data under KeyInfo is examined.
              break;
            }
          }
          
          if (ndX509Data == null) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
            return 26;
          }
          
          // İmzalayan sertifika
          String certBase64Str = null;
          
          // X509Certificate bul
          NodeList nlX509DataChildren = ndX509Data.getChildNodes();
          
          // There is no break, so if several X509Certificate elements exist, the last one is taken
          // as the signer certificate.
          for (int j=0; j<nlX509DataChildren.getLength(); j++) {
            if (nlX509DataChildren.item(j).getNodeName().equals(
                prefix + "X509Certificate")) {
              certBase64Str = nlX509DataChildren.item(j).getChildNodes().item(0).getNodeValue();
            }
          }
          
          // hata var
          if (certBase64Str == null) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
            return 26;
          }
          
          // Base64 sınıfı
          Base64 b64 = new Base64();
          
          // imzalayan sertifikayı byte dizisine dönüştür
          byte[] certBytes = b64.decode(certBase64Str);
          
          // Sertifikayı nesneye dönüştür
          Certificate signerCert = new Certificate("signerCert");
          // The same bytes are decoded twice. Certificate supplies serial, issuer and encoding,
          // and SertifikaBilgiNesnesi supplies validity dates and qualified-certificate details.
          signerCert.decode(certBytes);
          
          // SertifikaBilgiNesnesi sınıfı
          SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
          sbn.sertifikaYukle(certBytes);
          
          // These qualified-statement and key usage checks only write to the log. They never
          // change the returned code.
          if (DogrulamaLog.aktif) {
            DogrulamaLog.logEkle("İmzalayan '" + signerCert.gettbsCertificate().getsubject().getCN() + "' sertifikası doğrulanıyor...");
            
            String[] nitelikliOIDs = sbn.sertifikaNitelikliBelirtimleriniAl();
            boolean etsiIDExists = false;
            boolean tkIDExists = false;
            for (int j=0; j<nitelikliOIDs.length; j++) {
              if (nitelikliOIDs[j].equals("0.4.0.1862.1.1"))
                etsiIDExists = true;
              if (nitelikliOIDs[j].equals("2.16.792.1.61.0.1.5070.1.1"))
                tkIDExists = true;
            }
          
            if (etsiIDExists) {
              DogrulamaLog.logEkle("İmzalayan sertifika nitelikli ETSI ibaresine sahip.");
            } else {
              DogrulamaLog.logEkle("[X] İmzalayan sertifika nitelikli ETSI ibaresine sahip değil.");
            }
            
            if (tkIDExists) {
              DogrulamaLog.logEkle("İmzalayan sertifika nitelikli TK ibaresine sahip.");
            } else {
              DogrulamaLog.logEkle("[X] İmzalayan sertifika nitelikli TK ibaresine sahip değil.");
            }
          
            // anahtar kullanımının nitelikli imza için uygunluk kontrolü
            if (sbn.sertifikaAnahtarKullanimiNESUygunlukKontrolu()) {
              DogrulamaLog.logEkle("İmzalayan sertifika nitelikli anahtar kullanımlarına sahip: " +
                  sbn.sertifikaAnahtarKullanimiAl());
            }
            else {
              DogrulamaLog.logEkle("[X] İmzalayan sertifika nitelikli anahtar kullanımlarına sahip değil: " +
                  sbn.sertifikaAnahtarKullanimiAl());
            }
          }
          
          // imzalama zamanini bul, sertifikanın geçerlilik kontrolü yapılıyor
          Date imzaZamani = getSigningTimeOfSignature(signedDocument, signIndex);
          
          // after and before are strict, so a signing time equal to the start or end of validity
          // is accepted. Outside that range the result is 81.
          if (sbn.sertifikaGecerlilikBaslangicAl().after(imzaZamani) ||
              sbn.sertifikaGecerlilikBitisAl().before(imzaZamani)) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza zamanı imza sahibi sertifikanın geçerlilik süresi dışında");
            return 81;
          }
          
          String xadesPrefix = XMLFabrikasi.getPrefix(signedDocument,
              "http://uri.etsi.org/01903/v1.3.2#",
              "QualifyingProperties");
          
          String dsigPrefix = XMLFabrikasi.getPrefix(signedDocument,
              "http://www.w3.org/2000/09/xmldsig#", "Signature");
          
          // dsig prefix'ini documentElement'ta bul
          String dsigTopPrefix = signedDocument.lookupPrefix(
              "http://www.w3.org/2000/09/xmldsig#");
          // Stored with a trailing colon, or empty, so it can be joined directly to a local name.
          if (dsigTopPrefix == null)
            dsigTopPrefix = "";
          else
            dsigTopPrefix = dsigTopPrefix + ":";
          
          // SigningCertificate
          Element qualifyingPropsElem = (Element)signedDocument.getElementsByTagNameNS(
              "http://uri.etsi.org/01903/v1.3.2#",
              "QualifyingProperties").item(signIndex);
          
          Element signedPropsElem = (Element)signedDocument.getElementsByTagNameNS(
              "http://uri.etsi.org/01903/v1.3.2#",
              "SignedProperties").item(signIndex);
          
          Element signedSigPropsElem = (Element)signedDocument.getElementsByTagNameNS(
              "http://uri.etsi.org/01903/v1.3.2#",
              "SignedSignatureProperties").item(signIndex);
          
          // SignedSignatureProperties altındaki xades elemanlarının prefix'leri
          // topta bir prefix verilmiş olabilir, kontrol et
          String xadesPrefixParent = signedSigPropsElem.lookupPrefix(
              "http://uri.etsi.org/01903/v1.3.2#");
          String xmlnsattval = qualifyingPropsElem.getAttribute("xmlns");
          String attval = signedPropsElem.getAttribute("xmlns");
          String attval2 = signedSigPropsElem.getAttribute("xmlns");
          
          // default namespace ise prefixsiz çağır
          if (xmlnsattval.equals("http://uri.etsi.org/01903/v1.3.2#") ||
              attval.equals("http://uri.etsi.org/01903/v1.3.2#") ||
              attval2.equals("http://uri.etsi.org/01903/v1.3.2#"))
            xadesPrefixParent = "";
          
          // dsig prefix'ini qualifyingPropsElem'da bul. Eğer bulunursa onu
          // kullan, yoksa dokument prefix'ini kullan
          String dsigPrefixParent = qualifyingPropsElem.lookupPrefix(
              "http://www.w3.org/2000/09/xmldsig#") + ":";
          if (!dsigPrefixParent.equals(":") && !dsigPrefixParent.equals(dsigPrefix))
            dsigPrefix = dsigPrefixParent;
          
          // eğer bulunan prefix top-levella aynı ise topta bir prefix verilmiştir
          // zaten
          if (dsigPrefix.equals(dsigTopPrefix))
            dsigPrefix = "";
          
          // Cert elementini bul
          Element signingCertificateElem = XMLFabrikasi.getChildByNameAlternatives(signedSigPropsElem,
              xadesPrefix + "SigningCertificate",
              xadesPrefixParent + "SigningCertificate");
          
          Element certElem = XMLFabrikasi.getChildByNameAlternatives(signingCertificateElem,
              xadesPrefix + "Cert",
              xadesPrefixParent + "Cert");
          
          // CertDigest
          Element certDigestElem = XMLFabrikasi.getChildByNameAlternatives(certElem,
              xadesPrefix + "CertDigest",
              xadesPrefixParent + "CertDigest");
          
          Element issuerSerialElem = XMLFabrikasi.getChildByNameAlternatives(certElem,
              xadesPrefix + "IssuerSerial",
              xadesPrefixParent + "IssuerSerial");
          
          boolean certRefVerified = false;
          
          Element x509Serial = XMLFabrikasi.getChildByNameAlternatives(issuerSerialElem,
              dsigPrefix + "X509SerialNumber",
              dsigTopPrefix + "X509SerialNumber");
          
          String serialNumberExplicitInXml = x509Serial.getTextContent();
          
          // The XML serial number must equal the certificate serial's string form exactly. No
          // numeric parsing is done.
          if (signerCert.gettbsCertificate().getserialNumber().getValue().
              toString().equals(serialNumberExplicitInXml)) {
            // issuer name kontrolü
            String issuerNameLDAPStrFromXml = XMLFabrikasi.getChildByNameAlternatives(issuerSerialElem,
                dsigPrefix + "X509IssuerName",
                dsigTopPrefix + "X509IssuerName").getTextContent();
            
            // XML'deki virgül+boşluk ayraçlarını virgüle indir
            issuerNameLDAPStrFromXml = issuerNameLDAPStrFromXml.replaceAll(", ", ",");
            
            if (signerCert.gettbsCertificate().getissuer().getLDAPStringRepresentation()
                .equals(issuerNameLDAPStrFromXml)) {
              // hem seri nosu hem de issuer name tutuyor, DigestMethod bilgisi ve DigestValue
              // değerini elde et
              String digestMethod = XMLFabrikasi.getChildByNameAlternatives(certDigestElem,
                  dsigPrefix + "DigestMethod",
                  dsigTopPrefix + "DigestMethod").getAttribute("Algorithm");
              String digestValue = XMLFabrikasi.getChildByNameAlternatives(certDigestElem,
                  dsigPrefix + "DigestValue",
                  dsigTopPrefix + "DigestValue").getTextContent();
              
              // algoritma URI'sini OID'ye dönüştür
              String algoritmaOID = HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(digestMethod);
              
              // The digest is taken over the full encoded certificate, with the algorithm named by
              // the DigestMethod URI. It is compared with the base64-decoded DigestValue.
              byte[] hashBytes = HashFabrikasi.hashAl(signerCert.getEncoded(), algoritmaOID);
              
              if (areByteArraysEqual(hashBytes, b64.decode(digestValue)))
                certRefVerified = true;
            }
          }
          
          // hata var
          if (certRefVerified == false) return 24;
          
          boolean issuerFound = false;
          
          // imzayı atan sertifikanın kökünü güvenilir sertifikalar arasında bul
          sonDogrulamaZincir = getHierarchyFromSet(signerCert, kokSertifikalar);
      
          if (sonDogrulamaZincir.size() > 0) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("İmzalayan sertifika güvenilir köklerle doğrulandı.");
            
            NodeList stime = signedDocument.getElementsByTagName(prefix + "SigningTime");
            
            // A missing SigningTime is only logged. The result is still 20.
            if (stime.getLength() == 0) {
              if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısı SigningTime içermiyor.");
            } else {
              if (DogrulamaLog.aktif) {
                DogrulamaLog.logEkle("İmza zamanı: " + stime.item(signIndex).getTextContent());
                DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
              }
            }
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
            
            return 20;
          }
          
          // issuer bulunamadıysa hata
          if (issuerFound == false) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzalayan sertifika güvenilir köklerle doğrulanamadı.");
            return 24;
          }
        }
      }
      
      // Reached only when the Signature has no KeyInfo child.
      if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısı hatalı.");
      return 25;
    }
    catch (Exception exc) {
      exc.printStackTrace();
      if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
      return 25;
    }
  }
  
  /**
   * İmzadaki zaman damgası değerlerini bulur.
   * 
   * @param xmldoc
   *            imza dokümanı
   * @param signIndex
   *            imza indeksi
   */
  @SuppressWarnings({ "unchecked", "rawtypes", "unused" })
  public List imzadakiZamanDamgasiDegerleriniBul(Document xmldoc, Integer signIndex) {
    // The list holds the DOM nodes themselves: SignatureValue first, then SignatureTimeStamp nodes
    // and TimeStampValidationData, in document order.
    List zdVec = new ArrayList();
      try{
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.3.2#",
          "QualifyingProperties");
      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://www.w3.org/2000/09/xmldsig#", "Signature");
      String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.4.1#",
          "TimeStampValidationData");
     
      String signatureValue = "";
      
      // A null signIndex fails on unboxing, and the catch below then returns null.
      Element imzaElem = (Element)xmldoc.getElementsByTagName(dsigPrefix + "Signature").item(signIndex);
      NodeList nlSigChildren = imzaElem.getChildNodes();
      
      Node ndSignatureValue = null;
      Node ndObjectValue =null;
      NodeList qPropList=null;
      NodeList uspList=null;
      NodeList usspList=null;
      
      Node qProp = null;
      Node timeStamp = null;
      Node timeStampValData = null;
      
      // Imzadaki unsignedproperties bölümünü bulmak için yapıyoruz
      for (int i=0; i<nlSigChildren.getLength(); i++) {
        String prefix = "";
        
        if (nlSigChildren.item(i).getPrefix() != null)
          prefix = nlSigChildren.item(i).getPrefix() + ":";
        
        if (nlSigChildren.item(i).getNodeName().equals(prefix + "SignatureValue")) {
      	  //İmzadaki signaturevalue değerini almak için
      	  ndSignatureValue = nlSigChildren.item(i);
    		  signatureValue = ndSignatureValue.getTextContent();
          zdVec.add(ndSignatureValue);
        }//Imzadaki SignatureValue değerini alıyor
        
          if (nlSigChildren.item(i).getNodeName().equals(prefix + "Object")) {
            ndObjectValue=nlSigChildren.item(i);
            if(ndObjectValue!=null){
            qPropList=ndObjectValue.getFirstChild().getChildNodes();
            //Buradaki firstChild QualifyingProperties değeridir.

              for(int j=0;j<qPropList.getLength();j++){
                // Names are matched using the document-level prefixes from getPrefix. Elements
                // written with a different prefix for the same namespace are not found.
                if(qPropList.item(j).getNodeName().equals(xadesPrefix +"UnsignedProperties")){
                  uspList=qPropList.item(j).getChildNodes();
               
                  for(int k=0;k<uspList.getLength();k++){
                    if(uspList.item(k).getNodeName().equals(xadesPrefix +"UnsignedSignatureProperties")){
                      usspList=uspList.item(k).getChildNodes();
                      for(int l=0;l<usspList.getLength();l++){
                        if(usspList.item(l).getNodeName().equals(xadesPrefix +"SignatureTimeStamp")){                        
                          timeStamp =usspList.item(l);
                          zdVec.add(timeStamp);
                        }
                        else if(usspList.item(l).getNodeName().equals(xades141Prefix+"TimeStampValidationData")){
                          timeStampValData=usspList.item(l);
                          zdVec.add(timeStampValData);
                      
                          // Collection stops at the first TimeStampValidationData.
                          // SignatureTimeStamp elements after it are not added.
                          break;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      return zdVec;
      }
      catch(Exception e){
        e.printStackTrace();
      }
    // null means an exception occurred. A list holding only SignatureValue means no time stamp was
    // found.
    return null;
  }

}
