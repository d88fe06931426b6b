/*
 * AlgorithmIdentifier subtype adding no members; its constructor just forwards the object name.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.x509.AlgorithmIdentifier;

public class DigestEncryptionAlgorithmIdentifier extends AlgorithmIdentifier
{
  public DigestEncryptionAlgorithmIdentifier(String objName)
  {
    super(objName);
  }
}
