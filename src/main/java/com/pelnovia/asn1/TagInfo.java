/*
 * Holds what parsing one tag header yields: where the tag and its content start, the content
 * length, and the tag's class, number, method and type; every field starts at -1 until set.
 */
package com.pelnovia.asn1;

/**
 * A simple class to hold information on components of encoded ASN1 objects.
 */
public class TagInfo
{
  /**
   * Set.decode treats tagIndex and contentIndex as offsets into the whole parsed buffer, with
   * contentIndex + contentLength as the end of that element.
   */
  protected int tagIndex = -1;
  protected int contentIndex = -1;
  protected int contentLength = -1;
  protected byte tagClass = -1;
  protected int tagNumber = -1;
  protected int tagMethod = -1;
  protected int type = -1;
  protected int internalTagIndex = -1;

  public int getTagMethod() {
    return(tagMethod);
  }
    
  public int getContentIndex() {
    return(contentIndex);
  }
    
  public int getContentLength() {
    return(contentLength);
  }
    
  public int getInternalTagIndex() {
    return(internalTagIndex);
  }
    
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("tag index = " + tagIndex);
    sb.append("\n");
    
    sb.append("content index =\t" + contentIndex);
    sb.append("\n");

    sb.append("content length = " + contentLength);
    sb.append("\n");

    sb.append("tag number = " + tagNumber);
    sb.append("\n");

    sb.append("object type = " + type);
    
    return(new String(sb));
  }
}
