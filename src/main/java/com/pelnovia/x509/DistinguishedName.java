/*
 * An RDNSequence subtype that only passes its name to the superclass.
 */
package com.pelnovia.x509;

public class DistinguishedName extends RDNSequence{

	public  DistinguishedName(String name){
	
		super(name);
	
	}

}
