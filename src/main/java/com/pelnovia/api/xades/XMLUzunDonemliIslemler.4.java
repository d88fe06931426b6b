package com.pelnovia.api.xades;

import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import java.util.Date;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUzunDonemliIslemler
{
  /**
   * Timestamps the canonicalized SignatureValue plus the qualifying elements after it, then
   * appends SigAndRefsTimeStamp and its TimeStampValidationData. Returns 11 on success, 12 on any
   * failure, or the timestamping status code.
   */
  private int imzayaDogrulamaReferansZamanDamgasiEkle(Document xmldoc, Element imzaElem, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola)
  {
    try {
      byte[] zdBytes = null;

      Base64 b64 = new Base64();

      // Kullanilacak xml tagleri icin prefix'ler tespit edilir ve sonraki islemlerde kullanilir
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
        "http://uri.etsi.org/01903/v1.3.2#",
        "QualifyingProperties");

      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
        "http://www.w3.org/2000/09/xmldsig#",
        "Signature");

      String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc,
        "http://uri.etsi.org/01903/v1.4.1#",
        "TimeStampValidationData");

      // Zaman damgasi alinacak veri: once ds:SignatureValue, ardindan
      // UnsignedSignatureProperties altinda varsa belgedeki sirasiyla
      // xades:SignatureTimeStamp, xades:CompleteCertificateRefs, xades:CompleteRevocationRefs

      Vector tbsBytesVec = new Vector();

      // SignatureValue'nun C14N uygulanmis halini al (ds:SignatureValue)
      Element signedInfo = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignedInfo");
      String canonMetod = XMLFabrikasi.getChildByName(signedInfo, dsigPrefix + "CanonicalizationMethod").getAttribute("Algorithm");

      Element signatureValue = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignatureValue");
      byte[] svCanon = XMLFabrikasi.canonicalizeSubtree(signatureValue, canonMetod);
      tbsBytesVec.add(svCanon);

      // UnsignedSignatureProperties altinda SignatureTimeStamp ve digerlerini bul
      Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS(
        "http://uri.etsi.org/01903/v1.3.2#",
        "UnsignedSignatureProperties").item(0);

      // The first UnsignedSignatureProperties in the whole document is used. If there is none, the
      // null dereference is caught and 12 is returned.
      Node child = unsignedSP.getFirstChild();
      while (child != null) {
        if (child instanceof Element) {
          if (child.getNodeName().equals(xadesPrefix + "SigAndRefsTimeStamp")) {
            // Only elements before the first SigAndRefsTimeStamp are covered, so anything after an
            // earlier one is left out of this timestamp.
            break;
          } else if (child.getNodeName().equals(xadesPrefix + "SignatureTimeStamp") ||
            child.getNodeName().equals(xadesPrefix + "CompleteCertificateRefs") ||
            child.getNodeName().equals(xadesPrefix + "CompleteRevocationRefs")) {
            // Each part uses the CanonicalizationMethod from SignedInfo, the same one used for
            // SignatureValue.
            byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(child, canonMetod);
            tbsBytesVec.add(canonBytes);
          }
        }
        child = child.getNextSibling();
      }

      // tbsBytesVec icerisindeki verileri birlestir.
      byte[] tbsBytes = concatenateByteArrays(tbsBytesVec);

      if (tbsBytes == null) return 12;

      zdBytes = udi.zamanDamgasiOlustur(tbsBytes, zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
      if (zdBytes == null) {
        // For status 32, the error returned by the server is reported instead of the status
        // itself.
        if (udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32) {
          return udi.zamanDamgasiSunucusundanDonenHatayiAl();
        } else {
          return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
        }
      }

      String idStr = null;
      Element sigAndRefsTimeStampElem = null;
      Element encapsulatedTimeStampElem = null;
      Element timeStampValidationDataElem = null;
      Element certificateValuesElem = null;
      Element revocationValuesElem = null;
      // SigAndRefsTimeStamp elementini olustur
      sigAndRefsTimeStampElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "SigAndRefsTimeStamp");
      // The Id comes from the current millisecond. The sleep below makes the next call get a later
      // value.
      idStr = "SigAndRefsTimeStamp-Id-" + new java.util.Date().getTime();
      // Coklu imzalarda elementlerin ayni milisaniye icerisinde ayni id'yi almamalari icin
      Thread.sleep(1);

      sigAndRefsTimeStampElem.setAttribute("Id", idStr);
      encapsulatedTimeStampElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedTimeStamp");
      encapsulatedTimeStampElem.setTextContent(b64.encodeToString(zdBytes, false));

      sigAndRefsTimeStampElem.appendChild(encapsulatedTimeStampElem);

      timeStampValidationDataElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.4.1#", xades141Prefix + "TimeStampValidationData");
      // This URI must reuse the same idStr so the validation data points to the new timestamp.
      timeStampValidationDataElem.setAttribute("URI", "#" + idStr);
      certificateValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertificateValues");
      revocationValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "RevocationValues");
      timeStampValidationDataElem.appendChild(certificateValuesElem);
      timeStampValidationDataElem.appendChild(revocationValuesElem);

      // SigAndRefsTimeStamp goes before TimeStampValidationData, and both go at the end.
      unsignedSP.appendChild(sigAndRefsTimeStampElem);
      unsignedSP.appendChild(timeStampValidationDataElem);

      return 11;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return 12;
    }
  }

  private UzunDonemliIslemler udi;
}
