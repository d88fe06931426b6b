package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Sequence;

/**
 * Sequence of a digest algorithm followed by the digest octets.
 */
public class DigestInfo extends Sequence
{
  /**
   * digest algorithm identifier
   */
  private DigestAlgorithmIdentifier digestAlgorithm = 
    new DigestAlgorithmIdentifier("digestAlgorithm");  
  
  /**
   * digest
   */
  private Digest digest = new Digest("digest");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public DigestInfo(String objName) 
  {
    super(objName);

    setUpElements();
  }
  
  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    // Order here fixes the encoded order: algorithm first, then digest.
    super.addElement(digestAlgorithm);
    super.addElement(digest);    
  }

  /**
   * Gets digestAlgorithm object.
   * @return digestAlgorithm object.
   */
  public DigestAlgorithmIdentifier getdigestAlgorithm()
  {
    return digestAlgorithm;
  }

  /**
   * Sets digestAlgorithm object.
   * @param value New value of digestAlgorithm object.
   */
  public void setdigestAlgorithm(DigestAlgorithmIdentifier value)
  {
    digestAlgorithm = value;
  }

  /**
   * Gets digest object.
   * @return digest object.
   */
  public Digest getdigest()
  {
    return digest;
  }

  /**
   * Sets digest object.
   * @param value New value of digest object.
   */
  public void setdigest(Digest value)
  {
    digest = value;
  }

  /**
   * Rebuilds the element list from the current fields.
   */
  public void commitElementUpdate()
  {
    super.clearElements();
    setUpElements();
  }
}
