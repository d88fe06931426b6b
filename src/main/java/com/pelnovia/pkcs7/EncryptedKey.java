package com.pelnovia.pkcs7;

import com.pelnovia.asn1.OctetString;

/**
 * Named OctetString subtype for an encrypted key; adds no behaviour.
 */
public class EncryptedKey extends OctetString
{
  /** 
   * Constructor.
   */
  public EncryptedKey()
  {
    super();
  }
  
  /**
   * Constructor.
   * @param objName Name of the object.
   */
  public EncryptedKey(String objName)
  {
    super(objName);
  } 
}
