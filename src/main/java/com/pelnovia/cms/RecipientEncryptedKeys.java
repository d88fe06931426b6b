/*
 * Represents a SEQUENCE OF RecipientEncryptedKey; both constructors hand the superclass a new
 * RecipientEncryptedKey as the member type instance.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SequenceOf;

/**
 *         RecipientEncryptedKeys ::= SEQUENCE OF RecipientEncryptedKey
 *
 */
public class RecipientEncryptedKeys extends SequenceOf {

	public RecipientEncryptedKeys( String name ){
		super( name, new RecipientEncryptedKey() );
    }

	public RecipientEncryptedKeys(){
		super( "default_RecipientEncryptedKeys", new RecipientEncryptedKey() );
    }
}
