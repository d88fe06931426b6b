/*
 * OctetString subtype used as the privateKey element; it adds no behaviour.
 */
package com.pelnovia.pkcs8;

import com.pelnovia.asn1.OctetString;

public class PrivateKey extends OctetString {
	public PrivateKey() {
		super();
	}
	public PrivateKey(final String name) {
		super(name);
	}
}
