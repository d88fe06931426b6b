/*
 * A Certificate subtype; ExtendedCertificateOrCertificate tags it with context-specific tag 0.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.x509.Certificate;

public class ExtendedCertificate extends Certificate
{
  /**
   * Constructor
   */
  public ExtendedCertificate(String name)
  {
    super(name);
  }
}
