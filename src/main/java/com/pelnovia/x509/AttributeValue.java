package com.pelnovia.x509;

import com.pelnovia.asn1.Any;

/**
 * Gives attribute values their own Any subtype, adding only pass-through constructors.
 */
public class AttributeValue extends Any
{
    public AttributeValue()
    {   
        super();
    }

    public AttributeValue(String name)
    {
        super(name);
    }
}
