/*
 * Represents the set of SignerInfo entries held by SignedData, using a new SignerInfo as the
 * member type instance.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;

import java.util.Vector;

/**
 *         SignerInfos ::= SET OF SignerInfo
 *
 */
public class SignerInfos extends SetOf {

	public SignerInfos(){
        super( "default_signerInfos", new SignerInfo() );
    }

	public SignerInfos(String name){
        super( name, new SignerInfo() );
    }

	@Override
	public byte[] getEncoded() {
    	// With no signers the result is null rather than an encoding.
    	if( ( (Vector) super.getValue() ).size() == 0 )
            return null;
        return super.getEncoded();
    }
}
