package com.pelnovia.pkcs7;

import com.pelnovia.asn1.OctetString;

/**
 * Named OctetString subtype for raw data content; adds no behaviour.
 */
public class Data extends OctetString
{
  /** 
   * Constructor.
   */
  public Data()
  {
    super();
  }

  /**
   * Constructor.
   * @param objName Name of the object.
   */
  public Data(String objName)
  {
    super(objName);
  } 
}
