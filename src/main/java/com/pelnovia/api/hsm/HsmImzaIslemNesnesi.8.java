package com.pelnovia.api.hsm;

import com.pelnovia.api.OCSPException;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.AccessDescription;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.AuthorityInfoAccessSyntax;
import com.pelnovia.x509.CRLReason;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import com.pelnovia.x509.SubjectPublicKeyInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Vector;

public class HsmImzaIslemNesnesi {

	private Certificate shsCert;
	private Vector kokSertifikalar;
	private int crlSonKontroldeIptalNedeni;
	private java.util.Date crlSonKontroldeIptalTarihi;
	private Vector sonDogrulamaZincir;
	private String ocspHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";

	private static Certificate extractSignerCertFromCMSSignedData(
			byte[] ciBytes) {
		try {

			// An outer SEQUENCE with indefinite length (30 80) is re-encoded with a definite
			// length before decoding. The same check is repeated in each extract method.
			if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			// SignedData sits inside the [0] EXPLICIT content field of ContentInfo, so the tag
			// class is set to 0x80 (context-specific) and the tag number to 0 before decoding.
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);

			Vector certsvec = (Vector) sd.getCertificates().getValue();

			if (certsvec == null || certsvec.size() == 0) {
				return null;
			}

			SignerInfo sinfo = null;

			// When counter signatures exist, the signer certificate is the one for the last
			// counter signature, not the first SignerInfo. parentSinfo is decoded but never used
			// afterwards.
			int numCounterSignatures = countCounterSignatures(ciBytes);

			if (numCounterSignatures > 0) {
				Vector lastSigStripped = removeLastCounterSignature(ciBytes);
				byte[] lastSinfoBytes = (byte[]) lastSigStripped.elementAt(1);
				SignerInfo lastSinfo = new SignerInfo("lastSinfo");
				lastSinfo.decode(lastSinfoBytes);

				byte[] parentSinfoBytesForLast = (byte[]) lastSigStripped
						.elementAt(2);
				SignerInfo parentSinfo = new SignerInfo("parentSinfo");
				parentSinfo.decode(parentSinfoBytesForLast);

				sinfo = lastSinfo;

			}

			else {
				sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue())
						.elementAt(0);
			}

			SignerIdentifier signid = sinfo.getSignerIdentifier();
			Certificate signerCert = null;

			IssuerAndSerialNumber iasn = null;
			OctetString keyHash = null;
			// SignerIdentifier is either an IssuerAndSerialNumber or a key identifier. The failed
			// cast picks the octet-string form.
			try {
				iasn = (IssuerAndSerialNumber) signid.getValue();
			} catch (ClassCastException cce) {
				keyHash = (OctetString) signid.getValue();
			}

			if (iasn != null) {

				Name signerCertIssuerName = iasn.getissuer();
				ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
				serialAsnInt.decode((byte[]) iasn.getserialNumber().getValue());
				BigInteger signerCertSerialNo = (BigInteger) serialAsnInt
						.getValue();

				// The loop does not stop at a match, so if several certificates share the issuer
				// and serial number, the last one wins.
				Iterator iter = certsvec.iterator();

				while (iter.hasNext()) {

					Certificate tempCert = (Certificate) iter.next();

					Name tempIssuer = tempCert.gettbsCertificate().getissuer();

					if (signerCertIssuerName.isEqualTo(tempIssuer)) {

						BigInteger tempSerialNo = (BigInteger) tempCert
								.gettbsCertificate().getserialNumber()
								.getValue();

						if (signerCertSerialNo.equals(tempSerialNo)) {

							signerCert = tempCert;
						}
					}
				}

			}

			else if (keyHash != null) {

				byte[] subjectKeyIdBytes = (byte[]) keyHash.getValue();

				Iterator iter = certsvec.iterator();

				while (iter.hasNext()) {

					Certificate tempCert = (Certificate) iter.next();

					SubjectPublicKeyInfo spki = tempCert.gettbsCertificate()
							.getsubjectPublicKeyInfo();
					byte[] subjectPubKeyBytes = (byte[]) spki
							.getsubjectPublicKey().getValue();
					// The key identifier is matched against a SHA-1 hash of the subject public key
					// bit string, so identifiers made any other way never match.
					MessageDigest sha = MessageDigest.getInstance("SHA-1");

					byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);

					if (subjectKeyIdBytes.length == tempPubKeyHash.length) {

						boolean match = true;

						for (int i = 0; i < subjectKeyIdBytes.length; i++) {

							if (subjectKeyIdBytes[i] != tempPubKeyHash[i]) {
								match = false;
								break;

							}
						}

						if (match) {
							signerCert = tempCert;

						}
					}

				}

			}

			return signerCert;
		} catch (Exception exc) {
			return null;
		}
	}

	private static Certificate extractIssuerCertFromCMSSignedData(
			byte[] ciBytes) {
		try {

			if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			Certificate signerCert = extractSignerCertFromCMSSignedData(ciBytes);

			if (signerCert == null) {
				return null;

			}

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);

			Vector certsvec = (Vector) sd.getCertificates().getValue();
			if (certsvec == null || certsvec.size() == 0) {
				return null;
			}

			for (int i = 0; i < certsvec.size(); i++) {

				// The issuer is the first certificate in the set whose key verifies the signer
				// certificate's signature.
				if (SertifikaFabrikasi.verifyCertificate(signerCert,
						(Certificate) certsvec.elementAt(i))) {

					return (Certificate) certsvec.elementAt(i);
				}
			}

			return null;

		} catch (Exception exc) {
			return null;
		}

	}

	private static String extractSigningTimeFromCMSSignedData(byte[] ciBytes) {
		try {

			if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			SignerInfo sinfo = null;

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);
			// The signer is chosen the same way as in extractSignerCertFromCMSSignedData, so the
			// signing time belongs to the last counter signature when there is one.
			int numCounterSignatures = countCounterSignatures(ciBytes);

			if (numCounterSignatures > 0) {
				Vector lastSigStripped = removeLastCounterSignature(ciBytes);
				byte[] lastSinfoBytes = (byte[]) lastSigStripped.elementAt(1);
				SignerInfo lastSinfo = new SignerInfo("lastSinfo");
				lastSinfo.decode(lastSinfoBytes);

				byte[] parentSinfoBytesForLast = (byte[]) lastSigStripped
						.elementAt(2);
				SignerInfo parentSinfo = new SignerInfo("parentSinfo");
				parentSinfo.decode(parentSinfoBytesForLast);

				sinfo = lastSinfo;

			}

			else {
				sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue())
						.elementAt(0);
			}

			Vector signedAttsVec = (Vector) sinfo.getSignedAttributes().getValue();

			for (int i = 0; i < signedAttsVec.size(); i++) {

				Attribute tempAtt = (Attribute) signedAttsVec.elementAt(i);
				AttributeType tempType = tempAtt.gettype();

				// PKCS#9 signing time attribute
				if (((String) tempType.getValue()).equals(
						"1.2.840.113549.1.9.5")) {

					Any signTimeAttVal = (Any) ((Vector) tempAtt.getvalues().getValue())
							.elementAt(0);

					// Only the UTCTime encoding is decoded. Any failure here is caught below and
					// yields null.
					UTCTime utcSignTime = new UTCTime("utcSignTime");
					utcSignTime.decode((byte[]) signTimeAttVal.getValue());
					java.util.Date stdate = (java.util.Date) utcSignTime
							.getValue();

					// The result is a formatted string in the default time zone, not a Date.
					SimpleDateFormat df = new SimpleDateFormat(
							"dd.MM.yyyy HH:mm:ss");

					return df.format(stdate);
				}

			}

			// Null means no signing-time attribute was found among the signed attributes.
			return null;

		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * This returns the first certificate in the set whose key verifies leafCert, or null for null
	 * or empty input.
	 */
	private static Certificate findIssuerInSet(Certificate leafCert,
			Vector certSet) {
		if (leafCert == null || certSet == null) {
			return null;
		}

		if (certSet.size() == 0) {
			return null;
		}

		for (int i = 0; i < certSet.size(); i++) {

			if (SertifikaFabrikasi.verifyCertificate(leafCert,
					(Certificate) certSet.elementAt(i))) {

				return (Certificate) certSet.elementAt(i);
			}
		}

		return null;
	}

	/**
	 * This walks issuers upward by subject name plus signature and returns the topmost one
	 * reachable. It returns leafCert itself when leafCert is self-signed and present byte-for-byte
	 * in the set.
	 */
	private static Certificate findRootestIssuerInSet(Certificate leafCert,
			Vector certSet) {
		if (certSet == null) {
			return null;
		}

		if (certSet.size() == 0) {
			return null;
		}
		boolean leafInSet = false;

		for (int i = 0; i < certSet.size(); i++) {
			Certificate tempCert = (Certificate) certSet.elementAt(i);

			if (leafCert.gettbsCertificate().getsubject()
					.isEqualTo(tempCert.gettbsCertificate().getsubject())) {

				// A same-subject certificate that also verifies the leaf and is byte-identical to
				// it means the leaf is a self-signed root.
				if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
					if (areByteArraysEqual(leafCert.getEncoded(),
							tempCert.getEncoded())) {
						return leafCert;
					}
				}

				else {
					if (areByteArraysEqual(leafCert.getEncoded(),
							tempCert.getEncoded())) {
						leafInSet = true;
					}
				}
			}

			if (leafCert.gettbsCertificate().getissuer()
					.isEqualTo(tempCert.gettbsCertificate().getsubject())) {

				if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
					// This recursion has no depth guard and terminates only when the chain reaches
					// a self-signed certificate or a dead end.
					return findRootestIssuerInSet(tempCert, certSet);

				}
			}

		}

		if (leafInSet) {
			return leafCert;
		}

		else
			return null;

	}

	/**
	 * This returns the chain from leafCert upward, ending with the first self-issued certificate.
	 * It returns empty when some link has no verifying issuer in the set, and null for null input.
	 */
	private static Vector getHierarchyFromSet(Certificate leafCert,
			Vector certSet) {

		Vector zincir = new Vector();

		if (leafCert == null || certSet == null) {
			return null;
		}

		if (certSet.size() == 0) {
			return zincir;
		}

		Certificate kontrolCert = leafCert;

		int issuerIndex = -1;
		while (true) {

			boolean verif = false;

			for (int i = 0; i < certSet.size(); i++) {

				if (SertifikaFabrikasi.verifyCertificate(kontrolCert,
						(Certificate) certSet.elementAt(i))) {
					// The issuer itself is added only when the next pass verifies it, so a root is
					// added on the pass where it verifies itself.
					zincir.addElement(kontrolCert);
					issuerIndex = i;
					verif = true;
					break;
				}
			}

			if (!verif) {
				zincir.clear();
				return zincir;
			}

			else {
				byte[] kontrolCertBytes = kontrolCert.getEncoded();
				byte[] issuerBytes = ((Certificate) certSet
						.elementAt(issuerIndex)).getEncoded();

				// a self-signed certificate ends the chain
				if (areByteArraysEqual(kontrolCertBytes, issuerBytes)) {

					return zincir;
				}

				kontrolCert = (Certificate) certSet.elementAt(issuerIndex);
			}
		}

	}

	/**
	 * The result vector's first element is a status code. Its later elements depend on that code;
	 * code 561 may also carry an Integer and a Date before the basic response.
	 */
	private Vector ocspSorgusuYap(Certificate sorgulanacakSertifika,
			Certificate kokSertifika, String ocspAdresi,
			int zamanAsimiSaniye, boolean exceptionKullanimi)
			throws OCSPException {

		Vector resultVec = new Vector();

		try {
			String adres = null;

			// With no explicit address, the OCSP URI is read from the authorityInfoAccess
			// extension (1.3.6.1.5.5.7.1.1).
			if (ocspAdresi == null) {

				Extensions exts = sorgulanacakSertifika.gettbsCertificate()
						.getextensions();

				Extension authInfoExt = exts
						.getExtensionByOID("1.3.6.1.5.5.7.1.1");

				if (authInfoExt == null) {
					if (exceptionKullanimi) {
						throw new OCSPException(553);
					} else {
						resultVec.addElement(new Integer(553));
						return resultVec;
					}

				}

				AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
				aias.decodeExtVal((byte[]) authInfoExt.getextnValue()
						.getValue());

				Vector vecAccess = aias.getAccessDescriptions();

				for (int i = 0; i < vecAccess.size(); i++) {

					AccessDescription acDesc = (AccessDescription) vecAccess
							.elementAt(i);

					// This matches the id-ad-ocsp access method. If several entries exist, the
					// last one wins.
					if (((String) acDesc.getAccessMethod().getValue())
							.equals("1.3.6.1.5.5.7.48.1")) {
						adres = acDesc.getAccessLocation().getURI();
					}
				}

				if (adres == null) {
					if (exceptionKullanimi) {
						throw new OCSPException(553);
					} else {
						resultVec.addElement(new Integer(553));
						return resultVec;
					}
				}

			}

			else {
				adres = ocspAdresi;
			}

			// The root list is passed to the OCSP factory before every query, so that list must be
			// set before this call.
			OCSPFabrikasi.eshsSertifikaListesiYukle(this.kokSertifikalar);

			Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(
					sorgulanacakSertifika, kokSertifika, adres,
					zamanAsimiSaniye, ocspHashAlgoritmasi);

			int sorguSonuc = ((Integer) sonucVec.elementAt(0)).intValue();

			switch (sorguSonuc) {

			case 560:

				resultVec.addElement(new Integer(560));

				resultVec.addElement(OCSPFabrikasi
						.getBasicResponseFromResponse((byte[]) sonucVec
								.elementAt(1)));
				return resultVec;

			case 561:

				resultVec.addElement(new Integer(561));

				// The long form of a 561 result is recognised only by having at least five
				// elements.
				if (sonucVec.size() >= 5) {

					resultVec.addElement((Integer) (sonucVec.elementAt(1)));
					resultVec.addElement((java.util.Date) (sonucVec
							.elementAt(2)));

					resultVec.addElement(OCSPFabrikasi
							.getBasicResponseFromResponse((byte[]) sonucVec
									.elementAt(3)));

					return resultVec;

				}

				else {

					resultVec.addElement(OCSPFabrikasi
							.getBasicResponseFromResponse((byte[]) sonucVec
									.elementAt(1)));

					return resultVec;

				}

			case 562:

				resultVec.addElement(new Integer(562));
				resultVec.addElement(OCSPFabrikasi
						.getBasicResponseFromResponse((byte[]) sonucVec
								.elementAt(1)));

				return resultVec;

			default:

				// Without exceptions, any unlisted status is reported as 556 rather than the
				// original code.
				if (exceptionKullanimi) {
					throw new OCSPException(sorguSonuc);
				} else {
					resultVec.addElement(new Integer(556));
					return resultVec;
				}
			}

		} catch (Exception exc) {

			if (exceptionKullanimi) {
				throw new OCSPException(551);
			} else {
				resultVec.addElement(new Integer(551));
				return resultVec;
			}
		}

	}

	/**
	 * This returns an integer status. As side effects it sets shsCert and sonDogrulamaZincir, and
	 * for a revoked certificate it also sets the revocation date and reason fields.
	 */
	private int crlKontroluYap(Certificate sorgulanacakSertifika,
			CertificateList crl) {
		try {
			boolean verif = false;

			// The first root list entry that verifies the certificate is taken as its issuer and
			// as the CRL signer.
			for (int i = 0; i < kokSertifikalar.size(); i++) {
				verif = SertifikaFabrikasi.verifyCertificate(
						sorgulanacakSertifika,
						(Certificate) kokSertifikalar.elementAt(i));
				if (verif) {
					shsCert = (Certificate) kokSertifikalar.elementAt(i);
					break;
				}
			}

			if (verif) {

				sonDogrulamaZincir = getHierarchyFromSet(shsCert,
						kokSertifikalar);

				// An empty chain means the issuer does not lead to a self-signed certificate
				// within kokSertifikalar.
				if (sonDogrulamaZincir.size() == 0) {
					return 262;
				}

				else {
					// The order matters: the issuer name is checked first, then the signature,
					// then freshness, then the validity period, and only after that is the
					// certificate looked up in the CRL.
					if (!crl.gettbsCertList().getissuer()
							.isEqualTo(shsCert.gettbsCertificate().getsubject())) {
						return 263;
					}

					else if (!CRLFabrikasi.verifyCRL(crl, shsCert)) {
						return 264;
					}

					else if (!CRLFabrikasi.isCRLUptoDate(crl)) {
						return 268;
					}

					else if (!CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl,
							shsCert)) {
						return 270;
					}

					else {
						RevokedCertificate revcert = CRLFabrikasi
								.isCertificateInCRL(sorgulanacakSertifika, crl);

						if (revcert != null) {

							// The revocation date may be encoded as either GeneralizedTime or
							// UTCTime.
							try {

								crlSonKontroldeIptalTarihi = (java.util.Date) ((GeneralizedTime) revcert
										.getRevocationDate().getValue())
										.getValue();
							} catch (java.lang.ClassCastException ccexc) {
								crlSonKontroldeIptalTarihi = (java.util.Date) ((UTCTime) revcert
										.getRevocationDate().getValue())
										.getValue();
							}

							Extension extReas = revcert.getExtensions()
									.getExtensionByOID("2.5.29.21");

							if (extReas != null) {
								CRLReason crlReas = new CRLReason();
								crlReas.decodeExtVal((byte[]) extReas
										.getextnValue().getValue());
								crlSonKontroldeIptalNedeni = crlReas
										.getReasonCode();
							}

							else {

								crlSonKontroldeIptalNedeni = 0;
							}

							return 267;
						}

						else
							return 266;
					}
				}

			}

			else
				return 262;
		} catch (Exception exc) {

			exc.printStackTrace();
			return 269;
		}

	}

	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {

		if (bar1.length != bar2.length) {
			return false;
		}

		for (int i = 0; i < bar1.length; i++) {
			if (bar1[i] != bar2[i]) {
				return false;
			}
		}

		return true;
	}

	private static byte[] computeHashOfFile(java.io.File inputFile) {
		try {

			FileInputStream fis = new FileInputStream(inputFile);

			BufferedInputStream bufis = new BufferedInputStream(fis);

			byte[] bufbytes = new byte[1024 * 1024];
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] result = null;

			boolean finished = false;

			// The loop runs only while available() reports buffered bytes. A short read is hashed
			// as the final block and sets finished.
			while (bufis.available() > 0) {

				int count = bufis.read(bufbytes);

				if (count < bufbytes.length) {
					byte[] actualbytes = new byte[count];

					System.arraycopy(bufbytes, 0, actualbytes, 0, count);

					result = sha1.digest(actualbytes);

					finished = true;
				}

				else {
					// A full buffer is fed whole because count equals its length here.
					sha1.update(bufbytes);
				}

			}

			if (!finished) {
				result = sha1.digest();
			}

			bufis.close();
			fis.close();

			return result;
		} catch (Exception exc) {

			exc.printStackTrace();

			return null;

		}

	}

	// Re-encodes an indefinite-length outer SEQUENCE with a definite length,
	// dropping its two header octets and the two end-of-contents octets.
	private static byte[] convertFromIndefiniteLengthBERToDER(byte[] input) {

		try {

			// Fewer than five bytes cannot hold a header, end-of-contents octets and any content,
			// so null is returned and callers then fail inside their own try blocks.
			if (input.length < 5) {
				return null;
			}

			// Two bytes are dropped for the 30 80 header and two for the trailing 00 00
			// end-of-contents octets.
			int len = input.length - 4;

			byte[] lengthOctets;

			if (len < 128) {
				lengthOctets = new byte[1];
				lengthOctets[0] = (byte) len;
			}

			else {
				String ls = Integer.toString(len);
				BigInteger bi = new BigInteger(ls);
				lengthOctets = bi.toByteArray();

				// BigInteger adds a 0x00 sign octet when the top bit is set, such as 200 becoming
				// 00 C8. Stripping it keeps the long form at 81 C8.
				if (lengthOctets[0] == 0) {

					byte[] tmp = new byte[lengthOctets.length - 1];
					System.arraycopy(lengthOctets, 1, tmp, 0, tmp.length);
					lengthOctets = tmp;

				}

				byte[] tmp = new byte[lengthOctets.length + 1];
				// This is the long-form length prefix. The high bit is set and the low bits count
				// the length octets that follow.
				tmp[0] = (byte) (0x80 | lengthOctets.length);
				System.arraycopy(lengthOctets, 0, tmp, 1, lengthOctets.length);
				lengthOctets = tmp;

			}

			byte[] result = new byte[1 + lengthOctets.length + len];
			result[0] = 0x30;
			System
					.arraycopy(lengthOctets, 0, result, 1,
							lengthOctets.length);
			// This copies the content between the two-byte header and the final two
			// end-of-contents octets.
			System.arraycopy(input, 2, result, 1 + lengthOctets.length, len);
			return result;

		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

}
