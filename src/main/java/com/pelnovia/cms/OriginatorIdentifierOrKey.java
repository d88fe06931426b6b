/*
 * Models a three-way CHOICE for naming the originator of a key agreement: by issuer and serial
 * number, by subject key identifier under context tag [0], or by the public key itself under tag
 * [1]. The constructors register all three alternatives through setUpElements, which also applies
 * the two tags. The setters here only replace fields and call neither setValue nor setUpElements,
 * so the registered alternatives and any selected value stay as they were.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;

/** CMS tarafından kullanılan CHOICE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   OriginatorIdentifierOrKey ::= CHOICE {
 *        issuerAndSerialNumber IssuerAndSerialNumber,
 *        subjectKeyIdentifier [0] SubjectKeyIdentifier,
 *        originatorKey [1] OriginatorPublicKey }
 * </pre>
 * @see com.pelnovia.asn1.Choice
 */
public class OriginatorIdentifierOrKey extends Choice
{

    private IssuerAndSerialNumber   issuerAndSerialNumber = new IssuerAndSerialNumber("issuerAndSerialNumber");
    private SubjectKeyIdentifier    subjectKeyIdentifier  = new SubjectKeyIdentifier("subjectKeyIdentifier");
    private OriginatorPublicKey     originatorKey         = new OriginatorPublicKey("originatorKey");


    public OriginatorIdentifierOrKey(String label)
    {
        super(label);
        setUpElements();
    }
    public OriginatorIdentifierOrKey()
    {
        super("default_OriginatorIdentifierOrKey");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        // Both tagged alternatives use class (byte) -128, which is 0x80, the context-specific
        // class. They also use tagging method 1, as rKeyId does in KeyAgreeRecipientIdentifier.
        subjectKeyIdentifier.setTaggingMethod(1);
        subjectKeyIdentifier.setTagClass((byte) -128);
        subjectKeyIdentifier.setTagNumber(0);

        originatorKey.setTaggingMethod(1);
        originatorKey.setTagClass((byte) -128);
        originatorKey.setTagNumber(1);

        super.addElement(issuerAndSerialNumber);
        super.addElement(subjectKeyIdentifier);
        super.addElement(originatorKey);
    }
    
    public IssuerAndSerialNumber getIssuerAndSerialNumber() 
    {
        return this.issuerAndSerialNumber;
    }

    public void setIssuerAndSerialNumber(IssuerAndSerialNumber value) 
    {
        this.issuerAndSerialNumber = value;
    }

    public OriginatorPublicKey getOriginatorKey() 
    {
        return this.originatorKey;
    }

    public void setOriginatorKey(OriginatorPublicKey value) 
    {
        this.originatorKey = value;
    }

    public SubjectKeyIdentifier getSubjectKeyIdentifier() 
    {
        return this.subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(SubjectKeyIdentifier value) 
    {
        this.subjectKeyIdentifier = value;
    }

}
