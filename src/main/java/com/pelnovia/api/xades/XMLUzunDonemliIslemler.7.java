package com.pelnovia.api.xades;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.RevokedCertificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Bu sınıf üzerinde çalışılan ETSI XAdES formatındaki XML imzalarına zaman damgası eklemeyi ve zaman damgasını doğrulamayı sağlar.
 * </p>
 * 
 */
public class XMLUzunDonemliIslemler {
    private int zdDurumKontrolu = 3;
    private Vector kokSertifikalar;
    private UzunDonemliIslemler udi;

    /**
    * imzayaZamanDamgasiEkle metodu XML dosyasındaki mevcut imzaya zaman damgası ekler.
    * Zaman damgası verisiyle birlikte zaman damgasını oluşturan sertifikanın hiyerarşisindeki sertifikalar ve
    * bu sertifikalara ait CRL'ler de eklenir.
    * @param xmldoc Zaman damgasının ekleneceği doküman nesnesi.
    * @param zdSunucuAdresi Zaman damgası sunucusunun adresi.
    * @param zdKullaniciAdi Zaman damgası sunucusuna bağlanmak için kullanıcı adı.
    * @param zdParola Zaman damgası sunucusuna bağlanmak için parola.
    * @param signIndex Eklenecek imzanın döküman içindeki sıra numarası. 
    * @return Zaman damgası ekleme işleminin durum kodu.
    */
    public int imzayaZamanDamgasiEkle(Document xmldoc, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola, int signIndex) {
       try {
           Base64 b64 = new Base64();
           String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
           String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
           String xades141Prefix = "xades141:";
           String timestampCanonicalizationMethodAlgorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"; //Zaman damgasının imza değeri üzerinde alınacaktır.
           
           Element signatureTimeStamp = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"SignatureTimeStamp");
           
           Element canonicalizationMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix+"CanonicalizationMethod");
           canonicalizationMethod.setAttributeNS("", "Algorithm", timestampCanonicalizationMethodAlgorithm);

           String idStr = "SignatureTimeStamp-Id-" + (new java.util.Date()).getTime();
           // The Id comes from the millisecond clock. Sleeping 1 ms after reading it means the
           // next call in this thread reads a later millisecond, so two time stamps added back to
           // back do not share an Id.
           Thread.sleep(1);
           signatureTimeStamp.setAttribute("Id", idStr);

           Element imzaElem = (Element) xmldoc.getElementsByTagName(dsigPrefix+"Signature").item(signIndex);
           NodeList nlSigChildren = imzaElem.getChildNodes();
           
           Node ndSignatureValue = null; // kanonikleştirme uygulanacak alan...
           Node ndObjectValue = null;
           Node qProp = null;
           String signatureValue = null;
           for(int i = 0 ; i < nlSigChildren.getLength(); i++){
               String prefix = "";
               if(nlSigChildren.item(i).getPrefix() != null){
                   prefix = nlSigChildren.item(i).getPrefix() + ":";
               }
               // Each child's name is compared using that child's own prefix, so SignatureValue
               // and Object are found whatever prefix the document uses for xmldsig.
               if(nlSigChildren.item(i).getNodeName().equals(prefix+"SignatureValue")){
                   ndSignatureValue = nlSigChildren.item(i);
                   signatureValue = ndSignatureValue.getTextContent();
               }
               if (nlSigChildren.item(i).getNodeName().equals(prefix+"Object")){
                   ndObjectValue = nlSigChildren.item(i);
                   if(ndObjectValue != null){
                       qProp = ndObjectValue.getFirstChild(); // QualifyingProperties
                   }
               }
           }
           // signatureValue is set only together with ndSignatureValue, so this check also
           // guarantees a node to canonicalize. Returns 33 when the Signature has no
           // SignatureValue child.
           if(signatureValue == null)
               return 33;// İmza değerine ulaşılamadı...

           // This uses the inclusive c14n algorithm that is also written into
           // CanonicalizationMethod above. Changing one without the other breaks verification.
           byte[] canonXmlBytes = XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, timestampCanonicalizationMethodAlgorithm);
           // The time stamp covers only the canonicalized SignatureValue element, not the whole
           // signature. The verify method must canonicalize that same node with the same
           // algorithm, or the digests will not match.
           byte[] zdBytes = udi.zamanDamgasiOlustur(canonXmlBytes, zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
           if(zdBytes == null){
               // Status 32 means the server answered with an error. In that case the server's own
               // error code is returned instead of 32. Any other failure returns the creation
               // status itself.
               if (udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32)
                  return udi.zamanDamgasiSunucusundanDonenHatayiAl();
               else
                   return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
           }
           Element encapsulatedTimeStamp = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"EncapsulatedTimeStamp");
           encapsulatedTimeStamp.setTextContent(b64.encodeToString(zdBytes, false));

           signatureTimeStamp.appendChild(canonicalizationMethod);
           signatureTimeStamp.appendChild(encapsulatedTimeStamp);

           Certificate zdCert = new Certificate();
           zdCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));
           
           // An empty hierarchy means the time stamp certificate could not be chained to any
           // configured root. Nothing is added to the document in that case.
           Vector hierVec = this.getHierarchyFromSet(zdCert, this.kokSertifikalar);
           if(hierVec.isEmpty())
               return 710;
           
           Element tSValidationDataElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.4.1#", xades141Prefix+"TimeStampValidationData");
           // This URI ties the validation data to the SignatureTimeStamp through its Id. The
           // verify method compares it with "#" plus that Id, so both must keep the same format.
           tSValidationDataElem.setAttribute("URI", "#"+idStr);
           
           Element certValsElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"CertificateValues");
           // The loop starts at 1, so element 0 (the time stamp certificate itself) is not written
           // here. For a chain [ts, intermediate, root], only intermediate and root are embedded.
           for(int i = 1; i < hierVec.size(); i++){
               Element x509CertElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"EncapsulatedX509Certificate");
               x509CertElem.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
               Certificate cert = (Certificate) hierVec.elementAt(i);
               x509CertElem.setTextContent(b64.encodeToString(cert.getEncoded(), false));
               certValsElem.appendChild(x509CertElem);
           }
           
           RevokedCertificate revcert;               
           Element revocationValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"RevocationValues");
           Element crlValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"CRLValues");
           // The loop stops one short of the end because the CRL of element i is verified with the
           // key of element i+1. A three-element chain [ts, intermediate, root] downloads two
           // CRLs, one for ts and one for intermediate. The root's CRL is never fetched.
           for(int i = 0; i < hierVec.size()-1; i++){
                // Returns 89 if a CRL cannot be downloaded, 719 if it does not verify against the
                // next certificate or is not current, and 721 if the certificate is listed in it.
                // Each return happens before any element is attached, so the document is left
                // unchanged.
                CertificateList crl = CRLFabrikasi.downloadCRL((Certificate)hierVec.elementAt(i));
                if(crl == null)
                    return 89;
                if(!CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.elementAt(i+1)) || !CRLFabrikasi.isCRLUptoDate(crl))
                    return 719;                
                if((revcert = CRLFabrikasi.isCertificateInCRL((Certificate) hierVec.elementAt(i), crl)) != null)
                    return 721;

                Element crlVal = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"EncapsulatedCRLValue");
                crlVal.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                crlVal.setTextContent(b64.encodeToString(crl.getEncoded(), false));
                crlValuesElem.appendChild(crlVal);
           }
           revocationValuesElem.appendChild(crlValuesElem);

           tSValidationDataElem.appendChild(certValsElem);
           tSValidationDataElem.appendChild(revocationValuesElem);

           if(qProp != null){
               Node usProp = qProp.getChildNodes().item(1); // unsigned properties
               if(usProp == null){
                   Element UPElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"UnsignedProperties");
                   Element USProperties = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"UnsignedSignatureProperties");
                   // SignatureTimeStamp must be appended before TimeStampValidationData. The
                   // verify method looks at the time stamp's next sibling for the validation data.
                   // The same order is kept in all three insertion branches.
                   USProperties.appendChild(signatureTimeStamp);
                   USProperties.appendChild(tSValidationDataElem);
                   UPElement.appendChild(USProperties);
                   qProp.appendChild(UPElement);
               } else {
                   Node ussProp = usProp.getChildNodes().item(0); // unsigned signature properties
                   if(ussProp == null){
                       Element USProperties = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"UnsignedSignatureProperties");
                       USProperties.appendChild(signatureTimeStamp);
                       USProperties.appendChild(tSValidationDataElem);
                       usProp.appendChild(USProperties);
                       qProp.appendChild(usProp);
                   } else {
                       ussProp.appendChild(signatureTimeStamp);
                       ussProp.appendChild(tSValidationDataElem);
                   }
               }
           }
           xmldoc.normalizeDocument();

           return 30; 
       } catch (Exception exc) {
           exc.printStackTrace();
           return 12; // bilinmeyen hata...
       }
    }
    
    /**
    * İmzadaki zaman damgasını doğrular
    * @param xmldoc Zaman damgasının bulunacağı doküman
    * @param signIndex Dökümandaki imzanın numarası
    * @return Doğrulama işleminin durum kodu.
    */
    public int imzadakiZamanDamgasiniDogrula(Document xmldoc, Integer signIndex) {
       try {
           Base64 b64 = new Base64();
           String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
           String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
           String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.4.1#", "TimeStampValidationData");
           String signatureValue = "";
           
           Element imzaElem = (Element) xmldoc.getElementsByTagName(dsigPrefix+"Signature").item(signIndex);
           imzaElem.getChildNodes();
           
           Node ndSignatureValue = null,
                ndObjectValue = null,
                qProp = null,
                timeStamp = null,
                timeStampValData = null;

           List zdVec = this.imzadakiZamanDamgasiDegerleriniBul(xmldoc, signIndex);
           if(zdVec != null){
               for(int i = 0; i < zdVec.size(); i++){
                    Node n = (Node)zdVec.get(i);
                    if(n.getNodeName().equals(xadesPrefix+"SignatureTimeStamp"))
                        timeStamp = n;
                    else if(n.getNodeName().equals(xades141Prefix+"TimeStampValidationData"))
                        timeStampValData = n;
                    else if(n.getNodeName().equals(dsigPrefix+"SignatureValue"))
                        ndSignatureValue = n;
               }
               if(timeStamp == null)
                   return 704;
               
               Element sigTS = (Element)timeStamp;
               Element canonMethodTS = XMLFabrikasi.getChildByName(sigTS, dsigPrefix+"CanonicalizationMethod");
               Element encapsulatedTS = XMLFabrikasi.getChildByName(sigTS, xadesPrefix + "EncapsulatedTimeStamp");
               if(encapsulatedTS == null)
                   return 709;
               byte[] zdBytes = b64.decode(encapsulatedTS.getTextContent());
               
               if(ndSignatureValue == null)
                   return 704;
               
               // The algorithm from the time stamp's own CanonicalizationMethod, when present,
               // takes precedence. Only without it is the one read from the document used.
               String canonicalizationMethodAlgorithm = ((Element)xmldoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod").item(signIndex)).getAttribute("Algorithm");
               if(canonMethodTS != null)
                   canonicalizationMethodAlgorithm = canonMethodTS.getAttribute("Algorithm");
               byte[] canonXmlBytes = XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, canonicalizationMethodAlgorithm);
               
               Certificate tsCert = new Certificate("tsCert");
               tsCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));
               
               UzunDonemliIslemler udiTS = new UzunDonemliIslemler();
               // A separate instance reads the time stamp's generation time. That time is the
               // reference date for every CRL and OCSP check below. The same instance is later
               // given the chain certificates and performs the final verification.
               Date tsDate = udiTS.zamanDamgasiZamaniOku(zdBytes);
               
               Vector certVec = new Vector(), crlVec = new Vector(), ocspVals = new Vector();
               // Mode 3 (the field's default) validates from the certificates, CRLs and OCSP
               // responses embedded in the document. Mode 2 checks status online, and result 725
               // means continue. Any other value builds the chain from the root set alone.
               if(this.zdDurumKontrolu == 3){
                   Element tsValData = (Element)timeStampValData;
                   if(sigTS.getNextSibling() != null && !sigTS.getNextSibling().getNodeName().equals(xades141Prefix+"TimeStampValidationData")
                           && !tsValData.getAttribute("URI").equals("#"+sigTS.getAttribute("Id"))){
                       return 706;
                   }
                   Element certVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix+"CertificateValues");
                   // If the CertificateValues inside TimeStampValidationData has no children, the
                   // one directly under the enclosing parent element is used instead.
                   if(!certVals.hasChildNodes()){
                       Element unsignedProperties = (Element)tsValData.getParentNode();
                       certVals = XMLFabrikasi.getChildByName(unsignedProperties, xadesPrefix+"CertificateValues");                   
                   }
                   if(certVals != null){
                       Vector children = XMLFabrikasi.getChildrenByName(certVals, xadesPrefix+"EncapsulatedX509Certificate");
                       for(Object o: children){
                           Certificate cert = new Certificate("shsCert");
                           cert.decode(b64.decode(((Element)o).getTextContent()));
                           certVec.add(cert);
                       }
                   }

                   Element revVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix+"RevocationValues");
                   // RevocationValues uses the same fallback to the parent element as
                   // CertificateValues above.
                   if(!revVals.hasChildNodes()){
                       Element unsignedProperties = (Element)tsValData.getParentNode();
                       revVals = XMLFabrikasi.getChildByName(unsignedProperties, xadesPrefix+"RevocationValues");                   
                   }
                   Element crlVals = XMLFabrikasi.getChildByName(revVals, xadesPrefix + "CRLValues");
                   if(crlVals != null){
                       Vector children = XMLFabrikasi.getChildrenByName(crlVals, xadesPrefix + "EncapsulatedCRLValue");
                       for(Object o: children){
                           CertificateList crl = new CertificateList();
                           crl.decode(b64.decode(((Element)o).getTextContent()));
                           crlVec.add(crl);
                       }
                   }
                   Vector children = XMLFabrikasi.getChildrenByName(revVals, xadesPrefix + "OCSPValues");
                   for(Object o: children){
                       Vector ocspValues = XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "EncapsulatedOCSPValue");
                       for(Object j: ocspValues){
                           OCSPResponse resp = new OCSPResponse();
                           resp.decode(b64.decode(((Element)j).getTextContent()));
                           ocspVals.add(resp);
                       }
                   }
                   
                   // Kullanılan CRL'lerin verilerinin kendi içerisinde tutarli olup olmadığına bakılıyor ve zaman damgasının bulunduğu zamana göre güncel olup olmadığı kontrol edilmekte...
                   Iterator itcrl = crlVec.iterator();
                   while (itcrl.hasNext()){
                       CertificateList crl = (CertificateList) itcrl.next();
                       boolean crlVerified = false;
                       // CRL'yi yayımlayan sertifika verilen sertifikalar arasında aranıyor...
                       for( int i = 0; i < certVec.size(); i++ ) {
                           Certificate cert = (Certificate) certVec.get(i);
                           if ( ! ( crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getsubject()) ) )
                               continue;
                           if ( ! CRLFabrikasi.verifyCRL(crl, cert) || ! CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate) )
                               continue;
                           crlVerified = true;
                           break;
                       }
                       if (! crlVerified) {
                           return 719;
                       }
                   }

                   /*
                    * Zaman damgasını oluşturan sertifikanın hiyerarşisi verilen sertifikalardan oluşturuluyor.
                    */
                   Vector hierVec = this.getHierarchyFromSet(tsCert, certVec);
                   if(hierVec == null || hierVec.isEmpty())
                       return 710;
                   
                   // Verilen ocsp bilgilerinin hepsinde hiyerarşi kontrolü yapıyoruz.
                   Iterator itocsp = ocspVals.iterator();
                   while(itocsp.hasNext()){
                       OCSPResponse ocsp = (OCSPResponse)itocsp.next();
                       boolean ocspVerified = false;
                       byte[] basicOcspRespBytes = (byte[])ocsp.getResponseBytes().getResponse().getValue();
                       BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
                       basicOCSPResponse.decode(basicOcspRespBytes);
                       Date producedAt = (Date)basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
                       // Üretim tarihinin zd zamanından daha sonra olduğunu kontrol ediyoruz.
                       for(int i = 0; i < hierVec.size(); i++){
                            Certificate cert = (Certificate)hierVec.get(i);
                            OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);
                            if(550 == OCSPFabrikasi.verifyBasicOCSPResponse(basicOCSPResponse))
                                if(producedAt.after(tsDate)){
                                    ocspVerified = true;
                                    break;
                                }
                       }
                       if(ocspVerified == false){
                           return 712;
                       }

                   }
                   /*
                    * Hiyerarşideki her sertifikanın iptal durumu CRL ya da OCSP bilgileriyle kontrol ediliyor 
                    */
                   loop:for(int i = 0; i < hierVec.size() - 1; i++){
                            boolean crlVerified = false;
                            boolean certNotInCrl = false;
                            boolean crlForCertFound = false;
                            boolean certValid = false;
                            boolean respForCertFound = false;
                            Certificate cert = (Certificate)hierVec.get(i);
                            itcrl = crlVec.iterator();
                            while(itcrl.hasNext()){
                                CertificateList crl = (CertificateList)itcrl.next();
                                if(crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getissuer())){
                                    crlForCertFound = true;
                                    if(CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.get(i+1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)){
                                        crlVerified = true;
                                        if(CRLFabrikasi.isCertificateInCRL(cert, crl) == null){
                                            certNotInCrl = true;
                                        } else {
                                            return 721; // sertifika iptal edilmiş
                                        }
                                    }
                                }
                            }
                            // This branch runs when no CRL from the issuer exists, or when one
                            // verified. It falls back to OCSP if that verified CRL did not clear
                            // the certificate. If CRLs from the issuer exist but none verifies,
                            // the result is 719.
                            if(!crlForCertFound || crlVerified){
                                if(certNotInCrl)
                                    continue loop; // yeni sertifikaya geç...
                                // OCSP değerlerine bak...
                                Iterator itocsp1 = ocspVals.iterator();
                                while(itocsp1.hasNext()){
                                    OCSPResponse ocsp = (OCSPResponse)itocsp1.next();
                                    byte[] basicOcspRespBytes = (byte[])ocsp.getResponseBytes().getResponse().getValue();
                                    BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
                                    basicOCSPResponse.decode(basicOcspRespBytes);
                                    // 560 is treated as good, and 561 or 562 as not good, which
                                    // returns 710. Any other result moves on to the next response.
                                    // If no response answers, the result is 713.
                                    int ocspResult = OCSPFabrikasi.isCertificateValid(basicOCSPResponse, cert);
                                    if(ocspResult == 560){
                                        certValid = true;
                                        respForCertFound = true;
                                        break;
                                    }
                                    else if(ocspResult == 561 || ocspResult == 562){
                                        certValid = false;
                                        respForCertFound = true;
                                        break;
                                    } else {
                                        certValid = false;
                                        respForCertFound = false;
                                    }
                                }
                                if(respForCertFound == false) // hata!
                                    return 713;
                                if(certValid == false) // hata! hiyerarşideki sertifika geçerli değil!
                                    return 710;
                            } else {
                                return 719;
                            }
                   }
               }
               else if(this.zdDurumKontrolu == 2) { // Çevrimiçi sertifika durum kontrolü
                   certVec = this.kokSertifikalar;
                   int certDurumSonuc = this.zdCevrimiciSertifikaDurumKontrolu(tsCert, tsDate);
                   if(certDurumSonuc != 725)
                       return certDurumSonuc;
               }
               else {// Diğer durumlarda yalnızca kök sertifikalar kullanılır.
                   certVec = this.kokSertifikalar;
               }
               
               //zd hiyerarşisi çıkartılıyor...
               Vector hierVec = this.getHierarchyFromSet(tsCert, certVec);
               if(hierVec == null || hierVec.isEmpty())
                   return 710;
               
               // signature time-stamp zaman damgasının oluşturulduğu sertifikanın geçerli kök sertifikalar arasında olup olmadığı kontrol ediliyor
               boolean kokCertFound = false;
               // The last chain element must be byte-for-byte equal to one of the configured
               // roots. Otherwise the result is 710.
               byte[] kokCertBytes = ((Certificate)hierVec.get(hierVec.size()-1)).getEncoded();
               Iterator itcert = this.kokSertifikalar.iterator();
               while(itcert.hasNext()){
                   Certificate cert = (Certificate)itcert.next();
                   if(areByteArraysEqual(kokCertBytes, cert.getEncoded())){
                       kokCertFound = true;
                       break;
                   }
               }
               if(kokCertFound == false)
                       return 710;
               
               // Every certificate in certVec is registered before verification, so the final
               // check can build the signer's chain from them.
               itcert = certVec.iterator();
               while(itcert.hasNext()){
                   Certificate cert = (Certificate)itcert.next();
                   udiTS.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(cert.getEncoded());
               }

               // The final result is the time stamp verification over the freshly canonicalized
               // SignatureValue bytes.
               int res = udiTS.zamanDamgasiDogrula(canonXmlBytes, zdBytes);
               return res;
           }           
           else {
               return 704; // zaman damgası bulunamadı...
           }
       } catch (Exception ex){
           ex.printStackTrace();
            return 12; // bilinmeyen hata...
      }
    }
}
