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
import java.util.List;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Checks the certificate and revocation values kept in a signature's UnsignedSignatureProperties
 * against the trusted roots and against their own references. Reading and verifying time stamps is
 * left to udi.
 */
@SuppressWarnings("rawtypes")
public class XMLUzunDonemliIslemler {

    /**
     * Trusted root certificates. Both the signer chain and the OCSP responder chain must end in
     * one of these, matched by full encoding. The field must be set before validation runs, since
     * it is iterated without a null check.
     */
    private Vector kokSertifikalar;
    private UzunDonemliIslemler udi;

    /**
     * Uzun dönemli doğrulama bilgilerini (UnsignedSignatureProperties içindeki sertifika ve iptal değerleri ile
     * bunların referansları) doğrular. Adımlar:
     * <ol>
     * <li>CertificateValues içindeki sertifikalardan imzacı sertifikasının zinciri kuruluyor ve zincirin kök
     * sertifikasının güvenilen kök sertifikalar arasında olduğu kontrol ediliyor.</li>
     * <li>Sertifikaların CompleteCertificateRefs, CRL ve OCSP değerlerinin CompleteRevocationRefs içinde
     * referanslarının bulunduğu kontrol ediliyor.</li>
     * <li>CRL ve OCSP yanıtları imza zaman damgasının zamanına göre doğrulanıyor.</li>
     * <li>Zincirdeki sertifikaların iptal durumu CRL ya da OCSP ile kontrol ediliyor.</li>
     * <li>SigAndRefsTimeStamp varsa doğrulanıyor.</li>
     * </ol>
     *
     * @param xmldoc imzalı XML dokümanı
     * @param signIndex dokümandaki imzanın sırası, ilk imza için 0 verilmelidir.
     * @return doğrulama başarılıysa 90, değilse hata kodu
     */
    public int imzadakiESHSSertifikaVeDogrulamaVerileriniDogrula(final Document xmldoc, final int signIndex) {
        
        try {

			Element elemCertVals, elemRevVals, elemCompCertRefs, elemCertRefs, elemRevRefs;
			final Base64 b64 = new Base64();
			final String dsPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			final String xrPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			// The Signature and the UnsignedSignatureProperties are picked by the same index,
			// which assumes the n-th of each in document order belong together.
			Element imzaElem = ((Element) xmldoc.getElementsByTagName(xrPrefix + "Signature").item(signIndex));
			Element unsignedSP = (Element) xmldoc.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(
					signIndex);

			// 1. ESHS sertifikalarını oku
			final Vector certVec = new Vector();
			elemCertVals = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"CertificateValues");
			for(Object x : XMLFabrikasi.getChildrenByName(elemCertVals,dsPrefix+"EncapsulatedX509Certificate")){
				final Certificate cert = new Certificate("shsCert");
				cert.decode(b64.decode(((Element) x).getTextContent()));
				certVec.add(cert);
			}

			// 2. imzacı sertifikasının zincirini oluştur, kök sertifikasının güvenilen listede olup olmadığını kontrol et
			
			// 2a. imzacı sertifikasını imzadan çıkar
			Certificate signerCert = getCertificateOfSignature(
					xmldoc, signIndex);
			// 2b. imzacı sertifikasının zincirini sertifika kümesinden oluştur
			final Vector hierVec = getHierarchyFromSet(signerCert, certVec);
			if (hierVec == null || hierVec.size() == 0)
				return 92;

			// 2c. kök sertifikasını güvenilen ESHS kök sertifikalarıyla karşılaştır
			boolean rootCertExists = false;
			// The chain runs from the signer first to the root last. The root is read from the end
			// here, and the revocation loop below verifies the CRL for element i with element i+1.
			final byte[] rootCert = ((Certificate)hierVec.get(hierVec.size()-1)).getEncoded();
			for (Object c : kokSertifikalar) {
				// Roots match only on identical DER bytes, not on name or key alone.
				if (areByteArraysEqual(rootCert, ((Certificate)c).getEncoded())) {
					rootCertExists = true;
					break;
				}
			}
			if (!rootCertExists)
				return 92;

			// 3. CompleteCertificateRefs içinde imzadaki sertifikalar var mı kontrol et
			// 3a. CompleteCertificateRefs'ten sertifika referanslarını oku
			Vector certRefs = new Vector();
			elemCompCertRefs = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"CompleteCertificateRefs");
			elemCertRefs = XMLFabrikasi.getChildByName(elemCompCertRefs, dsPrefix+"CertRefs");
			for(Object x : XMLFabrikasi.getChildrenByName(elemCertRefs,dsPrefix+"Cert")){
				final Element certDigest = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"CertDigest");
				final Element issuerSerial = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"IssuerSerial");
				final XMLCertRef certRef = new XMLCertRef();
				certRef.setDigestMethod(((Element) XMLFabrikasi.getChildByName(certDigest, xrPrefix+"DigestMethod")).getAttribute("Algorithm"));
				certRef.setDigestValue(((Element) XMLFabrikasi.getChildByName(certDigest, xrPrefix+"DigestValue")).getTextContent().trim());
				certRef.setIssuerName(XMLFabrikasi.getChildByName(issuerSerial, xrPrefix+"X509IssuerName").getTextContent().trim());
				certRef.setSerialNumber(((Element) XMLFabrikasi.getChildByName(issuerSerial, xrPrefix+"X509SerialNumber")).getTextContent().trim());  
				certRefs.add(certRef);
			}

			// 3b. sertifika kümesindeki her sertifikanın CompleteCertificateRefs içinde olup olmadığını kontrol et
			XMLCertRef certRef;
			// Every certificate in CertificateValues needs a reference, not only those in the
			// signer chain. A single unreferenced certificate fails the whole check with 98.
			for (int i=0; i<certVec.size(); i++) {
				
				final Certificate cert = (Certificate) certVec.get(i);
				boolean inHierVec = false;
				for (Object c : certRefs) {
					certRef = (XMLCertRef)c; // referanstaki seri no ve yayıncının sertifikanınkilerle uyuşup uyuşmadığına bakılıyor
					// A reference matches only when the decimal serial text is equal and the
					// issuer DN is equal after each ", " becomes ",". A reference with other DN
					// spacing or a non-decimal serial is never matched.
					if (certRef.getSerialNumber().equals(
									((BigInteger) cert.gettbsCertificate().getserialNumber().
														   getValue()).toString())
							&& certRef.getIssuerName().replaceAll(", ", ",").equals(
														cert.gettbsCertificate().getissuer().
														          getLDAPStringRepresentation())) {
						// The hash algorithm comes from each reference's DigestMethod URI, so
						// different references may use different algorithms.
						final byte[] certHash = HashFabrikasi.hashAl(cert.getEncoded(), HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(certRef.getDigestMethod())); // sertifikanın özeti referanstaki özetle karşılaştırılıyor
						if (areByteArraysEqual(certHash, 
								b64.decode(certRef.getDigestValue()))) {
							inHierVec = true;
							break;
						}
					}
				}
				if (!inHierVec)
					return 98;
			}

			// 4. OCSP ve CRL yanıtlarını oku
			Vector crlVec = new Vector();
			Vector ocspVals = new Vector();
			elemRevVals = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"RevocationValues");
			for(Object e : XMLFabrikasi.getChildrenByName(elemRevVals,dsPrefix+"CRLValues")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"EncapsulatedCRLValue")){
					final CertificateList crl = new CertificateList();
					crl.decode(b64.decode(((Element) x).getTextContent()));
					crlVec.add(crl);
				}
			}

			for(Object e : XMLFabrikasi.getChildrenByName(elemRevVals,dsPrefix+"OCSPValues")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"EncapsulatedOCSPValue")){
					final OCSPResponse resp = new OCSPResponse();
					resp.decode(b64.decode(((Element) x).getTextContent()));
					ocspVals.add(resp);
				}
			}

			// 5. OCSP ve CRL referanslarını oku
			Vector crlRefs = new Vector();
			Vector ocspRefs = new Vector();
			elemRevRefs = XMLFabrikasi.getChildByName(unsignedSP,dsPrefix+"CompleteRevocationRefs");
			for(Object e : XMLFabrikasi.getChildrenByName(elemRevRefs,dsPrefix+"CRLRefs")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"CRLRef")){
					final Element digestElem =  XMLFabrikasi.getChildByName((Element) x, dsPrefix+"DigestAlgAndValue");
					final Element identifierElem = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"CRLIdentifier");
					final XMLCRLRef crlRef = new XMLCRLRef();
					crlRef.setDigestMethod(((Element) XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestMethod")).getAttribute("Algorithm"));
					crlRef.setDigestValue(((Element) XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestValue")).getTextContent());
					crlRef.setIssuer(((Element) XMLFabrikasi.getChildByName(identifierElem, dsPrefix+"Issuer")).getTextContent());
					crlRef.setIssueTime(((Element)XMLFabrikasi.getChildByName(identifierElem,dsPrefix+"IssueTime")).getTextContent());
					crlRef.setNumber(((Element)XMLFabrikasi.getChildByName(identifierElem,dsPrefix+"Number")).getTextContent());
					crlRefs.add(crlRef);
				} 
			}

			for(Object e : XMLFabrikasi.getChildrenByName(elemRevRefs,dsPrefix+"OCSPRefs")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"OCSPRef")){
					final Element digestElem =  XMLFabrikasi.getChildByName((Element) x, dsPrefix+"DigestAlgAndValue");
					final Element identifierElem = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"OCSPIdentifier");
					final XMLOCSPRef ocspRef = new XMLOCSPRef();
					ocspRef.setDigestMethod(((Element) XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestMethod")).getAttribute("Algorithm"));
					ocspRef.setDigestValue(((Element) XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestValue")).getTextContent());
					ocspRef.setProducedAt(((Element) XMLFabrikasi.getChildByName(identifierElem, dsPrefix+"ProducedAt")).getTextContent());
					final Element responderIdElem = XMLFabrikasi.getChildByName(identifierElem, dsPrefix+"ResponderID");
					final Element byKeyElem = XMLFabrikasi.getChildByName(responderIdElem,dsPrefix+"ByKey");
					final Element byNameElem = XMLFabrikasi.getChildByName(responderIdElem,dsPrefix+"ByName");
					if(byKeyElem != null)
						ocspRef.setResponderIdByKey(byKeyElem.getTextContent());
					if(byNameElem != null) 
						ocspRef.setResponderIdByName(byNameElem.getTextContent());

					ocspRefs.add(ocspRef);
				} 
			}

			// 6. CRL ve OCSP değerlerinin referanslarla uyumuna bak
			// 6a. Referanslar ile uyumlu mu CRL?

	        for (Object c : crlVec) {
                CertificateList crl = (CertificateList) c;
                boolean digestValueMatches = false;
                for (Object r : crlRefs) {
                    XMLCRLRef ref = (XMLCRLRef) r;
                    if(ref.getNumber().equals(((Extension)crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20")).getTurkishExplanation()) &&
						ref.getIssuer().replaceAll(", ", ",").
							equals(crl.gettbsCertList().getissuer().getLDAPStringRepresentation()) && 
						((Date)((UTCTime)crl.gettbsCertList().getthisUpdate().getValue()).getValue()).
							equals(parseTime(ref.getIssueTime())) ) {
						final byte[] hashBytes = HashFabrikasi.hashAl(crl.getEncoded(), HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod())); // CRL'in özeti referanstaki özetle karşılaştırılıyor
						if (areByteArraysEqual(hashBytes, 
								b64.decode(ref.getDigestValue()))) {
							digestValueMatches = true;
							break;
						}
					}
                }
                if(!digestValueMatches){
					return 99;
				}
            }

			// 6b. Referanslar ile uyumlu mu OCSP?
			for (Object o :ocspVals) {
				final OCSPResponse ocsp = (OCSPResponse) o;
				boolean valueMatches = false;
				for (Object r : ocspRefs) {
					final XMLOCSPRef ref = (XMLOCSPRef) r;
					// The response is decoded again for every reference it is compared with.
					byte[] rbr = (byte[])(byte[]) ocsp.getResponseBytes().getResponse().getValue();
					final BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
					basicOCSPResponse.decode(rbr);
					final Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
					final Date refProducedAt = parseTime(ref.getProducedAt());
					String responderIdByKey = null;
					String responderIdByName = null;
					// ResponderID is either a name or a key hash. The cast to Name fails for the
					// key form, and the catch then Base64-encodes the key bytes to compare them
					// with the ByKey text.
					try {
						final Name ad = (Name) basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
						responderIdByName = ad.getLDAPStringRepresentation();
					} catch (Exception e) {
						final OctetString key = (OctetString)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
						responderIdByKey = b64.encodeToString( (byte[])key.getValue(), false);
					}
					boolean responderIdsEqual = false;
					if (responderIdByKey != null && responderIdByKey.equals(ref.getResponderIdByKey()))
						responderIdsEqual = true;
					else if (responderIdByName != null && responderIdByName.equals(ref.getResponderIdByName()))
						responderIdsEqual = true; 

	                if (responderIdsEqual && producedAt.equals(refProducedAt)) {
						// 6c. özetler uyumlu mu? 
						final byte[] hash = HashFabrikasi.hashAl(
								                   ocsp.getEncoded(), 
								                   HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
						if (areByteArraysEqual(hash, b64.decode(ref.getDigestValue()))) {
							valueMatches = true;
							break;
						}
					}
				}
				if (!valueMatches) {
					return 99;
				}
			}

			// 7. imza zaman damgası varsa zamanını oku
			Date tsDate = null;
			final List zdVec = imzadakiZamanDamgasiDegerleriniBul(xmldoc, signIndex);
			
			// If several SignatureTimeStamp elements are present, the last one sets tsDate. If
			// there are none, tsDate stays null and is passed to the date checks below.
			if (zdVec != null) {
				for (int i=0; i<zdVec.size(); i++) {
					Node n = (Node) zdVec.get(i);
					if (n.getNodeName().equals(dsPrefix+"SignatureTimeStamp")) {
						byte[] zdBytes = b64.decode(n.getTextContent());
						tsDate = udi.zamanDamgasiZamaniOku(zdBytes);
					}
				}
			}
			
			// 8. CRL ve OCSP değerlerini imza zaman damgasının zamanına göre doğrula
			// 8a. CRL
			for (Object cr : crlVec) {
				final CertificateList crl = (CertificateList) cr;
				boolean crlVerified = false;
				// A CRL is accepted once any certificate in CertificateValues whose subject is the
				// CRL issuer verifies it and the CRL is valid at tsDate. Otherwise the method
				// returns 96.
				for (int i=0; i<certVec.size(); i++) {
					final Certificate cert = (Certificate) certVec.get(i);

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

			// 8b. OCSP
			// 8b1. değerleri doğrula
			boolean ocspVerified = false;
			// One response that verifies and was produced no earlier than tsDate is enough to set
			// ocspVerified. Responses that fail to verify are skipped, not rejected.
			for (Object o : ocspVals) {
				final OCSPResponse ocsp = (OCSPResponse) o;
				byte[] rbr = (byte[])(byte[]) ocsp.getResponseBytes().getResponse().getValue();
				final BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
				basicOCSPResponse.decode(rbr);
				final Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
				// The trusted roots are handed to OCSPFabrikasi again before every response is
				// verified.
				OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar); // güvenilen kök sertifikaları OCSP doğrulaması için yükle
				if (550 == OCSPFabrikasi.verifyBasicOCSPResponse(basicOCSPResponse)) {
					if ((producedAt.equals(tsDate) || producedAt.after(tsDate))) {
						ocspVerified = true;
						// 8b2. OCSP yanıtlayıcısının sertifikasını teyit et
						final Certificate responderCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);
						final Vector ocspHierVec = getHierarchyFromSet(responderCert, certVec);
						if (ocspHierVec == null || ocspHierVec.size() == 0) {
							return 92;
						} else {
							boolean rootCertExists2 = false;
							final byte[] rootCert2 = ((Certificate)ocspHierVec.get(ocspHierVec.size()-1)).getEncoded();
							for (Object oc : kokSertifikalar) {
								if (areByteArraysEqual(rootCert2, ((Certificate)oc).getEncoded())) {
									rootCertExists2 = true;
									break;
								}
							}
							if (!rootCertExists2)
								return 92;
						}

						// 8b2-i. yanıtlayıcı sertifikasında ocsp-nocheck eklentisi varsa iptal kontrolü yapılmaz
						final Extensions exts = responderCert.gettbsCertificate().getextensions();
						Extension noCheckExt = exts.getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
						if (noCheckExt != null) {
							// With ocsp-nocheck, the CRL check of the responder is skipped and the
							// loop moves to the next response.
							continue;
						}

						// 8b2-ii. yanıtlayıcı sertifikasının iptal durumunu CRL ile kontrol et
						boolean crlVerified = false;
						boolean certNotInCrl = false;
						boolean crlForCertFound = false;
						for (Object cr : crlVec) {
							final CertificateList crl = (CertificateList) cr;

							if (crl.gettbsCertList().getissuer().isEqualTo(responderCert.gettbsCertificate().getissuer())) {
								crlForCertFound = true;
								// The responder's issuer is element 1 of its chain, and it must
								// verify the CRL.
								if (CRLFabrikasi.verifyCRL(crl, (Certificate)ocspHierVec.get(1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
									crlVerified = true;
									Integer ciciNo = CRLFabrikasi.isCertificateInCRL(responderCert, crl);
									if(ciciNo == null){
										certNotInCrl = true;
										break;
									}
								}
							} 
						}
						// Unlike the signer chain, the responder has no OCSP fallback. A CRL from
						// its issuer is required, otherwise 96.
						if(!crlForCertFound){
							return 96;
						}
						if (crlForCertFound && !crlVerified) {
							return 96;
						}
						if (crlForCertFound && crlVerified && !certNotInCrl) {
							return 95;
						}
					} 
				}
			}

			if (!ocspVerified) {
				return 94;
			}
			
			// 8c. imzacı sertifikası zincirindeki sertifikaların iptal durumunu CRL ya da OCSP ile kontrol et
			for (int i=0; i<hierVec.size()-1; i++) {
				boolean crlVerified = false;
				boolean certNotInCrl = false;
				boolean crlForCertFound = false;
				final Certificate cert = (Certificate) hierVec.get(i);

				for (Object cr : crlVec) {
					final CertificateList crl = (CertificateList) cr;
					
					if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getissuer())) {
						crlForCertFound = true;
						if (CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.get(i+1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
							crlVerified = true;
							Integer ciciNo = CRLFabrikasi.isCertificateInCRL(cert, crl);
							if(ciciNo == null){
								certNotInCrl = true;
								break;
							}
						}
					} 
				}
				// A CRL from the issuer that fails to verify or is not valid at tsDate ends with
				// 96, even if OCSP could cover the certificate.
				if(crlForCertFound && !crlVerified){
					return 96;
				}
				// Without a clean CRL result, the status is taken from the OCSP responses instead.
				if(!certNotInCrl){
					boolean certValid = false;
					boolean respForCertFound = false;
					for (Object cr : ocspVals) {
						final OCSPResponse ocsp = (OCSPResponse) cr;

						byte[] rbr = (byte[])(byte[]) ocsp.getResponseBytes().getResponse().getValue();
						final BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
						basicOCSPResponse.decode(rbr);
						// The first response that returns 560, 561 or 562 decides. Any other code
						// moves on to the next response, and if none decides the result is 96.
						int temp = OCSPFabrikasi.isCertificateValid(basicOCSPResponse, cert);
						if (temp == 560) {
							respForCertFound = true;
							certValid = true;
							break;
						}
						else if(temp == 561 || temp == 562){
							respForCertFound = true;
							certValid = false;
							break;
						}
						else{
							certValid = false;
							respForCertFound = false;
						}
					}
					if(!respForCertFound){
						return 96;
					}
					if(!certValid) return 95;
					
				}
			}
			

			//
			// SigAndRefsTimeStamp varsa doğrulanır
			//
			Element tempSARTs = null;
			byte[] sarts = null;
			byte[] tbsec = null;
			byte[] svcb = null;
			final Vector baVec = new Vector();
			
			int sonuc;
			
			// The n-th CanonicalizationMethod in the document is used, which again assumes one per
			// signature in document order.
			final String methodName = ((Element) xmldoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod").item(
					signIndex)).getAttribute("Algorithm");

			tempSARTs = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"SigAndRefsTimeStamp");
			
			if (tempSARTs != null) {
				// 1. SignatureValue'yu kanonikleştirme kuralına göre ekle
				
				Element signatureValue = XMLFabrikasi.getChildByName(imzaElem, xrPrefix+"SignatureValue");

				svcb = XMLFabrikasi.canonicalizeSubtree(signatureValue, methodName);
				baVec.add(svcb);

				// 2. SigAndRefsTimeStamp'e kadar olan SignatureTimeStamp ve referans elemanlarını sırayla ekle
				for (Node signatureProp = unsignedSP.getFirstChild(); 
				            signatureProp != null; 
				                 signatureProp = 
				                      signatureProp.getNextSibling()) {
					
					if (!(signatureProp instanceof Element)) {
						continue;
					}
					
					if (signatureProp.getNodeName().equals(dsPrefix+"SigAndRefsTimeStamp")) { 
						sarts = b64.decode(signatureProp.getTextContent());

						break;
					}
					
					if (signatureProp.getNodeName().equals(dsPrefix+"SignatureTimeStamp") || 
						   signatureProp.getNodeName().equals(dsPrefix+"CompleteCertificateRefs") ||
						   signatureProp.getNodeName().equals(dsPrefix+"CompleteRevocationRefs") ) {

						byte[] canon = XMLFabrikasi.canonicalizeSubtree(signatureProp, methodName);
						
						baVec.add(canon);
					}
				}

				// 3. tüm byte dizilerini birleştir
				tbsec = concatenateByteArrays(baVec);

				// 4. birleştirme sonucu yoksa hata dön
				if (tbsec == null) {
					return 12;
				}

				// 707 from the time stamp check is turned into success (90). Every other code is
				// returned as it is.
				sonuc = udi.zamanDamgasiDogrula(tbsec, sarts);
				if(sonuc == 707)
					return 90;
				else return sonuc;
			}else{
				// Without a SigAndRefsTimeStamp, passing the checks above is enough for success.
				return 90;	
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return 12;
	}
	
}
