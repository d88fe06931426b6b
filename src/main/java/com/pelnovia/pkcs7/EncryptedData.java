package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

/**
 * Sequence of a version and one EncryptedContentInfo.
 */
public class EncryptedData extends Sequence
{
  /**
   * version
   */
  private ASN1Integer version = new ASN1Integer("version");
  
  /**
   * encrypted content info
   */
  private EncryptedContentInfo encryptedContentInfo =
    new EncryptedContentInfo("encryptedContentInfo");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public EncryptedData(String objName)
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
    super.addElement(encryptedContentInfo);    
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
   * Gets encryptedContentInfo object.
   * @return encryptedContentInfo object.
   */
  public EncryptedContentInfo getencryptedContentInfo()
  {
    return encryptedContentInfo;
  }

  /**
   * Sets encryptedContentInfo object.
   * @param value New value of encryptedContentInfo object.
   */
  public void setencryptedContentInfo(EncryptedContentInfo value)
  {
    encryptedContentInfo = value;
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
