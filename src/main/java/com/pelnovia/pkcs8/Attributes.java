/*
 * A SEQUENCE OF built from one x509 Attribute instance passed to SequenceOf.
 */
package com.pelnovia.pkcs8;

import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.Attribute;

public class Attributes extends SequenceOf {
	public Attributes(final String name) {
		super(name, new Attribute("Attribute"));
	}
}
