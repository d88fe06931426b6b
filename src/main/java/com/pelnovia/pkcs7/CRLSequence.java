/*
 * Declares a SequenceOf whose element object is a CertificateList named "CertificateList".
 */
package com.pelnovia.pkcs7;

import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.CertificateList;

public class CRLSequence extends SequenceOf
{
  /**
   * Constructor
   */
  public CRLSequence(String name)
  {
    super(name, new CertificateList("CertificateList"));
  }
}
