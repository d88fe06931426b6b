package com.pelnovia.x509;

/**
 * A UniquePostalName object. This type is simply defined as PDSParameter type
 */

public class UniquePostalName extends PDSParameter
{
  /**
   * Creates a new instance of UniquePostalName.
   */
  public UniquePostalName(String name)
  {
	// Adds nothing; the name is passed straight to PDSParameter.
	super( name);
  }

}
