package com.pelnovia.x509;

import com.pelnovia.asn1.Set;
import com.pelnovia.asn1.TeletexString;

/**
 * A TeletexPersonalName object. teletex personal name is a set of TeletexString elements.
 */

public class TeletexPersonalName extends Set
{

  private TeletexString surname = new com.pelnovia.asn1.TeletexString("surname");
  private TeletexString given_name = new com.pelnovia.asn1.TeletexString("given_name");
  private TeletexString initials = new com.pelnovia.asn1.TeletexString("initials");
  private TeletexString generation_qualifier = new com.pelnovia.asn1.TeletexString("generation_qualifier");

  /**
   * Creates a new instance of TeletexPersonalName.
   */
  public TeletexPersonalName(String name)
  {
	super(name);
	// Runs after super() returns, so the field initializers have already created the four strings
	// before they are added.
	setUpElements();
  }

  /** This method sets the names of all elements of the object **/
  protected void setUpElements()
  {
	// This method must be overriden  in subclasses
	// to set the names of elements and their parameters
	// in order to identify them

	// explicit tagging, context-specific class
	super.addElement(surname);
	surname.setTaggingMethod(1);
	// (byte) -128 is 0x80, the context-specific class bits of an ASN.1 identifier octet.
	surname.setTagClass((byte) -128);
	surname.setTagNumber(0);

	super.addElement(given_name);
	// Only surname is mandatory; the other three may be absent.
	given_name.setOptional(true);
	given_name.setTaggingMethod(1);
	given_name.setTagClass((byte) -128);
	// Tag numbers run 0 to 3 and must stay distinct, since a set's elements can arrive in any
	// order.
	given_name.setTagNumber(1);

	super.addElement(initials);
	initials.setOptional(true);
	initials.setTaggingMethod(1);
	initials.setTagClass((byte) -128);
	initials.setTagNumber(2);

	super.addElement(generation_qualifier);
	generation_qualifier.setOptional(true);
	generation_qualifier.setTaggingMethod(1);
	generation_qualifier.setTagClass((byte) -128);
	generation_qualifier.setTagNumber(3);
  }
		  

}
