/*
 * Subclasses AlgorithmIdentifier without adding members, passing the object name straight to its
 * constructor.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.x509.AlgorithmIdentifier;

public class ContentEncryptionAlgorithmIdentifier extends AlgorithmIdentifier
{
  /**
   * Constructor
   */
  public ContentEncryptionAlgorithmIdentifier(String objName)
  {
    super(objName);
  }
}
