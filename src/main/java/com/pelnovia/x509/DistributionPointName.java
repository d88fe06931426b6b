/*
 * A choice between a full name, held as a sequence of GeneralName entries, and a name relative to
 * an issuer, held as a RelativeDistinguishedName. setUpElements registers both alternatives under
 * tag numbers 0 and 1 with the same tag class and tagging method. The setters each select one
 * alternative as the value. setRelativeName rebuilds the element list because it swaps in a new
 * object.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class DistributionPointName extends Choice{
  private SequenceOf generalNamesSeq = new SequenceOf("seqOfGN", new GeneralName());
  private RelativeDistinguishedName rdn = new RelativeDistinguishedName("rdn");
  public DistributionPointName(){
    super("default_gpn");
    setUpElements();
  }
  public DistributionPointName(String name){
    super(name);
    setUpElements();
  }
  protected void setUpElements(){
    super.addElement(generalNamesSeq);
    generalNamesSeq.setTaggingMethod(1);
    generalNamesSeq.setTagClass((byte) -128);
    generalNamesSeq.setTagNumber(0);
    generalNamesSeq.setForcedTagMethod(1);
    super.addElement(rdn);
    rdn.setTaggingMethod(1);
    rdn.setTagClass((byte) -128);
    rdn.setTagNumber(1);
    setForcedTagMethod(1);
  }
  public void setFullName(Vector genNameVec){
    generalNamesSeq.setValue(genNameVec);
    generalNamesSeq.setForcedTagMethod(1);
    super.setValue(generalNamesSeq);
  }
  public void setRelativeName(RelativeDistinguishedName rdn_given){
    rdn = rdn_given;
    super.clearElements();
    setUpElements();
    super.setValue(rdn);
  }
  /**
   * Reads the sequence's value whichever alternative is currently selected.
   */
  public Vector getFullName(){
    return (Vector)generalNamesSeq.getValue();
  }
}
