package com.pelnovia.attcerts;

import com.pelnovia.asn1.Enumerated;

public class DigestedObjectType extends Enumerated {

	/**
	 * Stores the number as its decimal text, so 1 becomes "1".
	 */
	public DigestedObjectType(String name, int number) {
		super(name, Integer.toString(number));
	}
	
	public DigestedObjectType(String name) {
		super(name);
	}

	public DigestedObjectType() {
		super("default_DigestedObjectType");
	}

	/**
	 * 
	 * @return the value of the Enumerated element as an integer-form
	 */
	public int getValueAsInt() {
		// Throws NumberFormatException if the value's text is not a decimal int.
		return Integer.parseInt(getValue().toString());
	}
	
}
