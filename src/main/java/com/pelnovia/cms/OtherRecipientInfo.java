package com.pelnovia.cms;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   OtherRecipientInfo    ::=  SEQUENCE
 *   {
 *       oriType  OBJECT IDENTIFIER (definite length) ,
 *       oriValue ANY DEFINED BY oriType (definite length)
 *   }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class OtherRecipientInfo extends Sequence
{

    private ObjectID oriType      = new ObjectID("oriType");
    private Any      oriValue     = new Any("oriValue");

    public OtherRecipientInfo(String label)
    {
        super(label);
        setUpElements();
    }
    public OtherRecipientInfo()
    {
        super("default_OtherRecipientInfo");
        setUpElements();
    }
    
    /**
     * oriType comes before oriValue because the type OID is what defines the ANY value.
     */
    protected void setUpElements()
    {
        super.addElement(oriType);
        super.addElement(oriValue);
    }

    /**
     * Re-registers both children after a setter replaces one of them.
     */
    public void commitElementUpdate()
    {
        super.clearElements();
        setUpElements();
    }

    public ObjectID getOriType() 
    {
        return this.oriType;
    }

    public void setOriType(ObjectID value) 
    {
        this.oriType = value;
    }

    public Any getOriValue() 
    {
        return this.oriValue;
    }

    public void setOriValue(Any value) 
    {
        this.oriValue = value;
    }

}
