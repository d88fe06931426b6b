/*
 * Models the to-be-signed body of a certificate revocation list as an ASN.1 SEQUENCE whose element
 * order, optional flags and extension tag are fixed in setUpElements. The fields are registered at
 * construction and re-registered by commitElementUpdate after a setter replaces one. decode parses
 * through the superclass, then applies one issuer-specific check that can mark the
 * revoked-certificate list as required.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class TBSCertList extends Sequence {
    private Version version;
    private AlgorithmIdentifier signature;
    private Name issuer;
    private Time thisUpdate;
    private Time nextUpdate;
    private SequenceOf revokedCertificates;
    private Extensions crlExtensions;

    public TBSCertList(String name) {
        super(name);
        version = new Version("version");
        signature = new AlgorithmIdentifier("signature");
        issuer = new Name("issuer");
        thisUpdate = new Time("thisUpdate");
        nextUpdate = new Time("nextUpdate");
        // A RevokedCertificate instance serves as the template for each entry of the list.
        revokedCertificates = new SequenceOf("revokedCertificates", new RevokedCertificate());
        crlExtensions = new Extensions("crlExtensions");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(version);
        // version, nextUpdate, revokedCertificates and crlExtensions are optional; signature,
        // issuer and thisUpdate must be present.
        version.setOptional(true);
        super.addElement(signature);
        super.addElement(issuer);
        super.addElement(thisUpdate);
        super.addElement(nextUpdate);
        nextUpdate.setOptional(true);
        super.addElement(revokedCertificates);
        revokedCertificates.setOptional(true);
        super.addElement(crlExtensions);
        crlExtensions.setOptional(true);
        // CRL extensions sit under context-specific tag [0]: class byte -128 is 0x80. Tagging
        // method 2 is the same setting TBSCertificate uses for its explicit [0] version.
        crlExtensions.setTaggingMethod(2);
        crlExtensions.setTagClass((byte) -128);
        crlExtensions.setTagNumber(0);
    }

    public Version getversion() {
        return version;
    }

    public void setversion(Version value) {
        this.version = value;
    }

    public AlgorithmIdentifier getsignature() {
        return signature;
    }

    public void setsignature(AlgorithmIdentifier value) {
        this.signature = value;
    }

    public Name getissuer() {
        return issuer;
    }

    public void setissuer(Name value) {
        this.issuer = value;
    }

    public Time getthisUpdate() {
        return thisUpdate;
    }

    public void setthisUpdate(Time value) {
        this.thisUpdate = value;
    }

    public Time getnextUpdate() {
        return nextUpdate;
    }

    public void setnextUpdate(Time value) {
        this.nextUpdate = value;
    }

    public SequenceOf getrevokedCertificates() {
        return revokedCertificates;
    }

    public void setrevokedCertificates(SequenceOf value) {
        this.revokedCertificates = value;
    }

    public Extensions getcrlExtensions() {
        return crlExtensions;
    }

    public void setcrlExtensions(Extensions value) {
        this.crlExtensions = value;
    }

    public void commitElementUpdate() {
        // Emptying and rebuilding the list from the current fields also reapplies the optional
        // flags and tag settings to any object a setter put in.
        super.clearElements();
        setUpElements();
    }

    public void decode(byte[] data) throws DecodeException {
        super.decode(data);
        // Reads the issuer CN from the issuer field after the superclass decode has run.
        String issuerCN = issuer.getCN();

        // Applies only when the CN has at least 13 characters, characters 8 to 12 equal a fixed
        // five-letter string, and no revoked certificates were decoded. The length test keeps
        // substring in range.
        if(( issuerCN.length() >= 13) && (issuerCN.substring(8,13).equals("UEKAE")) &&
           ( ( (Vector) revokedCertificates.getValue()).size() == 0)) {

            // Looks up the extension stored under this OID. If it is absent, the rest is skipped.
            Extension authKeyIdExt = crlExtensions.getExtensionByOID("2.5.29.35");
            if(authKeyIdExt != null) {
                // The explanation text must be at least 59 characters. Its first two characters
                // and characters 57–58 are compared, ignoring case, against two fixed pairs, and
                // either match makes revokedCertificates non-optional.
                String keyIdHex = authKeyIdExt.getExplanation();
                if(keyIdHex.substring(0,2).toUpperCase().equals("E5") &&
                   keyIdHex.substring(57,59).toUpperCase().equals("4E")) {
                    revokedCertificates.setOptional(false);
                }
                if(keyIdHex.substring(0,2).toUpperCase().equals("B7") &&
                   keyIdHex.substring(57,59).toUpperCase().equals("22")) {
                    revokedCertificates.setOptional(false);
                }
            }

        }

    }
}
