package com.pelnovia.ess;

import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

/**
 * Identifies a certificate by its SHA-1 hash (RFC 2634).
 * 
 * <pre><code>
 * ESSCertID ::= SEQUENCE {
 *      certHash       Hash,
 *      issuerSerial   IssuerSerial OPTIONAL }
 * </code></pre>
 */
public class ESSCertId extends Sequence {
	/**
	 * The caller sets the octets, and nothing here checks their length. A SHA-1 hash is 20 bytes.
	 */
	private OctetString certHash = new OctetString("certHash");
	private IssuerSerial issuerSerial = new IssuerSerial("issuerSerial");

	public ESSCertId() {
		super("default_ESSCertId");
		setUpElements();
	}

	public ESSCertId(String name) {
		super(name);
		setUpElements();
	}

	/**
	 * issuerSerial can be left out because an IssuerSerial with no serial encodes to null.
	 */
	private void setUpElements() {
		super.addElement(certHash);
		super.addElement(issuerSerial);
		issuerSerial.setOptional(true);
	}

	/**
	 * Takes effect in the encoding only after commitElementUpdate.
	 */
	public void setCertHash(OctetString certHash) {
		this.certHash = certHash;
	}

	public OctetString getCertHash() {
		return certHash;
	}

	public void setIssuerSerial(IssuerSerial issuerSerial) {
		this.issuerSerial = issuerSerial;
	}

	/**
	 * Never null: when the encoding had no issuerSerial this is an empty one with no names.
	 */
	public IssuerSerial getIssuerSerial() {
		return issuerSerial;
	}

	/**
	 * Call after the setters so the sequence holds the new objects.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
