package com.pelnovia.x509;

import com.pelnovia.asn1.NumericString;

/**
 * A X121Address object. X121 refers to the X.121 address type.
 * This object is a direct derived from NumericString object
 */

public class X121Address extends NumericString
{
  /**
   * Creates a new instance of X121Address.
   */
  public X121Address(String name)
  {
    // The name is passed straight to NumericString.
    super(name);
  }

}
