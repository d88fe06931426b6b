package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

/**
 * Pairs a content type identifier with optional content under context-specific tag 0.
 */
public class ContentInfo extends Sequence
{
  /**
   * content type
   */
  private ObjectID contentType = new ObjectID("contentType");  
  
  /**
   * content in any data
   */
  private Any content = new Any("content");
  
  /**
   * Constructor.
   * @param objName Name of object.
   */
  public ContentInfo(String objName) 
  {
    super(objName);
   
    // Element order set here is the order used for encoding and decoding.
    setUpElements();
  }
  
  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    super.addElement(contentType);
    super.addElement(content);
    
    // optional, context-specific tag 0
    content.setOptional(true);
    // Same tag settings are copied to the wrapped object below, so the inner value is tagged the
    // same way as the Any that holds it.
    content.setTaggingMethod(2);
    content.setTagClass((byte) -128);
    content.setTagNumber(0);
    
    // An Any may hold no given object yet; the tag settings are then applied only to the Any
    // itself.
    if(content.getGivenObject() != null)
    {
      content.getGivenObject().setOptional(true);
      content.getGivenObject().setTaggingMethod(2);
      content.getGivenObject().setTagClass((byte) -128);
      content.getGivenObject().setTagNumber(0);
    }  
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
   * Gets content object.
   * @return content object.
   */
  public Any getcontent()
  {
    return content;
  }
  
  /**
   * Sets content object.
   * @param value New value of content object.
   */
  public void setcontent(Any value)
  {
    content = value;
  }

  /**
   * Rebuilds the element list from the current fields.
   */
  public void commitElementUpdate()
  {
    super.clearElements();
    setUpElements();
  }

  /**
   * Assigns the byte array to the object fields
   * @param rawData raw data bytes to decode
   * @throws DecodeException if ASN.1 decoding is failed
   */
  @Override
  public void decode(byte[] rawData) throws DecodeException
  {
    super.decode(rawData);

    // Elements are read by position, so this relies on contentType at index 0 and content at index
    // 1.
    setcontentType((ObjectID)(super.getElement(0)));
    setcontent((Any)(super.getElement(1)));    
    // Rebuilds the list so it holds the decoded objects with their tag settings in place.
    commitElementUpdate();
  }
}
