/*
 * Pairs a CRL hash with an optional issuer-and-time identifier. Objects swapped in through the
 * setters enter the encoded sequence only after commitElementUpdate rebuilds the element list.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;

/**
 * <pre><code>
 * CrlValidatedID ::= SEQUENCE {
 *      crlHash         OtherHash,
 *      crlIdentifier   CrlIdentifier OPTIONAL }
 * </code></pre>
 */
public class CRLValidatedId extends Sequence {
	private OtherHash crlHash;
	private CRLIdentifier crlIdentifier;

	public CRLValidatedId() {
		super("default_crlValidatedId");
		crlHash = new OtherHash("crlHash");
		crlIdentifier = new CRLIdentifier("crlIdentifier");
		setUpElements();
	}

	public CRLValidatedId(String tagName) {
		super(tagName);
		crlHash = new OtherHash("crlHash");
		crlIdentifier = new CRLIdentifier("crlIdentifier");
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(crlHash);
		super.addElement(crlIdentifier);
		// Being optional lets an entry without an identifier decode. An unfilled CRLIdentifier
		// encodes to null, so it is left out.
		crlIdentifier.setOptional(true);
	}

	public void setCRLHash(OtherHash crlHash) {
		this.crlHash = crlHash;
	}

	public OtherHash getCRLHash() {
		return crlHash;
	}

	public void setCRLIdentifier(CRLIdentifier crlIdentifier) {
		this.crlIdentifier = crlIdentifier;
	}

	/**
	 * Call this after the setters; without it the sequence keeps encoding the old objects.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
