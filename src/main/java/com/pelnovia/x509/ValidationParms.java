package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;

/**
 * A ValidationParms object. Validation parms is a sequence type.
 */

public class ValidationParms extends Sequence
{

  private BitString   seed      = new BitString("seed");
  private ASN1Integer pgenCounter = new ASN1Integer("pgenCounter");

  /**
   * Creates a new instance of ValidationParms
   */
  public ValidationParms(String name)
  {
	super(name);
	// Runs after super() returns, so seed and pgenCounter already exist.
	setUpElements();
  }

    /** This method sets the names of all elements of the object **/
    protected void setUpElements()
    {
	// This method must be overriden  in subclasses
	// to set the names of elements and their parameters
	// in order to identify them    
        super.addElement(seed);
        // Order is fixed: seed first, then pgenCounter.
        super.addElement(pgenCounter);

    }


  /**
   * Get the seed object
   */
  public BitString getseed()
  {
	// Returns the field itself, not a copy.
	return seed;
  }

  /**
   * Set the value of seed
   */
  public void setseed(BitString value)
  {
	this.seed = value;
  }

  /**
   * Get the pgenCounter
   */
  public ASN1Integer getpgenCounter()
  {
	// Returns the field itself, not a copy.
	return pgenCounter;
  }

  /**
   * Set the value of pgenCounter
   */
  public void setpgenCounter(ASN1Integer value)
  {
	this.pgenCounter = value;
  }

  /**
   * Call after any setter, so the element list holds the replaced objects.
   */
  public void commitElementUpdate()
  {
	super.clearElements();
	setUpElements();
  }

}
