/*
 * Represents the unprotected-attribute set of Attribute members, with a default-built Attribute as
 * the member type instance.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.Attribute;

import java.util.Vector;

/**
 *         UnprotectedAttributes ::= SET SIZE (1..MAX) OF Attribute
 *
 */
public class UnprotectedAttributes extends SetOf {

	public UnprotectedAttributes(String name){
        super( name, new Attribute() );
    }

	public UnprotectedAttributes(){
        super( "default_UnprotectedAttributes", new Attribute() );
    }

    @Override
	public byte[] getEncoded(){
    	// Zero members gives null, not bytes, and callers must treat that as an absent set.
    	if( ( (Vector) super.getValue() ).size() == 0 )
            return null;
        return super.getEncoded();
    }
}
