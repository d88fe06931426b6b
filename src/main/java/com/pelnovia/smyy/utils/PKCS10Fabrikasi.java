package com.pelnovia.smyy.utils;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.pkcs10.CertificationRequest;
import com.pelnovia.pkcs10.CertificationRequestInfo;
import com.pelnovia.pkcs10.SignedSPKAC;
import com.pelnovia.pkcs10.SubjectPublicKeyAndChallenge;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * PKCS10 API
 *
 */
public class PKCS10Fabrikasi {

	/**
	 * These are the result codes of verifyRequest and verifySPKACRequest. Only 0 means the
	 * signature checked out.
	 */
	public static final int REQUEST_VERIFIED = 0;
	public static final int UNKNOWN_SIGNATURE_ALGORITHM = 1;
	public static final int UNKNOWN_KEY_ALGORITHM = 2;
	public static final int REQUEST_INVALID = 3;

	/**
	 * Base64 formatinda istek al, onu PKCS10 nesnesine donusturur
	 * 
	 * @param base64Request
	 * @return certification request nesnesi
	 */
	public static CertificationRequest parseRequest(String base64Request) {
		Base64 b64 = new Base64();
		byte[] reqBytes = b64.decode(base64Request);
		return parseRequest(reqBytes);
	}

	/**
	 * byte arrayi PKCS10 nesnesine donusturur
	 * 
	 * @param requestBytes
	 * @return certification request nesnesi
	 */
	public static CertificationRequest parseRequest(byte[] requestBytes) {
		try {
			// A decoding error is printed and turned into null, so callers check for null before
			// verifying.
			CertificationRequest certReq = new CertificationRequest("certReq");
			certReq.decode(requestBytes);
			return certReq;
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * PKCS10 istek yapisini dogrular, dogru ise REQUEST_VERIFIED doner, aksi halde
	 * hata degerlerinden birini doner
	 */
	public static int verifyRequest(CertificationRequest certReq) {
		try {
			CertificationRequestInfo creqInfo = certReq.getcertificationRequestInfo();

			AlgorithmIdentifier algId = certReq.getsignatureAlgorithm();

			BitString signatureBitString = certReq.getsignature();

			// algId al
			String algOidStr = (String)algId.getalgorithm().getValue();
			// Unsupported signature algorithms are rejected before the key is parsed or anything
			// is verified.
			if (!ImzaFabrikasi.algoritmaDesteklenmeKontrolu(algOidStr)) {
				return UNKNOWN_SIGNATURE_ALGORITHM;
			}

			// signer public keyini al
			SubjectPublicKeyInfo spki = creqInfo.getsubjectPKInfo();
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(spki.getEncoded());
			// Only RSA keys are accepted. A key the RSA factory cannot build gives
			// UNKNOWN_KEY_ALGORITHM rather than REQUEST_INVALID.
			KeyFactory kfac = KeyFactory.getInstance("RSA");

			PublicKey spubKey = null;
			try {
				spubKey = kfac.generatePublic(keySpec);
			}
			catch (Exception x) // unknown key algorithm
			{
				return UNKNOWN_KEY_ALGORITHM;
			}

			byte[] spki_encoded = spubKey.getEncoded();

			// The signature is checked against this object's re-encoding of the request info. It
			// matches only if that encoding equals the bytes the requester signed.
			byte[] tbsCreqInfo = creqInfo.getEncoded();

			byte[] signatureBytes = (byte[])signatureBitString.getValue();

			// signature dogrulamasi yap, sonucu don
			Signature signature = Signature.getInstance(algOidStr);
			signature.initVerify(spubKey);
			signature.update(tbsCreqInfo);
			boolean res = signature.verify(signatureBytes);
			if (res) {
				return REQUEST_VERIFIED;
			}
			else {
				return REQUEST_INVALID;
			}

		}
		catch (Exception exc) {
			// Any other failure, including a null request or absent fields, counts as
			// REQUEST_INVALID.
			exc.printStackTrace();
			return REQUEST_INVALID;
		}

	}

	/**
	 * 
	 * @param spki
	 *            istek sahibinin acik anahtar bilgisi
	 * @param requesterName
	 *            istek sahibinin adi
	 * @return tbsRequest buytelerini dondurur
	 */
	public static byte[] formRequestInfoBytes(SubjectPublicKeyInfo spki, Name requesterName) {
		try {
			CertificationRequestInfo crinfo = new CertificationRequestInfo("crinfo");

			ASN1Integer version = new ASN1Integer("version");
			version.setValue("0");
			crinfo.setversion(version);

			crinfo.setsubject(requesterName);
			crinfo.setsubjectPKInfo(spki);

			crinfo.commitElementUpdate();

			// These are the to-be-signed bytes. The caller signs them and passes them, together
			// with the signature, to formRequest.
			return crinfo.getEncoded();

		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Bir PKCS10 istegi olusturur
	 * 
	 * @param requestInfoBytes
	 *            PKCS#10 Request Info
	 * @param hashAlgOid
	 *            ozetleme algoritmasi
	 * @param signatureBytes
	 *            imza baytlari
	 * @return kodlanmis PKCS10 istegi, hata durumunda null
	 */
	public static byte[] formRequest(byte[] requestInfoBytes, String hashAlgOid, byte[] signatureBytes) {
		try {
			CertificationRequestInfo crinfo = new CertificationRequestInfo("crinfo");
			// hashAlgOid must be the hash used to produce signatureBytes, because the signature
			// algorithm written into the request is derived from it.
			crinfo.decode(requestInfoBytes);
			// imzalama algoritmasi
			String signatreAlgStr = ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashAlgOid);
			com.pelnovia.asn1.ObjectID imzaRsaObjId = new com.pelnovia.asn1.ObjectID("imzaRsaObjId");
			imzaRsaObjId.setValue(signatreAlgStr);
			Null parNull = new Null("Null_par");
			Any anyNull = new Any("Any_null");
			anyNull.setValue(parNull);
			AlgorithmIdentifier algId = new AlgorithmIdentifier("algId");
			algId.setalgorithm(imzaRsaObjId);
			algId.setparameters(anyNull);
			algId.commitElementUpdate();

			// signer imzasi
			BitString signatureBits = new BitString("signatureBits");
			signatureBits.setValue(signatureBytes);

			CertificationRequest creq = new CertificationRequest("creq");
			creq.setcertificationRequestInfo(crinfo);
			creq.setsignatureAlgorithm(algId);
			creq.setsignature(signatureBits);
			creq.commitElementUpdate();
			return creq.getEncoded();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * SPKAC istek formatını alır ve onu Nesneye dönüştürür
	 * 
	 * @param base64Request
	 *            Base64 encoded SPKAC isteği
	 * @return SPKAC istek nesnesi
	 */
	public static SignedSPKAC parseSPKACRequest(String base64Request) {
		Base64 b64 = new Base64();
		byte[] reqBytes = b64.decode(base64Request);
		return parseSPKACRequest(reqBytes);
	}

	/**
	 * SPKAC isteğinin byte dizisini alır ve onu Nesneye dönüştürür
	 * 
	 * @param requestBytes
	 *            SPKAC isteği baytları
	 * @return SPKAC istek nesnesi
	 */
	public static SignedSPKAC parseSPKACRequest(byte[] requestBytes) {
		try {
			SignedSPKAC signedSPKAC = new SignedSPKAC("signedSPKAC");
			signedSPKAC.decode(requestBytes);
			return signedSPKAC;
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * SPKAC isteğini doğrular
	 * 
	 * @param signedSPKAC
	 * @return doğru ise REQUEST_VERIFIED, aksi halde hata değerlerinden biri
	 */
	public static int verifySPKACRequest(SignedSPKAC signedSPKAC) {
		try {
			SubjectPublicKeyAndChallenge spkac = signedSPKAC.getSPKAC();
	
			AlgorithmIdentifier algId = signedSPKAC.getSignatureAlgorithmIdentifier();
	
			BitString signatureBitString = signedSPKAC.getSignature();
	
			// algId al: md5WithRSA ya da sha1WithRSA
			String algStr = (String)algId.getalgorithm().getValue();
			Signature signature = null;
			// Only md5WithRSA and sha1WithRSA are accepted. Other OIDs return before the key is
			// parsed.
			if (algStr.equals("1.2.840.113549.1.1.4")) {
				signature = Signature.getInstance("MD5withRSA");
			}
			else if (algStr.equals("1.2.840.113549.1.1.5")) {
				signature = Signature.getInstance("SHA1withRSA");
			}
			else {
				return UNKNOWN_SIGNATURE_ALGORITHM;
			}
	
			// signer public keyini al
			PublicKey spubKey = null;
			try {
				SubjectPublicKeyInfo spki = spkac.getSPKI();
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(spki.getEncoded());
				KeyFactory kfac = KeyFactory.getInstance("RSA");
				spubKey = kfac.generatePublic(keySpec);
			}
			catch (Exception x) // unknown key algorithm
			{
				return UNKNOWN_KEY_ALGORITHM;
			}
	
			byte[] spki_encoded = spubKey.getEncoded();
	
			// SPKAC'in tamamını al
			byte[] toBeVerified = spkac.getEncoded();
	
			// imza baytlarını al
			byte[] signatureBytes = (byte[])signatureBitString.getValue();
	
			signature.initVerify(spubKey);
			signature.update(toBeVerified);
	
			// signature dogrulamasi yap, sonucu don
			boolean res = signature.verify(signatureBytes);
	
			if (res) {
				return REQUEST_VERIFIED;
			}
			else {
				return REQUEST_INVALID;
			}

		}
		catch (Exception exc) {
			exc.printStackTrace();
			return REQUEST_INVALID;
		}
	}
}
