/*
 * SEQUENCE OF whose element template is a RelativeDistinguishedName.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

public class RDNSequence extends SequenceOf
{

  public RDNSequence(String name)
  {
    super(name,new RelativeDistinguishedName("RelativeDistinguishedName"));
  }
 
}
