package com.pelnovia.cms;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *  OtherKeyAttribute ::= SEQUENCE {
 *  keyAttrId OBJECT IDENTIFIER,
 *  keyAttr ANY DEFINED BY keyAttrId OPTIONAL }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class OtherKeyAttribute extends Sequence
{

    private ObjectID keyAttrId  = new ObjectID("keyAttrId");
    private Any      keyAttr    = new Any("keyAttr");


    public OtherKeyAttribute(String label)
    {
        super(label);
        setUpElements();
    }
    public OtherKeyAttribute()
    {
        super("default_OtherKeyAttribute");
        setUpElements();
    }
    
    /**
     * keyAttr is optional, so an encoding may end after keyAttrId.
     */
    protected void setUpElements()
    {
        keyAttr.setOptional(true);
        super.addElement(keyAttrId);
        super.addElement(keyAttr);
    }
    
    public Any getKeyAttr() 
    {
        return this.keyAttr;
    }

    /**
     * A replacement loses the optional flag and is not registered, because this class has no
     * rebuild method.
     */
    public void setKeyAttr(Any value) 
    {
        this.keyAttr = value;
    }

    public ObjectID getKeyAttrId() 
    {
        return this.keyAttrId;
    }

    public void setKeyAttrId(ObjectID value) 
    {
        this.keyAttrId = value;
    }

}
