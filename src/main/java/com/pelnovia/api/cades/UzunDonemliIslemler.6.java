package com.pelnovia.api.cades;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.ltes.CertificateValues;
import com.pelnovia.ltes.CompleteCertificateRefs;
import com.pelnovia.ltes.OtherCertId;
import com.pelnovia.ltes.OtherHashAlgAndValue;
import com.pelnovia.ltes.RevocationValues;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.ResponseData;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class UzunDonemliIslemler 
{
	private int escXLongHataBilgisi;

	private String unmatchedCertCNInEscxlong = null;
	
	public int escXLongOlusturmaHataBilgisiniAl() {
		return escXLongHataBilgisi;
	}
	
	/**
	 * Builds the ES-C/X-Long structure for a signature that may carry nested counter signatures
	 * and returns the encoded result. It returns null if the SignedData cannot be read or any step
	 * throws. sertifikaByteDizileri is passed unchanged to every escXLongYapisiOlustur call.
	 */
	public byte[] seriImzalarIcinESCXLongYapisiOlustur(byte[] tumImzaBytes, Vector sertifikaByteDizileri) {
        try {
			new ImzaIslemNesnesi();
			// Ust Imzadaki SignedData objesini al
			SignedData sd = getSignedDataFromSignature(tumImzaBytes);		
			if (sd == null)
				return null;
			// Counter Signature sayisini kontrol et
			int numCounterSignatures = ImzaIslemNesnesi.countCounterSignatures(sd);
			if (numCounterSignatures > 0) {
				// Counter signature attributunun type degerini olustur
				AttributeType attTypeCounterSig = new AttributeType("attTypeCounterSig");
				// This is the PKCS#9 countersignature attribute type. It is also matched by string
				// below, so both places must use the same OID.
				attTypeCounterSig.setValue("1.2.840.113549.1.9.6");

				boolean finished = false;
				Vector updatedCinfoVec = new Vector();
				byte[] workCopyImzaBytes = tumImzaBytes;
				// Son counter signature'u silip kaldirma durumu olusuncaya
				// kadar devam et ya da bitir
				while (!finished) {
					// Each pass removes the last counter signature from the working copy. A result
					// with a single element means nothing was left to remove, which ends the loop.
					// A successful result carries the stripped bytes, the removed SignerInfo and
					// its parent SignerInfo, in that order.
					Vector lastSigStripped = ImzaIslemNesnesi.removeLastCounterSignature(workCopyImzaBytes);
					if (lastSigStripped.size() == 1)
						break;

					// The stripped bytes feed the next pass, so each pass peels one more level.
					workCopyImzaBytes = (byte[]) lastSigStripped.elementAt(0);
					// Imzadan son counter signature'u cikar ve objesini olustur.					
					byte[] lastSinfoBytes = (byte[]) lastSigStripped.elementAt(1);
					SignerInfo lastSinfo = new SignerInfo("lastSinfo");
					lastSinfo.decode(lastSinfoBytes);
					// Son counter signature'dan once gelen signer'ini da olustur.
					// Donus degerinden almis ol.
					byte[] parentSinfoBytesForLast = (byte[]) lastSigStripped.elementAt(2);
					SignerInfo parentSinfo = new SignerInfo("parentSinfo");
					parentSinfo.decode(parentSinfoBytesForLast);
					//	Son counter signature'u ayri bir ContentInfo icerisine koy
					// Parametre olarak guncellenmis islem imzasinin signer'ini gonder, 
					// orijinal SignedData',dan aldigin CertificateSet'i gonder.
					byte[] newCinfoBytes = ImzaIslemNesnesi.putCounterSigInSeparateContentInfo(lastSinfo, (byte[]) parentSinfo.getSignature().getValue(), sd.getCertificates());

					// Entries are stored in removal order, and the rebuild below depends on that
					// order.
					byte[] updatedCinfoBytes = escXLongYapisiOlustur(newCinfoBytes, sertifikaByteDizileri);
					updatedCinfoVec.add(updatedCinfoBytes);
				}
				System.out.println("G\u00fcncellenmis counter sig. sayisi = " + updatedCinfoVec.size());

				// En iceridekini al. Yani, 0'inci indexli olandan
				byte[] childCinfoBytes = (byte[]) updatedCinfoVec.elementAt(0);
				// Element 0 is the first counter signature removed, and it becomes the starting
				// child of the chain.
				ContentInfo childCinfo = new ContentInfo("ci");
				childCinfo.decode(childCinfoBytes);
				byte[] childSdataBytes = (byte[]) childCinfo.getcontent().getValue();

				SignedData childSdata = new SignedData("sd");
				// Tag class -128 is byte 0x80, the context-specific class. With tag number 0, the
				// SignedData is decoded as a [0] tagged value. These settings must come before
				// decode.
				childSdata.setTaggingMethod(2);
				childSdata.setTagClass((byte) -128);
				childSdata.setTagNumber(0);
				childSdata.decode(childSdataBytes);

				// Only the first SignerInfo of each wrapped SignedData is used.
				SignerInfo childSinfo = (SignerInfo) ((Vector) childSdata.getSignerInfos().getValue()).elementAt(0);

				// Each later entry becomes the parent of the chain built so far. With three
				// entries: 0 goes into 1, then 1 goes into 2, and childSinfo ends as entry 2.
				for (int i = 0; i < (updatedCinfoVec.size() - 1); i++) {
					byte[] parentCinfoBytes = (byte[]) updatedCinfoVec.elementAt(i + 1);
					ContentInfo parentCinfo = new ContentInfo("ci");
					parentCinfo.decode(parentCinfoBytes);
					byte[] parentSdataBytes = (byte[]) parentCinfo.getcontent().getValue();

					SignedData parentSdata = new SignedData("sd");
					parentSdata.setTaggingMethod(2);
					parentSdata.setTagClass((byte) -128);
					parentSdata.setTagNumber(0);
					parentSdata.decode(parentSdataBytes);

					SignerInfo parentSinfo = (SignerInfo) ((Vector) parentSdata.getSignerInfos().getValue()).elementAt(0);

					// The attribute value set holds only the current child, one counter signature
					// per level.
					Attribute attCounterSigParent = new Attribute("attCounterSig");
					SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
					attValsCounterSigParent.addElement(childSinfo);

					attCounterSigParent.settype(attTypeCounterSig);
					attCounterSigParent.setvalues(attValsCounterSigParent);
					attCounterSigParent.commitElementUpdate();

					// A parent may have no unsigned attributes, or a wrapper with a null value.
					// Both cases get a fresh container holding just the counter signature.
					if (parentSinfo.getUnsignedAttributes() != null) {
						if (parentSinfo.getUnsignedAttributes().getValue() != null) {
							((Vector) parentSinfo.getUnsignedAttributes().getValue()).add(attCounterSigParent);
						} else { // Unsigned attributes yapisi var, ama degeri null
							UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
							unsignedAttrs.addElement(attCounterSigParent);
							parentSinfo.setUnsignedAttributes(unsignedAttrs);
						}
					} else { // Unsigned attributes yapisi null
						UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
						unsignedAttrs.addElement(attCounterSigParent);
						parentSinfo.setUnsignedAttributes(unsignedAttrs);
					}
					// The updated parent becomes the child for the next level.
					childSinfo = parentSinfo;
				}
				// Tum SignedData ve SignerInfo'lardan hazirliklari tamamlandi.
				// Ciktiyi almadan once, SignedData'nin en tepesindeki Signer'a Counter Signature
				// attribute'unu eklemek gerekiyor.

				SignerInfo topSinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);

				Attribute attCounterSigParent = new Attribute("attCounterSig");
				SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
				attValsCounterSigParent.addElement(childSinfo);

				attCounterSigParent.settype(attTypeCounterSig);
				attCounterSigParent.setvalues(attValsCounterSigParent);
				attCounterSigParent.commitElementUpdate();

				if (topSinfo.getUnsignedAttributes() != null) {
					if (topSinfo.getUnsignedAttributes().getValue() != null) {
						// TOP SIGNER'daki unsigned attributes degerlerini vektor olarak al
						Vector topUnsignedAttsVec = (Vector) topSinfo.getUnsignedAttributes().getValue();
						// Su anki signer'in unsigned attributes alaninda 
						// counter signature attribute'u varsa, onu guncelle.

						boolean updated = false;
						// Every existing counter signature attribute on the top signer gets its
						// values replaced by the rebuilt chain. A new attribute is added only if
						// none was found.
						for (int k = 0; k < topUnsignedAttsVec.size(); k++) {
							Attribute tempAtt = (Attribute) topUnsignedAttsVec.elementAt(k);
							AttributeType tempType = tempAtt.gettype();
							if (((String) tempType.getValue()).equals("1.2.840.113549.1.9.6")) {
								tempAtt.setvalues(attValsCounterSigParent);
								tempAtt.commitElementUpdate();
								updated = true;
							}
						}
						if (!updated)
							// TopSinfo'da counter signature attribute'u bulunmuyor.
							// Yapiya yeni bir counter signature ekleyelim.
							topUnsignedAttsVec.addElement(attCounterSigParent);
					} else { // Unsigned attributes yapisi var, ama degeri null
						UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
						unsignedAttrs.addElement(attCounterSigParent);
						topSinfo.setUnsignedAttributes(unsignedAttrs);
					}
				} else { // Unsigned attributes yapisi null
					UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
					unsignedAttrs.addElement(attCounterSigParent);
					topSinfo.setUnsignedAttributes(unsignedAttrs);
				}

				// ContentInfo olustur
				ContentInfo ciTop = new ContentInfo("ci");
				// This is the PKCS#7 signedData content type. The modified SignedData is
				// re-wrapped so the top level can be extended last, after all nested levels.
				ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
				ciTop.setcontentType(conTypeSignedDataObjId);
				Any contSignedData = new Any("contSignedData", sd);
				ciTop.setcontent(contSignedData);
				ciTop.commitElementUpdate();

				return escXLongYapisiOlustur(ciTop.getEncoded(), sertifikaByteDizileri);
			} else {
				// With no counter signatures, the input is extended directly.
				return escXLongYapisiOlustur(tumImzaBytes, sertifikaByteDizileri);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the DER encodings of the certificates in the CertificateValues attribute, or null if
	 * the attribute is absent or reading fails.
	 */
	private Vector escXLongYapisindanESHSSertifikalariniOku(SignedData escXLongSD) {
		try {
			CertificateValues certVals = extractCertificatesFromESCXLong(escXLongSD);
			if (certVals == null)
				return null;

			Vector certsVec = (Vector) certVals.getValue();
			Iterator certsIter = certsVec.iterator();
			Vector encodedCertsVec = new Vector();
			while (certsIter.hasNext()) {
				Certificate tempCert = (Certificate) certsIter.next();
				encodedCertsVec.addElement(tempCert.getEncoded());
			}
			return encodedCertsVec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the encoded CRLs from RevocationValues, or null if the attribute is absent or
	 * reading fails.
	 */
	private Vector escXLongYapisindanSertifikaIptalListeleriniOku(SignedData escXLongSD) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLong(escXLongSD);
			if (revvals == null)
				return null;
			
			Vector crlsVec = revvals.getCRLVals();
			Iterator crlsIter = crlsVec.iterator();
			Vector encodedcrlsvec = new Vector();
			while (crlsIter.hasNext()) {
				CertificateList tempcrl = (CertificateList) crlsIter.next();
				encodedcrlsvec.addElement(tempcrl.getEncoded());
			}
			return encodedcrlsvec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the encoded OCSP responses from RevocationValues, or null if the attribute is absent
	 * or reading fails.
	 */
	private Vector escXLongYapisindanOCSPCevaplariniOku(SignedData escXLongSD) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLong(escXLongSD);
			if (revvals == null)
				return null;

			Vector ocspVec = revvals.getOCSPVals();
			Iterator ocspIter = ocspVec.iterator();
			Vector encodedocspvec = new Vector();
			while (ocspIter.hasNext()) {
				BasicOCSPResponse tempresp = (BasicOCSPResponse) ocspIter.next();
				encodedocspvec.addElement(tempresp.getEncoded());
			}
			return encodedocspvec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	private final int CERT_REF_OK = 800;
	private final int CERT_VALS_ATTRIBUTE_NOT_FOUND = 801;
	private final int CERT_REF_ATTRIBUTE_NOT_FOUND = 802;
	private final int CERT_REF_CHECK_EXCEPTION = 803;
	private final int CERT_REF_COUNT_MORE_THAN_VAL_COUNT = 804;
	private final int CERT_REF_UNMATCHED_CERT = 805;
	private final int CERT_REF_HASH_ERROR = 806;

	/**
	 * The OCSP responses are checked before the CRLs, and the first decisive result wins. 109 is
	 * returned when RevocationValues is missing or nothing is decisive. 108 is returned on any
	 * exception. trustedCerts is not read.
	 */
	private int checkRevocationOfCertInESCXLong(SignedData signedData, Certificate toBeValidatedCert, Certificate issuerCert, Vector trustedCerts, Date referansZaman) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLong(signedData);
			if (revvals == null) {
				return 109;
			}
			Vector crlsVec = revvals.getCRLVals();
			Iterator crlsIter = crlsVec.iterator();
			Vector availableCrls = new Vector();
			while (crlsIter.hasNext()) {
				CertificateList tempcrl = (CertificateList) crlsIter.next();
				availableCrls.addElement(tempcrl);
			}

			Vector ocspVec = revvals.getOCSPVals();
			Iterator ocspIter = ocspVec.iterator();

			// Ilk OCSP cevabinin sonucu 570 degilse o sonucu dondur
			while (ocspIter.hasNext()) {
				// Only the first SingleResponse of each response is checked. Responses with no
				// entries are skipped.
				BasicOCSPResponse tempresp = (BasicOCSPResponse) ocspIter.next();
				ResponseData respData = tempresp.getTbsResponseData();
				Vector respVector = respData.getReponses();
				if (respVector.size() == 0)
					continue;
				SingleResponse singleResp = (SingleResponse) respVector.get(0);
				int ocspRes = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, toBeValidatedCert);
				// Any status other than 570 ends the check immediately.
				if (ocspRes != 570)
					return ocspRes;
			}
			// CRL kontrolu 263 disinda bir sonuc verirse o sonucu dondur
			CRLFabrikasi crlFab = new CRLFabrikasi();
			for (int k = 0; k < availableCrls.size(); k++) {
				CertificateList crl = (CertificateList) availableCrls.get(k);
				int checkRes = crlFab.crlKontroluYap(toBeValidatedCert, issuerCert, crl, referansZaman);
				// Any CRL result other than 263 ends the check immediately, checked against
				// referansZaman.
				if (checkRes != 263)
					return checkRes;
			}
			return 109;
		} catch (Exception e) {
			return 108;
		}
	}

	/**
	 * Same decision order and result codes as checkRevocationOfCertInESCXLong, but the revocation
	 * values are read from the given SignerInfo.
	 */
	private int checkRevocationOfCertInESCXLongWithSignerInfo(SignerInfo signerInfo, Certificate toBeValidatedCert, Certificate issuerCert, Vector trustedCerts, Date referansZaman) {
		try {
			RevocationValues revvals = extractRevocationValuesFromESCXLongWithSignerInfo(signerInfo);
			if (revvals == null) {
				return 109;
			}
			Vector crlsVec = revvals.getCRLVals();
			Iterator crlsIter = crlsVec.iterator();
			Vector availableCrls = new Vector();
			while (crlsIter.hasNext()) {
				CertificateList tempcrl = (CertificateList) crlsIter.next();
				availableCrls.addElement(tempcrl);
			}

			Vector ocspVec = revvals.getOCSPVals();
			Iterator ocspIter = ocspVec.iterator();

			// Ilk OCSP cevabinin sonucu 570 degilse o sonucu dondur
			while (ocspIter.hasNext()) {
				BasicOCSPResponse tempresp = (BasicOCSPResponse) ocspIter.next();
				ResponseData respData = tempresp.getTbsResponseData();
				Vector respVector = respData.getReponses();
				if (respVector.size() == 0)
					continue;
				SingleResponse singleResp = (SingleResponse) respVector.get(0);
				int ocspRes = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, toBeValidatedCert);
				if (ocspRes != 570)
					return ocspRes;
			}
			// CRL kontrolu 263 disinda bir sonuc verirse o sonucu dondur
			CRLFabrikasi crlFab = new CRLFabrikasi();
			for (int k = 0; k < availableCrls.size(); k++) {
				CertificateList crl = (CertificateList) availableCrls.get(k);
				int checkRes = crlFab.crlKontroluYap(toBeValidatedCert, issuerCert, crl, referansZaman);
				if (checkRes != 263)
					return checkRes;
			}
			return 109;
		} catch (Exception e) {
			return 108;
		}
	}

	/*
		@Returns	CERT_REF_OK 						: Tum sertifikalar referanslarla eslesti.
					CERT_VALS_ATTRIBUTE_NOT_FOUND		: CertificateValues yapisi bulunamadi.
					CERT_REF_ATTRIBUTE_NOT_FOUND		: CompleteCertificateRefs yapisi bulunamadi.
					CERT_REF_CHECK_EXCEPTION			: Kontrol sirasinda hata olustu.
					CERT_REF_COUNT_MORE_THAN_VAL_COUNT	: Referans yapisi CertificateValues
														yapisindan daha uzun.
					CERT_REF_UNMATCHED_CERT				: Referansi bulunamayan sertifika var.
					CERT_REF_HASH_ERROR					: Sertifika ozet degeri referansla uyusmuyor.
	*/		
	private int checkCertificateReferencesInESCXLong(SignedData signedData) {
		try {
			CertificateValues certVals = extractCertificatesFromESCXLong(signedData);

			if (certVals == null)
				return CERT_VALS_ATTRIBUTE_NOT_FOUND;

			CompleteCertificateRefs ccrefs = extractCompleteCertRefsFromESC(signedData);

			if (ccrefs == null)
				return CERT_REF_ATTRIBUTE_NOT_FOUND;

			// This compares encoded byte lengths, not element counts.
			if (ccrefs.getEncoded().length > certVals.getEncoded().length)
				return CERT_REF_COUNT_MORE_THAN_VAL_COUNT;

			int countMatchedCerts = 0;
			
			// The reference iterator is created once for all certificates. Each reference is
			// consumed at most once, and the search for the next certificate resumes after the
			// last reference examined. References must therefore appear in the same order as the
			// certificate values.
			Vector certIdsVec = (Vector) ccrefs.getValue();
			Iterator certIdsit = certIdsVec.iterator();

			Vector certList = (Vector) certVals.getValue();
			Iterator idit = certList.iterator();
			while (idit.hasNext()) {
				Certificate siradakiCert = (Certificate) idit.next();
				boolean matchingCertRefFound = false;
				while (certIdsit.hasNext()) {
					OtherCertId oci = (OtherCertId) certIdsit.next();
					GeneralNames gnames = oci.getIssuerSerial().getIssuer();

					if (gnames != null) {
						// References with no issuer name, or an empty one, are passed over without
						// a match.
						if (((Vector) gnames.getValue()).size() > 0) {
							GeneralName gname = (GeneralName) ((Vector) gnames.getValue()).elementAt(0);
							Name issname = gname.getDirectoryName();
							boolean issSonuc = issname.isEqualTo(siradakiCert.gettbsCertificate().getissuer());

							// On an issuer or serial mismatch, the check moves on to the next
							// reference for the same certificate.
							if (!issSonuc) {
								System.out.println("Issuer DN mismatch");
								continue;
							}

							CertificateSerialNumber csno = oci.getIssuerSerial().getSerialNumber();
							BigInteger writtenNo = (BigInteger) csno.getValue();
							BigInteger certNo = (BigInteger) siradakiCert.gettbsCertificate().getserialNumber().getValue();
							if (!writtenNo.equals(certNo)) {
								System.out.println("Serial number mismatch");
								continue;
							}
							// Issuer DN ve SerialNumber eslestigi icin
							// hash karsilastirmasina gecilebilir.

							String hashAlgId = null;
							OctetString certhash = null;

							// A reference carries either an explicit algorithm and hash or a bare
							// SHA-1 hash. 1.3.14.3.2.26 is the SHA-1 OID.
							if (oci.getOtherCertHash().getValue() instanceof OtherHashAlgAndValue) {
								hashAlgId = (String) oci.getOtherCertHash().getHashWithOtherAlg().getHashAlgorithm().getalgorithm().getValue();
								certhash = oci.getOtherCertHash().getHashWithOtherAlg().getHashValue();
							} else { // SHA1 kullanilmis
								hashAlgId = "1.3.14.3.2.26";
								certhash = oci.getOtherCertHash().getSha1Hash();
							}

							byte[] computedCertHashBytes = HashFabrikasi.hashAl(siradakiCert.getEncoded(), hashAlgId);
							boolean hkSonuc = areByteArraysEqual(computedCertHashBytes, (byte[]) certhash.getValue());

							// A hash mismatch stops the whole check and records the certificate's
							// CN.
							if (!hkSonuc) {
								System.out.println("Hash mismatch");
								unmatchedCertCNInEscxlong = siradakiCert.gettbsCertificate().getsubject().getCN();
								return CERT_REF_HASH_ERROR;
							}
							matchingCertRefFound = true;
							countMatchedCerts++;
							break;
						}
					}
				}
				// A certificate left without a matching reference stops the check and records its
				// CN.
				if (!matchingCertRefFound) {
					unmatchedCertCNInEscxlong = siradakiCert.gettbsCertificate().getsubject().getCN();
					return CERT_REF_UNMATCHED_CERT;
				}
			}

			// Every certificate must have matched. Extra trailing references are not counted.
			if (countMatchedCerts == certList.size())
				return CERT_REF_OK;
			else
				return CERT_REF_UNMATCHED_CERT;
		} catch (Exception exc) {
			exc.printStackTrace();
			return CERT_REF_CHECK_EXCEPTION;
		}
	}
}
