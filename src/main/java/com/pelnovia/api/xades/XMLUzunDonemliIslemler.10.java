package com.pelnovia.api.xades;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.xml.dsig.internal.dom.DOMXMLSignature;
import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.util.Date;
import java.util.Vector;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * kokSertifikalar is the trust-anchor set used for chain building. udi reads the time out of
 * embedded timestamp bytes.
 */
public class XMLUzunDonemliIslemler {
	private Vector kokSertifikalar;
	private UzunDonemliIslemler udi;
	private static Vector sonDogrulamaZincir;

	/*
	 * XMLde gömülü zamandamgasını yakalar ve okur
	 */
	public Date imzadakiZamanDamgasiniOku(Document xmldoc, int signIndex) {
		Base64 b64 = new Base64();
		NodeList nl;
		nl = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
				"EncapsulatedTimeStamp");
		// If there are fewer timestamps than signIndex + 1, item returns null and getTextContent
		// throws to the caller.
		if (nl.getLength() == 0) {
			return null;
		}

		byte[] zdBytes = b64.decode(nl.item(signIndex).getTextContent());
		return udi.zamanDamgasiZamaniOku(zdBytes);
	}

	/*
	 * XML imzayı doğrular ve doğrulama sonuç kodunu döndürür
	 */
	private int verifyXMLSignature(Document xmldoc, int signIndex) {
		try {
			if (DogrulamaLog.aktif) {
				DogrulamaLog.init();
				DogrulamaLog.logEkle("XML İmza kontrolü başlıyor...");
			}

			// signIndex picks the n-th match, in document order, from separate document-wide lists
			// for Signature, SignedProperties, SGKIstekListe and the XAdES elements. It assumes
			// the n-th element of each kind belongs to the n-th signature.
			NodeList nl = xmldoc
					.getElementsByTagNameNS(
							"http://www.w3.org/2000/09/xmldsig#", "Signature");
			if (nl.getLength() == 0) {
				if (DogrulamaLog.aktif) {
					DogrulamaLog.logEkle("[X] İmza veri yapısı Signature içermiyor.");
				}
				return 25;
			}
			DOMValidateContext valContext = new DOMValidateContext(
					new X509KeySelector(), nl.item(signIndex));

			// The jsr105Provider system property can replace the provider class. The named class
			// must be a Provider with a public no-argument constructor.
			String providerName = System.getProperty("jsr105Provider",
					"com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");

			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM",
					(Provider) Class.forName(providerName).newInstance());

			XMLSignature signature = fac.unmarshalXMLSignature(valContext);

			// This turns off caching of dereferenced reference data, so the context keeps no
			// referenced content after validation.
			valContext.setProperty("javax.xml.crypto.dsig.cacheReference",
					Boolean.FALSE);
			// The XAdES Reference points at SignedProperties by its Id. The DOM does not treat Id
			// as an ID attribute by itself, so it is registered here. Without this the reference
			// cannot be resolved and validation fails.
			valContext
					.setIdAttributeNS(
							(Element) xmldoc.getElementsByTagNameNS(
									"http://uri.etsi.org/01903/v1.3.2#", "SignedProperties").item(
									signIndex), null, "Id");

			// An SGKIstekListe element is registered the same way, by its lowercase "id"
			// attribute, and only when that attribute is present.
			if (xmldoc.getElementsByTagName("SGKIstekListe").getLength() > 0) {
				Element sgkIstekListeElem = (Element) xmldoc
						.getElementsByTagName("SGKIstekListe").item(signIndex);
				if (sgkIstekListeElem.hasAttribute("id")) {
					valContext.setIdAttributeNS(sgkIstekListeElem, null, "id");
				}
			}

			boolean coreValidity = ((DOMXMLSignature) signature)
					.validate(valContext);

			// The prefix of each Signature child is reused to find KeyInfo, X509Data and
			// X509Certificate under it.
			if (coreValidity) {
				NodeList nlSigChildren = nl.item(signIndex).getChildNodes();
				for (int i = 0; i < nlSigChildren.getLength(); i++) {
					String prefix = "";

					if (nlSigChildren.item(i).getPrefix() != null) {
						prefix = nlSigChildren.item(i).getPrefix() + ":";
					}

					if (nlSigChildren.item(i).getNodeName()
							.equals(prefix + "KeyInfo")) {
						Node ndKeyInfo = nlSigChildren.item(i);

						NodeList nlKeyInfoChildren = ndKeyInfo.getChildNodes();

						Node ndX509Data = null;

						for (int z = 0; z < nlKeyInfoChildren.getLength(); z++) {
							if (nlKeyInfoChildren.item(z).getNodeName()
									.equals(prefix + "X509Data")) {
								ndX509Data = nlKeyInfoChildren.item(z);
								break;
							}
						}

						if (ndX509Data == null) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
							}
							return 26;
						}

						String certBase64Str = null;

						NodeList nlX509DataChildren = ndX509Data
								.getChildNodes();

						// If several X509Certificate elements exist, the last one wins.
						for (int j = 0; j < nlX509DataChildren.getLength(); j++) {
							if (nlX509DataChildren.item(j).getNodeName()
									.equals(prefix + "X509Certificate")) {
								certBase64Str = nlX509DataChildren.item(j)
										.getChildNodes().item(0).getNodeValue();
							}
						}

						if (certBase64Str == null) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
							}
							return 26;
						}

						Base64 b64 = new Base64();

						byte[] certBytes = b64.decode(certBase64Str);

						Certificate signerCert = new Certificate("signerCert");
						signerCert.decode(certBytes);

						SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
						sbn.sertifikaYukle(certBytes);

						// The ETSI, TK and key-usage checks only write log lines. They never
						// change the return code.
						if (DogrulamaLog.aktif) {
							DogrulamaLog.logEkle("İmzalayan '"
									+ signerCert.gettbsCertificate()
											.getsubject().getCN()
									+ "' sertifikası doğrulanıyor...");

							String[] nitelikliOIDs = sbn
									.sertifikaNitelikliBelirtimleriniAl();
							boolean etsiIDExists = false;
							boolean tkIDExists = false;
							for (int j = 0; j < nitelikliOIDs.length; j++) {
								if (nitelikliOIDs[j]
										.equals("0.4.0.1862.1.1")) {
									etsiIDExists = true;
								}
								if (nitelikliOIDs[j]
										.equals("2.16.792.1.61.0.1.5070.1.1")) {
									tkIDExists = true;
								}
							}

							if (etsiIDExists) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika nitelikli ETSI ibaresine sahip.");
							} else {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika nitelikli ETSI ibaresine sahip değil.");
							}

							if (tkIDExists) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika nitelikli TK ibaresine sahip.");
							} else {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika nitelikli TK ibaresine sahip değil.");
							}
							if (sbn.sertifikaAnahtarKullanimiNESUygunlukKontrolu()) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika nitelikli anahtar kullanımlarına sahip: "
												+ sbn.sertifikaAnahtarKullanimiAl());
							} else {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika nitelikli anahtar kullanımlarına sahip değil: "
												+ sbn.sertifikaAnahtarKullanimiAl());
							}
						}
						Date imzaZamani = getSigningTimeOfSignature(xmldoc,
								signIndex);
						// When SigningTime is missing or cannot be parsed, imzaZamani is null.
						// after and before then throw, and the catch below returns 25.
						if (sbn.sertifikaGecerlilikBaslangicAl().after(
								imzaZamani)
								|| sbn.sertifikaGecerlilikBitisAl().before(
										imzaZamani)) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("[X] İmza zamanı imza sahibi sertifikanın geçerlilik süresi dışında");
							}
							return 81;
						}

						String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
								"http://uri.etsi.org/01903/v1.3.2#",
								"QualifyingProperties");
						String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
								"http://www.w3.org/2000/09/xmldsig#",
								"Signature");
						String dsigTopPrefix = xmldoc
								.lookupPrefix("http://www.w3.org/2000/09/xmldsig#");
						if (dsigTopPrefix == null) {
							dsigTopPrefix = "";
						} else {
							dsigTopPrefix = dsigTopPrefix + ":";
						}

						Element qualifyingPropsElem = (Element) xmldoc
								.getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#",
										"QualifyingProperties").item(signIndex);
						Element signedPropsElem = (Element) xmldoc
								.getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#",
										"SignedProperties").item(signIndex);
						Element signedSigPropsElem = (Element) xmldoc
								.getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#",
										"SignedSignatureProperties").item(
										signIndex);

						String xadesPrefixParent = signedSigPropsElem
								.lookupPrefix("http://uri.etsi.org/01903/v1.3.2#");
						String xmlnsattval = qualifyingPropsElem
								.getAttribute("xmlns");
						String attval = signedPropsElem.getAttribute("xmlns");
						String attval2 = signedSigPropsElem
								.getAttribute("xmlns");
						// A default xmlns declaring the XAdES namespace on any of these three
						// elements means names are unprefixed. The second lookup alternative is
						// then tried without a prefix.
						if ((xmlnsattval
								.equals("http://uri.etsi.org/01903/v1.3.2#"))
								|| (attval
										.equals("http://uri.etsi.org/01903/v1.3.2#"))
								|| (attval2
										.equals("http://uri.etsi.org/01903/v1.3.2#"))) {
							xadesPrefixParent = "";
						}

						String dsigPrefixParent = qualifyingPropsElem
								.lookupPrefix("http://www.w3.org/2000/09/xmldsig#")
								+ ":";

						// The prefix bound at QualifyingProperties wins when it is non-empty and
						// differs from the one found earlier.
						if (!(dsigPrefixParent.equals(":"))
								&& !(dsigPrefixParent.equals(dsigPrefix))) {
							dsigPrefix = dsigPrefixParent;
						}

						// A prefix equal to the document-level one is cleared, so the two
						// alternatives become unprefixed and document-prefixed.
						if (dsigPrefix.equals(dsigTopPrefix)) {
							dsigPrefix = "";
						}

						Element signingCertificateElem = (Element) XMLFabrikasi
								.getChildByNameAlternatives(signedSigPropsElem,
										xadesPrefix + "SigningCertificate",
										xadesPrefixParent + "SigningCertificate");
						Element certElem;
						certElem = (Element) XMLFabrikasi
								.getChildByNameAlternatives(
										signingCertificateElem, xadesPrefix
												+ "Cert", xadesPrefixParent
												+ "Cert");
						Element certDigestElem = (Element) XMLFabrikasi
								.getChildByNameAlternatives(certElem,
										xadesPrefix + "CertDigest",
										xadesPrefixParent + "CertDigest");
						Element issuerSerialElem = (Element) XMLFabrikasi
								.getChildByNameAlternatives(certElem,
										xadesPrefix + "IssuerSerial",
										xadesPrefixParent + "IssuerSerial");

						// certRefVerified becomes true only when serial number, issuer name and
						// digest all match the embedded signer certificate. Any mismatch returns
						// 24.
						boolean certRefVerified = false;
						Element x509Serial = (Element) XMLFabrikasi
								.getChildByNameAlternatives(issuerSerialElem,
										dsigPrefix + "X509SerialNumber",
										dsigTopPrefix + "X509SerialNumber");
						String serialNumberExplicitInXml = x509Serial
								.getTextContent();

						if (signerCert.gettbsCertificate().getserialNumber()
								.getValue().toString()
								.equals(serialNumberExplicitInXml)) {
							String issuerNameLDAPStrFromXml = ((Element) XMLFabrikasi
									.getChildByNameAlternatives(
											issuerSerialElem, dsigPrefix
													+ "X509IssuerName",
											dsigTopPrefix + "X509IssuerName"))
									.getTextContent();
							// Spaces after commas are dropped before the issuer is compared with
							// the certificate's LDAP string. For example "CN=A, O=B" becomes
							// "CN=A,O=B".
							issuerNameLDAPStrFromXml = issuerNameLDAPStrFromXml
									.replaceAll(", ", ",");

							if (signerCert.gettbsCertificate().getissuer()
									.getLDAPStringRepresentation()
									.equals(issuerNameLDAPStrFromXml)) {
								String digestMethod = ((Element) XMLFabrikasi
										.getChildByNameAlternatives(
												certDigestElem, dsigPrefix
														+ "DigestMethod",
												dsigTopPrefix + "DigestMethod"))
										.getAttribute("Algorithm");
								String digestValue = ((Element) XMLFabrikasi
										.getChildByNameAlternatives(
												certDigestElem, dsigPrefix
														+ "DigestValue",
												dsigTopPrefix + "DigestValue"))
										.getTextContent();

								// The hash algorithm comes from the DigestMethod URI, mapped to an
								// OID. The encoded certificate is hashed and compared with the
								// decoded DigestValue.
								byte[] hashBytes = HashFabrikasi
										.hashAl(
												signerCert.getEncoded(),
												HashFabrikasi
														.algoritmaUriIcinAlgoritmaOidAl(digestMethod));
								if (areByteArraysEqual(hashBytes,
										b64.decode(digestValue))) {
									certRefVerified = true;
								}
							}
						}

						if (!certRefVerified) {
							return 24;
						}

						boolean issuerFound = false;

						// A non-empty chain to one of kokSertifikalar means the signer is trusted.
						// The field is static, so every instance shares the last chain built.
						sonDogrulamaZincir = getHierarchyFromSet(signerCert,
								kokSertifikalar);

						if (sonDogrulamaZincir.size() > 0) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika güvenilir köklerle doğrulandı.");
							}

							NodeList stime = xmldoc
									.getElementsByTagName(prefix
											+ "SigningTime");
							// A missing SigningTime is only logged here and does not change the
							// result 20.
							if (stime.getLength() == 0) {
								if (DogrulamaLog.aktif) {
									DogrulamaLog.logEkle("[X] İmza veri yapısı SigningTime içermiyor.");
								}
							} else {
								if (DogrulamaLog.aktif) {
									DogrulamaLog.logEkle("İmza zamanı: "
											+ stime.item(signIndex)
													.getTextContent());
									DogrulamaLog
											.logEkle("Doğrulama Sonucu: İmza geçerli.");
								}
							}

							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("Doğrulama Sonucu: İmza geçerli.");
							}

							return 20;
						}

						// Reached only when no chain was built; issuerFound stays false, so this
						// returns 24.
						if (!issuerFound) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika güvenilir köklerle doğrulanamadı.");
							}
							return 24;
						}
					}
				}
				// Core validation passed, but no child named KeyInfo was found under this
				// Signature.
				if (DogrulamaLog.aktif) {
					DogrulamaLog.logEkle("[X] İmza veri yapısı hatalı.");
				}
				return 25;
			}

			if (DogrulamaLog.aktif) {
				DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
			}

			return 21;
		} catch (Exception exc) {
			exc.printStackTrace();
			if (DogrulamaLog.aktif) {
				DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
			}
			return 25;
		}
	}

	/*
	 * Verilen xml imza içerisindeki sertifikayı alır.
	 */
	public byte[] xmlImzadanSertifikaAl(byte[] xmlImzaBytes, int signIndex) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Harici varlıkların ve DTD'lerin yüklenmesini engelle
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlImzaBytes);
			Document signedDoc = db.parse(new InputSource(bais));
			Certificate signerCert = getCertificateOfSignature(signedDoc,
					signIndex);

			// null means the certificate could not be located or decoded for this index.
			if (signerCert == null) {
				return null;
			}

			return signerCert.getEncoded();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	private Date getSigningTimeOfSignature(Document signedDoc, int signIndex) {

		try {

			NodeList nlSigningTime = signedDoc.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#", "SigningTime");

			if (nlSigningTime.getLength() == 0) {
				return null;
			}

			Node ndSigningTime = nlSigningTime.item(signIndex);

			// An empty SigningTime element throws here and yields null.
			String stimeStr = ndSigningTime.getFirstChild().getNodeValue();

			DatatypeFactory dtfac = DatatypeFactoryImpl.newInstance();
			// The text must be a lexical xsd:dateTime. If it has no timezone, toGregorianCalendar
			// uses the default time zone.
			XMLGregorianCalendar xmlgc = dtfac.newXMLGregorianCalendar(stimeStr);
			return xmlgc.toGregorianCalendar().getTime();

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	private Certificate getCertificateOfSignature(Document signedDoc, int index) {

		try {

			NodeList nlSignature = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "Signature");

			if (nlSignature.getLength() == 0) {
				return null;
			}

			Node ndSignature = nlSignature.item(index);

			NodeList nlKeyInfo = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "KeyInfo");

			if (nlKeyInfo.getLength() == 0) {
				return null;
			}

			// The lists are document-wide, so each indexed node must be a direct child of the one
			// above it. Otherwise null is returned rather than another signature's certificate.
			if (!nlKeyInfo.item(index).getParentNode().isSameNode(ndSignature)) {
				return null;
			}

			Node ndKeyInfo = nlKeyInfo.item(index);

			NodeList nlX509Data = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "X509Data");

			if (nlX509Data.getLength() == 0) {
				return null;
			}

			if (!nlX509Data.item(index).getParentNode().isSameNode(ndKeyInfo)) {
				return null;
			}
			Node ndX509Data = nlX509Data.item(index);

			NodeList nlX509Cert = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "X509Certificate");

			if (nlX509Cert.getLength() == 0) {
				return null;
			}

			if (!nlX509Cert.item(index).getParentNode().isSameNode(ndX509Data)) {
				return null;
			}

			Node ndX509Cert = nlX509Cert.item(index);

			// An empty X509Certificate has no first child. The exception is caught and null is
			// returned.
			String certBase64 = ndX509Cert.getFirstChild().getNodeValue();

			Base64 b64 = new Base64();
			byte[] certBytes = b64.decode(certBase64);
			Certificate cert = new Certificate("cert");
			cert.decode(certBytes);

			return cert;

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

}
