package com.pelnovia.pkcs7;

import com.pelnovia.asn1.OctetString;

/**
 * Named OctetString subtype for an encrypted digest; adds no behaviour.
 */
public class EncryptedDigest extends OctetString
{
  /** 
   * Constructor.
   */
  public EncryptedDigest()
  {
    super();
  }

  /**
   * Constructor.
   * @param objName Name of the object.
   */
  public EncryptedDigest(String objName)
  {
    super(objName);
  } 
}
