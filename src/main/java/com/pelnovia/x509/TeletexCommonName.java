package com.pelnovia.x509;

import com.pelnovia.asn1.TeletexString;

/**
 * A TeletexString under its own type name, used for the common name.
 */
public class TeletexCommonName extends TeletexString
{

  /**
  * Constructs a TeletexCommonName object
  *
  * @param name : name of the object
  */
  public TeletexCommonName(String name)
  {
    super(name);   // TeletexString(name)
  }

}
