package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

/**
 * A SEQUENCE OF TeletexOrganizationalUnitName. The prototype given here sets the item type used
 * when decoding.
 */
public class TeletexOrganizationalUnitNames extends SequenceOf
{

  /**
  * Constructs a TeletexOrganizationalUnitNames object
  *
  * @param name : name of the object
  */
  public TeletexOrganizationalUnitNames(String name)
  {
    super(name, new TeletexOrganizationalUnitName("TeletexOrganizationalUnitName"));   // SequenceOf(name,ASN1Type)
  }


}
