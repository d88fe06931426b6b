/*
 * Models a single request entry made of a certificate identifier and optional extensions tagged 0.
 * Constructors register both parts. Setters only replace fields, so commitElementUpdate must
 * follow for the parent to hold the new objects. The commit also tags a replaced extensions object
 * and marks it optional.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.Extensions;

public class Request extends Sequence {
	private CertID reqCert;
	private Extensions singleRequestExtensions;
	
	public Request() {
		super("default_request");
		reqCert = new CertID("reqCert");
		singleRequestExtensions = new Extensions("singleRequestExtensions");
		setUpElements();
	}
	
	public Request(String tagName) {
		super(tagName);
		reqCert = new CertID("reqCert");
		singleRequestExtensions = new Extensions("singleRequestExtensions");
		setUpElements();
	}
	
	private void setUpElements() {
		super.addElement(reqCert);
		super.addElement(singleRequestExtensions);
		singleRequestExtensions.setOptional(true);
		singleRequestExtensions.setTaggingMethod(2);
		singleRequestExtensions.setTagClass((byte) -128);
		singleRequestExtensions.setTagNumber(0);
	}
	
	
	public void setReqCert(CertID reqCert) {
		this.reqCert = reqCert;
	}
	
	
	public CertID getReqCert() {
		return reqCert;
	}
	
	
	public void setSingleRequestExtensions(Extensions singleRequestExtensions) {
		this.singleRequestExtensions = singleRequestExtensions;
	}
	
	
	public Extensions getSingleRequestExtensions() {
		return singleRequestExtensions;
	}
	

	
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}

}
