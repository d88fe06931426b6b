/*
 * An ASN.1 INTEGER type for certificate serial numbers, adding only constructors.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;

public class CertificateSerialNumber extends ASN1Integer {

	public CertificateSerialNumber() {
	
		super();
	
	}

	public CertificateSerialNumber(String name) {
	
		super(name);
	
	}

}
