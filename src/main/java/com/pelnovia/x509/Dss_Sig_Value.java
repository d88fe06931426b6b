/*
 * ASN.1 sequence of two required integers, r then s. The constructor registers them in that order,
 * and the setters replace the fields without rebuilding the element list.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

public class Dss_Sig_Value extends Sequence{
  private ASN1Integer r = new ASN1Integer("r");
  private ASN1Integer s = new ASN1Integer("s");
  public Dss_Sig_Value(String name) {
    super(name);
    setUpElements();
  }
  protected void setUpElements(){
    super.addElement(r);
    super.addElement(s);
  }
  public ASN1Integer getr() {
    return r;
  }
  public void setr(ASN1Integer value) {
    r = value;
  }
  public ASN1Integer gets() {
    return s;
  }
  public void sets(ASN1Integer value) {
    s = value;
  }
}
