/*
 * An ASN.1 CHOICE between a SET OF and a SEQUENCE OF signer entries, registered in that order.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.asn1.SetOf;

public class SignerInfos extends Choice {
	/**
	 * Each collection is given its own SignerInfo instance, named sinfo.
	 */
	private SetOf siSet = new SetOf ("siSet", new SignerInfo("sinfo"));
	private SequenceOf siSequence = new SequenceOf ("siSequence", new SignerInfo("sinfo"));
	
	public SignerInfos(final String name) {
		super(name);
		setUpElements();
	}
	protected void setUpElements() {
		super.addElement (siSet);
		super.addElement (siSequence);
	}
}
