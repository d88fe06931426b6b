/*
 * Builds and checks RFC 3161 time-stamp structures with the imported ASN.1, CMS and time-stamp
 * classes, and sends time-stamp requests to a server. On the request side, a MessageImprint (made
 * from bytes, a file or a ready hash) is wrapped in a TimeStampReq; its encoded bytes go to one of
 * the getTSAResp methods, which return raw response bytes over HTTP or over a length-prefixed TCP
 * protocol with polling. formPKIStatusInfo, formTSTInfo and formTimeStampResp assemble the parts
 * of a reply. verifyTimeStampToken and the get...OfTimestamp accessors work on a SignedData whose
 * encapsulated content is a DER TSTInfo, and they use its first SignerInfo. Every method is static
 * and no state is shared between calls.
 */
package com.pelnovia.smyy.utils;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.timestamp.Accuracy;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.timestamp.PKIFailureInfo;
import com.pelnovia.timestamp.PKIFreeText;
import com.pelnovia.timestamp.PKIStatus;
import com.pelnovia.timestamp.PKIStatusInfo;
import com.pelnovia.timestamp.TBTKReqEx;
import com.pelnovia.timestamp.TSTInfo;
import com.pelnovia.timestamp.TimeStampReq;
import com.pelnovia.timestamp.TimeStampResp;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builders and accessors print the stack trace and return null on an exception instead of
 * throwing, so callers must null-check their results; formTimeStampResp is the one builder without
 * a catch.
 */
public class TimestampFabrikasi {

	/**
	 * Selector values for the authMethod argument of the seven-argument getTSARespViaHTTP; any
	 * other value makes it return null before connecting.
	 */
	public static final int TS_AUTH_METHOD_PELNOVIA = 1;
	public static final int TS_AUTH_METHOD_HTTP_AUTHENTICATION = 2;
	public static final int TS_AUTH_METHOD_TUBITAK = 3;
	
	/**
	 * Iteration count for the password-based key derivation in the TS_AUTH_METHOD_TUBITAK branch;
	 * the same constant is also written into the request structure, so the value used and the
	 * value sent cannot drift apart.
	 */
	private static final int TUBITAK_ITERATION_COUNT = 100;
	/**
	 * Number of random salt bytes generated for each request.
	 */
	private static final int TUBITAK_SALT_LENGTH = 8;
	/**
	 * 16 bytes, the AES block size, which is the IV length CBC mode requires.
	 */
	private static final int TUBITAK_IV_LENGTH = 16;
	/**
	 * A 32-byte derived key, so the TS_AUTH_METHOD_TUBITAK branch encrypts with AES-256.
	 */
	private static final int TUBITAK_AES_KEY_LENGTH = 32;
	/**
	 * Name of the HTTP request header that carries the hex-encoded request structure.
	 */
	private static final String TUBITAK_HTTP_PROPERTY_NAME = "Identity";
	
	/**
	 * Dotted policy OID in the form that formTimeStampReq accepts as tsaPolicyIdStr.
	 */
	public static final String TUBITAK_TSREQ_POLICY = "2.16.792.1.2.1.1.5.7.3.1";
	
	/**
	 * Hashes messageBytes with the given algorithm and wraps the digest in a MessageImprint whose
	 * AlgorithmIdentifier carries an explicit ASN.1 NULL as its parameters. Returns null when
	 * HashFabrikasi reports the OID as unsupported or when any step throws.
	 */
	public static MessageImprint formMessageImprint(byte[] messageBytes, String hashAlgorithmOid) {
		
		try {
			
			//Öncelikle desteklenmeyen hash algoritmalarını report edelim
			if (HashFabrikasi.algoritmaDesteklenmeKontrolu(hashAlgorithmOid) == false) {
				return null;
			}
			
			byte[] hashBytes = HashFabrikasi.hashAl(messageBytes, hashAlgorithmOid);
			
			// The ObjectID, Null and AlgorithmIdentifier block has the same structure in the two
			// sibling builders; a change to the parameter encoding has to be made in all three, or
			// imprints of the same data would encode differently.
			ObjectID hash_objId = new ObjectID("HashObjId");
			hash_objId.setValue(hashAlgorithmOid);
			
			Null parNull = new Null("Null_par");
			Any anyNull = new Any("Any_null");
			anyNull.setValue(parNull);
			
			AlgorithmIdentifier algId = new AlgorithmIdentifier("HashAlgId");
			algId.setalgorithm(hash_objId);
			algId.setparameters(anyNull);
			// Each composite is committed after its last setter and before it is handed to its
			// parent; this order is kept throughout the class.
			algId.commitElementUpdate();
			
			MessageImprint mesimp = new MessageImprint("mesimp");
			mesimp.setHashAlgorithm(algId);
			OctetString hashOcts = new OctetString("hashOcts", hashBytes);
			mesimp.setHashedMessage(hashOcts);
			mesimp.commitElementUpdate();
			
			return mesimp;
			
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
				
	}
	
	/**
	 * Gives the same imprint as formMessageImprint would for the file's contents, but streams the
	 * file through a MessageDigest in chunks, so the whole file is not held in memory.
	 */
	public static MessageImprint formMessageImprintFromFile(String inputFilename, String hashAlgorithmOid) {
		
		try {
			
			//Öncelikle desteklenmeyen hash algoritmalarını report edelim
			if (HashFabrikasi.algoritmaDesteklenmeKontrolu(hashAlgorithmOid) == false) {
				return null;
			}
			
			MessageDigest dig = HashFabrikasi.messageDigestNesnesiAl(hashAlgorithmOid);
			
			byte[] buffer = null;
			// Example: a 2,500,000-byte file is typically read as 1,024,000 + 1,024,000 + 452,000
			// bytes, and only the final chunk takes the copying branch below.
			int BUFLEN = 1024000;
			
			FileInputStream fis = new FileInputStream(inputFilename);
			while(true) {
				
				buffer = new byte[BUFLEN];
				int readCount = fis.read(buffer);
				
				if (readCount == -1) {
					//dosyanın sonuna gelinmiş demektir, döngüden çıkalım
					break;
				}
				
				byte[] hashInput = null;
				// read can return fewer bytes than the buffer holds even before the end of the
				// file; copying exactly readCount bytes keeps the stale tail of the buffer out of
				// the digest in that case too.
				if (readCount < BUFLEN) {
					//bufferın sonuna gelinmiş demektir, buffer uzunluğunu azaltalım
					hashInput = new byte[readCount];
					System.arraycopy(buffer, 0, hashInput, 0, readCount);
				} else {
					//eşit hanedeyse alelade doldurmuş demektir.
					hashInput = buffer;
				}
				
				dig.update(hashInput);
				
			}
			
			fis.close();
			
			byte[] hashBytes = dig.digest();
			
			ObjectID hash_objId = new ObjectID("HashObjId");
			hash_objId.setValue(hashAlgorithmOid);
			
			Null parNull = new Null("Null_par");
			Any anyNull = new Any("Any_null");
			anyNull.setValue(parNull);
			
			AlgorithmIdentifier algId = new AlgorithmIdentifier("HashAlgId");
			algId.setalgorithm(hash_objId);
			algId.setparameters(anyNull);
			algId.commitElementUpdate();
			
			MessageImprint mesimp = new MessageImprint("mesimp");
			mesimp.setHashAlgorithm(algId);
			OctetString hashOcts = new OctetString("hashOcts", hashBytes);
			mesimp.setHashedMessage(hashOcts);
			mesimp.commitElementUpdate();
			
			return mesimp;
			
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
				
	}
	
	/**
	 * For callers that already hold the digest: hashResultBytes is placed as-is into
	 * hashedMessage, and its length is not checked against the algorithm.
	 */
	public static MessageImprint formMessageImprintUseHashResult(String hashAlgorithmOid, byte[] hashResultBytes) {
		
		try {
			
			//Öncelikle desteklenmeyen hash algoritmalarını report edelim
			if (HashFabrikasi.algoritmaDesteklenmeKontrolu(hashAlgorithmOid) == false) {
				return null;
			}
			
			ObjectID hash_objId = new ObjectID("HashAlg");
			hash_objId.setValue(hashAlgorithmOid);
			
			Null parNull = new Null("Null_par");
			Any anyNull = new Any("Any_null");
			anyNull.setValue(parNull);
			
			AlgorithmIdentifier algId = new AlgorithmIdentifier("algId");
			algId.setalgorithm(hash_objId);
			algId.setparameters(anyNull);
			algId.commitElementUpdate();
			
			MessageImprint mesimp = new MessageImprint("mesimp");
			mesimp.setHashAlgorithm(algId);
			OctetString hashOcts = new OctetString("hashOcts", hashResultBytes);
			mesimp.setHashedMessage(hashOcts);
			mesimp.commitElementUpdate();
			
			return mesimp;
						
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Builds a version-1 TimeStampReq. The policy and nonce are set only when they are non-null,
	 * and certReq only when certRequired is true, so null or false leaves those optional fields
	 * out of the encoding.
	 */
	public static TimeStampReq formTimeStampReq(MessageImprint mesimp, String tsaPolicyIdStr, BigInteger nonce, boolean certRequired) {
		
		try {
			
			TimeStampReq tsr = new TimeStampReq("tsr");
			ASN1Integer version = new ASN1Integer("version", "1");
			tsr.setVersion(version);
			tsr.setMessageImprint(mesimp);
			
			if (tsaPolicyIdStr != null) {
				ObjectID policyId = new ObjectID("policyId", tsaPolicyIdStr);
				tsr.setReqPolicy(policyId);
			}
			
			if (nonce != null) {
				ASN1Integer nonceASN = new ASN1Integer("nonceASN", nonce);
				tsr.setNonce(nonceASN);
			}
			
			// certReq is left out rather than encoded as FALSE, because FALSE is its DER default.
			if (certRequired == true) {
				ASN1Boolean certreq = new ASN1Boolean("certreq", new Boolean(true));
				tsr.setCertReq(certreq);
			}
			
			tsr.commitElementUpdate();
			
			return tsr;
						
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
		
	}
				
	/**
	 * The status is always set. Free-text strings become UTF8String entries in array order, and
	 * each failure code is passed to setFailingReason in turn. A null or empty array leaves that
	 * field out.
	 */
	public static PKIStatusInfo formPKIStatusInfo(int statusCode, String[] statusFreeTextArr, int[] failureCodesArr) {
		
		try {
			
			PKIStatusInfo psi = new PKIStatusInfo("psi");
			
			PKIStatus pkiStatus = new PKIStatus("pkiStatus", statusCode);
			psi.setStatus(pkiStatus);
			
			if (statusFreeTextArr != null && statusFreeTextArr.length > 0) {
				PKIFreeText pft = new PKIFreeText("pft");
				for (int i = 0; i < statusFreeTextArr.length; i++) {
					UTF8String ftTemp = new UTF8String("ftTemp");
					ftTemp.setValue(statusFreeTextArr[i]);
					pft.addElement(ftTemp);
				}
				psi.setPKIFreeText(pft);
			}
			
			if (failureCodesArr != null && failureCodesArr.length > 0) {
				PKIFailureInfo pfi = new PKIFailureInfo("pfi");
				for (int i = 0; i < failureCodesArr.length; i++) {
					pfi.setFailingReason(failureCodesArr[i]);	
				}
				psi.setFailInfo(pfi);
			}
			
			psi.commitElementUpdate();
			
			return psi;
						
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
		
	}
	
	public static TSTInfo formTSTInfo(String policyIdStr, MessageImprint mesimp, BigInteger serialNo, 
			Date generatedAt, int accuracyInSeconds, String tsAuthorityURL, BigInteger nonceVal) {
		
		try {
			
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			
			ASN1Integer version = new ASN1Integer("version", "1");
			tstinfo.setVersion(version);
			
			ObjectID policyId = new ObjectID("policyId", policyIdStr);
			tstinfo.setPolicyId(policyId);
			
			tstinfo.setMessageImprint(mesimp);
			
			ASN1Integer serial = new ASN1Integer("serial", serialNo);
			tstinfo.setSerialNumber(serial);
			
			GeneralizedTime genTime = new GeneralizedTime("genTime", generatedAt);
			
			tstinfo.setGenTime(genTime);
			
			// -1 means no Accuracy field. Any other value, including 0, is encoded as seconds
			// only, with no millis or micros.
			if (accuracyInSeconds != -1) {
				Accuracy acc = new Accuracy("acc");
				ASN1Integer accSeconds = new ASN1Integer("accSeconds", Integer.toString(accuracyInSeconds));
				acc.setSeconds(accSeconds);
				acc.commitElementUpdate();
				
				tstinfo.setAccuracy(acc);
			}
			
			// The TSA name is encoded as a URI GeneralName; a null or empty URL leaves the field
			// out.
			if (tsAuthorityURL != null && tsAuthorityURL.length() > 0) {
				GeneralName tsAuthGenName = new GeneralName("tsAuthGenName");
				tsAuthGenName.setURI(tsAuthorityURL);
				tstinfo.setTSAuthority(tsAuthGenName);
			}
			
			// Unlike in the request, the nonce is set unconditionally from nonceVal.
			ASN1Integer nonce = new ASN1Integer("nonce", nonceVal);
			tstinfo.setNonce(nonce);
			
			tstinfo.commitElementUpdate();
			
			return tstinfo;
						
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Returns a Vector whose first element is an Integer result code, sometimes followed by the
	 * signer Certificate. The checks run in this order and the first failure returns at once:
	 * SignedData version, digest algorithms, content type, certificates, SignerInfo version,
	 * signer lookup, signature algorithm, signature, message digest, certificate validity. [707,
	 * signerCert] is full success, and an exception anywhere yields [706].
	 */
	public static Vector verifyTimeStampToken(SignedData sd) {
	
		try {
			
			Vector resultVec = new Vector();
			
			//SignedData kontrolu
			//1. version 1 veya 3 demek lazım
			if (((BigInteger)sd.getCMSVersion().getValue()).intValue() != 1 && ((BigInteger)sd.getCMSVersion().getValue()).intValue() != 3) {
				// Only CMS versions 1 and 3 pass; any other version gives [704].
				resultVec.addElement(new Integer(704));
				return resultVec;
			}
			
			//2. içerideki hash Algoritmaları desteklenmeli
			Vector algIdSet = (Vector)sd.getDigestAlgorithms().getValue();
			for(int i = 0; i < algIdSet.size(); i++) {
				if (HashFabrikasi.algoritmaDesteklenmeKontrolu((String)(((AlgorithmIdentifier)algIdSet.elementAt(i)).getalgorithm().getValue())) == false) {
					// Every digest algorithm listed at SignedData level must be supported, even
					// ones the signer does not use; otherwise [705].
					resultVec.addElement(new Integer(705));
					return resultVec;
				}
			}
			
			//3. encapContentInfo kontrolu
			//TSTInfo değilse hataladık...
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			// The well-known TSTInfo content type OID; any other content type gives [704].
			if (eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.9.16.1.4") == false) {
				resultVec.addElement(new Integer(704));
				return resultVec;
			}
			
			//TSTInfo kontrolu
			byte[] tstInfoBytes = (byte[])eci.getEncapsulatedContent().getValue();
			// Decoding here makes a malformed TSTInfo throw and end in [706]; the decoded object
			// is not read again in this method.
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			tstinfo.decode(tstInfoBytes);
			
			//imza sertifikasini bulma
			Vector certsvec = (Vector)sd.getCertificates().getValue();
			if (certsvec == null || certsvec.size() == 0) {
				// Without embedded certificates the signer cannot be located, so the result is
				// [709].
				resultVec.addElement(new Integer(709));
				return resultVec;
			}
			
			//Karşı tarafın kaç tane imzacı kullandığına bakmıyoruz, ilk imzayı dikkate alıyoruz
			SignerInfo sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);
			
			//Versiyonu da kontrol edelim
			int sinfoVer = ((BigInteger)sinfo.getCMSVersion().getValue()).intValue();
			// Only the first SignerInfo is used, and its version must also be 1 or 3.
			if (sinfoVer != 1 && sinfoVer != 3) {
				resultVec.addElement(new Integer(704));
				return resultVec;
			}
			
			// The signer identifier is either an IssuerAndSerialNumber or a key-identifier
			// OctetString; the cast below tells them apart, and a ClassCastException means the
			// key-identifier form.
			SignerIdentifier signid = sinfo.getSignerIdentifier();
			IssuerAndSerialNumber iasn = null;
			OctetString keyHash = null;
			Certificate signerCert = null;
			try {
				iasn = (IssuerAndSerialNumber)signid.getValue();
			} catch (ClassCastException cce) {
				keyHash = (OctetString)signid.getValue();
			}
			
			if (iasn != null) {
				
				Name signerCertIssuerName = iasn.getissuer();
				ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
				// The identifier holds the serial as encoded bytes, so it is decoded to a
				// BigInteger before comparing with the certificate's serial, which is already a
				// BigInteger.
				serialAsnInt.decode((byte[])(iasn.getserialNumber().getValue()));
				
				BigInteger signerCertSerialNo = (BigInteger)serialAsnInt.getValue();
				
				// The loop does not stop at a match, so if several certificates share issuer and
				// serial, the last one wins.
				Iterator iter = certsvec.iterator();
				while(iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					Name tempIssuer = tempCert.gettbsCertificate().getissuer();
					if (signerCertIssuerName.isEqualTo(tempIssuer) == true) {
						BigInteger tempSerialNo = (BigInteger)tempCert.gettbsCertificate().getserialNumber().getValue();
						if (signerCertSerialNo.equals(tempSerialNo)) {
							signerCert = tempCert;
						}
					}
				}
				
			} else if (keyHash != null) {
				
				// A certificate matches when the SHA-1 of its subjectPublicKey bit-string contents
				// equals the identifier byte for byte; a 20-byte identifier is compared with the
				// 20-byte SHA-1 value, and identifiers of any other length cannot match.
				byte[] subjectKeyIdBytes = (byte[])keyHash.getValue();
				
				Iterator iter = certsvec.iterator();
				while(iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					SubjectPublicKeyInfo spki = tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
					byte[] subjectPubKeyBytes = (byte[])spki.getsubjectPublicKey().getValue();
					
					MessageDigest sha = MessageDigest.getInstance("SHA-1");
					byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
					
					if (subjectKeyIdBytes.length == tempPubKeyHash.length) {
						boolean match = true;
						for(int i = 0; i < subjectKeyIdBytes.length; i++) {
							if (subjectKeyIdBytes[i] != tempPubKeyHash[i]) {
								match = false;
								break;
							}
						}
						if (match == true) {
							signerCert = tempCert;
						}
					}
				}
				
			}
			
			if (signerCert == null) {
				//Sertifika bulamadık...
				resultVec.addElement(new Integer(709));
				return resultVec;
			}
			
			//imza algoritma kontrolu
			if (ImzaFabrikasi.algoritmaDesteklenmeKontrolu((String)sinfo.getSignatureAlgorithm().getalgorithm().getValue()) == false && 
					sinfo.getSignatureAlgorithm().getalgorithm().getValue().equals("1.2.840.113549.1.1.1") == false) {
				// The algorithm is accepted when ImzaFabrikasi supports it or when it is the plain
				// rsaEncryption OID; anything else gives [704].
				resultVec.addElement(new Integer(704));
				return resultVec;
			}
			
			//imza dogrulama
			byte[] signerSpkiBytes = signerCert.gettbsCertificate().getsubjectPublicKeyInfo().getEncoded(); 
			// The key is rebuilt from the certificate's DER SubjectPublicKeyInfo and parsed as RSA
			// only; a non-RSA key throws here and ends in [706].
			X509EncodedKeySpec xspec = new X509EncodedKeySpec(signerSpkiBytes);
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			PublicKey signerPubKey = keyFac.generatePublic(xspec);
			
			byte[] sigBytes = (byte[])sinfo.getSignature().getValue();
			
			SignedAttributes signedAtts = sinfo.getSignedAttributes();
			// The signature covers the DER signed attributes, which are stored in SignerInfo under
			// an implicit [0] tag, while verification needs the SET OF tag instead.
			byte[] signedAttsBytes = signedAtts.getEncoded();
			
			// Works on a copy and replaces only the tag byte; the length and contents stay the
			// same, so A0 82 01 2C ... becomes 31 82 01 2C ....
			byte[] toBeVerifiedBytes = new byte[signedAttsBytes.length];
			System.arraycopy(signedAttsBytes, 0, toBeVerifiedBytes, 0, signedAttsBytes.length);
			//imzalanan öznitelikler SET etiketi (0x31) ile dogrulanir
			toBeVerifiedBytes[0] = (byte)49; //31 hex >> 49 dec
			
			// A false result returns [708] without checking any digests.
			boolean siginResult = ImzaFabrikasi.verifyPKCS1Signature(sigBytes, signerPubKey, toBeVerifiedBytes);
			if (siginResult == true) {
				
				byte[] origDataHash = null;
				byte[] origVerifBytes = (byte[])eci.getEncapsulatedContent().getValue();
				
				// The signer's own digest algorithm is checked here; if it is unsupported the
				// result is [705, signerCert], the only failure that also carries the certificate.
				if (HashFabrikasi.algoritmaDesteklenmeKontrolu((String)sinfo.getDigestAlgorithm().getalgorithm().getValue()) == true) {
					// Hashes the DER TSTInfo bytes, which is the value the messageDigest attribute
					// has to equal.
					origDataHash = HashFabrikasi.hashAl(origVerifBytes, 
							(String)sinfo.getDigestAlgorithm().getalgorithm().getValue());
				} else {
					resultVec.addElement(new Integer(705));
					resultVec.addElement(signerCert);
					return resultVec;
				}
				
				Vector sVec = (Vector)signedAtts.getValue();
				for (int i = 0; i < sVec.size(); i++) {
					
					Attribute at = (Attribute)sVec.elementAt(i);
					
					// The well-known CMS messageDigest attribute type; its first value is an Any
					// holding an encoded OCTET STRING, which is decoded to get the raw digest.
					if (((String)at.gettype().getValue()).equals("1.2.840.113549.1.9.4")) {
					
						Vector vVec = (Vector)at.getvalues().getValue();
						Any ocsAny = (Any)vVec.get(0);
						OctetString ocs = new OctetString("ocs");
						ocs.decode((byte[])ocsAny.getValue());
						byte[] imzalananDataninHashi = (byte[])ocs.getValue();
						
						//imzalananDataninHashi ve origDataHash karşılaştır
						boolean vfSonuc = areByteArraysEqual(imzalananDataninHashi, origDataHash);
						// Each messageDigest attribute appends its own result code; with none
						// present nothing is appended and the vector comes back empty.
						if (vfSonuc == true) {
							//sertifikanın geçerli olup olmadığını kontrol edelim
							Date tsTime = getGenerationTimeOfTimestamp(sd);
							// Validity is judged at the TSTInfo genTime read back from sd, not at
							// the current time.
							if (SertifikaFabrikasi.isCertificateValidAtGivenDate(signerCert, tsTime)) {
								//Yani validity kontrolu başarılı, sertifikayı içeren sonuç listesi dönelim
								resultVec.addElement(new Integer(707));
								resultVec.addElement(signerCert);
							} else {
								//validity kontrolunu geçememis
								resultVec.addElement(new Integer(701));
							}
						} else {
							resultVec.addElement(new Integer(708));
						}
					
					}
					
				}
				
				return resultVec;
				
			} else {
				resultVec.addElement(new Integer(708));
				return resultVec;
			}

		} catch (Exception exc) {
			exc.printStackTrace();
			Vector resultVec = new Vector();
			//Verification sırasında bir sorun oluşmuş...
			resultVec.addElement(new Integer(706));
			// Any exception during verification yields [706].
			return resultVec;
		}
						
	}
	
	/**
	 * Each of these accessors decodes the TSTInfo afresh from the encapsulated content and returns
	 * one field; any exception yields null instead of propagating.
	 */
	public static Date getGenerationTimeOfTimestamp(SignedData sd) {
		try {
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			byte[] tstInfoBytes = (byte[])eci.getEncapsulatedContent().getValue();
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			tstinfo.decode(tstInfoBytes);
			return (Date)tstinfo.getGenTime().getValue();
		} catch (Exception exc) {
			return null;
		}
	}
	
	public static String getPolicyIdOfTimestamp(SignedData sd) {
		try {
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			byte[] tstInfoBytes = (byte[])eci.getEncapsulatedContent().getValue();
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			tstinfo.decode(tstInfoBytes);
			return (String)tstinfo.getPolicyId().getValue();
		} catch (Exception exc) {
			return null;
		}
	}
	
	public static String getSerialNumberOfTimestamp(SignedData sd) {
		try {
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			byte[] tstInfoBytes = (byte[])eci.getEncapsulatedContent().getValue();
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			tstinfo.decode(tstInfoBytes);
			// The serial is returned in decimal, so 255 becomes "255".
			return ((BigInteger)tstinfo.getSerialNumber().getValue()).toString();
		} catch (Exception exc) {
			return null;
		}
	}
	
	public static MessageImprint getMessageImprintInTimestamp(SignedData sd) {
		try {
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			byte[] tstInfoBytes = (byte[])eci.getEncapsulatedContent().getValue();
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			tstinfo.decode(tstInfoBytes);
			return tstinfo.getMessageImprint();
		} catch (Exception exc) {
			return null;
		}
	}
	
	public static String getAuthorityURLOfTimestamp(SignedData sd) {
		try {
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			byte[] tstInfoBytes = (byte[])eci.getEncapsulatedContent().getValue();
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			tstinfo.decode(tstInfoBytes);
			// Reads the TSA name as a URI; any exception yields null.
			return tstinfo.getTSAuthority().getURI();
		} catch (Exception exc) {
			return null;
		}
	}
	
	/**
	 * Reads from the first SignerInfo, the same one verifyTimeStampToken uses.
	 */
	public static String getSignatureAlgorithmOfTimestamp(SignedData sd) {
		try {
			SignerInfo sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);
			return (String)sinfo.getSignatureAlgorithm().getalgorithm().getValue();
		} catch (Exception exc) {
			return null;
		}
	}
	
	/**
	 * Returns the signer's digest algorithm, not the SignedData-level set.
	 */
	public static String getHashAlgorithmOfTimestamp(SignedData sd) {
		try {
			SignerInfo sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);
			return (String)sinfo.getDigestAlgorithm().getalgorithm().getValue();
		} catch (Exception exc) {
			return null;
		}
	}
	
	/**
	 * Performs the same certificate lookup as verifyTimeStampToken without verifying anything.
	 * Returns the matching certificate, or null when there are no certificates, none matches, or
	 * an exception occurs.
	 */
	public static Certificate extractSignerCertFromTimeStampToken(SignedData sd) {
		try {
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			byte[] tstInfoBytes = (byte[])eci.getEncapsulatedContent().getValue();
			TSTInfo tstinfo = new TSTInfo("tstinfo");
			// The decoded TSTInfo is not used afterwards; a decode failure still makes the method
			// return null.
			tstinfo.decode(tstInfoBytes);
					
			//imza sertifikasini bulma
			Vector certsvec = (Vector)sd.getCertificates().getValue();
			if (certsvec == null || certsvec.size() == 0) {
				return null;
			}
			
			//Karşı tarafın kaç tane imzacı kullandığına bakmıyoruz, ilk imzayı dikkate alıyoruz
			SignerInfo sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);
			SignerIdentifier signid = sinfo.getSignerIdentifier();
			IssuerAndSerialNumber iasn = null;
			OctetString keyHash = null;
			Certificate signerCert = null;
			try {
				iasn = (IssuerAndSerialNumber)signid.getValue();
			} catch (ClassCastException cce) {
				keyHash = (OctetString)signid.getValue();
			}
			
			if (iasn != null) {
								
				Name signerCertIssuerName = iasn.getissuer();
				ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
				serialAsnInt.decode((byte[])(iasn.getserialNumber().getValue()));
				
				BigInteger signerCertSerialNo = (BigInteger)serialAsnInt.getValue();
				
				// As in verifyTimeStampToken, the last matching certificate wins.
				Iterator iter = certsvec.iterator();
				while(iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					Name tempIssuer = tempCert.gettbsCertificate().getissuer();
					if (signerCertIssuerName.isEqualTo(tempIssuer) == true) {
						BigInteger tempSerialNo = (BigInteger)tempCert.gettbsCertificate().getserialNumber().getValue();
						if (signerCertSerialNo.equals(tempSerialNo)) {
							signerCert = tempCert;
						}
					}
				}
				
			} else if (keyHash != null) {
				
				byte[] subjectKeyIdBytes = (byte[])keyHash.getValue();
				
				Iterator iter = certsvec.iterator();
				while(iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					SubjectPublicKeyInfo spki = tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
					byte[] subjectPubKeyBytes = (byte[])spki.getsubjectPublicKey().getValue();
					
					MessageDigest sha = MessageDigest.getInstance("SHA-1");
					byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
					
					if (subjectKeyIdBytes.length == tempPubKeyHash.length) {
						boolean match = true;
						for(int i = 0; i < subjectKeyIdBytes.length; i++) {
							if (subjectKeyIdBytes[i] != tempPubKeyHash[i]) {
								match = false;
								break;
							}
						}
						if (match == true) {
							signerCert = tempCert;
						}
					}
				}
				
			}
			
			return signerCert;
						
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Has no catch, so exceptions from the ASN.1 classes reach the caller.
	 */
	public static TimeStampResp formTimeStampResp(PKIStatusInfo pkiStatusInfo, ContentInfo timeStampToken) {
		
		TimeStampResp tsr = new TimeStampResp("tsr");
		tsr.setStatus(pkiStatusInfo);
		
		if (timeStampToken != null) {
			tsr.setTimeStampToken(timeStampToken);
		} else {
			// A null token is replaced by an empty ContentInfo flagged with setDefaulting(true),
			// for replies that carry only a status.
			ContentInfo emptyToken = new ContentInfo("emptyToken");
			emptyToken.setDefaulting(true);
			tsr.setTimeStampToken(emptyToken);
		}
		
		tsr.commitElementUpdate();
		
		return tsr;
		
	}
	
	/**
	 * Frames content for the TCP protocol: a 4-byte big-endian content length, one header byte,
	 * then the content. Example: 300 bytes gives 00 00 01 2C, the header byte, then the 300 bytes,
	 * 305 bytes in all.
	 */
	private static byte[] formDirectTCPMessage(int header, byte[] content) {
		//4 byte uzunluk, 1 byte flag, ardindan icerik
		
		int len = content.length;
		byte[] mes = new byte[len+5];
		
		// Each mask and shift picks one byte from most to least significant; the cast keeps the
		// low 8 bits, so the sign of the shifted value does not matter.
		mes[0] = (byte)((len & 0xFF000000) >> 24);
		mes[1] = (byte)((len & 0x00FF0000) >> 16);
		mes[2] = (byte)((len & 0x0000FF00) >> 8);
		mes[3] = (byte)(len & 0x000000FF);
		mes[4] = (byte)header;
		
		System.arraycopy(content, 0, mes, 5, len);
		
		return mes;
	}
	
	/**
	 * Reads one frame and returns all of it: the length is rebuilt into bytes 0 to 3, followed by
	 * the flag and len content bytes, len + 5 bytes in total, the same layout formDirectTCPMessage
	 * produces.
	 */
	private static byte[] readDirectTCPMessage(InputStream is) throws IOException {
		//4 byte uzunluk (yalniz icerigin), 1 byte flag, ardindan o kadar byte icerik okunur
		DataInputStream dis = new DataInputStream(is);
		// readInt reads the four length bytes big-endian, matching the writer.
		int len = dis.readInt();
		byte[] mes = new byte[len + 5];
		mes[0] = (byte)((len >> 24) & 0xFF);
		mes[1] = (byte)((len >> 16) & 0xFF);
		mes[2] = (byte)((len >> 8) & 0xFF);
		mes[3] = (byte)(len & 0xFF);
		// readFully blocks until the flag and content (len + 1 bytes) have arrived and throws
		// EOFException if the stream ends first, so a partial frame is not returned.
		dis.readFully(mes, 4, len + 1);
		return mes;
	}
	
	/**
	 * Sends the request as a header-0 frame and follows the replies until a final flag. Returns
	 * the content after the flag for flag 5, the flag byte plus content for flag 6, and null for
	 * flag 3, flags above 6, or any exception. The socket is closed on each return path.
	 */
	public static byte[] getTSARespViaDirectTCP(byte[] tsaReqBytes, String hostAddress, int port, int timeOutSeconds) {
		
		Socket sock = null;
		try {
			
			sock = new Socket(hostAddress, port);
			
			// -1 leaves the socket without a read timeout; other values are seconds, converted to
			// milliseconds, and apply to every blocking read, polling replies included.
			if (timeOutSeconds != -1) {
				sock.setSoTimeout(timeOutSeconds * 1000);
			}

			InputStream is = sock.getInputStream();
			OutputStream os = sock.getOutputStream();
			
			byte[] tsaMsg = formDirectTCPMessage(0, tsaReqBytes); //header = 0
			os.write(tsaMsg);
			
			//Gelen mesajdan ne oldugunu anlayalim
			
			/* mesajlar
			 * 	toplam len -> 4 byte
			 *  flag -> 1 byte
			 *  
			 *  flag = 0x03 -> RESP FAILED
			 *  flag = 0x01 ve 0x04 -> RESP FUTURE
			 *  flag = 0x05 -> RESP BODY
			 *  flag = 0x06 -> RESP ERROR
			 *  flag = 0x01 ve 0x04 durumundaki mesajda 4 byte polling ref ve 4 byte bekleme suresi var
			 *  flag = 0x02 -> polling istegi, icerigi 4 byte polling ref
			 */
			
			byte[] resp1 = readDirectTCPMessage(is);
			// Byte 4 is the flag, and bytes from 5 on are its payload.
			byte flag = resp1[4];
			
			//Future olunca bekleme yapmaliyiz
			//Bekleme suresinden sonra contenti geri almak
			//icin gerekli yapiyi gondermeliyiz
			
			while(true) {
				
				// Flags 3, 5 and 6 are final and end the loop.
				if (flag == 3 || flag == 5 || flag == 6) {
					break;
				}
				//Future
				else if (flag == 1 || flag == 4) {				
					//adim 1 -> polling ref, 4 byte
					//adim 2 -> contenttan ne kadar sonra geri dönüleceğine dair 4 byte
					
					//Polling ref al
					byte[] pollReference = new byte[4];
					// In a future reply, bytes 5 to 8 are a poll reference that is echoed back and
					// bytes 9 to 12 a big-endian wait in seconds; 00 00 00 0A gives 10, so the
					// thread sleeps 10,000 ms.
					System.arraycopy(resp1, 5, pollReference, 0, 4);
					//Ne kadar sure sonra cagrılması gerektigini al
					int timeToCheckBack = 0;
					timeToCheckBack = ((resp1[9] & 0xFF) << 24);
					timeToCheckBack |= ((resp1[10] & 0xFF) << 16);
					timeToCheckBack |= ((resp1[11] & 0xFF) << 8);
					timeToCheckBack |= (resp1[12] & 0xFF);
					System.out.println(timeToCheckBack + " saniye bekleniyor");
					
					Thread.sleep(timeToCheckBack * 1000);
					// The poll request is a header-2 frame with the 4-byte reference as its
					// content; its reply is read with the same framing, and the loop examines the
					// new flag, so the server may answer with future again.
					byte[] pollReq = formDirectTCPMessage(0x2, pollReference); //header = 0x2
					os.write(pollReq);
					
					resp1 = readDirectTCPMessage(is);
					flag = resp1[4];
				} else if (flag > 6) {
					System.out.println("Bilinmeyen flag : " + flag);
					if (sock.isClosed() == false) {
						sock.close();
					}
					return null;
				}
				
			}
			
			if (flag == 3) {
				System.out.println("Negatif flag");
				if (sock.isClosed() == false) {
					sock.close();
				}
				return null;
			} else if (flag == 5){
				//Success
				byte[] finalRes = new byte[resp1.length - 5];
				// Strips the 5-byte length and flag prefix; a 1,205-byte frame returns 1,200
				// response bytes.
				System.arraycopy(resp1, 5, finalRes, 0, finalRes.length);
				if (sock.isClosed() == false) {
					sock.close();
				}
				return finalRes;
			} else if (flag == 6) {
				//ERROR
				byte[] errorRes = new byte[resp1.length - 4];
				// For errors the flag is kept, so the returned bytes start with 6.
				System.arraycopy(resp1, 4, errorRes, 0, errorRes.length);
				if (sock.isClosed() == false) {
					sock.close();
				}
				return errorRes;
			} else {
				System.out.println("Bilinmeyen flag : " + flag);
				if (sock.isClosed() == false) {
					sock.close();
				}
				return null;
			}
						
		} catch (Exception exc) {
			exc.printStackTrace();
			if (sock != null && sock.isClosed() == false) {
				try {
					sock.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return null;
		}
		
	}
		
	/**
	 * Posts the DER request as application/timestamp-query and returns the whole response body. On
	 * any failure it returns the one-byte array {-1} rather than null, so callers must test for
	 * that value.
	 */
	public static byte[] getTSARespViaHTTP(byte[] tsaReqBytes, String timeStampServerURL, boolean useSSL, int timeOutSeconds) {
		
		HttpURLConnection connection = null;
		
		try {
			
			URL u = new URL(timeStampServerURL);
			URLConnection uc = u.openConnection();
			if (u == null) {
				byte[] err = {(byte)-1};
				return err;
			}
			
			// -1 keeps the connection's default timeouts; otherwise the same number of seconds
			// limits both connecting and each read.
			if (timeOutSeconds != -1) {
				uc.setConnectTimeout(timeOutSeconds * 1000);
				uc.setReadTimeout(timeOutSeconds * 1000);
			}
			
			connection = (HttpURLConnection)uc;
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Length", Integer.toString(tsaReqBytes.length));
			connection.setRequestProperty("Content-Type", "application/timestamp-query");
			
			OutputStream out = connection.getOutputStream();
			out.write(tsaReqBytes);
			out.close();
			
			// getInputStream is where the request is actually exchanged, and an HTTP error status
			// surfaces here as an IOException, which ends in {-1}.
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int oneChar, count = 0;
			// Reads one byte at a time until end of stream; an empty body gives an empty array.
			while ((oneChar=is.read()) != -1) {
				baos.write(oneChar);
				count++;
			}
			is.close();
			connection.disconnect();
			
			byte[] tsrespBytes = baos.toByteArray();
			
			return tsrespBytes;
			
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			byte[] err = {(byte)-1};
			return err;
		}
		
	}
	
	/**
	 * Uses the same transport as the shorter overload plus one of three authentication schemes
	 * chosen by authMethod. An unknown authMethod returns null, not {-1}, before any connection is
	 * opened.
	 */
	public static byte[] getTSARespViaHTTP(byte[] tsaReqBytes, String timeStampServerURL, boolean useSSL, 
			String tsUsername, String tsPassword, int authMethod, int timeOutSeconds) {
		
		HttpURLConnection connection = null;
		
		try {
			
			if (authMethod != TS_AUTH_METHOD_PELNOVIA && authMethod != TS_AUTH_METHOD_HTTP_AUTHENTICATION && 
					authMethod != TS_AUTH_METHOD_TUBITAK) {
				return null;
			}
			
			URL u = new URL(timeStampServerURL);
			URLConnection uc = u.openConnection();
			if (u == null) {
				byte[] err = {(byte)-1};
				return err;
			}
			
			if (timeOutSeconds != -1) {
				uc.setConnectTimeout(timeOutSeconds * 1000);
				uc.setReadTimeout(timeOutSeconds * 1000);
			}
			
			connection = (HttpURLConnection)uc;
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Length", Integer.toString(tsaReqBytes.length));
			connection.setRequestProperty("Content-Type", "application/timestamp-query");
			
			if (authMethod == TS_AUTH_METHOD_PELNOVIA) {
				// The credentials travel as plain custom request headers, together with a fixed
				// t_c header.
				connection.addRequestProperty("t_username", tsUsername);
				connection.addRequestProperty("t_password", tsPassword);
				connection.addRequestProperty("t_c", "t");
			} else if (authMethod == TS_AUTH_METHOD_HTTP_AUTHENTICATION) {
				
				// Standard HTTP Basic authentication: Base64 of "user:pass" in ASCII gives the
				// header "Basic dXNlcjpwYXNz".
				String userConcatPass = tsUsername + ":" + tsPassword;				
				Base64 b64 = new Base64();
				String ucpB64 = b64.encodeToString(userConcatPass.getBytes("ASCII"), false);
				String authHeaderContent = "Basic " + ucpB64;
				connection.addRequestProperty("Authorization", authHeaderContent);
				
			} else if (authMethod == TS_AUTH_METHOD_TUBITAK) {
				
				//ASN.1 yapisini olusturacağız
				
				//Mesaj imprintini alabilmek icin timestampreq byte dizisini decode ediyoruz
				
				TimeStampReq tsareq = new TimeStampReq("tsareq");
				// The request is decoded only to extract the hashed message; the body sent is
				// still the unchanged tsaReqBytes.
				tsareq.decode(tsaReqBytes);
				MessageImprint mesimp = tsareq.getMessageImprint();
				byte[] mesHashBytes = (byte[])mesimp.getHashedMessage().getValue();
				
				//Passwordu byte dizisine çevirelim
				byte[] passBytes = tsPassword.getBytes("UTF-8");
				
				// A fresh random salt and IV are made for every request, and both are sent along
				// in the structure below.
				SecureRandom sr = new SecureRandom();
				//Rastgele üreteceğimiz saltı ve ivyi tutacak değişkenleri tanımlayalım
				byte[] saltBytes = new byte[TUBITAK_SALT_LENGTH];
				byte[] ivBytes = new byte[TUBITAK_IV_LENGTH];
				
				//Secure randomdan gerekli byteları üretelim
				sr.nextBytes(saltBytes);
				sr.nextBytes(ivBytes);
				
				//Şimdi keyi üretelim
				byte[] aesKey = PKCS5Fabrikasi.generateKeyUsingHMAC("HMACSHA256", TUBITAK_AES_KEY_LENGTH, passBytes, TUBITAK_ITERATION_COUNT, saltBytes);
				
				//AES mekanizmasını hazırlayalım
				SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
				IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
				
				Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
				// Encrypts the hashed message with the key derived from the password and salt.
				// PKCS5 padding adds 1 to 16 bytes, so a 32-byte SHA-256 hash becomes 48 bytes and
				// a 20-byte SHA-1 hash becomes 32.
				byte[] encMesImp = aesCipher.doFinal(mesHashBytes);
								
				//Sifreleme sonucundaki mesaji ve bir kac bilgiyi header kismina koyacagiz
				TBTKReqEx tbtkreqex = new TBTKReqEx();
				
				// The user id is given to ASN1Integer as the username string, the same
				// string-valued constructor used elsewhere for version "1".
				ASN1Integer userIdInt = new ASN1Integer("userIdInt", tsUsername);
				OctetString saltOcts = new OctetString("saltOcts", saltBytes);
				ASN1Integer iterationInt = new ASN1Integer("iterationInt", Integer.toString(TUBITAK_ITERATION_COUNT));
				OctetString ivOcts = new OctetString("ivOcts", ivBytes);
				OctetString encMesImpOcts = new OctetString("encMesImpOcts", encMesImp);
								
				tbtkreqex.setUserId(userIdInt);
				tbtkreqex.setSalt(saltOcts);
				tbtkreqex.setIterationCount(iterationInt);
				tbtkreqex.setIv(ivOcts);
				tbtkreqex.setEncryptedMessageImprint(encMesImpOcts);
				
				// Committed after all five setters and before getEncoded, following the order used
				// for every composite here.
				tbtkreqex.commitElementUpdate();
				
				byte[] tbtkReqExBytes = tbtkreqex.getEncoded();
				
				connection.setRequestProperty("User-Agent", "UEKAE TSS Client");
				
				// The header value is the uppercase hex of the DER structure written twice in a
				// row, so an n-byte encoding yields 4n characters.
				String identity = byteArrayToHexString(tbtkReqExBytes);
				connection.addRequestProperty(TUBITAK_HTTP_PROPERTY_NAME, (identity + identity));
				
			}
			
			// The body is written only after every header is set; setting a request property once
			// the connection is open throws IllegalStateException.
			OutputStream out = connection.getOutputStream();
			out.write(tsaReqBytes);
			out.close();
			
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int oneChar, count = 0;
			while ((oneChar=is.read()) != -1) {
				baos.write(oneChar);
				count++;
			}
			is.close();
			connection.disconnect();
			
			byte[] tsrespBytes = baos.toByteArray();
			
			return tsrespBytes;
			
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			byte[] err = {(byte)-1};
			return err;
		}
		
	}
	
	/**
	 * Sends the password-encrypted message hash as a Base64 header named Identity. The AES key and
	 * IV both come from the password derivation, so only the salt and iteration count travel with
	 * the ciphertext. Has no timeout or authMethod parameter and returns {-1} on any failure.
	 */
	public static byte[] getTSARespViaHTTP_EncParams(byte[] tsaReqBytes, String timeStampServerURL, boolean useSSL, 
			String tsUserId, String tsPassword) {
		
		HttpURLConnection connection = null;
		
		try {
			
			System.out.println("Sifreleme islemleri basliyor");
			
			/*** PAROLA SIFRELEME ***/			
			TimeStampReq tsareq = new TimeStampReq("tsareq");
			tsareq.decode(tsaReqBytes);
			
			MessageImprint mesimp = tsareq.getMessageImprint();
			byte[] mesHashBytes = (byte[])mesimp.getHashedMessage().getValue();
			
			Base64 bb64 = new Base64();
			String mesimpStr = bb64.encodeToString(mesHashBytes, false);
			System.out.println("Mes hash = " + mesimpStr);
			
			byte[] passBytes = tsPassword.getBytes("UTF-8");
			
			//her istek icin rastgele salt degeri; anahtar ve IV bundan turetilir
			byte[] saltBytes = new byte[8];
			new SecureRandom().nextBytes(saltBytes);
			
			// The 32 derived bytes are split: bytes 0 to 15 form an AES-128 key and bytes 16 to 31
			// the CBC IV; this is the four-argument generateKeyUsingHMAC, without the explicit
			// HMACSHA256 name used in the other method.
			byte[] aesKeyAndIV = PKCS5Fabrikasi.generateKeyUsingHMAC(32, passBytes, 100, saltBytes);
			byte[] aesKey = new byte[16];
			System.arraycopy(aesKeyAndIV, 0, aesKey, 0, 16);
			byte[] aesIV = new byte[16];
			System.arraycopy(aesKeyAndIV, 16, aesIV, 0, 16);
			
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(aesIV);
			
			Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			byte[] encMesImp = aesCipher.doFinal(mesHashBytes);
			
			TBTKReqEx tbtkreqex = new TBTKReqEx();
			
			ASN1Integer userIdInt = new ASN1Integer("userIdInt", tsUserId);
			OctetString saltOcts = new OctetString("saltOcts", saltBytes);
			// The iteration count is a literal here and has to stay equal to the 100 passed to the
			// derivation above.
			ASN1Integer iterationInt = new ASN1Integer("iterationInt", Integer.toString(100));
			OctetString encMesImpOcts = new OctetString("encMesImpOcts", encMesImp);
			
			tbtkreqex.setUserId(userIdInt);
			tbtkreqex.setSalt(saltOcts);
			tbtkreqex.setIterationCount(iterationInt);
			tbtkreqex.setEncryptedMessageImprint(encMesImpOcts);
			
			tbtkreqex.commitElementUpdate();
			
			byte[] tbtkReqExBytes = tbtkreqex.getEncoded();
			
			Base64 b64 = new Base64();
			// Base64 of the DER structure, used directly as the header value.
			String tbtkReqExStr = b64.encodeToString(tbtkReqExBytes, false);
			
			System.out.println("ASN yapisi olusturuldu");
			System.out.println(tbtkReqExStr);
			
			FileOutputStream fos2 = new FileOutputStream("d:\\ct\\tubitak\\bizim_identity.bin");
			fos2.write(tbtkReqExBytes);
			fos2.close();
			
			URL u = new URL(timeStampServerURL);
			URLConnection uc = u.openConnection();
			if (u == null) {
				byte[] err = {(byte)-1};
				return err;
			}
			
			System.out.println("URL baglanti kuruldu");
			
			connection = (HttpURLConnection)uc;
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Length", Integer.toString(tsaReqBytes.length));
			connection.setRequestProperty("Content-Type", "application/timestamp-query");
			
			// Same header name as TUBITAK_HTTP_PROPERTY_NAME, but the value here is single Base64
			// text rather than doubled hex.
			connection.addRequestProperty("Identity", tbtkReqExStr);
						
			OutputStream out = connection.getOutputStream();
			out.write(tsaReqBytes);
			out.close();
			
			System.out.println("Gonderildi");
			
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int oneChar, count = 0;
			while ((oneChar=is.read()) != -1) {
				baos.write(oneChar);
				count++;
			}
			is.close();
			connection.disconnect();
			
			byte[] tsrespBytes = baos.toByteArray();
						
			return tsrespBytes;
			
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			byte[] err = {(byte)-1};
			return err;
		}
		
	}
	
	/**
	 * Compares lengths first, then byte by byte, returning at the first mismatch; both arrays must
	 * be non-null.
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {
		
		if (bar1.length != bar2.length) {
			return false;
		}
		
		for (int i=0; i<bar1.length; i++) {
			if (bar1[i] != bar2[i]) {
				return false;
			}
		}
		
		return true;
		
	}
	
	/**
	 * Gives two uppercase hex digits per byte, in order: {0x05, (byte)0xFA} becomes "05FA", and
	 * empty input gives "".
	 */
	public static String byteArrayToHexString(byte[] input) {
		//Harf buyuklugu ayarlanacak
		String res = "";
		for(int i=0; i<input.length; i++) {
			int val = (int)input[i];
			// Java bytes are signed; adding 256 maps -128..-1 to 128..255, so -6 becomes 250,
			// which is "fa" in hex.
			if (val < 0) {
				val = val + 256; //127 den buyuk byte degerleri icin negatife dondugunden bu sekilde duzeltmek gerekiyor
			}
			// Values under 16 produce a single hex digit, so a leading "0" keeps every byte two
			// characters wide.
			if (val < 16) {
				//baska bir deyisle 1 nibble'dan kucuk gedigi icin
				res += "0";
			}
			res += Integer.toHexString(val); //2 hane icin
		}
		// toHexString produces lowercase, so the result is uppercased once at the end, which is
		// the form the Identity header carries.
		return res.toUpperCase();
	}
	
	public static void main(String[] args) {
	}
	
}
