package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

/**
 * Sequence of a version, the recipient infos and the encrypted content info.
 */
public class EnvelopedData extends Sequence
{
  /**
   * version
   */
  private ASN1Integer version = new ASN1Integer("version");  
  
  /**
   * recepent infos
   */
  private RecipientInfos recipientInfos = new RecipientInfos("recipientInfos");
  
  /** 
   * encrypted content info
   */
  private EncryptedContentInfo encryptedContentInfo = 
    new EncryptedContentInfo("encryptedContentInfo");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public EnvelopedData(String objName)
  {
    super(objName);

    setUpElements();
  }

  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    // Element order set here is the encoded order; recipients come before the content.
    super.addElement(version);
    super.addElement(recipientInfos);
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
   * Gets recipientInfos object.
   * @return recipientInfos object.
   */
  public RecipientInfos getrecipientInfos()
  {
    return recipientInfos;
  }

  /**
   * Sets recipientInfos object.
   * @param value New value of recipientInfos object.
   */
  public void setrecipientInfos(RecipientInfos value)
  {
    recipientInfos = value;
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
