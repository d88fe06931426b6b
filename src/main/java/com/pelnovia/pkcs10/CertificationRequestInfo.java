/*
 * Models the signed part of a certification request: version, subject name, subject public key
 * info and a [0]-tagged set of attributes. decode parses through the parent Sequence, copies the
 * four elements into the fields by position, and then commits. The commit reapplies the tagging on
 * attributes as it rebuilds the element list.
 */
package com.pelnovia.pkcs10;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;

/**
 * This class provides object representations of PKCS#10 
 * CertificationRequestInfo ASN1 objects. 
 * CertificationRequestInfo ::= SEQUENCE {
 *      version ASN1Integer,
 *      subject Name,
 *      subjectPKInfo SubjectPublicKeyInfo,
 *      attributes [0] Attributes }
 *      
 */
public class CertificationRequestInfo extends Sequence {
    private ASN1Integer version = new ASN1Integer("version");
    private Name subject = new Name("subject");
    private SubjectPublicKeyInfo subjectPKInfo = 
            new SubjectPublicKeyInfo("subjectPKInfo");
    private SetOf attributes = 
            new SetOf("attributes", new Attribute("default_attr"));
    
    public CertificationRequestInfo(String title) {
        super(title);
        setUpElements();
    }
    
    /**
     * The attributes set gets tagging method 1, forced tag method 1, class byte 0x80 and tag
     * number 0, matching [0] in the definition. Because these are set on the current attributes
     * object, a SetOf passed to setattributes is tagged only when commitElementUpdate runs this
     * method.
     */
    protected void setUpElements() {
        super.addElement(this.version);
        super.addElement(this.subject);
        super.addElement(this.subjectPKInfo);
        super.addElement(this.attributes);
        this.attributes.setTaggingMethod(1);
        this.attributes.setForcedTagMethod(1);
        this.attributes.setTagClass((byte) 0x80);
        this.attributes.setTagNumber(0);
    }
    
    public ASN1Integer getversion() {
        return version;
    }
    
    public void setversion(ASN1Integer obj) {
        this.version = obj;
    }
    
    public Name getsubject() {
        return subject;
    }
    
    public void setsubject(Name obj) {
        this.subject = obj;
    }
    
    public SubjectPublicKeyInfo getsubjectPKInfo() {
        return subjectPKInfo;
    }
    
    public void setsubjectPKInfo(SubjectPublicKeyInfo obj) {
        this.subjectPKInfo = obj;
    }
    
    public SetOf getattributes() {
        return attributes;
    }
    
    public void setattributes(SetOf obj) {
        this.attributes = obj;
    }
    
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    /**
     * The forced tag method on this sequence is set before the parent decodes, so the setting is
     * in place while the bytes are parsed. Elements 0 to 3 are then cast into version, subject,
     * subjectPKInfo and attributes, and a type mismatch raises ClassCastException before the
     * commit.
     */
    public void decode(byte[] data) throws DecodeException {
            setForcedTagMethod(1);
            super.decode(data);
            this.setversion((ASN1Integer) super.getElement(0));
            this.setsubject((Name) super.getElement(1));
            this.setsubjectPKInfo((SubjectPublicKeyInfo) super.getElement(2));
            this.setattributes((SetOf) super.getElement(3));
            this.commitElementUpdate();
    }
    
}
