/*
 * ASN.1 sequence of four integers p, g, q and j, followed by ValidationParms, with j and
 * validationParms marked optional. The constructor registers the fields in that fixed order
 * through setUpElements, and the getters and setters expose the field objects directly.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

public class DomainParameters extends Sequence{
  private ASN1Integer p = new ASN1Integer("p");
  private ASN1Integer g = new ASN1Integer("g");
  private ASN1Integer q = new ASN1Integer("q");
  private ASN1Integer j = new ASN1Integer("j");
  private ValidationParms validationParms = new ValidationParms("validationParms");

  public DomainParameters(String name) {
    super(name);
    setUpElements();
  }
  protected void setUpElements(){
    super.addElement(p);
    super.addElement(g);
    super.addElement(q);
    super.addElement(j);
    j.setOptional(true);
    super.addElement(validationParms);
    validationParms.setOptional(true);
  }
  public ASN1Integer getp() {
    return p;
  }
  /**
   * Replaces only the field; the element list registered by setUpElements still holds the object
   * added at construction unless it is rebuilt.
   */
  public void setp(ASN1Integer value) {
    p = value;
  }
  public ASN1Integer getg() {
    return g;
  }
  public void setg(ASN1Integer value) {
    g = value;
  }
  public ASN1Integer getq() {
    return q;
  }
  public void setq(ASN1Integer value) {
    q = value;
  }
  public ASN1Integer getj() {
    return j;
  }
  public void setj(ASN1Integer value) {
    j = value;
  }
  public ValidationParms getvalidationParms() {
    return validationParms;
  }
  public void setvalidationParms(ValidationParms value) {
    validationParms = value;
  }

}
