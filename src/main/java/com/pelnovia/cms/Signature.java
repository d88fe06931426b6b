/*
 * Gives the schema's Signature BIT STRING its own type, adding only the default name to the
 * BitString behaviour.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.BitString;

/**
 *         Signature ::= BIT STRING
 *
 */
public class Signature extends BitString {

    public Signature( String name ){
        super( name );
    }

    public Signature(){
        super( "default_Signature" );
    }

}
