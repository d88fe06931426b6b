package com.pelnovia.api.cades;

import com.pelnovia.asn1.Any;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.ltes.CertificateValues;
import com.pelnovia.ltes.CompleteCertificateRefs;
import com.pelnovia.ltes.CompleteRevocationRefs;
import com.pelnovia.ltes.RevocationValues;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.ResponseData;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class UzunDonemliIslemler {
    /**
	 * BTK CAdES Profillerinin tümü için Uzun Dönemli Doğrulama (LTV) işlemlerini gerçekleştirmek için gereken metotları içerir.
	 */
	
    public Vector zdDogrulamaKokleri;
    private int baglantiZamanAsimiSaniyesi;

    /**
	 * BTK Profilleri için, verilen DER kodlu bir sertifikaya ait olan Kök Sertifika İptal Listesini (CRL) otomatik
	 * şekilde bulup indirir ve yükler.
	 * 
	 * @param sertifikaBytes DER kodlu sertifika dosyası
	 * @return Yüklenen CRL dosyasının DER karşılığını döndürür. İşlemin başarısız olması durumunda <code>null</code> döndürür
	 */
    public byte[] sertifikaKokCRLBaglanYukle(byte[] sertifikaBytes) {
        try {
            //Java nesnesini elde et
        	Certificate cert = new Certificate("cert");
    	    cert.decode(sertifikaBytes);
            Certificate shsCert = null;
        	/*
            	Öncelikle verilen sertifikanın bir Kök Sertifikaya imzalı olup olmadığı kontrol edilmelidir
        	*/
            
        	boolean verif = false;
        	for (int i = 0; i < zdDogrulamaKokleri.size(); i++) {
        		verif = SertifikaFabrikasi.verifyCertificate(cert, (Certificate)zdDogrulamaKokleri.elementAt(i));
                if (verif) {
                    shsCert = (Certificate) zdDogrulamaKokleri.elementAt(i);
                    break;
                }
            }
            
            if (!verif){
                //Doğrulama olmadıysa hiç bir işlem yapılmayacak
                return null;
            }//if
        	
            //İmzalayan sertifika kendinden imzalıysa adres verilen sertifikadan, değilse imzalayandan alınır
            Certificate certToGetAddress = null;
            if (SertifikaFabrikasi.verifyCertificate(shsCert, shsCert)) 
            	certToGetAddress = cert;
            else
            	certToGetAddress = shsCert;
            
            //Şimdi, BTK Kök CRLlerin adresini bul
            String kokCrlAdres = null;
            Extensions exts =  certToGetAddress.gettbsCertificate().getextensions();
            
            //CRL Distribution Points uzantısını bul
            Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
            if (crldpExt == null) return null;
            
            kokCrlAdres = crldpExt.getTurkishExplanation();
            
            URL kokCrlURL = new URL(kokCrlAdres);
            HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
            if (baglantiZamanAsimiSaniyesi > 0){
                conn.setConnectTimeout(baglantiZamanAsimiSaniyesi*1000);
                conn.setReadTimeout(baglantiZamanAsimiSaniyesi*1000);
            }//if
            conn.connect();
            
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            for(int r = bis.read(buf); r != -1; r = bis.read(buf))
                bos.write(buf, 0, r);
            bis.close();
            bos.flush();
            byte[] crlBytes = baos.toByteArray();
            bos.close();
            shsSertifikalariIcinCRLYukle(crlBytes);
            
            return crlBytes;
        }catch(Exception exc){
            exc.printStackTrace();
            return null;
        }//catch
    }
    
    /**
	 * Bu metot, BTK Profil P4 profili uygunluk kontrollerini gerçekleştirmek amacıyla dizayn edilmiştir.
	 * Bu metot, yalnızca BTK Profil P4 imzalarını test etmek için kullanılmalıdır.
	 * 
	 * @param imzaBytes imzalı verisinin DER değeri
	 * @return <code>int</code>, imza dosyasının uygunsuz olması durumlarında hataya sebep olan değerleri döndürecektir. İşlem başarılı tamamlanırsa 300 döndürülecektir
	 */
    public int imzaP4UygunlukKontrolu(byte[] imzaBytes) {
        try {
        	//Imzali veriyi al
            SignedData sd = getSignedDataFromSignature(imzaBytes);
            if (sd == null)
                return 25;
            
        	/*---------------------------------
        	İlk SignerInfo elemanı alınır. 
        	Unsigned öznitelikleri içerisinde ZD bilgileri vardır
        	----------------------------------*/
        	SignerInfo sinfo = extractFirstSignerInfoFromSignedData(imzaBytes);
        	/*
        	İmza zaman damgası özniteliğini al
        	*/
        	SignedData tstSignedData = extractTSTSignedDataFromSignerInfo(sinfo);
        	/*
        		İlk önce BTK Politika kontrolleri:
        		imza politikası OID'si, politika belgesi özeti, URL'si ve kullanıcı notu
        	*/
            final String BTK_SUN_IMZA_POLITIKA_OID = "2.16.792.1.61.0.1.5070.3.3.1";
            if (!CMSFabrikasi.getSigPolicyOIDForSignerInfo(sinfo).equals(BTK_SUN_IMZA_POLITIKA_OID))
                return 313;
            //Burada sadece belge özeti kontrolü
            if (!areByteArraysEqual(
                CMSFabrikasi.getPolicyDocumentHashForSignerInfo(sinfo),
                ImzaIslemNesnesi.BTK_PROFIL_PDF_DOKUMAN_OZET))
                return 314;
            String spPolictIdentifiers[] = CMSFabrikasi.getSPURIandUserNotice(sinfo);
            if (spPolictIdentifiers[0] !=null && 
                spPolictIdentifiers[0].equals("http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070331.pdf")){
                //Kullanıcı notunun içerisinde Profil P4 var mı?
                if (spPolictIdentifiers[1]!= null && !spPolictIdentifiers[1].contains("Profil P4"))
                    return 316;
            }//if
            else
                return 315;
            /*İmzalı öznitelikler kontrolü
             * -------------
             * SigningCertificate (v1) özniteliği bulunmamalı,
             * SigningCertificateV2 özniteliği bulunmalı
             */
            if (CMSFabrikasi.imzadaSignedAttributeBul(sinfo, "1.2.840.113549.1.9.16.2.12") !=null)
                return 309;
            if (CMSFabrikasi.imzadaSignedAttributeBul(sinfo, "1.2.840.113549.1.9.16.2.47") ==null)
                return 310;
            
            //İmzacı sertifikasını bul
            Vector certsVec = CMSFabrikasi.getCertificatesFromCMSSignedData(sd);
            Certificate signerCert = CMSFabrikasi.findSignerCertificateForSignerInfo(sinfo, certsVec);
            if (signerCert == null)
                return 312;
        	
        	//İmza zamanını al
        	Date istemciZamani = extractSigningTimeFromCMSSignedData(sd);
        	if(istemciZamani == null) return 301;
        	//ZD zamanını al
            Date zdZamani = TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSignedData);
        	if (zdZamani == null) return 302;
        	//İmza zamanı ZD zamanından sonra olamaz
			if (istemciZamani.compareTo(zdZamani) > 0)
				return 303;
			/*------------------------
        	ZD zamanı imza zamanından 2 saatten fazla sonra mı?
        	------------------------*/
        	if (zdZamani.getTime() - istemciZamani.getTime() > 7200000L) return 303;
        	//ZD imzacısının sertifikasını al
        	Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSignedData);
        	if(tsCert == null) return 304;
        	//ZD içindeki sertifikaları al
        	Vector certsvec = (Vector)tstSignedData.getCertificates().getValue();
        	if (certsvec == null || certsvec.isEmpty()) return 304;
        	//ZD sertifikasını imzalayan sertifikayı bul
        	Certificate issuerCert = null;
        	Iterator iter = certsvec.iterator();
        	while(iter.hasNext()){
        		Certificate tempCert = (Certificate)iter.next();
        		if (SertifikaFabrikasi.verifyCertificate(tsCert, tempCert)){
        			issuerCert = tempCert;
        			break;
        		}//if
        	}//while
        	
        	if (issuerCert == null) return 308;
        	//Şimdi CA'nın CRL'ini bul
        	Vector crlsvec = (Vector)tstSignedData.getCRLs().getValue();
        	if (crlsvec == null || crlsvec.isEmpty()) return 305;
        	CertificateList tsCertCRL = null;
        	Iterator crlIter = crlsvec.iterator();
        	while(crlIter.hasNext()){
        		CertificateList tempCrl = (CertificateList)crlIter.next();
        		if (CRLFabrikasi.verifyCRL(tempCrl, issuerCert)){
        			tsCertCRL = tempCrl;
        			break;
        		}//if
        	}//while
        	if (tsCertCRL == null) return 305;
        	
        	//CRL, ZD zamanında geçerli mi bak
        	if (!CRLFabrikasi.isCRLValidAtGivenDate(tsCertCRL, zdZamani))
        		return 306;
        	//ZD sertifikası CRL üzerinde iptal edilmiş mi bak
        	if (CRLFabrikasi.isCertificateInCRL(tsCert, tsCertCRL) !=null)
        		return 307;
        	/*---------------------------
        	CAdES-X-L iptal değerleri içinde imzacı sertifikası için
        	bir OCSP cevabı bulunmalı
   			---------------------------*/
        	RevocationValues revVals = extractRevocationValuesFromESCXLong(sd);
        	Vector ocspRespVec = revVals.getOCSPVals();
        	if (ocspRespVec == null || ocspRespVec.isEmpty())
        		return 311;
        	boolean ocspRespFoundForSignerCert = false;
        	Iterator ocspIter = ocspRespVec.iterator();
        	while(ocspIter.hasNext()){
        		BasicOCSPResponse tempresp = (BasicOCSPResponse)ocspIter.next();
        		ResponseData respData = tempresp.getTbsResponseData();
        		Vector respVector = respData.getReponses();
        		if (respVector.isEmpty()) continue;
        		SingleResponse singleResp = (SingleResponse)respVector.get(0);
        		int ocspRes = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, signerCert);
        		if (ocspRes !=570) {
        			//İmzacı sertifikası için bir OCSP cevabı bulundu
        			ocspRespFoundForSignerCert = true;
        			break;
        		}//if
        	}//while
        	if (!ocspRespFoundForSignerCert) return 311;
        	return 300;
        }
        catch(Exception exc){
            exc.printStackTrace();
            return 12;
        }//catch
    }
    
    private SignerInfo extractFirstSignerInfoFromSignedData(byte[] cinfoBytes){
        try{
        	SignedData sd = getSignedDataFromSignature(cinfoBytes);
            if (sd == null) return null;
            //Şimdi SignerInfo elemanlarını içeren bloğun ortaya çıkartılması lazım
            Vector sinfosVec = (Vector)sd.getSignerInfos().getValue(); 
        	if (sinfosVec.size() == 0) return null;
        	return (SignerInfo)sinfosVec.elementAt(0);
        }
        catch(Exception exc){
            exc.printStackTrace();
            return null;
        }
    }
    
    private SignerInfo extractLastSignerInfoFromSignedData(SignedData sd){
        try{
        	int numCounterSignatures = ImzaIslemNesnesi.countCounterSignatures(sd);
        	if (numCounterSignatures == 0){
        		Vector sinfosVec = (Vector)sd.getSignerInfos().getValue();
            	if (sinfosVec.size() == 0) return null;
            	return (SignerInfo)sinfosVec.elementAt(0);
        	}//if no counter signature
        	//Stripped imza
        	Vector stripped = ImzaIslemNesnesi.removeLastCounterSignature(sd);
        	byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
            SignerInfo outerSinfo = new SignerInfo("outerSinfo");
            outerSinfo.decode(outerSinfoBytes);
        	return outerSinfo;
        }
        catch(Exception exc){
            exc.printStackTrace();
            return null;
        }
    }
    
    private SignedData extractTSTSignedDataFromSignerInfo(SignerInfo sinfo) {
    	try {
    		UnsignedAttributes unsatts = sinfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0) return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.14")){
                    Any tstAttValAny = (Any)
                        ((Vector) att.getvalues().getValue()).elementAt(0);
                    //Şimdi byte yapısını çöz
                    ContentInfo tstoken =
                            new ContentInfo("tstoken");
                    tstoken.decode(
                            (byte[]) tstAttValAny.getValue());
                    if(!tstoken.getcontentType().getValue().equals(
                            "1.2.840.113549.1.7.2"))
                        return null;
                    byte[] tstSigDataBytes = (byte[])
                            tstoken.getcontent().getValue();
                    SignedData tstSigData =
                            new SignedData("sd");
                    tstSigData.setTaggingMethod(2);
                    tstSigData.setTagClass((byte)0x80);
                    tstSigData.setTagNumber(0);
                    tstSigData.decode(tstSigDataBytes);
                    return tstSigData;
                }//if
            }//for
            return null;
    	}
    	catch(Exception exc) {
    		return null;
    	}
    }
    
    private SignedData extractTSTSignedDataFromEST(byte[] estBytes) {
    	try {
        	SignedData sd = getSignedDataFromSignature(estBytes);
            if (sd == null) return null;
            SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(sd);
            return extractTSTSignedDataFromSignerInfo(lastSignerInfo);
    	}catch(Exception exc) {
    		return null;
    	}
    }
    
    private SignedData extractTSTSignedDataFromTSToken(byte[] tstokenBytes) {
    	try {
    		ContentInfo tstoken =
	                new ContentInfo("tstoken");
	        tstoken.decode(tstokenBytes);
	        if(!tstoken.getcontentType().getValue().equals(
	                "1.2.840.113549.1.7.2"))
	            return null;
	        byte[] tstSigDataBytes = (byte[])
	                tstoken.getcontent().getValue();
	        SignedData tstSigData =
	                new SignedData("sd");
	        tstSigData.setTaggingMethod(2);
	        tstSigData.setTagClass((byte)0x80);
	        tstSigData.setTagNumber(0);
	        tstSigData.decode(tstSigDataBytes);
	        return tstSigData;
    	}catch(Exception exc) {
    		exc.printStackTrace();
    		return null;
    	}
    }
    
    private CompleteCertificateRefs extractCompleteCertRefsFromESC(SignedData escSD){
        try{ 
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.isEmpty())
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                        "1.2.840.113549.1.9.16.2.21")){
                    //Sertifika referanslarını al
                    Any ccRefsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CompleteCertificateRefs ccrefs =
                            new CompleteCertificateRefs("ccrefs");
                    ccrefs.decode((byte[]) ccRefsAttValAny.getValue());
                    return ccrefs;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
            return null;
        }
    }
    
    private CompleteRevocationRefs extractCompleteRevRefsFromESC(SignedData escSD){
        try{
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                        "1.2.840.113549.1.9.16.2.22")){
                    //CRL ve OCSP referanslarını al
                    Any crRefsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CompleteRevocationRefs crrefs = 
                        new CompleteRevocationRefs("crrefs");
                    crrefs.decode((byte[]) crRefsAttValAny.getValue());
                    return crrefs;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private CompleteRevocationRefs extractCompleteRevRefsFromESCWithSignerInfo(SignerInfo lastSignerInfo){
        try{
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                        "1.2.840.113549.1.9.16.2.22")){
                    //CRL ve OCSP referanslarını al
                    Any crRefsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CompleteRevocationRefs crrefs = 
                        new CompleteRevocationRefs("crrefs");
                    crrefs.decode((byte[]) crRefsAttValAny.getValue());
                    return crrefs;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private CertificateValues extractCertificatesFromESCXLong(SignedData escXLongSD){
        try{
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escXLongSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.23")){
                    //Sertifika değerlerini al
                    Any certValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CertificateValues certVals = 
                        new CertificateValues("crrefs");
                    certVals.decode((byte[]) certValsAttValAny.getValue());
                    return certVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private CertificateValues extractCertificatesFromESCXLongWithSignerInfo(SignerInfo lastSignerInfo){
        try{
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.23")){
                    //Sertifika değerlerini al
                    Any certValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    CertificateValues certVals = 
                        new CertificateValues("crrefs");
                    certVals.decode((byte[]) certValsAttValAny.getValue());
                    return certVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private RevocationValues extractRevocationValuesFromESCXLong(SignedData escXLongSD){
        try{
        	SignerInfo lastSignerInfo = extractLastSignerInfoFromSignedData(escXLongSD);
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.24")){
                    //İptal değerlerini (CRL ve OCSP) al
                    Any revValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    RevocationValues revVals = 
                        new RevocationValues("revVals");
                    revVals.decode((byte[]) revValsAttValAny.getValue());
                    return revVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }
    
    private RevocationValues extractRevocationValuesFromESCXLongWithSignerInfo(SignerInfo lastSignerInfo){
        try{
            UnsignedAttributes unsatts = lastSignerInfo.getUnsignedAttributes();
            Vector unsattsVec = (Vector)unsatts.getValue();
            if (unsattsVec == null || unsattsVec.size() == 0)
                return null;
            for(int i = 0; i < unsattsVec.size(); i++){
                Attribute att = (Attribute)unsattsVec.elementAt(i);
                if(((String) att.gettype().getValue()).equals(
                     "1.2.840.113549.1.9.16.2.24")){
                    //İptal değerlerini (CRL ve OCSP) al
                    Any revValsAttValAny = (Any)
                            ((Vector) att.getvalues().getValue()).elementAt(0);
                    RevocationValues revVals = 
                        new RevocationValues("revVals");
                    revVals.decode((byte[]) revValsAttValAny.getValue());
                    return revVals;
                }//if
            }//for
            return null;
        }
        catch(Exception exc){
        	exc.printStackTrace();
            return null;
        }
    }

}
