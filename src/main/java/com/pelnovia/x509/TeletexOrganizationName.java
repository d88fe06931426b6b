package com.pelnovia.x509;

import com.pelnovia.asn1.TeletexString;

/**
 * A TeletexString under its own type name, used for the organization name.
 */
public class TeletexOrganizationName extends TeletexString
{

  /**
  * Constructs a TeletexOrganizationName object
  *
  * @param name : name of the object
  */
  public TeletexOrganizationName(String name)
  {
    super(name);   // TeletexString(name)
  }


}
