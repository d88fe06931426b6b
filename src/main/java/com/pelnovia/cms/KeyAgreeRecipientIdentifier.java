/*
 * Models a CHOICE between two ways of naming a key-agreement recipient: by issuer and serial
 * number, or by a recipient key identifier carrying context tag [0]. Both alternatives are
 * registered at construction. Each setter rebuilds the alternative list and selects the new value
 * with setValue, so this class has no separate commit call.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;

/** CMS tarafından kullanılan CHOICE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   KeyAgreeRecipientIdentifier ::= CHOICE {
 *        issuerAndSerialNumber IssuerAndSerialNumber,
 *        rKeyId [0] IMPLICIT RecipientKeyIdentifier }
 * </pre>
 * @see com.pelnovia.asn1.Choice
 */
public class KeyAgreeRecipientIdentifier extends Choice
{

    private IssuerAndSerialNumber  issuerAndSerialNumber = new IssuerAndSerialNumber("issuerAndSerialNumber");
    private RecipientKeyIdentifier rKeyId                = new RecipientKeyIdentifier("rKeyId");

    public KeyAgreeRecipientIdentifier(String label)
    {
        super(label);
        setUpElements();
    }
    public KeyAgreeRecipientIdentifier()
    {
        super("default_KeyAgreeRecipientIdentifier");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        // (byte) -128 is 0x80, the context-specific class bits of a BER identifier octet. Tagging
        // method 1 is the value paired here with the definition's IMPLICIT tag.
        rKeyId.setTaggingMethod(1);
        rKeyId.setTagClass((byte) -128);
        rKeyId.setTagNumber(0);

        super.addElement(issuerAndSerialNumber);
        super.addElement(rKeyId);
    }
    
    public IssuerAndSerialNumber getIssuerAndSerialNumber() 
    {
        return this.issuerAndSerialNumber;
    }

    public void setIssuerAndSerialNumber(IssuerAndSerialNumber value) 
    {
        this.issuerAndSerialNumber = value;
        super.clearElements();
        setUpElements();
        super.setValue(this.issuerAndSerialNumber);
    }

    public RecipientKeyIdentifier getrKeyId() 
    {
        return this.rKeyId;
    }

    /**
     * The replaced object is registered and tagged again, then chosen.
     */
    public void setrKeyId(RecipientKeyIdentifier value) 
    {
        this.rKeyId = value;
        super.clearElements();
        setUpElements();
        // Selecting comes last, after clearElements and setUpElements, so the chosen object is the
        // one just registered and tagged.
        super.setValue(this.rKeyId);
    }

}
