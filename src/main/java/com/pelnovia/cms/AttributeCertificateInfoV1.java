/*
 * Models the body of a version-1 attribute certificate as a Sequence of nine fields: version, a
 * subject choice, issuer names, signature algorithm, serial number, validity period, a sequence of
 * attributes, and two optional trailing fields. setUpElements marks the optional fields and
 * registers all nine with the parent in the ASN.1 order. Each setter replaces only the Java field,
 * so the parent's element list keeps the previous object until commitElementUpdate rebuilds it.
 * Call the setters first and commitElementUpdate afterwards before the new objects become part of
 * the sequence.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.attcerts.AttCertValidityPeriod;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.UniqueIdentifier;

public class AttributeCertificateInfoV1 extends Sequence {
    //    version AttCertVersion -- version is v1(0) or v2(1),
    private AttCertVersionV1 version = new AttCertVersionV1("version");

    //    subject CHOICE {
    //        baseCertificateID [0] IssuerSerial,
    //                     -- associated with a Public Key Certificate
    //                     subjectName [1] GeneralNames },
    //             -- associated with a name
    private AttributeCertificateInfoV1Subject subject = new AttributeCertificateInfoV1Subject("subject");

    //                     issuer                  GeneralNames,
    private GeneralNames issuer = new GeneralNames("issuer");
    //                     signature               AlgorithmIdentifier,
    private AlgorithmIdentifier signature = new AlgorithmIdentifier("signature");
    //                     serialNumber            CertificateSerialNumber,
    private CertificateSerialNumber serialNumber = new CertificateSerialNumber("serialNumber");
    //                     attCertValidityPeriod   AttCertValidityPeriod,
    private AttCertValidityPeriod attCertValidityPeriod = new AttCertValidityPeriod("attCertValidityPeriod");
    //                     attributes              SEQUENCE OF Attribute,
    private SequenceOf attributes = new SequenceOf("attributes", new Attribute());
    //                     issuerUniqueID          UniqueIdentifier OPTIONAL,
    private UniqueIdentifier issuerUniqueID = new UniqueIdentifier("issuerUniqueID");
    //                     extensions              Extensions OPTIONAL }
    private Extensions extensions = new Extensions("extensions");

    public AttributeCertificateInfoV1(String name) {
        super(name);
        setUpElements();
    }

    public AttributeCertificateInfoV1() {
        super("default_AttributeCertificateInfoV1");
        setUpElements();
    }


    /**
     * The optional flags are set on the field objects before they are added. The add order fixes
     * each field's position in the sequence, so moving an addElement call reorders the fields.
     * Only issuerUniqueID and extensions are marked optional; the other seven are not.
     */
    protected void setUpElements() {
        issuerUniqueID.setOptional(true);
        extensions.setOptional(true);
        super.addElement(version);
        super.addElement(subject);
        super.addElement(issuer);
        super.addElement(signature);
        super.addElement(serialNumber);
        super.addElement(attCertValidityPeriod);
        super.addElement(attributes);
        super.addElement(issuerUniqueID);
        super.addElement(extensions);
    }

    /**
     * Clearing first keeps the rebuilt list at nine entries instead of appending the current
     * fields after the old ones.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    public AttCertValidityPeriod getAttCertValidityPeriod() {
        return attCertValidityPeriod;
    }

    /**
     * Like every setter here, this replaces the field only; the new object joins the sequence on
     * the next commitElementUpdate.
     */
    public void setAttCertValidityPeriod(AttCertValidityPeriod attCertValidityPeriod) {
        this.attCertValidityPeriod = attCertValidityPeriod;
    }

    public SequenceOf getAttributes() {
        return attributes;
    }

    public void setAttributes(SequenceOf attributes) {
        this.attributes = attributes;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public GeneralNames getIssuer() {
        return issuer;
    }

    public void setIssuer(GeneralNames issuer) {
        this.issuer = issuer;
    }

    public UniqueIdentifier getIssuerUniqueID() {
        return issuerUniqueID;
    }

    public void setIssuerUniqueID(UniqueIdentifier issuerUniqueID) {
        this.issuerUniqueID = issuerUniqueID;
    }

    public CertificateSerialNumber getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(CertificateSerialNumber serialNumber) {
        this.serialNumber = serialNumber;
    }

    public AlgorithmIdentifier getSignature() {
        return signature;
    }

    public void setSignature(AlgorithmIdentifier signature) {
        this.signature = signature;
    }

    public AttributeCertificateInfoV1Subject getSubject() {
        return subject;
    }

    public void setSubject(AttributeCertificateInfoV1Subject subject) {
        this.subject = subject;
    }

    public AttCertVersionV1 getVersion() {
        return version;
    }

    /**
     * The version value held by the argument is not checked here, so nothing limits it to v1 or
     * v2.
     */
    public void setVersion(AttCertVersionV1 version) {
        this.version = version;
    }
}
