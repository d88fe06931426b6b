/*
 * Wraps one decoded X.509 certificate and turns its fields into strings, dates, arrays and yes/no
 * checks. sertifikaYukle must run first. It stores the decoded certificate in the shared cert
 * field, and every other method reads that field, yielding null, -1 or false while it is still
 * unset. The extension getters look up an extension by OID, then either return the library's
 * Turkish explanation text or decode it into a typed object. They turn a missing extension or a
 * caught exception into an empty string, an empty array, null or false. The two check methods at
 * the end combine several of these getters.
 */
package com.pelnovia.api;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.pkcs1.RSAPublicKey;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificatePolicies;
import com.pelnovia.x509.ExtendedKeyUsage;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.KeyUsage;
import com.pelnovia.x509.PolicyInformation;
import com.pelnovia.x509.PolicyQualifierInfo;
import com.pelnovia.x509.QCStatement;
import com.pelnovia.x509.QCStatements;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SertifikaBilgiNesnesi
{

    /**
     * Status codes returned by sertifikaYukle: 11 when the bytes decode without an exception, 12
     * when decoding throws.
     */
    public static final int SERTIFIKA_BASARIYLA_YUKLENDI = 11;
    public static final int SERTIFIKA_YUKLENEMEDI = 12;
    
    /**
     * Case-insensitive pattern for a fixed sentence, searched with find() so it may sit anywhere
     * in a longer text. Every space is " *", so words may be run together or widely spaced.
     * Letters such as ı/i, ö/o and ş/s accept either form, the comma is optional, and the
     * parenthesised word is starred, so it may be absent.
     */
    private static final String BTK_PROFIL_IBARE_REGEX = " *Bu *sertifika,? *5070 *say[ıi]l[ıi] *Elektronik *[İI]mza *Kanununa *g[öo]re *(olu[sş]turulmu[sş])* *nitelikli *elektronik *sertifikad[ıi]r.? *";
    

    /**
     * The single certificate every getter reads; null until sertifikaYukle is first called, and
     * replaced on each later call.
     */
    private Certificate cert;

    /**
     * Decodes DER bytes into cert and reports the outcome as one of the two status constants
     * instead of throwing.
     */
    public int sertifikaYukle(byte[] sertifikaByteDizisi)
    {
        try
        {
            // cert is replaced before decoding starts, so even a failed load discards the
            // previously loaded certificate.
            cert = new Certificate("cert");
            cert.decode(sertifikaByteDizisi);
            return SERTIFIKA_BASARIYLA_YUKLENDI;
        }
        catch (Exception exc)
        {
            return SERTIFIKA_YUKLENEMEDI;
        }
    }

    /**
     * The subject getters share one shape: null when nothing is loaded, otherwise the named
     * attribute taken from the subject name object as it returns it.
     */
    public String sertifikaSahibiIsimAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getsubject().getCN();
    }

    public String sertifikaSahibiUlkeAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getsubject().getC();
    }

    public String sertifikaSahibiBolgeAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getsubject().getS();
    }

    public String sertifikaSahibiSehirAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getsubject().getL();
    }

    public String sertifikaSahibiKurumAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getsubject().getO();
    }

    public String sertifikaSahibiBirimAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getsubject().getOU();
    }

    public String sertifikaSahibiTanimlayiciNoAl()
    {
        if (cert == null)
        {
            return null;
        }
        // This is the serial-number attribute of the subject name, not the certificate serial
        // returned by sertifikaSeriNoAl.
        return cert.gettbsCertificate().getsubject().getSerialNo();
    }

    public String sertifikaSahibiUnvanAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getsubject().getTitle();
    }

    /**
     * The issuer getters mirror the subject getters, reading the same attributes from the issuer
     * name instead.
     */
    public String sertifikaKokIsimAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getissuer().getCN();
    }

    public String sertifikaKokUlkeAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getissuer().getC();
    }

    public String sertifikaKokBolgeAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getissuer().getS();
    }

    public String sertifikaKokSehirAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getissuer().getL();
    }

    public String sertifikaKokKurumAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getissuer().getO();
    }

    public String sertifikaKokBirimAl()
    {
        if (cert == null)
        {
            return null;
        }
        return cert.gettbsCertificate().getissuer().getOU();
    }

    /**
     * Returns notBefore as a Date, whichever of the two ASN.1 time types the certificate used to
     * encode it.
     */
    public Date sertifikaGecerlilikBaslangicAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            // The time value is tried as UTCTime first; if the cast throws ClassCastException, the
            // catch reads the same value again as GeneralizedTime.
            UTCTime utc = (UTCTime) cert.gettbsCertificate().getvalidity().getnotBefore().getValue();
            return (Date) utc.getValue();
        }
        catch (ClassCastException ccexc)
        {
            GeneralizedTime gtm = (GeneralizedTime) cert.gettbsCertificate().getvalidity().getnotBefore().getValue();
            return (Date) gtm.getValue();
        }

    }

    /**
     * Same two-step cast as the start date, applied to notAfter.
     */
    public Date sertifikaGecerlilikBitisAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            UTCTime utc = (UTCTime) cert.gettbsCertificate().getvalidity().getnotAfter().getValue();
            return (Date) utc.getValue();
        }
        catch (ClassCastException ccexc)
        {
            GeneralizedTime gtm = (GeneralizedTime) cert.gettbsCertificate().getvalidity().getnotAfter().getValue();
            return (Date) gtm.getValue();
        }
    }

    public String sertifikaSeriNoAl()
    {
        if (cert == null)
        {
            return null;
        }
        BigInteger serial = (BigInteger) cert.gettbsCertificate().getserialNumber().getValue();
        // BigInteger.toString gives decimal, so a serial with content bytes 0x01 0x00 is returned
        // as "256".
        return serial.toString();
    }

    /**
     * Maps two signature algorithm OIDs to readable names; the comparison is exact string equality
     * on the dotted OID.
     */
    public String sertifikaImzaAlgoritmasiAl()
    {
        if (cert == null)
        {
            return null;
        }
        String algOid = (String) cert.getsignatureAlgorithm().getalgorithm().getValue();
        if (algOid.equals("1.2.840.113549.1.1.5"))
        {
            return "SHA-1 with RSA";
        }
        else if (algOid.equals("1.2.840.113549.1.1.4"))
        {
            return "MD5 with RSA";
        }
        else
        {
            // Any other algorithm is returned as its dotted OID string unchanged.
            return algOid;
        }

    }

    /**
     * Formats the subject public key bytes as lowercase two-digit hex separated by single spaces.
     * For example, bytes 0x0A and 0xFF become "0a ff", with no trailing space; an empty key gives
     * "".
     */
    public String sertifikaAcikAnahtarAl()
    {
        if (cert == null)
        {
            return null;
        }

        byte[] pubKeyBytes = (byte[]) cert.gettbsCertificate().getsubjectPublicKeyInfo().getsubjectPublicKey().getValue();
        String pubKeyStr = "";
        for (int i = 0; i < pubKeyBytes.length; i++)
        {
            // Java bytes are signed, so 0xFF arrives as -1; adding 256 brings it back to 255
            // before hex conversion.
            int tb = pubKeyBytes[i];
            if (tb < 0)
            {
                tb += 256;
            }
            if (tb < 16)
            {
                pubKeyStr += "0";
            }
            pubKeyStr += Integer.toHexString(tb);
            if (i < pubKeyBytes.length - 1)
            {
                pubKeyStr += " ";
            }

        }
        return pubKeyStr;
    }

    /**
     * Returns the RSA modulus size in bits, e.g. 2048 for a 2048-bit modulus. It returns -1 when
     * nothing is loaded or when the key bytes do not decode as an RSAPublicKey, as happens for a
     * non-RSA key.
     */
    public int sertifikaAnahtarUzunluguAl()
    {
        if (cert == null)
        {
            return -1;
        }

        byte[] pubKeyBytes = (byte[]) cert.gettbsCertificate().getsubjectPublicKeyInfo().getsubjectPublicKey().getValue();
        RSAPublicKey rsaPubKey = new RSAPublicKey("rsaPubKey");
        try
        {
            rsaPubKey.decode(pubKeyBytes);
        }
        catch (Exception exc)
        {
            return -1;
        }
        // bitLength counts bits up to the highest set bit, so a modulus whose top byte is 0x80
        // followed by 255 more bytes gives 2048.
        return ((BigInteger) rsaPubKey.getmodulus().getValue()).bitLength();
    }

    public String sertifikaESHSAnahtarTanimlayicisiAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension akiExt = exts.getExtensionByOID("2.5.29.35");
            if (akiExt == null)
            {
                return "";
            }

            return akiExt.getTurkishExplanation();


        }
        catch (Exception exc)
        {
            return "";

        }
    }

    /**
     * Same pattern as sertifikaESHSAnahtarTanimlayicisiAl, applied to extension 2.5.29.14.
     */
    public String sertifikaSahibiAnahtarTanimlayicisiAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension skiExt = exts.getExtensionByOID("2.5.29.14");
            if (skiExt == null)
            {
                return "";
            }

            return skiExt.getTurkishExplanation();
        }
        catch (Exception exc)
        {
            return "";

        }
    }

    /**
     * Explanation text of the CertificatePolicies extension. The two check methods at the end
     * search this text, so any change to its wording affects them.
     */
    public String sertifikaIlkeleriAl()
    {

        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension polExt = exts.getExtensionByOID("2.5.29.32");
            if (polExt == null)
            {
                return "";
            }

            return polExt.getTurkishExplanation();
        }
        catch (Exception exc)
        {
            return "";

        }
    }

    /**
     * Walks every policy in order and, within each, every qualifier. It returns the notice text of
     * the first qualifier whose type is 1.3.6.1.5.5.7.2.2. With two policies where only the second
     * carries such a qualifier, that second notice is returned.
     */
    public String sertifikaIlkeleriKullaniciNotuAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension polExt = exts.getExtensionByOID("2.5.29.32");
            if (polExt == null)
            {
                return "";
            }

            // getSubInstance can yield null; that is treated as "no policies" and gives "".
            CertificatePolicies cp = (CertificatePolicies) polExt.getSubInstance();
            if (cp == null)
            {
                return "";
            }
            Vector policyInfoVec = cp.getPolicyInfoVec();

            for (int i = 0; i < policyInfoVec.size(); i++)
            {
                PolicyInformation polinf = (PolicyInformation) policyInfoVec.elementAt(i);
                Vector polQualifiers = polinf.getPolQualifiers();
                for (int j = 0; j < polQualifiers.size(); j++)
                {
                    PolicyQualifierInfo pqi = (PolicyQualifierInfo) polQualifiers.elementAt(j);
                    // A qualifier type that is not a String would throw ClassCastException here;
                    // the catch below turns it into "".
                    if (((String) pqi.getQualType().getValue()).equals("1.3.6.1.5.5.7.2.2"))
                    {
                        return pqi.getUnotice().getNoticeText();
                    }
                }
            }
            return "";
        }
        catch (Exception exc)
        {
            return "";

        }

    }

    /**
     * Same walk as the user-notice getter, but it matches type 1.3.6.1.5.5.7.2.1 and returns that
     * qualifier's CPS URI string.
     */
    public String sertifikaIlkeleriDokumanAdresiAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension polExt = exts.getExtensionByOID("2.5.29.32");
            if (polExt == null)
            {
                return "";
            }

            CertificatePolicies cp = (CertificatePolicies) polExt.getSubInstance();
            if (cp == null)
            {
                return "";
            }
            Vector policyInfoVec = cp.getPolicyInfoVec();

            for (int i = 0; i < policyInfoVec.size(); i++)
            {
                PolicyInformation polinf = (PolicyInformation) policyInfoVec.elementAt(i);
                Vector polQualifiers = polinf.getPolQualifiers();
                for (int j = 0; j < polQualifiers.size(); j++)
                {
                    PolicyQualifierInfo pqi = (PolicyQualifierInfo) polQualifiers.elementAt(j);
                    if (((String) pqi.getQualType().getValue()).equals("1.3.6.1.5.5.7.2.1"))
                    {
                        return (String) pqi.getCpsuri().getValue();
                    }
                }
            }
            return "";
        }
        catch (Exception exc)
        {
            return "";

        }

    }

    /**
     * Returns the OID of the first policy only: the loop body returns on its first pass. An empty
     * policy list falls through to "".
     */
    public String sertifikaIlkeNumarasiAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension polExt = exts.getExtensionByOID("2.5.29.32");
            if (polExt == null)
            {
                return "";
            }

            CertificatePolicies cp = (CertificatePolicies) polExt.getSubInstance();
            if (cp == null)
            {
                return "";
            }
            Vector policyInfoVec = cp.getPolicyInfoVec();

            for (int i = 0; i < policyInfoVec.size(); i++)
            {
                PolicyInformation polinf = (PolicyInformation) policyInfoVec.elementAt(i);
                return (String) polinf.getPolicyOID().getValue();
            }
            return "";
        }
        catch (Exception exc)
        {
            return "";
        }

    }

    public String sertifikaTemelKisitlamalarAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension bcExt = exts.getExtensionByOID("2.5.29.19");
            if (bcExt == null)
            {
                return "";
            }

            return bcExt.getTurkishExplanation();
        }
        catch (Exception exc)
        {
            return "";

        }
    }

    public String sertifikaCRLDagitimNoktalariAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {

            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
            if (crldpExt == null)
            {
                return "";
            }

            return crldpExt.getTurkishExplanation();
        }
        catch (Exception exc)
        {
            return "";

        }
    }

    /**
     * Unlike the single-string getter, this one returns null, not an empty value, when the
     * extension is missing.
     */
    public String[] sertifikaCRLDagitimNoktalariListesiAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {

            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
            if (crldpExt == null)
            {
                return null;
            }

            String allURLs = crldpExt.getTurkishExplanation();
            // Each newline-separated line becomes one entry. StringTokenizer skips empty tokens,
            // so "a\n\nb" yields {"a", "b"}, and text with no newline yields one element.
            StringTokenizer stok = new StringTokenizer(allURLs, "\n");
            Vector adresVec = new Vector();
            while (stok.hasMoreTokens())
            {
                adresVec.addElement(stok.nextToken());
            }
            String[] res = new String[adresVec.size()];
            for (int i = 0; i < adresVec.size(); i++)
            {
                res[i] = (String) adresVec.elementAt(i);
            }
            return res;
        }
        catch (Exception exc)
        {
            return null;

        }

    }

    /**
     * Explanation text of extension 1.3.6.1.5.5.7.1.1, with the usual "" and null rules.
     */
    public String sertifikaESHSBilgiErisimiAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension aiaExt = exts.getExtensionByOID("1.3.6.1.5.5.7.1.1");
            if (aiaExt == null)
            {
                return "";
            }

            return aiaExt.getTurkishExplanation();



        }
        catch (Exception exc)
        {
            return "";

        }
    }

    /**
     * Returns the key usage bits in the form KeyUsage.getKeyUsageBits produces. A sub-instance
     * that is not a KeyUsage throws ClassCastException, which becomes "".
     */
    public String sertifikaAnahtarKullanimiBitleriAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension kuExt = exts.getExtensionByOID("2.5.29.15");
            if (kuExt == null)
            {
                return "";
            }

            return ((KeyUsage) kuExt.getSubInstance()).getKeyUsageBits();
        }
        catch (Exception exc)
        {
            return "";
        }
    }

    /**
     * Turkish explanation of the key usage extension. sertifikaAnahtarKullanimiNESUygunlukKontrolu
     * reads this same text.
     */
    public String sertifikaAnahtarKullanimiAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension kuExt = exts.getExtensionByOID("2.5.29.15");
            if (kuExt == null)
            {
                return "";
            }

            return kuExt.getTurkishExplanation();
        }
        catch (Exception exc)
        {
            return "";
        }

    }

    /**
     * True only when the key usage explanation contains both fixed Turkish phrases. It is false
     * when nothing is loaded, when the extension is missing or when any step throws.
     */
    public boolean sertifikaAnahtarKullanimiNESUygunlukKontrolu()
    {
        if (cert == null)
        {
            return false;
        }
        try
        {
            Extensions exts = cert.gettbsCertificate().getextensions();
            Extension kuExt = exts.getExtensionByOID("2.5.29.15");
            if (kuExt == null)
            {
                return false;
            }

            String str=kuExt.getTurkishExplanation();
            // The test depends on the exact wording that getTurkishExplanation produces, including
            // the dotted capital İ; both phrases are required.
            if(!str.contains("Elektronik İmza")||!str.contains("İnkar Edilemezlik"))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (Exception exc)
        {
            return false;
        }
    }

    /**
     * SHA-1 over the full encoded certificate, formatted like the public key: 20 bytes become 20
     * hex pairs joined by 19 spaces.
     */
    public String sertifikaSHA1ParmakIziAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            // A failing getInstance or getEncoded is caught below and yields null.
            MessageDigest mdig = MessageDigest.getInstance("SHA-1");
            byte[] resultBytes = mdig.digest(cert.getEncoded());
            String resultStr = "";
            for (int i = 0; i < resultBytes.length; i++)
            {
                int tb = resultBytes[i];
                if (tb < 0)
                {
                    tb += 256;
                }
                // Pads to two hex digits so 0x0A prints as "0a", as the public key hex does.
                if (tb < 16)
                {
                    resultStr += "0";
                }
                resultStr += Integer.toHexString(tb);
                if (i < resultBytes.length - 1)
                {
                    resultStr += " ";
                }

            }
            return resultStr;
        }
        catch (Exception exc)
        {
            return null;

        }
    }

    /**
     * Collects the statement ID of each QC statement in encoded order. It returns an empty array
     * when the extension is absent and null when decoding fails.
     */
    public String[] sertifikaNitelikliBelirtimleriniAl()
    {
        if (cert == null)
        {
            return null;
        }
        try
        {
            Vector statIdVec=new Vector();
            Extension qcExt=cert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
            if(qcExt==null)
            {
                return new String[0];
            }
            QCStatements qcs=new QCStatements();
            // The raw extnValue bytes are decoded here into a fresh QCStatements, not taken from a
            // sub-instance.
            qcs.decodeExtVal((byte[])qcExt.getextnValue().getValue());
            Vector statsVec=qcs.getStatements();
            for(int i=0;i<statsVec.size();i++)
            {
                QCStatement qctemp=(QCStatement)statsVec.elementAt(i);
                statIdVec.addElement((String)qctemp.getStatementId().getValue());
            }
            String[] res=new String[statIdVec.size()];
            // The target array is already exactly the right size, so toArray fills it in place and
            // returns the same array.
            res=(String[])statIdVec.toArray(res);
            return res;
        }
        catch (Exception exc)
        {
            return null;

        }
    }
    /**
     * Returns the extended key usage OIDs as dotted strings, or an empty array when the extension
     * is absent. There is no null guard for cert, so with nothing loaded the dereference throws
     * and the catch prints the trace and returns null.
     */
    public String[] sertifikaGenisletilmisAnahtarKullanimlariniAl()
    {
        try
        {
            // The extension value is decoded into a fresh ExtendedKeyUsage rather than read from a
            // sub-instance.
            Extension ekuExt=cert.gettbsCertificate().getextensions().getExtensionByOID("2.5.29.37");
            if(ekuExt==null)
            {
                return new String[0];
            }

            ExtendedKeyUsage eku=new ExtendedKeyUsage();
            eku.decodeExtVal((byte[])ekuExt.getextnValue().getValue());
            Vector objIdVec=eku.getValueObjectIds();
            String[] res=new String[objIdVec.size()];
            for(int i=0;i<objIdVec.size();i++)
            {
                res[i]=(String)((ObjectID)objIdVec.get(i)).getValue();
            }
            return res;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Runs four checks in order and returns false at the first that fails. First, both statement
     * IDs must be present. Second, unless the issuer name contains a fixed issuer name, a QC
     * statement must carry the sentence. Third, the key usage phrase check must pass. Fourth, the
     * policy text must contain the sentence. Any exception, including a null array or a null
     * issuer name, is caught and gives false.
     */
    public boolean sertifikaNiteliklilikKontroluYap()
    {
        String[] oidList;
        try
        {
            oidList=sertifikaNitelikliBelirtimleriniAl();
            boolean etsiIDExists=false;
            boolean tkIDExists=false;
            

            // Each flag is set independently, so a list holding only one of the two IDs fails at
            // the next test.
            for(int i=0;i<oidList.length;i++)
            {
                if(oidList[i].equals("0.4.0.1862.1.1"))
                {
                    etsiIDExists=true;
                }
                if(oidList[i].equals("2.16.792.1.61.0.1.5070.1.1"))
                {
                    tkIDExists=true;
                }
            }
            if(!(etsiIDExists&&tkIDExists))
            {
                return false;
            }
            // Issuers whose common name contains this fixed name skip the statement-info sentence
            // check and go straight to the key usage test.
            if(!sertifikaKokIsimAl().contains("TÜRKTRUST"))
            {
                boolean btkCumlesiExists=false;
                Extension qcExt=cert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
                if(qcExt==null)
                {
                    return false;
                }
                QCStatements qcs=new QCStatements();
                qcs.decodeExtVal((byte[])qcExt.getextnValue().getValue());
                Vector statsVec=qcs.getStatements();
                for(int i=0;i<statsVec.size();i++)
                {
                    QCStatement qctemp=(QCStatement)statsVec.elementAt(i);
                    // btkCumlesiExists is assigned rather than OR-ed, so when several statements
                    // have this ID and carry info, the last one decides. A matching statement with
                    // null info leaves the flag as it was.
                    if(((String)qctemp.getStatementId().getValue()).equals("2.16.792.1.61.0.1.5070.1.1"))
                    {
                        UTF8String infoStr=new UTF8String("infoStr");
                        if(qctemp.getStatementInfo()!=null)
                        {

                            // The statement info arrives as raw bytes and is decoded as a
                            // UTF8String before the pattern search.
                            infoStr.decode((byte[])qctemp.getStatementInfo().getValue());
                            String tkInfo=(String)infoStr.getValue();
                            Pattern pattern=Pattern.compile(BTK_PROFIL_IBARE_REGEX,Pattern.CASE_INSENSITIVE);
                            Matcher matcher=pattern.matcher(tkInfo);
                            btkCumlesiExists=matcher.find();
                        }
                    }
                }
                if(!btkCumlesiExists)
                {
                    return false;
                }
            }
            if(!sertifikaAnahtarKullanimiNESUygunlukKontrolu())
            {
                return false;
            }

            boolean policyUserNoticeExists=false;
            // When the policies extension is missing, sertifikaIlkeleriAl returns "", the search
            // finds nothing, and the method returns false.
            String policyExp=sertifikaIlkeleriAl();
            Pattern pattern=Pattern.compile(BTK_PROFIL_IBARE_REGEX,Pattern.CASE_INSENSITIVE);
            Matcher matcher=pattern.matcher(policyExp);
            policyUserNoticeExists=matcher.find();


            if(!policyUserNoticeExists)
            {
                return false;
            }


            return true;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return false;
        }

    }

    /**
     * True only when both the policy text names the given policy OID and the extended key usage
     * list contains the given OID. It returns false when either is missing or anything throws.
     */
    public boolean sertifikaMaliMuhurKontroluYap()
    {
        try
        {
            String ilkelerStr=sertifikaIlkeleriAl();
            String policyOidHeader="İlke Numarası = ";
            String maliMuhurPolicyOid="2.16.792.1.2.1.1.5.7.4.1";
            String maliMuhurExtKeyUsageOid="2.16.792.1.2.1.1.5.7.50.1";

            boolean policyOidExists=false;
            // This depends on getTurkishExplanation writing the policy OID right after the exact
            // header "İlke Numarası = "; a different label or spacing makes the match fail.
            if(ilkelerStr.contains(policyOidHeader+maliMuhurPolicyOid))
            {
                policyOidExists=true;
            }
            boolean ekuOidExists=false;
            // If the key usage getter returned null, ekuOids.length throws and the catch returns
            // false. The same path is taken when nothing is loaded, because ilkelerStr is then
            // null and contains already throws.
            String[] ekuOids=sertifikaGenisletilmisAnahtarKullanimlariniAl();
            for(int i=0;i<ekuOids.length;i++)
            {
                if(ekuOids[i].equals(maliMuhurExtKeyUsageOid))
                {
                    ekuOidExists=true;
                }
            }

            // Both flags are required; either one alone is not enough to return true.
            if(!(policyOidExists&&ekuOidExists))
            {
                return false;
            }


        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

}
