/*
 * SEQUENCE OF with an SMIMECapability template; the two constructors differ only in the element
 * name they use.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

public class SMIMECapabilities extends SequenceOf
{

  // Constructor
  public SMIMECapabilities()
  {
    super("default_SMIMECapabilities",new SMIMECapability("SMIMECapability"));
  }

  public SMIMECapabilities(String name)
  {
    super(name,new SMIMECapability("SMIMECapability"));
  }

}
