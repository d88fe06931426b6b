/*
 * Represents an attribute as a Sequence of an AttributeType object identifier and a SET OF values,
 * whose entries take the Any given to SetOf as their element type. Setters only swap field
 * references; commitElementUpdate clears and re-adds both fields so the element list matches them.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SetOf;

public class Attribute extends Sequence
{
//   Attribute ::= SEQUENCE {
//       type AttributeType,
//       values SET OF AttributeValue }

	private AttributeType type = new AttributeType("type");
	private SetOf values = new SetOf("values", new Any("default_any"));

    public Attribute(){
        super("default_Attribute");
        this.setUpElements();
    }

    public Attribute(String name){
        super(name);
        this.setUpElements();
    }

	protected void setUpElements(){
		super.addElement(type);
        super.addElement(values);
	}

	public AttributeType gettype(){
		return this.type;
	}
	public void settype(AttributeType value){
		this.type = value;
	}

	public SetOf getvalues(){
		return this.values;
	}
	public void setvalues(SetOf value){
		this.values = value;
	}

    public void commitElementUpdate(){
        super.clearElements();
        setUpElements();
    }

}
