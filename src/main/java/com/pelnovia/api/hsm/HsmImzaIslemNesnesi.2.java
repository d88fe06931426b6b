package com.pelnovia.api.hsm;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.CRLReason;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.RevokedCertificate;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Vector;

public class HsmImzaIslemNesnesi {

    private int slotIndeks = 0;
    private int status;

    private Certificate shsCert;
    private Certificate karttakiSertifika;

    private AkilliKarttakiSertifika[] tumSertifikalar;
    private int secilenSertifikaIndex;

    private Vector kokSertifikalar;
    private int crlSonKontroldeIptalNedeni;
    private Date crlSonKontroldeIptalTarihi;
    private Vector sonDogrulamaZincir;
    
    private String imzaHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
    private String tbsDataMimeType = null;
    private String imzaProfili = null; 
    private String imzaProfilDokumaniURLAdresi = null; 
    private String imzaSahibiUlke = null;
    private String imzaSahibiSehir = null;
    private String commitmentTypeOIDStr = null; 
    private byte[] contentIdBytes = null; 
    private byte[] contentTSTBytes = null; 
    private String ocspHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
    
    private Date disaridanVerilenImzaZamani = null;
    
    public int hsmdekiSertifikaCRLKontroluYap(File crlDosyasi) {
        // Status 0, 1 and 2 are rejected here and root certificates must be loaded first; both
        // cases return 13, so a caller cannot tell them apart from the code alone.
        if (this.status == 0 || this.status == 1 || this.status == 2) {return 13;}
        if (this.kokSertifikalar == null || this.kokSertifikalar.size() == 0) {return 13;}
        if (this.karttakiSertifika == null) {return 16;}
        
        if (!crlDosyasi.exists()) {
            return 260;
        }
        else {
            CertificateList crl = new CertificateList("crl");
            byte[] crlBytes = null;
            try {
                FileInputStream fis = new FileInputStream(crlDosyasi);
                // available() is taken as the whole file length and a single read() fills the
                // buffer; a short read would leave trailing zero bytes that then fail decoding and
                // return 261.
                crlBytes = new byte[fis.available()];
                fis.read(crlBytes);
                fis.close();
            }
            catch (Exception exc) {
                // A failure to open or read the file is reported with the same code as a missing
                // file, 260.
                return 260;
            }
            try {
                crl.decode(crlBytes);
                boolean verif = false;
                // The first root certificate that verifies the card certificate becomes shsCert;
                // the later steps only check against that one, even when another entry could also
                // verify.
                for (int i=0;i<this.kokSertifikalar.size();i++) {
                    verif = SertifikaFabrikasi.verifyCertificate(this.karttakiSertifika,
                                                                 (Certificate)this.kokSertifikalar.elementAt(i));
                    if (verif) {
                        this.shsCert = (Certificate)this.kokSertifikalar.elementAt(i);
                        break;
                    }
                }
                if (verif) {
                    // A chain must be buildable from shsCert within the same set; if it comes back
                    // empty, 262 is returned just as when no issuer verified.
                    this.sonDogrulamaZincir = getHierarchyFromSet(this.shsCert, this.kokSertifikalar);
                    if (this.sonDogrulamaZincir.size() == 0) {
                        return 262;
                    }
                    
                    // crl sertifikamıza ait mi kontrolu yapılıyor
                    if (!crl.gettbsCertList().getissuer().isEqualTo(this.shsCert.gettbsCertificate().getsubject())) {
                        return 263;
                    }
                    // crl imzası dogrulaniyor
                    if (!CRLFabrikasi.verifyCRL(crl, this.shsCert)) {
                        return 264;
                    }
                    // certificate listede var mi kontrol ediliyor
                    RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(this.karttakiSertifika, crl);
                    // Not listed means not revoked: the reason is reset to 0 and the date to null,
                    // so stale values from an earlier check do not survive, and 266 is returned.
                    if (revcert == null) {
                        this.crlSonKontroldeIptalNedeni = 0;
                        this.crlSonKontroldeIptalTarihi  = null;
                        return 266;
                    }
                    else {
                        // The revocation date may come as GeneralizedTime or UTCTime; the cast is
                        // tried first and the ClassCastException falls through to the UTCTime
                        // form.
                        try {
                            this.crlSonKontroldeIptalTarihi = (Date)((GeneralizedTime)revcert.getRevocationDate().getValue()).getValue();
                        }
                        catch (ClassCastException ccexc) {
                            this.crlSonKontroldeIptalTarihi = (Date)((UTCTime)revcert.getRevocationDate().getValue()).getValue(); 
                        }
                        Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
                        if (extReas != null) {
                            CRLReason crlReas = new CRLReason();
                            crlReas.decodeExtVal((byte [])extReas.getextnValue().getValue());
                            this.crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
                            return 267;
                        }
                        this.crlSonKontroldeIptalNedeni = 0;
                        return 267;
                    }
                }
                else { // eger shs dogrulanamamış ise shs sertifika zinciri bulunamamış demektir
                    return 262;
                }
            }
            catch (Exception exc) {
                return 261;
            }
        }
    }

    /**
     * Same CRL check as the one-argument form, but it uses the card certificate whose id matches
     * sertifikaId. As a side effect it sets secilenSertifikaIndex, which the id-based signing
     * methods depend on.
     */
    public int hsmdekiSertifikaCRLKontroluYap(File crlDosyasi, byte [] sertifikaId) {
        if (this.status == 0 || this.status == 1 || this.status == 2) {return 13;}
        if (this.kokSertifikalar == null || this.kokSertifikalar.size() == 0) {return 13;}
        
        // The index is reset before searching, so a failed lookup leaves -1 and blocks the
        // id-based signing methods as well. With duplicate ids the loop keeps the last match.
        // tumSertifikalar must already be loaded, or this line throws.
        this.secilenSertifikaIndex = -1;
        for (int i=0; i<this.tumSertifikalar.length; i++) {
            if (areByteArraysEqual(sertifikaId, this.tumSertifikalar[i].getIdBytes())) {
                this.secilenSertifikaIndex = i;
            }
        }
        if (this.secilenSertifikaIndex == -1) {return 16;}
        
        
        if (!crlDosyasi.exists()) {
            return 260;
        }
        else {
            CertificateList crl = new CertificateList("crl");
            byte[] crlBytes = null;
            try {
                FileInputStream fis = new FileInputStream(crlDosyasi);
                crlBytes = new byte[fis.available()];
                fis.read(crlBytes);
                fis.close();
            }
            catch (Exception exc) {
                return 260;
            }
            try {
                crl.decode(crlBytes);
                boolean verif = false;
                for (int i=0;i<this.kokSertifikalar.size();i++) {
                    verif = SertifikaFabrikasi.verifyCertificate(this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate(),
                                                                 (Certificate)this.kokSertifikalar.elementAt(i));
                    if (verif) {
                        this.shsCert = (Certificate)this.kokSertifikalar.elementAt(i);
                        break;
                    }
                }
                if (verif) {
                    this.sonDogrulamaZincir = getHierarchyFromSet(this.shsCert, this.kokSertifikalar);
                    if (this.sonDogrulamaZincir.size() == 0) {
                        return 262;
                    }
                    
                    // crl sertifikamıza ait mi kontrolu yapılıyor
                    if (!crl.gettbsCertList().getissuer().isEqualTo(this.shsCert.gettbsCertificate().getsubject())) {
                        return 263;
                    }
                    // crl imzası dogrulaniyor
                    if (!CRLFabrikasi.verifyCRL(crl, this.shsCert)) {
                        return 264;
                    }
                    // certificate listede var mi kontrol ediliyor
                    RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate(), crl);
                    if (revcert == null) {
                        this.crlSonKontroldeIptalNedeni = 0;
                        this.crlSonKontroldeIptalTarihi  = null;
                        return 266;
                    }
                    else {
                        try {
                            this.crlSonKontroldeIptalTarihi = (Date)((GeneralizedTime)revcert.getRevocationDate().getValue()).getValue();
                        }
                        catch (ClassCastException ccexc) {
                            this.crlSonKontroldeIptalTarihi = (Date)((UTCTime)revcert.getRevocationDate().getValue()).getValue(); 
                        }
                        Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
                        if (extReas != null) {
                            CRLReason crlReas = new CRLReason();
                            crlReas.decodeExtVal((byte [])extReas.getextnValue().getValue());
                            this.crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
                            return 267;
                        }
                        this.crlSonKontroldeIptalNedeni = 0;
                        return 267;
                    }
                }
                else { // eger shs dogrulanamamış ise shs sertifika zinciri bulunamamış demektir
                    return 262;
                }
            }
            catch (Exception exc) {
                return 261;
            }
        }
    }

    /**
     * Reads the slot's certificate and caches it in karttakiSertifika; that field is cleared only
     * when the status is outside 3..5, not when the read fails.
     */
    private Certificate hsmdenSertifikaOku() {
        try {
            if (this.status == 3 || this.status == 4 || this.status == 5) {
                byte [] certBytes = Smartcard.readCertificate(this.slotIndeks);
                if (certBytes == null) {return null;}
                this.karttakiSertifika = new Certificate("cert");
                this.karttakiSertifika.decode(certBytes);
                return this.karttakiSertifika;
            }
            else {
                this.karttakiSertifika = null;
                return null;
            }
        }
        catch (Exception exc) {
            return null;
        }
    }

    private void hsmdenTumSertifikalariOku() {
        try {
            if (this.status == 3 || this.status == 4 || this.status == 5) {
                // The first certificate read from the card becomes the default karttakiSertifika;
                // with an empty array the previous default is left unchanged.
                this.tumSertifikalar = Smartcard.readAllCertificates(this.slotIndeks);
                if (this.tumSertifikalar.length > 0) {
                    this.karttakiSertifika = this.tumSertifikalar[0].getCertificate();
                }
            }
            else {
                this.tumSertifikalar  = null;
                this.karttakiSertifika = null;
            }
        }
        catch (Exception exc) {
            // On any read error both fields are cleared, so later id lookups fail with 16 instead
            // of using stale data.
            this.tumSertifikalar    = null;
            this.karttakiSertifika = null;
        }
    }

    /**
     * Only the five listed OIDs are accepted. On rejection the current algorithm is kept and false
     * is returned; a null argument throws.
     */
    public boolean imzaOzetAlgoritmasiBelirle(String algoritmaOID) {
        if (algoritmaOID.equals("2.16.840.1.101.3.4.2.1") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.4") ||
            algoritmaOID.equals("1.0.10118.3.0.55") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.2") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.3")) {
            this.imzaHashAlgoritmasi = algoritmaOID;
            return  true;
        }
        else {
            return false;
        }
    }

    public boolean ocspOzetAlgoritmasiBelirle(String algoritmaOID) {
        if (algoritmaOID.equals("2.16.840.1.101.3.4.2.1") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.4") ||
            algoritmaOID.equals("1.0.10118.3.0.55") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.2") ||
            algoritmaOID.equals("2.16.840.1.101.3.4.2.3")) {
            this.ocspHashAlgoritmasi = algoritmaOID;
            return true; 
        }
        else {
            return false;
        }
    }

    public void imzalanacakVeriTipiBelirle(String veriTipi) {
        this.tbsDataMimeType = veriTipi;
    }

    public void imzaProfiliBelirle(String profilOid) {
        this.imzaProfili = profilOid;
        // Only these three profile OIDs have a document address set. Any other profile keeps
        // whatever address an earlier call stored, so the two fields can drift apart.
        if (profilOid.equals("2.16.792.1.61.0.1.5070.3.1.1")){
            this.imzaProfilDokumaniURLAdresi = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070311.pdf";
        }else if (profilOid.equals("2.16.792.1.61.0.1.5070.3.2.1")){
            this.imzaProfilDokumaniURLAdresi = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070321.pdf";
        }else if (profilOid.equals("2.16.792.1.61.0.1.5070.3.3.1")){
            this.imzaProfilDokumaniURLAdresi = "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070331.pdf";
        }
    }

    public void imzaSahibiUlkeBelirle(String ulke) {
        this.imzaSahibiUlke = ulke;
    }

    public void imzaSahibiSehirBelirle(String sehir) {
        this.imzaSahibiSehir = sehir;
    }

    public void sorumlulukTipiBelirle(String sorumlulukTipiOid) {
        this.commitmentTypeOIDStr = sorumlulukTipiOid;
    }

    public void icerikTanimlayiciVeriBelirle(byte [] icerikTanimlayici) {
        this.contentIdBytes = icerikTanimlayici;
    }

    public void icerikZamanDamgasiEkle(byte [] icerikZamanDamgasi) {
        this.contentTSTBytes = icerikZamanDamgasi;
    }

    public void imzaZamaniDisaridanBelirle(Date imzaZamani) {
        this.disaridanVerilenImzaZamani = imzaZamani;
    }

    /**
     * The text is signed as UTF-8 bytes and the encoded result is returned as Base64; null means
     * the status is not 5 or signing failed.
     */
    public String hsmdeImzala(String imzalanacakVeri, boolean veriyiSonucaEkle){
        try {
            if (this.status != 5) {return null;}
            byte [] sonucBytes = hsmdeImzala(imzalanacakVeri.getBytes("UTF-8"), veriyiSonucaEkle);
            if (sonucBytes == null) {return null;}
            return new Base64().encodeToString(sonucBytes, false);
        }
        catch (Exception exc) {
            return null;
        }
    }
    
    /**
     * Status 5 is the only state in which signing is allowed. The certificate is re-read from the
     * slot each time and passed with a null certificate id, and every optional attribute set
     * through the setter methods is included.
     */
    public byte[] hsmdeImzala(byte [] imzalanacakVeri, boolean veriyiSonucaEkle) {
        try {
            if (this.status != 5) {return null;}
            Certificate cert = hsmdenSertifikaOku();
            ContentInfo cinfo = formCMSSignedData(imzalanacakVeri, cert, veriyiSonucaEkle, null, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            return null;
        }
    }

    public String hsmdeImzala(String imzalanacakVeri, 
                              boolean   veriyiSonucaEkle, 
                              byte [] sertifikaId) {
        try {
            if (this.status != 5) {return null;}
            byte [] sonucBytes = hsmdeImzala(imzalanacakVeri.getBytes("UTF-8"), veriyiSonucaEkle, sertifikaId);
            if (sonucBytes == null) {return null;}
            return new Base64().encodeToString(sonucBytes, false);
        }
        catch (Exception exc) {
            return null;
        }
    }

    /**
     * This works only after the id-based CRL check has picked secilenSertifikaIndex. The id is
     * compared again, so signing with a different id than the one that was checked returns null.
     */
    public byte[] hsmdeImzala(byte [] imzalanacakVeri, 
                              boolean   veriyiSonucaEkle, 
                              byte [] sertifikaId) {
        try {
            if (this.status != 5 || this.secilenSertifikaIndex == -1) {return null;}
            // id doğrulanıyor
            if (!areByteArraysEqual(sertifikaId, this.tumSertifikalar[this.secilenSertifikaIndex].getIdBytes())) {
                return null;
            }
            Certificate cert = this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate();
            ContentInfo cinfo = formCMSSignedData(imzalanacakVeri, cert, veriyiSonucaEkle, sertifikaId, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            return null;
        }
    }

    public byte[] hsmdeDosyaImzala(String dosyaAdi) {
        try {
            if (this.status != 5) {return null;}
            Certificate cert = hsmdenSertifikaOku();
            ContentInfo cinfo = formCMSSignedDataFromFileInput(dosyaAdi, cert, null, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            // Unlike the other signing paths, this one also prints the stack trace before
            // returning null.
            exc.printStackTrace();
            return null;
        }
    }

    public byte[] hsmdeDosyaImzala(String dosyaAdi, byte[] sertifikaId) {
        try {
            if (this.status != 5 || this.secilenSertifikaIndex == -1) {return null;}
            // id doğrulanıyor
            if (!areByteArraysEqual(sertifikaId, this.tumSertifikalar[this.secilenSertifikaIndex].getIdBytes())) {
                return null;
            }
            Certificate cert = this.tumSertifikalar[this.secilenSertifikaIndex].getCertificate();
            ContentInfo cinfo = formCMSSignedDataFromFileInput(dosyaAdi, cert, sertifikaId, this.imzaHashAlgoritmasi, this.tbsDataMimeType, this.imzaProfili, this.imzaProfilDokumaniURLAdresi, this.imzaSahibiUlke, this.imzaSahibiSehir, this.commitmentTypeOIDStr, this.contentIdBytes, this.contentTSTBytes, this.disaridanVerilenImzaZamani);
            return cinfo.getEncoded();
        }
        catch (Exception exc) {
            return null;
        }
    }

    /**
     * The signature text is Base64-decoded and the original is turned into UTF-8 bytes; any decode
     * error, like any other failure below, gives 22.
     */
    public int imzaDogrula(String imza, String orijinalVeri) {
        try {
            byte [] imzaBytes = new Base64().decode(imza);
            byte [] orijinalVeriBytes = orijinalVeri.getBytes("UTF-8");
            return imzaDogrula(imzaBytes, orijinalVeriBytes);
        }
        catch (Exception exc) {
            return 22;
        }
    }

    public int imzaDogrula(byte [] imza, byte [] orijinalVeri) {
        try {
            Vector resultVec = verifyCMSSignedData(imza, orijinalVeri);
            // The first element of the result vector is the integer status code; the other
            // elements are dropped here.
            return ((Integer)resultVec.elementAt(0)).intValue();
        }
        catch (Exception exc) {
            return 22;
        }
    }

    public int imzaDogrula(byte [] imza) {
        try {
            // A null original tells the verifier to use the content carried inside the signature,
            // so this form suits signatures made with veriyiSonucaEkle set to true.
            Vector resultVec = verifyCMSSignedData(imza, null);
            return ((Integer)resultVec.elementAt(0)).intValue();
        }
        catch (Exception exc) {
            return 22;
        }
    }
    
    public int dosyaImzasiDogrula(byte [] imza, String orijinalVeriDosyasi) {
        try {
            Vector resultVec = verifyCMSSignedDataFromFileInput(imza, orijinalVeriDosyasi);
            return ((Integer)resultVec.elementAt(0)).intValue();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return 22;
        }
    }

    /**
     * Errors are not mapped to 22 here; what comes back is whatever verifySignatureUseOCSP
     * returns.
     */
    public int imzaDogrulaOCSPCevabiKullan(byte [] imza, byte [] orijinalVeri, Date imzaZamani, byte [] ocspCevabi) {
        return verifySignatureUseOCSP(imza, orijinalVeri, imzaZamani, ocspCevabi);
    }
    
    public int imzaDogrulaOCSPCevabiKullan(byte [] imza, Date imzaZamani, byte [] ocspCevabi) {
        return verifySignatureUseOCSP(imza, null, imzaZamani, ocspCevabi);
    }
}
