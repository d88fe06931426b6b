package com.pelnovia.api.cades;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.api.SertifikaZincirIslemleri;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.api.ZincirKontrolSonucu;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.timestamp.MessageImprint;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Vector;

public class UzunDonemliIslemler {

    /**
     * Roots used for timestamp verification. This field is not set anywhere here, so the add and
     * clear methods throw, and verification fails with 704, until a Vector is assigned.
     */
    public Vector zdDogrulamaKokleri;
    private Vector sonDogrulamaZincir;

    //şimdilik doğrulamada sadece bu hash algoritması kullanılıyor
    private String ocspHashAlgoritmasi="2.16.840.1.101.3.4.2.1";

    private static String zincirDogrulamaInfo=null;
    private int zincirDogrulamaHataKodu=0;
    private ZincirKontrolSonucu sonOcspZincirKontrolSonucu;

    /**
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return Zaman Damgasının Seri Numarasını Döndürür
     * Aldığı zaman damgasının serial numarasını döndürür
     */
    public String zamanDamgasiSeriNoOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getSerialNumberOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş zaman damgasının serial numarasını döndürür
     * Sorun çıkarsa null döndürür
     * */
    public String imzadakiZamanDamgasiSeriNoOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getSerialNumberOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     *
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return Zaman Damgasını Yayınlayan Sunucunun URL'ini döndürür
     * Aldığı zaman damgasını bastığı sunucunun URL'ini döndürür
     */
    public String zamanDamgasiSunucuKurumAdiniOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getAuthorityURLOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş zaman damgasını yayınlayan sunucunun URL'ini döndürür
     */
    public String imzadakiZamanDamgasiSunucuKurumAdiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            if (tstSigData == null) {
                return null;
            }

            return TimestampFabrikasi.getAuthorityURLOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return Zaman Damgasını Yayınlayan Sunucunun Sertifikasındaki CN bilgisini döndürür
     *
     */
    public String zamanDamgasiSertifikaAdiniOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            // A null tstSigData, or a token with no certificate, causes an exception here that is
            // turned into null.
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.gettbsCertificate().getsubject().getCN();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş zaman damgasını yayınlayan sunucunun Sertifikasındaki CN bilgisini döndürür
     *
     */
    public String imzadakiZamanDamgasiSertifikaAdiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.gettbsCertificate().getsubject().getCN();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Gömülmüş Zaman Damgasını basan RDH/TSS'in imza Algortiması'nın oid değerini döndürür
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Gömülmüş Zaman Damgasını basan RDH'nın imza Algortiması oid'ini döndürür
     *
     */
    public String imzadakiZamanDamgasiImzaAlgoritmasiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            // There is no null check here. A parse failure surfaces as an exception and the method
            // returns null.
            return TimestampFabrikasi.getSignatureAlgorithmOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     *
     * Gömülmüş zaman damgasının özet algoritmasını döndürür
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return Zaman Damgası içindeki hash algoritmasının oid
     *
     */

    public String imzadakiZamanDamgasiOzetAlgoritmasiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);

            return TimestampFabrikasi.getHashAlgorithmOfTimestamp(tstSigData);

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Zaman Damgasını basan ZDY sertifikasını döndürür
     * (zaman damgası tokeni içerisindeki sertifikayı, byte dizisi olarak döndürür)
     * @param zamanDamgasi: Zaman Damgası Tokeni
     * @return ZDY Sertifikası
     */
    public byte [] zamanDamgasiSertifikasiniOku(byte[] zamanDamgasi) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.getEncoded();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Bir imzaya gömülü durumdaki zaman damgasını basan ZDY sertifikasını döndürür
     * (zaman damgası tokeni içerisindeki sertifikayı, byte dizisi olarak döndürür)
     * sertifikayı DER formatında döndürür.
     *
     * @param zamanDamgaliImza: Zaman Damgalı İmza
     * @return ZDY Sertifikası
     */
    public byte [] imzadakiZamanDamgasiSertifikasiniOku(byte[] zamanDamgaliImza) {
        try {
            SignedData tstSigData = extractTSTSignedDataFromEST(zamanDamgaliImza);
            Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSigData);

            return tsCert.getEncoded();

        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Zaman damgasını doğrulamak için kullanılacak SHS sertifikasını yükler. Bu fonksiyon yuklenmisSHSSertifikalariniTemizle()
     * fonksiyonu ile birlikte de kullanılabilir. Zaman damgası doğrulamada kullanılacak SHS sertifikaları yüklenmemişse
     * doğrulama işlemi başarısız olur.
     * Burada dönen statü kodları fonksiyonun çalışma durumu ile ilgili!
     *
     * @param shsSertifikaDosyasi: Sınıfa ait SHS sertifikası dosyası
     * @return 11: SHS sertifikası yüklendi, 12: Hata oluştu
     */
    public int zamanDamgasiDogrulamaIcinShsSertifikasiEkle(File shsSertifikaDosyasi){
        try{
            FileInputStream fis=new FileInputStream(shsSertifikaDosyasi);
            // available() is taken as the whole file length, and a single read() fills the array.
            // A short read leaves trailing zero bytes and the decode fails with 12.
            byte [] shsCertBytes=new byte[fis.available()];
            fis.read(shsCertBytes);
            fis.close();
            Certificate yeniShsCert=new Certificate("shsCert");
            yeniShsCert.decode(shsCertBytes);
            // Duplicates are not filtered out. Adding the same certificate twice just gives it two
            // entries in the list.
            zdDogrulamaKokleri.addElement(yeniShsCert);
            return 11;
        } catch(Exception exc){
            return 12;
        }
    }

    /**
     * Zaman damgasını doğrulamak için kullanılacak SHS sertifikasını yükler. Bu fonksiyon yuklenmisSHSSertifikalariniTemizle()
     * fonksiyonu ile birlikte de kullanılabilir. Zaman damgası doğrulamada kullanılacak SHS sertifikaları yüklenmemişse
     * doğrulama işlemi başarısız olur.
     * Burada dönen statü kodları fonksiyonun çalışma durumu ile ilgili!
     *
     * @param shsSertifikaByteDizisi: Sınıfa ait SHS sertifikası, byte dizisi olarak
     * @return 11: SHS sertifikası yüklendi, 12: Hata oluştu
     */
    public int zamanDamgasiDogrulamaIcinShsSertifikasiEkle(byte [] shsSertifikaByteDizisi){
        try{
            Certificate yeniShsCert=new Certificate("shsCert");
            yeniShsCert.decode(shsSertifikaByteDizisi);
            zdDogrulamaKokleri.addElement(yeniShsCert);
            return 11;
        } catch(Exception exc){
            return 12;
        }
    }

    /**
     * Imza doğrulamayı yaptıktan sonra belirlediğimiz SHS sertifikaları silmemize yarar.
     */
    public void yuklenmisSHSSertifikalariniTemizle(){
        try{
            // Removes every loaded root. Later verifications then return 710 until new roots are
            // added.
            zdDogrulamaKokleri.clear();
        } catch (Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Zaman Damgasını doğrular, fonksiyon statü kodu döndürür
     * Fonksiyondan dönen hata kodları için UDIKodlari.zamanDamgasiDogrulamaMesajOku
     * fonksiyonunu kullan.
     *
     * @param orijinalVeri: Zaman damgasının alındığı veri
     * @param zamanDamgasi: Zaman Damgası
     * @return Zaman Damgasının doğrulanma sonucunun döndürüldüğü statü kodu
     */
    public int zamanDamgasiDogrula(byte[] orijinalVeri, byte[] zamanDamgasi) {

        try {
            SignedData tstSignedData = extractTSTSignedDataFromTSToken(zamanDamgasi);
            int zdImzaVerifRes = zdUzerindekiImzayiDogrula(tstSignedData);
            // Any code other than 707 from the token check is passed through unchanged, so chain
            // and revocation codes such as 710 and 702 reach the caller.
            if (zdImzaVerifRes != 707) {
                return zdImzaVerifRes;
            }

            MessageImprint mesimp = TimestampFabrikasi.getMessageImprintInTimestamp(tstSignedData);
            // An unsupported hash algorithm is rejected before hashing, so hashAl is never called
            // with it.
            if (!HashFabrikasi.algoritmaDesteklenmeKontrolu((String) mesimp.getHashAlgorithm().getalgorithm().getValue())) {
                return 705;
            }

            // Orijinal verinin hashini al, MessageImprint içindekiyle karşılaştır.
            byte[] hashFromTST = (byte[]) ((byte[]) mesimp.getHashedMessage().getValue());
            byte[] hashOfOriginalData = HashFabrikasi.hashAl(orijinalVeri, (String) mesimp.getHashAlgorithm().getalgorithm().getValue());

            // The imprint must match the hash of the data, using the algorithm named in the token.
            // A mismatch returns 724.
            if (!areByteArraysEqual(hashFromTST, hashOfOriginalData)) {
                return 724;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return 704;
        }

        return 707;

    }


    /**
     * Zaman Damgalı İmzadaki Zaman Damgasını Doğrular
     *
     * Fonksiyondan dönen hata kodları için UDIKodlari.zamanDamgasiDogrulamaMesajOku
     * fonksiyonunu kullan.
     *
     * @param zamanDamgaliImza: Zaman damgalı İmza
     * @return Zaman Damgasının doğrulanma sonucunun döndürüldüğü statü kodu
     */
    public int imzadakiZamanDamgasiniDogrula(byte[] zamanDamgaliImza) {
        try {
            if(DogrulamaLog.aktif){
                DogrulamaLog.init();
                DogrulamaLog.logEkle("Zaman damgası doğrulama başlıyor...");
            }
            //Zaman damgası doğrulama öncesi nesne kontrolü
            SignedData sd = getSignedDataFromSignature(zamanDamgaliImza);
            // 33 is returned only when the signature could not be parsed as SignedData. Any later
            // failure gives 706.
            if (sd == null) {
                return 33;
            }
            // Only the last signer's timestamp is checked. Any other signers are ignored.
            SignerInfo lastSinfo = extractLastSignerInfoFromSignedData(sd);
            SignedData tstSigData = extractTSTSignedDataFromSignerInfo(lastSinfo);

            int zdImzaVerifRes = zdUzerindekiImzayiDogrula(tstSigData);
            if (zdImzaVerifRes != 707) {
                return zdImzaVerifRes;
            }

            MessageImprint mesimp = TimestampFabrikasi.getMessageImprintInTimestamp(tstSigData);
            if (!HashFabrikasi.algoritmaDesteklenmeKontrolu((String) mesimp.getHashAlgorithm().getalgorithm().getValue())) {
                if(DogrulamaLog.aktif){
                    DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(705, null));
                }
                return 705;
            }

            //CAdES için imza değeri üzerinden hash alınır
            byte[] hashFromTST = (byte[]) ((byte[]) mesimp.getHashedMessage().getValue());
            byte[] sigValue = (byte[]) ((byte[]) lastSinfo.getSignature().getValue());
            byte[] hashOfSignatureOctets = HashFabrikasi.hashAl(sigValue, (String) mesimp.getHashAlgorithm().getalgorithm().getValue());

            if (areByteArraysEqual(hashFromTST, hashOfSignatureOctets)) {
                return 707;
            } else {
                if(DogrulamaLog.aktif){
                    DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(724, null));
                }
                return 724;
            }

        } catch (Exception exc) {
            if(DogrulamaLog.aktif){
                DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(706, null));
            }
            return 706;
        }
    }

    /**
     * Checks the timestamp token's own signature, then chains the TSA certificate to the loaded
     * roots and checks revocation along that chain. Returns 707 only when every step passes. Any
     * exception, including from a null token, gives 704.
     */
    private int zdUzerindekiImzayiDogrula(SignedData tstSignedData) {
        try {
            Vector verifRes = TimestampFabrikasi.verifyTimeStampToken(tstSignedData);
            // Element 0 is the verification code. Element 1 is read as the signer certificate only
            // when the code is 707.
            int verifFlag = ((Integer) verifRes.elementAt(0)).intValue();
            if (verifFlag == 707) {
                Certificate tsCert = (Certificate) verifRes.elementAt(1);
                //zdDogrulamaKokleri'nde hiç bir SHS sertifikası yoksa doğrulama yapılamaz
                if(zdDogrulamaKokleri.isEmpty()){
                    if(DogrulamaLog.aktif){
                        DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, null));
                    }
                    // zincirDogrulamaInfo is static, so this message is shared by all instances
                    // and overwritten by the latest failure in any of them.
                    zincirDogrulamaInfo=UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, tsCert.gettbsCertificate().getsubject().getCN());
                    return 710;
                }
                boolean signerCertVerified = false;

                for (int i = 0; i < zdDogrulamaKokleri.size(); i++) {
                    Certificate tempIssuer = (Certificate) zdDogrulamaKokleri.elementAt(i);

                    // This only confirms that some loaded certificate directly signed the TSA
                    // certificate. The full chain is built and checked afterwards by
                    // SertifikaZincirIslemleri.
                    if (SertifikaFabrikasi.verifyCertificate(tsCert, tempIssuer)) {
                        signerCertVerified = true;
                        break;
                    }
                }

                if (signerCertVerified) {

                    SertifikaZincirIslemleri szi = new SertifikaZincirIslemleri();
                    ZincirKontrolSonucu zks = szi.zincirDogrulaVeOlustur(tsCert, zdDogrulamaKokleri);

                    if (zks.dogrulamaSonucuAl() != 0) {
                        zincirDogrulamaInfo=zks.dogrulamaSonucMesajiAl();
                        zincirDogrulamaHataKodu=zks.dogrulamaSonucuAl();
                        return 710; //Sertifika zincirini doğrulayamadım, ya da bir sertifikanın zinciri doğru değil.
                    } else {
                        // Only the first SignerInfo of the token is read. imzaBytes is not used
                        // further here.
                        SignerInfo sinfo = (SignerInfo) ((Vector) tstSignedData.getSignerInfos().getValue()).elementAt(0);
                        byte[] imzaBytes = (byte[]) ((byte[]) sinfo.getSignature().getValue());

                        //Zinciri ifade eden vektörü al
                        sonDogrulamaZincir=zks.kokleBaslayanZincirAl();

                        //Zaman damgasının referans üretim zamanı
                        Date referansZaman = TimestampFabrikasi.getGenerationTimeOfTimestamp(tstSignedData);
                        // Revocation is judged as of the timestamp's generation time, not the
                        // current time. Without that time the check cannot proceed and returns
                        // 706.
                        if (referansZaman == null) {
                            return 706;
                        }

                        //Zaman damgasındaki CRL'leri al
                        Vector crlsvec = (Vector)tstSignedData.getCRLs().getValue();
                        // CRLs carried inside the timestamp token take priority. The online
                        // OCSP/CRL path runs only when the token has none.
                        if((crlsvec==null) || crlsvec.isEmpty()){
                            OCSPFabrikasi ocspIslem=new OCSPFabrikasi();

                            //OCSP doğrulamada SHS imza doğrulayacağı için kökleri yüklemek gerek
                            OCSPFabrikasi.eshsSertifikaListesiYukle(zdDogrulamaKokleri);

                            //OCSP cevap sertifikası da çevrimiçi kontrol edilsin
                            ocspIslem.setCevapSertifikasiCevrimiciKontrol(true);

                            //Zincirdeki her sertifika için önce OCSP, sonuç alınamazsa CRL kontrolü
                            for(int i=sonDogrulamaZincir.size()-1;i>=0;i--){
                                int ocspSonuc=553;
                                if(i>0){
                                    //Normal bir sertifikanın OCSP sorgusu. Önce OCSP dene.
                                    ocspSonuc=ocspIslem.sertifikaOCSPSorgusuYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i-1),ocspHashAlgoritmasi,referansZaman);
                                }
                                else{
                                    //Kök sertifikanın revokasyon kontrolü. Yine OCSP yapmayı deniyoruz
                                    ocspSonuc=ocspIslem.sertifikaOCSPSorgusuYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i),ocspHashAlgoritmasi,referansZaman);
                                }
                                // Only 553 and 554 count as "OCSP gave no answer" and fall back to
                                // CRL. Every other OCSP code except 560 ends the walk with 702.
                                if((ocspSonuc==553)||(ocspSonuc==554)){
                                    //OCSP ile sonuç alınamadı, CRL denenir.
                                    CRLFabrikasi crlIslemleri=new CRLFabrikasi();
                                    int crlSonuc;
                                    if(i>0){
                                        crlSonuc=crlIslemleri.sertifikaCrlKontroluYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i-1),referansZaman);
                                    }
                                    else{
                                        crlSonuc=crlIslemleri.sertifikaCrlKontroluYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i),referansZaman);
                                    }
                                    // 266 passes at every level. 272 passes only for the
                                    // certificate at index 0, so the same 272 on a lower
                                    // certificate fails the check.
                                    if((crlSonuc==266)||((crlSonuc==272)&&(i==0))){
                                        //Yoluna devam
                                    }
                                    else{
                                        //Orada problem var demektir
                                        zincirDogrulamaHataKodu=crlSonuc;
                                        zincirDogrulamaInfo=UDIKodlari.getMessageForRevocationCheckResult(crlSonuc, (Certificate)sonDogrulamaZincir.get(i),null);
                                        return 702;
                                    }
                                }
                                else{
                                    // 560 means this certificate needs no check, and the walk
                                    // moves on to the next one.
                                    if(ocspSonuc==560){
                                        //Bu sertifika için kontrol edilecek bir şey yok, devam
                                    }
                                    else{
                                        //Orada problem var demektir
                                        zincirDogrulamaHataKodu=ocspSonuc;
                                        // The last OCSP chain result is kept only on this failure
                                        // path. Other outcomes leave any value from an earlier
                                        // call in place.
                                        sonOcspZincirKontrolSonucu=OCSPFabrikasi.sonZincirKontrolSonucuAl();
                                        zincirDogrulamaInfo=UDIKodlari.getMessageForRevocationCheckResult(ocspSonuc, (Certificate)sonDogrulamaZincir.get(i),null);
                                        return 702;
                                    }
                                }
                            }
                        }
                        else{
                            //Zaman damgasındaki CRL'lerle kontrol
                            for(int i=sonDogrulamaZincir.size()-1;i>=1;i--){
                                int sonuc=266;
                                CRLFabrikasi crlFab=new CRLFabrikasi();
                                for(int j=0;j<crlsvec.size();j++){
                                    CertificateList siradakiCRL=(CertificateList)crlsvec.get(j);
                                    sonuc=crlFab.crlKontroluYap((Certificate)sonDogrulamaZincir.get(i),(Certificate)sonDogrulamaZincir.get(i-1),siradakiCRL,referansZaman);
                                    // 263 moves on to the next CRL in the token. Any other code
                                    // stops the scan, and that code stands for this certificate.
                                    if(sonuc!=263){
                                        break;
                                    }
                                }
                                // If every CRL returned 263, sonuc stays 263 and the check fails.
                                // Only a result of 266 lets the walk continue.
                                if(sonuc!=266){
                                    zincirDogrulamaHataKodu=sonuc;
                                    zincirDogrulamaInfo=UDIKodlari.getMessageForRevocationCheckResult(sonuc, (Certificate)sonDogrulamaZincir.get(i),null);
                                    return 702; //CRL kontrolünde bir sorun var.
                                }
                            }
                            return 707;
                        }

                        return 707;

                    }
                } else {
                    if(DogrulamaLog.aktif){
                        DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, null));
                    }
                    zincirDogrulamaInfo=UDIKodlari.zamanDamgasiDogrulamaMesajOku(710, tsCert.gettbsCertificate().getsubject().getCN());
                    return 710;
                }

            } else {
                if(DogrulamaLog.aktif){
                    DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(verifFlag, null));
                }
                return verifFlag;
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            if(DogrulamaLog.aktif){
                DogrulamaLog.logEkle(UDIKodlari.zamanDamgasiDogrulamaMesajOku(704, null));
            }
            return 704;
        }
    }

    /**
     * Returns the first element of certSet that verifies leafCert's signature. Returns null for
     * null or empty input, or when nothing matches.
     */
    private static Certificate findIssuerInSet(Certificate leafCert, Vector certSet) {
        if ((leafCert == null) || (certSet == null)) {
            return null;
        }
        if (certSet.size() == 0) {
            return null;
        }

        for (int i = 0; i < certSet.size(); i++) {
            if (SertifikaFabrikasi.verifyCertificate(leafCert, (Certificate) certSet.elementAt(i))) {
                return (Certificate) certSet.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Follows issuers through certSet starting from leafCert, and returns the chain leaf-first,
     * ending at a self-signed certificate. The self-signed certificate is detected when it
     * verifies against an entry with identical encoding. Returns null on null input. Returns an
     * empty Vector when certSet is empty or some link has no issuer.
     */
    private static Vector getHierarchyFromSet(Certificate leafCert, Vector certSet) {
        Vector zincir = new Vector();
        if ((leafCert == null) || (certSet == null)) {
            return null;
        }
        if (certSet.isEmpty()) {
            return zincir;
        } else {

            Certificate kontrolCert = leafCert;
            int issuerIndex = -1;
            // There is no guard against loops. A cycle of cross-signed certificates, with no
            // self-signed entry in the set, keeps this loop running forever.
            while(true){
                boolean verif = false;
                for (int i = 0; i < certSet.size(); i++) {
                    if (SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate) certSet.elementAt(i))) {
                        zincir.addElement(kontrolCert);
                        issuerIndex = i;
                        verif = true;
                        break;
                    }
                }
                if(!verif){
                    zincir.clear();
                    return zincir;
                }
                //kontrolCert'in kendi imzalı olup olmadığı kontrolü
                byte [] kontrolCertBytes=kontrolCert.getEncoded();
                // The issuer is not appended inside the loop. It is added on the next pass, when
                // it becomes kontrolCert and finds its own signer.
                byte [] issuerBytes=((Certificate)certSet.elementAt(issuerIndex)).getEncoded();
                if(areByteArraysEqual(kontrolCertBytes,issuerBytes)){
                    return zincir;
                }
                else{
                    kontrolCert=(Certificate)certSet.elementAt(issuerIndex);
                }
            }

        }
    }




}
