package com.pelnovia.api.hsm;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedData;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.RevokedInfo;
import com.pelnovia.ocsp.SingleResponse;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.RevokedCertificate;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

public class HsmImzaIslemNesnesi
{

        private int status;
        private boolean atLeastOneWrongPIN;

        private Certificate karttakiSertifika;
        private AkilliKarttakiSertifika[] tumSertifikalar;

        private Vector kokSertifikalar;
        private Vector sonDogrulamaZincir; //bir basarili CMS imza dogrulamasinda kullanilan zincir
        private Vector kokCRLVec;

        private int slotIndeks = 0;

        // OCSP cevabi kullanarak imzayi dogrular
        // 20 --> OK, 22 --> exception, 27 --> OCSP cevabi bozuk, 28 --> OCSP cevap imzasi dogrulanamadi
        // 29 --> OCSP zincir kurulamadi, 71 --> OCSP cevap zamani imza zamanindan once
        // 72, 73, 74 --> OCSP sertifika durumu gecersiz, 79 --> zincirdeki sertifika CRL ile iptal edilmis
        // 80 --> zincirdeki sertifika icin uygun CRL yok, 81 --> sertifika imza zamaninda gecerli degil
        private int verifySignatureUseOCSP(byte[] imza, byte[] orijinalVeri,
                Date imzaZamani, byte[] ocspCevabi)
        {
                try
                {

                        // Element 0 of the result is an Integer status; element 1 is the signer
                        // certificate, read only when the status is 20.
                        Vector resultVec = verifyCMSSignedData(imza, orijinalVeri);
                        int vres = ((Integer) resultVec.elementAt(0)).intValue();


                        // Any status other than 20 from the CMS check is returned unchanged at the
                        // end, so callers see the CMS code rather than an OCSP code.
                        if (vres == 20)
                        {

                                Certificate signerCert = (Certificate) resultVec.elementAt(1);

                                //sertifikanin basit tarih gecerliliklerini kontrol et

                                Date certStart = null;
                                try
                                {
                                        // notBefore may be encoded as UTCTime or GeneralizedTime;
                                        // the UTCTime cast is tried first and a ClassCastException
                                        // falls through to the GeneralizedTime branch, so both
                                        // encodings yield a Date.
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) utc.getValue();
                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) gtm.getValue();
                                }

                                Date certFinish = null;

                                try
                                {
                                        // Same UTCTime-then-GeneralizedTime fallback as for
                                        // notBefore, applied to notAfter.
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) utc.getValue();
                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) gtm.getValue();
                                }


                                // Validity bounds are inclusive: a signature made exactly at
                                // notBefore or notAfter passes, anything outside returns 81.
                                if (certStart.compareTo(imzaZamani) <= 0
                                        && certFinish.compareTo(imzaZamani) >= 0)
                                {

                                        //OCSP cevabini obje haline getir
                                        BasicOCSPResponse basicResp = new BasicOCSPResponse("basicResp");

                                        try
                                        {
                                                basicResp.decode(ocspCevabi);
                                        }
                                        catch (Exception dexc)
                                        {
                                                //bozuk OCSP cevabi
                                                return 27;
                                        }

                                        // Only the result 550 from the response signature check
                                        // counts as success; every other value is reported as 28.
                                        if (OCSPFabrikasi.verifyBasicOCSPResponse(basicResp) != 550)
                                        {
                                                return 28;
                                        }

                                        //OCSP cevaplayici sertifikasi icin kok sertifikalara zincir kur
                                        Certificate ocspRespCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicResp);
                                        // An empty chain means the responder certificate could not
                                        // be linked to any root in kokSertifikalar, and the
                                        // response is then rejected with 29.
                                        Vector ocspZincir = getHierarchyFromSet(ocspRespCert, kokSertifikalar);

                                        if (ocspZincir.size() == 0)
                                        {
                                                return 29;
                                        }

                                        Date respTime = OCSPFabrikasi.getResponseTimeFromResponse(basicResp);

                                        // A response produced before the signing time cannot speak
                                        // for the certificate at that time, so it is rejected;
                                        // equal times are accepted.
                                        if (respTime.compareTo(imzaZamani) < 0)
                                        {
                                                return 71;
                                        }

                                        // An empty responses list is treated the same as an
                                        // undecodable response.
                                        if (basicResp.getTbsResponseData().getReponses().size() == 0)
                                        {
                                                return 27;
                                        }

                                        // Only the first SingleResponse is examined; any further
                                        // entries in the response are ignored.
                                        SingleResponse singleResp = (SingleResponse) basicResp.getTbsResponseData().getReponses().elementAt(0);

                                        int certOcspStatus = OCSPFabrikasi.getCertStatusFromSingleResponse(singleResp, signerCert);

                                        // Status 570 maps to 72 and 562 maps to 74; status 561 is
                                        // handled below, and any other value falls through to the
                                        // chain CRL checks.
                                        if (certOcspStatus == 570)
                                        {
                                                return 72;
                                        }

                                        if (certOcspStatus == 562)
                                        {
                                                return 74;
                                        }

                                        //revoke edilmis, imza tarihinde
                                        if (certOcspStatus == 561)
                                        {
                                                RevokedInfo revInfo = singleResp.getCertStatus().getRevokedInfo();

                                                // A revoked status with no revocation info cannot be
                                                // placed in time, so it is rejected outright.
                                                if (revInfo == null)
                                                {
                                                        return 73;
                                                }

                                                Date revokTime = (Date) revInfo.getRevocationTime().getValue();

                                                // Revocation only invalidates the signature if it
                                                // came strictly before the signing time. For
                                                // example, revoked at 10:00 with a signature at
                                                // 09:59 still passes; revoked at 10:00 with a
                                                // signature at 10:01 returns 73.
                                                if (imzaZamani.compareTo(revokTime) > 0)
                                                {
                                                        return 73;
                                                }
                                        }

                                        //zincirdeki diger sertifikalari kok CRL'ler ile kontrol et
                                        for (int i = 0; i < sonDogrulamaZincir.size() - 1; i++)
                                        {

                                                boolean siradakiCRLBulundu = false;

                                                // The first CRL that verifies against the issuer and
                                                // fits the time window decides the outcome for that
                                                // certificate; later CRLs are not consulted, because
                                                // of the break.
                                                for (int y = 0; y < kokCRLVec.size(); y++)
                                                {

                                                        //CRL imza dogrulama basarili
                                                        if (CRLFabrikasi.verifyCRL((CertificateList) kokCRLVec.elementAt(y),
                                                                (Certificate) sonDogrulamaZincir.elementAt(i + 1)))
                                                        {
                                                                Date crlStart = null;
                                                                try
                                                                {
                                                                        UTCTime crlstUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlstGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstGN.getValue();
                                                                }


                                                                Date crlFinish = null;

                                                                try
                                                                {
                                                                        UTCTime crlfnUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlfnGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnGN.getValue();
                                                                }

                                                                Certificate currentCACert = (Certificate) sonDogrulamaZincir.elementAt(i);

                                                                Date currentCAFinish = null;
                                                                try
                                                                {
                                                                        UTCTime utc = (UTCTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) utc.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime gtm = (GeneralizedTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) gtm.getValue();
                                                                }

                                                                //imza zamanina uygun CRL --> yanliz boyle bir CRL kullanilacak

                                                                if (crlStart.compareTo(currentCAFinish) <= 0
                                                                        && crlFinish.compareTo(imzaZamani) >= 0)
                                                                {

                                                                        siradakiCRLBulundu = true;

                                                                        //CRL icinde revoke edilmiş mi kontrolu
                                                                        if (CRLFabrikasi.isCertificateInCRL(currentCACert, (CertificateList) kokCRLVec.elementAt(y)) != null)
                                                                        {
                                                                                //revoke edilmiş, imza geçersiz
                                                                                return 79;
                                                                        }
                                                                        break;
                                                                }
                                                        }

                                                }


                                                //zincirde bu cini sertifikaya uygun CRL yok
                                                if (!siradakiCRLBulundu)
                                                {
                                                        // If no CRL in kokCRLVec both verifies and fits the
                                                        // time window for some chain certificate, the whole
                                                        // check fails with 80.
                                                        return 80;
                                                }

                                        }


                                        return 20;

                                }


                                // Reached only when the signer certificate was not valid at
                                // imzaZamani.
                                return 81; //tarih gecerlisiz

                        }

                        return vres;

                }
                catch (Exception exc)
                {
                        // Any unexpected failure, including a null ocspCevabi or a missing time
                        // field, is reported as 22.
                        exc.printStackTrace();
                        return 22;
                }
        }


        /**
         * Checks the signature against the detached original data together with the given CRL;
         * return codes follow verifySignatureUseCRL.
         */
        public int imzaDogrulaCRLKullan(byte[] imza, byte[] orijinalVeri,
                Date imzaZamani, byte[] crlByteDizisi)
        {

                
                return verifySignatureUseCRL(imza, orijinalVeri, imzaZamani, crlByteDizisi);


        }

        /**
         * The overload without original data passes null, for signatures whose content is
         * encapsulated.
         */
        public int imzaDogrulaCRLKullan(byte[] imza,
                Date imzaZamani, byte[] crlByteDizisi)
        {

                
                return verifySignatureUseCRL(imza, null, imzaZamani, crlByteDizisi);


        }


        /**
         * Same flow as the OCSP variant, but the signer's revocation status comes from one
         * supplied CRL. Codes: 75 means an undecodable CRL, 76 means the CRL signature failed, 77
         * means the CRL time window does not fit, and 78 means revoked before signing. Other codes
         * match the OCSP variant.
         */
        private int verifySignatureUseCRL(byte[] imza, byte[] orijinalVeri,
                Date imzaZamani, byte[] crlByteDizisi)
        {



                try
                {

                        Vector resultVec = verifyCMSSignedData(imza, orijinalVeri);
                        int vres = ((Integer) resultVec.elementAt(0)).intValue();


                        if (vres == 20)
                        {

                                Certificate signerCert = (Certificate) resultVec.elementAt(1);

                                //sertifikanin basit tarih gecerliliklerini kontrol et                            


                                Date certStart = null;
                                try
                                {
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) utc.getValue();

                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
                                        certStart = (Date) gtm.getValue();

                                }

                                Date certFinish = null;

                                try
                                {
                                        UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) utc.getValue();
                                }
                                catch (java.lang.ClassCastException ccexc)
                                {
                                        GeneralizedTime gtm = (GeneralizedTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                        certFinish = (Date) gtm.getValue();
                                }


                                if (certStart.compareTo(imzaZamani) <= 0
                                        && certFinish.compareTo(imzaZamani) >= 0)
                                {


                                        //CRL Islemleri


                                        //CRL i obje haline getir
                                        CertificateList crl = new CertificateList("crl");

                                        try
                                        {
                                                crl.decode(crlByteDizisi);

                                        }
                                        catch (Exception dexc)
                                        {

                                                //bozuk CRL dosyasi
                                                return 75;
                                        }



                                        //CRL imzasini zincirdeki ilk sertifika ile dogrula
                                        if (!CRLFabrikasi.verifyCRL(crl, (Certificate) sonDogrulamaZincir.elementAt(0)))
                                        {

                                                //imza dogrulamasinda hata
                                                return 76;
                                        }


                                        //CRL zamanlarina gore validity kontrolleri yap         


                                        Date signerCrlStart = null;
                                        try
                                        {
                                                UTCTime crlstUTC = (UTCTime) crl.gettbsCertList().getthisUpdate().getValue();
                                                signerCrlStart = (Date) crlstUTC.getValue();

                                        }
                                        catch (java.lang.ClassCastException ccexc)
                                        {
                                                GeneralizedTime crlstGN = (GeneralizedTime) crl.gettbsCertList().getthisUpdate().getValue();
                                                signerCrlStart = (Date) crlstGN.getValue();
                                        }

                                        Date signerCrlFinish = null;
                                        try
                                        {
                                                UTCTime crlstUTC = (UTCTime) crl.gettbsCertList().getnextUpdate().getValue();
                                                signerCrlFinish = (Date) crlstUTC.getValue();
                                        }
                                        catch (java.lang.ClassCastException ccexc)
                                        {
                                                GeneralizedTime crlstGN = (GeneralizedTime) crl.gettbsCertList().getnextUpdate().getValue();
                                                signerCrlFinish = (Date) crlstGN.getValue();
                                        }

                                        //CRL gecerliligi imza zamanindan once bitmis
                                        if (signerCrlFinish.compareTo(imzaZamani) < 0)
                                        {
                                                return 77;
                                        }

                                        //CRL sertifikanin gecerlilik suresi bittikten sonra yayinlanmis
                                        if (signerCrlStart.compareTo(certFinish) > 0)
                                        {
                                                return 77;
                                        }

                                        RevokedCertificate revCert = CRLFabrikasi.isCertificateInCRL(signerCert, crl);


                                        //revoke edilmis, imza tarihinde

                                        if (revCert != null)
                                        {
                                                Date revokTime = null;

                                                // The revocation date may be encoded as UTCTime or
                                                // GeneralizedTime, hence the cast fallback.
                                                try
                                                {

                                                        revokTime = (Date) ((UTCTime) revCert.getRevocationDate().getValue()).getValue();
                                                }
                                                catch (java.lang.ClassCastException castExc)
                                                {
                                                        revokTime = (Date) ((GeneralizedTime) revCert.getRevocationDate().getValue()).getValue();
                                                }


                                                // Revocation strictly after the signing time leaves
                                                // the signature valid; equal times are accepted.
                                                if (imzaZamani.compareTo(revokTime) > 0)
                                                {
                                                        return 78;
                                                }
                                        }



                                        //zincirdeki diger sertifikalari kok CRL'ler ile kontrol et
                                        for (int i = 0; i < sonDogrulamaZincir.size() - 1; i++)
                                        {

                                                boolean siradakiCRLBulundu = false;

                                                for (int y = 0; y < kokCRLVec.size(); y++)
                                                {

                                                        //CRL imza dogrulama basarili
                                                        if (CRLFabrikasi.verifyCRL((CertificateList) kokCRLVec.elementAt(y),
                                                                (Certificate) sonDogrulamaZincir.elementAt(i + 1)))
                                                        {
                                                                Date crlStart = null;
                                                                try
                                                                {
                                                                        UTCTime crlstUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlstGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getthisUpdate().getValue();
                                                                        crlStart = (Date) crlstGN.getValue();
                                                                }


                                                                Date crlFinish = null;

                                                                try
                                                                {

                                                                        UTCTime crlfnUTC = (UTCTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnUTC.getValue();
                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime crlfnGN = (GeneralizedTime) ((CertificateList) kokCRLVec.elementAt(y)).gettbsCertList().getnextUpdate().getValue();
                                                                        crlFinish = (Date) crlfnGN.getValue();

                                                                }

                                                                Certificate currentCACert = (Certificate) sonDogrulamaZincir.elementAt(i);

                                                                Date currentCAFinish = null;
                                                                try
                                                                {
                                                                        UTCTime utc = (UTCTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) utc.getValue();

                                                                }
                                                                catch (java.lang.ClassCastException ccexc)
                                                                {
                                                                        GeneralizedTime gtm = (GeneralizedTime) currentCACert.gettbsCertificate().getvalidity().getnotAfter().getValue();
                                                                        currentCAFinish = (Date) gtm.getValue();

                                                                }

                                                                //imza zamanina uygun CRL --> yanliz boyle bir CRL kullanilacak

                                                                if (crlStart.compareTo(currentCAFinish) <= 0
                                                                        && crlFinish.compareTo(imzaZamani) >= 0)
                                                                {

                                                                        siradakiCRLBulundu = true;

                                                                        //CRL icinde revoke edilmiş mi kontrolu
                                                                        if (CRLFabrikasi.isCertificateInCRL(currentCACert, (CertificateList) kokCRLVec.elementAt(y)) != null)
                                                                        {
                                                                                //revoke edilmiş, imza geçersiz
                                                                                return 79;
                                                                        }
                                                                        break;
                                                                }
                                                        }

                                                }


                                                //zincirde bu cini sertifikaya uygun CRL yok
                                                if (!siradakiCRLBulundu)
                                                {
                                                        return 80;
                                                }

                                        }


                                        return 20;


                                }



                                return 81; //tarih gecerlisiz


                        }

                        return vres;

                }
                catch (Exception exc)
                {
                        // Unlike the OCSP variant, the exception is not printed here.
                        return 22;
                }



        }


        /**
         * The value is the last session state set by the methods below: 1 after finalize, 2 after
         * the session is closed, 3 after logout; 4 and 5 are the logged-in states accepted by
         * hsmLogout.
         */
        public int durumBilgisiAl()
        {
                return status;
        }

        /**
         * Allowed only from state 4 or 5 and moves the state to 3. Returns 11 on success, 13 on a
         * wrong state, and 12 if the logout call throws, in which case the state is left
         * unchanged.
         */
        public int hsmLogout() //HSM oturum kapatma
        {
                try
                {

                        if (this.status != 4 && this.status != 5)
                        {
                                return 13;
                        }

                        Smartcard.logout(slotIndeks);
                        this.status = 3;

                        return 11;


                }
                catch (Exception exc)
                {

                        return 12;
                }
        }

        /**
         * Allowed from states 3, 4 or 5 and moves the state to 2; it also clears the wrong-PIN
         * flag and the cached certificates so later getters return null.
         */
        public int hsmOturumuKapat() //HSM oturum sonlandirma
        {
                try
                {

                        if (this.status != 3 && this.status != 4 && this.status != 5)
                        {
                                return 13;
                        }

                        Smartcard.closeSession(slotIndeks);
                        this.status = 2;
                        this.atLeastOneWrongPIN = false;

                        karttakiSertifika = null;
                        tumSertifikalar = null;

                        return 11;
                }
                catch (Exception exc)
                {
                        return 12;
                }
        }

        /**
         * Allowed only from state 2, so a session has to be closed first; the state then becomes
         * 1.
         */
        public int hsmIslemleriniSonlandir() //PKCS11 Baglantisini Sonlandirma
        {
                try
                {

                        if (this.status != 2)
                        {
                                return 13;
                        }

                        Smartcard.finalizeSmartcard();
                        this.status = 1;
                        this.atLeastOneWrongPIN = false;

                        karttakiSertifika = null;
                        tumSertifikalar = null;

                        return 11;
                }
                catch (Exception exc)
                {

                        return 12;
                }
        }


        //imzanin icindeki veri tipindeki orijinal veriyi dondurur
        public byte[] orijinalVeriyiAl(byte[] imza)
        {
                try
                {

                        //belirsiz uzunluklu BER kodlamasini DER'e cevir
                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        ContentInfo ci = new ContentInfo("ci");
                        ci.decode(imza);

                        byte[] sdBytes = (byte[]) ci.getcontent().getValue();

                        SignedData sd = new SignedData("sd");
                        // SignedData sits inside the [0] EXPLICIT context tag of ContentInfo, so
                        // the tagging is set before decoding.
                        sd.setTaggingMethod(2);
                        sd.setTagClass((byte) -128);
                        sd.setTagNumber(0);
                        sd.decode(sdBytes);

                        EncapsulatedContentInfo eci = sd.getEncapContentInfo();

                        if (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1"))
                        {
                                return null;
                        }

                        byte[] origBytes = (byte[]) eci.getEncapsulatedContent().getValue();

                        return origBytes;

                }
                catch (Exception exc)
                {
                        return null;
                }
        }

        //dikey imzalarda en icteki imzanin orijinal verisini dondurur
        public byte[] temelOrijinalVeriyiAl(byte[] imza)
        {
                try
                {

                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        Vector dikeyVec = dikeyImzalariAl(imza);

                        if (dikeyVec.size() > 0)
                        {
                                byte[] icImza = (byte[]) dikeyVec.elementAt(dikeyVec.size() - 1);
                                return orijinalVeriyiAl(icImza);
                        }

                        return orijinalVeriyiAl(imza);

                }
                catch (Exception exc)
                {
                        exc.printStackTrace();
                        return null;
                }
        }

        /**
         * Returns the nested SignedData layers from outermost to innermost, each rewrapped in a
         * ContentInfo. When counter signatures are present, that list is returned instead. The
         * result is empty if the content is not SignedData, and null on any parse error.
         */
        public Vector dikeyImzalariAl(byte[] imza)
        {
                try
                {

                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        int cc = countCounterSignatures(imza);

                        if (cc > 0)
                        {
                                return getCounterSignaturesList(imza);
                        }

                        ContentInfo ci = new ContentInfo("ci");
                        ci.decode(imza);

                        byte[] sdBytes = (byte[]) ci.getcontent().getValue();

                        SignedData sd = new SignedData("sd");
                        sd.setTaggingMethod(2);
                        sd.setTagClass((byte) -128);
                        sd.setTagNumber(0);
                        sd.decode(sdBytes);

                        EncapsulatedContentInfo eci = sd.getEncapContentInfo();

                        byte[] origBytes = (byte[]) eci.getEncapsulatedContent().getValue();

                        Vector resultVec = new Vector();
                        byte[] innerBytes = origBytes;

                        ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");

                        //icerik de bir SignedData ise ic ice imzalari sirayla ac
                        boolean finished;

                        if (((String) eci.getEncapsulatedContentType().getValue()).equals((String) idSignedData.getValue()))
                        {
                                finished = false;
                        }
                        else
                        {
                                finished = true;
                        }

                        // The loop ends only when a layer's content is not SignedData; each pass
                        // peels one layer.
                        while (!finished)
                        {
                                try
                                {

                                        SignedData innerSd = new SignedData("innerSd");
                                        // Inner layers are decoded without the [0] tag setup,
                                        // since the encapsulated content holds a bare SignedData.
                                        innerSd.decode(innerBytes);

                                        //ic imzayi ContentInfo icine sararak listeye ekle
                                        ContentInfo resCinfo = new ContentInfo("resCinfo");
                                        resCinfo.setcontentType(idSignedData);

                                        Any contSignedData = new Any("contSignedData", innerSd);
                                        resCinfo.setcontent(contSignedData);
                                        // Commits the content update so that getEncoded reflects
                                        // the new fields.
                                        resCinfo.commitElementUpdate();

                                        resultVec.addElement(resCinfo.getEncoded());

                                        EncapsulatedContentInfo innerEci = innerSd.getEncapContentInfo();

                                        if (((String) innerEci.getEncapsulatedContentType().getValue()).equals((String) idSignedData.getValue()))
                                        {
                                                innerBytes = (byte[]) innerEci.getEncapsulatedContent().getValue();
                                                continue;
                                        }

                                        finished = true;

                                }
                                catch (Exception exc)
                                {
                                        exc.printStackTrace();
                                        return null;
                                }
                        }

                        return resultVec;

                }
                catch (Exception exc)
                {
                        exc.printStackTrace();
                        return null;
                }
        }

        /**
         * Returns null on any failure instead of throwing.
         */
        public Vector paralelImzalariAl(byte[] imza)
        {
                try
                {

                        if (imza[0] == 48 && imza[1] == -128)
                        {
                                imza = convertFromIndefiniteLengthBERToDER(imza);
                        }

                        return extractParallelSignatures(imza);

                }
                catch (Exception exc)
                {
                        exc.printStackTrace();
                        return null;
                }
        }

        public byte[] paralelImzalariBirlestir(Vector paralelImzalar)
        {
                return mergeParallelSignatures(paralelImzalar);
        }


        public String sertifikaninSeriNumarasiniAl()
        {
                if (karttakiSertifika != null)
                {
                        // The serial number is returned as a decimal string.
                        BigInteger serial = (BigInteger) karttakiSertifika.gettbsCertificate().getserialNumber().getValue();
                        return serial.toString();
                }

                return null;
        }

        /**
         * Looks up the certificate whose id bytes match sertifikaId; returns null when there is no
         * match or no certificate list has been loaded.
         */
        public String sertifikaninSeriNumarasiniAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        BigInteger serial = (BigInteger) tumSertifikalar[i].getCertificate().gettbsCertificate().getserialNumber().getValue();
                                        return serial.toString();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiIsimAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getCN();
                }

                return null;
        }

        public String sertifikaSahibiIsimAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getCN();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiTanimlayiciNumarasiAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getSerialNo();
                }

                return null;
        }

        public String sertifikaSahibiTanimlayiciNumarasiAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getSerialNo();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiUlkeKoduAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getC();
                }

                return null;
        }

        public String sertifikaSahibiUlkeKoduAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getC();
                                }
                        }

                        return null;
                }

                return null;
        }

        public String sertifikaSahibiSehirAl()
        {
                if (karttakiSertifika != null)
                {
                        return karttakiSertifika.gettbsCertificate().getsubject().getL();
                }

                return null;
        }

        public String sertifikaSahibiSehirAl(byte[] sertifikaId)
        {
                if (tumSertifikalar != null)
                {
                        for (int i = 0; i < tumSertifikalar.length; i++)
                        {
                                if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes()))
                                {
                                        return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getL();
                                }
                        }

                        return null;
                }

                return null;
        }
}
