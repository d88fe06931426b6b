package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.asn1.SetOf;

/**
 * Accepts recipient infos encoded either as a SET OF or as a SEQUENCE OF.
 */
public class RecipientInfos extends Choice
{
 /**
   * set of
   */
  private SetOf riSet = 
    new SetOf("riSet", new RecipientInfo("recInfo"));
  
  /**
   * sequence of
   */
  private SequenceOf riSequence = 
    new SequenceOf("riSequence", new RecipientInfo("recInfo"));

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public RecipientInfos(String objName)
  {
    super(objName);
    
    setUpElements();
  }

  /**
   * adds the choice alternatives
   */
  protected void setUpElements()
  {
    // Alternatives are registered in this order: set first, then sequence.
    super.addElement(riSet);
    super.addElement(riSequence);    
  }
}
