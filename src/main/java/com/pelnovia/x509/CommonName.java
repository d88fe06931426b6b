/*
 * A PrintableString given its own type, with a name-only constructor.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;

public class CommonName extends PrintableString{

	public  CommonName(String name){
	
		super(name);
	
	}

}
