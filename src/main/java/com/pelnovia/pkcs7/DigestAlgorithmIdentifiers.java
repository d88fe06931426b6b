package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 * Either SET OF AlgorithmIdentifier or SEQUENCE OF AlgorithmIdentifier.
 */
public class DigestAlgorithmIdentifiers extends Choice 
{
  /**
   * set of
   */
  private SetOf daSet = 
    new SetOf("daSet", new AlgorithmIdentifier("algId"));
  
  /**
   * sequence of
   */
  private SequenceOf daSequence = 
    new SequenceOf("daSequence", new AlgorithmIdentifier("algId"));

  /**
   * Constructor.
   * @param objName object name.
   */
  public DigestAlgorithmIdentifiers(String objName)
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
    super.addElement(daSet);
    super.addElement(daSequence);    
  }
}
