package com.pelnovia.ltes;

import com.pelnovia.asn1.SequenceOf;

/**
 * Value of the revocation-refs attribute: a list whose entries are CrlOcspRef.
 */
public class CompleteRevocationRefs extends SequenceOf {

	public CompleteRevocationRefs() {
		// The CrlOcspRef instance is the prototype each entry is decoded from.
		super("default_completeRevocationRefs", new CrlOcspRef());
	}

	public CompleteRevocationRefs(String tagName) {
		super(tagName, new CrlOcspRef());
	}
}
