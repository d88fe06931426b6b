/*
 * Models an OCSP request made of a to-be-signed part and an optional signature tagged 0. The
 * signatureExists flag, set only by setSignature, decides whether commitElementUpdate registers
 * the signature. A fresh object registers both parts until a commit drops the unset signature.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.Sequence;

public class OCSPRequest extends Sequence {
	private TBSRequest tbsRequest;
	private Signature signature;
	private boolean signatureExists;
	
	public OCSPRequest() {
		super("default_ocspRequest");
		tbsRequest = new TBSRequest();
		signature = new Signature();
		signatureExists = false;
		setUpElements();
	}
	
	public OCSPRequest(String tagName) {
		super(tagName);
		tbsRequest = new TBSRequest();
		signature = new Signature();
		signatureExists = false;
		setUpElements();
	}
	
	private void setUpElements() {
		super.addElement(tbsRequest);
		super.addElement(signature);
		signature.setOptional(true);
		signature.setTaggingMethod(2);
		signature.setTagClass((byte) -128);
		signature.setTagNumber(0);
	}

	
	public void setTBSRequest(TBSRequest tbsRequest) {
		this.tbsRequest = tbsRequest;
	}
	
	
	public TBSRequest getTBSRequest() {
		return tbsRequest;
	}
	
	
	/**
	 * Setting the flag here is what makes the next commit register and tag the signature.
	 */
	public void setSignature(Signature signature) {
		this.signature = signature;
		signatureExists = true;
	}
	
	
	public Signature getSignature() {
		return signature;
	}
	
	
	/**
	 * Without a prior setSignature, the commit keeps only tbsRequest, even though the constructor
	 * registered the default signature.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		if (signatureExists) {
			setUpElements();
		} else {
			super.addElement(tbsRequest);
		}
	}
	
}
