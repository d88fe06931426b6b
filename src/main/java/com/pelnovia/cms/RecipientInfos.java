/*
 * Represents the RecipientInfos set of RecipientInfo choices, and encodes to null rather than to
 * bytes when it holds no members.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;

import java.util.Vector;

/**
 *         RecipientInfos ::= SET SIZE (1..MAX) OF RecipientInfo
 *
 */
public class RecipientInfos extends SetOf {

	public RecipientInfos( String name ){
        super( name, new RecipientInfo() );
    }

	public RecipientInfos(){
        super( "default_RecipientInfos", new RecipientInfo() );
    }

	@Override
	public byte[] getEncoded() {
    	// The value is cast to Vector; an empty set returns null, and the schema's SIZE (1..MAX)
    	// allows no empty encoding anyway.
    	if( ( (Vector) super.getValue() ).size() == 0 )
            return null;
        return super.getEncoded();
    }
}
