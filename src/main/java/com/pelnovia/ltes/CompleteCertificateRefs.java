package com.pelnovia.ltes;

import com.pelnovia.asn1.SequenceOf;

/**
 * Value of the certificate-refs attribute: a list whose entries are OtherCertId.
 */
public class CompleteCertificateRefs extends SequenceOf {

	public CompleteCertificateRefs() {
		// The OtherCertId instance is the prototype each entry is decoded from.
		super("default_completeCertificateRefs", new OtherCertId());
	}

	public CompleteCertificateRefs(String tagName) {
		super(tagName, new OtherCertId());
	}
}
