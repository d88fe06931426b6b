/*
 * Models a choice among five certificate forms: one untagged certificate and four alternatives
 * under context tags [0] to [3]. setUpElements tags the four and adds all five to the parent
 * Choice. Each setter stores the new object, clears the parent's list and rebuilds it so the new
 * object is tagged and listed. It then selects that object as the choice's value. The getters
 * return the stored objects whether or not they are the selected one.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;
import com.pelnovia.x509.Certificate;

public class CertificateChoices extends Choice {

    private Certificate certificate = new Certificate("certificate");
    private ExtendedCertificate extendedCertificate = new ExtendedCertificate("extendedCertificate");
    private AttributeCertificateV1 v1AttrCert = new AttributeCertificateV1("v1AttrCert");
    private AttributeCertificateV2 v2AttrCert = new AttributeCertificateV2("v2AttrCert");
    private OtherCertificateFormat other = new OtherCertificateFormat("other");

    public CertificateChoices(String name) {
        super(name);
        setUpElements();
    }

    public CertificateChoices() {
        super("default_CertificateChoices");
        setUpElements();
    }

    /**
     * The setters call this again, so a replaced alternative gets its tag, and then choose it.
     */
    protected void setUpElements() {
//    certificate        Certificate,

//    extendedCertificate [0] IMPLICIT ExtendedCertificate,  --Obsolete
        extendedCertificate.setTaggingMethod(1);
        extendedCertificate.setTagClass((byte) 0x80);
        extendedCertificate.setTagNumber(0);

//    v1AttrCert         [1] IMPLICIT AttributeCertificateV1,  --Obsolete
        v1AttrCert.setTaggingMethod(1);
        v1AttrCert.setTagClass((byte) 0x80);
        v1AttrCert.setTagNumber(1);

//    v2AttrCert         [2] IMPLICIT AttributeCertificateV2,
        v2AttrCert.setTaggingMethod(1);
        v2AttrCert.setTagClass((byte) 0x80);
        v2AttrCert.setTagNumber(2);

//    other              [3] IMPLICIT OtherCertificateFormat }
        other.setTaggingMethod(1);
        other.setTagClass((byte) 0x80);
        other.setTagNumber(3);

        // The add order sets the alternatives' order in the parent. certificate is added with no
        // tag of its own. The other four carry tagging method 1 and class 0x80, which the ASN.1
        // comments mark as IMPLICIT context-specific tags.
        super.addElement(certificate);
        super.addElement(extendedCertificate);
        super.addElement(v1AttrCert);
        super.addElement(v2AttrCert);
        super.addElement(other);
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
        super.clearElements();
        setUpElements();
        // setValue runs after the rebuild so the selected object is the one now in the element
        // list. If setValue came first, the list would still hold the object from before this
        // call.
        super.setValue(this.certificate);
    }

    public ExtendedCertificate getExtendedCertificate() {
        return extendedCertificate;
    }

    public void setExtendedCertificate(ExtendedCertificate extendedCertificate) {
        this.extendedCertificate = extendedCertificate;
        super.clearElements();
        setUpElements();
        super.setValue(this.extendedCertificate);
    }

    public OtherCertificateFormat getOther() {
        return other;
    }

    public void setOther(OtherCertificateFormat other) {
        this.other = other;
        super.clearElements();
        setUpElements();
        super.setValue(this.other);
    }

    public AttributeCertificateV1 getV1AttrCert() {
        return v1AttrCert;
    }

    public void setV1AttrCert(AttributeCertificateV1 v1AttrCert) {
        this.v1AttrCert = v1AttrCert;
        super.clearElements();
        setUpElements();
        super.setValue(this.v1AttrCert);
    }

    public AttributeCertificateV2 getV2AttrCert() {
        return v2AttrCert;
    }

    public void setV2AttrCert(AttributeCertificateV2 v2AttrCert) {
        this.v2AttrCert = v2AttrCert;
        // A null argument makes setUpElements throw NullPointerException when it calls
        // setTaggingMethod on this field. The same holds for each tagged alternative's setter.
        super.clearElements();
        setUpElements();
        super.setValue(this.v2AttrCert);
    }
}
