package com.pelnovia.api.cades;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.SertifikaZincirIslemleri;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.api.ZincirKontrolSonucu;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.ltes.CRLValidatedId;
import com.pelnovia.ltes.CertificateValues;
import com.pelnovia.ltes.CompleteRevocationRefs;
import com.pelnovia.ltes.CrlOcspRef;
import com.pelnovia.ltes.OcspIdentifier;
import com.pelnovia.ltes.OcspResponsesId;
import com.pelnovia.ltes.OtherHash;
import com.pelnovia.ltes.OtherHashAlgAndValue;
import com.pelnovia.ltes.RevocationValues;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.ResponderID;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Validates a long-term (ES-C / X-Long) CAdES signature against the roots in zdDogrulamaKokleri
 * and returns a numeric result code; the human-readable reason for most failures is left in
 * escxlongDogrulamaHataMesaji.
 */
public class UzunDonemliIslemler {

	public Vector zdDogrulamaKokleri;
	private static String zincirDogrulamaInfo = null;
	private String escxlongDogrulamaHataMesaji = null;
	private String unmatchedCertCNInEscxlong = null;
    public int escXLongYapisiDogrula(byte[] escXLongImza, byte[] ayrikImzaOrijinalVeriDosyaAdi) {
			 try{
					if(DogrulamaLog.aktif){
						DogrulamaLog.init();
						DogrulamaLog.logEkle("ESCXLong doğrulama başlıyor...");
					}
				// Clears the result of an earlier call, because this object keeps state across
				// calls. zincirDogrulamaInfo is static, so it is shared between instances and not
				// reset here.
				escxlongDogrulamaHataMesaji = null;
				
				//	 sertifika zincirlerini oluşturmak için gereken sertifikaları yükle
		          com.pelnovia.smyy.utils.OCSPFabrikasi.eshsSertifikaListesiYukle(zdDogrulamaKokleri);
				SignedData sd = getSignedDataFromSignature(escXLongImza);
				// 91 is the general failure code; it is also returned for unparseable input and
				// for any exception.
				if(sd==null) return 91;
				// İmza yapısından son imzacıyı al
				SignerInfo lastSinfo = extractLastSignerInfoFromSignedData(sd);
				// İmza yapısını işlemek için nesne yarat
				ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
				// İmza yapısından sertifikaları çıkart
				java.util.Vector certsvec = (java.util.Vector)sd.getCertificates().getValue();
				// If the signature has no embedded certificates, the method falls through to
				// return 91.
				if(certsvec!=null && certsvec.size()!=0){
					// İmzacı sertifikayı bul
					Certificate signerCert = ImzaIslemNesnesi.extractSignerCertFromSignerInfo(lastSinfo,certsvec);
					System.out.println("Sertifika :" + signerCert.gettbsCertificate().getsubject().getCN());
					System.out.println("Sertifika :" + signerCert.gettbsCertificate().getissuer().getCN());
					//Sertifika değerlerini çıkart
					CertificateValues certVals = extractCertificatesFromESCXLongWithSignerInfo(lastSinfo);
					if(certVals==null) {
						if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(92, zincirDogrulamaInfo));
						return 92;
					}
					Vector issuerChainForSignerCert = null;
					Vector fullChainIncludingSignerCert = null;
					
					//Imzadaki sertifika değerleri üzerinden zincir oluşturulmaya çalışılır
					SertifikaZincirIslemleri szi = new SertifikaZincirIslemleri();
		            // The chain is built only from the CertificateValues attribute, not from the
		            // SignedData certificate set.
		            ZincirKontrolSonucu zks = szi.zincirDogrulaVeOlustur(signerCert,(Vector)certVals.getValue());
		            if(zks.dogrulamaSonucuAl()==0) {
		            	
		            	//signerCert ile zinciri oluşturan tum sertifikalar bu vektörde toplanır
		            	fullChainIncludingSignerCert = (Vector)zks.kokleBaslayanZincirAl().clone();
		            	
		            	//kökten başlayan zincirin son elemanı çıkarılarak imzacının üst sertifikaları ikinci vektörde toplanır
		            	issuerChainForSignerCert = (Vector)zks.kokleBaslayanZincirAl().clone();
		            	// The root-first chain ends with the signer certificate; removing the last
		            	// element leaves only the issuers, so index 0 is the root and size()-1 is
		            	// the direct issuer.
		            	issuerChainForSignerCert.removeElementAt(issuerChainForSignerCert.size()-1);
		            	
		            	
		            	//zincir üzerinde yer alan kökün, doğrulama kökleri arasından olup olmadigi kontrol edilir.
		            	Certificate rootIssuer = (Certificate)issuerChainForSignerCert.get(0);
		            	byte[] rootIssuerBytes = rootIssuer.getEncoded();
		            	boolean rootFound = false;
		            	for(int i=0;i<zdDogrulamaKokleri.size();i++){
		            		byte[] siradakiRootBytes = ((Certificate)zdDogrulamaKokleri.get(i)).getEncoded();
		            		// Roots are compared by their full encoding, not by name, so a
		            		// re-issued root with the same subject is not accepted.
		            		if(areByteArraysEqual(rootIssuerBytes,siradakiRootBytes)){
		            			rootFound = true;
		            			break;
		            		}
		            	}
		            	if(!rootFound) {
		            		escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(100, zincirDogrulamaInfo);
		            		return 100;
		            	}
		            	
		            	//imzadaki sertifika değerleri certsVec de toplanır
		        		java.util.Vector certsVec = (java.util.Vector)certVals.getValue();
		        		
		        		//Bu sertifikalardan imzacı sertifikanın hiyerarşisi çıkarılır
		            	Vector hierVec = getHierarchyFromSet(signerCert, certsVec);
		            	// Reaching this branch requires the hierarchy found among certsVec to be
		            	// non-empty; an empty or null hierarchy gives 92 with the current
		            	// zincirDogrulamaInfo as detail.
		            	if(hierVec!=null && !hierVec.isEmpty() ){
		            		if(DogrulamaLog.aktif)	DogrulamaLog.logEkle("Sertifika zinciri doğrulandı");
		            		Date tsSignTime = imzadanZamanDamgasiOkuWithSignerInfo(lastSinfo);
		            			//imzanın tarihi sertifika baslama ve sertifika bitiş tarihine uyumlu mu?
		            			Date certStart = null;
		            			// notBefore may be UTCTime or GeneralizedTime; the
		            			// ClassCastException selects the second form.
		            			try{
		                    		UTCTime utc = (UTCTime)signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
		                    		certStart = (Date)utc.getValue();
		                    	}catch(ClassCastException ccexc){
		                    		GeneralizedTime gtm = (GeneralizedTime)signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
		                    		certStart = (Date)gtm.getValue();
		                    	}
		            			Date certFinish = null;
		            			try{
		                    		UTCTime utc = (UTCTime)signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
		                    		certFinish = (Date)utc.getValue();
		                    	}catch(ClassCastException ccexc){
		                    		GeneralizedTime gtm = (GeneralizedTime)signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
		                    		certFinish = (Date)gtm.getValue();
		                    	}
		            			// Both bounds are inclusive: a timestamp equal to notBefore or
		            			// notAfter is accepted.
		            			if(certStart.compareTo(tsSignTime)<=0 && certFinish.compareTo(tsSignTime)>=0){
		            				// sertifika referansları denetlenir
		            				int certRefCheck = checkCertificateReferencesInESCXLong(sd);
		            				// 800 means the certificate references are consistent. Every
		            				// other code, including ones not listed here, ends with 104;
		            				// codes without a message here leave the message null.
		            				if (certRefCheck != 800) {
		            					if (certRefCheck == 802)
		                                    escxlongDogrulamaHataMesaji = "İmza yapısında sertifika referansları bulunamadı";
		            					else if (certRefCheck == 804)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansı sayısı sertifika değer sayısından fazla";
		                                else if (certRefCheck == 803)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansları doğrulama işleminde hata oluştu";
		                                else if (certRefCheck == 806)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansı hatalı sertifika: "
		                                            + unmatchedCertCNInEscxlong;
		                                else if (certRefCheck == 805)
		                                    escxlongDogrulamaHataMesaji = "Sertifika referansı bulunamayan sertifika: "
		                                            + unmatchedCertCNInEscxlong;
		                                return 104;
		            				}
		            				
		            				// imzacı sertifikanın iptal durumu denetlenir
		            				int signerCertRevCheckRes = checkRevocationOfCertInESCXLongWithSignerInfo(lastSinfo,signerCert,
		            						(Certificate)issuerChainForSignerCert.get(issuerChainForSignerCert.size()-1),certsVec,tsSignTime);
		            				// Codes 560, 550 and 266 are treated as an acceptable
		            				// revocation state for the signer; anything else returns 105.
		            				if(signerCertRevCheckRes==560
		            				   || signerCertRevCheckRes==550
		            				   || signerCertRevCheckRes ==266
		            				   ){
		            					//ok, bu durumda sorun yok
		            				}else{
		    		            		escxlongDogrulamaHataMesaji = UDIKodlari.getMessageForRevocationCheckResult(signerCertRevCheckRes, signerCert, null);
		    		            		return 105;
		    		            	}
		            				         
		            				// Zincirdeki üst sertifikaların iptal durumu denetlenir
		            				for(int i = issuerChainForSignerCert.size()-1 ;i >=0;i--){
		            					Certificate certToValidate = (Certificate)issuerChainForSignerCert.get(i);
		            					Certificate nextIssuer ;
		            					if(i>0) nextIssuer= (Certificate)issuerChainForSignerCert.get(i-1);
		            					else nextIssuer= certToValidate;
		            					
		            					int certRevCheckRes = checkRevocationOfCertInESCXLongWithSignerInfo(lastSinfo,certToValidate,nextIssuer,certsVec,tsSignTime);
		            					
		            					// 109 is tolerated only for the root, at index 0, because
		            					// nothing above it can vouch for its status.
		            					if((i==0 && certRevCheckRes== 109)
		                                		|| certRevCheckRes==560
		                                		|| certRevCheckRes==550
		                                		|| certRevCheckRes ==266 ){
		                                    //Kök sertifikayı denetleyecek üst sertifika yoktur,
		                                    //işleme devam edilir
		                                    continue;
		                                }else{
		                                	escxlongDogrulamaHataMesaji = UDIKodlari.getMessageForRevocationCheckResult(certRevCheckRes, certToValidate, null);
		            		            	return 106;
		                                }
		            				}
		            				//iptal referanslarını çıkart
									CompleteRevocationRefs compRevRefs = extractCompleteRevRefsFromESCWithSignerInfo(lastSinfo);
									//iptal değerlerini çıkart
									RevocationValues revVals = extractRevocationValuesFromESCXLongWithSignerInfo(lastSinfo);
									
									Vector crlOcspRefVec = (Vector)compRevRefs.getValue();
									Vector crlValsVec = revVals.getCRLVals();
									Vector ocspValsVec = revVals.getOCSPVals();
									
								
									// iptal referansları iptal listesi veya iptal isteği ile uyumlu mu
									// iptal değeri bulunan referanslar 1 ile işaretlenir
									int[] referenceMatchedValIndexArr = new int[crlOcspRefVec.size()];
									for (int i = 0; i < referenceMatchedValIndexArr.length; i++)
										referenceMatchedValIndexArr[i] = -1;
									
									int refIndex = 0;
									boolean allRefsValid = false;
									int refsValidated=0;
									Iterator refIter = crlOcspRefVec.iterator();
									while(refIter.hasNext()) {
										CrlOcspRef cor = (CrlOcspRef)refIter.next();
										//crlRef?
										if(cor.getCrlIds().getCRLValIds().size()>0) {
											// Only the first CRL id of each reference is compared;
											// any further ids in the same reference are ignored.
											CRLValidatedId crlValId = (CRLValidatedId)cor.getCrlIds().getCRLValIds().elementAt(0);
											OtherHash crlHash = crlValId.getCRLHash();
											boolean crlFound = false;
											// A reference carries either a SHA-1 hash or a hash
											// with another algorithm. The SHA-1 form is checked
											// first.
											if (crlHash.getSha1Hash().getValue() != null) {	//sadece normal hash algoritması degil 
																							//otherAlgorithm degerleri de kullanılıyor 
												byte[] crlSha1HashBytes = (byte[])crlHash.getSha1Hash().getValue();
												Iterator crlIter = crlValsVec.iterator();
												while(crlIter.hasNext()) {
													CertificateList tempCrl =(CertificateList)crlIter.next();
													MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
													byte[] tempCrlHash =sha1.digest(tempCrl.getEncoded());
													if(areByteArraysEqual(crlSha1HashBytes,tempCrlHash)) {
														crlFound = true;
														referenceMatchedValIndexArr[refIndex] = 1;
														break;
													}
												}
											}else if(crlHash.getHashWithOtherAlg()!=null){
												OtherHashAlgAndValue ohav = crlHash.getHashWithOtherAlg();
												byte[] crlHashBytes = (byte[])ohav.getHashValue().getValue();
												Iterator crlIter = crlValsVec.iterator();
												while(crlIter.hasNext()){
													CertificateList tempCrl =(CertificateList)crlIter.next();
													byte[] tempCrlHash = HashFabrikasi.hashAl(tempCrl.getEncoded(), (String)ohav.getHashAlgorithm().getalgorithm().getValue());
													if(areByteArraysEqual(crlHashBytes,tempCrlHash)){
														crlFound = true;
														referenceMatchedValIndexArr[refIndex] = 1;
														break;
													}
												}
												
											}
											if(!crlFound){
												if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo));
												escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo);
												return 99;
											}
										//ocspRef?
										}else if(cor.getOcspIds().getOcspResponsesIds().size()>0){
											OcspResponsesId ocspRespId = (OcspResponsesId)cor.getOcspIds().getOcspResponsesIds().elementAt(0);
											OcspIdentifier ocspId = ocspRespId.getOcspIdentifier();
											ResponderID responderId = ocspId.getOcspResponderId();
											GeneralizedTime producedAt = ocspId.getProducedAt();
											byte[] responderIdEnc = responderId.getEncoded();
											byte[] producedAtEnc = producedAt.getEncoded();
											String ocspRespHashAlg = null;
											byte[] ocspRespHashBytes = null;
											// If no response hash is present, matching on
											// responder id and producedAt alone is enough.
											if(ocspRespId.getOcspRespHash()!=null){ //ocsp cevap özeti bulunmayabilir
												if(ocspRespId.getOcspRespHash().getSha1Hash().getValue()!=null){
													// This is the OID of SHA-1, so HashFabrikasi.hashAl
													// uses the same algorithm as the SHA-1 field.
													ocspRespHashAlg = "1.3.14.3.2.26";
													ocspRespHashBytes = (byte[])ocspRespId.getOcspRespHash().getSha1Hash().getValue();
												}else{
													OtherHashAlgAndValue ocspOhav = ocspRespId.getOcspRespHash().getHashWithOtherAlg();
													ocspRespHashAlg = (String)ocspOhav.getHashAlgorithm().getalgorithm().getValue();
													ocspRespHashBytes = (byte[])ocspOhav.getHashValue().getValue();
												}
											}
											Iterator ocspIter = ocspValsVec.iterator();
											boolean ocspFound = false;
											while(ocspIter.hasNext()){
												BasicOCSPResponse basicResp = (BasicOCSPResponse)ocspIter.next();
												byte[] tempResponderIdEnc = basicResp.getTbsResponseData().getResponderId().getEncoded();
												byte[] tempProducedAtEnc = basicResp.getTbsResponseData().getProducedAt().getEncoded();
												// Encoded bytes are compared, so both the responder
												// id and producedAt must match bit for bit, not just
												// in meaning.
												if(areByteArraysEqual(responderIdEnc,tempResponderIdEnc)
												   && areByteArraysEqual(producedAtEnc,tempProducedAtEnc)
													){
													if(ocspRespHashAlg!=null){
														byte[] tempResponseHashBytes = HashFabrikasi.hashAl(basicResp.getEncoded(),ocspRespHashAlg);
														if(areByteArraysEqual(ocspRespHashBytes,tempResponseHashBytes)){
															ocspFound = true;
															referenceMatchedValIndexArr[refIndex] = 1;
														}
													}else{
														ocspFound = true;
														referenceMatchedValIndexArr[refIndex] = 1;
													}
													if(ocspFound) break;
												}
											}
											if(!ocspFound){
												if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo));
												escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(99, zincirDogrulamaInfo);
												return 99;
											}
										}
										// refIndex must advance in step with refIter so that slot
										// r stays tied to reference r. Every failure path returns
										// before reaching this line.
										refIndex++;
									}
									
									//buraya kadar hata gelmediyse referanslar ile değerler uyumludur
									if(DogrulamaLog.aktif)DogrulamaLog.logEkle("İptal referansları iptal değerleriyle uyumlu");
			    					// iptal değeri eşleşmeyen sertifika, ocsp-nocheck içermiyorsa ancak
			    					// CRL dağıtım noktası olmayan kendinden imzalı bir sertifika ise kabul edilir
									Certificate siradakiCert = null;
									Vector certsVector = (Vector)certVals.getValue();
									for(int r=0; r<crlOcspRefVec.size(); r++){
										// Maps reference r to a certificate by position: reference
										// 0 to the signer, reference r to certsVector[r-1]. This
										// relies on the references and the certificate values
										// being stored in the same order.
										if(r==0) siradakiCert = signerCert;
										else siradakiCert = (Certificate)certsVector.get(r-1);
										
										if(referenceMatchedValIndexArr[r]!=-1) continue;
										// A certificate with the OCSP no-check extension needs no
										// matched revocation value.
										if(siradakiCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.48.1.5")!=null) continue;
										SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
										sbn.sertifikaYukle(siradakiCert.getEncoded());
										// An unmatched certificate is tolerated only if it has no
										// CRL distribution points and verifies against its own
										// key, that is, it is a self-signed root.
										if(sbn.sertifikaCRLDagitimNoktalariListesiAl()!=null || !SertifikaFabrikasi.verifyCertificate(siradakiCert,siradakiCert)) {
											zincirDogrulamaInfo = siradakiCert.gettbsCertificate().getsubject().getCN();
											escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(107, zincirDogrulamaInfo);
											return 107;
										}
									}
									
			    					//CRL imzaları imzadaki sertifikalar ile doğrulanır
									Iterator crlsIter = crlValsVec.iterator();
									while(crlsIter.hasNext())
									{
										// Every CRL must verify against at least one certificate
										// taken from the signature itself; a single unverifiable
										// CRL fails the whole check with 93.
										Iterator certsIter = certsVec.iterator();
										CertificateList tempCrl =(CertificateList)crlsIter.next();
										boolean crlVerified = false;
										while(certsIter.hasNext())
										{
											if(com.pelnovia.smyy.utils.CRLFabrikasi.verifyCRL(tempCrl,(Certificate)certsIter.next())){
												crlVerified = true;
												break;
											}
										}
										if(!crlVerified) {
											if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(93, zincirDogrulamaInfo));
											escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(93, zincirDogrulamaInfo);
											return 93;
										}
									}
									
									
									//her OCSP cevabının imzacı sertifikası doğrulanmalıdır
									Iterator ocspIter = ocspValsVec.iterator();
									
									// Starts as true so that an empty OCSP list passes. The loop
									// stops at the first response that does not verify.
									boolean ocspVerified = true;
									int certIndex = 1;
									int respvbo = 0;
									Certificate ocspRespCert = null;
									
									while(ocspIter.hasNext())
									{
										certIndex = 1;
										Iterator certsIter = certsVec.iterator();
										BasicOCSPResponse tempResp =(BasicOCSPResponse)ocspIter.next();
										ocspVerified = false;
										respvbo = OCSPFabrikasi.verifyBasicOCSPResponse(tempResp,tsSignTime);
										ocspRespCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(tempResp);
										// The responder certificate is checked against the
										// embedded certificates only if verifyBasicOCSPResponse
										// returned 550. Otherwise ocspVerified stays false and
										// certIndex stays 1, so the error text names the signer.
										if(respvbo==550)
										{
											while(certsIter.hasNext())
											{
												if(SertifikaFabrikasi.verifyCertificate(ocspRespCert,(Certificate)certsIter.next()))
												{
													ocspVerified = true;
													break;
												}
												certIndex++;
											}
										}
										
										if(!ocspVerified) break;
									}
									if(!ocspVerified) {
										zincirDogrulamaInfo = ocspRespCert.gettbsCertificate().getsubject().getCN();
										String hataDetay = "";
										if(certIndex==1) hataDetay = UDIKodlari.getMessageForRevocationCheckResult(respvbo,signerCert,zincirDogrulamaInfo);
										else hataDetay = UDIKodlari.getMessageForRevocationCheckResult(respvbo,(Certificate)certsVec.get(certIndex-1),zincirDogrulamaInfo);
										escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(94, hataDetay);
										return 94;
									}
									
									if(DogrulamaLog.aktif)DogrulamaLog.logEkle("İptal kayıtları üzerindeki imzalar doğrulandı");
									
									
									//iptal kayıtlarının imza zamanında geçerli olup olmadığı denetlenir
									Certificate certToCheck = signerCert;
									boolean certWasValid = false;
									Date crlThisUp = null;
									Date crlNextUp = null;
									Date respTime = null;
									Iterator certsIter = certsVec.iterator();
									// Index -1 stands for the signer certificate; 0..n-1 walk
									// certsVec. certWasValid is never reset inside the loop, so
									// once one certificate is shown valid, later ones pass this
									// check without their own CRL or OCSP evidence.
									for(int i=-1;i<certsVec.size();i++){
										if(i!=-1) certToCheck = (Certificate)certsVec.elementAt(i);
										crlsIter = crlValsVec.iterator();
										while(crlsIter.hasNext()) {
											CertificateList tempCrl =(CertificateList)crlsIter.next();
											if(certToCheck.gettbsCertificate().getissuer().isEqualTo(tempCrl.gettbsCertList().getissuer())){
												// A CRL from the same issuer that lists the
												// certificate fails the whole validation at once
												// with 95, even if another CRL or OCSP answer would
												// clear it.
												if(CRLFabrikasi.isCertificateInCRL(certToCheck,tempCrl)==null){
													// thisUpdate and nextUpdate are cast to UTCTime
													// only; a CRL using GeneralizedTime makes this
													// throw, which the outer catch turns into 91.
													crlThisUp = (Date)((UTCTime)tempCrl.gettbsCertList().getthisUpdate().getValue()).getValue();
													crlNextUp = (Date)((UTCTime)tempCrl.gettbsCertList().getnextUpdate().getValue()).getValue();
													// Only nextUpdate is compared with the signature
													// time; a certificate counts as valid once any CRL
													// from its issuer omits it and was still current at
													// that time.
													if(tsSignTime.before(crlNextUp)){
														certWasValid =true;
													}
												}else{
													zincirDogrulamaInfo = certToCheck.gettbsCertificate().getsubject().getCN();
													if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo));
													escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo);
													return 95;
												}
											}
										}
										if(!certWasValid){
												ocspIter = ocspValsVec.iterator();
												
												while(ocspIter.hasNext())
												{
													BasicOCSPResponse resp = (BasicOCSPResponse)ocspIter.next();
													// Only the first SingleResponse of each OCSP
													// response is checked against certToCheck.
													SingleResponse sinResp = (SingleResponse)resp.getTbsResponseData().getReponses().elementAt(0);
													int certStatus = OCSPFabrikasi.getCertStatusFromSingleResponse(sinResp,certToCheck);
													if(certStatus==560){
														respTime =(Date)resp.getTbsResponseData().getProducedAt().getValue();
														long tslong = tsSignTime.getTime();
														long resplong = respTime.getTime();
														// Accepts a "good" OCSP answer produced up to three
														// minutes before the timestamp, or any time after
														// it. Example: timestamp 12:00:00 accepts producedAt
														// 11:57:01 but rejects 11:57:00.
														if(tslong-3*60*1000<resplong) { // zaman damgası ile OCSP cevabı arasında
																						// 3 dakikalık sapma kabul edilir
															certWasValid =true;
														}
													}else if(certStatus==561){
														respTime =(Date)resp.getTbsResponseData().getProducedAt().getValue();
														// A revoked status only fails when the signature
														// time is after the response's producedAt; a
														// response produced later than the timestamp that
														// reports revocation is ignored here.
														if(tsSignTime.after(respTime)){
															zincirDogrulamaInfo = certToCheck.gettbsCertificate().getsubject().getCN();
															if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo));
															escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(95, zincirDogrulamaInfo);
															return 95;
														}
													}
												}
										}
										if(!certWasValid ){
											zincirDogrulamaInfo = certToCheck.gettbsCertificate().getsubject().getCN();
											if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(96, zincirDogrulamaInfo));
											escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(96, zincirDogrulamaInfo);
											return 96;
										}
									}
									if(DogrulamaLog.aktif)DogrulamaLog.logEkle("Tüm sertifikalar için geçerlilik kayıtları bulundu ve doğrulandı");
									// Captures the log before signature verification, which may
									// reset it. The two parts are joined again below so that the
									// final log holds both.
									String logUntilNow = DogrulamaLog.loguStringOlarakAl();
									
									
									//imzanın kendisi doğrulanır
										//Sertifikaların yüklenmesi
										certsIter = certsVec.iterator();
										while(certsIter.hasNext()) {
											// Loads the embedded certificates into ines so that
											// imzaDogrula can build the signer's chain from the
											// signature's own certificates.
											ines.shsSertifikasiYukle(((Certificate)certsIter.next()).getEncoded());
										}
										int imzaDogSonuc = 97;
										if(ayrikImzaOrijinalVeriDosyaAdi!=null) 
											imzaDogSonuc = ines.imzaDogrula(escXLongImza, ayrikImzaOrijinalVeriDosyaAdi);
										else 
											imzaDogSonuc = ines.imzaDogrula(escXLongImza);
										if(DogrulamaLog.aktif){
											String logImzaDogrulama = DogrulamaLog.loguStringOlarakAl();
											String logTotal = logUntilNow + logImzaDogrulama;
											DogrulamaLog.init();
											DogrulamaLog.logEkle(logTotal);
										}
										// Maps the results of imzaDogrula to this method's codes:
										// 20 gives 90, 21 gives 97, 23 gives 101, and anything
										// else gives 102.
										if(imzaDogSonuc == 20) {
											return 90;
										}else if(imzaDogSonuc == 21) {
											return 97;
										}else if(imzaDogSonuc == 23){
											return 101;
										}else {
											return 102;
										}
		            			}
		            			// Reached when the signature time falls outside the signer
		            			// certificate's validity period.
		            			escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(103, zincirDogrulamaInfo);
		            			return 103;
		            	}else {
			            	if(DogrulamaLog.aktif)DogrulamaLog.logEkle(UDIKodlari.esxlongDogrulamaMesajOku(92, zincirDogrulamaInfo));
			            	return 92;
			            }
		            }else {
		            	escxlongDogrulamaHataMesaji = UDIKodlari.esxlongDogrulamaMesajOku(92, zks.dogrulamaSonucMesajiAl());
						return 92;
		            }
			   }
				return 91;
				 }catch(Exception exc){
	        	// Any runtime problem, such as a null attribute, a cast failure or a hash error,
	        	// is reported as 91 with no message set.
	        	exc.printStackTrace();
				return 91;
			}
         
	    }
}
