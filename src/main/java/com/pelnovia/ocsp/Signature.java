/*
 * Models a signature block of algorithm identifier, signature bits and an optional certificate
 * list with context-class tag 0, registered in that order with the parent Sequence. Field setters
 * leave the registered elements alone; commitElementUpdate clears and re-registers them from the
 * current fields.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Certificate;

import java.util.Iterator;
import java.util.Vector;

public class Signature extends Sequence {

	private AlgorithmIdentifier signatureAlgorithmIdentifier = new AlgorithmIdentifier("algId");
	private BitString signature = new BitString("signature");
	private SequenceOf certs = new SequenceOf("certs", new Certificate(
				"default_cert"));
	
	public Signature(){
		super("default_signature");
		this.setUpElements();
	}
	
	public Signature(String name){
		super(name);
		this.setUpElements();
	}
	
	private void setUpElements(){
		super.addElement(this.signatureAlgorithmIdentifier);
		super.addElement(this.signature);
		super.addElement(this.certs);
		certs.setOptional(true);
		certs.setTaggingMethod(2);
		certs.setTagClass((byte) -128);
		certs.setTagNumber(0x0);
	}
	
	public void setSignatureAlgorithmIdentifier(AlgorithmIdentifier algId){
		signatureAlgorithmIdentifier = algId;
	}
	public AlgorithmIdentifier getSignatureAlgorithmIdentifier(){
		return this.signatureAlgorithmIdentifier;
	}
	
	public void setSignature(BitString value){
		this.signature = value;
	}
	public BitString getSignature(){
		return this.signature;
	}
	
	/**
	 * Builds a fresh certificate list from the vector, casting each entry to Certificate, so a
	 * non-Certificate entry throws ClassCastException and a null vector throws
	 * NullPointerException. The new list has no optional flag or tag, and stays unregistered,
	 * until commitElementUpdate re-runs setUpElements.
	 */
	public void setCerts(Vector certVec){
		this.certs = new SequenceOf("certs", new Certificate("default_cert"));
		Iterator iter = certVec.iterator();
		while(iter.hasNext())
			this.certs.addElement((Certificate)iter.next());
	}
	
	public SequenceOf getCerts(){
		return this.certs;
	}
	
	public void commitElementUpdate(){
		super.clearElements();
		this.setUpElements();
	}
}
