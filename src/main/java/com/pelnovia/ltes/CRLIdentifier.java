package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.x509.Name;

/**
 * Names a CRL by its issuer and issue time. The optional crlNumber is not kept; a decode passes
 * over it.
 * 
 * <pre><code>
 * CrlIdentifier ::= SEQUENCE {
 *      crlissuer       Name,
 *      crlIssuedTime   UTCTime,
 *      crlNumber       INTEGER OPTIONAL }
 * </code></pre>
 */
public class CRLIdentifier extends Sequence {
	private Name crlIssuer;
	private UTCTime crlIssuedTime;

	public CRLIdentifier() {
		super("default_crlIdentifier");
		crlIssuer = new Name("crlIssuer");
		crlIssuedTime = new UTCTime("crlIssuedTime");
		setUpElements();
	}

	public CRLIdentifier(String tagName) {
		super(tagName);
		crlIssuer = new Name("crlIssuer");
		crlIssuedTime = new UTCTime("crlIssuedTime");
		setUpElements();
	}

	/**
	 * Issuer, then time, in schema order. crlNumber is never added.
	 */
	protected void setUpElements() {
		super.addElement(crlIssuer);
		super.addElement(crlIssuedTime);
	}

	/**
	 * Takes effect in the encoding only after commitElementUpdate.
	 */
	public void setCRLIssuer(Name crlIssuer) {
		this.crlIssuer = crlIssuer;
	}

	public void setCRLIssuedTime(UTCTime crlIssuedTime) {
		this.crlIssuedTime = crlIssuedTime;
	}

	/**
	 * One that was never filled in encodes to null, so the optional crlIdentifier of a
	 * CRLValidatedId is left out.
	 */
	public byte[] getEncoded() {
		// Only the time is tested. An issuer set without a time still encodes to null.
		if (crlIssuedTime.getValue() == null)
			return null;
		return super.getEncoded();
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
