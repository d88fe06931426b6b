package com.pelnovia.api.hsm;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.ess.ESSCertId;
import com.pelnovia.ess.ESSCertIdv2;
import com.pelnovia.ess.SigningCertificate;
import com.pelnovia.ess.SigningCertificateV2;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.ImzaFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Vector;

public class HsmImzaIslemNesnesi {

	private Vector kokSertifikalar;
	private Vector sonDogrulamaZincir;

	/**
	 * This method verifies a CMS SignedData signature whose original data is a detached file.
	 * 
	 * @param ciBytes
	 *            signature in itself
	 * @param origDataFilename
	 *            original data filename
	 * @return a Vector whose first element is the result code:
	 *         20 signature verified, the signer certificate follows
	 *         21 signature could not be verified, the signer certificate follows
	 *         23 unsupported digest algorithm (the signer certificate follows once the signer is found)
	 *         24 the signer certificate or its chain could not be verified against the root certificates
	 *         25 invalid or unsupported structure, or an error occurred
	 *         26 no certificate in the structure, or no signer certificate found
	 *         82 original data file not found
	 */
	@SuppressWarnings("unchecked")
    private Vector verifyCMSSignedDataFromFileInput(byte[] ciBytes, String origDataFilename) {
		try {
			Vector resultVec = new Vector();
			if(DogrulamaLog.aktif){
				DogrulamaLog.init();
				DogrulamaLog.logEkle("İmza kontrolü başlıyor...");
			}
			
			//Orijinal veri dosyasını aç
			File origDataFile = new File(origDataFilename);
			//Orijinal veri dosyası var mı diye bak, yoksa DUR!
			if (!origDataFile.exists()){
				if(DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Orijinal veri dosyası bulunamadı.");
				resultVec.addElement(new Integer(82));
				return resultVec;
			}

			//Eğer imza gönderimi indefinite length BER kodlamasına uygun olarak yapılmışsa DER'e çevir.
			if ((ciBytes[0] == 0x30) && (ciBytes[1] == (byte) 0x80)) {
				ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
			}

			ContentInfo ci = new ContentInfo("ci");
			ci.decode(ciBytes);
			//ContentInfo bir SignedData yapısı olmalı. OID kontrolü.
			if (!ci.getcontentType().getValue().equals("1.2.840.113549.1.7.2")) {
				if (DogrulamaLog.aktif)
					DogrulamaLog.logEkle("[X] İmza veri yapısı SignedData içermiyor.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}

			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0);
			sd.decode(sdBytes);

			//SignerInfo dizisi. Şimdilik bir tane SignerInfo olacağından 0. elemanını alıyoruz.
			SignerInfo sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);


			//SignedData yapısının versiyonuna bakılır. Eğer 1 veya 3 değilse HATA!
			if((((BigInteger)sd.getCMSVersion().getValue()).intValue() != 1) && (((BigInteger)sd.getCMSVersion().getValue()).intValue() != 3)){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısında CMS sürümü hatalı.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}


			//SignerInfo içindeki 'digestAlgorithm' SignedData içindeki DigestAlgorithmIDs listesinde yer almalıdır;
			//bu henüz kontrol edilmiyor. Burada yalnızca listedeki algoritmaların desteklenip desteklenmediğine bakılıyor.
			Vector algIdSet = (Vector)sd.getDigestAlgorithms().getValue();
			for(int i = 0; i < algIdSet.size(); i++){
				if(!HashFabrikasi.algoritmaDesteklenmeKontrolu((String)(((AlgorithmIdentifier)algIdSet.elementAt(i)).getalgorithm().getValue()))){
					if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
					resultVec.addElement(new Integer(23));
					return resultVec;
				}
			}


			//EncapsulatedContentInfo alanına bakılır. data, signedData, digestedData veya encryptedData
			//dışında bir şey geldiğinde HATA döndürüyoruz.
			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
			if(!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1") &&
					!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.2") &&
					!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.3") &&
					!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.4")){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısında EncapsulatedContentInfo tipi desteklenmiyor.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}

			//'Certificates' alanını hazırla, içinde sertifika yoksa hata döndür.
			Vector certsvec = (Vector)sd.getCertificates().getValue();
			if((certsvec == null) || (certsvec.size() == 0)){
				//sertifika yok, hata!!
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza yapısında sertifika bulunamadı.");
				resultVec.addElement(new Integer(26));
				return resultVec;
			}			

			//SignerInfo yapısının versiyonuna bakılır. Eğer 1 veya 3 değilse HATA!
			int sinfoVer = ((BigInteger)sinfo.getCMSVersion().getValue()).intValue();
			if((sinfoVer != 1) && (sinfoVer != 3)){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısında SignerInfo sürümü hatalı.");
				resultVec.addElement(new Integer(25));
				return resultVec;
			}

			//SignerInfo yapısı içindeki SignerIdentifier sertifikalardan biriyle tutarlı olmalı!
			//Hiçbiri tutarlı değilse hata döndürmeli ve sertifikayı döndürmemeli!
			SignerIdentifier signid = sinfo.getSignerIdentifier();
			Certificate signerCert = null;
			IssuerAndSerialNumber iasn = null;
			OctetString keyHash = null;
			try{
				iasn = (IssuerAndSerialNumber)signid.getValue();
			}
			catch(ClassCastException cce){
				//issuerAndSerialNumber yerine subjectKeyIdentifier kullanılmış.
				keyHash = (OctetString)signid.getValue();
			}

			if(iasn != null){
				//signerInfo içindeki signerIdentifier 'issuerAndSerialNumber' yapısıymış
				Name signerCertIssuerName = iasn.getissuer();
				ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
				serialAsnInt.decode((byte[])iasn.getserialNumber().getValue());
				BigInteger signerCertSerialNo = (BigInteger)serialAsnInt.getValue();
				Iterator iter = certsvec.iterator();
				//Certificates alanındaki sertifikalar arasında issuer ve seri numarası eşleşen aranıyor.
				while (iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					Name tempIssuer = tempCert.gettbsCertificate().getissuer();
					//İki Name nesnesi equals yerine isEqualTo() ile karşılaştırılıyor.
					if(signerCertIssuerName.isEqualTo(tempIssuer)){
						BigInteger tempSerialNo = (BigInteger)tempCert.gettbsCertificate().getserialNumber().getValue();
						if(signerCertSerialNo.equals(tempSerialNo)){
							//BULUNDU! Bu sertifika imzalayana ait olabilir, verify işlemine soksak iyi olür.
							signerCert = tempCert;
						}
					}
				}//for each sertificate in the Certificates field.
			}//if issuerAndSerialNumber is present
			else if(keyHash != null){
				//signerInfo içindeki signerIdentifier 'subjectKeyIdentifier' yapısıymış.
				//subjectKeyIdentifier, subjectPublicKey BIT STRING değerinin SHA-1 özetiyle karşılaştırılıyor.

				//tek tek diziyi gez
				byte[] subjectKeyIdBytes = (byte[])keyHash.getValue();
				Iterator iter = certsvec.iterator();
				//Certificates alanındaki sertifikalar arasında açık anahtar özeti eşleşen aranıyor.
				while (iter.hasNext()) {
					Certificate tempCert = (Certificate)iter.next();
					SubjectPublicKeyInfo spki = tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
					byte[] subjectPubKeyBytes = (byte[])spki.getsubjectPublicKey().getValue();
					MessageDigest sha = MessageDigest.getInstance("SHA-1");
					byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
					//iki dizinin sayıları eşit mi? Eşit değilse geçelim...
					if(subjectKeyIdBytes.length != tempPubKeyHash.length)
						continue;
					//sayılar eşit, dolayısıyla içerikleri de karşılaştırılabilir...
					boolean match = true;
					for(int i = 0; i < subjectKeyIdBytes.length; i++){
						if (subjectKeyIdBytes[i] != tempPubKeyHash[i]){
							match = false;
							break;
						}
					}//for each byte in the compared arrays
					
					if(match){
						//BULUNDU! Bu sertifika imzalayana ait olabilir, verify işlemine soksak iyi olür.
						signerCert = tempCert;
					}
				}//for each sertificate
			}//subjectKeyIdentifier is present
			
			if(signerCert == null){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza sahibi sertifika bulunamadı.");
				resultVec.addElement(new Integer(26));
				return resultVec;
			}

			//İmza sahibi sertifika belirlendi. Kök sertifikalar yoksa zincir doğrulanamayacağından hata veriyoruz.
			if(kokSertifikalar.size() == 0){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Kök sertifika bulunamadı.");
				resultVec.addElement(new Integer(24));
				return resultVec;
			}
			//Önce imza sahibi sertifikayı doğrudan imzalayan bir kök sertifika var mı bakılır.

			boolean signerCertVerified = false;
			
			if(DogrulamaLog.aktif){
				String CN = signerCert.gettbsCertificate().getsubject().getCN();
				BigInteger serial = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
				String seriNo = serial.toString();
				DogrulamaLog.logEkle("İmzalayan sertifika: CN=" + CN + ", Sertifika seri no= " + seriNo);
			}

			boolean directParentInTrustList = false;
			Certificate directParent = null;
			for(int i = 0; i < kokSertifikalar.size(); i++){
				Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(i);
				if(SertifikaFabrikasi.verifyCertificate(signerCert, tempIssuer)){
					directParentInTrustList = true;
					signerCertVerified = true;
					directParent = tempIssuer;
					break;
				}
			}
			
			//Kök listesinde doğrudan bulunamadıysa, Certificates alanında imza sahibi sertifikadan başlayarak
			//her halka bir üst sertifikayla doğrulanır ve zincirdeki sertifikalar kök sertifikalarla doğrulanmaya çalışılır.
			//İmza sahibi sertifikanın kendisi üst sertifika olarak bu işe dahil edilmez.
			if(!directParentInTrustList){
				Vector zincirAdaylari = new Vector();
				Certificate current = signerCert;
				while(!signerCertVerified){
					Certificate issuerInSet = null;
					for(int k = 0; k < certsvec.size(); k++){
						Certificate tempCert = (Certificate)certsvec.elementAt(k);
						if((tempCert != current) && (tempCert != signerCert) && !zincirAdaylari.contains(tempCert)
								&& SertifikaFabrikasi.verifyCertificate(current, tempCert)){
							issuerInSet = tempCert;
							break;
						}
					}
					if(issuerInSet == null)
						break;
					zincirAdaylari.addElement(issuerInSet);
					if(current == signerCert)
						directParent = issuerInSet;
					for(int j = 0; j < kokSertifikalar.size(); j++){
						Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(j);
						if(SertifikaFabrikasi.verifyCertificate(issuerInSet, tempIssuer)){
							//bulmak istediğimiz tam da buydu! başarılı!
							signerCertVerified = true;
							break;
						}
					}
					current = issuerInSet;
				}
			}

			if(!signerCertVerified){
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza sahibi sertifika ESHS sertifikalarıyla doğrulanamadı.");
				resultVec.addElement(new Integer(24));
				return resultVec;
			}
			
			//Doğrudan üst sertifikadan köke kadar hiyerarşi çıkarılır.
			if(directParent == null){
				//Doğrudan üst sertifika kök listesinde değilse Certificates alanında aranır.
				directParent = findIssuerInSet(signerCert, certsvec);
			}
			sonDogrulamaZincir = getHierarchyFromSet(directParent, kokSertifikalar);
			if((sonDogrulamaZincir == null) || (sonDogrulamaZincir.size() == 0)){
				//ERROR
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] ESHS Sertifika zinciri doğrulanamadı.");
				resultVec.addElement(new Integer(24));
				return resultVec;
			}
			else{
				if (DogrulamaLog.aktif) {
					DogrulamaLog.logEkle("İmza sahibi sertifika ESHS sertifikalarıyla doğrulandı.");
					for(int i=0; i<sonDogrulamaZincir.size(); i++){
						Certificate zincirCert = (Certificate)sonDogrulamaZincir.elementAt(i);
						String CN = zincirCert.gettbsCertificate().getsubject().getCN();
						BigInteger serial =  (BigInteger)zincirCert.gettbsCertificate().getserialNumber().getValue();
						DogrulamaLog.logEkle("ESHS:  CN = " + CN  + ", Sertifika Seri No = " + serial.toString(10));
					}
				}
			}
			
			//"signatureAlgorithm" alanına bakılır. Desteklenen algoritmalardan biri veya rsaEncryption
			//(1.2.840.113549.1.1.1) değil ise hata döndürüyoruz.
			if(!ImzaFabrikasi.algoritmaDesteklenmeKontrolu((String)sinfo.getSignatureAlgorithm().getalgorithm().getValue())){
				if(!sinfo.getSignatureAlgorithm().getalgorithm().getValue().equals("1.2.840.113549.1.1.1")){
					if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] SignerInfo - signatureAlgorithm alanında beklenmeyen değer: " + sinfo.getSignatureAlgorithm().getalgorithm().getValue());
					resultVec.addElement(new Integer(25));
					return resultVec;
				}
			}


			//signer sertifikanın public keyini çıkarıp verification işlemini yapalım şimdi...
			byte[] signerSpkiBytes = (byte[])signerCert.gettbsCertificate().getsubjectPublicKeyInfo().getEncoded();
			X509EncodedKeySpec xspec = new X509EncodedKeySpec(signerSpkiBytes);
			KeyFactory keyFac = KeyFactory.getInstance("RSA");
			PublicKey signerPubKey = keyFac.generatePublic(xspec);

			byte[] sigBytes = (byte[])sinfo.getSignature().getValue();
			
			SignedAttributes signedAtts = sinfo.getSignedAttributes();
			byte[] signedAttsBytes = signedAtts.getEncoded();
			//İmza, signedAttrs alanının EXPLICIT SET OF DER kodlaması üzerinden doğrulanır;
			//bu yüzden ilk bayt SET etiketi (0x31) yapılır.
			byte[] toBeVerifiedBytes = new byte[signedAttsBytes.length];
			System.arraycopy(signedAttsBytes, 0, toBeVerifiedBytes, 0, signedAttsBytes.length);
			toBeVerifiedBytes[0]= 0x31;
			
			if(ImzaFabrikasi.verifyPKCS1Signature(sigBytes, signerPubKey, toBeVerifiedBytes)){//imza doğru
				
				//Orijinal verinin özeti dosyadan parça parça okunarak hesaplanıyor.
				byte[] origDataHash = null;
				if(HashFabrikasi.algoritmaDesteklenmeKontrolu((String)sinfo.getDigestAlgorithm().getalgorithm().getValue())){
					MessageDigest mdig2 = HashFabrikasi.messageDigestNesnesiAl((String)sinfo.getDigestAlgorithm().getalgorithm().getValue());
					int blockSize = 100 * 1024;
					FileInputStream fis = new FileInputStream(origDataFilename);
					int readCount;
					while(true){
						byte[] buffer = new byte[blockSize];
						readCount = fis.read(buffer);
						if(readCount == -1)
							break;
						byte[] hashInput = null;
						if(readCount < blockSize){
							hashInput = new byte[readCount];
							System.arraycopy(buffer, 0, hashInput, 0, readCount);
						}
						else
							hashInput = buffer;

						mdig2.update(hashInput);
					}
					fis.close();
					
					origDataHash = mdig2.digest();
					
					boolean signingCertAttExists = false;
					boolean signingCertAttVerif = false;
					boolean vfSonuc = false;

					//signedAtts İçinde imzalanan verinin hashi yer alıyor mu kontrol edelim. bir de imzalayanlarla ilgili bir takım 
					//sertifika özelliği de.
					Vector sVec = (Vector)signedAtts.getValue();
					for(int i=0 ; i<sVec.size(); i++){
						//messageDigest özniteliği ise içindeki özet orijinal verinin özetiyle karşılaştırılır.
						Attribute at = (Attribute)sVec.elementAt(i);
						if(((at.gettype().getValue())).equals("1.2.840.113549.1.9.4")){
							Vector vVec = (Vector)at.getvalues().getValue();
							Any ocsAny = (Any)vVec.get(0);
							OctetString ocs = new OctetString("ocs");
							ocs.decode((byte[])ocsAny.getValue());
							byte[] imzalananDataninHashi = (byte[])ocs.getValue();
							vfSonuc = areByteArraysEqual(imzalananDataninHashi, origDataHash);
						}
						else if((((at.gettype().getValue())).equals("1.2.840.113549.1.9.16.2.12"))){
							//imzalayan sertifika (signingCertificate) özniteliği var, onu parse edelim bakalım...
							signingCertAttExists = true;
							Vector vVec = (Vector)at.getvalues().getValue();
							Any scertAny = (Any)vVec.get(0);
							SigningCertificate sc = new SigningCertificate("sc");
							sc.decode((byte[])scertAny.getValue());
							MessageDigest sha = MessageDigest.getInstance("SHA-1");
							byte[] signerCertHash = sha.digest(signerCert.getEncoded());
							OctetString certhash = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getCertHash();
							boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());
							if(hkSonuc){
								GeneralNames gnames = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
								if(gnames != null && ( ((Vector)gnames.getValue()).size() > 0 )){
									GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
									Name issname = (Name)gname.getDirectoryName();
									boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
									
									if(issSonuc){
										CertificateSerialNumber csno = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
										BigInteger writtenNo = (BigInteger)csno.getValue();
										BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber ().getValue();
										if(writtenNo.equals(certNo))
											signingCertAttVerif = true;
									}
								}
								else
									signingCertAttVerif = true;
							}
						}
						else if((((at.gettype().getValue())).equals("1.2.840.113549.1.9.16.2.47"))){
							//imzalayan sertifika V2 özniteliği var, içinde belirtilen özet algoritmasıyla kontrol edelim.
							signingCertAttExists = true;
							Vector vVec = (Vector)at.getvalues().getValue();
							Any scertAny = (Any)vVec.get(0);
							SigningCertificateV2 sc = new SigningCertificateV2("sc");
							sc.decode((byte[])scertAny.getValue());

							String hasAlgObjIdStr = (String)((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getHashAlgorithm().getalgorithm().getValue();

							byte[] signerCertHash = HashFabrikasi.hashAl(signerCert.getEncoded(), hasAlgObjIdStr);
							OctetString certhash = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getCertHash();
							boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());
							if(hkSonuc){
								GeneralNames gnames = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
								if(gnames != null && ( ((Vector)gnames.getValue()).size() > 0 )){
									GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
									Name issname = (Name)gname.getDirectoryName();
									boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
									
									if(issSonuc){
										CertificateSerialNumber csno = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
										BigInteger writtenNo = (BigInteger)csno.getValue();
										BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber ().getValue();
										if(writtenNo.equals(certNo))
											signingCertAttVerif = true;
									}
								}
								else
									signingCertAttVerif = true;
							}
						}
					}
					if(DogrulamaLog.aktif){
						if(!vfSonuc) DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
						else DogrulamaLog.logEkle("İmza matematiksel olarak doğrulandı.");
						
						if(!signingCertAttExists) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
						if(!signingCertAttVerif) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi doğrulanamadı.");
						else DogrulamaLog.logEkle("İmzalayan sertifika bilgisi doğrulandı.");
					}

					//imzalayan sertifika özniteliği varsa doğrulanmış olmalı; yoksa yalnızca vfSonuc kullanılır.
					if(vfSonuc && ((signingCertAttExists && signingCertAttVerif) || (!signingCertAttExists))) {
						if (DogrulamaLog.aktif) DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
						resultVec.addElement(new Integer(20));
						resultVec.addElement(signerCert);
						return resultVec;
					}
					else{
						if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Doğrulama Sonucu: İmza geçersiz.");
						resultVec.addElement(new Integer(21));
						resultVec.addElement(signerCert);
						return resultVec;
					}
				}
				else{
					if(DogrulamaLog.aktif)DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
					resultVec.addElement(new Integer(23));
					resultVec.addElement(signerCert);
					return resultVec;
				}
			}
			else{
				if (DogrulamaLog.aktif){
					DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
				}
			}
			if(DogrulamaLog.aktif)DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
			resultVec.addElement(new Integer(21));
			resultVec.addElement(signerCert);
			return resultVec;
		} catch (Exception exc) {
			exc.printStackTrace();
			if (DogrulamaLog.aktif) DogrulamaLog.logEkle("" + "[X] Doğrulama sırasında hata oluştu.");
			Vector resultVec = new Vector();
			resultVec.addElement(new Integer(25));
			return resultVec;
		}
	}

}
