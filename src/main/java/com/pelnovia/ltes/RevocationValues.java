/*
 * Models a sequence of three optional revocation-data parts: a list of CRLs, a list of basic OCSP
 * responses and other revocation values. setUpElements gives these parts tag numbers 0, 1 and 2.
 * CRLs and OCSP responses are appended to list objects that are already registered with the
 * parent, so they need no re-registration. A replaced otherRevVals object only takes part after
 * commitElementUpdate runs.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.x509.CertificateList;

import java.util.Vector;

public class RevocationValues extends Sequence {
	private SequenceOf crlVals;
	private SequenceOf ocspVals;
	private OtherRevVals otherRevVals;
	
	public RevocationValues() {
		super("default_RevocationValues");
		crlVals = new SequenceOf("crlVals", new CertificateList("crl"));
		ocspVals = new SequenceOf("ocspVals",new BasicOCSPResponse());
		otherRevVals = new OtherRevVals();
		setUpElements();
	}
	
	public RevocationValues(String tagName) {
		super(tagName);
		crlVals = new SequenceOf("crlVals", new CertificateList("crl"));
		ocspVals = new SequenceOf("ocspVals",new BasicOCSPResponse());
		otherRevVals = new OtherRevVals();
		setUpElements();
	}
	
	
	/**
	 * Registers the current field objects in a fixed order and reapplies their tag settings, so it
	 * must run after any field is replaced.
	 */
	protected void setUpElements() {
		super.addElement(crlVals);
		crlVals.setTaggingMethod(2);
		crlVals.setTagClass((byte) -128);
		crlVals.setTagNumber(0);
		crlVals.setOptional(true);
		
		super.addElement(ocspVals);
		ocspVals.setTaggingMethod(2);
		ocspVals.setTagClass((byte) -128);
		ocspVals.setTagNumber(1);
		ocspVals.setOptional(true);
		
		super.addElement(otherRevVals);
		otherRevVals.setTaggingMethod(2);
		otherRevVals.setTagClass((byte) -128);
		otherRevVals.setTagNumber(2);
		otherRevVals.setOptional(true);

	}
	
	
	/**
	 * Appends to the list object that the parent already holds, so the new CRL is part of the
	 * sequence at once.
	 */
	public void addCRLVal(CertificateList crl) {
		crlVals.addElement(crl);
	}
	
	@SuppressWarnings({ "all" })
	public Vector getCRLVals() {
		return (Vector)crlVals.getValue();
	}
	

	public void addOCSPVal(BasicOCSPResponse response) {
		ocspVals.addElement(response);
	}

	@SuppressWarnings({ "all" })
	public Vector getOCSPVals() {
		return (Vector)ocspVals.getValue();
	}
	

	/**
	 * Only swaps the field; the parent keeps the old object until commitElementUpdate re-registers
	 * the parts.
	 */
	public void setOtherRevVals(OtherRevVals otherRevVals) {
		this.otherRevVals = otherRevVals;
	}
	

	public OtherRevVals getOtherRevVals() {
		return otherRevVals;
	}
	
	
	/**
	 * Clears the registered parts before setUpElements adds them again from the current fields, so
	 * a replaced otherRevVals is tagged, marked optional and included.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	

}
