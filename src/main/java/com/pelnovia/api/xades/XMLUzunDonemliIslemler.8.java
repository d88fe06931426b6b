package com.pelnovia.api.xades;
import com.pelnovia.api.OCSPException;
import com.pelnovia.api.cades.UzunDonemliIslemler;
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
 * Adds the long-term validation data (certificate and revocation references and values) to
 * timestamped XAdES signatures. Revocation is checked by OCSP first and by CRL as a fallback.
 */
public class XMLUzunDonemliIslemler {

	// Sertifika zincirlerinin kurulmasında kullanılan kök sertifikalar
	private Vector kokSertifikalar;
	
	// Uzun dönemli işlemleri gerçekleştirmek için gerekli olacak kütüphane nesnesi
	private UzunDonemliIslemler udi;
	
	// Uzaktaki servislere gidilirken, saniye bazında zaman aşımının ne kadar olacağı bu değişkenle tutulur
	// 0 değeri, varsayılan ayarların kullanılacağı anlamına gelir
	private int baglantiZamanAsimiSaniyesi;
	
	/**
	 * Zaman damgalı bir XAdES imzasına, uzun dönem geçerliliği için gerekli doğrulama verilerini
	 * (CompleteCertificateRefs, CompleteRevocationRefs, CertificateValues, RevocationValues)
	 * xades:UnsignedSignatureProperties etiketi altına ekler.
	 * @param xmldoc Bir XML Dokümanını içeren Document nesnesi
	 * @param zamanDamgasiEkle Eğer sertifika ve CRL gibi verilerden sonra referans zaman damgası da alınmak isteniyorsa true olmalıdır
	 * @param zdSunucuAdresi Zaman damgası sunucusunun adresi
	 * @param zdKullaniciAdi Zaman damgası sunucusu için kullanıcı adı
	 * @param zdParola Zaman damgası sunucusu için parola
	 * @param signIndex XML İmzaları arasından hangisinin düzenleneceğine karar verir. İlk imza için 0, ikinci imza için 1 ...
	 * @return İşlem sonuç kodu
	 */
	public int imzayaESHSSertifikaVeDogrulamaVerileriniEkle(Document xmldoc, boolean zamanDamgasiEkle, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola, int signIndex){
	
		try{
			String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			
			String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
			
			Base64 b64 = new Base64();
			
			// İmzalayan sertifikayı yükle
			Certificate signerCert = getCertificateOfSignature(xmldoc, signIndex);
			
			// Sertifikanın zincirini bul
			Vector hierVec = getHierarchyFromSet(signerCert, kokSertifikalar);

			// Zincir kurulamadıysa hata kodu döndür
			if(hierVec == null || hierVec.size() == 0){
				// 83 means no chain could be built from the configured root certificates.
				return 83;
			}
			
			// İmza zaman damgasını bul ve zamanını oku
			Element imzaElem = (Element)xmldoc.getElementsByTagName(dsigPrefix + "Signature").item(signIndex);			
			// Assumes exactly one SignatureTimeStamp per signature, in the same document order as
			// the Signature elements.
			Element sigTS = (Element)xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp").item(signIndex);
			if(sigTS == null){
				// 704 means the selected signature has no signature timestamp.
				return 704;
			}

			// The timestamp token is Base64 text. Its time is the reference point every OCSP
			// response must come after.
			byte[] zdBytes = b64.decode(sigTS.getTextContent());
			Date zdZamani = udi.zamanDamgasiZamaniOku(zdBytes);
											
			// İptal değerleri (RevocationValues), iptal referansları ve sertifika referansları için etiketleri oluştur
			Element revocationValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "RevocationValues");
			// These elements are created detached and are attached only if they end up with
			// children.
			Element crlValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLValues");		
			Element ocspValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPValues");			
			Element completeRevocationRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteRevocationRefs");
			Element CRLRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRefs");
			Element ocspRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRefs");
			
			Element completeCertificateRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteCertificateRefs");
			Element certRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertRefs");
			
			// OCSP ile kontrol edilemeyen sertifikalar ve nocheck uzantısı olmayan OCSP yanıtlayıcı
			// sertifikaları, sonradan CRL ile kontrol edilir.
			Vector<Certificate> certsToBeCheckedByCrl = new Vector<Certificate>();
			Vector<Certificate> issuersForCrlCheck = new Vector<Certificate>();
						
			OCSPResponse ocspResponse = null;
			Certificate ocspCert = null;
			Vector<Certificate> ocspRespHierVec = null;
			
			// A copy of the chain, so that responder certificates can be appended without changing
			// hierVec.
			Vector<Certificate> ocspRespHierVecWithOcspRes = new Vector<Certificate>();
			
			for (int j = 0; j < hierVec.size(); j++) {
				ocspRespHierVecWithOcspRes.add((Certificate) hierVec.elementAt(j));
			}

			// Each certificate is queried against its issuer at k+1, so the last chain entry is
			// never queried. With a one-certificate chain no query runs and ocspCert stays null.
			for(int k=0; k<hierVec.size()-1; k++){
				
				// OCSP sorgusu başarısız olursa true olur
				boolean ocspException = false;
								
				try{
					// OCSP sorgusunu yap, başarısız olursa, OCSPException dönecektir
					OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);
					
					// Eğer bir OCSP cevabındaki okunan ProducedAt değeri, İmza Zaman damgasında yer alan değerden sonra
					// değilse, sorgu tekrar yapılır.
					Date producedAt = zdZamani;										
		
					// producedAt starts equal to the timestamp time, so the query always runs at
					// least once and is repeated, with no retry limit, until a response is
					// produced strictly after the signature timestamp. For example, a timestamp at
					// 10:00:00 and a response produced at 10:00:00 causes another query.
					while(!zdZamani.before(producedAt)){
						ocspResponse = OCSPFabrikasi.sertifikaOCSPSorgusuYapTumCevabiVer((Certificate)hierVec.elementAt(k), (Certificate)hierVec.elementAt(k+1), 60, "2.16.840.1.101.3.4.2.1");
						byte[] basicOcspRespBytes = (byte[]) ocspResponse.getResponseBytes().getResponse().getValue();
						
						BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
						basicOCSPResponse.decode(basicOcspRespBytes);
						
						// Cevabın üretilme zamanını oku
						producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
					}						
				}
				catch(OCSPException ex){
					// Only OCSPException falls back to CRL checking. Any other exception reaches
					// the outer catch and returns 12.
					ocspException = true;
				}
				
				BasicOCSPResponse basicOCSPResponse = null;
								
				if(!ocspException){						
					Element encOcspElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedOCSPValue");
					encOcspElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
					encOcspElement.setTextContent(b64.encodeToString(ocspResponse.getEncoded(), false));
							
					// Duplicate detection is a substring match against the concatenated Base64
					// text of all OCSP values added so far.
					if(!ocspValuesElement.getTextContent().contains(encOcspElement.getTextContent())){
						ocspValuesElement.appendChild(encOcspElement);
								
						Element ocspRefElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRef");
						
						// OCSP cevabının temel içeriğini çöz
						byte[] basicOcspRespBytes = (byte[]) ocspResponse.getResponseBytes().getResponse().getValue();
						basicOCSPResponse = new BasicOCSPResponse();
						basicOCSPResponse.decode(basicOcspRespBytes);
						
						Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
								
						String responderIdByKey = null;
						String responderIdByName = null;
								
						// Any exception while reading the responder ID as a Name is taken to mean
						// the ByKey form.
						try{
							Name byName = (Name) basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
							responderIdByName = byName.getLDAPStringRepresentation();
						}
						catch(Exception e){
							// Responder ID ByName tipinde değilse, ByKey tipindedir (OctetString)
							OctetString byKey = (OctetString) basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
							responderIdByKey = b64.encodeToString((byte[])byKey.getValue(), false);
						}
						
						// The digest covers the full OCSPResponse encoding, not just the basic
						// response. The OID is SHA-256, which must stay consistent with
						// digestMethodURI.
						byte[] ocspHashBytes = HashFabrikasi.hashAl(ocspResponse.getEncoded(), "2.16.840.1.101.3.4.2.1");
								
						Element ocspIdElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPIdentifier");
						Element responderIDElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ResponderID");
						
						if(responderIdByKey != null){
							Element byKeyElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByKey");
							byKeyElem.setTextContent(responderIdByKey);
							responderIDElem.appendChild(byKeyElem);
						}
						else if(responderIdByName != null){
							Element byNameElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByName");
							byNameElem.setTextContent(responderIdByName);
							responderIDElem.appendChild(byNameElem);
						}
						else{
							// Ya ByKey ya da ByName olmak zorunda
							return 12;
						}
								
						Element producedAtElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ProducedAt");
						producedAtElem.setTextContent(formatTime(producedAt));
								
						ocspIdElem.appendChild(responderIDElem);
						ocspIdElem.appendChild(producedAtElem);
								
						Element digestAlgAndValueElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
						Element digestMethodElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
						digestMethodElem.setAttribute("Algorithm", digestMethodURI);
						Element digestValueElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
						digestValueElem.setTextContent(b64.encodeToString(ocspHashBytes, false));
								
						digestAlgAndValueElem.appendChild(digestMethodElem);
						digestAlgAndValueElem.appendChild(digestValueElem);
								
						ocspRefElem.appendChild(ocspIdElem);
						ocspRefElem.appendChild(digestAlgAndValueElem);
								
						ocspRefsElement.appendChild(ocspRefElem);
					}
				}
				
				// OCSP başarısızsa sertifika CRL ile kontrol edilecek
				if(ocspException){
					// certsToBeCheckedByCrl and issuersForCrlCheck are parallel lists: entry i of
					// one is checked against entry i of the other in the CRL loop, so they must
					// always be added to together.
					certsToBeCheckedByCrl.add((Certificate) hierVec.elementAt(k));
					issuersForCrlCheck.add((Certificate) hierVec.elementAt(k+1));
				}
				
				// OCSP başarılıysa yanıtlayıcı sertifikayı da değerlendir
				if(!ocspException){
					ocspCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);
					
					ocspRespHierVecWithOcspRes.add(ocspCert);
					
					// Yanıtlayıcı sertifikasında id-pkix-ocsp-nocheck uzantısı yoksa, bu sertifika da CRL ile kontrol edilir
					Extension ocspNoCheckExtVal = ocspCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.48.1.5");										
				
					if(ocspNoCheckExtVal == null){
						ocspRespHierVec = getHierarchyFromSet(ocspCert, kokSertifikalar);					
					
						if(ocspRespHierVec == null || ocspRespHierVec.isEmpty()){
							return 83;
						}					
										
						// Yanıtlayıcı sertifikayı veren sertifika (1. indisteki), listede yoksa eklenir
						Certificate issuerCert = ocspRespHierVec.elementAt(1);
						boolean isExistingIssuer = false;						
						
						// Issuers are compared by DER encoding. If the responder's issuer is
						// already listed, the responder certificate itself is not queued for a CRL
						// check.
						for(Certificate cert : issuersForCrlCheck){
							if(areByteArraysEqual(cert.getEncoded(), issuerCert.getEncoded())){
								isExistingIssuer = true;
								break;
							}
						}
						
						if(!isExistingIssuer){
							// Yanıtlayıcı sertifikayı ekle
							certsToBeCheckedByCrl.add(ocspCert);
												
							// Onu veren sertifikayı ekle
							issuersForCrlCheck.add(issuerCert);
						}
					}
				}
			}
			
			// Each queued certificate must get a verified, current CRL from one of its
			// distribution points, or the operation fails.
			for(int i=0; i<certsToBeCheckedByCrl.size(); i++){				
				
				Certificate tempCert = (Certificate) certsToBeCheckedByCrl.elementAt(i);
				
				Extensions exts = tempCert.gettbsCertificate().getextensions();
				Extension crldpExt = exts.getExtensionByOID("2.5.29.31");							
				
				if(crldpExt == null){
					// A certificate that cannot be checked by OCSP and has no CRL distribution
					// points extension cannot be validated.
					return 12;
				}

				byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
	
				CRLDistributionPoints crldps = new CRLDistributionPoints();
				crldps.decodeExtVal(crldpBytes);
				
				Vector distPointVec = crldps.getDistributionPoints();
				
				boolean crlFound = false;						
								
				Iterator dpIter = distPointVec.iterator();
				while(!crlFound && dpIter.hasNext()){					
					DistributionPoint dp = (DistributionPoint) dpIter.next();						
					DistributionPointName dpn = dp.getDistributionPointName();					
					Vector dpnVec = dpn.getFullName();
												
					// crlFound only stops moving to the next distribution point. Remaining URIs of
					// the same point are still fetched and processed.
					for(int k=0; k<dpnVec.size(); k++){
						GeneralName gn = (GeneralName) dpnVec.elementAt(k);
							
						if(gn.getURI() != null && gn.getURI().length() > 0){
							String crlAddress = (String) gn.getURI();
									
							try{
								URL url = new URL(crlAddress);

								URLConnection urlC=url.openConnection();
								// A value of 0 or less keeps the URLConnection defaults. Seconds
								// are converted to milliseconds, for example 30 becomes 30000.
								if(baglantiZamanAsimiSaniyesi > 0){
									urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
									urlC.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
								}
								
								InputStream is = urlC.getInputStream();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								int oneChar;
		
								while ((oneChar=is.read()) != -1) {
									baos.write(oneChar);
								}

								is.close();
								baos.close();
														
								byte[] crlBytes = baos.toByteArray();
								
								CertificateList crl = new CertificateList("crl");
								crl.decode(crlBytes);
								
								// An unverifiable or out-of-date CRL ends the whole operation with
								// 719 instead of trying the next URI. A return inside the try is
								// not swallowed by the catch below.
								if(!CRLFabrikasi.verifyCRL(crl, (Certificate) issuersForCrlCheck.elementAt(i)) || !CRLFabrikasi.isCRLUptoDate(crl)){
									return 719;
								}
									
								// Sertifika iptal edilmiş mi?
								RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
								
								if(revcert != null){
									// 721 means the certificate appears in the CRL as revoked.
									return 721;
								}
								
								crlFound = true;
																						
								Element ecvElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedCRLValue");
								ecvElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");

								if(crlBytes == null){
								    return 89;
								}

								ecvElement.setTextContent(b64.encodeToString(crlBytes, false));
																
								if(!crlValuesElement.getTextContent().contains(ecvElement.getTextContent())){
									crlValuesElement.appendChild(ecvElement);
																	
									Element CRLRefElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRef");
									Element CRLIdentifierElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLIdentifier");

									Element CRLIdentifierIssuerElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Issuer");
									CRLIdentifierIssuerElement.setTextContent(crl.gettbsCertList().getissuer().getLDAPStringRepresentation());
																	
									Element CRLIdentifierIssueTimeElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssueTime");
									// thisUpdate is cast to UTCTime, so a CRL with any other time
									// type throws here.
									String date = formatTime((Date)((UTCTime)crl.gettbsCertList().getthisUpdate().getValue()).getValue());										
									CRLIdentifierIssueTimeElement.setTextContent(date);
									
									Element CRLIdentifierNumberElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Number");
									// Takes the CRL number extension text. If the extension is
									// absent this throws, and the catch below handles it.
									CRLIdentifierNumberElement.setTextContent(crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20").getTurkishExplanation());																		
									
									CRLIdentifierElement.appendChild(CRLIdentifierIssuerElement);
									CRLIdentifierElement.appendChild(CRLIdentifierIssueTimeElement);
									CRLIdentifierElement.appendChild(CRLIdentifierNumberElement);
									
									Element DigestAlgAndValue = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
									Element DigestMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
									DigestMethod.setAttribute("Algorithm", digestMethodURI);
									
									byte[] crlHashBytes = HashFabrikasi.hashAl(crlBytes, "2.16.840.1.101.3.4.2.1");
									String certB64Str = b64.encodeToString(crlHashBytes, false);										
									Node ndDigestValueText = xmldoc.createTextNode(certB64Str);
									Node DigestValue = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");										
									DigestValue.appendChild(ndDigestValueText);
									
									DigestAlgAndValue.appendChild(DigestMethod);
									DigestAlgAndValue.appendChild(DigestValue);
									
									// DigestAlgAndValue is appended before CRLIdentifier inside
									// CRLRef.
									CRLRefElement.appendChild(DigestAlgAndValue);
									CRLRefElement.appendChild(CRLIdentifierElement);
									
									// CRL referansını listeye ekle
									CRLRefsElement.appendChild(CRLRefElement);
								}
							}
							catch(Exception exc){
								// Network or decoding failures are swallowed here, so the next URI
								// is tried.
								exc.printStackTrace();
							}
						}
					}
				}
				
				// Hiçbir dağıtım noktasından geçerli bir CRL alınamadıysa sertifika kontrol edilemez
				if(!crlFound){
					// 719 also covers the case where every distribution point URI failed.
					return 719;
				}
			}
			
			// Dolu olan referans listelerini CompleteRevocationRefs altına ekle
			if(CRLRefsElement.hasChildNodes()){
				completeRevocationRefsElement.appendChild(CRLRefsElement);
			}
			
			if(ocspRefsElement.hasChildNodes()){
				completeRevocationRefsElement.appendChild(ocspRefsElement);
			}
			
			// Assumes the signature at signIndex already has UnsignedSignatureProperties. If it is
			// missing, the append below throws and the method returns 12.
			Node usProperties = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(signIndex);						
			
			// CRLValues precedes OCSPValues inside RevocationValues. Empty lists are left out.
			if(crlValuesElement.hasChildNodes()){
				revocationValues.appendChild(crlValuesElement);
			}
			
			if(ocspValuesElement.hasChildNodes()){
				revocationValues.appendChild(ocspValuesElement);
			}
			
			hierVec.add(ocspCert);			
			
			Element certificateValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertificateValues");

			// Starts at 1 to leave out the signer certificate at index 0. The list holds the
			// signer chain followed by the responder certificate of every successful OCSP query,
			// in query order.
			for (int i=1; i<ocspRespHierVecWithOcspRes.size(); i++) {				
				Certificate cert = (Certificate) ocspRespHierVecWithOcspRes.get(i);

				Element encapsulatedX509Certificate = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedX509Certificate");
				encapsulatedX509Certificate.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
				encapsulatedX509Certificate.setTextContent(b64.encodeToString(cert.getEncoded(), false));

				certificateValues.appendChild(encapsulatedX509Certificate);
			}
			
			for(int i=1; i<ocspRespHierVecWithOcspRes.size(); i++){								
				Certificate c = (Certificate) ocspRespHierVecWithOcspRes.get(i);

				Element certElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Cert");
				Element issuerSerial = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssuerSerial");

				Element X509IssuerNameElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509IssuerName");
				X509IssuerNameElement.setTextContent(c.gettbsCertificate().getissuer().getLDAPStringRepresentation());

				Element X509SerialNumberElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509SerialNumber");
				X509SerialNumberElement.setTextContent(((BigInteger)c.gettbsCertificate().getserialNumber().getValue()).toString());

				issuerSerial.appendChild(X509IssuerNameElement);
				issuerSerial.appendChild(X509SerialNumberElement);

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

				certElement.appendChild(certDigest);
				certElement.appendChild(issuerSerial);

				certRefsElement.appendChild(certElement);
			}
									
			completeCertificateRefsElement.appendChild(certRefsElement);
			// Both reference lists are attached before the reference timestamp is requested, while
			// CertificateValues and RevocationValues are attached only afterwards. So the values
			// are not yet in the document when that timestamp runs, and the timestamp element
			// lands between the references and the values.
			usProperties.appendChild(completeCertificateRefsElement);
			usProperties.appendChild(completeRevocationRefsElement);
						
			if(zamanDamgasiEkle){
				int zdSonuc = imzayaDogrulamaReferansZamanDamgasiEkle(xmldoc, zdSunucuAdresi, zdKullaniciAdi, zdParola, signIndex);
				
				// 0b00001011 is 11, the success code of the reference timestamp step. Any other
				// code is passed on unchanged.
				if(zdSonuc != 0b00001011){
					return zdSonuc;
				}
			}
			
			usProperties.appendChild(certificateValues);
			usProperties.appendChild(revocationValues);
			
			// Merges adjacent text nodes created by the DOM edits above.
			xmldoc.normalizeDocument();
			// 0b01010000 is 80, this method's success code.
			return 0b01010000;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
				
		// Any exception caught above ends with the generic failure code 12.
		return 12;
	}
	
}
