/*
 * Pairs a response type identifier with the response as an octet string, registered in that order.
 * Setters only replace fields. commitElementUpdate clears and re-registers the parts so the new
 * objects are the ones the parent holds.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

public class ResponseBytes extends Sequence {
	private ObjectID responseType;
	private OctetString response;
	
	public ResponseBytes() {
		super("default_responseBytes");
		responseType = new ObjectID("default_responseType");
		response = new OctetString("default_response");
		setUpElements();
	}
	
	public ResponseBytes(String tagName) {
		super(tagName);
		responseType = new ObjectID("default_responseType");
		response = new OctetString("default_response");
		setUpElements();
	}

	
	private void setUpElements() {
		super.addElement(responseType);
		super.addElement(response);
	}
	
	
	public void setResponseType(ObjectID responseType) {
		this.responseType = responseType;
	}
	
	
	public ObjectID getResponseType() {
		return responseType;
	}
	
	
	public void setResponse(OctetString response) {
		this.response = response;
	}
	
	
	public OctetString getResponse() {
		return response;
	}


	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
