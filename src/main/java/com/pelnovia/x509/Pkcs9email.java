/*
 * IA5String subclass that adds nothing; the constructor passes the name straight to IA5String.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.IA5String;

public class Pkcs9email extends IA5String
{

  // Constructor
  public Pkcs9email(String name)
  {
    super(name);
  }

}
