/*
 * Pairs an OcspIdentifier with an optional OtherHash of the response, as one SEQUENCE entry of an
 * OCSP reference list. Members are registered in order, identifier then hash. The setters only
 * replace fields, so commitElementUpdate must run afterwards to rebuild the element list.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;

/**
 * <pre><code>
 * OcspResponsesID ::= SEQUENCE {
 *      ocspIdentifier   OcspIdentifier,
 *      ocspRepHash      OtherHash OPTIONAL }
 * </code></pre>
 */
public class OcspResponsesId extends Sequence {
	private OcspIdentifier ocspIdentifier;
	private OtherHash ocspRepHash;

	public OcspResponsesId() {
		super("default_ocspResponsesId");
		ocspIdentifier = new OcspIdentifier("ocspIdentifier");
		ocspRepHash = new OtherHash("ocspRepHash");
		setUpElements();
	}

	public OcspResponsesId(String tagName) {
		super(tagName);
		ocspIdentifier = new OcspIdentifier("ocspIdentifier");
		ocspRepHash = new OtherHash("ocspRepHash");
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(ocspIdentifier);
		super.addElement(ocspRepHash);
		// This is re-applied on every rebuild, so a hash passed to setOcspRespHash is also marked
		// optional.
		ocspRepHash.setOptional(true);
	}

	public void setOcspIdentifier(OcspIdentifier ocspIdentifier) {
		this.ocspIdentifier = ocspIdentifier;
	}

	public OcspIdentifier getOcspIdentifier() {
		return ocspIdentifier;
	}

	public void setOcspRespHash(OtherHash ocspRepHash) {
		this.ocspRepHash = ocspRepHash;
	}

	/**
	 * Never null; with no hash in the reference both alternatives are empty.
	 */
	public OtherHash getOcspRespHash() {
		return ocspRepHash;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
