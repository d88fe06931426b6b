/*
 * ASN.1 sequence of the three integers p, q and g, registered in that order by the constructor;
 * unlike DomainParameters, q comes before g and none is optional. The setters replace the fields
 * without re-registering them.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

public class Dss_Parms extends Sequence{
  private ASN1Integer p = new ASN1Integer("p");
  private ASN1Integer q = new ASN1Integer("q");
  private ASN1Integer g = new ASN1Integer("g");

  public Dss_Parms(String name) {
    super(name);
    setUpElements();
  }
  protected void setUpElements(){
    super.addElement(p);
    super.addElement(q);
    super.addElement(g);
  }
  public ASN1Integer getp() {
    return p;
  }
  public void setp(ASN1Integer value) {
    p = value;
  }
  public ASN1Integer getq() {
    return q;
  }
  public void setq(ASN1Integer value) {
    q = value;
  }
  public ASN1Integer getg() {
    return g;
  }
  public void setg(ASN1Integer value) {
    g = value;
  }
}
