package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;

/**
 * A X520countryName object.
 */

public class X520countryName extends PrintableString
{
  /**
   * Creates a new instance of X520countryName.
   */
  public X520countryName(String name)
  {
	// The name is passed straight to PrintableString.
	super( name);
  }

}
