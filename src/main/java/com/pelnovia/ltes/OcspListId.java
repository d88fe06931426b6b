package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

/**
 * <pre><code>
 * OcspListID ::= SEQUENCE {
 *      ocspResponses   SEQUENCE OF OcspResponsesID }
 * </code></pre>
 */
public class OcspListId extends Sequence {
	private SequenceOf ocspResponses;

	public OcspListId() {
		super("default_ocspListId");
		// The OcspResponsesId passed in gives the element type of the list.
		ocspResponses = new SequenceOf("ocspResponses", new OcspResponsesId());
		setUpElements();
	}

	public OcspListId(String tagName) {
		super(tagName);
		ocspResponses = new SequenceOf("ocspResponses", new OcspResponsesId());
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(ocspResponses);
	}

	/**
	 * Appends straight into the existing list, so no commitElementUpdate is needed.
	 */
	public void addOcspResponsesId(OcspResponsesId ocspResponsesId) {
		ocspResponses.addElement(ocspResponsesId);
	}

	@SuppressWarnings({ "all" })
	public Vector getOcspResponsesIds() {
		// The value of the SequenceOf is read as a raw Vector of OcspResponsesId entries, hence
		// the suppressed warnings.
		return (Vector) ocspResponses.getValue();
	}

	/**
	 * An empty list encodes to null, so the optional [1] of a CrlOcspRef is left out.
	 */
	public byte[] getEncoded() {
		if (getOcspResponsesIds().size() == 0)
			return null;
		return super.getEncoded();
	}
}
