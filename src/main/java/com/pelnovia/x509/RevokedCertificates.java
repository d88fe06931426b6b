/*
 * SEQUENCE OF whose element template is a RevokedCertificate.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

public class RevokedCertificates extends SequenceOf{
	
	public RevokedCertificates (String name){
		
		super(name, new RevokedCertificate("revCert"));

	}
}
