package com.pelnovia.x509;

/**
 * Encoded and decoded exactly as PDSParameter; only the name differs.
 */
public class LocalPostalAttributes extends PDSParameter{

	/**
	 * Construct for LocalPostalAttributes element.
	 * This is pretty much similar to PDSParameter construct and usage.
	 * @see com.pelnovia.x509.PDSParameter
	 */
	public LocalPostalAttributes(String name) {
		super(name);
	}

}
