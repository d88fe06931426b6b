/*
 * ASN.1 choice between an e163_4_address sequence, which has no elements registered here, and a
 * PresentationAddress given tag class (byte) -128 and tag number 0.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.Sequence;

public class ExtendedNetworkAddress extends Choice{
  private Sequence e163_4_address = new Sequence("e163_4_address");
  private PresentationAddress psap_address = new PresentationAddress("psap_address");
  public ExtendedNetworkAddress(String name) {
    super(name);
    setUpElements();
  }
  protected void setUpElements(){
    super.addElement(e163_4_address);
    super.addElement(psap_address);
    psap_address.setTaggingMethod(1);
    psap_address.setTagClass((byte) -128);
    psap_address.setTagNumber(0);
  }
}
