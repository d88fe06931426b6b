/*
 * Represents the signed-attribute set of Attribute members, built with an Attribute named
 * default_attribute as the member type instance.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.Attribute;

import java.util.Vector;

/**
 *         SignedAttributes ::= SET SIZE (1..MAX) OF Attribute
 *
 */
public class SignedAttributes extends SetOf{

	public SignedAttributes(){
        super("default_signedAttributes", new Attribute("default_attribute"));
    }

	public SignedAttributes(String name){
        super( name, new Attribute("default_attribute"));
    }


    @Override
	public byte[] getEncoded(){
    	// Zero members yields null instead of an empty SET, which SIZE (1..MAX) does not allow, so
    	// callers must treat null as absent.
    	if( ((Vector) super.getValue()).size() == 0 )
            return null;
        else
            return super.getEncoded();
    }

}
