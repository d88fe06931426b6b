/*
 * Models one CRL distribution point as a sequence of three optional, tagged parts: a
 * DistributionPointName, reason flags and a CRL issuer list of GeneralName. setUpElements both
 * adds the current field objects and stamps their tagging settings, so every setter and decode
 * reruns it after replacing a field. decode sorts the decoded children into the fields by tag
 * number.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Object;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class DistributionPoint extends Sequence {

	private DistributionPointName dpn = new DistributionPointName("dpn");

	private BitString rflags = new BitString("reason_flags");

	private SequenceOf crlIssuer = new SequenceOf("crl_issuer", 
									new GeneralName());

	public DistributionPoint() {

		super("default_dp");
		
		setUpElements();
		
	}
	
	public DistributionPoint(String name) {
		
		super(name);
		
		setUpElements();
	
	}
	
	// optional, context-specific tagged fields [0], [1] and [2]
	private void setUpElements() {
		
		super.addElement(dpn);
		
		dpn.setOptional(true);
		
		dpn.setTaggingMethod(2);
		
		dpn.setTagClass((byte) -128);
		
		dpn.setTagNumber(0);
		
		dpn.setInternalTagMethod(1);
		
		super.addElement(rflags);
		
		rflags.setOptional(true);
		
		rflags.setTaggingMethod(2);
		
		rflags.setTagClass((byte) -128);
		
		rflags.setTagNumber(1);
		
		super.addElement(crlIssuer);
		
		crlIssuer.setOptional(true);
		
		crlIssuer.setTaggingMethod(2);
		
		crlIssuer.setTagClass((byte) -128);
		
		crlIssuer.setTagNumber(2);
	
	}
	
	/**
	 * Clearing and rerunning setUpElements applies the optional flag and tag 0 settings to the new
	 * object too, so a caller-built name needs no tagging of its own.
	 */
	public void setDistributionPointName(DistributionPointName dpn_given) {
		
		dpn = dpn_given;
		
		super.clearElements();
		
		setUpElements();
	
	}
	
	public void setReasonFlags(BitString rflags_given) {
		
		rflags = rflags_given;
		
		super.clearElements();
		
		setUpElements();
	
	}
	
	public void setCRLIssuer(SequenceOf crlIssuer_given) {
		
		crlIssuer = crlIssuer_given;
		
		super.clearElements();
		
		setUpElements();
	
	}
	
	public DistributionPointName getDistributionPointName() {
		
		return this.dpn;
	
	}
	
	public void commitElementUpdate() {
		
		super.clearElements();
		
		setUpElements();
	
	}
	
	public void decode(byte[] input) throws DecodeException {

		super.decode(input);

		Vector elems = (Vector)super.getValue();

		// Absent optional parts are missing from the decoded list and keep their default objects;
		// children with a tag number other than 0, 1 or 2 are ignored.
		for (int i = 0; i < elems.size(); i++) {

			ASN1Object el = (ASN1Object)elems.elementAt(i);
		
			if (el.getTagNumber() == 0) {

				setDistributionPointName((DistributionPointName)el);

			} else if (el.getTagNumber() == 1) {

				setReasonFlags((BitString)el);

			} else if (el.getTagNumber() == 2) {

				setCRLIssuer((SequenceOf)el);

			}

		}

		commitElementUpdate();
	
	}	

}
