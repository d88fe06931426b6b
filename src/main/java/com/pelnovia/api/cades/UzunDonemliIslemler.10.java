package com.pelnovia.api.cades;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.RevokedInfo;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.RevokedCertificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class UzunDonemliIslemler {
    public Vector zdDogrulamaKokleri; // zaman damgası doğrulamasında kök olabilecek sertifikalar.
    private Vector sonDogrulamaZincir; // son doğrulamada kullanılan zincir.

    private int ocspSonSorgudaHataKodu;
    private int ocspSonSorgudaIptalNedeni;
    /** OCSP Sorgusunda iptal tarihi bildiriliyorsa burada saklanır. */
    private Date ocspSonSorgudaIptalTarihi;

    private Vector kokCRLVec;

    private int baglantiZamanAsimiSaniyesi;
 
    /**
     * Verilen sertifika için OCSP sorgusu yapar ve basic-response'u byte dizisi halinde döndürür.
     * 
     * @param sertifikaBytes Sertifika bilgileri.
     * */     
    public byte[] sertifikaOCSPSorgusuYapTumCevabiVer(byte[] sertifikaBytes)
    {
    	try
    	{
    		Certificate cert = new Certificate("cert");
    		cert.decode(sertifikaBytes);
    		
    		Certificate issuerCert = null;
    		
    		// No break, so when several roots verify the certificate, the last matching one in the
    		// list becomes the issuer.
    		for (int i=0; i<zdDogrulamaKokleri.size(); i++)
    		{
    			if (SertifikaFabrikasi.verifyCertificate(cert, (Certificate) zdDogrulamaKokleri.elementAt(i)))
    				issuerCert = (Certificate) zdDogrulamaKokleri.elementAt(i);
    		}
    		
    		if (issuerCert == null)
    		{
    			ocspSonSorgudaHataKodu = 552;
    			
    			return null;
    		}
    		
    		// Result layout: element 0 is the status code. With exactly three elements, element 1
    		// holds the raw OCSP response. Otherwise, for status 561, elements 1 and 2 are the
    		// revocation reason and date, and element 3 holds the raw response.
    		Vector sorguSonucVec = ocspSorgusuYapTumCevapGetir (cert, issuerCert, null, baglantiZamanAsimiSaniyesi);
    		int sorguSonuc = ((Integer) sorguSonucVec.elementAt(0)).intValue();
    		
    		if (sorguSonuc==560 || sorguSonuc==561 || sorguSonuc==562)
    		{
    			// 572 marks a query that returned a usable answer. The certificate's actual status
    			// (560, 561, 562) is not kept in the error code.
    			ocspSonSorgudaHataKodu = 572;
    			
    		    if(sorguSonucVec.size() == 3)
    		    {
    		        return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(1)).getEncoded();
    		    }
    		    
    		    // iptal durumunda iptal nedeni ve tarihi saklanır
    		    if (sorguSonuc == 561)
    		    {
    		        ocspSonSorgudaIptalNedeni = ((Integer) sorguSonucVec.elementAt(1)).intValue();
    		        ocspSonSorgudaIptalTarihi = (Date) sorguSonucVec.elementAt(2);
    		    }

    			// Only the BasicOCSPResponse part of the full OCSP response is returned,
    			// re-encoded to bytes.
    			return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(3)).getEncoded();
    		}
    		else
    		{
    			// Any other status from the query becomes the error code and no response is
    			// returned.
    			ocspSonSorgudaHataKodu = sorguSonuc;
    			return null;
    		}   
    		
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		// Any decoding, lookup or network failure, including a root list that was never set,
    		// ends up as 551.
    		ocspSonSorgudaHataKodu = 551;
    		return null;
    	}    	
    }
    
    /**
     * Verilen sertifika için verilen OCSP adresini kullanarak OCSP sorgusu yapar ve basic-response'u byte dizisi halinde döndürür.
     * 
     * @param sertifikaBytes Sertifika bilgileri.
     * @param ocspAdresi OCSP adresi
     * */     
    public byte[] sertifikaOCSPSorgusuYapTumCevabiVer(byte[] sertifikaBytes, String ocspAdresi)
    {
    	try
    	{
    		Certificate cert = new Certificate("cert");
    		cert.decode(sertifikaBytes);
    		
    		Certificate issuerCert = null;
    		
    		for (int i=0; i<zdDogrulamaKokleri.size(); i++)
    		{
    			// The last root in the list that verifies the certificate is used as its issuer.
    			if (SertifikaFabrikasi.verifyCertificate(cert, (Certificate) zdDogrulamaKokleri.elementAt(i)))
    				issuerCert = (Certificate) zdDogrulamaKokleri.elementAt(i);
    		}
    		
    		if (issuerCert == null)
    		{
    			ocspSonSorgudaHataKodu = 552; //sertifikayı imzalayan kök bulunamadı
    			
    			return null;
    		}
    		
    		// Same result layout as the single-argument overload. The given OCSP address is used
    		// instead of passing null.
    		Vector sorguSonucVec = ocspSorgusuYapTumCevapGetir (cert, issuerCert, ocspAdresi, baglantiZamanAsimiSaniyesi);
    		int sorguSonuc = ((Integer) sorguSonucVec.elementAt(0)).intValue();
    		
    		if (sorguSonuc==560 || sorguSonuc==561 || sorguSonuc==562)
    		{
    			ocspSonSorgudaHataKodu = 572;
                
                if(sorguSonucVec.size() == 3)
                {
                    return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(1)).getEncoded();
                }
                
                // iptal durumunda iptal nedeni ve tarihi saklanır
                if (sorguSonuc == 561)
                {
                    ocspSonSorgudaIptalNedeni = ((Integer) sorguSonucVec.elementAt(1)).intValue();
                    ocspSonSorgudaIptalTarihi = (Date) sorguSonucVec.elementAt(2);
                }
                
    			return OCSPFabrikasi.getBasicResponseFromResponse((byte[])sorguSonucVec.elementAt(3)).getEncoded();
    		}
    		else
    		{
    			ocspSonSorgudaHataKodu = sorguSonuc;
    			return null;
    		}            
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		ocspSonSorgudaHataKodu = 551; //beklenmeyen durum
    		return null;
    	}    	
    }
    
    
    /**
     * Verilen bilgiler kullanılarak CRL byte dizisi yüklenir.
     * @param shsCrlDosyasiByteDizisi CRL dosyası
     * @return 11 başarılı, 12 CRL çözümlenemedi
     */
    public int shsSertifikalariIcinCRLYukle(byte[] shsCrlDosyasiByteDizisi)
    {
        try
        {
            CertificateList crl = new CertificateList("crl");
            crl.decode(shsCrlDosyasiByteDizisi);
            
            // Successfully decoded CRLs are only ever appended. Duplicates are kept, and the list
            // is what the chain checks of both verification methods search.
            kokCRLVec.addElement(crl);
        }
        catch (Exception exc)
        {
            // A decode failure leaves the CRL list unchanged.
            return 12;
        }        
        return 11;          
    }
    
    /**
     * Verilen adresten CRL indirilir ve yüklenir.
     * @param shsCrlAdresi CRL adresi 
     * @return indirilen CRL byte dizisi, hata durumunda null
     */
    public byte[] shsSertifikalariIcinAdrestenCRLYukle(String shsCrlAdresi)
    {
        try
        {
            /* Adrese baglanılır, dosya alınır. */
            URL kokCrlURL = new URL(shsCrlAdresi);
            HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
            
            // Timeouts are set only for a positive value, given in seconds. For example, 30
            // becomes 30000 ms. Zero or negative keeps the connection defaults.
            if (baglantiZamanAsimiSaniyesi>0)
            {
                conn.setConnectTimeout(baglantiZamanAsimiSaniyesi*1000);
                conn.setReadTimeout(baglantiZamanAsimiSaniyesi*1000);
            }
            conn.connect();
            BufferedInputStream bis = 
                new BufferedInputStream(conn.getInputStream());
            
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            int r = bis.read(buf);
            while(r != -1) {
                bos.write(buf, 0, r);
                r = bis.read(buf);
            }
            bis.close();
            bos.flush();

            // The array is taken after flush, because bytes still held in the buffered stream
            // would otherwise be missing.
            byte[] crlBytes = baos.toByteArray();
            bos.close();

            // The load result is ignored. Bytes that are not a valid CRL are still returned, but
            // nothing is added to the list.
            shsSertifikalariIcinCRLYukle(crlBytes);
            return crlBytes;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            // Download failures return null and add no CRL.
            return null;
        }        
    }
    
    
    /** 
     * İmzadaki zaman damgasını, zaman damgası sertifikası için verilen OCSP cevabı ile doğrular.
     * 
     * @param zamanDamgaliImza Zaman Damgalı İmza
     * @param ocspCevabi OCSP Cevabı
     * @return 707 zaman damgası geçerli, diğer değerler hata kodu */
    public int imzadakiZamanDamgasiniDogrulaOCSPKullan(byte[] zamanDamgaliImza, byte[] ocspCevabi)
    {
    	try
    	{
            // Both verification methods first run the basic time-stamp check. Any result other
            // than 707 is passed through unchanged.
            int basitDogrulamaSonuc = imzadakiZamanDamgasiniDogrula(zamanDamgaliImza);
            // Önce basit doğrulama yapılır; başarısızsa onun sonucu döndürülür.
            if (basitDogrulamaSonuc!=707)
            	return basitDogrulamaSonuc;
    		
    		/* ZD sertifikasi alınır. */            
            byte[] zdCertBytes = imzadakiZamanDamgasiSertifikasiniOku(zamanDamgaliImza);
            Certificate zdCert = new Certificate("zdCert");
            zdCert.decode(zdCertBytes);

            /* Yanit cozumlenir. ASN decode edilir. */
            BasicOCSPResponse basicResp = new BasicOCSPResponse("basicResp");            
            try
            {
                // 711 is returned both for an undecodable response and for one with no single
                // responses.
                basicResp.decode(ocspCevabi);
            }
            catch (Exception dexc)
            {
                return 711;
            }
            
            /* Yanıt dogrulanır.*/  
            if (OCSPFabrikasi.verifyBasicOCSPResponse(basicResp)!=550)
            {
                return 712;
            }
                  
            /* OCSP yanıtını veren sertifika alınır, kökü bulunur.*/
            Certificate ocspRespCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicResp);
            // The responder certificate must chain up to one of the time-stamp roots. An empty
            // hierarchy means it does not, and 713 is returned.
            Vector ocspZincir = getHierarchyFromSet(ocspRespCert, zdDogrulamaKokleri);
            if (ocspZincir.isEmpty())
            {
                return 713;
            }        
            
            /* Imzalama tarihi karşılaştırması yapılır.*/
            
            Date zdZamani = imzadanZamanDamgasiOku(zamanDamgaliImza);
            Date respTime = OCSPFabrikasi.getResponseTimeFromResponse(basicResp);
            // Fails with 714 when the OCSP response time is earlier than the time-stamp time. A
            // response produced exactly at the time-stamp time passes.
            if (respTime.compareTo(zdZamani)<0)
            {
                return 714;
            }
            
            if (basicResp.getTbsResponseData().getReponses().isEmpty())
            {
                return 711;
            }
            // Yalnızca ilk tekil cevap kullanılır.
            SingleResponse singleResp =
                (SingleResponse) basicResp.getTbsResponseData().getReponses().elementAt(0);
            
            /* OCSP cevabındaki tekil cevaptan ZD sertifikasının durumu alınır. */
            int certOcspStatus = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, zdCert);
            // 570 gives 715 and 562 gives 717. A revoked status, 561, is accepted only with a
            // revocation time that is not before the time-stamp time.
            if (certOcspStatus==570)
            {
                return 715;
            }
            if (certOcspStatus==562) 
            {
                return 717;
            }
            if (certOcspStatus==561)
            {
                RevokedInfo revInfo = singleResp.getCertStatus().getRevokedInfo();
                /* İptal bilgisi yoksa ya da iptal zaman damgası zamanından önceyse doğrulama başarısızdır. */
                if (revInfo==null)
                    return 716;
                Date revokTime = (Date) revInfo.getRevocationTime().getValue();
                // Revocation at or after the time-stamp time is accepted, because the time stamp
                // was made while the certificate was still valid. Only a revocation strictly
                // before the time-stamp time gives 716.
                if (zdZamani.compareTo(revokTime)>0)
                {
                    return 716;
                }
            }
            
            // son doğrulama zincirinin tüm sertifikaları dönülüyor 
            for (int i=0; i<sonDogrulamaZincir.size()-1; i++)
            {
                // bu sertifika için bir crl bulunması gerekiyor.
                boolean siradakiCRLBulundu=false;
                for (int y=0; y<kokCRLVec.size(); y++)
                {
                    // A CRL is a candidate only if it verifies against the next certificate up the
                    // chain, which is taken as the issuer of the current one.
                    if (CRLFabrikasi.verifyCRL(
                            (CertificateList)kokCRLVec.elementAt(y),
                            (Certificate)sonDogrulamaZincir.elementAt(i+1)))
                    {
                        // crl in üretim aralığı alınır
                        
                        // -- crl start 
                        Date crlStart = null;
                        try
                        {
                            // thisUpdate may be encoded as UTCTime or GeneralizedTime. The UTCTime
                            // cast is tried first and a ClassCastException switches to
                            // GeneralizedTime. The same pattern is used for every date read below.
                            UTCTime crlstUTC = (UTCTime)((UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue());
                            crlStart = (Date) crlstUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlstGN = (GeneralizedTime)((GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue());
                            crlStart = (Date) crlstGN.getValue();
                        }
                        
                        // -- crl finish
                        Date crlFinish = null;                    
                        try
                        {
                            UTCTime crlfnUTC = (UTCTime)((UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue());
                            crlFinish = (Date) crlfnUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlfnGN = (GeneralizedTime)((GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue());
                            crlFinish = (Date) crlfnGN.getValue();
                        }
                        
                        
                        // -- sertifikanın bitiş tarihi.
                        Certificate currentCACert = (Certificate)sonDogrulamaZincir.elementAt(i);
                        Date currentCAFinish = null;                    
                        
                        try
                        {
                            UTCTime utc = (UTCTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) utc.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime gtm = (GeneralizedTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) gtm.getValue(); 
                        }
                        
                        // crl sertifikanın geçerlilik süresi içinde üretilmiş ve zaman damgası zamanını kapsıyor olmalı.
                        if (crlStart.compareTo(currentCAFinish)<=0 && crlFinish.compareTo(zdZamani)>=0)
                        {
                            siradakiCRLBulundu=true;

                            /* Bu crl dosyası ile, bu sertifikanın iptal edilip edilmediğini kontrol edelim. */
                            RevokedCertificate revCert = CRLFabrikasi.isCertificateInCRL(
                                    currentCACert, (CertificateList)kokCRLVec.elementAt(y));
    	            
                            if (revCert!=null)
                            {
                            	return 722;
                            }
                            
                            // The first CRL whose window fits decides for this certificate. Other
                            // loaded CRLs for the same issuer are not consulted.
                            break;
                        }
                    }
                }

                // Returns 723 when no loaded CRL verifies or none covers the required window.
                // Loading a CRL for every issuer in the chain is therefore a precondition for 707.
                if (!siradakiCRLBulundu)
                {
                	// zincirdeki sertifika için CRL bulunamamış.
                	return 723;
                }
            }
            
            /* Tüm filtrelerden geçti... */
            return 707;
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		// Any unexpected exception, including missing chain or CRL lists, maps to 25.
    		return 25;
    	}
    }

    /** 
     * Verilen zaman damgalı imzayı CRL içeriğine bakarak doğrular. 
     * 
     * @param zamanDamgaliImza Zaman Damgalı İmza
     * @param crlByteDizisi CRL
     * @return 707 zaman damgası geçerli, diğer değerler hata kodu */
    public int imzadakiZamanDamgasiniDogrulaCRLKullan(byte[] zamanDamgaliImza, byte[] crlByteDizisi)
    {
    	try
    	{
    		int basitDogrulamaSonuc = imzadakiZamanDamgasiniDogrula(zamanDamgaliImza);
            if (basitDogrulamaSonuc!=707)
            	return basitDogrulamaSonuc;
    		
    		/* zd Sertifikasini al. */            
            byte[] zdCertBytes = imzadakiZamanDamgasiSertifikasiniOku(zamanDamgaliImza);
            Certificate zdCert = new Certificate("zdCert");
            zdCert.decode(zdCertBytes);
            
            Date zdZamani = imzadanZamanDamgasiOku(zamanDamgaliImza);
            
            // zamandamgasini imzalayanın sertifikasi zaman damgasi üretilirken geçerli olmak zorunda.
            
            // -- start
            Date certStart = null; 
            
            try
            {
                UTCTime utc = (UTCTime)zdCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                certStart = (Date) utc.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime gtm =  (GeneralizedTime)zdCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                certStart = (Date) gtm.getValue();
            }
            
            // -- finish
            Date certFinish = null; 
            try
            {
                UTCTime utc = (UTCTime)zdCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                certFinish = (Date) utc.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime gtm = (GeneralizedTime)zdCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                certFinish = (Date) gtm.getValue();
            }

            // Both validity bounds are inclusive. A time stamp made exactly at notBefore or
            // notAfter is accepted. Outside that range, 81 is returned.
            if (certStart.compareTo(zdZamani)>0 || certFinish.compareTo(zdZamani)<0)
            {
            	return 81;
            }
            
            CertificateList crl = new CertificateList("crl");            
            try
            {
            	crl.decode(crlByteDizisi);
            }
            catch (Exception dexc)
            {            	
            	// An undecodable CRL gives 718. A CRL that does not verify against element 0 of
            	// the last validation chain gives 719.
            	return 718;
            }

            // CRL, son doğrulama zincirinin ilk sertifikası ile doğrulanır.
            if (!CRLFabrikasi.verifyCRL(crl, (Certificate) sonDogrulamaZincir.elementAt(0)))
            {
            	return 719;
            }
            
            
            Date signerCrlStart = null;
            Date signerCrlFinish = null;

            try
            {
                UTCTime crlstUTC = (UTCTime)((UTCTime)crl.gettbsCertList().getthisUpdate().getValue());
                signerCrlStart = (Date) crlstUTC.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime crlstGN = (GeneralizedTime)((GeneralizedTime)crl.gettbsCertList().getthisUpdate().getValue());
                signerCrlStart = (Date) crlstGN.getValue();
            }
            
            try
            {
                UTCTime crlstUTC = (UTCTime)((UTCTime)crl.gettbsCertList().getnextUpdate().getValue());
                signerCrlFinish = (Date) crlstUTC.getValue();
            }
            catch (ClassCastException ccexc)
            {
                GeneralizedTime crlstGN = (GeneralizedTime)((GeneralizedTime)crl.gettbsCertList().getnextUpdate().getValue());
                signerCrlFinish = (Date) crlstGN.getValue();
            }
            
            
            // crl zaman damgası zamanını kapsamalı.
            if (signerCrlFinish.compareTo(zdZamani)<0)
            {
                return 720;
            }
            
            // ve sertifikanın geçerlilik süresi bitmeden başlamış olmalı.
            if (signerCrlStart.compareTo(certFinish)>0)
            {
                return 720;
            }
            

            /* Bu crl dosyası ile, zamandamgasını imzalayan sertifikanın iptal edilip edilmediğini kontrol edelim. */
            RevokedCertificate revCert = CRLFabrikasi.isCertificateInCRL(
                                            zdCert, crl);
            if (revCert!=null)
            {
                // bulduğumuz iptal bilgisi burada ZD in imzalandığı zamandan önce bir iptal mi? 

                Date revokTime = null;
                
                try
                {
                    revokTime = (Date)((UTCTime)revCert.getRevocationDate().getValue()).getValue();
                }
                catch (ClassCastException castExc)
                {
                    revokTime = (Date)((GeneralizedTime)revCert.getRevocationDate().getValue()).getValue();
                }
                
                // Revocation at or after the time-stamp time is accepted. Only an earlier
                // revocation gives 721.
                if (zdZamani.compareTo(revokTime)>0)
                {
                    return 721;
                }
            }

            // zincirdeki üst sertifikalar yüklenmiş CRL'lerle kontrol edilir.
            for (int i=0; i<sonDogrulamaZincir.size()-1; i++)
            {
                // bu sertifika için bir crl bulunması gerekiyor.
                boolean siradakiCRLBulundu=false;
                for (int y=0; y<kokCRLVec.size(); y++)
                {
                    if (CRLFabrikasi.verifyCRL(
                            (CertificateList)kokCRLVec.elementAt(y),
                            (Certificate)sonDogrulamaZincir.elementAt(i+1)))
                    {
                        // crl in üretim aralığı alınır
                        
                        // -- crl start 
                        Date crlStart = null;
                        try
                        {
                            UTCTime crlstUTC = (UTCTime)((UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue());
                            crlStart = (Date) crlstUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlstGN = (GeneralizedTime)((GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue());
                            crlStart = (Date) crlstGN.getValue();
                        }
                        
                        // -- crl finish
                        Date crlFinish = null;                    
                        try
                        {
                            UTCTime crlfnUTC = (UTCTime)((UTCTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue());
                            crlFinish = (Date) crlfnUTC.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime crlfnGN = (GeneralizedTime)((GeneralizedTime)((CertificateList)kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue());
                            crlFinish = (Date) crlfnGN.getValue();
                        }
                        
                        
                        // -- sertifikanın bitiş tarihi.
                        Certificate currentCACert = (Certificate)sonDogrulamaZincir.elementAt(i);
                        Date currentCAFinish = null;                    
                        
                        try
                        {
                            UTCTime utc = (UTCTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) utc.getValue();
                        }
                        catch (ClassCastException ccexc)
                        {
                            GeneralizedTime gtm = (GeneralizedTime)currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                            currentCAFinish = (Date) gtm.getValue(); 
                        }
                        
                        // crl sertifikanın geçerlilik süresi içinde üretilmiş ve zaman damgası zamanını kapsıyor olmalı.
                        if (crlStart.compareTo(currentCAFinish)<=0 && crlFinish.compareTo(zdZamani)>=0)
                        {
                            siradakiCRLBulundu=true;

                            /* Bu crl dosyası ile, bu sertifikanın iptal edilip edilmediğini kontrol edelim. */
                            RevokedCertificate revCert2 = CRLFabrikasi.isCertificateInCRL(
                                    currentCACert, (CertificateList)kokCRLVec.elementAt(y));
    	            
                            if (revCert2!=null)
                            {
                            	return 722;
                            }
                            
                            // The first fitting CRL settles this chain certificate. Remaining CRLs
                            // are skipped.
                            break;
                        }
                    }
                }

                if (!siradakiCRLBulundu)
                {
                	// zincirdeki sertifika için CRL bulunamamış.
                	return 723;
                }
            }
            
            /* Tüm filtrelerden geçti... */
            return 707;
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    		// Unexpected exceptions map to 25, the same code as in the OCSP variant.
    		return 25;
    	}
    }
    
}
