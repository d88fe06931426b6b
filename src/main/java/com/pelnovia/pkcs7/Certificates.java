/*
 * A SequenceOf whose element object, set in the constructor, is a Certificate named "Certificate".
 */
package com.pelnovia.pkcs7;

import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.Certificate;

public class Certificates extends SequenceOf
{
  /**
   * Constructor
   */
  public Certificates(String name)
  {
    super(name, new Certificate("Certificate"));
  }
}
