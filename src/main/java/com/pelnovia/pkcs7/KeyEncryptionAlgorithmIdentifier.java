/*
 * An AlgorithmIdentifier subtype with no added members; RecipientInfo uses it for its
 * keyEncryptionAlgorithm field.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.x509.AlgorithmIdentifier;

public class KeyEncryptionAlgorithmIdentifier extends AlgorithmIdentifier
{
  /**
   * Constructor
   */
  public KeyEncryptionAlgorithmIdentifier(String objName)
  {
    super(objName);
  }
}
