package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

/**
 * A SEQUENCE OF TeletexDomainDefinedAttribute. The prototype given here sets the item type used
 * when decoding.
 */
public class TeletexDomainDefinedAttributes extends SequenceOf
{

  /**
  * Constructs a TeletexDomainDefinedAttributes object
  *
  * @param name : name of the object
  */
  public TeletexDomainDefinedAttributes(String name)
  {
    super(name, new TeletexDomainDefinedAttribute("TeletexDomainDefinedAttribute"));   // SequenceOf(name,ASN1Type)
  }

}
