package com.pelnovia.pkcs7;

import com.pelnovia.asn1.OctetString;

/**
 * Named OctetString subtype for encrypted content octets; adds no behaviour.
 */
public class EncryptedContent extends OctetString
{
  /** 
   * Constructor.
   */
  public EncryptedContent()
  {
    super();
  }

  /**
   * Constructor.
   * @param objName Name of the object.
   */
  public EncryptedContent(String objName)
  {
    super(objName);
  } 
}
