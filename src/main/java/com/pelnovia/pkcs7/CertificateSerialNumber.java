package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Any;

/**
 * Holds the serial number as an Any, so its encoding is kept as decoded without an integer type
 * check.
 */
public class CertificateSerialNumber extends Any
{
  /**
   * Constructor.
   */
  public CertificateSerialNumber()
  {
    super();
  }
	
  /**
   * Constructor.
   * @param objName Name of object.
   */
  public CertificateSerialNumber(String objName)
  { 
    super(objName);
  }
}
