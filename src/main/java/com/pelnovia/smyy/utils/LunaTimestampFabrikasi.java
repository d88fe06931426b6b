/*
 * Builds a time-stamp token: a CMS SignedData wrapped in a ContentInfo, whose encapsulated content
 * is the DER of the given TSTInfo, signed by a private key held in a Luna HSM.
 * initializeLunaSA5Connection logs in through the shared static ltm5 slot manager. The version-5
 * signing branch does no login of its own, so that method is where its session is opened, while
 * version 4 logs in inside the signing call. Signing hashes the TSTInfo and puts that digest, the
 * content type and a signing-certificate attribute into the signed attributes. It then signs the
 * encoded signed attributes on the HSM and assembles SignerInfo, SignedData and ContentInfo in
 * that order. Failures come back as return codes or null rather than exceptions.
 */
package com.pelnovia.smyy.utils;

import com.chrysalisits.crypto.LunaKey;
import com.chrysalisits.crypto.LunaTokenManager;
import com.safenetinc.luna.LunaSlotManager;
import com.safenetinc.luna.UserRole;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.ess.ESSCertId;
import com.pelnovia.ess.ESSCertIdv2;
import com.pelnovia.ess.SigningCertificate;
import com.pelnovia.ess.SigningCertificateV2;
import com.pelnovia.pkcs7.CertificateSerialNumber;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.timestamp.TSTInfo;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Vector;

/**
 * Luna hsm ile zaman damgası oluşturan fabrika sınıfı 
 */
public class LunaTimestampFabrikasi {
	
	/**
	 * Created lazily on the first connection attempt and then reused by every later call in the
	 * process.
	 */
	private static LunaSlotManager ltm5 = null;
	
	/**
	 *  Luna sa5 donanımı ile bağlantıyı açar, bağlantı zaten açık ise yeniden giriş yapmaz
	 * @param hsmSlotId  HSM Slot id
	 * @param hsmUserPass  HSM kullanıcı parolası
	 * @return  0 başarılı ise, 1 giriş başarısız ise, 2 hata oluştu ise
	 */
	public static int initializeLunaSA5Connection(int hsmSlotId, String hsmUserPass){
		
		// Return codes: 0 when a session is already open or login succeeds, 1 when login returns
		// false, 2 when getInstance, isLoggedIn or login throws.
		try {
			boolean res = false;
			if (ltm5 == null)
				ltm5 = LunaSlotManager.getInstance();
			// Because login is skipped while a session is open, the slot id and password are
			// ignored on each call after the first successful one.
			if (!ltm5.isLoggedIn())
				res = ltm5.login(hsmSlotId, UserRole.LIMITED_USER, hsmUserPass);
			else
				res = true;
			if (!res) 
				return 1;
			else
				return 0;
		}
		catch (Exception exc){
			exc.printStackTrace();
			return 2;
		}
		
	}
	
	
	/**
	 * Zaman damgasını oluşturur
	 * @param tstinfo  Zaman damgası içeriği
	 * @param tsSignerCert  Zaman damgası imzacısı saklayan sertifika
	 * @param rootCertChain  Zaman damgası imza zincirini içeren sınıf dizisi
	 * @param sa4HsmSlotId  Luna sa4 HSM slot id
	 * @param sa4hsmUserPass  Luna sa4 HSM kullanıcı parolası
	 * @param privKeyAlias  HSM üzerindeki imza anahtarının takma adı
	 * @param hashAlgorithm  özetleme algoritması OID
	 * @param lunaHSMVersion  Luna HSM sürümü (4 ya da 5)
	 * @return  zaman damgası, hata durumunda null
	 */
	public static ContentInfo signTimeStampTokenOnHSM(TSTInfo tstinfo, Certificate tsSignerCert, Certificate[] rootCertChain, int sa4HsmSlotId, String sa4hsmUserPass, String privKeyAlias, String hashAlgorithm, int lunaHSMVersion) {
		
				
		// Any exception from encoding, hashing or the HSM reaches the catch below and yields null,
		// the same result as an unsupported hash or an unknown HSM version.
		try {
			
			// ozetleme algoritmasi desteklenmiyorsa null dondur.
			if (!HashFabrikasi.algoritmaDesteklenmeKontrolu(hashAlgorithm)) {
				return null;
			}
			
			
			// The DER bytes are computed once and used twice: as the encapsulated content and as
			// the input to the message-digest attribute, so both describe the same encoding.
			byte[] tstinfoEncBytes = tstinfo.getEncoded();
			
			/*
			 *   EncapsulatedContentInfo ::= SEQUENCE {
			 *  		                        eContentType ContentType,
			 *   		                        eContent [0] EXPLICIT           OCTET STRING OPTIONAL }
			 */
			EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
			// zaman damgası için encryapsulated content type 
			com.pelnovia.asn1.ObjectID idCtTstinfo = new com.pelnovia.asn1.ObjectID("idCtTstinfo", "1.2.840.113549.1.9.16.1.4");
			// This same idCtTstinfo object is reused as the value of the content-type signed
			// attribute, so the two always match.
			eci.setEncapsulatedContentType(idCtTstinfo);
			com.pelnovia.asn1.OctetString tstinfoOcts = new com.pelnovia.asn1.OctetString("tstinfoOcts", tstinfoEncBytes);
			eci.setEncapsulatedContent(tstinfoOcts);
			eci.commitElementUpdate();
			
			/*
			 *  SignerInfo ::= SEQUENCE {
			 *      version CMSVersion,
			 *      sid SignerIdentifier,
			 *      digestAlgorithm DigestAlgorithmIdentifier,
			 *      signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
			 *      signatureAlgorithm SignatureAlgorithmIdentifier,
			 *      signature SignatureValue,
			 *      unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
			 */
			SignerInfo sinfo = new SignerInfo("sinfo");
			
			// version  --> bizde hep 1 olacak
			ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
			
			
			// signer identifier --> issuer & serial number
			IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
			// The signer is identified by the issuer name and serial number copied from the TBS
			// part of the signing certificate, which matches SignerInfo version 1 set below.
			iasn.setissuer(tsSignerCert.gettbsCertificate().getissuer());
			CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
			signerSerialNo.setValue(tsSignerCert.gettbsCertificate().getserialNumber());
			iasn.setserialNumber(signerSerialNo);
			iasn.commitElementUpdate();
			
			SignerIdentifier sid = new SignerIdentifier("sid");
			sid.setIssuerAndSerialNumber(iasn);
					
			// digest algorithm identifier	
			com.pelnovia.asn1.ObjectID hashObjId = new com.pelnovia.asn1.ObjectID("hashObjId");
			hashObjId.setValue(hashAlgorithm);
			Null parNull = new Null("Null_par");
			Any anyNull = new Any("Any_null");
			anyNull.setValue(parNull);
			// The digest AlgorithmIdentifier carries explicit NULL parameters. This one object is
			// used in SignerInfo, in SignedData's digestAlgorithms and, for non-SHA-1 hashes, in
			// ESSCertIdv2.
			AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("hashAlgId");
			hashAlgId.setalgorithm(hashObjId);
			hashAlgId.setparameters(anyNull);
			hashAlgId.commitElementUpdate();
			
			// signed attributes --> content type, message digest, signing certificate (v2)
			SignedAttributes signedAttrs = new SignedAttributes("signedAttrs");
			
			// content type
			Attribute attConType = new Attribute("attConType");
			AttributeType attTypeConType = new AttributeType("attTypeConType");
			attTypeConType.setValue("1.2.840.113549.1.9.3");
			SetOf attValsConType = new SetOf("attValsConType", new com.pelnovia.asn1.ObjectID());
			attValsConType.addElement(idCtTstinfo);
			
			attConType.settype(attTypeConType);
			attConType.setvalues(attValsConType);
			attConType.commitElementUpdate();
			
			// message digest
			Attribute attMesDig = new Attribute("attMesDig");
			AttributeType attTypeMesDig = new AttributeType("attTypeMesDig");
			attTypeMesDig.setValue("1.2.840.113549.1.9.4");
			SetOf attValsMesDig = new SetOf("attValsMesDig", new com.pelnovia.asn1.OctetString());
			// The message digest is the hash of the TSTInfo DER under the requested algorithm,
			// which is what a verifier compares against the encapsulated content.
			byte[] tstinfoHash = HashFabrikasi.hashAl(tstinfoEncBytes, hashAlgorithm);
			com.pelnovia.asn1.OctetString tstinfoHashOcts = new com.pelnovia.asn1.OctetString("tstinfoHashOcts", tstinfoHash);
			attValsMesDig.addElement(tstinfoHashOcts);
			
			attMesDig.settype(attTypeMesDig);
			attMesDig.setvalues(attValsMesDig);
			attMesDig.commitElementUpdate();
			
			// signing certificate ess certid
			Attribute attSigCert = new Attribute("attSigCert");
			AttributeType attTypeSigCert = new AttributeType("attTypeSigCert");
			SetOf attValsSigCert = null;
			
			// SHA-1 icin signing certificate, digerleri icin signing certificate v2
			if (hashAlgorithm.equals("1.3.14.3.2.26")) {
				attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.12");
				attValsSigCert = new SetOf("attValsSigCert", new SigningCertificate());
			}
				
			else {
				attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.47");
				attValsSigCert = new SetOf("attValsSigCert", new SigningCertificateV2());
			}
			
			
			// The certificate hash uses the same algorithm as the token digest. With SHA-256, for
			// example, it is 32 bytes computed over the full encoded signer certificate.
			byte[] signerCertHash = HashFabrikasi.hashAl(tsSignerCert.getEncoded(), hashAlgorithm);
			com.pelnovia.asn1.OctetString signerCertHashOcts = new com.pelnovia.asn1.OctetString("signerCertHashOcts", signerCertHash);
			
			if (hashAlgorithm.equals("1.3.14.3.2.26")) {
				
				ESSCertId essCertId = new ESSCertId("signerCertId");
				essCertId.setCertHash(signerCertHashOcts);
				essCertId.commitElementUpdate();
				Vector essCertIdVec = new Vector();
				essCertIdVec.addElement(essCertId);
				SigningCertificate sc = new SigningCertificate("sc");
				sc.setESSCertIds(essCertIdVec);
				sc.commitElementUpdate();
				attValsSigCert.addElement(sc);
			}
			else { // v2
				
				ESSCertIdv2 essCertIdv2 = new ESSCertIdv2("signerCertId");
				com.pelnovia.asn1.ObjectID certHashObjId = new com.pelnovia.asn1.ObjectID("Hash");
				certHashObjId.setValue(hashAlgorithm);
				
				essCertIdv2.setHashAlgorithm(hashAlgId);
				essCertIdv2.setCertHash(signerCertHashOcts);
				essCertIdv2.commitElementUpdate();
				
				Vector essCertIdVec = new Vector();
				essCertIdVec.addElement(essCertIdv2);
				
				SigningCertificateV2 sc = new SigningCertificateV2("sc");
				sc.setESSCertIds(essCertIdVec);
				sc.commitElementUpdate();
				
				attValsSigCert.addElement(sc);
				
			}
			
			
			attSigCert.settype(attTypeSigCert);
			attSigCert.setvalues(attValsSigCert);
			attSigCert.commitElementUpdate();
			
			// Attributes are added as content type, message digest, signing certificate, and this
			// encoded set is exactly what the HSM signs below.
			signedAttrs.addElement(attConType);
			signedAttrs.addElement(attMesDig);
			signedAttrs.addElement(attSigCert);
			
			// signature algorithm
			com.pelnovia.asn1.ObjectID rsaObjId = new com.pelnovia.asn1.ObjectID("RSA");
			rsaObjId.setValue("1.2.840.113549.1.1.1");
			Null parNull2 = new Null("Null_par");
			Any anyNull2 = new Any("Any_null");
			anyNull2.setValue(parNull2);
			AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
			rsaAlgId.setalgorithm(rsaObjId);
			rsaAlgId.setparameters(anyNull2);
			rsaAlgId.commitElementUpdate();
			
			// signature
			byte[] sigBytes = null;
			// The signature covers the encoded signed attributes, not the TSTInfo itself. The
			// TSTInfo is bound to the signature only through the message-digest attribute.
			byte[] toBeSignedBytes = signedAttrs.getEncoded();
			String shaWithRSAType = null;
			
			// signature algorithm
			String hashWithRsaOIDStr = ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashAlgorithm);
			com.pelnovia.asn1.ObjectID hashWithRsaObjId = new com.pelnovia.asn1.ObjectID("HashWithRSA");
			hashWithRsaObjId.setValue(hashWithRsaOIDStr);
			
			// Maps the hash OID to a JCA signature name: SHA-1, SHA-256 and SHA-512 give
			// SHA1WithRSA, SHA256WithRSA and SHA512WithRSA. Any other OID leaves the name null.
			if (hashAlgorithm.equals("1.3.14.3.2.26"))
				shaWithRSAType = "SHA1WithRSA";
			else if (hashAlgorithm.equals("2.16.840.1.101.3.4.2.1"))
				shaWithRSAType = "SHA256WithRSA";
			else if (hashAlgorithm.equals("2.16.840.1.101.3.4.2.3"))
				shaWithRSAType = "SHA512WithRSA";
			
			// Version 4 logs in on each call with the given slot and password and returns null if
			// no session is open afterwards. Version 5 uses the session from
			// initializeLunaSA5Connection, and any other version returns null.
			if (lunaHSMVersion == 4) {
				
				LunaTokenManager ltm4 = LunaTokenManager.getInstance();
				ltm4.Login(sa4HsmSlotId, 134217729, sa4hsmUserPass);
				if (ltm4.isLoggedIn()) {
					LunaKey lkPriv = LunaKey.LocateKeyByAlias(privKeyAlias);
					String lunaProvider = "LunaJCAProvider";
					Signature signer = Signature.getInstance(shaWithRSAType, lunaProvider);
					signer.initSign((PrivateKey)lkPriv);
					signer.update(toBeSignedBytes);
					sigBytes = signer.sign();
				}
				else
					return null;
				
			}
			else if (lunaHSMVersion == 5) {
				com.safenetinc.luna.provider.key.LunaKey lkPriv = com.safenetinc.luna.provider.key.LunaKey.LocateKeyByAlias(privKeyAlias);
				String lunaProvider = "LunaProvider";
				Signature signer = Signature.getInstance(shaWithRSAType, lunaProvider);
				signer.initSign((PrivateKey)lkPriv);
				signer.update(toBeSignedBytes);
				sigBytes = signer.sign();
			}
			else 
				return null;
			
			// The raw signature bytes returned by the provider become the SignerInfo signature
			// value.
			com.pelnovia.asn1.OctetString signatureOcts = new com.pelnovia.asn1.OctetString("signatureOcts", sigBytes);
						
			// update signerinfo
			sinfo.setCMSVersion(cmsVersion);
			sinfo.setSignerIdentifier(sid);
			sinfo.setDigestAlgorithm(hashAlgId);
			sinfo.setSignedAttributes(signedAttrs);
			// The signature algorithm is recorded as plain RSA with NULL parameters, while the
			// digest is given separately by the digest algorithm field.
			sinfo.setSignatureAlgorithm(rsaAlgId);
			sinfo.setSignature(signatureOcts);
			sinfo.commitElementUpdate();
			
			// sign data olusturmaya basla
			
			SignedData sd = new SignedData("sd");
			// SignedData version 3, with a single digest algorithm and a single SignerInfo.
			ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
			
			DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
			dais.addElement(hashAlgId);
			
			X509CertificateSet certset = new X509CertificateSet("certset");
			
			// Only certificates in rootCertChain are embedded, so tsSignerCert appears only if the
			// caller puts it in that array. An empty array gives an empty certificate set, and a
			// null array throws, which yields null.
			for (int i = 0; i < rootCertChain.length; i++)
				certset.addElement(rootCertChain[i]);
			
			SignerInfos sinfos = new SignerInfos("sinfos");
			sinfos.addElement(sinfo);
			
			sd.setCMSVersion(sdVersion);
			sd.setDigestAlgorithms(dais);
			sd.setEncapContentInfo(eci);
			sd.setCertificates(certset);
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();
			
			// PKCS #7 content info olustur;
			
			ContentInfo timeStampToken = new ContentInfo("timeStampToken");
			// The SignedData is wrapped in a ContentInfo of type signedData, the form in which the
			// time-stamp token is returned.
			com.pelnovia.asn1.ObjectID conTypeSignedDataObjId = new com.pelnovia.asn1.ObjectID("signedData", "1.2.840.113549.1.7.2");
			timeStampToken.setcontentType(conTypeSignedDataObjId);
			
			Any contSignedData = new Any("contSignedData", sd);
			timeStampToken.setcontent(contSignedData);
			timeStampToken.commitElementUpdate();
			
			return timeStampToken;
			
		}
		catch (Exception exc){
			exc.printStackTrace();
		}
		return null;
	}
		
}
