package com.pelnovia.api.cades;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.TimestampException;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.cms.CertificateRevocationLists;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.timestamp.PKIFailureInfo;
import com.pelnovia.timestamp.PKIStatusInfo;
import com.pelnovia.timestamp.TimeStampReq;
import com.pelnovia.timestamp.TimeStampResp;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class UzunDonemliIslemler {

	/**
	 * Zaman damgası isteğinde kullanılan özet algoritmasının OID değeri
	 * (SHA-256).
	 */
	private String zamanDamgasiHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";

	/**
	 * Zaman damgasına CRL eklenip eklenmeyeceği
	 */
	private boolean zamanDamgasinaCRLEkle = false;

	/**
	 * true ise zaman damgası hatalarında null dönmek yerine
	 * TimestampException fırlatılır.
	 */
	private boolean zdHatalarindaExceptionKullan = false;

	/**
	 * Zaman damgası işleminin durum kodu
	 */
	private int zdHataDurumu;

	/**
	 * Zaman damgası sunucusunun red bilgisi
	 */
	private int zdSunucuRedBilgisi;

	/**
	 * Zaman damgası sunucusu ve CRL bağlantıları için zaman aşımı. Değer
	 * saniye cinsindendir; 0 veya daha küçükse ayarlanmaz.
	 */
	private int baglantiZamanAsimiSaniyesi;

	/**
	 * 
	 * Bu method imzama zaman damgası ekler
	 * 
	 * @param imza
	 *            -CAdES imzası
	 * @param zamanDamgasiSunucuAdresi
	 *            -zaman damgası sunucusunun adresi
	 * @param httpSSL
	 *            -Bağlanmak istenen zaman damgası sunucusu bağlantı şekli SSL
	 *            ise true, değilse false
	 * @param tcpKullan
	 *            -Bağlanmak istenen zaman damgası sunucusu TCP ile bağlanmak
	 *            isteniyorsa true, HTTP için 'false' değeri set edilmelidir.
	 * @param tcpPort
	 *            -Bağlanmak istenen zaman damgası sunucusu TCP ile bağlanmak
	 *            isteniyorsa portu
	 * @param servisKullaniciAdi
	 *            -Bağlanmak istenen zaman damgası sunucusuna bağlanırken
	 *            kullanıcı adı
	 * @param servisParolasi
	 *            -Bağlanmak istenen zaman damgası sunucusuna bağlanırken şifre
	 * @return -zaman damgası eklenmiş imza
	 */
	private byte[] addTimestampToSignature(byte[] imza, String zamanDamgasiSunucuAdresi, boolean httpSSL,
			boolean tcpKullan, int tcpPort, String servisKullaniciAdi, String servisParolasi) throws TimestampException {
		// PHASE: 0 -> before the request, 1 -> forming and sending the request, 2 -> after the response is decoded
		int phase = 0;
		try {
			SignedData sd = this.getSignedDataFromSignature(imza);
			if (sd == null)
				return null;
			SignerInfo sinfo = null;
			// When counter-signatures exist, the timestamp is put on the last counter-signer
			// rather than the first signer. The chain is then rebuilt from that signer info back
			// up to the top-level signer info.
			int numCounterSignatures = ImzaIslemNesnesi.countCounterSignatures(sd);
			if (numCounterSignatures > 0) {
				Vector lastSigStripped = ImzaIslemNesnesi.removeLastCounterSignature(sd);
				// Element 1 of the returned vector holds the encoded signer info of the last
				// counter-signer.
				byte[] lastSinfoBytes = (byte[])lastSigStripped.elementAt(1);
				sinfo = new SignerInfo("lastSinfo");
				sinfo.decode(lastSinfoBytes);
			} else {
				sinfo = (SignerInfo) ((Vector)sd.getSignerInfos().getValue()).elementAt(0);
			}
			// The timestamp covers the raw signature value of the chosen signer info, not the
			// signed content.
			byte[] sigValue = (byte[])sinfo.getSignature().getValue();
			// From here until the response is decoded, any exception counts as a communication
			// failure (31). Exceptions before this point or after decoding count as a general
			// failure (33).
			phase = 1;
			int authMethod = 2;
			String tsPolicyOidStr = null;
			// Kamu SM servers need their own authentication method and policy
			if (zamanDamgasiSunucuAdresi.toLowerCase().contains("kamusm")) {
				authMethod = 3;
				tsPolicyOidStr = "2.16.792.1.2.1.1.5.7.3.1";
			}
			MessageImprint mesImp = TimestampFabrikasi.formMessageImprint(sigValue, zamanDamgasiHashAlgoritmasi);
			SecureRandom srand = new SecureRandom();
			// Negative values are negated before the nonce is built from the decimal string of the
			// long.
			long nonceLong = srand.nextLong();
			if (nonceLong < 0)
				nonceLong = -nonceLong;
			BigInteger nonceBigInt = new BigInteger(Long.toString(nonceLong));
			TimeStampReq tsreq = TimestampFabrikasi.formTimeStampReq(mesImp, tsPolicyOidStr, nonceBigInt, true);
			byte[] tsreqBytes = tsreq.getEncoded();
			byte[] tsRespBytes = null;
			if (tcpKullan) {
				tsRespBytes = TimestampFabrikasi.getTSARespViaDirectTCP(tsreqBytes, zamanDamgasiSunucuAdresi, tcpPort, baglantiZamanAsimiSaniyesi);
			} else if (servisKullaniciAdi != null && servisParolasi != null) {
				tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes, zamanDamgasiSunucuAdresi, httpSSL, servisKullaniciAdi, servisParolasi, authMethod, baglantiZamanAsimiSaniyesi);
			} else {
				tsRespBytes = TimestampFabrikasi.getTSARespViaHTTP(tsreqBytes, zamanDamgasiSunucuAdresi, httpSSL, baglantiZamanAsimiSaniyesi);
			}
			// A one-byte response holding -1 is how the transport helpers signal that no answer
			// came back. It is reported as status 31, the same code used for exceptions thrown
			// while the request is formed or sent.
			if (tsRespBytes.length == 1 && tsRespBytes[0] == -1) {
				zdHataDurumu = 31;
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(31);
				}
				return null;				
			}
			TimeStampResp tsResp = new TimeStampResp("tsResp");
			tsResp.decode(tsRespBytes);
			// Phase moves to 2 only after decoding succeeds, so a response that cannot be decoded
			// is still reported as 31.
			phase = 2;
			PKIStatusInfo pkiStinfo = tsResp.getStatus();
			int statusIntVal = ((BigInteger)pkiStinfo.getStatus().getValue()).intValue();
			// 0 = granted, 1 = granted with modifications
			if (statusIntVal == 0 || statusIntVal == 1) {
				ContentInfo tsToken = tsResp.getTimeStampToken();				
				if (zamanDamgasinaCRLEkle) {
					// ===================================================================
					// ===  Bu kısım zaman damgasına ek CRLler eklemek için yapılıyor  ===
					// ===================================================================
					byte[] tstSignedDataBytes = (byte[])tsToken.getcontent().getValue();
					SignedData tstSignedData = new SignedData("tstSignedData");
					// The token content is decoded with implicit context tag [0]. These tag
					// settings must be set before decode or parsing will not match the encoding.
					tstSignedData.setTaggingMethod(2);
					tstSignedData.setTagClass((byte)0x80);
					tstSignedData.setTagNumber(0);
					tstSignedData.decode(tstSignedDataBytes);
					CertificateRevocationLists crls = new CertificateRevocationLists();
					Vector certsvec = (Vector)tstSignedData.getCertificates().getValue();
					Iterator iter = certsvec.iterator();
					while (iter.hasNext()) {
						Certificate tempCert = (Certificate)iter.next();
						// Download CRLs only for certificates that are not self-signed
						if (!SertifikaFabrikasi.verifyCertificate(tempCert, tempCert)) {
							SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
							sbn.sertifikaYukle(tempCert.getEncoded());
							// Only the first CRL distribution point is used. A certificate that
							// lists none fails here and ends in status 33.
							String crlAdresi = sbn.sertifikaCRLDagitimNoktalariListesiAl()[0]; // Take the first distribution point
							System.out.println("CRL indir: " + crlAdresi);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							URL crlUrl = new URL(crlAdresi);							
							URLConnection crlC = crlUrl.openConnection();
							if (this.baglantiZamanAsimiSaniyesi > 0) {
								// The field is in seconds and URLConnection expects milliseconds,
								// so 30 becomes 30000. At 0 or below, the connection defaults are
								// kept.
								crlC.setConnectTimeout(this.baglantiZamanAsimiSaniyesi * 1000);
								crlC.setReadTimeout(this.baglantiZamanAsimiSaniyesi * 1000);
							}
							InputStream reader = crlC.getInputStream();
							byte[] buffer = new byte[150*1024]; // 150 KB read buffer
							int bytesRead = 0;
							// Bytes are appended until read returns 0 or -1. The buffer size caps
							// only a single chunk, not the CRL size.
							while ((bytesRead = reader.read(buffer)) > 0) {
								baos.write(buffer, 0, bytesRead);
							}
							reader.close();
							baos.close();
							byte[] crlBytes = baos.toByteArray();
							CertificateList crl = new CertificateList("crl");
							crl.decode(crlBytes);
							crls.addElement(crl);
						}
					}
					// The collected CRLs replace the token's CRL set, and the token is re-wrapped
					// with its original content type.
					tstSignedData.setCRLs(crls);
					tstSignedData.commitElementUpdate();
					ContentInfo updatedTsToken = new ContentInfo("updatedTsToken");					
					updatedTsToken.setcontentType(tsToken.getcontentType());										
					Any anyTstSignedData = new Any("anyTstSignedData", tstSignedData);
					updatedTsToken.setcontent(anyTstSignedData);
					updatedTsToken.commitElementUpdate();					
					tsToken = updatedTsToken;
				}
				Attribute attSigTimeStamp = new Attribute("attSigTimeStamp");
				AttributeType attTypeSigTimeStamp = new AttributeType("attTypeSigTimeStamp");
				// This is the CMS signature-timestamp-token unsigned attribute type.
				attTypeSigTimeStamp.setValue("1.2.840.113549.1.9.16.2.14");
				SetOf attValsSigTimeStamp = new SetOf("attValsSigTimeStamp", new ContentInfo("tsToken"));
				attValsSigTimeStamp.addElement(tsToken);
				attSigTimeStamp.settype(attTypeSigTimeStamp);
				attSigTimeStamp.setvalues(attValsSigTimeStamp);
				attSigTimeStamp.commitElementUpdate();				
				UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
				// Existing unsigned attributes are copied first, so the new timestamp is appended
				// after them rather than replacing them.
				Vector existingUnsAttVec = (Vector)sinfo.getUnsignedAttributes().getValue();
				if (existingUnsAttVec != null && existingUnsAttVec.size() > 0) {
					for (int i = 0; i < existingUnsAttVec.size(); i++) 
						unsAtt.addElement((Attribute)existingUnsAttVec.elementAt(i));
				}
				unsAtt.addElement(attSigTimeStamp);
				sinfo.setUnsignedAttributes(unsAtt);	
				sinfo.commitElementUpdate();
				if (numCounterSignatures > 0) {
					// Rebuild the counter-signature chain around the timestamped signer info
					Vector previousCounterSigs = ImzaIslemNesnesi.getCounterSignaturesList(imza);
					// Counter-signature attribute type
					AttributeType attTypeCounterSig = new AttributeType("attTypeCounterSig");
					// This is the CMS counter-signature attribute type.
					attTypeCounterSig.setValue("1.2.840.113549.1.9.6");
					if (previousCounterSigs.size() > 0) {
						SignerInfo childSinfo = sinfo;
						// Nest each child into its parent, up to the last but one element
						for (int i = 0; i < previousCounterSigs.size() - 1 /* parent child relationship */; i++) {
							byte[] parentCinfoBytes = (byte[])previousCounterSigs.elementAt(i);
							ContentInfo parentCinfo = new ContentInfo("ci");
							parentCinfo.decode(parentCinfoBytes);
							byte[] parentSdataBytes = (byte[])parentCinfo.getcontent().getValue();
							SignedData parentSdata = new SignedData("sd");
							parentSdata.setTaggingMethod(2);
							parentSdata.setTagClass((byte)0x80);
							parentSdata.setTagNumber(0);
							parentSdata.decode(parentSdataBytes);
							SignerInfo parentSinfo = (SignerInfo)((Vector)parentSdata.getSignerInfos().getValue()).elementAt(0);
							Attribute attCounterSigParent = new Attribute("attCounterSig");
							SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
							attValsCounterSigParent.addElement(childSinfo);
							attCounterSigParent.settype(attTypeCounterSig);
							attCounterSigParent.setvalues(attValsCounterSigParent);
							attCounterSigParent.commitElementUpdate();
							// The counter-signature is appended to the parent's existing
							// attributes, or placed in a new set when the parent has none.
							if (parentSinfo.getUnsignedAttributes() != null && parentSinfo.getUnsignedAttributes().getValue() != null) {
								((Vector)parentSinfo.getUnsignedAttributes().getValue()).add(attCounterSigParent);
							} else {
								UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
								unsignedAttrs.addElement(attCounterSigParent);
								parentSinfo.setUnsignedAttributes(unsignedAttrs);
							}
							// The parent, now carrying the child, becomes the child for the next
							// level.
							childSinfo = parentSinfo; // Change for next iteration ...
						}
						// Attach the chain to the top-level signer info of the SignedData
						SignerInfo topSinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);
						Attribute attCounterSigParent = new Attribute("attCounterSig");
						SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
						attValsCounterSigParent.addElement(childSinfo);
						attCounterSigParent.settype(attTypeCounterSig);
						attCounterSigParent.setvalues(attValsCounterSigParent);
						attCounterSigParent.commitElementUpdate();
						// Replace the one already there
						if (topSinfo.getUnsignedAttributes() != null && topSinfo.getUnsignedAttributes().getValue() != null) {
							Vector topUnsignedAttsVec = (Vector)topSinfo.getUnsignedAttributes().getValue();
							boolean updated = false;
							// Every existing counter-signature attribute gets its values replaced
							// by the rebuilt chain. One is added only if none was found.
							for (int k = 0; k < topUnsignedAttsVec.size(); k++) {
								Attribute tempAtt = (Attribute)topUnsignedAttsVec.elementAt(k);
								AttributeType tempType = tempAtt.gettype();
								if (((String)tempType.getValue()).equals("1.2.840.113549.1.9.6")) {
									tempAtt.setvalues(attValsCounterSigParent);
									tempAtt.commitElementUpdate();
									updated = true;
								}
							}
							if (!updated) {
								topUnsignedAttsVec.addElement(attCounterSigParent);
							}
						} else {
							UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
							unsignedAttrs.addElement(attCounterSigParent);
							topSinfo.setUnsignedAttributes(unsignedAttrs);
						}
					}					
				} else {
					((Vector)sd.getSignerInfos().getValue()).removeElementAt(0);
					((Vector)sd.getSignerInfos().getValue()).add(0, sinfo);
				}				
				ContentInfo ciRes = new ContentInfo("ci");
				ObjectID conTypeSignedDataObjId = new ObjectID("signedData","1.2.840.113549.1.7.2"); // SignedData Objid
				ciRes.setcontentType(conTypeSignedDataObjId);					
				Any contSignedData = new Any("contSignedData", sd);
				ciRes.setcontent(contSignedData);
				ciRes.commitElementUpdate();					
				// 30 marks success and clears the server rejection code.
				this.zdHataDurumu = 30;
				this.zdSunucuRedBilgisi = 0;
				return ciRes.getEncoded();
			} else {
				// Sunucu isteği reddetti
				this.zdHataDurumu = 32;
				PKIFailureInfo failInfo = pkiStinfo.getFailInfo();
				int failReason = failInfo.getFailingReason();
				this.zdSunucuRedBilgisi  = UDIKodlari.zdSunucuRedBilgisiOku(failReason);
				if (zdHatalarindaExceptionKullan) {
					throw new TimestampException(32);
				}
				return null;
			}
		} catch (TimestampException tsexc) {
			// TimestampException is rethrown untouched so the status codes 31 and 32 set above are
			// not overwritten by the generic handler.
			throw tsexc;
		} catch (Exception exc) {
			exc.printStackTrace();			
			if (phase == 1) {
				this.zdHataDurumu = 31;
			} else {
				this.zdHataDurumu = 33; // Zaman damgası üretiminde genel hata
			}			
			return null;
		}
	}

	/**
	 * Bu method daha önceden var olan imzama zaman damgası ekler
	 * 
	 * @param imza
	 *            -CADES imza
	 * @param zamanDamgasi
	 *            -imzaya eklenecek zaman damgası
	 * @return zaman damgası eklenmiş imza
	 */
	public byte[] imzayaZamanDamgasiEkle(byte[] imza, byte[] zamanDamgasi) {
		try {
			 SignedData sd = this.getSignedDataFromSignature(imza);
			 if (sd == null)
				 return null;
			 Vector sinfoVec = (Vector)sd.getSignerInfos().getValue();
			 SignerInfo sinfo = (SignerInfo)sinfoVec.elementAt(0);			 
			 ContentInfo tsToken = new ContentInfo("tsToken");
			 // The supplied bytes must be a complete ContentInfo-encoded timestamp token. Decode
			 // failure returns null with status 33.
			 tsToken.decode(zamanDamgasi);
			 Attribute attSigTimeStamp = new Attribute("attSigTimeStamp");
			 AttributeType attTypeSigTimeStamp = new AttributeType("attTypeSigTimeStamp");
			 attTypeSigTimeStamp.setValue("1.2.840.113549.1.9.16.2.14");
			 SetOf attValsSigTimeStamp = new SetOf("attValsSigTimeStamp", new ContentInfo("tsToken"));
			 attValsSigTimeStamp.addElement(tsToken);
			 attSigTimeStamp.settype(attTypeSigTimeStamp);
			 attSigTimeStamp.setvalues(attValsSigTimeStamp);
			 attSigTimeStamp.commitElementUpdate();
			 UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			 // Existing unsigned attributes are kept and the new timestamp goes last.
			 Vector existingUnsAttVec = (Vector)sinfo.getUnsignedAttributes().getValue();
			 if (existingUnsAttVec != null && existingUnsAttVec.size() > 0) {
				 for (int i = 0; i < existingUnsAttVec.size(); i++) 
					 unsAtt.addElement((Attribute)existingUnsAttVec.elementAt(i));
			 }
			 unsAtt.addElement(attSigTimeStamp);
			 sinfo.setUnsignedAttributes(unsAtt);	
			 sinfo.commitElementUpdate();
			 SignerInfos sinfos = new SignerInfos("sinfos");
			 sinfos.addElement(sinfo);
			 sd.setSignerInfos(sinfos);
			 sd.commitElementUpdate();			 
			 ContentInfo ciRes = new ContentInfo("ci");
			 ObjectID conTypeSignedDataObjId = new ObjectID("signedData","1.2.840.113549.1.7.2"); // SignedData Objid
			 ciRes.setcontentType(conTypeSignedDataObjId);					
			 Any contSignedData = new Any("contSignedData", sd);
			 ciRes.setcontent(contSignedData);
			 ciRes.commitElementUpdate();
			 zdHataDurumu = 30;
			 zdSunucuRedBilgisi = 0;
			 return ciRes.getEncoded();
			
		} catch (Exception exc) {
			zdHataDurumu = 33;
			return null;
		}
	}

	/**
	 * İmzadan zaman damgası isteği için girdi olarak kullanılacak imza
	 * değerini okur
	 * 
	 * @param imza
	 *            -CADES imza
	 * @return ilk imzacının imza değeri
	 */
	public byte[] imzadanZamanDamgasiIcinGirdiAl(byte[] imza) {
		try {
			SignedData sd = this.getSignedDataFromSignature(imza);
			if (sd == null)
				return null;
			Vector sinfoVec = (Vector)sd.getSignerInfos().getValue();
			SignerInfo sinfo = (SignerInfo)sinfoVec.elementAt(0);
			byte[] sigValue = (byte[])sinfo.getSignature().getValue();
			return sigValue;
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Zaman damgası oluşturma işleminin başarısı ile ilgili bilgileri içeren
	 * durum kodunu döner.
	 * 
	 * @return zd başarı durumu kodu
	 */
	public int zamanDamgasiOlusturmaBasariDurumunuAl() {
		// 30 means success, 31 no response or a communication error, 32 a server rejection, and 33
		// a general error.
		return zdHataDurumu;
	}

	/**
	 * Zaman damgası oluşturma işleminde alınan sonuç başarısız ise dönülen
	 * hatanın ayrıntılarını içeren hata kodunu döner. Başarılı durumlarda
	 * 0 değeri döner.
	 * 
	 * @return zd hata kodu
	 */
	public int zamanDamgasiSunucusundanDonenHatayiAl() {
		// Non-zero only after a status 32 rejection; every successful run resets it to 0.
		return zdSunucuRedBilgisi;
	}

	/**
	 * Zaman damgasından zaman damgasının oluşturulma zamanını okur
	 * 
	 * @param zamanDamgasi
	 *            anlamlı zaman damgası içeriği
	 * @return zamanDamgasi zamanı
	 */
	public Date zamanDamgasiZamaniOku(byte[] zamanDamgasi) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromTSToken(zamanDamgasi);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * CAdES imzadan oluşturma zamanını okur
	 * 
	 * @param zamanDamgaliImza
	 *            anlamlı zaman damgası içeriği
	 * @return zamandamgasi zamanı
	 */
	public Date imzadanZamanDamgasiOku(byte[] zamanDamgaliImza) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromEST(zamanDamgaliImza);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * CAdES imzanın SignedData nesnesinden kendi zaman damgasını okur
	 * 
	 * @param sigData
	 *            anlamlı zaman damgası içeriği
	 * @return zamandamgasi zamanı
	 */
	public Date imzadanZamanDamgasiOku(SignedData sigData) {
		try {
			// The timestamp is taken from the last signer info, which matches where
			// addTimestampToSignature places it when counter-signatures exist.
			SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(sigData);
			// Get the timestamp's signed data from the signer info
			SignedData tstSigData = this.extractTSTSignedDataFromSignerInfo(lastSignerInfo);
			if (tstSigData == null)
				return null;
            // Get generation time of timestamp
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Verilen SignerInfo yapısındaki zaman damgasının oluşturulma zamanını
	 * okur
	 * 
	 * @return imza zd time
	 */
	private Date imzadanZamanDamgasiOkuWithSignerInfo(SignerInfo lastSignerInfo) {
		try {
			// Get the timestamp's signed data from the signer info
			SignedData tstSigData = this.extractTSTSignedDataFromSignerInfo(lastSignerInfo);
			if (tstSigData == null)
				return null;
			// Get generation time of timestamp
			return TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Zaman damgasından zaman damgasının üretildiği ilke kodunu okur
	 * 
	 * @param zamanDamgasi
	 *            anlamlı zaman damgası içeriği
	 * @return zamanDamgasi ilke kodu
	 */
	public String zamanDamgasiIlkeNumarasiniOku(byte[] zamanDamgasi) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromTSToken(zamanDamgasi);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getPolicyIdOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * CAdES imzada üretilmiş zaman damgasından zaman damgasının üretildiği
	 * ilke kodunu okur
	 * 
	 * @param zamanDamgaliImza
	 *            anlamlı zaman damgası içeriği
	 * @return zamanDamgasi ilke kodu
	 */
	public String imzadakiZamanDamgasiIlkeNumarasiniOku(byte[] zamanDamgaliImza) {
		try {
			SignedData tstSigData = this.extractTSTSignedDataFromEST(zamanDamgaliImza);
			if (tstSigData == null)
				return null;
			return TimestampFabrikasi.getPolicyIdOfTimestamp(tstSigData);
		} catch (Exception exc) {
			return null;
		}
	}

}
