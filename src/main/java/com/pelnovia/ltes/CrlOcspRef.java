package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;

/**
 * References to the CRLs under [0] and the OCSP responses under [1] for one certificate. The
 * [2] otherRev member is not kept; a decode passes over it.
 * 
 * <pre><code>
 * CrlOcspRef ::= SEQUENCE {
 *      crlids     [0] CRLListID    OPTIONAL,
 *      ocspids    [1] OcspListID   OPTIONAL,
 *      otherRev   [2] OtherRevRefs OPTIONAL }
 * </code></pre>
 */
public class CrlOcspRef extends Sequence {
	private CRLListId crlIds;
	private OcspListId ocspIds;

	public CrlOcspRef() {
		super("default_crlOcspRef");
		crlIds = new CRLListId("crlIds");
		ocspIds = new OcspListId("ocspIds");
		setUpElements();
	}

	public CrlOcspRef(String tagName) {
		super(tagName);
		crlIds = new CRLListId("crlIds");
		ocspIds = new OcspListId("ocspIds");
		setUpElements();
	}

	/**
	 * Tags are reapplied on every call, as in RevocationValues, so objects swapped in through the
	 * setters are tagged too.
	 */
	protected void setUpElements() {
		super.addElement(crlIds);
		crlIds.setTaggingMethod(2);
		// (byte) -128 is 0x80, the context-specific class. With tag number 0 this gives [0].
		crlIds.setTagClass((byte) -128);
		crlIds.setTagNumber(0);
		// Optional, and an empty CRLListId encodes to null, so a reference holding only OCSP ids
		// leaves out [0].
		crlIds.setOptional(true);

		super.addElement(ocspIds);
		ocspIds.setTaggingMethod(2);
		ocspIds.setTagClass((byte) -128);
		ocspIds.setTagNumber(1);
		ocspIds.setOptional(true);
	}

	/**
	 * Call commitElementUpdate afterwards. It also puts the [0] tag on the new object.
	 */
	public void setCrlIds(CRLListId crlIds) {
		this.crlIds = crlIds;
	}

	/**
	 * Never null; an absent [0] gives an empty list.
	 */
	public CRLListId getCrlIds() {
		return crlIds;
	}

	public void setOcspIds(OcspListId ocspIds) {
		this.ocspIds = ocspIds;
	}

	/**
	 * Never null; an absent [1] gives an empty list.
	 */
	public OcspListId getOcspIds() {
		return ocspIds;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
