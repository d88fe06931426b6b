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
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Vector;

/**
 * Verifies CMS SignedData signatures against the trusted root certificates in kokSertifikalar and
 * keeps the chain of the last successful verification in sonDogrulamaZincir.
 */
public class HsmImzaIslemNesnesi {

    // Güvenilen kök (ESHS) sertifikalar
    private Vector kokSertifikalar;
    private Vector sonDogrulamaZincir;

    /**
     * CMS SignedData yapısına sahip zarflanmış (expanded) veya ayrık (detached) imzaları doğrulayan metot.
     * <br><br>
     * bCIbytes = imzalı veriyi (ContentInfo) içeren bayt dizisi
     * <br>
     * origData = Ayrık imzada orijinal veriyi içeren bayt dizisi. Zarflanmış imzalarda null gelir.
     * @param bCIbytes
     * @param origData
     * @return Doğrulama sonuç kodu ve, varsa, imzalayan sertifikayı içeren Vector.
     *
     */
    private Vector verifyCMSSignedData(byte[] bCIbytes,byte[] origData){
        try{
            // Element 0 is always an Integer result code, where 20 is success. Once the signer
            // certificate is found, element 1 holds it, except on chain failures (24) and
            // signature-algorithm rejections (25).
            Vector resultVec = new Vector();

            if (DogrulamaLog.aktif) {
                DogrulamaLog.init();
                DogrulamaLog.logEkle("İmza kontrolü başlıyor...");
            }

            // A leading 0x30 0x80 marks a SEQUENCE with indefinite BER length. It is converted to
            // definite-length DER before decoding, and the converted bytes are also what the
            // counter-signature steps below receive.
            if ((bCIbytes[0] == 0x30) && (bCIbytes[1] == (byte)0x80)) {
                bCIbytes = this.convertFromIndefiniteLengthBERToDER(bCIbytes);
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(bCIbytes);

            // Only ContentInfo of type signedData is handled; other types return 25 at once.
            if(!ci.getcontentType().getValue().equals("1.2.840.113549.1.7.2")){

                if (DogrulamaLog.aktif) {
                   DogrulamaLog.logEkle("[X] İmza veri yapısı SignedData içermiyor.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
			}

            byte[] sdBytes = (byte[])ci.getcontent().getValue();
            SignedData sd = new SignedData("sd");
            // SignedData arrives inside the [0] explicit tag of ContentInfo's content, so tagging
            // method 2, class -128 (0x80, context-specific) and number 0 are set before decoding.
            sd.setTaggingMethod(2);
            sd.setTagClass((byte)-128);
            sd.setTagNumber(0);
            sd.decode(sdBytes);


            // Counter signature var mı bakılıyor. Varsa sonuncusu ayrı bir ContentInfo yapısı olarak doğrulanıyor,
            // ardından asıl imza da doğrulanıyor.
            int numCounterSignatures = this.countCounterSignatures(bCIbytes);

            SignerInfo sinfo = null;
            Vector counterResult = null;
            Vector counterZincir = null;
            if(numCounterSignatures > 0){

                // Element 1 of the returned vector is the last counter-signature's SignerInfo
                // bytes and element 2 is the SignerInfo it is attached to.
                Vector lastSigStripped = this.removeLastCounterSignature(bCIbytes);
                byte[] lastSinfoBytes = (byte[])lastSigStripped.elementAt(1);
                SignerInfo lastSinfo = new SignerInfo("lastSinfo");
                lastSinfo.decode(lastSinfoBytes);


                // Son counter signature'ın imzaladığı üst SignerInfo da lazım...
                byte[] parentSinfoBytesForLast = (byte[])lastSigStripped.elementAt(2);
                SignerInfo parentSinfo = new SignerInfo("parentSinfo");
                parentSinfo.decode(parentSinfoBytesForLast);

                // The counter-signature signs the parent SignerInfo's signature value, so that
                // value becomes the content of the new ContentInfo, together with the outer
                // certificate set for finding the counter-signer's certificate.
                byte[] newCinfoBytes = this.putCounterSigInSeparateContentInfo(lastSinfo, (byte[])parentSinfo.getSignature().getValue(), sd.getCertificates());



                // The recursive call fully verifies the last counter-signature as its own
                // SignedData. Any result other than 20 stops here and is returned unchanged, so
                // the outer signature is checked only when the counter-signature passed.
                counterResult = this.verifyCMSSignedData(newCinfoBytes, origData);
                if(((Integer)counterResult.elementAt(0)).intValue() != 20){
                    return counterResult;
                }
                // The recursive call overwrote sonDogrulamaZincir with the counter-signer's chain;
                // it is kept here because the outer verification below overwrites the field again.
                counterZincir = this.sonDogrulamaZincir;
            }
            // Only the first SignerInfo is verified; any other signers in the set are not
            // examined.
            sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);

			// Only SignedData versions 1 and 3 are accepted.
			if(((BigInteger)sd.getCMSVersion().getValue()).intValue() != 1 && ((BigInteger)sd.getCMSVersion().getValue()).intValue() != 3){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza veri yapısında CMS sürümü hatalı.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
			}

			Vector algIdSet = (Vector)sd.getDigestAlgorithms().getValue();
            for(int i=0; i < algIdSet.size();i++){
                if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(((String)((AlgorithmIdentifier)algIdSet.elementAt(i)).getalgorithm().getValue()))){

                    if (DogrulamaLog.aktif) {
                        DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
                    }

                    resultVec.addElement(new Integer(23));
                    return resultVec;
                }
            }

			EncapsulatedContentInfo eci = sd.getEncapContentInfo();
            // The encapsulated content type must be one of the PKCS#7 data, signedData,
            // envelopedData or signedAndEnvelopedData types; anything else yields 25.
            if((!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1"))
                &&
                (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.2"))
                &&
                (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.3"))
                &&
                (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.4")))
            {

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza veri yapısında EncapsulatedContentInfo tipi desteklenmiyor.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
            }

            byte[] origVerifBytes;
            // A null origData means the content is taken from inside the signature. In detached
            // mode the given bytes are hashed and any encapsulated content is ignored.
            if(origData == null){ // Expanded mode için
                origVerifBytes = (byte[])eci.getEncapsulatedContent().getValue();
            }else{ // Detached mode için
                origVerifBytes = origData;
			}
            
            Vector certsvec = (Vector)sd.getCertificates().getValue();
            
            // Result 26 is used both when the certificate set is empty and when no certificate in
            // it matches the signer identifier.
            if((certsvec == null) || (certsvec.size() == 0)){
                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza yapısında sertifika bulunamadı.");
                }

                resultVec.addElement(new Integer(26));
                return resultVec;
            }
            
            int sinfoVer = ((BigInteger)sinfo.getCMSVersion().getValue()).intValue();
            // SignerInfo versions 1 and 3 are the only ones accepted.
            if(sinfoVer != 1 && sinfoVer != 3){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza veri yapısında SignerInfo sürümü hatalı.");
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
            }

            SignerIdentifier signid = sinfo.getSignerIdentifier();            
            Certificate signerCert = null;
            
            IssuerAndSerialNumber iasn = null;
            OctetString keyHash = null;
            
            // Sertifikayı bulmak için
            try{
                // The signer identifier is one of two choices. A failed cast to
                // IssuerAndSerialNumber means it holds the subjectKeyIdentifier octet string
                // instead.
                iasn = (IssuerAndSerialNumber)signid.getValue();
            }catch(ClassCastException cce){
                keyHash = (OctetString)signid.getValue();
            }
            
            if(iasn != null){
                Name signerCertIssuerName = iasn.getissuer();
                ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
                // The serial number is held as raw bytes and is decoded as an ASN.1 INTEGER before
                // it is compared with the certificates' serials.
                serialAsnInt.decode((byte[])iasn.getserialNumber().getValue());
                BigInteger signerCertSerialNo = (BigInteger)serialAsnInt.getValue();

                Iterator iter = certsvec.iterator();
                
                // The loop does not stop at a match, so if several certificates match, the last
                // one in the set wins.
                while(iter.hasNext()){
                    Certificate tempCert = (Certificate)iter.next();
                    Name tempIssuer = tempCert.gettbsCertificate().getissuer();
                    if(signerCertIssuerName.isEqualTo(tempIssuer)){
                        BigInteger tempSerialNo = (BigInteger)tempCert.gettbsCertificate().getserialNumber().getValue();
                        if(signerCertSerialNo.equals(tempSerialNo)){
                            signerCert = tempCert;
                        }
                    }
                }
            }
            
            else if(keyHash != null){
                byte[] subjectKeyIdBytes = (byte[])keyHash.getValue();
                Iterator iter = certsvec.iterator();
                
                while(iter.hasNext()){
                    Certificate tempCert = (Certificate)iter.next();
                    SubjectPublicKeyInfo spki =  tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
                    byte[] subjectPubKeyBytes = (byte[])spki.getsubjectPublicKey().getValue();
                    
                    // The key identifier is matched against the SHA-1 of the subjectPublicKey BIT
                    // STRING contents. An identifier of any other length never matches.
                    MessageDigest sha = MessageDigest.getInstance("SHA-1");
                    byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
                    
                    if(subjectKeyIdBytes.length == tempPubKeyHash.length){
                        boolean match = true;
                        for(int i=0; i < subjectKeyIdBytes.length;i++){
                            if(subjectKeyIdBytes[i] != tempPubKeyHash[i]){
                                match = false;
                                break;
                            }
                        }
                        if(match){
                            signerCert = tempCert;
                        }
                    }
                }
            }
            
            if(signerCert == null){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza sahibi sertifika bulunamadı.");
                }

                resultVec.addElement(new Integer(26));
                return resultVec;
            }
                
            // Güvenilen kök sertifika var mı?
            if(kokSertifikalar.size() == 0){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] Kök sertifika bulunamadı.");
                }

                resultVec.addElement(new Integer(24));
                return resultVec;

            }
            
            boolean signerCertVerified = false;

            if (DogrulamaLog.aktif) {
                  String cn = signerCert.gettbsCertificate().getsubject().getCN();
                  BigInteger serial = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
                  String seriNo = serial.toString();
                  DogrulamaLog.logEkle("İmzalayan sertifika: CN=" + cn + ", Sertifika seri no= " + seriNo);
            }

            // Önce imzalayan sertifikanın doğrudan güvenilen kök sertifikalardan biriyle doğrulanıp doğrulanmadığına bakıyoruz.
            boolean directParentInTrustList = false;
            Certificate directParent = null;
            for (int i=0; i < kokSertifikalar.size(); i++) {
                Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(i);
                // First try: the signer certificate is issued directly by a trusted root, which
                // then becomes the start of the chain.
                if (SertifikaFabrikasi.verifyCertificate(signerCert, tempIssuer)) {
                    directParentInTrustList = true;
                    signerCertVerified = true;
                    directParent = tempIssuer;
                    break;
                }
            }

            // Değilse, veri içindeki sertifikalardan hiyerarşideki en üst yayıncının
            // güvenilen kök sertifikalarla doğrulanıp doğrulanmadığına bakıyoruz.
            if (!directParentInTrustList) {
                // Second try: walk up the embedded certificates to the topmost issuer found in the
                // set and check that one against the trusted roots. If the walk stops at the
                // signer itself, this path does not verify.
                Certificate rootestCertInSet = this.findRootestIssuerInSet(signerCert, certsvec);
                if (rootestCertInSet != null && rootestCertInSet != signerCert) {
                    for (int j=0; j < kokSertifikalar.size(); j++) {
                        Certificate tempIssuer = (Certificate)kokSertifikalar.elementAt(j);
                        if (SertifikaFabrikasi.verifyCertificate(rootestCertInSet, tempIssuer)) {
                            signerCertVerified = true;
                            break;
                        }
                    }
                }
            }

            if (!signerCertVerified) {

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza sahibi sertifika ESHS sertifikalarıyla doğrulanamadı.");
                }

                resultVec.addElement(new Integer(24));
                return resultVec;
            }

            if (directParent == null) {
                // On the second path, the chain is built from the signer's direct issuer in the
                // embedded set. If that lookup yields null, the chain below is expected to come
                // back empty and the result is 24.
                directParent = this.findIssuerInSet(signerCert, certsvec);
            }

            // Doğrulama zinciri güvenilen kök sertifikalar içinden çıkarılıyor
            sonDogrulamaZincir = this.getHierarchyFromSet(directParent, kokSertifikalar);

            if(this.sonDogrulamaZincir != null && this.sonDogrulamaZincir.size() != 0){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("İmza sahibi sertifika ESHS sertifikalarıyla doğrulandı.");

                    for (int i=0; i < this.sonDogrulamaZincir.size(); i++) {
                        Certificate zincirCert = (Certificate)this.sonDogrulamaZincir.elementAt(i);
                        String cn = zincirCert.gettbsCertificate().getsubject().getCN();
                        BigInteger serial = (BigInteger)zincirCert.gettbsCertificate().getserialNumber().getValue();
                        DogrulamaLog.logEkle("ESHS:  CN = " + cn + ", Sertifika Seri No = " + serial.toString(10));
                    }
                }

            }else{

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] ESHS Sertifika zinciri doğrulanamadı.");
                }

                resultVec.addElement(new Integer(24));
                return resultVec;
            }


			if(!ImzaFabrikasi.algoritmaDesteklenmeKontrolu(
				(String)sinfo.getSignatureAlgorithm().getalgorithm().getValue())
                &&
                !sinfo.getSignatureAlgorithm().getalgorithm().getValue().equals("1.2.840.113549.1.1.1")){

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] SignerInfo - signatureAlgorithm alanında beklenmeyen değer: " + sinfo.getSignatureAlgorithm().getalgorithm().getValue());
                }

                resultVec.addElement(new Integer(25));
                return resultVec;
            }
            
            
            // Matematiksel geçerlilik kontrol ediliyor
            byte[] signerSpkiBytes = signerCert.gettbsCertificate().getsubjectPublicKeyInfo().getEncoded();
            
            X509EncodedKeySpec xspec = new X509EncodedKeySpec(signerSpkiBytes);
            // Only RSA public keys are accepted; any other key type makes generatePublic throw,
            // which ends in result 25 through the catch block.
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            PublicKey signerPubKey = keyFac.generatePublic(xspec);

            byte[] sigBytes = (byte[])sinfo.getSignature().getValue();
            SignedAttributes signedAtts = sinfo.getSignedAttributes();
            
            byte[] signedAttsBytes = signedAtts.getEncoded();  

            // Doğrulanacak veri: imzalı öznitelikler, ilk bayt SET etiketi (0x31) yapılarak
            byte[] toBeVerifiedBytes = new byte[signedAttsBytes.length];
            System.arraycopy(signedAttsBytes, 0, toBeVerifiedBytes, 0, signedAttsBytes.length);
            // The DER encoding of SignedAttributes carries the implicit [0] tag it has inside
            // SignerInfo; the signature covers the same bytes under the universal SET tag (0x31).
            // The length and contents stay as they are, so only the first byte is rewritten, on a
            // copy, leaving signedAtts' own encoding untouched.
            toBeVerifiedBytes[0] = 0x31;
            
           
            if(ImzaFabrikasi.verifyPKCS1Signature(sigBytes, signerPubKey, toBeVerifiedBytes)){
                byte[] origDataHash = null;
                
				// The digest algorithm is checked again per SignerInfo, because the
				// SignedData-level digestAlgorithms check does not cover it.
				if(HashFabrikasi.algoritmaDesteklenmeKontrolu(
					(String)sinfo.getDigestAlgorithm().getalgorithm().getValue())){
                    
                    // signedAttributes.messageDigest == origHash mi diye bakıyoruz...
					origDataHash = HashFabrikasi.hashAl(origVerifBytes, (String)sinfo.getDigestAlgorithm().getalgorithm().getValue());

                    boolean signingCertAttExists = false;
                    boolean signingCertAttVerif = false;
                    boolean vfSonuc = false;

					Vector sVec = (Vector)signedAtts.getValue();

                    for(int i=0; i < sVec.size();i++){
						Attribute at = (Attribute)sVec.elementAt(i);
                        if(((String)at.gettype().getValue()).equals("1.2.840.113549.1.9.4")){
                            Vector vVec = (Vector)at.getvalues().getValue();
                            Any ocsAny = (Any)vVec.get(0);
                            OctetString ocs = new OctetString("ocs");
                            ocs.decode((byte[])ocsAny.getValue());
                            
                            byte[] imzalananDataninHashi = (byte[])ocs.getValue();
                            // When messageDigest appears more than once, only the last occurrence
                            // decides vfSonuc. With no messageDigest attribute at all, vfSonuc
                            // stays false and the result is 21.
                            vfSonuc = areByteArraysEqual(imzalananDataninHashi,origDataHash);
                        } // Message Digest
                        else if(((String)at.gettype().getValue()).equals("1.2.840.113549.1.9.16.2.12")){
                            signingCertAttExists = true;
                            Vector vVec = (Vector)at.getvalues().getValue();
                            Any scertAny = (Any)vVec.get(0);
                            SigningCertificate sc = new SigningCertificate("sc");
                            sc.decode((byte[])scertAny.getValue());


                            MessageDigest sha = MessageDigest.getInstance("SHA-1");
                            byte[] signerCertHash = sha.digest(signerCert.getEncoded());
                            
                            // Only the first ESSCertID is compared with the signer certificate;
                            // version 1 always hashes with SHA-1.
                            OctetString certhash = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getCertHash();
                            boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());

                            if (hkSonuc) {

                                GeneralNames gnames = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
                                if (gnames != null && ((Vector)gnames.getValue()).size() > 0) {

                                    GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
                                    Name issname = gname.getDirectoryName();
                                    boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
                                    if (issSonuc) {

                                        CertificateSerialNumber csno = ((ESSCertId)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
                                        BigInteger writtenNo = (BigInteger)csno.getValue();
                                        BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
                                        if (writtenNo.equals(certNo)) {
                                            signingCertAttVerif = true;
                                        }
                                    }
                                }
                                else {
                                    signingCertAttVerif = true;
                                }
                            }
                        } // SigningCertificate
                        else if(((String)at.gettype().getValue()).equals("1.2.840.113549.1.9.16.2.47")){
                            signingCertAttExists = true;
                            Vector vVec = (Vector)at.getvalues().getValue();
                            Any scertAny = (Any)vVec.get(0);
                            SigningCertificateV2 sc = new SigningCertificateV2("sc");
                            sc.decode((byte[])scertAny.getValue());

                            // Version 2 hashes the certificate with the algorithm named in its own
                            // ESSCertIDv2.
                            String hasAlgObjIdStr = (String)((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getHashAlgorithm().getalgorithm().getValue();
                            
                            byte[] signerCertHash = HashFabrikasi.hashAl(signerCert.getEncoded(),hasAlgObjIdStr);
                            OctetString certhash = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getCertHash();
                            boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[])certhash.getValue());
                            if (hkSonuc) {

                                GeneralNames gnames = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
                                if (gnames != null && ((Vector)gnames.getValue()).size() > 0) {
                                    GeneralName gname = (GeneralName)((Vector)gnames.getValue()).elementAt(0);
                                    Name issname = gname.getDirectoryName();

                                    boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
                                    if (issSonuc) {

                                        CertificateSerialNumber csno = ((ESSCertIdv2)sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
                                        BigInteger writtenNo = (BigInteger)csno.getValue();
                                        BigInteger certNo = (BigInteger)signerCert.gettbsCertificate().getserialNumber().getValue();
                                        if (writtenNo.equals(certNo)) {
                                            signingCertAttVerif = true;
                                        }
                                    }
                                }
                                else {
                                    signingCertAttVerif = true;
                                }
                            }
                        } // SigningCertificateV2
                    }

                    if (DogrulamaLog.aktif) {
                        if (!vfSonuc) {
                            DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
                        }
                        else {
                            DogrulamaLog.logEkle("İmza matematiksel olarak doğrulandı.");
                        }
                        if (!signingCertAttExists) {
                            DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
                        }
                        if (!signingCertAttVerif) {
                            DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi doğrulanamadı.");
                        }
                        else {
                            DogrulamaLog.logEkle("İmzalayan sertifika bilgisi doğrulandı.");
                        }
                    }

					// The result is valid only if the content digest matches and a
					// SigningCertificate or SigningCertificateV2 attribute is present and matches
					// the signer certificate. A missing attribute makes an otherwise correct
					// signature come back as 21.
					if(vfSonuc && signingCertAttExists && signingCertAttVerif){

                        if (DogrulamaLog.aktif) {
                            DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
                        }

                        // With a counter-signature present, the overall success result is the
                        // counter-signature's, so its result vector and chain replace the outer
                        // signer's.
                        if (counterResult != null) {
                            this.sonDogrulamaZincir = counterZincir;
                            return counterResult;
                        }

                        resultVec.addElement(new Integer(20));
                        resultVec.addElement(signerCert);
                        return resultVec;
                    }
                    else{

                        if (DogrulamaLog.aktif) {
                            DogrulamaLog.logEkle("[X] Doğrulama Sonucu: İmza geçersiz.");
                        }

                        resultVec.addElement(new Integer(21));
                        resultVec.addElement(signerCert);
                        return resultVec;
                    }
                }
                else{

                    if (DogrulamaLog.aktif) {
                        DogrulamaLog.logEkle("[X] İmzada kullanılan özet algoritması desteklenmiyor.");
                    }

                    resultVec.addElement(new Integer(23));
                    resultVec.addElement(signerCert);
                    return resultVec;
                }
            }
            else{

                if (DogrulamaLog.aktif) {
                    DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
                }

                resultVec.addElement(new Integer(21));
                resultVec.addElement(signerCert);
                return resultVec;
            }
        }catch(Exception exc){
            exc.printStackTrace();

            Vector resultVec = new Vector();

            if (DogrulamaLog.aktif) {
                DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
            }

            resultVec.addElement(new Integer(25));
            return resultVec;
        }
    }


    
}
