package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Any;

/**
 * Holds the value as an Any, keeping its encoding as decoded without type checks.
 */
public class GeneralNames extends Any
{
  /**
   * Constructor.
   */
  public GeneralNames()
  {
    super();
  }
	
  /**
   * Constructor.
   * @param objName Name of object.
   */
  public GeneralNames(String objName)
  {
    super(objName);
  }
}
