package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;

/**
 * A TerminalType object.
 * This object is a derived from ASN1Integer
 */

public class TerminalType extends ASN1Integer
{
  /**
   * Creates a new instance of TerminalType
   */
  public TerminalType()
  {
  }

  /**
  * Creates a new instance of TerminalType with elementName specified
  */
  public TerminalType(String elementName)
  {
    // The element name is passed straight to ASN1Integer.
    super(elementName);
  }
    
}
