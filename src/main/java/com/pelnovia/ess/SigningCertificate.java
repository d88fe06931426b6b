package com.pelnovia.ess;

import com.pelnovia.asn1.ASN1Object;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

/**
 * Value of the signingCertificate attribute (RFC 2634). The optional policies are not kept; a
 * decode passes over them.
 * 
 * <pre><code>
 * SigningCertificate ::= SEQUENCE {
 *      certs      SEQUENCE OF ESSCertID,
 *      policies   SEQUENCE OF PolicyInformation OPTIONAL }
 * </code></pre>
 */
public class SigningCertificate extends Sequence {
	private SequenceOf certs;

	public SigningCertificate() {
		this("default_SigningCertificate", new ESSCertId());
	}

	public SigningCertificate(String name) {
		this(name, new ESSCertId());
	}

	/**
	 * For SigningCertificateV2, whose list holds ESSCertIdv2.
	 */
	protected SigningCertificate(String name, ASN1Object certIdPrototype) {
		super(name);
		// The prototype sets the entry type a decode builds: ESSCertId here, ESSCertIdv2 for V2.
		certs = new SequenceOf("certs", certIdPrototype);
		setUpElements();
	}

	private void setUpElements() {
		super.addElement(certs);
	}

	/**
	 * The vector holds the certificate ids; the first one is the signer's certificate.
	 */
	public void setESSCertIds(Vector essCertIds) {
		// certs is never replaced, so no commitElementUpdate is needed after this.
		certs.setValue(essCertIds);
	}

	@SuppressWarnings({ "all" })
	public Vector getESSCertIds() {
		return (Vector) certs.getValue();
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
