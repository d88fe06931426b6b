/*
 * Represents a set of Attribute members, built with an Attribute from its no-argument constructor
 * as the member type instance.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.Attribute;

import java.util.Vector;

/**
 *         UnauthAttributes ::= SET SIZE (1..MAX) OF Attribute
 *
 */
public class UnauthAttributes extends SetOf {

	public UnauthAttributes(String name){
        super( name, new Attribute() );
    }

	public UnauthAttributes(){
        super( "default_UnauthAttributes", new Attribute() );
    }

    @Override
	public byte[] getEncoded(){
    	// An empty set returns null, in line with SIZE (1..MAX).
    	if( ( (Vector) super.getValue() ).size() == 0 )
            return null;
        return super.getEncoded();
    }
}
