package com.pelnovia.smyy.utils;

import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.x509.Certificate;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/** certificate signature and validity period checks */
public class SertifikaFabrikasi {

    /**
     * Verifies the certificate's signature with the public key of the issuer candidate, the way
     * CRLFabrikasi.verifyCRL does for a CRL (RSA or EC key, signature algorithm OID checked).
     * Names and dates are not checked. Any failure gives false, since callers try whole
     * certificate sets; (cert, cert) tests a self-signed certificate.
     */
    public static boolean verifyCertificate(Certificate cert, Certificate issuerCert) {
        try {
            // The signature covers the encoding of tbsCertificate, so these bytes must equal the
            // ones the issuer signed.
            byte[] tbsBytes = cert.gettbsCertificate().getEncoded();
            byte[] signatureBytes = (byte[]) cert.getsignature().getValue();
            // KeyFactory needs the whole SubjectPublicKeyInfo, which is exactly the X.509 encoded
            // key form.
            X509EncodedKeySpec xspec = new X509EncodedKeySpec(issuerCert.gettbsCertificate()
                    .getsubjectPublicKeyInfo().getEncoded());
            // The key type comes from the issuer's key. The hash comes from the certificate's own
            // signature algorithm.
            String keyAlgId = (String) issuerCert.gettbsCertificate()
                    .getsubjectPublicKeyInfo().getalgorithm().getalgorithm().getValue();
            String signAlgId = (String) cert.getsignatureAlgorithm().getalgorithm().getValue();

            // ## algoritmamiz verify etmeye musait mi?
            if (!ImzaFabrikasi.algoritmaDesteklenmeKontrolu(signAlgId))
                return false;

            if (keyAlgId.equals("1.2.840.113549.1.1.1")) /* rsaEncryption */
                return ImzaFabrikasi.verifyPKCS1SignatureWithAlgorithmCheck(signatureBytes,
                        KeyFactory.getInstance("RSA").generatePublic(xspec), tbsBytes, signAlgId);
            if (keyAlgId.equals("1.2.840.10045.2.1")) /* ecPublicKey */
                return ImzaFabrikasi.verifyECDSASignatureWithAlgorithmCheck(signatureBytes,
                        KeyFactory.getInstance("EC").generatePublic(xspec), tbsBytes, signAlgId);
            // Any other key type, for example DSA, counts as not verified.
            return false;
        } catch (Exception exc) {
            return false;
        }
    }

    /** notBefore <= date <= notAfter (UTCTime or GeneralizedTime); false on any error */
    public static boolean isCertificateValidAtGivenDate(Certificate cert, Date date) {
        try {
            SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
            if (sbn.sertifikaYukle(cert.getEncoded()) != SertifikaBilgiNesnesi.SERTIFIKA_BASARIYLA_YUKLENDI)
                return false;
            // Both ends are inclusive, so a date equal to notAfter still passes.
            return !date.before(sbn.sertifikaGecerlilikBaslangicAl())
                    && !date.after(sbn.sertifikaGecerlilikBitisAl());
        } catch (Exception exc) {
            return false;
        }
    }
}
