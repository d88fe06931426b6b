package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

/**
 * Content type, encryption algorithm and optional encrypted octets under context-specific tag 0.
 */
public class EncryptedContentInfo extends Sequence
{
  /**
   * content type
   */
  private ObjectID contentType = new ObjectID("contentType");   
  
  /**
   * content encryption algorithm identifier
   */
  private ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithm = 
    new ContentEncryptionAlgorithmIdentifier("contentEncryptionAlgorithm");
  
  /**
   * encrypted content
   */
  private EncryptedContent encryptedContent = 
    new EncryptedContent("encryptedContent");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public EncryptedContentInfo(String objName)
  {
    super(objName);

    setUpElements();
  }

  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    super.addElement(contentType);
    super.addElement(contentEncryptionAlgorithm);
    super.addElement(encryptedContent);
    
    // optional, context-specific tag 0
    encryptedContent.setOptional(true);
    // Uses tagging method 1, unlike the method 2 used in ContentInfo.
    encryptedContent.setTaggingMethod(1);
    encryptedContent.setTagClass((byte) -128);
    encryptedContent.setTagNumber(0);
  }

  /**
   * Gets contentType object.
   * @return contentType object.
   */
  public ObjectID getcontentType()
  {
    return contentType;
  }

  /**
   * Sets contentType object.
   * @param value New value of contentType object.
   */
  public void setcontentType(ObjectID value)
  {
    contentType = value;
  }

  /**
   * Gets contentEncryptionAlgorithm object.
   * @return contentEncryptionAlgorithm object.
   */
  public ContentEncryptionAlgorithmIdentifier getcontentEncryptionAlgorithm()
  {
    return contentEncryptionAlgorithm;
  }

  /**
   * Sets contentEncryptionAlgorithm object.
   * @param value New value of contentEncryptionAlgorithm object.
   */
  public void setcontentEncryptionAlgorithm(
    ContentEncryptionAlgorithmIdentifier value)
  {
    contentEncryptionAlgorithm = value;
  }

  /**
   * Gets encryptedContent object.
   * @return encryptedContent object.
   */
  public EncryptedContent getencryptedContent()
  {
    return encryptedContent;
  }

  /**
   * Sets encryptedContent object.
   * @param value New value of encryptedContent object.
   */
  public void setencryptedContent(EncryptedContent value)
  {
    encryptedContent = value;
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
