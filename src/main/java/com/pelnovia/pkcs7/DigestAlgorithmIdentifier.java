/*
 * An AlgorithmIdentifier subtype with no members of its own; DigestInfo and DigestedData use it
 * for digestAlgorithm.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.x509.AlgorithmIdentifier;

public class DigestAlgorithmIdentifier extends AlgorithmIdentifier
{
  /**
   * Constructor
   */
  public DigestAlgorithmIdentifier(String objName)
  {
    super(objName);
  }
}
