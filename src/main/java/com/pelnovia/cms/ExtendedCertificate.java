/*
 * Models an extended certificate as a three-field Sequence of certificate info, signature
 * algorithm identifier and signature, with no tags and no optional fields. CertificateChoices uses
 * it as its [0] alternative. Setters replace only the Java fields. commitElementUpdate rebuilds
 * the parent's element list from the current fields, so it must run after them.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;

//Obsolete
public class ExtendedCertificate extends Sequence {

    private ExtendedCertificateInfo extendedCertificateInfo = new ExtendedCertificateInfo("extendedCertificateInfo");
    private SignatureAlgorithmIdentifier signatureAlgorithm = new SignatureAlgorithmIdentifier("signatureAlgorithm");
    private Signature signature = new Signature("signature");

    public ExtendedCertificate(String name) {
        super(name);
        setUpElements();
    }

    public ExtendedCertificate() {
        super("default_ExtendedCertificate");
        setUpElements();
    }

    /**
     * The add order fixes the field order. Because commitElementUpdate clears the list first,
     * re-running this leaves three entries, not six.
     */
    protected void setUpElements() {
        super.addElement(extendedCertificateInfo);
        super.addElement(signatureAlgorithm);
        super.addElement(signature);
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    public ExtendedCertificateInfo getExtendedCertificateInfo() {
        return extendedCertificateInfo;
    }

    public void setExtendedCertificateInfo(ExtendedCertificateInfo extendedCertificateInfo) {
        this.extendedCertificateInfo = extendedCertificateInfo;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public SignatureAlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(SignatureAlgorithmIdentifier signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }
}
