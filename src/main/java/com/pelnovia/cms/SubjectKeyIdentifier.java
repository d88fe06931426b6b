/*
 * Gives the SubjectKeyIdentifier OCTET STRING its own type; the no-argument constructor leaves
 * naming to OctetString.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.OctetString;

/**
 *         SubjectKeyIdentifier ::= OCTET STRING
 *
 */
public class SubjectKeyIdentifier extends OctetString {

	public SubjectKeyIdentifier(String name){
        super(name);
    }

	public SubjectKeyIdentifier(){
        super();
    }
}
