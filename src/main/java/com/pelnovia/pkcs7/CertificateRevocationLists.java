/*
 * Built the same way as CRLSequence: a SequenceOf given a CertificateList named "CertificateList"
 * as its element object.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.CertificateList;

public class CertificateRevocationLists extends SequenceOf
{
  /**
   * Constructor
   */
  public CertificateRevocationLists(String name)
  {
    super(name, new CertificateList("CertificateList"));
  }
}
