/*
 * Holds a response status as an enumerated value and converts it to and from an int, with the
 * named constants as the expected values.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.Enumerated;

import java.math.BigInteger;

public class OCSPResponseStatus extends Enumerated {
	public static final int SUCCESSFUL = 0;
	public static final int MALFORMED_REQUEST = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int TRY_LATER = 3;
	public static final int SIGNATURE_REQUIRED = 5;
	public static final int UNAUTHORIZED = 6;
	
	public OCSPResponseStatus() {
		super("default_ocspResponseStatus");
	}
	
	public OCSPResponseStatus(String tagName) {
		super(tagName);
	}

	
	/**
	 * Passes the decimal string form to the parent, so 3 becomes "3".
	 */
	public void setValue(int value) {
		super.setValue(Integer.toString(value));
	}
	
	
	/**
	 * Reads the value as a BigInteger and parses its decimal string; a value outside int range
	 * makes parseInt throw NumberFormatException.
	 */
	public int getIntValue() {
		BigInteger oidbi = (BigInteger)super.getValue();
		String sval = oidbi.toString();
		return Integer.parseInt(sval);
	}
}
