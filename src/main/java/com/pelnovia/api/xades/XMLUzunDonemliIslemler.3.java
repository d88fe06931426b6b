package com.pelnovia.api.xades;
import com.pelnovia.api.OCSPException;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.CRLDistributionPoints;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.DistributionPoint;
import com.pelnovia.x509.DistributionPointName;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
    XAdES imzalara zaman damgası ekler,
    ESHS sertifikaları, bunlara ait iptal ve geçerlilik doğrulama verilerini,
    XAdES imzalara ekler

*/
public class XMLUzunDonemliIslemler {

    private String referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
    private Vector kokSertifikalar;
    private int baglantiZamanAsimiSaniyesi;

    /**
     * Embeds the chain certificates, OCSP responses and CRLs into the first
     * UnsignedSignatureProperties, optionally adding a timestamp, and modifies xmldoc in place.
     * Returns 80 on success and 83 if a certificate chain cannot be built. Returns 719 for a CRL
     * that fails verification or is not current, 721 for a revoked certificate and 12 for other
     * failures. A failing timestamp's code is passed through. On early returns the document may
     * already be partly changed.
     */
    public int imzayaESHSSertifikaVeDogrulamaVerileriniEkle(Document xmldoc, Element imzaElem, boolean zamanDamgasiEkle, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola) {
        try {
            String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
            String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");

//            preparing data for later use
            //  get uri to bes digest method
            String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
            // A null field falls back to the default here, so the equals calls below cannot throw.
            if (referansHashAlgoritmasi == null)
                 referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
            // An OID matching none of these branches keeps the SHA-256 URI set above.
            if (referansHashAlgoritmasi.equals("1.3.14.3.2.26"))
                digestMethodURI = "http://www.w3.org/2000/09/xmldsig#sha1";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.4"))
                digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha224";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.1"))
                digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.2"))
                digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.3"))
                digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha512";
            // no digest method uri for this algorithm
            else if (referansHashAlgoritmasi.equals("1.0.10118.3.0.55"))
                digestMethodURI = "";

            Base64 b64 = new Base64();
            Certificate signerCert = getCertificateOfSignature(xmldoc);
//          getting up to root chain for signer cert
            Vector hierVec = getHierarchyFromSet(signerCert, kokSertifikalar);

//          fatal error is hier vector cannot be obtained
            if (hierVec == null || hierVec.size() == 0)
                return 83;


//          creating xades elements
            Element revocationValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "RevocationValues");
            Element crlValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLValues");
            Element ocspValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPValues");

            Element completeRevocationRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteRevocationRefs");
            Element CRLRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRefs");
            Element ocspRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRefs");

            Element completeCertificateRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteCertificateRefs");
            Element certRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertRefs");

            OCSPResponse ocspResponse = null;
            Vector<Certificate> certsToBeCheckedByCrl = new Vector<>();
            Vector<Certificate> issuersForCrlCheck = new Vector<>();


//          each certificate at index k is checked via ocsp/crl
//          with its issuer at index k + 1
            Certificate ocspCert = null;
            Vector<Certificate> ocspRespHierVec = null;
            Vector<Certificate> ocspRespHierVecWithOcspRes = new Vector<>();

//          copying the chain into a new vector so that
//          hierVec itself stays unchanged
            for(int j = 0;j<hierVec.size();j++){
                // This copy later also receives each responder certificate. It feeds
                // CertificateValues and CertRefs, where index 0, the signer certificate, is
                // skipped.
                ocspRespHierVecWithOcspRes.add((Certificate) hierVec.elementAt(j));
            }

            // Only positions 0 to size-2 are queried, because the last chain element is the root
            // and has no issuer in the chain. A one-element chain makes no OCSP or CRL query at
            // all.
            for (int k = 0; k < hierVec.size() - 1; k++) {
//              getting ocsp response
                boolean ocspException = false;
                try {
                    // The root set is handed to the OCSP helper before each query.
                    OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);
                    ocspResponse = OCSPFabrikasi.sertifikaOCSPSorgusuYapTumCevabiVer((Certificate) hierVec.elementAt(k), (Certificate) hierVec.elementAt(k + 1), 60, "2.16.840.1.101.3.4.2.1");
                } catch (OCSPException ex) {
                    // An OCSP failure is not fatal. The certificate is queued for a CRL check
                    // below instead.
                    ocspException = true;
                }

                BasicOCSPResponse basicOCSPResponse = null;
                if (!ocspException) {
//                  creating encapsulated ocsp value element
                    Element encOcspElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedOCSPValue");
                    encOcspElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                    encOcspElement.setTextContent(b64.encodeToString(ocspResponse.getEncoded(), false));

                    // The parent's text content is the concatenation of all Base64 values added so
                    // far. This containment test keeps an identical OCSP response from being
                    // embedded or referenced twice.
                    if (!ocspValuesElement.getTextContent().contains(encOcspElement.getTextContent())) {
                        ocspValuesElement.appendChild(encOcspElement);

                        Element ocspRefElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRef");
//                      getting basic ocsp response for producetAt value and responderId value
                        byte[] basicOcspRespBytes = (byte[])ocspResponse.getResponseBytes().getResponse().getValue();
                        basicOCSPResponse = new BasicOCSPResponse();
                        basicOCSPResponse.decode(basicOcspRespBytes);

                        // ProducedAt comes from the decoded basic response and becomes the
                        // OCSPIdentifier time.
                        Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();

                        String responderIdByKey = null;
                        String responderIdByName = null;
                        // ResponderID is either a Name or a key hash. The cast to Name throws for
                        // the key-hash form, and the catch then reads the same value as an
                        // OctetString.
                        try {
                            Name byName = (Name)(basicOCSPResponse.getTbsResponseData().getResponderId().getValue());
                            responderIdByName = byName.getLDAPStringRepresentation();
                        } catch (Exception e) {
                            OctetString byKey = (OctetString)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
                            responderIdByKey = b64.encodeToString((byte[])byKey.getValue(), false);
                        }
                        // The digest is taken over exactly the bytes encapsulated above, so the
                        // reference matches the embedded value.
                        byte[] ocspHashBytes = HashFabrikasi.hashAl(ocspResponse.getEncoded(), "2.16.840.1.101.3.4.2.1");
//                      creating ocsp identifier element
                        Element ocspIdElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPIdentifier");
                        Element responderIDElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ResponderID");
                        // ByKey wins if it is set. If neither form could be read, the whole call
                        // fails with 12.
                        if (responderIdByKey != null) {
                            Element byKeyElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByKey");
                            byKeyElem.setTextContent(responderIdByKey);
                            responderIDElem.appendChild(byKeyElem);
                        } else if (responderIdByName != null) {
                            Element byNameElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByName");
                            byNameElem.setTextContent(responderIdByName);
                            responderIDElem.appendChild(byNameElem);
                        } else
                            return 12;
                        Element producedAtElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ProducedAt");
                        producedAtElem.setTextContent(formatTime(producedAt));
                        ocspIdElem.appendChild(responderIDElem);
                        ocspIdElem.appendChild(producedAtElem);
//                      creating digetsAlgAndValue element
//                      has xmldsig namespace
                        Element digestAlgAndValueElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
                        Element digestMethodElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
                        digestMethodElem.setAttribute("Algorithm", digestMethodURI);
                        Element digestValueElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
                        digestValueElem.setTextContent(b64.encodeToString(ocspHashBytes, false));
                        digestAlgAndValueElem.appendChild(digestMethodElem);
                        digestAlgAndValueElem.appendChild(digestValueElem);

//                      creating ocsp ref element
                        ocspRefElem.appendChild(ocspIdElem);
                        // In OCSPRef, OCSPIdentifier comes first and DigestAlgAndValue second, as
                        // XAdES orders them.
                        ocspRefElem.appendChild(digestAlgAndValueElem);

                        ocspRefsElement.appendChild(ocspRefElem);
                    }
                }

//              puttin certificate in a vector which will be checked via crl
                if(ocspException){
                    certsToBeCheckedByCrl.add((Certificate) hierVec.elementAt(k));
                }

                if(!ocspException){
                    ocspCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);
                    ocspRespHierVecWithOcspRes.add(ocspCert);
                    // Responder certificates with the OCSP no-check extension are not checked
                    // further. Any other responder certificate is queued for a CRL check against
                    // its own issuer.
                    Extension ocspNoCheckExtVal = ocspCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
                    if (ocspNoCheckExtVal == null) {
                //      again getting up to root chain for issuer of signer cert of ocsp response in order to get crl
                        ocspRespHierVec = getHierarchyFromSet(ocspCert, kokSertifikalar);
                        if (ocspRespHierVec == null || ocspRespHierVec.isEmpty())
                            return 83;

//                              certificate is the child of issuer of signer of ocsp response
                        Certificate issuerCert = ocspRespHierVec.elementAt(1);
                        // Issuers are compared by their full DER encoding. Only the first
                        // responder certificate under a given issuer is queued for a CRL check, so
                        // each issuer's CRL is fetched and embedded once.
                        boolean isExistingIssuer = false;
                        for (Certificate cert : issuersForCrlCheck) {
                            if (areByteArraysEqual(cert.getEncoded(), issuerCert.getEncoded())) {
                                isExistingIssuer = true;
                                break;
                            }
                        }
                        if (!isExistingIssuer) {
                            // These two vectors grow together, so the certificate at index i is
                            // paired with its CRL issuer at the same index when the CRL is
                            // verified below.
                            certsToBeCheckedByCrl.add(ocspCert);
                            issuersForCrlCheck.add(issuerCert);
                        }
                    }
                }
            }

            // now deal with certs in certsToBeCheckedByCrl Vector which must be
            // checked with CRL

//          for every certificate that needs to checked via crl
            for (int i = 0; i < certsToBeCheckedByCrl.size(); i++) {

                
                Certificate tempCert = certsToBeCheckedByCrl.elementAt(i);
//                  get a crldp extension
                Extensions exts = tempCert.gettbsCertificate().getextensions();
                Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
                // A certificate queued for a CRL check with no CRL distribution points extension
                // fails the whole call with 12.
                if (crldpExt == null)
                    return 12;
                byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
                CRLDistributionPoints crldps = new CRLDistributionPoints();
                crldps.decodeExtVal(crldpBytes);
                Vector distPointVec = crldps.getDistributionPoints();

                boolean crlFound = false;
//                  for every distribution point inside crldp extension
                for (Iterator dpIter = distPointVec.iterator(); !crlFound && dpIter.hasNext();) {
                    DistributionPoint dp = (DistributionPoint) dpIter.next();
                    DistributionPointName dpn = dp.getDistributionPointName();
                    Vector dpnVec = dpn.getFullName();

//                  for every general name inside distribution point
                    for (int k = 0; k < dpnVec.size(); k++) {
                        GeneralName gn = (GeneralName) (GeneralName) dpnVec.elementAt(k);
                        // Only general names carrying a non-empty URI are fetched. Other name
                        // forms are skipped.
                        if (gn.getURI() != null && gn.getURI().length() > 0) {
//                          get crl from the address
                            String crlAddress = gn.getURI();
                            try {
//                              get connecttion to crl door
                                URL url = new URL(crlAddress);
                                URLConnection urlC = url.openConnection();
                                // A zero or negative setting leaves the URLConnection defaults in
                                // place. Seconds are converted to milliseconds, for example 15
                                // becomes 15000.
                                if (baglantiZamanAsimiSaniyesi > 0) {
                                    urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
                                    urlC.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
                                }
                                InputStream is = urlC.getInputStream();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                int oneChar;

//                              start downloading
                                while ((oneChar = is.read()) != -1) {
                                    baos.write(oneChar);
                                }
                                is.close();
                                baos.close();
                                byte[] crlBytes = baos.toByteArray();
                                CertificateList crl = new CertificateList("crl");

//                              the downloaded crl must be
                                //  decodable, up-to-date and
                                //  validated against its issuer certificate
                                crl.decode(crlBytes);
                                // A CRL that fails signature verification or is not current ends
                                // the whole call with 719. Other URIs are not tried, because the
                                // return escapes the try block.
                                if (!CRLFabrikasi.verifyCRL(crl, issuersForCrlCheck.elementAt(i)) || !CRLFabrikasi.isCRLUptoDate(crl))
                                    return 719;
                                crlFound = true;
                                // check whether certificate to be verified is in this crl
                                RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
                                // A revoked certificate ends the whole call with 721, and nothing
                                // further is added to the document.
                                if (revcert != null)
                                    return 721;
                                else {
//                                  creating encapsulated crl value element
                                    Element ecvElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedCRLValue");
                                    ecvElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                                    if (crlBytes == null)
                                        return 89;
                                    ecvElement.setTextContent(b64.encodeToString(crlBytes, false));
                                    // The same containment test keeps a CRL downloaded for several
                                    // certificates from being embedded or referenced twice.
                                    if (!crlValuesElement.getTextContent().contains(ecvElement.getTextContent())) {
                                        crlValuesElement.appendChild(ecvElement);

//                                  creating crl refence element, child of complete revocation refs element
                                        Element CRLRefElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRef");
                                        Element CRLIdentifierElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLIdentifier");

//                                      creating child CRLIdentifier Elements
                                        Element CRLIdentifierIssuerElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Issuer");
                                        CRLIdentifierIssuerElement.setTextContent(crl.gettbsCertList().getissuer().getLDAPStringRepresentation());
                                        Element CRLIdentifierIssueTimeElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssueTime");

//                                      formatted thisUpdate time of the crl
                                        String date = formatTime((Date) ((UTCTime) crl.gettbsCertList().getthisUpdate().getValue()).getValue());
                                        CRLIdentifierIssueTimeElement.setTextContent(date);

                                        Element CRLIdentifierNumberElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Number");
                                        // Number holds the text of the CRL number extension.
                                        CRLIdentifierNumberElement.setTextContent(crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20").getTurkishExplanation());

                                        CRLIdentifierElement.appendChild(CRLIdentifierIssuerElement);
                                        CRLIdentifierElement.appendChild(CRLIdentifierIssueTimeElement);
                                        CRLIdentifierElement.appendChild(CRLIdentifierNumberElement);

//                                      create digest alg & value, remember it has xmldsig namespace
                                        Element digestAlgAndValue = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
                                        Element digestMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
                                        digestMethod.setAttribute("Algorithm", digestMethodURI);

                                        // The hash covers the raw downloaded bytes, the same bytes
                                        // encapsulated above.
                                        byte[] crlHashBytes = HashFabrikasi.hashAl(crlBytes, "2.16.840.1.101.3.4.2.1");

                                        String certB64Str = b64.encodeToString(crlHashBytes, false);
                                        Node ndDigestValueText = xmldoc.createTextNode(certB64Str);
                                        Node digestValue = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
                                        digestValue.appendChild(ndDigestValueText);

                                        digestAlgAndValue.appendChild(digestMethod);
                                        digestAlgAndValue.appendChild(digestValue);

//                                      create crl ref element and its child
                                        CRLRefElement.appendChild(digestAlgAndValue);
                                        CRLRefElement.appendChild(CRLIdentifierElement);
//                                      adds crl ref element to CRL refs (to be added in completerevocationrefs)
                                        CRLRefsElement.appendChild(CRLRefElement);
                                    }
                                }
                            } catch (Exception exc) {
                                // A network, read or decode failure on one URI is only printed.
                                // crlFound stays false, so the next URI or distribution point is
                                // tried. If every source fails, the certificate gets no CRL and no
                                // error code.
                                exc.printStackTrace();

                            }
                        }
                    }
                }
            }
            // completes crlrefs element
            if (CRLRefsElement.hasChildNodes())
                completeRevocationRefsElement.appendChild(CRLRefsElement);
//          complete revoke refs
            if (ocspRefsElement.hasChildNodes())
                completeRevocationRefsElement.appendChild(ocspRefsElement);
            // Only the first UnsignedSignatureProperties in the document is used. If there is
            // none, item(0) yields null, the appends below throw, and the call returns 12.
            Node usProperties = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);

            // Empty CRLValues and OCSPValues containers are left out rather than appended empty.
            if (crlValuesElement.hasChildNodes())
                revocationValues.appendChild(crlValuesElement);
            if (ocspValuesElement.hasChildNodes())
                revocationValues.appendChild(ocspValuesElement);


//          adding the last ocsp signer cert to the chain
            hierVec.add(ocspCert);

            //CERT VALUES BLOCK
//          START
//          creating certificate values Element in uri etsi namespace
            Element certificateValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertificateValues");
//          appending encapsulated x509 certificate elements to certificate values
//          i starts from 1, skipping the signer certificate
            for (int i = 1; i < ocspRespHierVecWithOcspRes.size(); i++) {
                Certificate cert = ocspRespHierVecWithOcspRes.get(i);
//              creating encapsulatet x509 cert element in uri etsi namespace
                Element encapsulatedX509Certificate = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedX509Certificate");
                encapsulatedX509Certificate.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                encapsulatedX509Certificate.setTextContent(b64.encodeToString(cert.getEncoded(), false));

//              appending encapsulated x509 certificate elements to certificate values
                certificateValues.appendChild(encapsulatedX509Certificate);
            }

//          END

//          CERT REF ELEMENT BLOCK
//          START
//          creating completeCerificateRefsElement and cert ref,
//          in etsi namespace
            for (int i = 1; i < ocspRespHierVecWithOcspRes.size(); i++) {
                Certificate c = ocspRespHierVecWithOcspRes.get(i);
                Element certElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Cert");
                Element issuerSerial = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssuerSerial");

//              creating xx509issuerNameElement and x509SerialNumberENement in DSIG namespace
                Element X509IssuerNameElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509IssuerName");
                X509IssuerNameElement.setTextContent(c.gettbsCertificate().getissuer().getLDAPStringRepresentation());

                Element X509SerialNumberElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509SerialNumber");
                X509SerialNumberElement.setTextContent(((BigInteger) c.gettbsCertificate().getserialNumber().getValue()).toString());
                issuerSerial.appendChild(X509IssuerNameElement);
                issuerSerial.appendChild(X509SerialNumberElement);

//              creating certdigestElement and its children in DSIG namespace
                Element certDigest = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertDigest");
                Element digestMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
                digestMethod.setAttribute("Algorithm", digestMethodURI);

                byte[] certHashBytes = HashFabrikasi.hashAl(c.getEncoded(), "2.16.840.1.101.3.4.2.1");
                String certB64Str = b64.encodeToString(certHashBytes, false);
                Node ndDigestValueText = xmldoc.createTextNode(certB64Str);
                Node digestValue = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
                digestValue.appendChild(ndDigestValueText);
                certDigest.appendChild(digestMethod);
                certDigest.appendChild(digestValue);
                // CertDigest must precede IssuerSerial inside Cert.
                certElement.appendChild(certDigest);

                certElement.appendChild(issuerSerial);
                certRefsElement.appendChild(certElement);
            }
            // CertRefs is attached even when empty, which happens for a one-certificate chain with
            // no responder certificates.
            completeCertificateRefsElement.appendChild(certRefsElement);

//          END
//          Appending complete certificate refs elıement
            usProperties.appendChild(completeCertificateRefsElement);
//          Appending complete revocation refs element
            usProperties.appendChild(completeRevocationRefsElement);
            // Order matters here. The timestamp call sees the document with the complete
            // certificate and revocation refs already attached but without the certificate and
            // revocation values, which are appended only afterwards.
            if (zamanDamgasiEkle) {
                int zdSonuc = imzayaDogrulamaReferansZamanDamgasiEkle(xmldoc, imzaElem, zdSunucuAdresi, zdKullaniciAdi, zdParola);
//              zaman damgası eklenemediyse bu hatayı dön
                if (zdSonuc != 11)
                    return zdSonuc;
            }
//          appending certificate values to unsignedproperties
            usProperties.appendChild(certificateValues);
//          appending Revocation Values to unsignedproperties
            usProperties.appendChild(revocationValues);

            // This merges adjacent text nodes and tidies namespace declarations in the DOM before
            // returning.
            xmldoc.normalizeDocument();
            return 80;

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any unexpected exception maps to 12, and elements already appended stay in the
            // document.
            return 12;

        }
    }
}
