package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

/**
 * A Validity object. Validity consists of notBefore and notAfter elements
 */

public class Validity extends Sequence
{

  private Time notBefore	= new Time("notBefore");
  private Time notAfter	    = new Time("notAfter");

  /**
   * Creates a new instance of Validity.
   */
  public Validity(String name)
  {
	super(name);
	// Runs after super() returns, so both Time fields already exist.
	setUpElements();
  }

  /** This method sets the names of all elements of the object **/
  protected void setUpElements()
  {
	// This method must be overriden  in subclasses
	// to set the names of elements and their parameters
	// in order to identify them    
	super.addElement(notBefore);
	// Order is fixed: notBefore first, then notAfter.
	super.addElement(notAfter);

  }
  /**
   * Get the notBefore object of Time object
   */
  public Time getnotBefore()
  {
	return notBefore;
  }

  /**
   * Set the value of notBefore
   */
  public void setnotBefore(Time value)
  {
	this.notBefore = value;
  }

  /**
   * Get the notAfter object
   */
  public Time getnotAfter()
  {
	return notAfter;
  }

  /**
   * Set the value of notAfter
   */
  public void setnotAfter(Time value)
  {
	this.notAfter = value;
  }

      /**
       * The setters replace only the fields. Call this after them so the sequence is rebuilt with
       * the new Time objects.
       */
      public void commitElementUpdate() {
            super.clearElements();
            setUpElements();
  }




}
