package com.pelnovia.x509;

import com.pelnovia.asn1.BitString;

/**
 * A UniqueIdentifier object. 
 * Unique Identifier is defined only as BitString object
 */

public class UniqueIdentifier extends BitString
{
  /**
   * Creates a new instance of UniqueIdentifier
   */
  public UniqueIdentifier()
  {
  }

  /**
  * Creates a new instance of UniqueIdentifier with elementName
  */
  public UniqueIdentifier(String elementName)
  {
    // The element name is passed straight to BitString.
    super(elementName);
  }


}
