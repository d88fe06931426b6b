/*
 * Gives the UserKeyingMaterial OCTET STRING its own type; both constructors pass straight to
 * OctetString.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.OctetString;

/**
 *         UserKeyingMaterial ::= OCTET STRING
 *
 */
public class UserKeyingMaterial extends OctetString {

	public UserKeyingMaterial(String name){
        super(name);
    }

	public UserKeyingMaterial(){
        super();
    }

}
