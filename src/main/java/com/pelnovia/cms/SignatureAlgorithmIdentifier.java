/*
 * Names the SignatureAlgorithmIdentifier alias as a subtype of AlgorithmIdentifier; both
 * constructors pass straight to the matching superclass constructor and add no state.
 */
package com.pelnovia.cms;

import com.pelnovia.x509.AlgorithmIdentifier;

/**
 *         SignatureAlgorithmIdentifier ::= AlgorithmIdentifier
 *
 */
public class SignatureAlgorithmIdentifier extends AlgorithmIdentifier{

	public SignatureAlgorithmIdentifier(){
		super();
	}

	public SignatureAlgorithmIdentifier(String name){
    	super(name);
    }
}
