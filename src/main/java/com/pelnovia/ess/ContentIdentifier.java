/*
 * An ASN.1 OCTET STRING under the ESS name; both constructors only set the element name.
 */
package com.pelnovia.ess;

import com.pelnovia.asn1.OctetString;

/**
 *         ContentIdentifier ::= OCTET STRING      (RFC 2634)
 *
 */
public class ContentIdentifier extends OctetString {

	public ContentIdentifier(String name) {
		super(name);
	}

	public ContentIdentifier() {
		super("default_ContentIdentifier");
	}
}
