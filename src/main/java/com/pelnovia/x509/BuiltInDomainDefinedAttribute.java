/*
 * Represents one domain-defined attribute as a Sequence of two printable strings, type then value,
 * registered in that order by the constructor. The setters only replace the field references, and
 * there is no commitElementUpdate here, so the element list keeps the objects registered at
 * construction.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;
import com.pelnovia.asn1.Sequence;

public class BuiltInDomainDefinedAttribute extends Sequence
{
    
//    BuiltInDomainDefinedAttribute ::= SEQUENCE {
//    type                PrintableString
//        (SIZE (0..ub-domain-defined-attribute-type-length)),
//    value               PrintableString
//        (SIZE (0..ub-domain-defined-attribute-value-length)) }

    private PrintableString type = new PrintableString("type");
    private PrintableString value = new PrintableString("value");

    public BuiltInDomainDefinedAttribute(String name)
    {
        super(name);
        this.setUpElements();
    }

    protected void setUpElements() {
        super.addElement(type);
        super.addElement(value);
    }

    public PrintableString gettype() {
        return this.type;
    }

    public void settype(PrintableString value) {
        this.type = value;    
    }

    public PrintableString getvalue() {
        return this.value;    
    }

    public void setvalue(PrintableString value) {
        this.value = value;    
    }


    
}
