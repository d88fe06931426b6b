/*
 * Represents a SET OF RevocationInfoChoice whose encoding is null, not bytes, when the set is
 * empty.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;

import java.util.Vector;

/**
 *         RevocationInfoChoices ::= SET OF RevocationInfoChoice
 *
 */
public class RevocationInfoChoices extends SetOf {

	public RevocationInfoChoices(){
        super( "default_RevocationInfoChoices", new RevocationInfoChoice() );
    }

	public RevocationInfoChoices(String name){
        super( name, new RevocationInfoChoice() );
    }

	@Override
	public byte[] getEncoded() {
    	// Callers must handle a null result, and a null from getValue would instead throw on
    	// size().
    	if( ( (Vector) super.getValue() ).size() == 0 )
            return null;
        return super.getEncoded();
    }
}
