/*
 * A choice between a full signature policy identifier and an implied-policy null; ATTRIBUTE_OBJ_ID
 * holds the attribute identifier string. Both alternatives are registered, and the setters choose
 * which one becomes the value.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.Null;

public class SignaturePolicyIdentifier extends Choice {
	public static final String ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.15";
	private SignaturePolicyId signaturePolicyId;
	private Null signaturePolicyImplied;

	
	public SignaturePolicyIdentifier() {
		super("default_signaturePolicyIdentifier");
		signaturePolicyId = new SignaturePolicyId("signaturePolicyId");
		signaturePolicyImplied = new Null("signaturePolicyImplied");
		setUpElements();
	}
	
	public SignaturePolicyIdentifier(String tagName) {
		super(tagName);
		signaturePolicyId = new SignaturePolicyId("signaturePolicyId");
		signaturePolicyImplied = new Null("signaturePolicyImplied");
		setUpElements();
	}
	
	protected void setUpElements() {
		super.addElement(signaturePolicyId);
		super.addElement(signaturePolicyImplied);
	}
	
	/**
	 * Rebuilds the alternatives itself, so the new object is registered before it is chosen as the
	 * value and no separate commit step exists.
	 */
	public void setSignaturePolicyId(SignaturePolicyId signaturePolicyId) {
		this.signaturePolicyId = signaturePolicyId;
		super.clearElements();
		setUpElements();
		super.setValue(this.signaturePolicyId);
	}
	
	
	/**
	 * Selects the null alternative that was registered at construction.
	 */
	public void setSignaturePolicyImplied() {
		super.setValue(signaturePolicyImplied);
	}

}
