/*
 * Builds and checks OCSP messages using the library's ASN.1 types. Small form* helpers assemble
 * CertID, Request, TBSRequest, OCSPRequest, RevokedInfo, SingleResponse, ResponseData and
 * OCSPResponse objects, and each helper finishes with commitElementUpdate. The queryUsingOCSP
 * overloads chain these helpers into a request that carries a nonce, post it to a server and
 * decode the reply. They then call verifyBasicOCSPResponse, which checks the signature and the
 * validity windows, validates the responder's chain against the static root list kokler, checks
 * that the responder is authorized, and checks the responder's own revocation through
 * CRLFabrikasi. Results travel as integer codes, either returned directly or as element 0 of a
 * Vector. Static state is shared by every caller: kokler must be loaded through
 * eshsSertifikaListesiYukle before any verification, the CRL switch applies globally, and the last
 * failed chain result is kept for sonZincirKontrolSonucuAl.
 */
package com.pelnovia.smyy.utils;

import com.pelnovia.api.OCSPException;
import com.pelnovia.api.SertifikaZincirIslemleri;
import com.pelnovia.api.ZincirKontrolSonucu;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.ocsp.AlternativeNonce;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.CRLReasonEnum;
import com.pelnovia.ocsp.CertID;
import com.pelnovia.ocsp.CertStatus;
import com.pelnovia.ocsp.Nonce;
import com.pelnovia.ocsp.OCSPRequest;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.ocsp.OCSPResponseStatus;
import com.pelnovia.ocsp.Request;
import com.pelnovia.ocsp.ResponderID;
import com.pelnovia.ocsp.ResponseBytes;
import com.pelnovia.ocsp.ResponseData;
import com.pelnovia.ocsp.RevokedInfo;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.ocsp.TBSRequest;
import com.pelnovia.x509.AccessDescription;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.AuthorityInfoAccessSyntax;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.ExtendedKeyUsage;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * OCSP ile ilgili sikca gereken islemleri gerceklestiren fabrika sinifidir.
 * <p>
 * HTTP_POST - OCSP iletiminin HTTP POST ile yapilacagini belirtir.<br>
 * HTTP_GET - OCSP iletiminin HTTP GET ile yapilacagini belirtir.
 */
public class OCSPFabrikasi {

	/**
	 * sendOCSPRequestAndGetResponse compares the method string only with HTTP_POST, so any other
	 * string, not just this constant, takes the socket-based GET branch.
	 */
	public final static String HTTP_GET = "GET";

	/**
	 * This is the method that both network-facing queryUsingOCSP overloads always use.
	 */
	public final static String HTTP_POST = "POST";

	private static int crlSonKontroldeIptalNedeni;

	private static Date crlSonKontroldeIptalTarihi;

	/**
	 * Written only when chain validation of a responder certificate fails, and never cleared
	 * afterwards. After a later success it still holds the most recent failure, and it stays null
	 * until a failure happens.
	 */
	private static ZincirKontrolSonucu sonZincirKontrolSonucu;

	/**
	 * Starts as true, so a responder certificate without the ocsp-nocheck extension is checked
	 * against a CRL unless a caller turns this off.
	 */
	private static boolean onlineCheckStatusofResponderCert = true;

	/**
	 * Root certificate list passed to SertifikaZincirIslemleri.zincirDogrulaVeOlustur when a
	 * responder chain is validated. The reference given to eshsSertifikaListesiYukle is stored as
	 * is.
	 */
	private static Vector kokler;

	/**
	 * OCSP cevap imzalayici sertifikasinin iptal durumunun cevrimici (CRL ile)
	 * kontrol edilip edilmeyecegini belirler. true ise ve cevap sertifikasinda
	 * ocsp-nocheck uzantisi yoksa CRL kontrolu yapilir; false ise bu kontrol
	 * yapilmaz.
	 */
	public void setCevapSertifikasiCevrimiciKontrol(boolean deger) {

		// Although this is an instance method, the field is static, so the setting applies to
		// every later verification in the process, including the static ones.
		onlineCheckStatusofResponderCert = deger;

	}

	public static void eshsSertifikaListesiYukle(Vector eshsSertifikaListesi) {

		// Must run before any response is verified, because verifyBasicOCSPResponse hands this
		// list straight to chain validation. The Vector reference itself is kept, so later changes
		// to it are seen by later verifications.
		kokler = eshsSertifikaListesi;

	}

	/*------------------------------------------------------------------------------------------\
	| CERTID Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * Bu fonksiyon bir sertifika ve onu saglayan sertifika kullanilarak CertID
	 * objesi elde etmeyi saglar.
	 */
	public static CertID formCertID(Certificate subjectCert, String hashAlgOid, Certificate issuerCert) {

		try {

			// Reads the serial number from the subject certificate and delegates to the
			// serial-based overload. Any failure, such as a serial value that is not a BigInteger,
			// yields null instead of an exception.
			BigInteger serialBigInt = (BigInteger) subjectCert.gettbsCertificate().getserialNumber().getValue();

			return (formCertID(serialBigInt, hashAlgOid, issuerCert));

		} catch (Exception exc) {

			return (null);

		}

	}

	/**
	 * Bu fonksiyon bir sertifikanin seri numarasi ve onu saglayan sertifika
	 * kullanilarak CertID objesi elde etmeyi saglar.
	 */
	public static CertID formCertID(BigInteger subjectCertSerialNo, String hashAlgOid, Certificate issuerCert) {

		try {

			// An unsupported digest OID gives null before any hashing is done, so callers must be
			// ready for a null CertID.
			if (!HashFabrikasi.algoritmaDesteklenmeKontrolu(hashAlgOid))
				return (null);

			AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("hashAlgId");

			ObjectID hashAlgObjId = new ObjectID("hashAlgObjId", hashAlgOid);

			hashAlgId.setalgorithm(hashAlgObjId);

			// The hash algorithm identifier carries an explicit ASN.1 NULL as its parameters.
			// These parameters are part of the encoded bytes that queryUsingOCSP compares with the
			// CertID the responder sends back.
			Null parNull = new Null("Null_par");

			Any anyNull = new Any("Any_null");

			anyNull.setValue(parNull);

			hashAlgId.setparameters(anyNull);

			hashAlgId.commitElementUpdate();

			// The issuer name hash is computed over the DER encoding of the issuer certificate's
			// subject name, using the requested digest.
			Name issuerName = issuerCert.gettbsCertificate().getsubject();

			byte[] issuerNameBytes = issuerName.getEncoded();

			byte[] issuerNameHashBytes = HashFabrikasi.hashAl(issuerNameBytes, hashAlgOid);

			OctetString issuerNameHash = new OctetString("issuerNameHash", issuerNameHashBytes);

			SubjectPublicKeyInfo issuerSpki = issuerCert.gettbsCertificate().getsubjectPublicKeyInfo();

			// The key hash covers only the contents of the subjectPublicKey BIT STRING, not the
			// whole SubjectPublicKeyInfo. isAuthorizedResponder hashes these same bytes, so its
			// comparison with issuerKeyHash lines up with what is built here.
			BitString issuerKeyBitString = issuerSpki.getsubjectPublicKey();

			byte[] keyBytes = (byte[]) issuerKeyBitString.getValue();

			byte[] issuerKeyHashBytes = HashFabrikasi.hashAl(keyBytes, hashAlgOid);

			OctetString issuerKeyHash = new OctetString("issuerKeyHash", issuerKeyHashBytes);

			ASN1Integer serial = new ASN1Integer("serial", subjectCertSerialNo);

			CertID certId = new CertID("certId");

			certId.setHashAlgorithm(hashAlgId);

			certId.setIssuerNameHash(issuerNameHash);

			certId.setIssuerKeyHash(issuerKeyHash);

			certId.setSerialNumber(serial);

			certId.commitElementUpdate();

			return (certId);

		} catch (Exception exc) {

			// Any failure while building the structure, including a null issuer certificate,
			// becomes a null result.
			return (null);

		}

	}

	/*------------------------------------------------------------------------------------------\
	| REQUEST Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * Verilen CertID nesnesini iceren bir Request nesnesi olusturur.
	 */
	public static Request formRequest(CertID certId) {

		// Only reqCert is set, so no per-request extensions are added.
		Request req = new Request("req");

		req.setReqCert(certId);

		req.commitElementUpdate();

		return (req);

	}

	/*------------------------------------------------------------------------------------------\
	| TBSRequest Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * Verilen istek listesi ve (varsa) uzantilar ile bir TBSRequest nesnesi
	 * olusturur.
	 */
	public static TBSRequest formTBSRequest(Vector requestsVec, Extensions exts) {

		TBSRequest tbsReq = new TBSRequest("tbsReq");

		// The Vector is expected to hold Request objects such as those from formRequest. An empty
		// list is not rejected here.
		tbsReq.setRequestList(requestsVec);

		// When exts is null the request has no extensions, so no nonce is sent.
		if (exts != null) {

			tbsReq.setRequestExtensions(exts);
		}

		tbsReq.commitElementUpdate();

		return (tbsReq);

	}

	/*------------------------------------------------------------------------------------------\
	| OCSPRequest Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * TBSRequest objesine dayanarak bir OCSPRequest objesi olusturan fonksiyondur.
	 */
	public static OCSPRequest formOCSPRequest(TBSRequest tbsReq) {

		OCSPRequest ocspReq = new OCSPRequest("ocspReq");

		ocspReq.setTBSRequest(tbsReq);

		ocspReq.commitElementUpdate();

		return (ocspReq);

	}

	/**
	 * Verilen OCSP isteginin icerdigi istekleri (request) dondurur.
	 */
	public static Vector getRequests(OCSPRequest ocspReq) {

		// The cast assumes that the request list's value is a Vector of Request objects.
		return ((Vector) ocspReq.getTBSRequest().getRequestList().getValue());

	}

	/*------------------------------------------------------------------------------------------\
	| RevokedInfo Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * Bu fonksiyon verilen iptal zamani ve nedenine gore RevokedInfo nesnesi elde eder.
	 */
	public static RevokedInfo formRevokedInfo(Date revocationTime, int revocationReason) {

		// revocationTime is stored as a GeneralizedTime, and revocationReason is passed to
		// CRLReasonEnum without any range check here.
		RevokedInfo revInfo = new RevokedInfo("revInfo");

		GeneralizedTime revGenTime = new GeneralizedTime("revGenTime");

		revGenTime.setValue(revocationTime);

		revInfo.setRevocationTime(revGenTime);

		CRLReasonEnum revCRLReason = new CRLReasonEnum("revCRLReason", revocationReason);

		revInfo.setRevocationReason(revCRLReason);

		revInfo.commitElementUpdate();

		return (revInfo);

	}

	/*------------------------------------------------------------------------------------------\
	| SingleResponse Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * Bu fonksiyon, verilen bilgilere gore SingleResponse nesnesi elde eden
	 * fonksiyondur. SingleResponse nesnesi bir certId ve o sertifikanin
	 * gecerlilik durumunu iceren bir nesnedir. certStatus: 0 gecerli, 1 iptal
	 * edilmis, 2 bilinmiyor; diger degerlerde null doner.
	 */
	public static SingleResponse formSingleResponse(CertID certId, int certStatus, RevokedInfo revInfo, Date thisUpdate) {

		// The status selects the CertStatus choice. For example, certStatus 1 with a RevokedInfo
		// from formRevokedInfo gives a revoked entry, while certStatus 3 returns null before
		// thisUpdate is set. revInfo is ignored for statuses 0 and 2.
		SingleResponse sresp = new SingleResponse("sresp");

		sresp.setCertId(certId);

		CertStatus certst = new CertStatus("certst");

		if (certStatus == 0) {

			certst.setGood();

		} else if (certStatus == 2) {

			certst.setUnkown();

		} else if (certStatus == 1) {

			certst.setRevokedInfo(revInfo);

		} else {

			return (null);

		}

		sresp.setCertStatus(certst);

		GeneralizedTime gttu = new GeneralizedTime("gttu");

		gttu.setValue(thisUpdate);

		sresp.setThisUpdate(gttu);

		sresp.commitElementUpdate();

		return (sresp);

	}

	/**
	 * Bu fonksiyon, verilen bilgilere gore nextUpdate parametresi de dahil olmak
	 * uzere SingleResponse nesnesi elde eden fonksiyondur. SingleResponse nesnesi bir
	 * certId ve o sertifikanin gecerlilik durumunu iceren bir nesnedir.
	 */
	public static SingleResponse formSingleResponse(CertID certId, int certStatus, RevokedInfo revInfo, Date thisUpdate,
			Date nextUpdate) {

		// Handles the status the same way as the four-argument overload. nextUpdate is always
		// written, so a null date is passed on to the GeneralizedTime rather than the field being
		// left out.
		SingleResponse sresp = new SingleResponse("sresp");

		sresp.setCertId(certId);

		CertStatus certst = new CertStatus("certst");

		if (certStatus == 0) {

			certst.setGood();

		} else if (certStatus == 2) {

			certst.setUnkown();

		} else if (certStatus == 1) {

			certst.setRevokedInfo(revInfo);

		} else {

			return (null);

		}

		sresp.setCertStatus(certst);

		GeneralizedTime gttu = new GeneralizedTime("gttu");

		gttu.setValue(thisUpdate);

		sresp.setThisUpdate(gttu);

		GeneralizedTime gtnu = new GeneralizedTime("gtnu");

		gtnu.setValue(nextUpdate);

		sresp.setNextUpdate(gtnu);

		sresp.commitElementUpdate();

		return (sresp);

	}

	/*------------------------------------------------------------------------------------------\
	| ResponseData Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * Bu fonksiyon, verilen bilgilere gore ResponseData nesnesi elde eden fonksiyondur.
	 * nonceBytes verilmis ise cevaba nonce uzantisi eklenir.
	 */
	public static ResponseData formResponseData(Name responderName, Date producedAt, Vector singleRespVec, byte[] nonceBytes,
			boolean isNonceAlternativeEncoding) {

		// In this builder the responder is always identified by name, never by key hash.
		ResponseData respData = new ResponseData("respData");

		ResponderID respId = new ResponderID("respId");

		respId.setByName(responderName);

		respData.setResponderId(respId);

		GeneralizedTime genProducedAt = new GeneralizedTime("producedAt");

		genProducedAt.setValue(producedAt);

		respData.setProducedAt(genProducedAt);

		respData.setResponses(singleRespVec);

		// Eger nonce bilgisi yollanilmis ise, cevaba da koyacagiz
		if (nonceBytes != null) {

			// The flag chooses between the Nonce and AlternativeNonce extension classes for the
			// same bytes. With null nonceBytes no response extensions are set at all.
			if (!isNonceAlternativeEncoding) {

				Nonce non = new Nonce("respNonce", false, nonceBytes);

				Extensions exts = new Extensions("respExts");

				exts.addElement(non);

				respData.setResponseExtensions(exts);

			} else {

				AlternativeNonce non = new AlternativeNonce("respAltNonce", false, nonceBytes);

				Extensions exts = new Extensions("respExts");

				exts.addElement(non);

				respData.setResponseExtensions(exts);

			}

		}

		respData.commitElementUpdate();

		return (respData);

	}

	/**
	 * Bu fonksiyon, BasicOCSPResponse yapisindan cevabi imzalayan (yanit veren)
	 * sertifikayi dondurur. Bulunamazsa null doner.
	 */
	public static Certificate extractResponderCertFromBasicOCSPResponse(BasicOCSPResponse basicResp) {

		try {

			// Searches the certificates embedded in the response. How ResponderID is tagged
			// decides whether a certificate is matched by its subject name or by the hash of its
			// key.
			Vector certvec = basicResp.getCerts();

			ResponderID respId = basicResp.getTbsResponseData().getResponderId();

			Certificate tempCert, respCert = null;

			// 1: isim ile, 2: anahtar ozeti ile yanit veren tanimi
			if (respId.getTagNumber() == 1) {

				Name respName = (Name) respId.getValue();

				Iterator iter = certvec.iterator();

				while (iter.hasNext()) {

					tempCert = (Certificate) iter.next();

					if (tempCert.gettbsCertificate().getsubject().isEqualTo(respName)) {

						respCert = tempCert;

						break;

					}

				}

			} else if (respId.getTagNumber() == 2) {

				OctetString respHash = (OctetString) respId.getValue();

				byte[] respHashBytes = (byte[]) respHash.getValue();

				Iterator iter = certvec.iterator();

				// The key-hash form is always computed with SHA-1 over the subjectPublicKey
				// bit-string contents, whatever digest the request's CertID used.
				MessageDigest mdig = MessageDigest.getInstance("SHA-1");

				while (iter.hasNext()) {

					tempCert = (Certificate) iter.next();

					mdig.reset();

					byte[] certKeyBytes = (byte[]) tempCert.gettbsCertificate().getsubjectPublicKeyInfo().getsubjectPublicKey()
							.getValue();

					byte[] tempHash = mdig.digest(certKeyBytes);

					if (areByteArraysEqual(respHashBytes, tempHash)) {

						respCert = tempCert;

						break;
					}

				}

			}

			return (respCert);

		} catch (Exception exc) {

			// Any exception is printed and reported as null, the same result as finding no match.
			exc.printStackTrace();

			return (null);

		}

	}

	/**
	 * Bu fonksiyon, verilen BasicOCSPResponse imzasini yanit veren sertifika ile
	 * su anki zamana gore dogrular.
	 */

	public static int verifyBasicOCSPResponse(BasicOCSPResponse basicResp) {

		try {

			// Returns 557 when no embedded certificate matches the ResponderID, and 558 for any
			// exception, the same catch-all code the three-argument overload uses.
			Certificate respCert = extractResponderCertFromBasicOCSPResponse(basicResp);

			if (respCert == null)
				return (557);

			// The current time becomes the reference time for the responder's expiry and
			// revocation checks.
			Date currentTime = Calendar.getInstance().getTime();

			return (verifyBasicOCSPResponse(basicResp, respCert, currentTime));

		} catch (Exception exc) {

			exc.printStackTrace();

			return (558);

		}

	}

	/**
	 * Bu fonksiyon, verilen BasicOCSPResponse imzasini yanit veren sertifika ile
	 * verilen referans zamana gore dogrular.
	 */

	public static int verifyBasicOCSPResponse(BasicOCSPResponse basicResp, Date referansZaman) {

		try {

			// Same as the one-argument form, except that the caller's reference time is passed
			// through unchanged.
			Certificate respCert = extractResponderCertFromBasicOCSPResponse(basicResp);

			if (respCert == null)
				return (557);

			return (verifyBasicOCSPResponse(basicResp, respCert, referansZaman));

		} catch (Exception exc) {

			exc.printStackTrace();

			return (558);

		}

	}

	/**
	 * Bu fonksiyon, verilen BasicOCSPResponse imzasini verilen yanit veren sertifika
	 * ile dogrular, zaman araliklarini ve sertifika zincirini kontrol eder. Yanit
	 * veren sertifika iptal edilmis olsa bile, iptal tarihi referans zamandan once
	 * degil ise yanit gecerli kabul edilir.
	 */

	public static int verifyBasicOCSPResponse(BasicOCSPResponse basicResp, Certificate responderCert, Date referansZaman) {

		try {

			// If the responder certificate's CN contains either of the two literal markers, the
			// version field's default value is set to "45" before the TBS data is encoded. The
			// signature is checked over that encoding, so this step must come before the
			// getEncoded call below.
			if (responderCert.gettbsCertificate().getsubject().getCN().indexOf("UEKAE") != -1) {

				basicResp.getTbsResponseData().getVersion().setDefaultValue("45");

			}

			if (responderCert.gettbsCertificate().getsubject().getCN().indexOf("EBG Sertifika Durum Protokol") != -1) {

				basicResp.getTbsResponseData().getVersion().setDefaultValue("45");

			}

			// The bytes whose signature is checked come from encoding the decoded ResponseData
			// object.
			byte[] tbsBytes = basicResp.getTbsResponseData().getEncoded();

			byte[] signatureBytes = (byte[]) basicResp.getSignature().getValue();

			byte[] signerSpkiBytes = responderCert.gettbsCertificate().getsubjectPublicKeyInfo().getEncoded();

			X509EncodedKeySpec xspec = new X509EncodedKeySpec(signerSpkiBytes);

			// The public key is always rebuilt as an RSA key from the SPKI DER. A key of any other
			// type makes generatePublic throw, which ends in 558.
			KeyFactory keyFac = KeyFactory.getInstance("RSA");

			PublicKey signerPubKey = keyFac.generatePublic(xspec);

			String signAlgId = (String) basicResp.getSignatureAlgorithm().getalgorithm().getValue();

			// An unsupported signature algorithm gives 559 and a failed PKCS#1 verification gives
			// 556. Both are decided before any date is examined.
			if (!ImzaFabrikasi.algoritmaDesteklenmeKontrolu(signAlgId))
				return (559);

			if (!ImzaFabrikasi.verifyPKCS1SignatureWithAlgorithmCheck(signatureBytes, signerPubKey, tbsBytes, signAlgId))
				return (556);

			Date producedDate = (Date) basicResp.getTbsResponseData().getProducedAt().getValue();

			// notBefore may be encoded as UTCTime or as GeneralizedTime. The UTCTime cast is tried
			// first, and a ClassCastException switches to GeneralizedTime. notAfter is read the
			// same way below.
			Date certStart = null;
			try {
				UTCTime utc = (UTCTime) responderCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
				certStart = (Date) utc.getValue();
			} catch (ClassCastException ccexc) {
				GeneralizedTime gtm = (GeneralizedTime) responderCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
				certStart = (Date) gtm.getValue();
			}

			Date certFinish = null;
			try {
				UTCTime utc = (UTCTime) responderCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
				certFinish = (Date) utc.getValue();
			} catch (ClassCastException ccexc) {
				GeneralizedTime gtm = (GeneralizedTime) responderCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
				certFinish = (Date) gtm.getValue();
			}

			// A responder certificate whose notAfter is earlier than the reference time gives 568.
			// One expiring exactly at the reference time passes, because compareTo then returns 0.
			if (certFinish.compareTo(referansZaman) < 0) {

				return (568);

			}

			// producedAt, and then thisUpdate of the first single response, must both fall inside
			// the responder certificate's validity window, with both bounds included. For example,
			// a thisUpdate one second before notBefore gives 564.
			if (producedDate.before(certStart))
				return (564);

			if (producedDate.after(certFinish))
				return (564);

			// Only the first single response is checked. An empty list makes elementAt throw,
			// which ends in 558.
			SingleResponse singleResp = (SingleResponse) basicResp.getTbsResponseData().getReponses().elementAt(0);

			Date thisUpdateDate = (Date) singleResp.getThisUpdate().getValue();

			if (thisUpdateDate.before(certStart))
				return (564);

			if (thisUpdateDate.after(certFinish))
				return (564);

			// Cevap sertifikasinin zinciri dogrulanir

			SertifikaZincirIslemleri szi = new SertifikaZincirIslemleri();

			// Validates the responder's chain against kokler. A non-zero dogrulamaSonucuAl result
			// is stored for sonZincirKontrolSonucuAl and reported as 565.
			ZincirKontrolSonucu zks = szi.zincirDogrulaVeOlustur(responderCert, kokler);

			if (zks.dogrulamaSonucuAl() != 0) {
				sonZincirKontrolSonucu = zks;
				return (565);
			}

			// This treats the chain as root-first with the responder last, so index size-2 is the
			// responder's issuer. For example, [root, sub CA, responder] gives the sub CA, which
			// the CRL check below uses. A chain with fewer than two entries throws and gives 558.
			Certificate issuerCert = (Certificate) zks.kokleBaslayanZincirAl().get(zks.kokleBaslayanZincirAl().size() - 2);

			// A failed authorization check returns the same 565 code as a chain failure, and it is
			// decided before any revocation check.
			if (!isAuthorizedResponder(singleResp, responderCert, zks.kokleBaslayanZincirAl()))
				return (565);

			/*
			 * Cevap sertifikasi ocsp-nocheck uzantisina sahip degil ise ve cevrimici kontrol
			 * isteniyor ise CRL kontrolu yapilir
			 */

			Extension ocspNoCheckExtVal = responderCert.gettbsCertificate().getextensions()
					.getExtensionByOID("1.3.6.1.5.5.7.48.1.5");

			if (ocspNoCheckExtVal == null && onlineCheckStatusofResponderCert) {

				CRLFabrikasi crlIslem = new CRLFabrikasi();

				// CRLFabrikasi's results are mapped as follows. 266 gives 550. 267 compares the
				// revocation date with the reference time. 271 looks the extension up again,
				// returning 566 when it is absent and 550 otherwise. Every other code gives 566.
				int responderCrlVerif = crlIslem.sertifikaCrlKontroluYap(responderCert, issuerCert);

				if (responderCrlVerif == 266) {

					return 550;

				} else if (responderCrlVerif == 271) {

					Extension ocspNoCheckExt = responderCert.gettbsCertificate().getextensions()
							.getExtensionByOID("1.3.6.1.5.5.7.48.1.5");

					if (ocspNoCheckExt == null) {

						return 566;

					} else {

						return 550;

					}

				} else if (responderCrlVerif == 267) {

					// A revocation dated on or after the reference time still passes. With
					// revocation at time T, a reference time of T minus one day gives 550, while T
					// plus one day gives 566.
					Date revocationDate = crlIslem.sonKontroldenIptalTarihiAl();

					if (revocationDate.compareTo(referansZaman) >= 0) {
						return 550;
					} else {
						return 566;
					}

				} else {
					return 566;
				}

			} else {

				// Reached when the responder has ocsp-nocheck or when online checking is off, so
				// no revocation check is made.
				return 550;

			}

		} catch (Exception exc) {

			exc.printStackTrace();

			return (558);

		}

	}

	/*------------------------------------------------------------------------------------------\
	| OCSPResponse Fonksiyonlari
	\------------------------------------------------------------------------------------------*/

	/**
	 * Bu fonksiyon, verilen durum ve BasicOCSPResponse bilgisine gore OCSPResponse
	 * nesnesi elde eden fonksiyondur.
	 */
	public static OCSPResponse formOCSPResponse(int status, BasicOCSPResponse basicResp) {

		// The status number is stored as given, without a range check.
		OCSPResponseStatus respStatus = new OCSPResponseStatus("respStatus");

		respStatus.setValue(status);

		OCSPResponse resp = new OCSPResponse("resp");

		resp.setResponseStatus(respStatus);

		// Without a BasicOCSPResponse no responseBytes are attached. Otherwise the DER encoding of
		// the basic response is wrapped in an OCTET STRING labelled with the id-pkix-ocsp-basic
		// type OID.
		if (basicResp != null) {

			byte[] basicRespBytes = basicResp.getEncoded();

			OctetString basicRespOcts = new OctetString("basicRespOcts", basicRespBytes);

			ResponseBytes respBytes = new ResponseBytes("respBytes");

			respBytes.setResponseType(new ObjectID("id-pkix-ocsp-basic", "1.3.6.1.5.5.7.48.1.1"));

			respBytes.setResponse(basicRespOcts);

			respBytes.commitElementUpdate();

			resp.setResponseBytes(respBytes);

		} else {

			resp.setResponseBytes(null);

		}

		resp.commitElementUpdate();

		return (resp);

	}

	/**
	 * Bu fonksiyon, tbq sertifikasinin gecerlilik durumunu verilen adresteki OCSP
	 * sunucusuna sorar ve gelen cevabi dogrular. requestHashAlgOid parametresi,
	 * CertID olusturulurken kullanilacak ozet algoritmasinin OID degeridir. Ornek
	 * olarak, SHA1 algoritmasina ait "1.3.14.3.2.26" degeri kullanilabilir.
	 */

	public static Vector queryUsingOCSP(Certificate tbqCert, Certificate issuerCert, String address, String requestHashAlgOid) {

		// Passes -1 as the timeout, which sendOCSPRequestAndGetResponse reads as "leave the
		// connection timeouts unset".
		return queryUsingOCSP(tbqCert, issuerCert, address, -1, requestHashAlgOid);

	}

	public static Vector queryUsingOCSP(Certificate tbqCert, Certificate issuerCert, String address, String requestHashAlgOid,
			Date referansZaman) {

		// Passes -1 as the timeout too, and hands referansZaman on so the responder is verified as
		// of that time.
		return queryUsingOCSP(tbqCert, issuerCert, address, -1, requestHashAlgOid, referansZaman);

	}

	/**
	 * Bu fonksiyon, tbq sertifikasinin gecerlilik durumunu verilen adresteki OCSP
	 * sunucusuna sorar ve gelen cevabi su anki zamana gore dogrular. Donen vektorun
	 * ilk elemani sonuc kodudur; basarili sorgularda OCSP cevabi, cevap zamani ve
	 * yanit veren sertifika da eklenir.
	 */

	public static Vector queryUsingOCSP(Certificate tbqCert, Certificate issuerCert, String address, int timeoutInSeconds,
			String requestHashAlgOid) {

		// Element 0 of the returned Vector is always an Integer code, and on failure it is the
		// only element. For 560 and 562 the code is followed by the raw response bytes, producedAt
		// and the responder certificate. For 561 the revocation reason and revocation time come
		// before those three items, but only when a reason is present.
		Vector resultVec = new Vector();

		// formCertID may return null, for example for an unsupported digest, and the request is
		// still built from that value.
		CertID certID = formCertID(tbqCert, requestHashAlgOid, issuerCert);

		Vector reqVector = new Vector();

		reqVector.addElement(formRequest(certID));

		SecureRandom srand = new SecureRandom();

		// A fresh 20-byte random nonce is sent as a request extension. The same array is kept so
		// that isResponseFresh can compare it with the nonce in the reply.
		byte[] nonceBytes = new byte[20];

		srand.nextBytes(nonceBytes);

		Nonce non = new Nonce("respNonce", false, nonceBytes);

		Extensions exts = new Extensions("respExts");

		exts.addElement(non);

		TBSRequest tbsReq = formTBSRequest(reqVector, exts);

		OCSPRequest ocspReq = formOCSPRequest(tbsReq);

		byte[] ocspReqBytes = ocspReq.getEncoded();

		// A request that cannot be encoded gives 567 before any network traffic happens.
		if (ocspReqBytes == null) {

			resultVec.addElement(new Integer(567));

			return (resultVec);

		}

		String httpReqMet = OCSPFabrikasi.HTTP_POST;

		byte[] ocspResponseBytes = sendOCSPRequestAndGetResponse(ocspReqBytes, address, httpReqMet, timeoutInSeconds);

		// Eger yollama islemi gerceklestirilemedi ise hata donuluyor cagiran fonksiyonlara...
		if (ocspResponseBytes == null) {
			// sendOCSPRequestAndGetResponse returns null on any exception, so every transport
			// failure ends up as 554.
			resultVec.addElement(new Integer(554));
			return (resultVec);
		}

		OCSPResponse tResp = new OCSPResponse("tResp");

		try {

			tResp.decode(ocspResponseBytes);

		} catch (Exception exc) {

			exc.printStackTrace();

			resultVec.addElement(new Integer(556));

			return (resultVec);

		}

		try {

			// Non-zero statuses 1, 2, 3, 5 and 6 all give 555. Status 4, or any value above 6, is
			// not listed and falls through to decoding the response bytes.
			int respStat = tResp.getResponseStatus().getIntValue();

			if (respStat != 0) {

				if (respStat == 1) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 2) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 3) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 5) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 6) {
					resultVec.add(new Integer(555));
					return (resultVec);
				}
			}

			BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse("basicOCSPResp");

			try {

				// Any failure here, including missing response bytes, is caught by the inner
				// handler and gives 556.
				basicOCSPResp.decode((byte[]) tResp.getResponseBytes().getResponse().getValue());

			} catch (Exception exc) {

				exc.printStackTrace();

				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

			Certificate responderCert = extractResponderCertFromBasicOCSPResponse(basicOCSPResp);

			if (responderCert == null) {

				resultVec.addElement(new Integer(557));

				return (resultVec);

			}

			Date currentTime = Calendar.getInstance().getTime();

			// Verification uses the current time. Any result other than 550 is returned unchanged,
			// for example 565 or 568.
			int verifyOCSPSigner = verifyBasicOCSPResponse(basicOCSPResp, responderCert, currentTime);

			if (verifyOCSPSigner != 550) {

				resultVec.addElement(new Integer(verifyOCSPSigner));

				return (resultVec);

			}

			// Cevap imzalama sertifikasinin su anki zamanda gecerli
			// olup olmadigi kontrolu

			if (!SertifikaFabrikasi.isCertificateValidAtGivenDate(responderCert, new Date())) {

				// 563 means SertifikaFabrikasi judged the responder certificate not valid at this
				// moment.
				resultVec.addElement(new Integer(563));

				return (resultVec);

			}

			ResponseData respData = basicOCSPResp.getTbsResponseData();

			Vector respVector = respData.getReponses();

			// Yanitta hic tekil cevap yoksa yanit gecersiz sayilir
			if (respVector.size() == 0) {

				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

			// Only the first single response is used. Its CertID must encode to exactly the bytes
			// that were sent, so a reply about another certificate, or one built with another
			// digest or other algorithm parameters, gives 570.
			SingleResponse singleResp = (SingleResponse) respVector.get(0);

			CertID certIdFromResponse = singleResp.getCertId();

			byte[] certIdFromResponseBytes = certIdFromResponse.getEncoded();

			byte[] certIdFromRequestBytes = certID.getEncoded();

			if (!areByteArraysEqual(certIdFromRequestBytes, certIdFromResponseBytes)) {

				// Cagirilan sunucudan gelen cevap sorgulanan sertifikaya ait degil!!!!!
				resultVec.addElement(new Integer(570));
				return (resultVec);

			}

			// Bu sorguya ait olmayan ya da suresi gecmis (tekrar yollanmis eski) cevap gecersizdir
			if (!isResponseFresh(respData, singleResp, nonceBytes, new Date())) {

				// Fails with 556 when the reply carries a nonce that differs from the one sent, or
				// a nextUpdate already in the past.
				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

			CertStatus certStat = singleResp.getCertStatus();

			// Single-response statuses 0, 1 and 2 are reported as 560, 561 and 562, and each
			// carries the raw response so callers can keep it.
			if (certStat.getStatus() == 0) {

				resultVec.addElement(new Integer(560));

				// OCSP Cevap ve responderi
				resultVec.addElement(ocspResponseBytes);

				resultVec.addElement((Date) respData.getProducedAt().getValue());

				resultVec.addElement(responderCert);

				return (resultVec);

			} else if (certStat.getStatus() == 1) {

				resultVec.addElement(new Integer(561));

				RevokedInfo revokedInfo = certStat.getRevokedInfo();

				// Reason and time are added only when a reason is present, which moves the
				// response bytes from index 1 to index 3. sertifikaOCSPSorgusuYapTumCevabiVer
				// counts from the end of the Vector so that it handles both layouts.
				if (revokedInfo.getRevocationReason().getValue() != null) {

					resultVec.addElement(new Integer(revokedInfo.getRevocationReason().getValueAsInt()));

					resultVec.addElement((Date) revokedInfo.getRevocationTime().getValue());

				}

				// OCSP Cevap ve responderi
				resultVec.addElement(ocspResponseBytes);

				resultVec.addElement((Date) respData.getProducedAt().getValue());

				resultVec.addElement(responderCert);

				return (resultVec);

			} else if (certStat.getStatus() == 2) {

				resultVec.addElement(new Integer(562));

				// OCSP Cevap ve responderi
				resultVec.addElement(ocspResponseBytes);

				resultVec.addElement((Date) respData.getProducedAt().getValue());

				resultVec.addElement(responderCert);

				return (resultVec);

			} else {

				// Any status outside 0 to 2 is treated as an invalid reply.
				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

		} catch (Exception exc) {

			exc.printStackTrace();

			// Runtime errors anywhere after decoding are reported as 556, not as a separate code.
			resultVec.addElement(new Integer(556));

			return (resultVec);

		}

	}

	/**
	 * Bu fonksiyon, tbq sertifikasinin gecerlilik durumunu verilen adresteki OCSP
	 * sunucusuna sorar ve gelen cevabi dogrular. Yanit veren sertifikanin dogrulamasi
	 * referansZaman parametresine gore yapilir.
	 */

	public static Vector queryUsingOCSP(Certificate tbqCert, Certificate issuerCert, String address, int timeoutInSeconds,
			String requestHashAlgOid, Date referansZaman) {

		// Builds the same request and returns the same Vector layout as the overload without
		// referansZaman. It differs in order: the responder's validity at the current moment is
		// checked before the signature, and the signature check uses referansZaman.
		Vector resultVec = new Vector();

		CertID certID = formCertID(tbqCert, requestHashAlgOid, issuerCert);

		Vector reqVector = new Vector();

		reqVector.addElement(formRequest(certID));

		SecureRandom srand = new SecureRandom();

		byte[] nonceBytes = new byte[20];

		srand.nextBytes(nonceBytes);

		Nonce non = new Nonce("respNonce", false, nonceBytes);

		Extensions exts = new Extensions("respExts");

		exts.addElement(non);

		TBSRequest tbsReq = formTBSRequest(reqVector, exts);

		OCSPRequest ocspReq = formOCSPRequest(tbsReq);

		byte[] ocspReqBytes = ocspReq.getEncoded();

		if (ocspReqBytes == null) {

			resultVec.addElement(new Integer(567));

			return (resultVec);

		}

		String httpReqMet = OCSPFabrikasi.HTTP_POST;

		byte[] ocspResponseBytes = sendOCSPRequestAndGetResponse(ocspReqBytes, address, httpReqMet, timeoutInSeconds);

		// Eger yollama islemi gerceklestirilemedi ise hata donuluyor cagiran fonksiyonlara...
		if (ocspResponseBytes == null) {
			resultVec.addElement(new Integer(554));
			return (resultVec);
		}

		OCSPResponse tResp = new OCSPResponse("tResp");

		try {

			tResp.decode(ocspResponseBytes);

		} catch (Exception exc) {

			exc.printStackTrace();

			resultVec.addElement(new Integer(556));

			return (resultVec);

		}

		try {

			int respStat = tResp.getResponseStatus().getIntValue();

			if (respStat != 0) {

				if (respStat == 1) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 2) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 3) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 5) {
					resultVec.add(new Integer(555));
					return (resultVec);
				} else if (respStat == 6) {
					resultVec.add(new Integer(555));
					return (resultVec);
				}
			}

			BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse("basicOCSPResp");

			try {

				basicOCSPResp.decode((byte[]) tResp.getResponseBytes().getResponse().getValue());

			} catch (Exception exc) {

				exc.printStackTrace();

				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

			Certificate responderCert = extractResponderCertFromBasicOCSPResponse(basicOCSPResp);

			if (responderCert == null) {

				resultVec.addElement(new Integer(557));

				return (resultVec);

			}

			// Cevap imzalama sertifikasinin su anki zamanda gecerli
			// olup olmadigi kontrolu

			if (!SertifikaFabrikasi.isCertificateValidAtGivenDate(responderCert, new Date())) {

				// The responder must be valid now, even though verification below uses
				// referansZaman. A responder that has since expired gives 563 even when
				// referansZaman lies inside its validity.
				resultVec.addElement(new Integer(563));

				return (resultVec);

			}

			// Expiry, revocation and the window checks in verifyBasicOCSPResponse are all judged
			// against referansZaman here.
			int verifyOCSPSigner = verifyBasicOCSPResponse(basicOCSPResp, responderCert, referansZaman);

			if (verifyOCSPSigner != 550) {

				resultVec.addElement(new Integer(verifyOCSPSigner));

				return (resultVec);

			}

			ResponseData respData = basicOCSPResp.getTbsResponseData();

			Vector respVector = respData.getReponses();

			// Yanitta hic tekil cevap yoksa yanit gecersiz sayilir
			if (respVector.size() == 0) {

				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

			SingleResponse singleResp = (SingleResponse) respVector.get(0);

			CertID certIdFromResponse = singleResp.getCertId();

			byte[] certIdFromResponseBytes = certIdFromResponse.getEncoded();

			byte[] certIdFromRequestBytes = certID.getEncoded();

			if (!areByteArraysEqual(certIdFromRequestBytes, certIdFromResponseBytes)) {

				// Cagirilan sunucudan gelen cevap sorgulanan sertifikaya ait degil!!!!!
				resultVec.addElement(new Integer(570));
				return (resultVec);

			}

			// Bu sorguya ait olmayan ya da suresi gecmis (tekrar yollanmis eski) cevap gecersizdir
			if (!isResponseFresh(respData, singleResp, nonceBytes, new Date())) {

				// Freshness is still judged against the current time rather than referansZaman, so
				// a reply whose nextUpdate has already passed gives 556.
				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

			CertStatus certStat = singleResp.getCertStatus();

			if (certStat.getStatus() == 0) {

				resultVec.addElement(new Integer(560));

				// OCSP Cevap ve responderi
				resultVec.addElement(ocspResponseBytes);

				resultVec.addElement((Date) respData.getProducedAt().getValue());

				resultVec.addElement(responderCert);

				return (resultVec);

			} else if (certStat.getStatus() == 1) {

				resultVec.addElement(new Integer(561));

				RevokedInfo revokedInfo = certStat.getRevokedInfo();

				if (revokedInfo.getRevocationReason().getValue() != null) {

					resultVec.addElement(new Integer(revokedInfo.getRevocationReason().getValueAsInt()));

					resultVec.addElement((Date) revokedInfo.getRevocationTime().getValue());

				}

				// OCSP Cevap ve responderi
				resultVec.addElement(ocspResponseBytes);

				resultVec.addElement((Date) respData.getProducedAt().getValue());

				resultVec.addElement(responderCert);

				return (resultVec);

			} else if (certStat.getStatus() == 2) {

				resultVec.addElement(new Integer(562));

				// OCSP Cevap ve responderi
				resultVec.addElement(ocspResponseBytes);

				resultVec.addElement((Date) respData.getProducedAt().getValue());

				resultVec.addElement(responderCert);

				return (resultVec);

			} else {

				resultVec.addElement(new Integer(556));

				return (resultVec);

			}

		} catch (Exception exc) {

			exc.printStackTrace();

			resultVec.addElement(new Integer(556));

			return (resultVec);

		}

	}

	/**
	 * Bu fonksiyon, OCSP istegini verilen adres uzerinden OCSP sunucusuna iletir ve
	 * cevabi elde eder. timeoutInSeconds parametresi zaman asimini saniye cinsinden
	 * belirtir; -1 verilir ise zaman asimi ayarlanmaz. Hata durumunda null doner.
	 */
	private static byte[] sendOCSPRequestAndGetResponse(byte[] ocspReqBytes, String ocspAddress, String httpRequestMethod,
			int timeoutInSeconds) {

		HttpURLConnection connection = null;

		try {

			byte[] ocspResponseBytes = null;

			// Any method string other than HTTP_POST goes to the GET branch.
			if (httpRequestMethod.equals(HTTP_POST)) {

				URL u = new URL(ocspAddress);

				URLConnection uc = u.openConnection();

				// Timeouts are given in seconds and converted to milliseconds, so 30 becomes
				// 30000. -1 leaves the defaults in place, and values above 2147483 overflow the
				// int product.
				if (timeoutInSeconds != -1) {
					uc.setConnectTimeout(timeoutInSeconds * 1000);
					uc.setReadTimeout(timeoutInSeconds * 1000);
				}

				connection = (HttpURLConnection) uc;

				connection.setUseCaches(false);

				connection.setRequestMethod(httpRequestMethod);

				connection.setDoInput(true);

				connection.setDoOutput(true);

				// Content-Length is set to the exact DER length, and the content type marks the
				// body as an OCSP request.
				connection.setRequestProperty("Content-Length", Integer.toString(ocspReqBytes.length));

				connection.setRequestProperty("Content-Type", "application/ocsp-request");

				OutputStream out = connection.getOutputStream();

				out.write(ocspReqBytes);

				// The body must be written and closed before getInputStream is called, because
				// that call sends the request and reads the reply. An HTTP error status makes
				// getInputStream throw, which ends in null.
				out.close();

				InputStream is = connection.getInputStream();

				// Reads the reply in 2000-byte chunks until end of stream, so replies of any size
				// are collected.
				byte[] buf = new byte[2000];

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int len;

				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}

				ocspResponseBytes = baos.toByteArray();

				connection.disconnect();

			} else {

				/********************* HTTP GET YONTEMI *************************/

				Base64 b64 = new Base64();

				// The GET form sends the Base64 text of the request, with '+' and '=' escaped as
				// %2B and %3D.
				String ocspReqStr = b64.encodeToString(ocspReqBytes, false);

				String ocspReqStr2 = ocspReqStr.replace("+", "%2B");

				ocspReqStr2 = ocspReqStr2.replace("=", "%3D");

				// Adresin gecerli bir URL olup olmadigi kontrolu
				new URL(ocspAddress);

				// Burada HTTP GET ile sunucuya yolluyoruz...
				// OCSP bilgisi en sonda yolluyoruz....

				String ocspDomainName = ocspAddress.replace("http://", "");

				Socket sock = new Socket(ocspDomainName, 80);

				if (timeoutInSeconds != -1) {
					sock.setSoTimeout(timeoutInSeconds * 1000);
				}

				Writer writer = new OutputStreamWriter(sock.getOutputStream(), "US-ASCII");

				writer.write("GET " + ocspReqStr2 + " HTTP/1.1\r\n");

				writer.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream(), "US-ASCII"));

				String line = reader.readLine();

				// The status line must start with "HTTP/". The three characters after its first
				// space are taken as the code, so "HTTP/1.1 200 OK" gives "200", and any other
				// code throws.
				if (line == null || !line.startsWith("HTTP/"))
					throw new IOException("Bad protocol");

				int sp = line.indexOf(' ');

				String status = line.substring(sp + 1, sp + 4);

				if (!status.equals("200"))
					throw new FileNotFoundException("Host reports error " + status);

				// Consume rest of headers
				while (line.length() != 0)
					line = reader.readLine();

				// After the headers, up to the first empty line, have been skipped, one read of at
				// most 200000 characters is taken as the body, with each char narrowed to a byte.
				// If that read returns -1, the negative array size throws and the method returns
				// null.
				char[] buf = new char[200000];
				int actualLen = reader.read(buf, 0, 200000);

				ocspResponseBytes = new byte[actualLen];

				for (int i = 0; i < actualLen; i++) {
					ocspResponseBytes[i] = (byte) buf[i];
				}

				reader.close();
				writer.close();
				sock.close();

			}
			return (ocspResponseBytes);

		} catch (Exception e) {

			e.printStackTrace();

			// On any failure the POST connection is disconnected if it was opened. An error during
			// the disconnect is only printed, and null is returned either way.
			if (httpRequestMethod.equals(HTTP_POST)) {
				if (connection != null) {

					try {

						connection.disconnect();

					} catch (Exception exc) {

						exc.printStackTrace();

					}

				}
			}

			return (null);

		}

	}

	/**
	 * Matches a single response to cert by hashing the certificate's issuer name with the digest
	 * named in the response's CertID, then comparing serial numbers. A match maps status 0 to 560,
	 * status 1 to 561 and any other status to 562. A mismatch, or any exception, gives 570.
	 */
	public static int getCertStatusFromSingleResponse(SingleResponse sresp, Certificate cert) {

		try {

			String hashAlgOid = (String) sresp.getCertId().getHashAlgorithm().getalgorithm().getValue();

			byte[] issuerNameHash = (byte[]) sresp.getCertId().getIssuerNameHash().getValue();

			byte[] tempIssuerNameBytes = cert.gettbsCertificate().getissuer().getEncoded();

			byte[] tempIssuerNameHash = HashFabrikasi.hashAl(tempIssuerNameBytes, hashAlgOid);

			if (!areByteArraysEqual(issuerNameHash, tempIssuerNameHash))
				return (570);

			BigInteger serialFromResp = (BigInteger) sresp.getCertId().getSerialNumber().getValue();

			BigInteger serialFromCert = (BigInteger) cert.gettbsCertificate().getserialNumber().getValue();

			if (!serialFromResp.equals(serialFromCert))
				return (570);

			if (sresp.getCertStatus().getStatus() == 0)
				return (560);

			if (sresp.getCertStatus().getStatus() == 1)
				return (561);

			return (562);

		} catch (Exception exc) {

			exc.printStackTrace();

			return (570);

		}

	}

	/**
	 * Returns producedAt, or null when it cannot be read.
	 */
	public static Date getResponseTimeFromResponse(BasicOCSPResponse basicResp) {

		try {

			return ((Date) basicResp.getTbsResponseData().getProducedAt().getValue());

		} catch (Exception exc) {

			return (null);

		}

	}

	/**
	 * Decodes the outer OCSP response, then the basic response inside it, then applies
	 * patchResponseWithVersion. Any failure gives null, including when the patch step finds no
	 * responder certificate.
	 */
	public static BasicOCSPResponse getBasicResponseFromResponse(byte[] ocspResponseBytes) {

		OCSPResponse tResp = new OCSPResponse("tResp");

		try {

			tResp.decode(ocspResponseBytes);

		} catch (Exception exc) {

			return (null);

		}

		BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse("basicOCSPResp");

		try {

			basicOCSPResp.decode((byte[]) tResp.getResponseBytes().getResponse().getValue());

			basicOCSPResp = patchResponseWithVersion(basicOCSPResp);

			return (basicOCSPResp);

		} catch (Exception exc) {

			return (null);

		}

	}

	/**
	 * Checks the responder's CN for the first of the two markers tested in
	 * verifyBasicOCSPResponse. The version default is changed on the passed object itself, which
	 * is also the object returned. Any exception, such as no matching responder certificate, gives
	 * null.
	 */
	public static BasicOCSPResponse patchResponseWithVersion(BasicOCSPResponse basicResp) {

		try {

			Certificate responderCert = extractResponderCertFromBasicOCSPResponse(basicResp);

			if (responderCert.gettbsCertificate().getsubject().getCN().indexOf("UEKAE") != -1) {

				basicResp.getTbsResponseData().getVersion().setDefaultValue("45");

			}

			return (basicResp);

		} catch (Exception exc) {

			return (null);

		}

	}

	/**
	 * Scans the single responses in order and returns the first code other than 570. It returns
	 * 570 when none of them matches and 571 when an exception escapes.
	 */
	public static int isCertificateValid(BasicOCSPResponse basicOCSPResponse, Certificate cert) {

		try {

			Vector singleRespVec = basicOCSPResponse.getTbsResponseData().getReponses();

			Iterator singleRespIter = singleRespVec.iterator();

			while (singleRespIter.hasNext()) {

				Object singleResp = singleRespIter.next();

				// getCertStatusFromSingleResponse turns its own exceptions into 570, so a
				// malformed entry is skipped rather than ending the scan.
				int result = getCertStatusFromSingleResponse((SingleResponse) singleResp, cert);

				if (result == 570)
					continue;

				return (result);

			}

			return (570);

		} catch (Exception exc) {

			return (571);

		}

	}

	/**
	 * Bu fonksiyon, sertifikanin AIA uzantisindaki OCSP adresine sorgu yapar.
	 * Sertifika durumu alinabilmis ise tum OCSP cevabini dondurur; aksi halde
	 * hata kodu ile OCSPException firlatir.
	 */
	public static OCSPResponse sertifikaOCSPSorgusuYapTumCevabiVer(Certificate sorgulanacakSertifika, Certificate kokSertifika,
			int zamanAsimiSaniye, String requestHashAlgOid) throws OCSPException {

		try {

			String adres = null;

			Extensions exts = sorgulanacakSertifika.gettbsCertificate().getextensions();

			// The OCSP address comes from the Authority Information Access extension. A
			// certificate without that extension gives exception code 553.
			Extension authInfoExt = exts.getExtensionByOID("1.3.6.1.5.5.7.1.1");

			if (authInfoExt == null)
				throw new OCSPException(553);

			AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();

			aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue());

			Vector vecAccess = aias.getAccessDescriptions();

			// When several OCSP access descriptions are present the last one wins, because the
			// loop does not stop at the first match.
			for (int i = 0; i < vecAccess.size(); i++) {

				AccessDescription acDesc = (AccessDescription) vecAccess.elementAt(i);

				if (((String) acDesc.getAccessMethod().getValue()).equals("1.3.6.1.5.5.7.48.1")) {
					adres = acDesc.getAccessLocation().getURI();
				}
			}

			if (adres == null)
				throw new OCSPException(553);

			Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(sorgulanacakSertifika, kokSertifika, adres, zamanAsimiSaniye,
					requestHashAlgOid);

			// This overload queries without a reference time, so the responder is verified as of
			// now.
			int sorguSonuc = ((Integer) sonucVec.elementAt(0)).intValue();

			OCSPResponse result = new OCSPResponse();

			// Codes 554 to 559 are rethrown as OCSPException with the same code, and 560 to 562
			// decode the stored response. Every other code, such as 563, 564, 565, 566, 567, 568
			// or 570, becomes exception 556.
			switch (sorguSonuc) {

			case 554:

				throw new OCSPException(554);

			case 555:

				throw new OCSPException(555);

			case 556:

				throw new OCSPException(556);

			case 557:

				throw new OCSPException(557);

			case 558:

				throw new OCSPException(558);

			case 559:

				throw new OCSPException(559);

			case 561:

				// For 561 the response bytes are always third from the end. [561, reason, time,
				// bytes, date, cert] has size 6 and index 3, while [561, bytes, date, cert] has
				// size 4 and index 1.
				result.decode((byte[]) sonucVec.elementAt(sonucVec.size() - 3));

				break;

			case 562:

				result.decode((byte[]) sonucVec.elementAt(1));

				break;

			case 560:

				result.decode((byte[]) sonucVec.elementAt(1));

				return (result);

			default:

				throw new OCSPException(556);

			}

			return (result);

		} catch (OCSPException e) {

			// An OCSPException passes through unchanged, and any other exception is turned into
			// code 571.
			throw e;

		} catch (Exception e) {

			throw new OCSPException(571);

		}

	}

	/**
	 * Bu fonksiyon, sertifikanin AIA uzantisindaki OCSP adresine sorgu yapar ve
	 * cevabi referansZaman parametresine gore dogrulayarak sonuc kodunu dondurur.
	 * Sertifikada OCSP adresi yok ise 553 doner.
	 */
	public int sertifikaOCSPSorgusuYap(Certificate sorgulananSertifika, Certificate eshsSertifikasi, String requestHashAlgOid,
			Date referansZaman) {

		try {

			String adres = null;

			Extensions exts = sorgulananSertifika.gettbsCertificate().getextensions();

			// Same address lookup as the static variant above, but it reports missing addresses as
			// the return value 553 instead of throwing.
			Extension authInfoExt = exts.getExtensionByOID("1.3.6.1.5.5.7.1.1");

			if (authInfoExt == null)
				return (553);

			AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();

			aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue());

			Vector vecAccess = aias.getAccessDescriptions();

			for (int i = 0; i < vecAccess.size(); i++) {

				AccessDescription acDesc = (AccessDescription) vecAccess.elementAt(i);

				if (((String) acDesc.getAccessMethod().getValue()).equals("1.3.6.1.5.5.7.48.1")) {
					adres = acDesc.getAccessLocation().getURI();
				}
			}

			if (adres == null) {

				return (553);

			}

			// The query code is returned without further mapping. Any exception along the way
			// gives 571.
			Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(sorgulananSertifika, eshsSertifikasi, adres, requestHashAlgOid,
					referansZaman);

			int sorguSonuc = ((Integer) sonucVec.elementAt(0)).intValue();

			return (sorguSonuc);

		} catch (Exception exc) {

			exc.printStackTrace();

			return (571);

		}

	}

	/**
	 * Bu fonksiyon, verilen BasicOCSPResponse yapisindaki yanit veren sertifikanin
	 * verilen tarihte gecerli olup olmadigini kontrol eder.
	 */
	public static boolean isResponderCertValidAtGivenDate(BasicOCSPResponse basicResp, Date givenDate) {

		try {

			// Returns false both when no responder certificate matches and when any exception
			// occurs.
			Certificate respCert = extractResponderCertFromBasicOCSPResponse(basicResp);

			if (respCert == null)
				return (false);

			return SertifikaFabrikasi.isCertificateValidAtGivenDate(respCert, givenDate);

		} catch (Exception exc) {

			exc.printStackTrace();

			return (false);

		}

	}

	/**
	 * Cevapta nonce varsa istekte yollanan nonce ile ayni olmali (iki kodlamadan biriyle), cevapta
	 * nextUpdate varsa verilen zamandan once olmamalidir; aksi halde false doner.
	 */
	private static boolean isResponseFresh(ResponseData respData, SingleResponse singleResp, byte[] nonceBytes, Date now) {

		Extensions respExts = respData.getResponseExtensions();

		// A reply without a nonce extension passes the nonce check.
		if (respExts != null && respExts.getValue() != null) {

			Extension respNonce = respExts.getExtensionByOID(Nonce.EXT_OBJ_ID);

			if (respNonce != null) {

				byte[] nonceVal = (byte[]) respNonce.getextnValue().getValue();

				// The reply's nonce value is accepted if it equals either the raw nonce or the
				// nonce wrapped as a DER OCTET STRING. For 20 nonce bytes the wrapped form is 22
				// bytes: tag 0x04, length 0x14, then the nonce.
				if (!areByteArraysEqual(nonceVal, nonceBytes)
						&& !areByteArraysEqual(nonceVal, new OctetString("nonceOctets", nonceBytes).getEncoded()))
					return false;

			}

		}

		// A missing nextUpdate counts as fresh. A nextUpdate exactly equal to now also passes,
		// because only a strictly earlier time fails.
		if (singleResp.getNextUpdate() == null || singleResp.getNextUpdate().getValue() == null)
			return true;

		return !((Date) singleResp.getNextUpdate().getValue()).before(now);

	}

	public static boolean areByteArraysEqual(byte[] b1, byte[] b2) {

		// A null argument throws NullPointerException when its length is read. Arrays of different
		// lengths are unequal, two empty arrays are equal, and the loop stops at the first
		// differing byte.
		boolean isEqual = true;

		if (b1.length != b2.length) {
			isEqual = false;
		} else {

			for (int i = 0; i < b1.length; i++) {
				if (b1[i] != b2[i]) {
					isEqual = false;
					break;
				}
			}
		}

		return (isEqual);
	}

	private static boolean isAuthorizedResponder(SingleResponse singleResp, Certificate responderCert, java.util.Vector zincir)
			throws Exception {

		CertID certId = singleResp.getCertId();

		// The responder key is hashed with the same digest the CertID used, so that it can be
		// compared with issuerKeyHash.
		String hashAlgOid = (String) certId.getHashAlgorithm().getalgorithm().getValue();

		byte[] issuerKeyHash = (byte[]) certId.getIssuerKeyHash().getValue();

		// The bit-string contents are used, matching what formCertID hashes into issuerKeyHash.
		byte[] responderKeyBytes = (byte[]) responderCert.gettbsCertificate().getsubjectPublicKeyInfo().getsubjectPublicKey().getValue();

		// Cevabi sertifikayi veren ESHS'nin kendisi imzalamis
		if (areByteArraysEqual(issuerKeyHash, HashFabrikasi.hashAl(responderKeyBytes, hashAlgOid)))
			return (true);

		// Yanit veren, sertifikayi veren ESHS'nin altinda olmali (zincir kokten baslar)
		boolean eshsAltinda = false;

		// The loop skips the last chain entry, the responder itself, and stops at the first match.
		// For [root, sub CA, responder] it compares the root and the sub CA with issuerKeyHash.
		for (int i = 0; i < zincir.size() - 1 && !eshsAltinda; i++) {
			byte[] issuerKeyBytes = (byte[]) ((Certificate) zincir.get(i)).gettbsCertificate().getsubjectPublicKeyInfo().getsubjectPublicKey().getValue();
			eshsAltinda = areByteArraysEqual(issuerKeyHash, HashFabrikasi.hashAl(issuerKeyBytes, hashAlgOid));
		}

		if (!eshsAltinda)
			return (false);

		// Yetkilendirilmis yanit veren: id-kp-OCSPSigning amacina sahip olmali
		Extension ekuExt = responderCert.gettbsCertificate().getextensions().getExtensionByOID("2.5.29.37");

		// A responder without an extended key usage extension is refused. Otherwise any decoded
		// purpose equal to OCSP_SIGNING authorizes it.
		if (ekuExt == null)
			return (false);

		ExtendedKeyUsage eku = new ExtendedKeyUsage();
		eku.decodeExtVal((byte[]) ekuExt.getextnValue().getValue());

		for (Object amac : eku.getValueObjectIds())
			if (amac.equals(ExtendedKeyUsage.OCSP_SIGNING))
				return (true);

		return (false);
	}

	/**
	 * Returns the result stored at the most recent failed chain validation, or null if none has
	 * failed yet.
	 */
	public static ZincirKontrolSonucu sonZincirKontrolSonucuAl() {

		return (sonZincirKontrolSonucu);

	}

}
