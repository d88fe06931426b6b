package com.pelnovia.x509;

import com.pelnovia.asn1.BMPString;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.PrintableString;
import com.pelnovia.asn1.TeletexString;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.asn1.UniversalString;

/**
 * A X520OrganizationName object.
 */

public class X520OrganizationName extends Choice
{
private TeletexString teletexString =  new TeletexString("teletexString");
private PrintableString printableString =  new com.pelnovia.asn1.PrintableString("printableString");
private UniversalString universalString =  new  com.pelnovia.asn1.UniversalString("universalString");
private UTF8String  utf8String =   new  com.pelnovia.asn1.UTF8String("utf8String");
private BMPString bmpString =     new  com.pelnovia.asn1.BMPString("bmpString");

  /**
   * Creates a new instance of X520OrganizationName.
   */
  public X520OrganizationName(String name)
  {
	super( name);
        // Runs after super() returns, so all five string fields already exist.
        setUpElements();

  }

  protected void setUpElements()
  {
	// This method must be overriden  in subclasses
	// to set the names of elements and their parameters
	// in order to identify them    

      super.addElement(teletexString);
      // Five alternatives in fixed order: teletex, printable, universal, UTF-8, BMP. None is
      // optional, since a Choice carries one.
      super.addElement(printableString);
      super.addElement(universalString);
      super.addElement(utf8String);
      super.addElement(bmpString);
  }
}
