/*
 * Holds the responder ID and production time that name one OCSP response, as an ASN.1 SEQUENCE
 * whose encoding follows its element list. The constructors build empty members and register them
 * in order, responder first. The setters only swap fields, so commitElementUpdate must follow them
 * to rebuild the list from the current fields; otherwise the old members stay registered.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.ocsp.ResponderID;

/**
 * Names an OCSP response by its responder and production time.
 * 
 * <pre><code>
 * OcspIdentifier ::= SEQUENCE {
 *      ocspResponderID   ResponderID,
 *      producedAt        GeneralizedTime }
 * </code></pre>
 */
public class OcspIdentifier extends Sequence {
	private ResponderID ocspResponderId;
	private GeneralizedTime producedAt;

	public OcspIdentifier() {
		super("default_ocspIdentifier");
		ocspResponderId = new ResponderID("ocspResponderId");
		producedAt = new GeneralizedTime("producedAt");
		setUpElements();
	}

	public OcspIdentifier(String tagName) {
		super(tagName);
		ocspResponderId = new ResponderID("ocspResponderId");
		producedAt = new GeneralizedTime("producedAt");
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(ocspResponderId);
		super.addElement(producedAt);
	}

	public void setOcspResponderId(ResponderID ocspResponderId) {
		this.ocspResponderId = ocspResponderId;
	}

	public ResponderID getOcspResponderId() {
		return ocspResponderId;
	}

	public void setProducedAt(GeneralizedTime producedAt) {
		this.producedAt = producedAt;
	}

	public GeneralizedTime getProducedAt() {
		return producedAt;
	}

	/**
	 * Clearing first keeps each member from being registered twice.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
