/*
 * An ASN1Integer subtype named default_AttCertVersion unless a name is given.
 */
package com.pelnovia.attcerts;

import com.pelnovia.asn1.ASN1Integer;

public class AttCertVersion extends ASN1Integer {
	public AttCertVersion (String name) {
		super(name);
	}
	
	public AttCertVersion() {
		super("default_AttCertVersion");
	}
}
