package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.ess.IssuerSerial;

/**
 * Reference to a certificate of the chain: its hash and, optionally, its issuer and serial.
 * 
 * <pre><code>
 * OtherCertID ::= SEQUENCE {
 *      otherCertHash   OtherHash,
 *      issuerSerial    IssuerSerial OPTIONAL }
 * </code></pre>
 */
public class OtherCertId extends Sequence {
	private OtherHash otherCertHash;
	private IssuerSerial issuerSerial;

	public OtherCertId() {
		super("default_otherCertId");
		otherCertHash = new OtherHash("otherCertHash");
		issuerSerial = new IssuerSerial("issuerSerial");
		setUpElements();
	}

	public OtherCertId(String tagName) {
		super(tagName);
		otherCertHash = new OtherHash("otherCertHash");
		issuerSerial = new IssuerSerial("issuerSerial");
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(otherCertHash);
		super.addElement(issuerSerial);
		// Set in setUpElements, so an IssuerSerial given to setIssuerSerial is also made optional
		// when commitElementUpdate registers it again.
		issuerSerial.setOptional(true);
	}

	/**
	 * Both setters replace the field only. commitElementUpdate must follow, or encoding still uses
	 * the objects made in the constructor.
	 */
	public void setOtherCertHash(OtherHash otherCertHash) {
		this.otherCertHash = otherCertHash;
	}

	public OtherHash getOtherCertHash() {
		return otherCertHash;
	}

	public void setIssuerSerial(IssuerSerial issuerSerial) {
		this.issuerSerial = issuerSerial;
	}

	/**
	 * Never null: when the reference had no issuerSerial this is an empty one with no names.
	 */
	public IssuerSerial getIssuerSerial() {
		return issuerSerial;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
