/*
 * Models an OCSP response made of a status and optional response bytes tagged 0. Setters only
 * replace fields. commitElementUpdate rebuilds the parts from the fields and leaves out the
 * response bytes when that field is null.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.Sequence;

public class OCSPResponse extends Sequence {
	private OCSPResponseStatus responseStatus;
	private ResponseBytes responseBytes;
	
	
	public OCSPResponse() {
		super("default_ocspResponse");
		responseStatus = new OCSPResponseStatus("default_responseStatus");
		responseBytes = new ResponseBytes("default_responseBytes");
		setUpElements();
	}
	
	public OCSPResponse(String tagName) {
		super(tagName);
		responseStatus = new OCSPResponseStatus("default_responseStatus");
		responseBytes = new ResponseBytes("default_responseBytes");
		setUpElements();
	}
	
	
	private void setUpElements() {
		super.addElement(responseStatus);
		super.addElement(responseBytes);
		responseBytes.setOptional(true);
		responseBytes.setTaggingMethod(2);
		responseBytes.setTagClass((byte) -128);
		responseBytes.setTagNumber(0);
	}
	
	
	public void setResponseStatus(OCSPResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}
	
	
	public OCSPResponseStatus getResponseStatus() {
		return responseStatus;
	}
	
	
	public void setResponseBytes(ResponseBytes responseBytes) {
		this.responseBytes = responseBytes;
	}
	
	
	public ResponseBytes getResponseBytes() {
		return responseBytes;
	}

	
	/**
	 * Calling setResponseBytes(null) and then committing registers the status alone; setUpElements
	 * would otherwise call methods on the null field.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		if (responseBytes == null) {
			super.addElement(responseStatus);
		} else {
			setUpElements();
		}
	}
	
}
