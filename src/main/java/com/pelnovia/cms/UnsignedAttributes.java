/*
 * Represents the unsigned-attribute set used by SignerInfo, built with an Attribute named
 * default_attribute as the member type instance.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.Attribute;

import java.util.Vector;

/**
 *         UnsignedAttributes ::= SET SIZE (1..MAX) OF Attribute
 *
 */
public class UnsignedAttributes extends SetOf{

	public UnsignedAttributes(){
        super("default_unsignedAttributes", new Attribute("default_attribute"));
    }

	public UnsignedAttributes(String name){
        super( name, new Attribute("default_attribute"));
    }


    @Override
	public byte[] getEncoded(){
    	// With no members the result is null, since SIZE (1..MAX) rules out an empty set.
    	if( ((Vector) super.getValue()).size() == 0 )
            return null;
        else
            return super.getEncoded();
    }

}
