/*
 * SET OF with an AttributeTypeAndValue template; the two constructors differ only in the element
 * name, and the no-argument one uses "RDN".
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SetOf;

public class RelativeDistinguishedName extends SetOf
{

  public RelativeDistinguishedName(String name) 
  {
    super(name,new AttributeTypeAndValue("AttributeTypeAndValue"));
  }
  
  public RelativeDistinguishedName()
  {
    super("RDN",new AttributeTypeAndValue("AttributeTypeAndValue"));
  }
 
}
