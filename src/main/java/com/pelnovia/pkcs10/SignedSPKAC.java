/*
 * Models a signed public key and challenge as a Sequence of the inner key-and-challenge value, an
 * algorithm identifier and the signature bits. Setters only swap fields, and commitElementUpdate
 * rebuilds the element list from them in that order.
 */
package com.pelnovia.pkcs10;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 * Represents a Signed PublicKeyAndChallenge:
 *
 * SignedSPKAC ::= SEQUENCE {
 *   spkac SubjectPublicKeyAndChallenge,
 *   algId AlgorithmIdentifier,
 *   signature BIT STRING
 * }
 *
 */
public class SignedSPKAC extends Sequence {
	
	private SubjectPublicKeyAndChallenge spkac = 
		new SubjectPublicKeyAndChallenge("spkac");
	private AlgorithmIdentifier algId = new AlgorithmIdentifier("algId");
	private BitString signature = new BitString("signature");
	
	public SignedSPKAC() {
		super("default_signedSPKAC");
		setUpElements();
	}
	
	public SignedSPKAC(String title) {
		super(title);
		setUpElements();
	}
	
	/**
	 * Private, so only the two constructors and commitElementUpdate build the element list. They
	 * all use the same three-element order.
	 */
	private void setUpElements() {
		super.addElement(this.spkac);
		super.addElement(this.algId);
		super.addElement(this.signature);
	}
	
	public void setSPKAC(SubjectPublicKeyAndChallenge spkac) {
		this.spkac = spkac;
	}
	
	public SubjectPublicKeyAndChallenge getSPKAC() {
		return this.spkac;
	}
	
	public void setSignatureAlgorithmIdentifier(AlgorithmIdentifier algId) {
		this.algId = algId;
	}
	
	public AlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return this.algId;
	}
	
	public void setSignature(BitString signature) {
		this.signature = signature;
	}
	
	public BitString getSignature() {
		return this.signature;
	}
	
	/**
	 * Required after setSPKAC, setSignatureAlgorithmIdentifier or setSignature. Otherwise the
	 * sequence still holds the previous objects.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}

}
