/*
 * Models a public key paired with a challenge string as a two-element Sequence of the key info and
 * the challenge. Setters replace fields, and commitElementUpdate rebuilds the element list.
 */
package com.pelnovia.pkcs10;

import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.SubjectPublicKeyInfo;

/**
 * Represents the PublicKeyAndChallenge object:
 *
 * SubjectPublicKeyAndChallenge ::= SEQUENCE {
 *   spki SubjectPublicKeyInfo,
 *   challenge IA5STRING
 * }
 *
 */
public class SubjectPublicKeyAndChallenge extends Sequence {
	
	private SubjectPublicKeyInfo spki = 
		new SubjectPublicKeyInfo("spkac_spki");
	
	private IA5String challenge = new IA5String("spkac_challenge");
	
	public SubjectPublicKeyAndChallenge() {
		super("default_SubjectPublicKeyAndChallenge");
		setUpElements();
	}
	
	public SubjectPublicKeyAndChallenge(String title) {
		super(title);
		setUpElements();
	}
	
	/**
	 * The key info is added first and the challenge second, giving the element order of the
	 * sequence.
	 */
	private void setUpElements() {
		super.addElement(this.spki);
		super.addElement(this.challenge);
	}
	
	public void setSPKI(SubjectPublicKeyInfo spki) {
		this.spki = spki;
	}
	
	public SubjectPublicKeyInfo getSPKI() {
		return this.spki;
	}
	
	public void setChallenge(IA5String challenge) {
		this.challenge = challenge;
	}

	public IA5String getChallenge() {
		return this.challenge;
	}
	
	/**
	 * Clearing first keeps the list at exactly two elements however often this is called.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
