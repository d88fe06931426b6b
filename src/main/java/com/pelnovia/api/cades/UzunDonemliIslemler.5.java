package com.pelnovia.api.cades;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.ess.IssuerSerial;
import com.pelnovia.ltes.CRLIdentifier;
import com.pelnovia.ltes.CRLListId;
import com.pelnovia.ltes.CRLValidatedId;
import com.pelnovia.ltes.CertificateValues;
import com.pelnovia.ltes.CompleteCertificateRefs;
import com.pelnovia.ltes.CompleteRevocationRefs;
import com.pelnovia.ltes.CrlOcspRef;
import com.pelnovia.ltes.OcspIdentifier;
import com.pelnovia.ltes.OcspListId;
import com.pelnovia.ltes.OcspResponsesId;
import com.pelnovia.ltes.OtherCertId;
import com.pelnovia.ltes.OtherHash;
import com.pelnovia.ltes.OtherHashAlgAndValue;
import com.pelnovia.ltes.RevocationValues;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.CRLDistributionPoints;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.DistributionPoint;
import com.pelnovia.x509.DistributionPointName;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * Builds the long-term validation structure for a timestamped signature by
 * gathering revocation evidence and certificate values, then attaching them
 * as unsigned attributes.
 */
public class UzunDonemliIslemler
{
	
	private int escXLongHataBilgisi;
	private int baglantiZamanAsimiSaniyesi;
	// SHA-256
	private String referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";

	private boolean escxLongOlusturmadaCRLKullan = false;
	private boolean escxLongOlusturmadaSadeceOCSPKontrolu = false;

	

	private boolean ocspNoCheckKontrolu = true;

	
	public byte[] escXLongYapisiOlustur(byte[] zamanDamgaliImza, Vector sertifikaByteDizileri) {
		try {
			SignedData sd = this.getSignedDataFromSignature(zamanDamgaliImza);
			if (sd == null) {
				escXLongHataBilgisi = 81;
				return null;
			}
			Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
			SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
			if (this.imzadanZamanDamgasiOku(zamanDamgaliImza) == null) {
				escXLongHataBilgisi = 82;
				return null;
			}

			// Imza sahibi sertifika
			ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
			byte[] signerCertBytes = ines.imzadanSertifikaAl(zamanDamgaliImza);
			Certificate signerCert = new Certificate();
			signerCert.decode(signerCertBytes);

			// An empty chain is rejected with 83, the same code used when a certificate fails to
			// decode or the chain cannot be ordered.
			if (sertifikaByteDizileri.size() == 0) {
				escXLongHataBilgisi = 83;
				return null;
			}
			Vector certsVec = new Vector();
			try {
				Iterator bytesit = sertifikaByteDizileri.iterator();
				while (bytesit.hasNext()) {
					byte[] certBytes = (byte[]) bytesit.next();
					Certificate tempCert = new Certificate();
					tempCert.decode(certBytes);
					certsVec.addElement(tempCert);
				}
			} catch (Exception exc) {
				escXLongHataBilgisi = 83;
				return null;
			}

			Vector sortedIssuersVec = this.sortCACerts(signerCert, certsVec);
			if (sortedIssuersVec == null) {
				escXLongHataBilgisi = 83;
				return null;
			}

			// Chain order is signer first, then the sorted issuers reversed, so each entry's
			// issuer sits right after it. The OCSP request, CRL signature check and fallback
			// issuer lookup all depend on this ordering.
			Vector certsForRevRefsVec = new Vector();
			certsForRevRefsVec.addElement(signerCert);
			for (int k = sortedIssuersVec.size() - 1; k >= 0; k--)
				certsForRevRefsVec.addElement(sortedIssuersVec.elementAt(k));

			Vector reverseSortedIssuersVec = new Vector();
			for (int m = sortedIssuersVec.size() - 1; m >= 0; m--) {
				reverseSortedIssuersVec.addElement(sortedIssuersVec.elementAt(m));
			}

			Vector extendedCertsVec = new Vector();
			CompleteRevocationRefs compRevs = new CompleteRevocationRefs("compRevs");
			// created outside the loop so that it keeps collecting values for all certificates
			RevocationValues revValues = new RevocationValues("revValues");

			CrlOcspRef cor = null;
			// reference for the OCSP responder certificate's CRL, if one is added
			CrlOcspRef cor2 = null;
			// The loop stops one short of the end because element i+1 is always treated as the
			// issuer of element i; the last entry (the top of the chain) gets no revocation
			// reference of its own and is only added to the certificate values as the issuer of
			// the one before it.
			for (int i = 0; i < certsForRevRefsVec.size() - 1; i++) {

				Certificate tempCert = (Certificate) certsForRevRefsVec.elementAt(i);

				// OCSP kismi basliyor

				boolean ocspAvailable = true;
				// With the CRL flag set the OCSP block is skipped and ocspAvailable stays true, so
				// the CRL block below is entered through the flag itself, not through an OCSP
				// failure.
				if (escxLongOlusturmadaCRLKullan == false) // eger zaten CRL
															// kullanilmasi
															// isteniyorsa OCSP
															// bos devam etsin
				{
					Vector ocspCevapVec = ocspSorgusuYapTumCevapGetir((Certificate) tempCert, (Certificate) certsForRevRefsVec.elementAt(i + 1), null, baglantiZamanAsimiSaniyesi);
					int sorguSonuc = ((Integer) ocspCevapVec.elementAt(0)).intValue();
					// 560 means a usable response, 561 a revoked certificate (code 84) and 562 a
					// separate failure (code 85); any other value falls through to the CRL path
					// when CRL lookups are allowed.
					if (sorguSonuc == 560) {
						byte[] ocspRespBytes = (byte[]) ocspCevapVec.elementAt(1);

						OCSPResponse tResp = new OCSPResponse("tResp");
						tResp.decode(ocspRespBytes);
						BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse("basicOCSPResp");
						byte[] basicOcspRespBytes = (byte[]) tResp.getResponseBytes().getResponse().getValue();
						basicOCSPResp.decode(basicOcspRespBytes);

						OcspIdentifier ocspId = new OcspIdentifier("ocspId");
						ocspId.setOcspResponderId(basicOCSPResp.getTbsResponseData().getResponderId());
						ocspId.setProducedAt(basicOCSPResp.getTbsResponseData().getProducedAt());
						ocspId.commitElementUpdate();

						// The reference hash covers the encoded BasicOCSPResponse, not the outer
						// OCSPResponse wrapper, because the basic response is what is stored in
						// the revocation values.
						byte[] hashOfResp = HashFabrikasi.hashAl(basicOcspRespBytes, referansHashAlgoritmasi);
						OctetString hashOcts = new OctetString("hashOcts");
						hashOcts.setValue(hashOfResp);

						OtherHash otHash = new OtherHash("otHash");
						OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
						ObjectID hashObjId = new ObjectID("Hash");
						hashObjId.setValue(referansHashAlgoritmasi);
						AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
						hashAlgId.setalgorithm(hashObjId);
						hashAlgId.commitElementUpdate();

						ohav.setHashAlgorithm(hashAlgId);
						ohav.setHashValue(hashOcts);
						ohav.commitElementUpdate();

						otHash.setHashWithOtherAlg(ohav);

						OcspResponsesId ori = new OcspResponsesId("ori");
						ori.setOcspIdentifier(ocspId);
						ori.setOcspRespHash(otHash);
						ori.commitElementUpdate();

						OcspListId olist = new OcspListId("olist");
						olist.addOcspResponsesId(ori);

						cor = new CrlOcspRef("cor");
						cor.setOcspIds(olist);
						cor.commitElementUpdate();

						revValues.addOCSPVal(basicOCSPResp);

						Certificate ocspCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResp);
						extendedCertsVec.add(ocspCert);

						// OCSP Cevaplayici sertifikasi icin OCSPNoCheck Kontrolu
						Extension ocspNoCheckExtVal = ocspCert.gettbsCertificate().getextensions() .getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
						// The responder's own revocation check is skipped only when it carries the
						// id-pkix-ocsp-nocheck extension and the check flag is on; turning the
						// flag off forces a CRL download for every responder.
						if ((ocspNoCheckExtVal != null) && (this.ocspNoCheckKontrolu == true)) {

						}else{
							System.out.println("ocspNoCheckExtVal bulunmuyor. OCSP cevap sertifikasının iptal kontrolleri yapilacak.");
							// OCSP Cevaplayici sertifikasi icin iptal kontrolu
							// yapmak gerekli.
							CertificateList ocspCertCrl = CRLFabrikasi.downloadCRL(ocspCert);

							// The responder may be signed by any certificate in the chain, so its
							// issuer is looked up by subject name, falling back to the current
							// certificate's issuer.
							Certificate ocspCertIssuer = this.yayinciSertifikaBul(ocspCert, certsForRevRefsVec, (Certificate) certsForRevRefsVec.elementAt(i + 1));
							// The responder CRL must both verify against that issuer and be
							// current; either failure aborts with 86, the same code as a missing
							// reference.
							if (!CRLFabrikasi.verifyCRL(ocspCertCrl, ocspCertIssuer) || !CRLFabrikasi.isCRLUptoDate(ocspCertCrl)) {
								escXLongHataBilgisi = 86;
								return null;
							}
							if (CRLFabrikasi.isCertificateInCRL(ocspCert, ocspCertCrl) != null) {
								escXLongHataBilgisi = 84;
								return null;
							}

							CRLIdentifier crlIdent = new CRLIdentifier("crlIdent");
							crlIdent.setCRLIssuer(ocspCertCrl.gettbsCertList().getissuer());
							crlIdent.setCRLIssuedTime((UTCTime) ocspCertCrl.gettbsCertList().getthisUpdate().getValue());
							crlIdent.commitElementUpdate();

							byte[] crlHashBytes = HashFabrikasi.hashAl(ocspCertCrl.getEncoded(), referansHashAlgoritmasi);
							OctetString crlHashOcts = new OctetString("crlHashOcts");
							crlHashOcts.setValue(crlHashBytes);

							OtherHash crlOtherHash = new OtherHash("crlOtherHash");
							OtherHashAlgAndValue refohav = new OtherHashAlgAndValue("ohav");
							ObjectID refhashObjId = new ObjectID("Hash");
							refhashObjId.setValue(referansHashAlgoritmasi);
							AlgorithmIdentifier refhashAlgId = new AlgorithmIdentifier("Hash");
							refhashAlgId.setalgorithm(refhashObjId);
							refhashAlgId.commitElementUpdate();

							refohav.setHashAlgorithm(refhashAlgId);
							refohav.setHashValue(crlHashOcts);
							refohav.commitElementUpdate();

							crlOtherHash.setHashWithOtherAlg(refohav);

							CRLValidatedId cvid = new CRLValidatedId("cvid");
							cvid.setCRLHash(crlOtherHash);
							cvid.setCRLIdentifier(crlIdent);
							cvid.commitElementUpdate();

							CRLListId cli = new CRLListId("cli");
							cli.addCRLValId(cvid);

							cor2 = new CrlOcspRef("cor2");
							cor2.setCrlIds(cli);
							cor2.commitElementUpdate();

							revValues.addCRLVal(ocspCertCrl);
							System.out.println("OCSP cevap sertifikasının iptal verileri yapiya eklendi.");

						}

					} else if (sorguSonuc == 561) {
						escXLongHataBilgisi = 84;
						return null;
					} else if (sorguSonuc == 562) {
						escXLongHataBilgisi = 85;
						return null;
					} else
						ocspAvailable = false;
				}

				// CRL kismi basliyor
				if (((escxLongOlusturmadaCRLKullan == true) || (ocspAvailable == false)) && (escxLongOlusturmadaSadeceOCSPKontrolu == false)) {
					// simdi CRL kontrolu yapalim bu durumda
					System.out.println("CRL kismi basliyor");
					Extensions exts = tempCert.gettbsCertificate().getextensions();
					Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
					// A certificate that needs a CRL but has no CRL distribution points extension
					// cannot be referenced, so it fails immediately.
					if (crldpExt == null) {
						this.escXLongHataBilgisi = 86;
						return null;
					} else {
						byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
						CRLDistributionPoints crldps = new CRLDistributionPoints();
						crldps.decodeExtVal(crldpBytes);
						Vector distPointVec = crldps.getDistributionPoints();
						boolean crlFound = false;
						Iterator dpIter = distPointVec.iterator();
						// Distribution points are tried in order until one CRL verifies and is
						// current; inner URIs in the same point are still all tried, so a later
						// good CRL in the same point can replace cor and add a second CRL value.
						while ((crlFound == false) && (dpIter.hasNext())) {
							DistributionPoint dp = (DistributionPoint) dpIter.next();
							DistributionPointName dpn = dp.getDistributionPointName();
							Vector dpnVec = dpn.getFullName();
							for (int k = 0; k < dpnVec.size(); k++) {
								GeneralName gn = (GeneralName) dpnVec.elementAt(k);
								if ((gn.getURI() != null) && (gn.getURI().length() > 0)) {
									String crlAddress = gn.getURI();
									try {
										URL url = new URL(crlAddress);


										URLConnection urlC = url.openConnection();

										// A timeout of zero or less leaves the connection's
										// default timeouts in place; the value is in seconds, so
										// 30 becomes 30000 ms.
										if (baglantiZamanAsimiSaniyesi > 0)
										{
											urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
											urlC.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
										}
										InputStream is = urlC.getInputStream();

										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										int oneChar;
										while ((oneChar = is.read()) != -1) {
											baos.write(oneChar);
										}

										is.close();

										baos.close();

										byte[] crlBytes = baos.toByteArray();

										CertificateList crl = new CertificateList("crl");
										crl.decode(crlBytes);

										// The CRL must be signed by the next certificate in the
										// chain; a CRL from a different issuer is ignored and the
										// next URI is tried.
										if (CRLFabrikasi.verifyCRL(crl, (Certificate) certsForRevRefsVec.elementAt(i + 1)) == true) {
											if (CRLFabrikasi.isCRLUptoDate(crl)) {
												crlFound = true;
												RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
												if (revcert != null) {
													escXLongHataBilgisi = 84;
													return null;
												}


												CRLIdentifier crlIdent = new CRLIdentifier("crlIdent");
												crlIdent.setCRLIssuer(crl.gettbsCertList().getissuer());
												crlIdent.setCRLIssuedTime((UTCTime) crl.gettbsCertList().getthisUpdate().getValue());
												crlIdent.commitElementUpdate();

												// The hash is taken over the downloaded bytes
												// exactly as received, so the reference matches the
												// CRL stored in the revocation values.
												byte[] crlHashBytes = HashFabrikasi.hashAl(crlBytes, referansHashAlgoritmasi);
												OctetString crlHashOcts = new OctetString("crlHashOcts");
												crlHashOcts.setValue(crlHashBytes);

												OtherHash crlOtherHash = new OtherHash("crlOtherHash");
												OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
												ObjectID hashObjId = new ObjectID("Hash");
												hashObjId.setValue(referansHashAlgoritmasi);
												AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
												hashAlgId.setalgorithm(hashObjId);
												hashAlgId.commitElementUpdate();

												ohav.setHashAlgorithm(hashAlgId);
												ohav.setHashValue(crlHashOcts);
												ohav.commitElementUpdate();

												crlOtherHash.setHashWithOtherAlg(ohav);

												CRLValidatedId cvid = new CRLValidatedId("cvid");
												cvid.setCRLHash(crlOtherHash);
												cvid.setCRLIdentifier(crlIdent);
												cvid.commitElementUpdate();

												CRLListId cli = new CRLListId("cli");
												cli.addCRLValId(cvid);

												cor = new CrlOcspRef("cor");
												cor.setCrlIds(cli);
												cor.commitElementUpdate();

												// simdi geriye kalan kisim,
												// tum CRL'e degerlerini yapi
												// icerisine koymak
												revValues.addCRLVal(crl);

											}
										}
									} catch (Exception exc) {
										exc.printStackTrace();
									}
								}
							}
						}
					}// if crldpExt .... else CRL kismı
				}// if OCSP basarisiz ... CRL kismi

				// Every certificate in the chain must end with exactly one reference from OCSP or
				// CRL; if neither produced one, the whole structure is abandoned with code 86
				// rather than emitted with a gap.
				if (cor == null) {
					this.escXLongHataBilgisi = 86;
					return null;
				} else {
					compRevs.addElement(cor);
					// cor and cor2 are reset here so a reference from one certificate can never be
					// reused for the next; cor2 is added right after cor so the responder's CRL
					// reference follows the OCSP reference it supports.
					cor = null;
					if (cor2 != null) {
						compRevs.addElement(cor2);
						cor2 = null;
					}
					// The issuer (i+1) is added here, not the subject, so the signer certificate
					// itself never enters the certificate values; with a chain of signer, sub CA,
					// root, the values hold any responder certificates plus sub CA and root.
					extendedCertsVec.add((Certificate) certsForRevRefsVec.elementAt(i + 1));
				}
			}
			// Tum sertifikalari degerler bolumune ekleme kismi
			CompleteCertificateRefs ccrefs = new CompleteCertificateRefs("ccrefs");
			CertificateValues certVals = new CertificateValues("certVals");
			Iterator certit = extendedCertsVec.iterator();
			while (certit.hasNext()) {
				Certificate tempCert = (Certificate) certit.next();

				System.out.println("Certvals adding, CN = " + tempCert.gettbsCertificate().getsubject().getCN());

				byte[] tempHash = HashFabrikasi.hashAl(tempCert.getEncoded(), referansHashAlgoritmasi);
				OtherHash ohash = new OtherHash("ohash");


				OctetString tempHashOcts = new OctetString("tempHashOcts");
				tempHashOcts.setValue(tempHash);

				OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
				ObjectID hashObjId = new ObjectID("Hash");
				hashObjId.setValue(referansHashAlgoritmasi);
				AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
				hashAlgId.setalgorithm(hashObjId);
				hashAlgId.commitElementUpdate();

				ohav.setHashAlgorithm(hashAlgId);
				ohav.setHashValue(tempHashOcts);
				ohav.commitElementUpdate();

				ohash.setHashWithOtherAlg(ohav);

				IssuerSerial issSer = new IssuerSerial("issSer");

				GeneralName gnIss = new GeneralName("gnIss");
				Name issuerClone = new Name("issuerClone");
				// The issuer name is re-decoded from its encoding so the reference gets its own
				// Name object rather than sharing the one inside the certificate.
				issuerClone.decode(tempCert.gettbsCertificate().getissuer().getEncoded());
				gnIss.setDirectoryName(issuerClone);
				GeneralNames issGenNames = new GeneralNames("issGenNames");
				issGenNames.addElement(gnIss);
				issSer.setIssuer(issGenNames);
				issSer.setSerialNumber(tempCert.gettbsCertificate().getserialNumber());
				issSer.commitElementUpdate();

				OtherCertId oci = new OtherCertId("oci");
				oci.setOtherCertHash(ohash);
				oci.setIssuerSerial(issSer);
				oci.commitElementUpdate();

				ccrefs.addElement(oci);
				certVals.addElement(tempCert);
			}
			// Unsigned attributes elemanlarini islemek, daha sonra geri kalan
			// unsigned attributes setini de degistirmek gerekli
			// id-aa-ets-certificateRefs OBJECT IDENTIFIER ::= {id-aa 21}
			Attribute attCertificateRefs = new Attribute("attCertificateRefs");
			AttributeType attTypeCertificateRefs = new AttributeType("attTypeCertificateRefs");
			attTypeCertificateRefs.setValue("1.2.840.113549.1.9.16.2.21");
			SetOf attValsCertificateRefs = new SetOf("attValsCertificateRefs", new CompleteCertificateRefs("ccrefs"));
			attValsCertificateRefs.addElement(ccrefs);
			attCertificateRefs.settype(attTypeCertificateRefs);

			attCertificateRefs.setvalues(attValsCertificateRefs);
			attCertificateRefs.commitElementUpdate();

			// id-aa-ets-revocationRefs OBJECT IDENTIFIER ::= {id-aa 22}
			Attribute attRevocationRefs = new Attribute("attRevocationRefs");
			AttributeType attTypeRevocationRefs = new AttributeType("attTypeRevocationRefs");
			attTypeRevocationRefs.setValue("1.2.840.113549.1.9.16.2.22");
			SetOf attValsRevocationRefs = new SetOf("attValsRevocationRefs", new CompleteRevocationRefs("crevrefs"));
			attValsRevocationRefs.addElement(compRevs);
			attRevocationRefs.settype(attTypeRevocationRefs);
			attRevocationRefs.setvalues(attValsRevocationRefs);
			attRevocationRefs.commitElementUpdate();

			// id-aa-ets-certValues OBJECT IDENTIFIER ::= {id-aa 23}
			Attribute attCertificateVals = new Attribute("attCertificateVals");
			AttributeType attTypeCertificateVals = new AttributeType("attTypeCertificateVals");
			attTypeCertificateVals.setValue("1.2.840.113549.1.9.16.2.23");
			SetOf attValsCertificateVals = new SetOf("attValsCertificateVals", new CertificateValues("ccvals"));
			attValsCertificateVals.addElement(certVals);
			attCertificateVals.settype(attTypeCertificateVals);
			attCertificateVals.setvalues(attValsCertificateVals);
			attCertificateVals.commitElementUpdate();

			// id-aa-ets-revocationValues OBJECT IDENTIFIER ::= {id-aa 24}
			Attribute attRevocationVals = new Attribute("attRevocationValss");
			AttributeType attTypeRevocationVals = new AttributeType("attTypeRevocationVals");
			attTypeRevocationVals.setValue("1.2.840.113549.1.9.16.2.24");
			SetOf attValsRevocationVals = new SetOf("attValsRevocationVals", new RevocationValues("crevvals"));
			attValsRevocationVals.addElement(revValues);
			attRevocationVals.settype(attTypeRevocationVals);
			attRevocationVals.setvalues(attValsRevocationVals);
			attRevocationVals.commitElementUpdate();

			// Belge yapisini olusturuyoruz
			UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			// Existing unsigned attributes, such as the signature timestamp, are kept first and
			// the four new attributes are appended after them in the order certificate refs,
			// revocation refs, certificate values, revocation values.
			Vector existingUnsAttVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			if (existingUnsAttVec != null) {
				if (existingUnsAttVec.size() > 0) {
					for (int i = 0; i < existingUnsAttVec.size(); i++)
						unsAtt.addElement((Attribute) existingUnsAttVec.elementAt(i));
				}
			}
			unsAtt.addElement(attCertificateRefs);
			unsAtt.addElement(attRevocationRefs);
			unsAtt.addElement(attCertificateVals);
			unsAtt.addElement(attRevocationVals);

			sinfo.setUnsignedAttributes(unsAtt);
			sinfo.commitElementUpdate();

			// A fresh SignerInfos holding only this signer replaces the original set, so any other
			// signers in the input are dropped.
			SignerInfos sinfos = new SignerInfos("sinfos");
			sinfos.addElement(sinfo);
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();

			ContentInfo ciRes = new ContentInfo("ci");
			ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
			ciRes.setcontentType(conTypeSignedDataObjId);
			Any contSignedData = new Any("contSignedData", sd);
			ciRes.setcontent(contSignedData);
			ciRes.commitElementUpdate();

			// 80 marks success; every early return leaves a code between 81 and 86 in
			// escXLongHataBilgisi and returns null.
			escXLongHataBilgisi = 80;
			return ciRes.getEncoded();

		} catch (Exception exc) {
			exc.printStackTrace();
			escXLongHataBilgisi = 81;
			return null;
		}
	}

	private Certificate yayinciSertifikaBul(Certificate cert, Vector adaylar, Certificate varsayilan) throws Exception {
		byte[] issuerBytes = cert.gettbsCertificate().getissuer().getEncoded();
		for (int j = 0; j < adaylar.size(); j++) {
			Certificate aday = (Certificate) adaylar.elementAt(j);
			if (Arrays.equals(aday.gettbsCertificate().getsubject().getEncoded(), issuerBytes)) {
				return aday;
			}
		}
		return varsayilan;
	}


}
