/*
 * Defines a CHOICE between a numeric-string and a printable-string code. The constructor creates
 * both alternatives and registers them, numeric first, as the choice's candidates.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.NumericString;
import com.pelnovia.asn1.PrintableString;

public class PostalCode extends Choice
{

  // CHOICE components
  private NumericString numeric_code;
  private PrintableString printable_code;

  // Constructor
  public PostalCode(String name)
  {
    super(name);
    numeric_code = new NumericString("numeric_code");
    printable_code = new PrintableString("printable_code");
    setUpElements();
  }

  protected void setUpElements()
  {
    super.addElement(numeric_code);
    super.addElement(printable_code);
  }

}
