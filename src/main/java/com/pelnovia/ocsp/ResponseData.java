/*
 * Models a sequence of five members (version, responder ID, production time, a list of single
 * responses and extensions), registered with the parent Sequence in that order. Version and
 * extensions are optional and carry context-class tags 0 and 1, and version defaults to 0. Setters
 * that replace a member object only change the field, so commitElementUpdate must run afterwards
 * for the parent's element list to hold the new objects.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.Extensions;

import java.math.BigInteger;
import java.util.Vector;

public class ResponseData extends Sequence {

	private ASN1Integer version = new ASN1Integer("default_version");
	private ResponderID responderId = new ResponderID("default_responderId");
	private GeneralizedTime producedAt = new GeneralizedTime("default_producedAt");
	private SequenceOf responses = new SequenceOf("default_responses", new SingleResponse());
	private Extensions responseExtensions = new Extensions("default_responseExtensions");
	
	public ResponseData(){
		 super("default_responseData");
		 this.setUpElements();
	 }
	public ResponseData(String name){
		 super(name);
		 this.setUpElements();
	 }
	
	/**
	 * Runs from both constructors and from commitElementUpdate. Each run re-applies the optional
	 * flag, default and tags to whatever objects the fields hold at that moment, so a replaced
	 * version or extensions object gets the same settings.
	 */
	protected void setUpElements(){
		
		super.addElement(this.version);
		this.version.setDefaultValue(new BigInteger("0"));
		this.version.setOptional(true);
		this.version.setTaggingMethod(2);
		// (byte) -128 is 0x80, the context-specific tag class bits.
		this.version.setTagClass((byte) -128);
		this.version.setTagNumber(0x0);
	
		super.addElement(this.responderId);
		super.addElement(this.producedAt);
		super.addElement(this.responses);
		
		super.addElement(this.responseExtensions);
		this.responseExtensions.setOptional(true);
		this.responseExtensions.setTaggingMethod(2);
		this.responseExtensions.setTagClass((byte) -128);
		this.responseExtensions.setTagNumber(0x1);
	}
	
	public void setVersion(ASN1Integer value){
		this.version = value;
	}
	public ASN1Integer getVersion(){
		return this.version;
	}
	
	public void setResponderId(ResponderID value){
		this.responderId = value;
	}
	public ResponderID getResponderId(){
		return this.responderId;
	}
	
	public void setProducedAt(GeneralizedTime value){
		this.producedAt = value;
	}
	public GeneralizedTime getProducedAt(){
		return this.producedAt;
	}
	
	/**
	 * Unlike the other setters, this changes the list object that is already registered, so the
	 * new value is seen without a commit.
	 */
	public void setResponses(Vector responseVec){
		this.responses.setValue(responseVec);
	}
	public Vector getReponses(){
		return (Vector)responses.getValue();
	}
	
	public void setResponseExtensions(Extensions value){
		this.responseExtensions = value;
	}
	public Extensions getResponseExtensions(){
		return this.responseExtensions;
	}
	
	public void commitElementUpdate(){
		super.clearElements();
		this.setUpElements();
	}
	
}
