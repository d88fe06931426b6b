/*
 * Models a sequence of a policy identifier, the policy hash with its algorithm, and an optional
 * list of qualifiers. Each constructor builds fresh parts and registers them in that order.
 * Setters only replace the fields, so commitElementUpdate must be called after them. Until then
 * the parent keeps and encodes the old objects.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class SignaturePolicyId extends Sequence {
	private ObjectID sigPolicyIdentifier;
	private OtherHashAlgAndValue sigPolicyHash;
	private SigPolicyQualifiers sigPolicyQualifiers;
	
	public SignaturePolicyId() {
		super("default_signaturePolicyId");
		sigPolicyIdentifier = new ObjectID("sigPolicyIdentifier");
		sigPolicyHash = new OtherHashAlgAndValue("sigPolicyHash");
		sigPolicyQualifiers = new SigPolicyQualifiers("sigPolicyQualifiers");
		setUpElements();
	}
	
	public SignaturePolicyId(String tagName) {
		super(tagName);
		sigPolicyIdentifier = new ObjectID("sigPolicyIdentifier");
		sigPolicyHash = new OtherHashAlgAndValue("sigPolicyHash");
		sigPolicyQualifiers = new SigPolicyQualifiers("sigPolicyQualifiers");
		setUpElements();
	}
	
	
	/**
	 * Only the qualifier list is marked optional; the identifier and the hash are always
	 * registered as required parts.
	 */
	protected void setUpElements() {
		super.addElement(sigPolicyIdentifier);
		super.addElement(sigPolicyHash);
		super.addElement(sigPolicyQualifiers);
		sigPolicyQualifiers.setOptional(true);
	}
	
	
	public void setSigPolicyIdentifier(ObjectID sigPolicyIdentifier) {
		this.sigPolicyIdentifier = sigPolicyIdentifier;
	}
	
	
	public void setSigPolicyHash(OtherHashAlgAndValue sigPolicyHash) {
		this.sigPolicyHash = sigPolicyHash;
	}
	
	
	public void setSigPolicyQualifiers(SigPolicyQualifiers sigPolicyQualifiers) {
		this.sigPolicyQualifiers = sigPolicyQualifiers;
	}
	
	
	public ObjectID getSigPolicyIdentifier() {
		return sigPolicyIdentifier;
	}
	
	
	public OtherHashAlgAndValue getSigPolicyHash() {
		return sigPolicyHash;
	}
	
	
	public SigPolicyQualifiers getSigPolicyQualifiers() {
		return sigPolicyQualifiers;
	}
	
	
	/**
	 * Rebuilds the registered parts from the current fields and reapplies the optional flag to a
	 * replaced qualifier list.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
