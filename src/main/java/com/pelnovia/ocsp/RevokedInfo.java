/*
 * Models a revocation record: a required time followed by an optional reason carrying
 * context-class tag 0, both registered with the parent Sequence when constructed. The setters only
 * swap fields, so commitElementUpdate has to be called afterwards to rebuild the element list and
 * re-apply the reason's optional flag and tag.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Sequence;

public class RevokedInfo extends Sequence {

	private GeneralizedTime revocationTime = new GeneralizedTime("default_revocationTime");
	private CRLReasonEnum revocationReason = new CRLReasonEnum("default_revocationReason");
	
	public RevokedInfo(){
		 super("default_revokedInfo");
		 this.setUpElements();
	 }
	public RevokedInfo(String name){
		 super(name);
		 this.setUpElements();
	 }
	
	private void setUpElements(){
		super.addElement(this.revocationTime);
		super.addElement(this.revocationReason);
		this.revocationReason.setOptional(true);
		this.revocationReason.setTaggingMethod(2);
		this.revocationReason.setTagClass((byte) -128);
		this.revocationReason.setTagNumber(0x0);
	}
	
	public void setRevocationTime(GeneralizedTime value){
		this.revocationTime = value;
	}
	public GeneralizedTime getRevocationTime(){
		return this.revocationTime;
	}
	
	public void setRevocationReason(CRLReasonEnum value){
		this.revocationReason = value;
	}
	public CRLReasonEnum getRevocationReason(){
		return this.revocationReason;
	}
	
	public void commitElementUpdate(){
		super.clearElements();
		this.setUpElements();
	}
}
