/*
 * Models a request body: an optional version defaulting to 0, an optional requestor name, a
 * required list of requests and optional extensions, with context-class tags 0, 1 and 2 on the
 * optional members. Members are registered with the parent Sequence in that order at construction.
 * After any setter runs, commitElementUpdate rebuilds that registration from the current fields.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;

import java.util.Iterator;
import java.util.Vector;

public class TBSRequest extends Sequence {
	
	private ASN1Integer version = new ASN1Integer("version");
	private GeneralName requestorName = new GeneralName("requestorName");
	private SequenceOf requestList = new SequenceOf("requestList", new Request());
	private Extensions requestExtensions = new Extensions("requestExtensions");
	
	public TBSRequest(){
		super("default_tbsRequest");
		this.setUpElements();
	}
	
	public TBSRequest(String name){
		super(name);
		this.setUpElements();
	}
	
	private void setUpElements(){
		super.addElement(this.version);
		// The default here is an ASN1Integer named v1 holding 0, whereas ResponseData passes a
		// BigInteger.
		this.version.setDefaultValue(new ASN1Integer("v1", "0"));
		this.version.setOptional(true);
		this.version.setTaggingMethod(2);
		this.version.setTagClass((byte) -128);
		this.version.setTagNumber(0x0);
		
		super.addElement(this.requestorName);
		this.requestorName.setOptional(true);
		this.requestorName.setTaggingMethod(2);
		this.requestorName.setTagClass((byte) -128);
		this.requestorName.setTagNumber(0x1);
		
		super.addElement(this.requestList);
		
		super.addElement(this.requestExtensions);
		this.requestExtensions.setOptional(true);
		this.requestExtensions.setTaggingMethod(2);
		this.requestExtensions.setTagClass((byte) -128);
		this.requestExtensions.setTagNumber(0x2);
	}
	
	public void setVersion(ASN1Integer value){
		this.version = value;
	}
	public ASN1Integer getVersion(){
		return this.version;
	}
	
	public void setRequestorName(GeneralName value){
		this.requestorName = value;
	}
	public GeneralName getRequestorName(){
		return this.requestorName;
	}
	
	/**
	 * Discards the old list and adds each vector entry as a Request, so an entry of another type
	 * throws ClassCastException. The registered element stays the old list until
	 * commitElementUpdate runs.
	 */
	public void setRequestList(Vector requestVec){
		this.requestList = new SequenceOf("requestList", new Request());
		
		Iterator iter = requestVec.iterator();
		while(iter.hasNext()){
			this.requestList.addElement((Request)iter.next());
		}
	}
	public SequenceOf getRequestList(){
		return this.requestList;
	}
	
	public void setRequestExtensions(Extensions value){
		this.requestExtensions = value;
	}
	public Extensions getRequestExtensions(){
		return this.requestExtensions;
	}
	
	public void commitElementUpdate(){
		super.clearElements();
		this.setUpElements();
	}
	
}
