package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

/**
 * <pre><code>
 * CRLListID ::= SEQUENCE {
 *      crls   SEQUENCE OF CrlValidatedID }
 * </code></pre>
 */
public class CRLListId extends Sequence {
	private SequenceOf crls;

	public CRLListId() {
		super("default_crlListId");
		// The prototype each decoded entry is built from.
		crls = new SequenceOf("crls", new CRLValidatedId());
		setUpElements();
	}

	public CRLListId(String tagName) {
		super(tagName);
		crls = new SequenceOf("crls", new CRLValidatedId());
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(crls);
	}

	/**
	 * Appends straight into the existing list, so no commitElementUpdate is needed.
	 */
	public void addCRLValId(CRLValidatedId crlValId) {
		crls.addElement(crlValId);
	}

	@SuppressWarnings({ "all" })
	public Vector getCRLValIds() {
		// The list's own vector. getEncoded tests its size.
		return (Vector) crls.getValue();
	}

	/**
	 * An empty list encodes to null, so the optional [0] of a CrlOcspRef is left out.
	 */
	public byte[] getEncoded() {
		if (getCRLValIds().size() == 0)
			return null;
		return super.getEncoded();
	}
}
