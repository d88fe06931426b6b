package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;

/**
 * A Version object. Version is only an integer object.
 */

public class Version extends ASN1Integer
{
  /**
   * Creates a new instance of Version
   */
  public Version()
  {
    
  }

  /**
   * Creates a new instance of Version with elementName
   */
  public Version(String elementName)
  {
    // The element name is passed straight to ASN1Integer.
    super(elementName);
    
  }
}
