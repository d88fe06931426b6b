/*
 * Models one status entry: certificate ID, status, this-update time, an optional next-update time
 * and optional extensions, registered with the parent Sequence in that order. The two optional
 * members carry context-class tags 0 and 1. Every setter only reassigns a field, so
 * commitElementUpdate is needed before the new objects become the sequence's elements.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.Extensions;

public class SingleResponse extends Sequence {
	
	private CertID certId = new CertID("default_certId"); 
	private CertStatus certStatus = new CertStatus("default_certStatus");
	private GeneralizedTime thisUpdate = new GeneralizedTime("default_thisUpdate");
	private GeneralizedTime nextUpdate = new GeneralizedTime("default_nextUpdate");
	
	private Extensions singleExtensions = new Extensions("default_userExtensions");
	
	public SingleResponse(){
		 super("default_singleResponse");
		 this.setUpElements();
	 }
	public SingleResponse(String name){
		 super(name);
		 this.setUpElements();
	 }
	
	/**
	 * Protected, so a subclass override is what runs from the constructors and from
	 * commitElementUpdate. Flags and tags are set on the current field objects each time, which
	 * keeps a replaced nextUpdate or extensions object optional and tagged.
	 */
	protected void setUpElements(){
			
		super.addElement(this.certId);
		super.addElement(this.certStatus);
		super.addElement(this.thisUpdate);
		super.addElement(this.nextUpdate);
		
		this.nextUpdate.setOptional(true);
		this.nextUpdate.setTaggingMethod(2);
		this.nextUpdate.setTagClass((byte) -128);
		this.nextUpdate.setTagNumber(0x0);
		
		super.addElement(this.singleExtensions);
		this.singleExtensions.setOptional(true);
		this.singleExtensions.setTaggingMethod(2);
		this.singleExtensions.setTagClass((byte) -128);
		this.singleExtensions.setTagNumber(0x1);
	}
	
	public void setCertId(CertID value){
		this.certId = value;
	}
	public CertID getCertId(){
		return this.certId;
	}
	
	public void setCertStatus(CertStatus value){
		this.certStatus = value;
	}
	public CertStatus getCertStatus(){
		return this.certStatus;
	}
	
	public void setThisUpdate(GeneralizedTime value){
		this.thisUpdate = value;
	}
	public GeneralizedTime getThisUpdate(){
		return this.thisUpdate;
	}
	
	public void setNextUpdate(GeneralizedTime value){
		this.nextUpdate = value;
	}
	public GeneralizedTime getNextUpdate(){
		return this.nextUpdate;
	}
	
	public void setSingleExtensions(Extensions value){
		this.singleExtensions = value;
	}
	public Extensions getSingleExtensions(){
		return this.singleExtensions;
	}
	
	public void commitElementUpdate(){
		super.clearElements();
		this.setUpElements();
	}

	
}
