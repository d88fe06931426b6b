/*
 * Declares a SEQUENCE OF domain-defined attributes, passing a BuiltInDomainDefinedAttribute
 * instance to SequenceOf as the element type for its entries.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

public class BuiltInDomainDefinedAttributes extends SequenceOf
{
//    BuiltInDomainDefinedAttributes ::= SEQUENCE SIZE
//        (1..ub-domain-defined-attributes)) OF BuiltInDomainDefinedAttribute
    
    public BuiltInDomainDefinedAttributes(String name)
    {
        super(name, new BuiltInDomainDefinedAttribute("BuiltInDomainDefinedAttribute"));
    }

}
