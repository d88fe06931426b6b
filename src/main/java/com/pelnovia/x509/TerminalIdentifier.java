package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;

/**
 * A TerminalIdentifier object.
 * This object is a direct derived from PrintableString
 */

public class TerminalIdentifier extends PrintableString
{

  /**
   * Creates a new instance of TerminalIdentifier
   */
  public TerminalIdentifier(String elementName)
  {
	// The element name is passed straight to PrintableString.
	super(elementName);
  
  }

  
}
