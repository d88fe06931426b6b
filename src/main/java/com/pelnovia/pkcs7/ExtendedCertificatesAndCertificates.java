/*
 * A SequenceOf whose element object is an ExtendedCertificateOrCertificate, the Choice between
 * Certificate and the tagged ExtendedCertificate.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.asn1.SequenceOf;

public class ExtendedCertificatesAndCertificates extends SequenceOf
{
  /**
   * Constructor
   */
  public ExtendedCertificatesAndCertificates(String name)
  {
    super(name, new ExtendedCertificateOrCertificate("ExtendedCertificateOrCertificate"));
  }
}
