package com.pelnovia.api.cades;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.x509.AccessDescription;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.AuthorityInfoAccessSyntax;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class UzunDonemliIslemler {

	/*
	 * This public class contains the methods regarding Long Term Validation. It
	 * also contains the ES-HS Chain verification.
	 */

	public Vector zdDogrulamaKokleri;
	private String ocspHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
	/**
	 * This field is static, so the last message is shared by every instance and every thread.
	 */
	private static String zincirDogrulamaInfo = null;
	private int zincirDogrulamaHataKodu = 0;
	private String escxlongDogrulamaHataMesaji = null;

	private Map<SignedData, String> extractArchiveTSTBlocksFromSignerInfo(SignerInfo sinfo) {
		/*
		 * Extracts the ArchiveTimeStampToken Attributes(ArchiveTT,
		 * _ArchiveTT,...) from the given SignerInfo.
		 * 
		 * It returns a Map object which contains the extracted timestamp blocks.
		 * The key is the TST SignedData object of the timestamp block. The value
		 * contains the Attribute OID of the ArchiveTimeStamp Attribute from
		 * which the TST is extracted.
		 * 
		 * It returns null if there is an error in this process.
		 * 
		 * It returns an empty Map if there is no ArchiveTimeStamp in the
		 * SignedData block.
		 */
		try {
			Map<SignedData, String> signedDataMap = new HashMap<SignedData, String>();
			UnsignedAttributes unsatts = sinfo.getUnsignedAttributes();
			Vector unsattsVec = (Vector) unsatts.getValue();
			if (unsattsVec == null || unsattsVec.isEmpty()) {
				return signedDataMap;
			}

			for (int i = 0; i < unsattsVec.size(); i++) {
				Attribute att = (Attribute) unsattsVec.elementAt(i);
				String attributeId = (String) att.gettype().getValue();
				// Both attribute OIDs are treated as archive timestamps. Only the first value of
				// each attribute is decoded.
				if (attributeId.equals("1.2.840.113549.1.9.16.2.48")
						|| attributeId.equals("0.4.0.1733.2.4")) {
					// archive timestamp attribute
					Any tstAttValAny = (Any) ((Vector) att.getvalues().getValue()).elementAt(0);

					ContentInfo tstoken = new ContentInfo("tstoken");
					tstoken.decode((byte[]) tstAttValAny.getValue());

					// A token whose content type is not CMS SignedData makes the whole extraction
					// return null, even if other timestamps in the set are valid.
					if (!tstoken.getcontentType().getValue()
							.equals("1.2.840.113549.1.7.2"))
					{
						return null;
					}
					byte[] tstSigDataBytes = (byte[]) tstoken.getcontent().getValue();
					SignedData tstSigData = new SignedData("sd");
					tstSigData.setTaggingMethod(2);
					tstSigData.setTagClass((byte) -128);
					tstSigData.setTagNumber(0);
					tstSigData.decode(tstSigDataBytes);

					// SignedData objects are used as keys here. A duplicate key only collapses if
					// SignedData defines equality, which this code cannot show.
					signedDataMap.put(tstSigData, attributeId);
				}
			}
			return signedDataMap;
		} catch (Exception exc) {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private static boolean removeArchiveTSTBlockFromSignerInfo(SignerInfo sinfo, Date toBeRemovedTSTDate) {
		try {
			UnsignedAttributes unsatts = sinfo.getUnsignedAttributes();
			Vector unsattsVec = (Vector) unsatts.getValue();
			if (unsattsVec == null || unsattsVec.isEmpty()) {
				return false;
			}
			Vector editedUnsAttsVec = new Vector();
			for (int i = 0; i < unsattsVec.size(); i++) {
				Attribute att = (Attribute) unsattsVec.elementAt(i);
				String attributeId = (String) att.gettype().getValue();
				if (!attributeId.equals("1.2.840.113549.1.9.16.2.48")
						&& !attributeId.equals("0.4.0.1733.2.4")) {
					// not an archive timestamp attribute, keep it
					editedUnsAttsVec.addElement(att);
				} else {
					Any tstAttValAny = (Any) ((Vector) att.getvalues().getValue()).elementAt(0);
					ContentInfo tstoken = new ContentInfo("tstoken");
					tstoken.decode((byte[]) tstAttValAny.getValue());
					if (!tstoken.getcontentType().getValue()
							.equals("1.2.840.113549.1.7.2"))
					{
						return false;
					}
					byte[] tstSigDataBytes = (byte[]) tstoken.getcontent().getValue();
					SignedData tstSigData = new SignedData("sd");
					tstSigData.setTaggingMethod(2);
					tstSigData.setTagClass((byte) -128);
					tstSigData.setTagNumber(0);
					tstSigData.decode(tstSigDataBytes);
					Date tstDate = TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
					// Every archive timestamp whose generation time equals the given date is
					// dropped, and all other attributes are kept in their original order. If
					// nothing matches, the attributes are still rewritten and the method returns
					// true.
					if (!toBeRemovedTSTDate.equals(tstDate)) {
						editedUnsAttsVec.addElement(att);
					}
				}
			}
			UnsignedAttributes editedUnsAtts = new UnsignedAttributes();
			editedUnsAtts.setValue(editedUnsAttsVec);
			sinfo.setUnsignedAttributes(editedUnsAtts);
			// The edited attribute set is committed back into the SignerInfo only after the whole
			// list has been built.
			sinfo.commitElementUpdate();
			return true;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * This walks issuer links upward by recursion until it finds a self-signed certificate that is
	 * byte-identical to the current one. If the leaf is in the set but no issuer verifies, the
	 * leaf itself is returned. If there is no match at all, the result is null.
	 */
	private static Certificate findRootestIssuerInSet(Certificate leafCert, Vector certSet) {
		/*
		 * Finds the top certificate from a chain of certificates which are in a
		 * Vector. It returns the root certificate from the given certificate
		 * set.
		 */
		if (certSet == null) {
			return null;
		} else if (certSet.size() == 0) {
			return null;
		} else {
			boolean leafInSet = false;
			for (int i = 0; i < certSet.size(); i++) {
				Certificate tempCert = (Certificate) certSet.elementAt(i);
				if (leafCert.gettbsCertificate().getsubject()
						.isEqualTo(tempCert.gettbsCertificate().getsubject())) {
					// A subject match that verifies under its own key, with identical encoding, is
					// the self-signed root.
					if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
						// self signed cert, that is the root
						if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) {
							// we have found the root
							return leafCert;
						}
					} else {
						if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) {
							leafInSet = true;
						}
					}
				}
				if (leafCert.gettbsCertificate().getissuer()
						.isEqualTo(tempCert.gettbsCertificate().getsubject())) {
					if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
						// The method recurses on the first verifying issuer. A cycle of
						// cross-signed certificates in the set would recurse without end.
						return findRootestIssuerInSet(tempCert, certSet);
					}
				}
			}
			if (leafInSet) {
				return leafCert;
			} else {
				return null;
			}
		}
	}

	private static Vector sortCACerts(Certificate signerCert,
			Vector caCerts) {
		/*
		 * Sorts the intermediary CA certificates in the certificate Vector so
		 * that chain from the leaf cert to the root cert can be obtained.
		 */
		try {
			// The result runs from the root downward: each round removes the current candidate and
			// looks for the topmost issuer of what remains. It stops once a candidate directly
			// verifies the signer certificate.
			Certificate rootIss = findRootestIssuerInSet(signerCert, caCerts);
			// A null root makes this call throw, and the catch returns null. A root that is not
			// self-signed is rejected outright.
			if (!SertifikaFabrikasi.verifyCertificate(rootIss, rootIss)) {
				return null;
			}
			Vector resultVec = new Vector();
			resultVec.addElement(rootIss);
			Certificate directIssCandidate = rootIss;
			// The search works on a clone, so removing candidates never changes the caller's
			// vector.
			Vector activeSearchVec = (Vector) caCerts.clone();
			boolean finished = false;
			while (!finished) {
				if (SertifikaFabrikasi.verifyCertificate(signerCert, directIssCandidate)) {
					// chain found!
					return resultVec;
				} else {
					// When only one certificate is left and it did not sign the signer
					// certificate, no chain exists.
					if (activeSearchVec.size() == 1) {
						return null;
					}
					activeSearchVec.remove(directIssCandidate);
					directIssCandidate = findRootestIssuerInSet(signerCert, activeSearchVec);
					if (directIssCandidate == null) {
						return null;
					}
					resultVec.addElement(directIssCandidate);
				}
			}
			return null;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	private static String ocspAdresiOku(Certificate sertifika) {
		/*
		 * Extracts and returns the OCSP URL from the given certificate. Returns
		 * null if something goes wrong.
		 */
		try {
			Extensions exts = sertifika.gettbsCertificate().getextensions();
			Extension authInfoExt = exts
					.getExtensionByOID("1.3.6.1.5.5.7.1.1");
			if (authInfoExt == null) {
				return null;
			}
			String adres = null;

			AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
			aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue());
			Vector vecAccess = aias.getAccessDescriptions();
			for (int i = 0; i < vecAccess.size(); i++) {
				AccessDescription acDesc = (AccessDescription) vecAccess
						.elementAt(i);
				if (((String) acDesc.getAccessMethod().getValue())
						.equals("1.3.6.1.5.5.7.48.1")) {
					// If there are several OCSP access descriptions, the last one wins.
					adres = acDesc.getAccessLocation().getURI();
				}
			}
			return adres;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * The first element is always an Integer status. 560 means good and 562 means unknown, each
	 * followed by the raw response bytes and a Date. 561 means revoked and is followed by either
	 * two or four more items, depending on what the query returned. 553 means there is no AIA
	 * extension or no OCSP URI, and 551 means an exception was thrown. Any other query code is
	 * passed through on its own.
	 */
	private Vector ocspSorgusuYapTumCevapGetir(Certificate sorgulanacakSertifika,
			Certificate kokSertifika, String ocspAdresi, int timeoutSeconds) {
		/*
		 * Makes OCSP query for the given certificate and returns the raw
		 * response along with relevant information like cert status, dates.
		 */
		Vector resultVec = new Vector();
		try {
			Extensions exts = sorgulanacakSertifika.gettbsCertificate().getextensions();
			Extension authInfoExt = exts
					.getExtensionByOID("1.3.6.1.5.5.7.1.1");
			// The AIA extension is required even when the caller supplies ocspAdresi.
			if (authInfoExt == null) {
				resultVec.addElement(new Integer(553));
				return resultVec;
			}
			String adres = null;
			if (ocspAdresi == null) {
				AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
				aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue());
				Vector vecAccess = aias.getAccessDescriptions();
				for (int i = 0; i < vecAccess.size(); i++) {
					AccessDescription acDesc = (AccessDescription) vecAccess
							.elementAt(i);
					if (((String) acDesc.getAccessMethod().getValue())
							.equals("1.3.6.1.5.5.7.48.1")) {
						adres = acDesc.getAccessLocation().getURI();
					}
				}
				if (adres == null) {
					resultVec.addElement(new Integer(553));
					return resultVec;
				}
			} else {
				adres = ocspAdresi;
			}

			// The trust roots are loaded into OCSPFabrikasi before every query.
			OCSPFabrikasi.eshsSertifikaListesiYukle(zdDogrulamaKokleri);
			Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(sorgulanacakSertifika, kokSertifika,
					adres, timeoutSeconds, ocspHashAlgoritmasi);
			int sorguSonuc = ((Integer) sonucVec.elementAt(0)).intValue();
			switch (sorguSonuc) {
			case 560:
				// good response
				resultVec.addElement(new Integer(560));
				resultVec.addElement((byte[]) sonucVec.elementAt(1));
				resultVec.addElement((Date) sonucVec.elementAt(2));
				return resultVec;
			case 561:
				// revoked response
				resultVec.addElement(new Integer(561));
				if (sonucVec.size() == 5) {
					resultVec.addElement((Integer) sonucVec.elementAt(1));
					resultVec.addElement((Date) sonucVec.elementAt(2));
					resultVec.addElement((byte[]) sonucVec.elementAt(3));
					resultVec.addElement((Date) sonucVec.elementAt(4));
					return resultVec;
				} else {
					resultVec.addElement((byte[]) sonucVec.elementAt(1));
					resultVec.addElement((Date) sonucVec.elementAt(2));
					return resultVec;
				}
			case 562:
				// unknown response
				resultVec.addElement(new Integer(562));
				resultVec.addElement((byte[]) sonucVec.elementAt(1));
				resultVec.addElement((Date) sonucVec.elementAt(2));
				return resultVec;
			default:
				resultVec.addElement(new Integer(sorguSonuc));
				return resultVec;
			}
		} catch (Exception exc) {
			resultVec.addElement(new Integer(551));
			return resultVec;
		}
	}

	private static Date extractSigningTimeFromCMSSignedData(SignedData sd) {
		/*
		 * Extracts and returns the signingTime attribute from the SignedData
		 * object. Returns null if it is not present.
		 */
		try {
			// Only the first SignerInfo is read. A signingTime encoded as GeneralizedTime would
			// fail the UTCTime decode and give null.
			SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos()
					.getValue()).elementAt(0);
			Vector signedAttsVec = (Vector) sinfo.getSignedAttributes()
					.getValue();
			for (int i = 0; i < signedAttsVec.size(); i++) {
				Attribute tempAtt = (Attribute) signedAttsVec.elementAt(i);
				AttributeType tempType = tempAtt.gettype();
				if (((String) tempType.getValue())
						.equals("1.2.840.113549.1.9.5")) {
					Any signTimeAttVal = (Any) ((Vector) tempAtt
							.getvalues().getValue()).elementAt(0);
					UTCTime utcSignTime = new UTCTime("utcSignTime");
					utcSignTime.decode((byte[]) signTimeAttVal.getValue());
					return (Date) utcSignTime.getValue();
				}
			}
			return null;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Null arrays are not handled and cause a NullPointerException.
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {
		if (bar1.length != bar2.length) {
			return false;
		} else {
			for (int i = 0; i < bar1.length; i++) {
				if (bar1[i] != bar2[i]) {
					return false;
				}
			}
			return true;
		}
	}

	private static byte[] convertFromIndefiniteLengthBERToDER(byte[] input) {
		/*
		 * Converts a CMS SignedData block in indefinite-length BER format into
		 * a definite-length form. It receives the input byte array which holds
		 * an indefinite-length BER encoded data. Returns null if the input is
		 * too short.
		 */
		try {
			if (input.length < 5) { // something is wrong
				return null;
			}
			// Length of the definite-length body: the input minus the 0x30 0x80 header and the
			// trailing 00 00 end-of-contents pair. Only that single outer pair is stripped; any
			// indefinite lengths nested inside are copied unchanged.
			int len = input.length - 4; // drop the two header bytes and the two
			// end-of-contents bytes
			byte[] lengthOctets;
			if (len < 128) {
				lengthOctets = new byte[1];
				lengthOctets[0] = (byte) len;
			} else {
				// Long form length: BigInteger gives big-endian minimal octets, for example 300
				// becomes 0x01 0x2C, which is then prefixed with 0x82.
				String ls = Integer.toString(len);
				BigInteger bi = new BigInteger(ls);
				lengthOctets = bi.toByteArray();
				// BigInteger adds a leading zero sign byte when the top bit is set, for example
				// 200 gives 0x00 0xC8. DER length octets must not keep that byte.
				if (lengthOctets[0] == 0) {
					byte[] tmp = new byte[lengthOctets.length - 1];
					System.arraycopy(lengthOctets, 1, tmp, 0, tmp.length);
					lengthOctets = tmp;
				}
				byte[] tmp = new byte[lengthOctets.length + 1];
				// The first length octet is 0x80 ORed with the number of length octets that
				// follow.
				tmp[0] = (byte) (0x80 | lengthOctets.length);
				System.arraycopy(lengthOctets, 0, tmp, 1, lengthOctets.length);
				lengthOctets = tmp;
			}
			byte[] result = new byte[1 + lengthOctets.length + len];
			result[0] = 0x30; // sequence - total SignedData box
			System.arraycopy(lengthOctets, 0, result, 1, lengthOctets.length);
			// The copy starts at offset 2, right after the old header, and takes len bytes, so the
			// final two end-of-contents bytes are left out.
			System.arraycopy(input, 2, result, 1 + lengthOctets.length, len);
			return result;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	private SignedData getSignedDataFromSignature(byte[] imza) {
		/*
		 * Extracts the SignedData structure from the signature contained in
		 * the imza parameter. Returns null if the SignedData cannot be
		 * extracted.
		 */
		try {
			// Only an outer SEQUENCE with the indefinite length marker 0x80 is rewritten. A
			// definite-length input is decoded as it is.
			if (imza[0] == 0x30 && imza[1] == (byte) 0x80) { // Indefinite length
				// BER
				imza = convertFromIndefiniteLengthBERToDER(imza);
			}
			ContentInfo ci = new ContentInfo("ci");
			ci.decode(imza);
			if (!ci.getcontentType().getValue()
					.equals("1.2.840.113549.1.7.2")) {
				return null;
			}

			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			// The SignedData sits in the [0] EXPLICIT content field of ContentInfo. Class byte
			// -128 is 0x80, the context-specific class, with tag number 0, and it must be set
			// before decoding.
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);
			return sd;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This method returns the error code of detail of the last ES-HS Chain signature verification.
	 * @return int the ES-HS chain verification error detail code
	 */
	public int eshsZinciriDogrulamaHataDetayKoduAl() {
		return zincirDogrulamaHataKodu;
	}

	/**
	 * This method returns the error message of detail of the last ES-HS
	 * Chain signature verification.
	 */
	public String eshsZinciriDogrulamaHataMesajiAl() {
		return zincirDogrulamaInfo;
	}

	/**
	 * This method returns the error message of detail of the last
	 * ES-CXLong signature verification.
	 */
	public String escxLongDogrulamaHataMesajiAl() {
		return escxlongDogrulamaHataMesaji;
	}

}
