package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;

/**
 * A X520dnQualifier object.
 */

public class X520dnQualifier extends PrintableString
{
  /**
   * Creates a new instance of X520dnQualifier.
   */
  public X520dnQualifier(String name)
  {
	// The name is passed straight to PrintableString.
	super( name);
  }

}
