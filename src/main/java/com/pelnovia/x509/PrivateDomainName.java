/*
 * Defines a CHOICE between a numeric-string and a printable-string name. Both alternatives are
 * created in the constructor and given to the choice in numeric-then-printable order.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.NumericString;
import com.pelnovia.asn1.PrintableString;

public class PrivateDomainName extends Choice
{

  // CHOICE components
  private NumericString numeric;
  private PrintableString printable;

  // Constructor
  public PrivateDomainName(String name)
  {
    super(name);
    numeric = new NumericString("numeric");
    printable = new PrintableString("printable");
    setUpElements();
  }

  /**
   * Sets up the elements of this class.
   */
  protected void setUpElements()
  {
    super.addElement(numeric);
    super.addElement(printable);
  }

}
