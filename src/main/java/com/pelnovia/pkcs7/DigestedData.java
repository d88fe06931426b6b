package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

/**
 * Sequence of version, digest algorithm, content info and digest, in that order.
 */
public class DigestedData extends Sequence
{
  /**
   * version
   */
  private ASN1Integer version = new ASN1Integer("version");
  
  /**
   * digest algorithm identifier
   */
  private DigestAlgorithmIdentifier digestAlgorithm = 
    new DigestAlgorithmIdentifier("digestAlgorithm");
  
  /**
   * contentInfo
   */ 
  private ContentInfo contentInfo = 
    new ContentInfo("contentInfo");

  /**
   * digest
   */
  private Digest digest = new Digest("digest");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public DigestedData(String objName)
  {
    super(objName);

    setUpElements();
  }

  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    // Element order set here is the encoded order.
    super.addElement(version);
    super.addElement(digestAlgorithm);
    super.addElement(contentInfo);
    super.addElement(digest);    
  }

  /**
   * Gets version object.
   * @return version object.
   */
  public ASN1Integer getversion()
  {
    return version;
  }

  /**
   * Sets version object.
   * @param value New value of version object.
   */
  public void setversion(ASN1Integer value)
  {
    version = value;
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
   * Gets contentInfo object.
   * @return contentInfo object.
   */
  public ContentInfo getcontentInfo()
  {
    return contentInfo;
  }

  /**
   * Sets contentInfo object.
   * @param value New value of contentInfo object.
   */
  public void setcontentInfo(ContentInfo value)
  {
    contentInfo = value;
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
}
