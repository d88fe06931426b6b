package com.pelnovia.dianta2.api;

import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.util.encoders.Hex;

import standin.MobilOperator;

/*
 * Stand-in for the Vodafone mobile signature client (the client library cannot be had): only the members the
 * toolkit calls. The operator's service and the SIM are done in process by standin.MobilOperator (no network); the
 * client itself builds the CMS signed attributes (content type, message digest, signing time, signingCertificateV2,
 * SHA-256) with BouncyCastle, and the SIM signs their SHA-256 hash (the fingerprint).
 */
public class Dianta2IstemciNesnesi {
    private final String sunucu;
    private final boolean ssl;
    private int baglantiKurmaZamanAsimi, baglantiZamanAsimi;
    private int sonSertifikaSorgusuBasariDurumu;
    private byte[] sonParmakIzi, sonImzalananOzellikler;
    /** Answers of the asynchronous requests, by the operator's transaction id. */
    private final Map<String, byte[]> bekleyenler = new HashMap<String, byte[]>();

    public Dianta2IstemciNesnesi(String sunucu, boolean ssl) {
        this.sunucu = sunucu;
        this.ssl = ssl;
    }

    public void baglantıKurmaZamanAsimiSuresiBelirle(int sure) { baglantiKurmaZamanAsimi = sure; }

    public void baglantıZamanAsimiSureBelirle(int sure) { baglantiZamanAsimi = sure; }

    /** The subscriber's certificate (DER), or null with status 105 for a number the operator does not know. */
    public byte[] mobilImzaSertifikasiSorgula(String uygulamaId, String uygulamaParola, String gsmNo) throws Exception {
        X509Certificate sertifika = MobilOperator.sertifika(gsmNo);
        sonSertifikaSorgusuBasariDurumu = sertifika == null ? MobilOperator.BILINMEYEN_ABONE : MobilOperator.SERTIFIKA_KAYITLI;
        return sertifika == null ? null : sertifika.getEncoded();
    }

    public int sonSertifikaSorgusuBasariDurumuAl() { return sonSertifikaSorgusuBasariDurumu; }

    /** Builds the signed attributes over the data for the certificate; returns their fingerprint in hex to show. */
    public String goruntulenecekOzetHazirla(byte[] veri, byte[] sertifika) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(sertifika));
        IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(
                X500Name.getInstance(c.getIssuerX500Principal().getEncoded()))), c.getSerialNumber());
        ASN1Encodable[] ozellikler = {
                new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)),
                new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(sha256.digest(veri)))),
                new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))),
                new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(
                        new ESSCertIDv2[] { new ESSCertIDv2(sha256.digest(sertifika), issuerSerial) }))) };
        sonImzalananOzellikler = new DERSet(ozellikler).getEncoded(ASN1Encoding.DER);
        sonParmakIzi = sha256.digest(sonImzalananOzellikler);
        return Hex.toHexString(sonParmakIzi).toUpperCase();
    }

    public byte[] sonParmakIziDegeriAl() { return sonParmakIzi; }

    public byte[] sonMobilImzaTalebiImzalananOzelliklerAl() { return sonImzalananOzellikler; }

    /**
     * Sends the fingerprint (the last prepared one when none is given) to the subscriber's SIM. Mode 1 (synchronous)
     * answers 502 with the signature; mode 2 (asynchronous) answers 100 and the transaction id to query.
     */
    public ImzaDegerNesnesi mobilImzaTalebiGonder(String uygulamaId, String uygulamaParola, String uygulamaIslemId, String gsmNo,
            byte[] veri, String mesaj, byte[] sertifika, int zamanAsimi, int mod, byte[] parmakIzi, byte[] imzalananOzellikler)
            throws Exception {
        byte[] imza = MobilOperator.imzala(gsmNo, parmakIzi != null ? parmakIzi : sonParmakIzi);
        String msspIslemId = UUID.randomUUID().toString();
        if (imza == null) return new ImzaDegerNesnesi(MobilOperator.BILINMEYEN_ABONE, null, msspIslemId);
        if (mod != 2) return new ImzaDegerNesnesi(MobilOperator.IMZA_GECERLI, imza, msspIslemId);
        bekleyenler.put(msspIslemId, imza);
        return new ImzaDegerNesnesi(MobilOperator.TALEP_ALINDI, null, msspIslemId);
    }

    /** The answer of an asynchronous request: 502 with the signature, or 101 (wrong parameter) for an unknown id. */
    public ImzaDegerNesnesi mobilImzaSonucuSorgula(String uygulamaId, String uygulamaParola, String uygulamaIslemId,
            String msspIslemId, byte[] veri, byte[] sertifika, byte[] imzalananOzellikler) {
        byte[] imza = bekleyenler.get(msspIslemId);
        return new ImzaDegerNesnesi(imza == null ? 101 : MobilOperator.IMZA_GECERLI, imza, msspIslemId);
    }
}
