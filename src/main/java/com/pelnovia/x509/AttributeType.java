package com.pelnovia.x509;

import com.pelnovia.asn1.ObjectID;

/**
 * Gives attribute types their own ObjectID subtype, adding only pass-through constructors.
 */
public class AttributeType extends ObjectID {

    public AttributeType(){
        super();
    }

    public AttributeType(String name){
        super(name);
    }

}
