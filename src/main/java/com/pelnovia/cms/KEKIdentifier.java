/*
 * Holds the key-identifier SEQUENCE for a key-encryption key: a required octet string followed by
 * a time and a further attribute, both flagged optional. Construction registers all three children
 * through setUpElements. A setter replaces only the field. commitElementUpdate then clears the
 * parent's list and re-registers, which also re-applies the optional flags to any replacement
 * object.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   KEKIdentifier ::= SEQUENCE
 *   {
 *           keyIdentifier   OCTET STRING,
 *           date            GeneralizedTime OPTIONAL,
 *           other           OtherKeyAttribute OPTIONAL
 *   }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class KEKIdentifier extends Sequence
{

    private OctetString         keyIdentifier = new OctetString("keyIdentifier");
    private GeneralizedTime     date          = new GeneralizedTime("date");
    private OtherKeyAttribute   other         = new OtherKeyAttribute("other");

    public KEKIdentifier(String label)
    {
        super(label);
        setUpElements();
    }
    public KEKIdentifier()
    {
        super("default_KEKIdentifier");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        // The flags are set inside setUpElements rather than where the fields are created, so
        // objects passed to setDate or setOther get them too once commitElementUpdate runs.
        date.setOptional(true);
        other.setOptional(true);
        
        super.addElement(keyIdentifier);
        super.addElement(date);
        super.addElement(other);
    }

    public void commitElementUpdate()
    {
        super.clearElements();
        setUpElements();
    }

    public GeneralizedTime getDate() 
    {
        return this.date;
    }

    public void setDate(GeneralizedTime value) 
    {
        this.date = value;
    }

    public OctetString getKeyIdentifier() 
    {
        return this.keyIdentifier;
    }

    public void setKeyIdentifier(OctetString value) 
    {
        this.keyIdentifier = value;
    }

    public OtherKeyAttribute getOther() 
    {
        return this.other;
    }

    public void setOther(OtherKeyAttribute value) 
    {
        this.other = value;
    }
}
