package com.pelnovia.ess;

/**
 * Value of the signingCertificateV2 attribute (RFC 5035): a SigningCertificate whose list holds
 * ESSCertIdv2.
 * 
 * <pre><code>
 * SigningCertificateV2 ::= SEQUENCE {
 *      certs      SEQUENCE OF ESSCertIDv2,
 *      policies   SEQUENCE OF PolicyInformation OPTIONAL }
 * </code></pre>
 */
public class SigningCertificateV2 extends SigningCertificate {

	public SigningCertificateV2() {
		// Only the list's entry prototype differs. Encoding and accessors are those of
		// SigningCertificate.
		super("default_SigningCertificateV2", new ESSCertIdv2());
	}

	public SigningCertificateV2(String name) {
		super(name, new ESSCertIdv2());
	}
}
