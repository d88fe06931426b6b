package com.pelnovia.api.xades;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.XMLCRLRef;
import com.pelnovia.smyy.utils.XMLCertRef;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.smyy.utils.XMLOCSPRef;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.Name;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Verifies the certificates and revocation data embedded in an XAdES signature against
 * kokSertifikalar. It uses udi to check the SigAndRefsTimeStamp token.
 */
public class XMLUzunDonemliIslemler {

  private Vector kokSertifikalar;

  private UzunDonemliIslemler udi;

  /**
   * İmzada bulunan E-SHS sertifikalarını ve E-SHS sertifika doğrulama verilerini doğrular.
   * Ana adımları ve sonuçları şöyledir:
   * <ul>
   * <li>İmzalayan sertifikadan başlayarak belgedeki sertifikalarla bir hiyerarşi kurulur ve
   * hiyerarşinin kökünün varsayılan kök sertifikalar kümesinde bulunup bulunmadığı kontrol edilir.
   * İşlem başarısızlıkla sonuçlanırsa 92 döner.</li>
   *
   * <li>CompleteCertificateRefs alanındaki sertifika bilgileri kullanılarak belgede bulunan
   * sertifikaların tutarlı olduğu doğrulanır. İşlem başarısızlıkla sonuçlanırsa 98 döner.</li>
   *
   * <li>CompleteRevocationRefs alanındaki CRL ve OCSP bilgileri kullanılarak belgede bulunan
   * CRL ve OCSP nesnelerinin tutarlı olduğu doğrulanır. İşlem başarısızlıkla sonuçlanırsa 99 döner.</li>
   *
   * <li>CRL'lerin imza zaman damgasındaki tarihte geçerli olduğu doğrulanır; doğrulanamazsa 96 döner.</li>
   *
   * <li>OCSP yanıtları ve OCSP sorumlusu sertifikaları doğrulanır. Yanıt doğrulanamazsa 94,
   * sorumlu sertifikası köke ulaşmıyorsa 92, sorumlu için CRL doğrulanamıyorsa 96,
   * sorumlu sertifikası iptal edilmişse 95 döner.</li>
   *
   * <li>Hiyerarşideki kök dışındaki tüm sertifikaların iptal durumu CRL'ler veya OCSP yanıtları
   * ile denetlenir. İptal verisi bulunamazsa 96, sertifika geçerli değilse 95 döner.</li>
   *
   * <li>SigAndRefsTimeStamp elemanı varsa içindeki zaman damgası doğrulanır. Doğrulama sonucu
   * 707 değilse bu sonuç döner.</li>
   * </ul>
   * Tüm adımlar başarılıysa 90, beklenmeyen bir hata olursa 12 döner.
   */
  public int imzadakiESHSSertifikaVeDogrulamaVerileriniDogrula(Document xmldoc, Element imzaElem) {
    try {
      Base64 b64 = new Base64();

      // Şema önekleri belirleniyor
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
      // Children are looked up by prefixed name, so these must be the prefixes the document
      // actually uses.
      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");

      // Belge üzerinde UnsignedSignatureProperties elemanı elde ediliyor.
      Element unsignedSP = (Element) xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", 
        "UnsignedSignatureProperties").item(0);

      // E-SHS sertifikalarının listesi elde ediliyor
      Vector certVec = new Vector();
      // Only the first UnsignedSignatureProperties in the document is read.
      Element elemCertVals = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "CertificateValues");
      for (Object o : XMLFabrikasi.getChildrenByName(elemCertVals, xadesPrefix + "EncapsulatedX509Certificate")) {
        Certificate cert = new Certificate("shsCert");
        cert.decode(b64.decode(((Element)o).getTextContent()));
        certVec.add(cert);
      }

      // İmzalayan sertifika elde ediliyor
      Certificate signerCert = getCertificateOfSignature(xmldoc);

      // İmzalayan sertifikadan başlayarak İmzada bulunan E-SHS sertifikalarının hiyerarşisi oluşturuluyor 
      // Hiyerarşi yoksa işlem başarısızlıkla sonuçlanıyor ve 92 dönülüyor
      Vector hierVec = getHierarchyFromSet(signerCert, certVec);
      // An empty or null hierarchy means the signer chain could not be built from the document's
      // certificates.
      if (hierVec == null || hierVec.size() == 0) {
        return 92;
      }

      // En üstteki sertifikadan yola çıkılarak üst sertifikanın varsayımsal kök sertifikalar kümesinde
      // bulunup bulunmadığı kontrol ediliyor
      boolean kokCertFound = false;
      // The last entry of the hierarchy is its top. It counts as a root only if its full DER
      // encoding matches one of kokSertifikalar byte for byte.
      byte[] kokCertBytes = ((Certificate)hierVec.get(hierVec.size() - 1)).getEncoded();
      // If kokSertifikalar is null, iterating it throws, and the method returns 12.
      for (Certificate cert : (Vector<Certificate>) kokSertifikalar) {
        if (areByteArraysEqual(kokCertBytes, cert.getEncoded())) {
          kokCertFound = true;
          break;
        }
      }
      if (!kokCertFound) {
        return 92;
      }

      // CompleteCertificateRefs alanındaki sertifika bilgileri kullanılarak belgede bulunan sertifikaların 
      // tutarlı olduğu doğrulanıyor. İşlem başarısızlıkla sonuçlanırsa işlem duruyor ve 98 dönülüyor.

      // Başvuru sertifika bilgileri alınıyor
      Vector certRefs = new Vector();
      Element elemCompCertRefs = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "CompleteCertificateRefs");
      Element elemCertRefs = XMLFabrikasi.getChildByName(elemCompCertRefs, xadesPrefix + "CertRefs");
      for (Object o : XMLFabrikasi.getChildrenByName(elemCertRefs, xadesPrefix + "Cert")) {
        Element certDigest = XMLFabrikasi.getChildByName((Element) o, xadesPrefix + "CertDigest");
        Element issuerSerial = XMLFabrikasi.getChildByName((Element) o, xadesPrefix + "IssuerSerial");

        XMLCertRef certRef = new XMLCertRef();
        certRef.setDigestMethod(
          XMLFabrikasi.getChildByName(certDigest, dsigPrefix + "DigestMethod").getAttribute("Algorithm"));
        certRef.setDigestValue(
        XMLFabrikasi.getChildByName(certDigest, dsigPrefix + "DigestValue").getTextContent().trim());
        
        certRef.setIssuerName(
          XMLFabrikasi.getChildByName(issuerSerial, dsigPrefix + "X509IssuerName").getTextContent().trim());
        certRef.setSerialNumber(
          XMLFabrikasi.getChildByName(issuerSerial, dsigPrefix + "X509SerialNumber").getTextContent().trim());

        certRefs.add(certRef);
      }

      // Başvuru verileriyle sertifikaların tutarlılığı denetleniyor. 
      // Sertifika bilgileri; IssuerName, SerialNumber ve DigestValue (sertifikanın 
      // DER ile kodlanmış halinin özeti) alanları ile kontrol edilir. 
      for (int i = 0; i < certVec.size(); i++) {
        // Every certificate in CertificateValues needs a matching reference. References without a
        // certificate are not checked.
        Certificate cert = (Certificate)certVec.get(i);
        boolean inHierVec = false;
        for (XMLCertRef ref : (Vector<XMLCertRef>) certRefs) {
          // The serial number is compared as the decimal string of the BigInteger and the issuer
          // by its LDAP string. The digest is computed only when both match, using the algorithm
          // named in the reference.
          if (ref.getSerialNumber().equals(((BigInteger)cert.gettbsCertificate().getserialNumber().getValue()).toString()) &&
            ref.getIssuerName().equals(cert.gettbsCertificate().getissuer().getLDAPStringRepresentation())) {
            byte[] certHash = HashFabrikasi.hashAl(cert.getEncoded(), 
              HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
            if (areByteArraysEqual(certHash, b64.decode(ref.getDigestValue()))) {
              inHierVec = true;
              break;
            }
          }
        }

        // Doğrulama başarısızsa işlem durur ve 98 dönülür
        if (!inHierVec) {
          return 98;
        }
      }

      // UnsignedSignatureProperties alanındaki RevocationValues alanının
      // CRLValues ve OCSPValues altındaki elemanlar elde ediliyor.
      Vector crlVec = new Vector();
      Vector ocspVals = new Vector();
      Element elemRevVals = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "RevocationValues");
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevVals, xadesPrefix + "CRLValues")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "EncapsulatedCRLValue")) {
          CertificateList crl = new CertificateList();
          crl.decode(b64.decode(((Element)j).getTextContent()));
          crlVec.add(crl);
        }
      }
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevVals, xadesPrefix + "OCSPValues")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "EncapsulatedOCSPValue")) {
          OCSPResponse resp = new OCSPResponse();
          resp.decode(b64.decode(((Element)j).getTextContent()));
          ocspVals.add(resp);
        }
      }

      // CompleteRevocationRefs bölümündeki
      // CRL Referans ve OCSP Referans elemanları elde ediliyor.
      Vector crlRefs = new Vector();
      Vector ocspRefs = new Vector();
      Element elemRevRefs = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "CompleteRevocationRefs");
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevRefs, xadesPrefix + "CRLRefs")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "CRLRef")) {
          Element digestElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "DigestAlgAndValue");
          Element identifierElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "CRLIdentifier");

          XMLCRLRef crlRef = new XMLCRLRef();
          crlRef.setDigestMethod(
            XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestMethod").getAttribute("Algorithm"));
          // These CRL reference values are not trimmed, unlike the certificate references.
          // Surrounding whitespace in the element text makes the match fail, which gives 99.
          crlRef.setDigestValue(XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestValue").getTextContent());

          crlRef.setIssuer(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "Issuer").getTextContent());
          crlRef.setIssueTime(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "IssueTime").getTextContent());
          crlRef.setNumber(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "Number").getTextContent());

          crlRefs.add(crlRef);
        }
      }
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevRefs, xadesPrefix + "OCSPRefs")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "OCSPRef")) {
          Element digestElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "DigestAlgAndValue");
          Element identifierElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "OCSPIdentifier");

          XMLOCSPRef ocspRef = new XMLOCSPRef();
          ocspRef.setDigestMethod(
            XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestMethod").getAttribute("Algorithm"));
          ocspRef.setDigestValue(XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestValue").getTextContent());

          ocspRef.setProducedAt(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "ProducedAt").getTextContent());
          Element responderIdElem = XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "ResponderID");
          Element byKeyElem = XMLFabrikasi.getChildByName(responderIdElem, xadesPrefix + "ByKey");
          Element byNameElem = XMLFabrikasi.getChildByName(responderIdElem, xadesPrefix + "ByName");

          // ByKey and ByName are each copied only when present. Either one can be matched later.
          if (byKeyElem != null) {
            ocspRef.setResponderIdByKey(byKeyElem.getTextContent());
          }
          if (byNameElem != null) {
            ocspRef.setResponderIdByName(byNameElem.getTextContent());
          }

          ocspRefs.add(ocspRef);
        }
      }
      
      // Tüm CRL'lerin tutarlılığı kontrol ediliyor.
      // Kontrol için OID değeri 2.5.29.20 olan CRL numarası uzantısı kullanılıyor.
      for (CertificateList crl : (Vector<CertificateList>) crlVec) {
        boolean crlFound = false;
        for (XMLCRLRef ref : (Vector<XMLCRLRef>) crlRefs) {
          // The CRL number text and the LDAP form of the issuer must match the reference strings
          // exactly. Any exception raised while reading them ends in the outer catch and returns
          // 12.
          if (ref.getNumber().equals(crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20").getTurkishExplanation()) &&
            ref.getIssuer().equals(crl.gettbsCertList().getissuer().getLDAPStringRepresentation())) {
            // thisUpdate is read as UTCTime and compared with equals against the parsed IssueTime,
            // so the two must be the same instant.
            Date thisUpdate = (Date) ((UTCTime)crl.gettbsCertList().getthisUpdate().getValue()).getValue();
            Date refTime = parseTime(ref.getIssueTime());
            if (thisUpdate.equals(refTime)) {
              byte[] hashBytes = HashFabrikasi.hashAl(crl.getEncoded(), 
                HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
              if (areByteArraysEqual(hashBytes, b64.decode(ref.getDigestValue()))) {
                crlFound = true;
                break;
              }
            }
          }
        }
        if (!crlFound) {
          return 99;
        }
      }

      // Tüm OCSP yanıtları için özet, üretim tarihi ve sorumlu kimliği
      // başvuru listesi ile karşılaştırılır.
      for (OCSPResponse ocsp : (Vector<OCSPResponse>) ocspVals) {
        boolean ocspFound = false;
        for (XMLOCSPRef ref : (Vector<XMLOCSPRef>) ocspRefs) {
          // Each response is decoded again for every reference it is compared with.
          byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
          BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
          basicOCSPResponse.decode(basicOcspRespBytes);
          Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
          Date refProducedAt = parseTime(ref.getProducedAt());

          // Sorumlu kimliği isim değilse anahtar özeti olarak okunur
          String responderIdByKey = null;
          String responderIdByName = null;
          // The responder ID is either a Name or a key hash. When the cast to Name fails, the
          // catch reads it as an OctetString and compares its Base64 form with ByKey.
          try {
            Name byName = (Name)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
            responderIdByName = byName.getLDAPStringRepresentation();
          }
          catch(Exception e) {
            OctetString byKey = (OctetString)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
            responderIdByKey = b64.encodeToString((byte[]) byKey.getValue(), false);
          }
          boolean responderIdsEqual = false;
          if (responderIdByKey != null && responderIdByKey.equals(ref.getResponderIdByKey()))
            responderIdsEqual = true;
          else if (responderIdByName != null && responderIdByName.equals(ref.getResponderIdByName()))
            responderIdsEqual = true;
          // producedAt has to equal the referenced time exactly, and only then is the digest
          // compared.
          if (responderIdsEqual && producedAt.equals(refProducedAt)) {
            byte[] hashBytes = HashFabrikasi.hashAl(ocsp.getEncoded(), 
              HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
            if (areByteArraysEqual(hashBytes, b64.decode(ref.getDigestValue()))) {
              ocspFound = true;
              break;
            }
          }
        }
        if (!ocspFound) {
          return 99;
        }
      }

      // İmzadaki zaman damgası belirleniyor.
      Date tsDate = imzadakiZamanDamgasiniOku(xmldoc, imzaElem);

      // CRL listesindeki tüm CRL verilerinin imzalarının doğrulandığı ve
      // zaman damgası tarihinde geçerli olduğu kontrol edilir.
      for (CertificateList crl : (Vector<CertificateList>) crlVec) {
        boolean crlVerified = false;
        for (int i = 0; i < certVec.size(); i++) {
          Certificate cert = (Certificate)certVec.get(i);
          // Any certificate in the set whose subject equals the CRL issuer can verify the CRL. The
          // first one that verifies it and shows it valid at tsDate is enough.
          if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getsubject())) {
            if (CRLFabrikasi.verifyCRL(crl, cert) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
              crlVerified = true;
              break;
            }
          }          
        }
        if (!crlVerified) {
          return 96;
        }
      }

      // İmzalanmış OCSP yanıtları doğrulanır.
      for (OCSPResponse ocsp : (Vector<OCSPResponse>) ocspVals) {
        // OCSP yanıtının imzası doğrulanmalı ve üretim tarihi zaman damgası tarihinden önce olmamalı.
        // Sorumlu sertifikasının hiyerarşisi kök sertifikalara ulaşmalı. Sorumlu sertifikasında
        // noCheck uzantısı yoksa, sorumlu sertifikası mevcut CRL'lerle denetlenir.

        boolean ocspVerified = false;

        byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
        BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
        basicOCSPResponse.decode(basicOcspRespBytes);
        Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();

        // Both conditions are required: the response check must return 550, and producedAt must
        // not be earlier than tsDate. Otherwise ocspVerified stays false and the method returns
        // 94.
        if (550 == OCSPFabrikasi.verifyBasicOCSPResponse(basicOCSPResponse) && (producedAt.equals(tsDate) || producedAt.after(tsDate))) {
          Certificate responderCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);

          // Sertifikanın hiyerarşisi oluşturuluyor
          Vector ocspHierVec = getHierarchyFromSet(responderCert, certVec);
          if (ocspHierVec != null && ocspHierVec.size() != 0) {
            // En üstteki sertifikadan yola çıkılarak üst sertifikanın varsayımsal kök sertifikalar kümesinde
            // bulunup bulunmadığı kontrol ediliyor
            boolean ocspKokCertFound = false;
            byte[] ocspKokCertBytes = ((Certificate)ocspHierVec.get(ocspHierVec.size() - 1)).getEncoded();
            for (Certificate cert : (Vector<Certificate>) kokSertifikalar) {
              if (areByteArraysEqual(ocspKokCertBytes, cert.getEncoded())) {
                ocspKokCertFound = true;
                break;
              }
            }

            if (ocspKokCertFound) {
              boolean checkNeeded = false;
              Extensions exts = responderCert.gettbsCertificate().getextensions();
              // 1.3.6.1.5.5.7.48.1.5 is the OCSP no-check extension. When it is present, the
              // responder certificate skips the CRL check.
              Extension noCheckExt = exts.getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
              if (noCheckExt == null) {
                checkNeeded = true;
              }

              if (checkNeeded) {
                boolean crlVerified = false;
                boolean certNotInCrl = false;
                boolean crlForCertFound = false;
                for (CertificateList crl : (Vector<CertificateList>) crlVec) {
                  if (crl.gettbsCertList().getissuer().isEqualTo(responderCert.gettbsCertificate().getissuer())) {
                    crlForCertFound = true;
                    // Index 0 of ocspHierVec is the responder certificate and index 1 is its
                    // issuer, so the CRL must carry a valid signature under the issuer's key. This
                    // assumes the responder hierarchy has at least two entries.
                    if (CRLFabrikasi.verifyCRL(crl, (Certificate)ocspHierVec.get(1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
                      crlVerified = true;
                      // A null result means the certificate is not listed in this CRL.
                      if (CRLFabrikasi.isCertificateInCRL(responderCert, crl) == null) {
                        certNotInCrl = true;
                        break;
                      }
                    }
                  }
                }

                // The checks run in this order: no CRL from the responder's issuer gives 96, no
                // CRL that verifies and is valid at tsDate gives 96, and a valid CRL that lists
                // the responder gives 95.
                if (!crlForCertFound) {
                  return 96;
                }
                else if (crlForCertFound && !crlVerified) {
                  return 96;
                }
                else if (crlForCertFound && crlVerified && !certNotInCrl) {
                  return 95;
                }
              }

              ocspVerified = true;
            }
            else {
              return 92;
            }
          }
          else {
            return 92;
          }
        }

        if (!ocspVerified) {
          return 94;
        }
      }

      // Hiyerarşideki kök dışındaki her sertifikanın iptal durumu önce CRL'lerle,
      // CRL ile geçerliliği gösterilemezse OCSP yanıtlarıyla denetlenir.
      for (int i = 0; i < hierVec.size() - 1; i++) {
        boolean crlVerified = false;
        boolean certNotInCrl = false;
        boolean crlForCertFound = false;
        Certificate cert = (Certificate)hierVec.get(i);
        for (CertificateList crl : (Vector<CertificateList>) crlVec) {
          if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getissuer())) {
            crlForCertFound = true;
            // hierVec.get(i + 1) is the issuer of certificate i. The loop stops before the last
            // entry, so the root is never checked for revocation and i + 1 always stays in range.
            if (CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.get(i + 1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
              crlVerified = true;
              if (CRLFabrikasi.isCertificateInCRL(cert, crl) == null) {
                certNotInCrl = true;
                break;
              }
            }
          }
        }

        // A CRL from this issuer that does not verify or is not valid at tsDate ends with 96. If
        // no CRL from this issuer exists at all, the check falls through to the OCSP responses
        // instead.
        if (crlForCertFound && !crlVerified) {
          return 96;
        }

        // This also runs when a verified CRL lists the certificate. The certificate is then
        // accepted only if some OCSP response returns 560 for it.
        if (!certNotInCrl) {
          boolean certValid = false;
          boolean respForCertFound = false;
          for (OCSPResponse ocsp : (Vector<OCSPResponse>) ocspVals) {
            byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
            BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
            basicOCSPResponse.decode(basicOcspRespBytes);
            int ocspResult = OCSPFabrikasi.isCertificateValid(basicOCSPResponse, cert);
            // 560 counts as valid and 561 or 562 count as a response found but not valid. Any
            // other code moves on to the next response, so if none of them answers, the result is
            // 96.
            if (ocspResult == 560) {
              certValid = true;
              respForCertFound = true;
              break;
            }
            if (ocspResult == 561 || ocspResult == 562) {
              certValid = false;
              respForCertFound = true;
              break;
            }
            // Resetting both flags on every pass means that after a full loop without a break,
            // respForCertFound is false.
            certValid = false;
            respForCertFound = false;
          }
          if (!respForCertFound) {
            return 96;
          }
          if (!certValid) {
            return 95;
          }
        }
      }

      // The first CanonicalizationMethod in the document sets the algorithm for every subtree that
      // gets time-stamped.
      String canonicalizationMethodAlgorithm = ((Element) xmldoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
        "CanonicalizationMethod").item(0)).getAttribute("Algorithm");

      // İmzada SigAndRefsTimeStamp zaman damgası var mı?
      Element sigAndRefsTsElem = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "SigAndRefsTimeStamp");
      if (sigAndRefsTsElem != null) {
        Vector tbsBytesVec = new Vector();

        // Zaman damgalanan veri şu yapıların kanonik hallerinin sırayla birleştirilmesiyle oluşturulur:
        // 1. <ds:SignatureValue> yapısı.
        // 2. SigAndRefsTimeStamp elemanından önce gelen <xades:SignatureTimeStamp>,
        // <xades:CompleteCertificateRefs> ve <xades:CompleteRevocationRefs> yapıları.
        Element signatureValue = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignatureValue");
        // SignatureValue has to come first in tbsBytesVec, because the bytes are concatenated in
        // insertion order.
        byte[] svCanon = XMLFabrikasi.canonicalizeSubtree(signatureValue, canonicalizationMethodAlgorithm);
        tbsBytesVec.add(svCanon);

        // UnsignedSignatureProperties altındaki elemanlar sırayla geziliyor; SigAndRefsTimeStamp
        // bulununca içindeki zaman damgası alınıp döngüden çıkılıyor.
        byte[] timeStampBytes = null;
        // Siblings are visited in document order, and only the listed elements that come before
        // SigAndRefsTimeStamp are added. Elements after it never enter the time-stamped data.
        Node child = unsignedSP.getFirstChild();
        while (child != null) {
          if (child instanceof Element) {
            if (child.getNodeName().equals(xadesPrefix + "SigAndRefsTimeStamp")) {
              timeStampBytes = b64.decode(child.getTextContent());
              break;
            }
            else if (child.getNodeName().equals(xadesPrefix + "SignatureTimeStamp") ||
              child.getNodeName().equals(xadesPrefix + "CompleteCertificateRefs") ||
              child.getNodeName().equals(xadesPrefix + "CompleteRevocationRefs")) {
              byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(child, canonicalizationMethodAlgorithm);
              tbsBytesVec.add(canonBytes);
            }
          }
          child = child.getNextSibling();
        }

        // Toplanan byte dizeleri birleştiriliyor.
        byte[] tbsBytes = concatenateByteArrays(tbsBytesVec);

        // If concatenation gives no bytes, the method returns the same 12 as an unexpected error.
        if (tbsBytes == null) {
          return 12;
        }
        else {
          // Birleştirilen veri üzerinde SigAndRefsTimeStamp alanındaki zaman damgası doğrulanıyor.
          int sigAndRefTsSonuc = udi.zamanDamgasiDogrula(tbsBytes, timeStampBytes);

          // 707 is treated as success and returns 90. Any other code from the time-stamp check is
          // passed straight to the caller.
          if (sigAndRefTsSonuc != 707) {
            return sigAndRefTsSonuc;
          }
          else {
            return 90;
          }
        }
      }
      else {
        return 90;
      }
    }
    catch(Exception e) {
      // Any exception, including bad Base64, a missing element or a failed decode, returns 12.
      e.printStackTrace();
      return 12;
    }
  }

}
