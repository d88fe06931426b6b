package com.pelnovia.pkcs7;

import com.pelnovia.asn1.OctetString;

/**
 * Named OctetString subtype for a key identifier; adds no behaviour.
 */
public class KeyIdentifier extends OctetString
{
  /** 
   * Constructor.
   */
  public KeyIdentifier()
  {
    super();
  }

  /**
   * Constructor.
   * @param objName Name of the object.
   */
  public KeyIdentifier(String objName)
  {
    super(objName);
  } 
}
