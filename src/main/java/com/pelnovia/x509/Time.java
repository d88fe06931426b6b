package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.UTCTime;

/**
 * A Time object. Time is a choice of generalTime and utcTime types
 */

public class Time extends Choice
{

  private UTCTime	    utcTime	    = new UTCTime("utcTime");
  private GeneralizedTime   generalTime     = new GeneralizedTime("generalTime");

  /**
   * Creates a new instance of Time.
   */
  public Time(String name)
  {
	super( name);
	// Runs after super() returns, so both alternatives already exist when added.
	setUpElements();
  }

  /** This method sets the names of all elements of the object **/
  protected void setUpElements()
  {
	// This method must be overriden  in subclasses
	// to set the names of elements and their parameters
	// in order to identify them
	super.addElement(utcTime);
	// Neither alternative is optional, since a Choice carries exactly one of them.
	super.addElement(generalTime);
  }



}
