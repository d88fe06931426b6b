/*
 * Pairs an attribute type object identifier with an Any-based value in one Sequence, registered
 * type first by both constructors. The no-argument constructor names the sequence ATAV. After
 * settype or setvalue, commitElementUpdate clears the element list and rebuilds it from the
 * current fields.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

public class AttributeTypeAndValue extends Sequence
{
//    AttributeTypeAndValue ::= SEQUENCE {
//        type AttributeType,
//        value AttributeValue }
    
	private AttributeType type = new AttributeType("type");
	private AttributeValue value = new AttributeValue("value");
	
    public AttributeTypeAndValue(String name)
    {
        super(name);
        this.setUpElements();
    }
    
    public AttributeTypeAndValue()
    {
        super("ATAV");
        this.setUpElements();
    }
    
    protected void setUpElements(){
		super.addElement(type);
        super.addElement(value);
	}
    
    public AttributeType gettype(){
        return this.type;
    }
    public void settype(AttributeType type_par){
        this.type = type_par;
    }

    public AttributeValue getvalue(){
        return this.value;
    }
    public void setvalue(AttributeValue value_par){
        this.value = value_par;
    }

    public void commitElementUpdate(){
        super.clearElements();
        setUpElements();
    }

}
