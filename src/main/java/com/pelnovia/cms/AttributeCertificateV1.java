/*
 * Models a signed version-1 attribute certificate as a three-field Sequence: the certificate body,
 * the signature algorithm identifier and the signature bits, added in that order. A setter changes
 * only the Java field. commitElementUpdate must follow so the parent's element list picks up the
 * new object.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/***
 * AttributeCertificate ::= SEQUENCE {
 *                     acInfo                  AttributeCertificateInfoV1,
 *                     signatureAlgorithm      AlgorithmIdentifier,
 *                     signature               BIT STRING } *
 */
public class AttributeCertificateV1 extends com.pelnovia.asn1.Sequence {

    private AttributeCertificateInfoV1 acInfo = new AttributeCertificateInfoV1("acInfo");
    private AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithm");
    private BitString signature = new BitString("signature");

    public AttributeCertificateV1(String name) {
        super(name);
        setUpElements();
    }

    public AttributeCertificateV1() {
        super("default_AttributeCertificateV1");
        setUpElements();
    }

    /**
     * The add order matches the ASN.1 layout in the class comment; the body is itself the
     * nine-field Sequence built by AttributeCertificateInfoV1.
     */
    protected void setUpElements() {
        super.addElement(acInfo);
        super.addElement(signatureAlgorithm);
        super.addElement(signature);
    }

    /**
     * Clearing before re-adding keeps the list at exactly three entries.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    public AttributeCertificateInfoV1 getAcInfo() {
        return acInfo;
    }

    public void setAcInfo(AttributeCertificateInfoV1 acInfo) {
        this.acInfo = acInfo;
    }

    public BitString getSignature() {
        return signature;
    }

    public void setSignature(BitString signature) {
        this.signature = signature;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }
}
