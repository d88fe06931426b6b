/*
 * OctetString subtype used as the encryptedData element; it adds no behaviour.
 */
package com.pelnovia.pkcs8;

import com.pelnovia.asn1.OctetString;

public class EncryptedData extends OctetString {
	public EncryptedData() {
		super();
	}
	public EncryptedData(final String name) {
		super(name);
	}
}
