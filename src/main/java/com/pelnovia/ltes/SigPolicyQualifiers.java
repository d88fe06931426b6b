/*
 * A sequence of SigPolicyQualifierInfo items; each constructor passes a fresh instance as the item
 * template.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.SequenceOf;

public class SigPolicyQualifiers extends SequenceOf {
	
	public SigPolicyQualifiers() {
		super("default_ sigPolicyQualifiers",new SigPolicyQualifierInfo());
	}

	public SigPolicyQualifiers(String tagName) {
		super(tagName,new SigPolicyQualifierInfo());
	}
	
}
