package com.pelnovia.pkcs7;

import com.pelnovia.asn1.OctetString;

/**
 * Named OctetString subtype holding a digest value; adds no behaviour.
 */
public class Digest extends OctetString
{
  /** 
   * Constructor.
   */
  public Digest()
  {
    super();
  }

  /**
   * Constructor.
   * @param objName Name of the object.
   */
  public Digest(String objName)
  {
    super(objName);
  } 
}
