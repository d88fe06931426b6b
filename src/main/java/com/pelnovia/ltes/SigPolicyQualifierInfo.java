/*
 * Pairs a qualifier identifier with a qualifier value of any type, and exposes the two identifier
 * strings a caller can place in the first part. Setters only replace fields, so
 * commitElementUpdate must follow for the parent's parts to match them.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class SigPolicyQualifierInfo extends Sequence {
	public static final String ID_SPQ_ETS_URI = "1.2.840.113549.1.9.16.5.1";
	public static final String ID_SPQ_ETS_UNOTICE = "1.2.840.113549.1.9.16.5.2";
	private ObjectID sigPolicyQualifierId;
	private Any sigQualifier;

	public SigPolicyQualifierInfo() {
		super("default_sigPolicyQualifierInfo");
		sigPolicyQualifierId = new ObjectID("sigPolicyQualifierId");
		sigQualifier = new Any("sigQualifier");
		setUpElements();
	}

	public SigPolicyQualifierInfo(String tagName) {
		super(tagName);
		sigPolicyQualifierId = new ObjectID("sigPolicyQualifierId");
		sigQualifier = new Any("sigQualifier");
		setUpElements();
	}

	/**
	 * Registration order here is the order of the two parts: the identifier first, then the value.
	 */
	protected void setUpElements() {
		super.addElement(sigPolicyQualifierId);
		super.addElement(sigQualifier);
	}
	
	
	public void setSigPolicyQualifierId(ObjectID sigPolicyQualifierId) {
		this.sigPolicyQualifierId = sigPolicyQualifierId;
	}
	
	
	public void setSigQualifier(Any sigQualifier) {
		this.sigQualifier = sigQualifier;
	}
	
	
	/**
	 * Despite its name, returns the sigPolicyQualifierId field.
	 */
	public ObjectID getSigQualifierId() {
		return sigPolicyQualifierId;
	}
	
	
	public Any getSigQualifier() {
		return sigQualifier;
	}
	
	/**
	 * Re-registers the current fields so that objects passed to the setters replace the ones built
	 * by the constructor.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}

}
