package com.pelnovia.x509;

import com.pelnovia.asn1.TeletexString;

/**
 * A TeletexString under its own type name, used for one organizational unit.
 */
public class TeletexOrganizationalUnitName extends TeletexString
{

  /**
  * Constructs a TeletexOrganizationalUnitName object
  *
  * @param name : name of the object
  */
  public TeletexOrganizationalUnitName(String name)
  {
    super(name);   // TeletexString(name)
  }


}
