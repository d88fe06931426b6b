/*
 * Carries revocation information of a non-standard format as a SEQUENCE: an object identifier
 * naming the format, followed by an Any holding the data it defines. setUpElements registers both
 * children, in that order and as required, when an instance is constructed. There is no
 * commitElementUpdate here. The setters replace fields only, and the element list keeps the
 * objects registered at construction.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   OtherRevocationInfoFormat ::= SEQUENCE {
 *       otherRevInfoFormat OBJECT IDENTIFIER,
 *           otherRevInfo ANY DEFINED BY otherRevInfoFormat }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class OtherRevocationInfoFormat extends Sequence
{

    private ObjectID        otherRevInfoFormat     = new ObjectID("otherRevInfoFormat");
    private Any             otherRevInfo           = new Any("otherRevInfo");

    public OtherRevocationInfoFormat(String label)
    {
        super(label);
        setUpElements();
    }
    public OtherRevocationInfoFormat()
    {
        super("default_OtherRevocationInfoFormat");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        super.addElement(otherRevInfoFormat);
        super.addElement(otherRevInfo);
    }

    public Any getOtherRevInfo() 
    {
        return this.otherRevInfo;
    }

    public void setOtherRevInfo(Any value) 
    {
        this.otherRevInfo = value;
    }

    public ObjectID getOtherRevInfoFormat() 
    {
        return this.otherRevInfoFormat;
    }

    public void setOtherRevInfoFormat(ObjectID value) 
    {
        this.otherRevInfoFormat = value;
    }

}
