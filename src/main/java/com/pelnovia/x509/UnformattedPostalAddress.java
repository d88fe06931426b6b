package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.asn1.Set;
import com.pelnovia.asn1.TeletexString;

/**
 * A UnformattedPostalAddress object. UnformattedPostalAddress is a set of an optional
 * sequence of printable addresses and an optional teletex string
 */

public class UnformattedPostalAddress extends Set
{
  /**
   * The PrintableString is the element type for each entry of the sequence.
   */
  private SequenceOf printable_address = new SequenceOf("printable_address", new PrintableString("printableAddress"));
  private TeletexString teletex_string = new TeletexString("teletex_string");

  /**
   * Creates a new instance of UnformattedPostalAddress.
   */
  public UnformattedPostalAddress(String name)
  {
	super( name);
	// Runs after super() returns, so both fields are already built.
	setUpElements();
  }

  /** This method sets the names of all elements of the object **/
  protected void setUpElements()
  {
	// This method must be overriden  in subclasses
	// to set the names of elements and their parameters
	// in order to identify them
	super.addElement(printable_address);
	// Both elements are optional, so this schema also accepts a set with neither element.
	printable_address.setOptional(true);
	super.addElement(teletex_string);
	teletex_string.setOptional(true);
  
  }

}
