package com.pelnovia.api.cades;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.cms.ATSHashIndex;
import com.pelnovia.cms.CertificateRevocationLists;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.ltes.CertificateValues;
import com.pelnovia.smyy.utils.DateComparator;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.TSTokenComparator;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class UzunDonemliIslemler {
	public Vector zdDogrulamaKokleri;
	private Vector sonDogrulamaZincir;

	/**
	 * ES-X-Long yapisini ve ustundeki en son Archive TST nin gecerlilik ve
	 * butunlugunu kontrol eder.
	 * 
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @param ayrikImzadaOrijinalVeri
	 *            imza ayri ise orijinal uygulama verisi, aksi halde null
	 *            gonderilmeli
	 * @return dogrulama sonuc kodu (130 basarili)
	 */
	public int esArsivDogrula(byte[] esArsivBytes,
			byte[] ayrikImzadaOrijinalVeri) {
		try {

			// 1.imza
			int escXLongdsonuc = escXLongYapisiDogrula(esArsivBytes,
					ayrikImzadaOrijinalVeri);
			// 90 is the success code of the ES-X-Long check; any other code is passed straight to
			// the caller.
			if (escXLongdsonuc != 90) {
				return escXLongdsonuc;
			}
			SignedData sd = getSignedDataFromSignature(esArsivBytes);
			if (sd == null) {
				return 131;
			}

			// 2. ES-X-Long icindeki sertifika degerleri aliniyor
			CertificateValues certVals = extractCertificatesFromESCXLong(sd);
			if (certVals == null) {
				return 133;
			}

			// 3.en sonki Timestamp tokeni al.
			Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
			// Only the first SignerInfo is examined; further signers are ignored throughout this
			// class.
			SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
			Map<SignedData, String> tstokens = extractArchiveTSTBlocksFromSignerInfo(sinfo);
			if (tstokens == null || tstokens.isEmpty()) {
				return 131;
			}

			// en son TSToken u al.
			Set<SignedData> sdKeys = tstokens.keySet();
			SignedData[] tsTokensArr = sdKeys.toArray(new SignedData[sdKeys
					.size()]);
			// Tokens are ordered by TSTokenComparator so the last element is the newest archive
			// timestamp; only that one is verified here, older ones are covered by it.
			Arrays.sort(tsTokensArr, new TSTokenComparator());
			SignedData lastTSTSignedData = tsTokensArr[tsTokensArr.length - 1];

			// 4.Bahse konu archive TST butunlugu icin ArchiveTSToken blogu
			// cikartilmali.
			Date toBeRemovedTokenDate = TimestampFabrikasi
					.getGenerationTimeOfTimestamp(lastTSTSignedData);
			// The archive timestamp under test must be taken out of the unsigned attributes before
			// any input is rebuilt, because it did not exist when it was created; leaving it in
			// makes both the V2 input and the recomputed hash index differ and the check fails
			// with 136 or 238.
			if (!removeArchiveTSTBlockFromSignerInfo(sinfo,
					toBeRemovedTokenDate)) {
				return 132;
			}

			// 5.en son TST yi dogrula (707 dogrulama basarili)
			Vector tstokenVerifResVec = TimestampFabrikasi
					.verifyTimeStampToken(lastTSTSignedData);
			// Element 0 is the verification code (707 is success) and element 1 the signing
			// certificate used in step 7.
			int tstokenVerif = (Integer) tstokenVerifResVec.elementAt(0);
			if (tstokenVerif != 707) {
				return 134;
			}

			// 6.en son TST nin MessageImprint bölümünü al, TST nin Hashinin
			// dogru olusturuldugunu dogrula
			MessageImprint mesimp = TimestampFabrikasi
					.getMessageImprintInTimestamp(lastTSTSignedData);
			byte[] hashFromToken = (byte[]) mesimp.getHashedMessage()
					.getValue();
			// dogrulamak icin once veriyi (yani bahsedilen tum ASN1 bloklari)
			// birlestirip hash hesaplamaliyiz.

			String mesimpHashAlgOID = (String) mesimp.getHashAlgorithm()
					.getalgorithm().getValue();
			byte[] hashComputed;
			byte[] tsInputBytes = null;
			// TST inputu olusturuluyor
			String attributeId = (String) tstokens.get(lastTSTSignedData);
			if (attributeId.equals("1.2.840.113549.1.9.16.2.48")) {
				tsInputBytes = getTSTInputForArchiveTSAttributeV2(sd,
						ayrikImzadaOrijinalVeri);
			} else if (attributeId.equals("0.4.0.1733.2.4")) {
				ATSHashIndex ahi = getATSFromLastTSTSignedData(lastTSTSignedData);
				if (ahi == null) {
					return 131;
				}
				// The hash index is recomputed from the current signature and compared byte for
				// byte with the one carried in the token; a mismatch means certificates, CRLs or
				// unsigned attributes changed after stamping, reported as 238.
				ATSHashIndex ahiComputed = formATSHashIndex(sinfo, sd
						.getCertificates(), sd.getCRLs(), mesimp
						.getHashAlgorithm());
				if (!areByteArraysEqual(ahi.getEncoded(), ahiComputed
						.getEncoded())) {
					return 238;
				}
				// The index taken from the token, not the recomputed one, goes into the input;
				// they are equal at this point, so either gives the same bytes.
				tsInputBytes = getTSTInputForArchiveTSAttributeV3(sd,
						ayrikImzadaOrijinalVeri, mesimp.getHashAlgorithm(), ahi);
			} else {
				// tstoken arsiv tst degil
				return 131;
			}
			// Hash olusturuluyor
			hashComputed = HashFabrikasi.hashAl(tsInputBytes,
					mesimpHashAlgOID);

			if (!areByteArraysEqual(hashFromToken, hashComputed)) {
				return 136;
			}

			// 7. Archive Zaman Damgasi imza sertifikasini al.
			Certificate arsivZdCert = (Certificate) tstokenVerifResVec
					.elementAt(1);

			// 8. Bu sertifikanin uygulamanin trustlarinda oldugunu dogrula
			if (zdDogrulamaKokleri.isEmpty()) {
				return 135;
			}

			boolean signerCertVerified = false;

			Vector certsInTst = (Vector) sd.getCertificates().getValue();

			boolean directParentInTrustList = false;
			Certificate directParent = null;
			// imza sahibi sertifika dogrulandi mi
			for (int i = 0; i < zdDogrulamaKokleri.size(); i++) {
				Certificate tempIssuer = (Certificate) zdDogrulamaKokleri
						.elementAt(i);
				if (SertifikaFabrikasi.verifyCertificate(arsivZdCert,
						tempIssuer)) {
					directParentInTrustList = true;
					signerCertVerified = true;
					directParent = tempIssuer;
					break;
				}
			}
			// When no trusted root signed the TSA certificate directly, the topmost issuer found
			// in the signature's own certificate set is tried against the trust list instead.
			if (!directParentInTrustList) {
				Certificate rootestCertInSet = findRootestIssuerInSet(
						arsivZdCert, certsInTst);
				// The topmost issuer being the TSA certificate itself means no chain was found in
				// the set, so this path is skipped.
				if (rootestCertInSet != null && rootestCertInSet != arsivZdCert) {
					for (int j = 0; j < zdDogrulamaKokleri.size(); j++) {
						Certificate tempIssuer = (Certificate) zdDogrulamaKokleri
								.elementAt(j);
						if (SertifikaFabrikasi.verifyCertificate(
								rootestCertInSet, tempIssuer)) {
							signerCertVerified = true;
							break;
						}
					}
				}
			}
			if (signerCertVerified) {
				// directParent stays null when trust came through the set, so the immediate issuer
				// is looked up there to build the chain.
				if (directParent == null) {
					directParent = findIssuerInSet(arsivZdCert, certsInTst);
				}
				// The chain built here is kept for later use; an empty or null chain still fails
				// with 135 even though a signature matched.
				sonDogrulamaZincir = getHierarchyFromSet(directParent,
						zdDogrulamaKokleri);
				if (sonDogrulamaZincir == null || sonDogrulamaZincir.isEmpty()) {
					return 135;
				} else {
					return 130;
				}
			} else
				return 135;

		} catch (Exception exc) {
			exc.printStackTrace();
			return 132;
		}

	}

	/**
	 * Builds the V2 archive timestamp input by concatenating, in this order, the encoded
	 * encapsulated content info, the detached data if given, the certificate set and CRL set when
	 * non-empty, and the first SignerInfo's content encoding. Example: 40 + 100 + 900 + 0 + 600
	 * bytes gives a 1640-byte input. Order must match the one used when stamping or the hash
	 * differs.
	 */
	private byte[] getTSTInputForArchiveTSAttributeV2(SignedData sd,
			byte[] ayrikImzadaOrijinalVeri) throws Exception {
		byte[] encapCinfoBytes = sd.getEncapContentInfo().getEncoded();
		int totalSize = encapCinfoBytes.length;
		if (ayrikImzadaOrijinalVeri != null) {

			totalSize += ayrikImzadaOrijinalVeri.length;
		}
		byte[] certificatesBytes = null;
		// An empty certificate or CRL set contributes no bytes at all, not even an empty encoding.
		if (sd.getCertificates() != null
				&& ((Vector) sd.getCertificates().getValue()).size() > 0) {
			certificatesBytes = sd.getCertificates().getEncoded();
			totalSize += certificatesBytes.length;
		}

		byte[] crlsBytes = null;
		if (sd.getCRLs() != null
				&& ((Vector) sd.getCRLs().getValue()).size() > 0) {
			crlsBytes = sd.getCRLs().getEncoded();
			totalSize += crlsBytes.length;
		}
		Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
		byte[] sinfoContentBytes = sinfo.getContentEncoding();
		totalSize += sinfoContentBytes.length;

		byte[] tsInputBytes = new byte[totalSize];

		System
				.arraycopy(encapCinfoBytes, 0, tsInputBytes, 0,
						encapCinfoBytes.length);
		int copiedSize = encapCinfoBytes.length;
		if (ayrikImzadaOrijinalVeri != null) {
			System.arraycopy(ayrikImzadaOrijinalVeri, 0, tsInputBytes,
					copiedSize, ayrikImzadaOrijinalVeri.length);
			copiedSize += ayrikImzadaOrijinalVeri.length;
		}
		if (certificatesBytes != null) {
			System.arraycopy(certificatesBytes, 0, tsInputBytes, copiedSize,
					certificatesBytes.length);
			copiedSize += certificatesBytes.length;
		}
		if (crlsBytes != null) {
			System.arraycopy(crlsBytes, 0, tsInputBytes, copiedSize,
					crlsBytes.length);
			copiedSize += crlsBytes.length;
		}
		System.arraycopy(sinfoContentBytes, 0, tsInputBytes, copiedSize,
				sinfoContentBytes.length);
		return tsInputBytes;
	}

	/**
	 * Builds the V3 input: encoded content type, hash of the original data, the SignerInfo fields
	 * except unsigned attributes, then the encoded hash index. The data hash uses the token's own
	 * hash algorithm so it can differ from the signature's digest algorithm.
	 */
	private byte[] getTSTInputForArchiveTSAttributeV3(SignedData sd,
			byte[] ayrikImzadaOrijinalVeri, AlgorithmIdentifier mesimpAlgId,
			ATSHashIndex ahi) throws Exception {
		byte[] encapCinfoTypeBytes = sd.getEncapContentInfo()
				.getEncapsulatedContentType().getEncoded();
		int totalSize = encapCinfoTypeBytes.length;
		byte[] hashOfOrigData = null;
		String mesimpHashAlgOID = (String) mesimpAlgId.getalgorithm()
				.getValue();
		// Detached data takes precedence; otherwise the encapsulated content is hashed, so a
		// detached signature verified without its data hashes the embedded content instead.
		if (ayrikImzadaOrijinalVeri != null) {
			hashOfOrigData = HashFabrikasi.hashAl(
					ayrikImzadaOrijinalVeri, mesimpHashAlgOID);
		} else {
			byte[] encapContentBytes = (byte[]) sd.getEncapContentInfo()
					.getEncapsulatedContent().getValue();
			hashOfOrigData = HashFabrikasi.hashAl(encapContentBytes,
					mesimpHashAlgOID);
		}
		totalSize += hashOfOrigData.length;

		// SignerInfo alanlari (unsigned attributes haric)
		Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
		byte[] version = sinfo.getCMSVersion().getEncoded();
		byte[] signerIdentifier = sinfo.getSignerIdentifier().getEncoded();
		byte[] digestAlgorithm = sinfo.getDigestAlgorithm().getEncoded();
		byte[] signedAttrs = sinfo.getSignedAttributes().getEncoded();
		byte[] signatureAlgorithm = sinfo.getSignatureAlgorithm().getEncoded();
		byte[] signature = sinfo.getSignature().getEncoded();

		totalSize += version.length + signerIdentifier.length
				+ digestAlgorithm.length + signedAttrs.length
				+ signatureAlgorithm.length + signature.length;

		// tokendaki ATSHashIndex (hesaplananla ayni oldugu dogrulanmis)
		byte[] atsHashIndex = ahi.getEncoded();
		totalSize += atsHashIndex.length;

		byte[] tsInputBytes = new byte[totalSize];

		System.arraycopy(encapCinfoTypeBytes, 0, tsInputBytes, 0,
				encapCinfoTypeBytes.length);
		int copiedSize = encapCinfoTypeBytes.length;
		System.arraycopy(hashOfOrigData, 0, tsInputBytes, copiedSize,
				hashOfOrigData.length);
		copiedSize += hashOfOrigData.length;

		System.arraycopy(version, 0, tsInputBytes, copiedSize, version.length);
		copiedSize += version.length;
		System.arraycopy(signerIdentifier, 0, tsInputBytes, copiedSize,
				signerIdentifier.length);
		copiedSize += signerIdentifier.length;
		System.arraycopy(digestAlgorithm, 0, tsInputBytes, copiedSize,
				digestAlgorithm.length);
		copiedSize += digestAlgorithm.length;
		System.arraycopy(signedAttrs, 0, tsInputBytes, copiedSize,
				signedAttrs.length);
		copiedSize += signedAttrs.length;
		System.arraycopy(signatureAlgorithm, 0, tsInputBytes, copiedSize,
				signatureAlgorithm.length);
		copiedSize += signatureAlgorithm.length;
		System.arraycopy(signature, 0, tsInputBytes, copiedSize,
				signature.length);
		copiedSize += signature.length;
		System.arraycopy(atsHashIndex, 0, tsInputBytes, copiedSize,
				atsHashIndex.length);
		return tsInputBytes;
	}

	/**
	 * Returns the hash index from the timestamp token's unsigned attributes, or null when there
	 * are none or no matching attribute exists. If the attribute appears more than once the last
	 * occurrence wins, and only its first value is decoded.
	 */
	private ATSHashIndex getATSFromLastTSTSignedData(SignedData lastTSTSignedData)
			throws Exception {
		Vector tstSInfoVec = (Vector) lastTSTSignedData.getSignerInfos()
				.getValue();
		SignerInfo tstsinfo = (SignerInfo) tstSInfoVec.elementAt(0);
		UnsignedAttributes unsatts = tstsinfo.getUnsignedAttributes();
		Vector unsattsVec = (Vector) unsatts.getValue();
		if (unsattsVec == null || unsattsVec.isEmpty()) {
			return null;
		}
		ATSHashIndex ahi = null;
		int i = 0;
		while (i < unsattsVec.size()) {
			Attribute att = (Attribute) unsattsVec.elementAt(i);
			String attributeId = (String) att.gettype().getValue();
			if (attributeId.equals("0.4.0.1733.2.5")) {
				Any tstAttValAny = (Any) ((Vector) att.getvalues().getValue())
						.elementAt(0);
				ahi = new ATSHashIndex("atsHashIndex");
				ahi.decode((byte[]) tstAttValAny.getValue());
			}
			i++;
		}
		return ahi;
	}

	/**
	 * Recomputes the hash index: one hash per certificate, per CRL and per unsigned attribute, in
	 * their stored order, all with the token's algorithm. Empty or missing sets give empty
	 * sequences, which still appear in the encoding.
	 */
	private ATSHashIndex formATSHashIndex(SignerInfo sinfo,
			X509CertificateSet certificates,
			CertificateRevocationLists crls, AlgorithmIdentifier mesimpAlgId)
			throws Exception {
		String mesimpHashAlgOID = (String) mesimpAlgId.getalgorithm()
				.getValue();
		ATSHashIndex ahi = new ATSHashIndex("ahi");
		ahi.setHashIndAlgorithm(mesimpAlgId);

		SequenceOf certificatesHashIndex = new SequenceOf(
				"certificatesHashIndex", new OctetString());
		if (certificates != null
				&& ((Vector) certificates.getValue()).size() > 0) {
			Vector certsVec = (Vector) certificates.getValue();
			int i = 0;
			while (i < certsVec.size()) {
				Certificate tempCert = (Certificate) certsVec.elementAt(i);
				byte[] tempCertBytes = tempCert.getEncoded();
				byte[] hashOfTempCertBytes = HashFabrikasi.hashAl(
						tempCertBytes, mesimpHashAlgOID);
				OctetString tempCertHashOcts = new OctetString(
						"hashOfTempCertBytes", hashOfTempCertBytes);
				certificatesHashIndex.addElement(tempCertHashOcts);
				i++;
			}
		}

		SequenceOf crlsHashIndex = new SequenceOf("crlsHashIndex",
				new OctetString());
		if (crls != null && ((Vector) crls.getValue()).size() > 0) {
			Vector crlsVec = (Vector) crls.getValue();
			int i = 0;
			while (i < crlsVec.size()) {
				CertificateList tempCRL = (CertificateList) crlsVec
						.elementAt(i);
				byte[] tempCRLBytes = tempCRL.getEncoded();
				byte[] hashOfTempCRLBytes = HashFabrikasi.hashAl(
						tempCRLBytes, mesimpHashAlgOID);
				OctetString tempCRLHashOcts = new OctetString(
						"hashOfTempCRLBytes", hashOfTempCRLBytes);
				crlsHashIndex.addElement(tempCRLHashOcts);
				i++;
			}
		}

		ahi.setCertificatesHashIndex(certificatesHashIndex);
		ahi.setCrlsHashIndex(crlsHashIndex);

		UnsignedAttributes unsignAttrs = sinfo.getUnsignedAttributes();
		SequenceOf unsignedAttrsHashIndex = new SequenceOf(
				"unsignedAttrsHashIndex", new OctetString());
		if (unsignAttrs != null
				&& ((Vector) unsignAttrs.getValue()).size() > 0) {
			Vector uAttrs = (Vector) unsignAttrs.getValue();
			int i = 0;
			while (i < uAttrs.size()) {
				Attribute attr = (Attribute) uAttrs.elementAt(i);
				byte[] tempAttrsBytes = attr.getEncoded();
				byte[] hashOfTempAttrsBytes = HashFabrikasi.hashAl(
						tempAttrsBytes, mesimpHashAlgOID);
				OctetString tempAttrsHashOcts = new OctetString(
						"hashOfTempAttrsBytes", hashOfTempAttrsBytes);
				unsignedAttrsHashIndex.addElement(tempAttrsHashOcts);
				i++;
			}
		}
		ahi.setUnsignedAttrsHashIndex(unsignedAttrsHashIndex);
		// Element updates must be committed before getEncoded is used, otherwise the comparison
		// sees stale content.
		ahi.commitElementUpdate();
		return ahi;
	}

	/**
	 * Imzanın icerigindeki arsiv zd larinin olusturulma zamanlarini bulur ve
	 * sıralar
	 * 
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return basarili durumda sirali zaman arrayi doner, hata durumlarinda
	 *         null
	 */
	public Date[] esArsivdenArsivZamanDamgalariniOku(byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if(tsTokensArr==null)
				return null;
			Date[] res = new Date[tsTokensArr.length];
			for (int i = 0; i < tsTokensArr.length; i++) {
				res[i] = TimestampFabrikasi
						.getGenerationTimeOfTimestamp(tsTokensArr[i]);
			}
			// Dates are sorted on their own, so their order need not match the order used by the
			// other readers.
			Arrays.sort(res, new DateComparator());
			return res;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

	}

	/**
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return arsivde tasinan tum arsiv Zd lerin signature algorithmi oid leri
	 *         donulur
	 */
	public String[] esArsivdenArsivZamanDamgasiImzaAlgoritmalariniOku(
			byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if(tsTokensArr==null)
				return null;
			// Sorting with the same comparator keeps this result aligned with the hash algorithm
			// and certificate readers, oldest to newest.
			Arrays.sort(tsTokensArr, new TSTokenComparator());
			String[] res = new String[tsTokensArr.length];
			for (int i = 0; i < tsTokensArr.length; i++) {
				res[i] = TimestampFabrikasi
						.getSignatureAlgorithmOfTimestamp(tsTokensArr[i]);
			}
			return res;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return arsivde tasinan tum arsiv Zd lerin hash algorithmi oid leri
	 *         donulur
	 */
	public String[] esArsivdenArsivZamanDamgasiOzetAlgoritmalariniOku(
			byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if(tsTokensArr==null)
				return null;
			Arrays.sort(tsTokensArr, new TSTokenComparator());
			String[] res = new String[tsTokensArr.length];
			for (int i = 0; i < tsTokensArr.length; i++) {
				res[i] = TimestampFabrikasi
						.getHashAlgorithmOfTimestamp(tsTokensArr[i]);
			}
			return res;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

	}

	/**
	 * @param esArsivBytes
	 *            arsiv imzasi
	 * @return arsivde tasinan tum arsiv Zd lerin imzalayan sertifikalari
	 *         (encoded)
	 */
	public byte[][] esArsivdenArsivZamanDamgasiSertifikalariniOku(
			byte[] esArsivBytes) {
		try {
			SignedData[] tsTokensArr = getArchiveTSTSignedDataArray(esArsivBytes);
			if (tsTokensArr != null) {
				Arrays.sort(tsTokensArr, new TSTokenComparator());
				byte[][] res = new byte[tsTokensArr.length][];
				for (int i = 0; i < tsTokensArr.length; i++) {
					res[i] = TimestampFabrikasi
							.extractSignerCertFromTimeStampToken(
									tsTokensArr[i]).getEncoded();
				}
				return res;
			} else
				return null;

		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns archive timestamp tokens in unspecified set order, or null when the signature cannot
	 * be parsed or carries none; callers sort as needed.
	 */
	private SignedData[] getArchiveTSTSignedDataArray(byte[] esArsivBytes)
			throws Exception {
		SignedData sd = getSignedDataFromSignature(esArsivBytes);
		if(sd==null){
			return null;
		}
		Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
		Map<SignedData, String> tstokens = extractArchiveTSTBlocksFromSignerInfo(sinfo);
		if ( tstokens==null || tstokens.isEmpty()) {
			return null;
		}
		Set<SignedData> sdKeys = tstokens.keySet();
		SignedData[] tsTokensArr = sdKeys.toArray(new SignedData[sdKeys.size()]);
		return tsTokensArr;
	}

}
