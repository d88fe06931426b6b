package com.pelnovia.ltes;

import com.pelnovia.pkcs7.Certificates;

/**
 * Value of the certValues attribute: the chain's certificates, as pkcs7 Certificates.
 */
public class CertificateValues extends Certificates {

	/**
	 * Only the tag name differs from pkcs7 Certificates.
	 */
	public CertificateValues() {
		super("default_certificateValues");
	}

	public CertificateValues(String tagName) {
		super(tagName);
	}
}
