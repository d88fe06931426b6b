/*
 * Builds, signs, downloads and checks X.509 certificate revocation lists using the project's ASN.1
 * and X.509 classes. To issue a list, generateTBSCertList builds the unsigned body and
 * signTBSCertList signs it with SHA-1/RSA into a CertificateList. To check a list, downloadCRL
 * fetches it from a certificate's distribution point URIs, and crlKontroluYap chains the CN check,
 * the freshness check, verifyCRL, checkCRLPeriodWRTIssuerPeriod and isCertificateInCRL into one
 * integer status code. Static fields keep the last download error code and the last revocation
 * date and reason, so every instance and thread shares them. Most methods catch every exception,
 * print it, and return null, false or a fixed code.
 */
package com.pelnovia.smyy.utils;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.AuthorityKeyId;
import com.pelnovia.x509.CRLDistributionPoints;
import com.pelnovia.x509.CRLNumber;
import com.pelnovia.x509.CRLReason;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.DistributionPoint;
import com.pelnovia.x509.DistributionPointName;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import com.pelnovia.x509.RevokedCertificates;
import com.pelnovia.x509.SubjectPublicKeyInfo;
import com.pelnovia.x509.TBSCertList;
import com.pelnovia.x509.Time;
import com.pelnovia.x509.Version;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class CRLFabrikasi {

    /**
     * Error code from the last failed downloadCRL: 271 when the certificate has no distribution
     * point extension, 260 when a URI fails to download or decode. It is written only on those
     * paths and is not reset at the start of a call, so callers read it only when downloadCRL
     * returned null.
     */
    private static int downloadCRLHataKodu;
    /**
     * Revocation date of the entry found by the last crlKontroluYap call that reached the
     * revocation step. It is static, so one value is shared by all instances and is read through
     * sonKontroldenIptalTarihiAl.
     */
    private static Date crlSonKontroldeIptalTarihi;
    /**
     * Reason code set by that same step: the decoded reasonCode extension value, or 0 when the
     * entry has none.
     */
    private static int crlSonKontroldeIptalNedeni;

    /**
     * Builds the unsigned CRL body from the issuer certificate and a vector of IptalBilgisi
     * entries, ready for signTBSCertList. The issuer name is taken from the certificate's subject,
     * thisUpdate is the current time, and a crlNo of -1 leaves out the CRL number extension. Any
     * failure, including one malformed entry, is printed and the method returns null.
     */
    public static TBSCertList generateTBSCertList(Certificate issuerCert, int validityInDays,
            Vector iptalBilgiVec, boolean authKeyIdExists, int crlNo) {
        try {

            TBSCertList tbs = null;

            // ## revokedCertificates olusturuluyor
            RevokedCertificates revCerts = new RevokedCertificates("revCerts");
            // Every element must be an IptalBilgisi; any other type fails the cast and the whole
            // method returns null.
            Iterator iter = iptalBilgiVec.iterator();
            while (iter.hasNext()) {
                IptalBilgisi ipt = (IptalBilgisi) iter.next();
                
                ASN1Integer serialAsn = new ASN1Integer("serialNo", ipt.getSerialNo());
                GeneralizedTime revGenTime = new GeneralizedTime("revGenTime");
                // GeneralizedTime tag and length prepended to the 15-character revocation date
                byte[] genTimeHead = { (byte) 0x18, (byte) 0x0f };
                byte[] genTimeContent = ipt.getIptalTarihiStr().getBytes();
                // The date string must give at least 15 bytes, as in the YYYYMMDDHHMMSSZ form.
                // With a shorter string arraycopy throws and the method returns null; bytes after
                // the fifteenth are dropped.
                byte[] genTimeAll = new byte[17];
                System.arraycopy(genTimeHead, 0, genTimeAll, 0, 2);
                System.arraycopy(genTimeContent, 0, genTimeAll, 2, 15);

                // Decoding the hand-built GeneralizedTime parses the text into a date value. That
                // value is then set on a UTCTime, so each entry's revocationDate is encoded as
                // UTCTime.
                revGenTime.decode(genTimeAll);
                UTCTime revUTCtime = new UTCTime("revUTCtime");
                revUTCtime.setValue(revGenTime.getValue());
                Time revTime = new Time("revocationTime");
                revTime.setValue(revUTCtime);

                // ## Only CRLReason extension will be used for revoke certificates
                CRLReason reasonExt = new CRLReason("crlReason", false, ipt
                        .getIptalNedeni());
                Extensions entryExts = new Extensions("entryExtensions");
                entryExts.addElement(reasonExt);

                RevokedCertificate rcert = new RevokedCertificate("revCert");
                rcert.setSerialNo(serialAsn);
                rcert.setRevocationDate(revTime);
                rcert.setExtensions(entryExts);
                // The entry is committed after all of its setters and before it is added to the
                // sequence. The AlgorithmIdentifier, the TBSCertList and the CertificateList use
                // the same set-then-commit order.
                rcert.commitElementUpdate();
                revCerts.addElement(rcert);

            }

            // ## thisUpdate
            Time thisUpdate = new Time("ThisUpdate");

            // ## nextUpdate
            Time nextUpdate = new Time("NextUpdate");

            Date now = new Date();
            Date finish = (Date) now.clone();
            // The long cast keeps the product from overflowing int. For example 30 days is 30 ×
            // 86,400,000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE. nextUpdate is
            // therefore exactly validityInDays × 24 hours after thisUpdate.
            finish.setTime(finish.getTime() + (long) validityInDays * 86400000L);

            UTCTime utcThis = new UTCTime("now", now);
            UTCTime utcNext = new UTCTime("finish", finish);

            thisUpdate.setValue(utcThis);
            nextUpdate.setValue(utcNext);

            // ## crlExtensions v3
            Extensions crlExtensions = new Extensions("crlExtensions");

            // ## Auth_Key_Id
            if (authKeyIdExists) {
                SubjectPublicKeyInfo signerSpki = null;
                signerSpki = issuerCert
                        .gettbsCertificate()
                        .getsubjectPublicKeyInfo();

                // Only the key bits inside the subjectPublicKey BIT STRING are hashed, not the
                // whole encoded SubjectPublicKeyInfo, so the 20-byte identifier depends on the key
                // alone.
                byte[] signerPubKeyBytes = (byte[]) signerSpki.getsubjectPublicKey().getValue();

                // Key identifier: SHA-1 of the issuer public key
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                byte[] pubKeyHash = sha.digest(signerPubKeyBytes);
                AuthorityKeyId aki = new AuthorityKeyId("authKeyId", false, pubKeyHash);

                crlExtensions.addElement(aki);
            }

            // ## CRL_Number
            if (crlNo != -1) {
                CRLNumber crlNumberExt = new CRLNumber("crlNumberExt", false, crlNo);
                crlExtensions.addElement(crlNumberExt);
            }

            // ## version
            Version ver = new Version("crl_ver");
            // The value 1 is the encoding of CRL version 2.
            ver.setValue("1");

            // ## signature(SignatureAlgorithmIdentifier)
            ObjectID sha_rsa_objId = new ObjectID("SHA1WithRSA");
            // This is sha1WithRSAEncryption with NULL parameters. signTBSCertList builds the same
            // identifier for the outer signatureAlgorithm, so the two fields agree.
            sha_rsa_objId.setValue("1.2.840.113549.1.1.5");

            Null parNull = new Null("Null_par");
            Any anyNull = new Any("Any_null");
            anyNull.setValue(parNull);

            AlgorithmIdentifier algId = new AlgorithmIdentifier("SHA1_RSA");
            algId.setalgorithm(sha_rsa_objId);
            algId.setparameters(anyNull);
            algId.commitElementUpdate();

            // ## issuer
            Name issuerName = issuerCert.gettbsCertificate().getsubject();

            // ## TBS olusturuluyor, degerler veriliyor
            tbs = new TBSCertList("tbs");
            tbs.setversion(ver); // v2 optional
            tbs.setsignature(algId); // signatureAlgorithmIdentifier
            tbs.setissuer(issuerName);
            tbs.setthisUpdate(thisUpdate); // CERT LIST'IN YAYINLANDIGI TARIH
            tbs.setnextUpdate(nextUpdate); // CRL LISTESININ EN SON KULALLANMAYA YETCEK DATE
            // An empty revoked list or an empty extension set is left out rather than encoded as
            // an empty sequence. For example, no entries, crlNo -1 and authKeyIdExists false give
            // a body with neither field.
            if (((Vector) revCerts.getValue()).size() > 0) {
                tbs.setrevokedCertificates(revCerts); // IPTALLERIN DATALARINI BUNA SETLICEZ
            }
            if (((Vector) crlExtensions.getValue()).size() > 0) {
                tbs.setcrlExtensions(crlExtensions);
            }
            tbs.commitElementUpdate();

            return tbs;

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Signs the encoded body with SHA1withRSA and wraps the body, the algorithm identifier and the
     * signature into a CertificateList. The key must be an RSA private key; otherwise initSign or
     * sign throws and null is returned. The signed bytes are exactly tbsCertList.getEncoded(),
     * which is the same call verifyCRL uses.
     */
    public static CertificateList signTBSCertList(TBSCertList tbsCertList, PrivateKey issuerPrivKey) {
        try {
            // ## signatureAlgorithm
            ObjectID sha1_rsa_objId = new ObjectID("SHA1WithRSA");
            sha1_rsa_objId.setValue("1.2.840.113549.1.1.5");

            Null parNull = new Null("Null_par");
            Any anyNull = new Any("Any_null");
            anyNull.setValue(parNull);

            AlgorithmIdentifier algId = new AlgorithmIdentifier("SHA1_RSA");
            algId.setalgorithm(sha1_rsa_objId);
            algId.setparameters(anyNull);
            algId.commitElementUpdate();

            // ## signature

            byte[] tbsBytes = tbsCertList.getEncoded();

            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(issuerPrivKey);
            signer.update(tbsBytes);

            byte[] sigBytes = signer.sign();
            BitString signBitString = new BitString("signature");
            // The raw signature bytes go into the BIT STRING unchanged.
            signBitString.setValue(sigBytes);

            // ## CertList olusturuluyor, degerler veriliyor
            CertificateList certList = new CertificateList("certList");
            certList.settbsCertList(tbsCertList);
            certList.setsignatureAlgorithm(algId);
            certList.setsignature(signBitString);
            certList.commitElementUpdate();

            return certList;

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the CRL signature with the issuer certificate's public key, then checks that the CRL
     * issuer name equals the certificate's subject. Returns false if ImzaFabrikasi rejects the
     * signature algorithm, the key is neither RSA nor EC, the signature fails, the names differ,
     * or any exception occurs.
     */
    public static boolean verifyCRL(CertificateList toBeVerifiedCRL, Certificate issuerCert) {
        try {

            // The parsed body is encoded again here, and the signature is checked over these
            // bytes.
            byte[] tbsBytes = toBeVerifiedCRL.gettbsCertList().getEncoded();
            byte[] signatureBytes = (byte[]) toBeVerifiedCRL.getsignature().getValue();

            byte[] issuerSpkiBytes = issuerCert.gettbsCertificate()
                    .getsubjectPublicKeyInfo().getEncoded();

            // The key spec takes the whole encoded SubjectPublicKeyInfo, unlike the key identifier
            // hash in generateTBSCertList.
            X509EncodedKeySpec xspec = new X509EncodedKeySpec(issuerSpkiBytes);

            String keyAlgId = (String) issuerCert.gettbsCertificate()
                    .getsubjectPublicKeyInfo().getalgorithm().getalgorithm()
                    .getValue();

            ObjectID signAlgObjId = toBeVerifiedCRL.getsignatureAlgorithm()
                    .getalgorithm();

            // ## algoritmamiz verify etmeye musait mi?
            if (!ImzaFabrikasi.algoritmaDesteklenmeKontrolu((String) signAlgObjId
                    .getValue())) {
                System.out.println("Desteklenmeyen algoritma : "
                        + (String) signAlgObjId.getValue());
                return false;
            }

            // ## Dogrulama yapiliyor
            PublicKey issuerPubKey = null;
            // The issuer key's algorithm OID picks both the key factory and the verifier.
            // rsaEncryption uses PKCS#1 verification and ecPublicKey uses ECDSA, and both receive
            // the CRL's signature algorithm OID.
            if (keyAlgId.equals("1.2.840.113549.1.1.1")) /* rsaEncryption */{
                KeyFactory keyFac = KeyFactory.getInstance("RSA");
                issuerPubKey = keyFac.generatePublic(xspec);
                if (!ImzaFabrikasi.verifyPKCS1SignatureWithAlgorithmCheck(
                        signatureBytes, issuerPubKey, tbsBytes,
                        (String) signAlgObjId.getValue()))
                    return false;
            } else if (keyAlgId.equals("1.2.840.10045.2.1")) /*
             * ecPublicKey
             */{
                KeyFactory keyFac = KeyFactory.getInstance("EC");
                issuerPubKey = keyFac.generatePublic(xspec);
                if (!ImzaFabrikasi.verifyECDSASignatureWithAlgorithmCheck(
                        signatureBytes, issuerPubKey, tbsBytes,
                        (String) signAlgObjId.getValue()))
                    return false;
            } else {
                System.out.println("Desteklenmeyen anahtar algoritmasi : "
                        + keyAlgId);
                return false;
            }

            // ## Ek olarak issuerName kontrolu de yapilmali
            Name issuerFromChild = toBeVerifiedCRL.gettbsCertList().getissuer();
            Name subjectFromParent = issuerCert.gettbsCertificate().getsubject();
            return issuerFromChild.isEqualTo(subjectFromParent);

        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when the CRL's thisUpdate falls inside the issuer certificate's validity
     * period, bounds included, because before and after are strict tests. For example, thisUpdate
     * equal to notAfter is accepted, while one millisecond later is rejected.
     */
    public static boolean checkCRLPeriodWRTIssuerPeriod(CertificateList toBeVerifiedCRL, Certificate issuerCert) {
        try {
            Date issuerStart = null, issuerFinish = null;
            try {
                // Falls back to GeneralizedTime when the time is not a UTCTime.
                UTCTime utc = (UTCTime) issuerCert.gettbsCertificate()
                        .getvalidity().getnotBefore().getValue();
                issuerStart = (Date) utc.getValue();
            } catch (java.lang.ClassCastException ccexc) {
                GeneralizedTime gtm = (GeneralizedTime) issuerCert.gettbsCertificate()
                        .getvalidity().getnotBefore().getValue();
                issuerStart = (Date) gtm.getValue();
            }
            try {
                // Falls back to GeneralizedTime when the time is not a UTCTime.
                UTCTime utc = (UTCTime) issuerCert.gettbsCertificate()
                        .getvalidity().getnotAfter().getValue();
                issuerFinish = (Date) utc.getValue();
            } catch (java.lang.ClassCastException ccexc) {
                GeneralizedTime gtm = (GeneralizedTime) issuerCert.gettbsCertificate()
                        .getvalidity().getnotAfter().getValue();
                issuerFinish = (Date) gtm.getValue();
            }

            Date crlStart = null, crlFinish = null;
            // thisUpdate and nextUpdate are read as a pair, so both must be UTCTime or both
            // GeneralizedTime. A mix reaches the inner catch and returns false.
            try {
                // Falls back to GeneralizedTime when the time is not a UTCTime.
                crlStart = (Date) ((UTCTime) toBeVerifiedCRL
                        .gettbsCertList().getthisUpdate().getValue()).getValue();
                crlFinish = (Date) ((UTCTime) toBeVerifiedCRL
                        .gettbsCertList().getnextUpdate().getValue()).getValue();
            } catch (Exception exc) {
                try {
                    crlStart = (Date) ((GeneralizedTime) toBeVerifiedCRL
                            .gettbsCertList().getthisUpdate().getValue()).getValue();
                    crlFinish = (Date) ((GeneralizedTime) toBeVerifiedCRL
                            .gettbsCertList().getnextUpdate().getValue()).getValue();
                } catch (Exception exc2) {
                    exc2.printStackTrace();
                    return false;
                }
            }

            if (crlStart.before(issuerStart) || crlStart.after(issuerFinish))
                return false;
            else
                return true;
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the revoked entry for queryCert. The CRL issuer must equal the certificate's issuer
     * name; then the entries are scanned in order and the first one whose serial equals the
     * certificate's serial is returned. An issuer mismatch, no match and any exception all give
     * null, so null alone does not say which case happened.
     */
    public static RevokedCertificate isCertificateInCRL(Certificate queryCert, CertificateList crl) {
        try {
            if (!crl.gettbsCertList().getissuer().isEqualTo(
                    queryCert.gettbsCertificate().getissuer()))
                return null;

            SequenceOf revcerts = crl.gettbsCertList().getrevokedCertificates();
            Vector revocVec = (Vector) revcerts.getValue();
            BigInteger serialOfQueryCert = (BigInteger) queryCert
                    .gettbsCertificate().getserialNumber().getValue();
            for (int i = 0; i < revocVec.size(); i++) {
                RevokedCertificate rcert = (RevokedCertificate) revocVec
                        .elementAt(i);
                if (((BigInteger) rcert.getSerialNo().getValue())
                        .compareTo(serialOfQueryCert) == 0)
                    return rcert;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the current time is strictly after thisUpdate and strictly before
     * nextUpdate. The catch branch repeats the same test for GeneralizedTime, and both fields must
     * use the same time type.
     */
    public static boolean isCRLUptoDate(CertificateList crl) {
        try {
            // Falls back to GeneralizedTime when the time is not a UTCTime.
            Date notBefore = (Date) ((UTCTime) crl.gettbsCertList()
                    .getthisUpdate().getValue()).getValue();
            Date notAfter = (Date) ((UTCTime) crl.gettbsCertList()
                    .getnextUpdate().getValue()).getValue();
            Date now = new Date();

            if (now.after(notBefore) && now.before(notAfter)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exc) {
            try {
                Date notBefore = (Date) ((GeneralizedTime) crl.gettbsCertList()
                        .getthisUpdate().getValue()).getValue();
                Date notAfter = (Date) ((GeneralizedTime) crl.gettbsCertList()
                        .getnextUpdate().getValue()).getValue();
                Date now = new Date();

                if (now.after(notBefore) && now.before(notAfter)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception exc2) {
                exc2.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Only nextUpdate is checked and thisUpdate is ignored. The result is true when date is
     * strictly before nextUpdate, so a date equal to nextUpdate gives false.
     */
    public static boolean isCRLValidAtGivenDate(CertificateList crl, Date date) {
        try {
            Date notAfter = null;
            try {
                // Falls back to GeneralizedTime when the time is not a UTCTime.
                notAfter = (Date) ((UTCTime) crl.gettbsCertList()
                       .getnextUpdate().getValue()).getValue();
            } catch (Exception exc) {
                notAfter = (Date) ((GeneralizedTime) crl.gettbsCertList()
                        .getnextUpdate().getValue()).getValue();
            }
            if (date.before(notAfter)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    public static String getRevocationReasonTurkishExp(RevokedCertificate revCert) {
        try {
            Extensions exts = revCert.getExtensions();
            Extension reasonExt = exts.getExtensionByOID("2.5.29.21");
            if (reasonExt == null)
                return "Tanımsız";
            return reasonExt.getTurkishExplanation();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return "Tanımsız";
    }

    /**
     * Manual check: loads a CRL and a certificate from local files and prints the verifyCRL
     * result. It then prints separately whether the CRL issuer equals the certificate subject.
     */
    public static void main(String args[]) {
        try {
            FileInputStream fis = new FileInputStream(
                    "D:\\codetest\\kokler\\YeniCRL\\ORNEK_SSL_SIL_s3.crl");
            byte crlBytes[] = new byte[fis.available()];
            fis.read(crlBytes);
            fis.close();

            CertificateList crl = new CertificateList("crl");
            crl.decode(crlBytes);

            FileInputStream fis2 = new FileInputStream(
                    "D:\\codetest\\kokler\\TT_SSL_altkok_3.crt");
            byte kokBytes[] = new byte[fis2.available()];
            fis2.read(kokBytes);
            fis2.close();

            Certificate kokCert = new Certificate("kokCert");
            kokCert.decode(kokBytes);

            boolean verifRes = verifyCRL(crl, kokCert);
            System.out.println("Verif Res = " + verifRes);
            if (!crl.gettbsCertList().getissuer().isEqualTo(
                    kokCert.gettbsCertificate().getsubject())) {
                System.out.println("Tutmuyor!!!");
            } else {
                System.out.println("Isim tamam");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * Meaningful only right after downloadCRL has returned null.
     */
    public static int getDownloadCRLHataKodu(){
        return downloadCRLHataKodu;
    }

    public static CertificateList downloadCRL(Certificate cert) {
        CertificateList crl = null;

        Extensions exts = cert.gettbsCertificate().getextensions();
        Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
        if (crldpExt == null) {
            downloadCRLHataKodu = 271;
            return null;
        }

        // ## Get ExtensionValue of CRLDistr_Point_Ext in a byte array
        byte crldpBytes[] = (byte[]) crldpExt.getextnValue().getValue();
        CRLDistributionPoints crldps = new CRLDistributionPoints();
        crldps.decodeExtVal(crldpBytes);
        Vector distPointVec = crldps.getDistributionPoints();
        /**
         * Loop the list of DistributionPoint-s provided by this certificate...
         */
        boolean crlFound = false;
        Iterator dpIter = distPointVec.iterator();
        // The break below leaves only the inner loop; crlFound then stops this outer loop, so no
        // further point is contacted after a success.
        while (!crlFound && dpIter.hasNext()) {
            DistributionPoint dp = (DistributionPoint) dpIter.next();
            DistributionPointName dpn = dp.getDistributionPointName();
            Vector dpnVec = dpn.getFullName();
            for (int k = 0; k < dpnVec.size(); k++) {
                GeneralName gn = (GeneralName) dpnVec.elementAt(k);
                if (gn.getURI() != null && gn.getURI().length() > 0) {
                    String crlAddress = gn.getURI();
                    InputStream is = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        /* var olan crl icin URI'den download */
                        URL url = new URL(crlAddress);
                        is = url.openStream();
                        baos = new ByteArrayOutputStream();
                        int oneChar;
                        // Bytes are copied one at a time until end of stream, and the whole
                        // response is passed straight to decode.
                        while ((oneChar = is.read()) != -1)
                            baos.write(oneChar);
                        is.close();
                        baos.close();
                        byte[] crlBytes = baos.toByteArray();

                        crl = new CertificateList("crl");
                        crl.decode(crlBytes);
                        crlFound = true;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadCRLHataKodu = 260;
                        try {
                            if (is != null)
                                is.close();
                            if (baos != null)
                                baos.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // crl is reset so that an object from a failed decode is not returned; the
                        // loops then go on to the next URI.
                        crl = null;
                    }
                }
            }
        }
        return crl;
    }

    /**
     * Checks kontrolEdilenSertifika at the current time against a CRL fetched from its own
     * distribution points. The CRL is downloaded first. If none is obtained, and the certificate
     * is byte-for-byte eshsSertifikasi and verifies with its own key, 272 is returned. Otherwise a
     * missing CRL returns the stored download error code, an exception returns 269, and any other
     * case returns crlKontroluYap's result.
     */
    public int sertifikaCrlKontroluYap(Certificate kontrolEdilenSertifika, Certificate eshsSertifikasi) {
        try {

            CertificateList crl = downloadCRL(kontrolEdilenSertifika);
            // The && chain runs left to right, so the byte comparison and the self-signature check
            // both run even when a CRL was found; only a false result from one of them skips the
            // rest.
            if (areByteArraysEqual(kontrolEdilenSertifika.getEncoded(), eshsSertifikasi.getEncoded()) && SertifikaFabrikasi.verifyCertificate(kontrolEdilenSertifika, kontrolEdilenSertifika) && crl == null) {
                return 272;
            }
            if (crl == null) {
                return downloadCRLHataKodu;
            }
            else{
                return crlKontroluYap(kontrolEdilenSertifika, eshsSertifikasi, crl, new Date());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return 269;
    }

    /**
     * Same flow as the overload above, except that crlKontroluYap judges revocation at
     * referansZaman instead of now.
     */
    public int sertifikaCrlKontroluYap(Certificate kontrolEdilenSertifika, Certificate eshsSertifikasi, Date referansZaman) {
        try {

            CertificateList crl = downloadCRL(kontrolEdilenSertifika);
            if (areByteArraysEqual(kontrolEdilenSertifika.getEncoded(), eshsSertifikasi.getEncoded()) && SertifikaFabrikasi.verifyCertificate(kontrolEdilenSertifika, kontrolEdilenSertifika) && crl == null) {
                return 272;
            }
            if (crl == null) {
                return downloadCRLHataKodu;
            }
            else{
                return crlKontroluYap(kontrolEdilenSertifika, eshsSertifikasi, crl, referansZaman);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return 269;
    }
        
    /**
     * Decides the revocation status of sorgulanacakSertifika from crl at referansZaman and returns
     * the code of the first check that fails. 263: the issuer CN differs. 273: nextUpdate is
     * before referansZaman. 264: the signature or full issuer name fails. 270: thisUpdate is
     * outside the issuer's validity. 266: the certificate is not listed, or is revoked only after
     * referansZaman. 267: revoked by then. 269: any exception.
     */
    public int crlKontroluYap(Certificate sorgulanacakSertifika, Certificate eshsSertifikasi, CertificateList crl, Date referansZaman) {
        try {
            // Only the common names are compared here; verifyCRL below compares the full names.
            if (!crl.gettbsCertList().getissuer().getCN().equals(eshsSertifikasi.gettbsCertificate().getsubject().getCN())) {
                return 263;
            }
            Date nu;
            try {
                nu = (Date) ((UTCTime) crl.gettbsCertList().getnextUpdate().getValue()).getValue();
            } catch (java.lang.ClassCastException ccexc) {
                nu = (Date) ((GeneralizedTime) crl.gettbsCertList().getnextUpdate().getValue()).getValue();
            }
            // A result below zero means nextUpdate is strictly earlier, so a nextUpdate equal to
            // referansZaman still passes.
            if (nu.compareTo(referansZaman) < 0) {
                return 273;
            }
            if (!verifyCRL(crl, eshsSertifikasi)) {
                return 264;
            }
            if (!checkCRLPeriodWRTIssuerPeriod(crl, eshsSertifikasi)) {
                return 270;
            }
            RevokedCertificate revcert = isCertificateInCRL(sorgulanacakSertifika, crl);
            if (revcert == null) {
                return 266;
            }
            // Falls back to UTCTime when the revocation date is not a GeneralizedTime.
            try{
                crlSonKontroldeIptalTarihi = (Date)((GeneralizedTime)revcert.getRevocationDate().getValue()).getValue();
            }catch (java.lang.ClassCastException ccexc){
                crlSonKontroldeIptalTarihi = (Date)((UTCTime)revcert.getRevocationDate().getValue()).getValue();
            }
            // An entry revoked after referansZaman counts as not yet revoked and returns 266, the
            // same code as an unlisted certificate. For example, revoked at 12:00 with a reference
            // time of 11:00 gives 266, and a reference time of exactly 12:00 gives 267. The static
            // date field is already overwritten in both cases.
            if (crlSonKontroldeIptalTarihi.after(referansZaman)) {
                return 266;
            }
            // The reason is decoded from the raw value bytes of the entry's reasonCode extension;
            // without that extension, 0 is stored.
            Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
            if (extReas != null) {
                CRLReason crlReas = new CRLReason();
                crlReas.decodeExtVal((byte[]) extReas.getextnValue().getValue());
                crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
            } else {
                crlSonKontroldeIptalNedeni = 0;
            }
            return 267;
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return 269;
    }
    /**
     * Returns the shared static date from the latest crlKontroluYap call, on any instance, that
     * reached the revocation-date step, or null if no call has.
     */
    public Date sonKontroldenIptalTarihiAl(){
        return crlSonKontroldeIptalTarihi;
    }



    /**
     * Compares lengths first, then the bytes in order, stopping at the first difference. Lengths 3
     * and 4 return false without reading any byte.
     */
    private static boolean areByteArraysEqual( byte[] bar1, byte[] bar2 ) {
         if ( bar1.length != bar2.length ){
             return false;
         }
         for ( int i = 0; i < bar1.length; i++ ){
             if ( bar1[i] != bar2[i] ) {
                 return false;
             }
         }
         return true;
    }

}
