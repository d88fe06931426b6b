/*
 * Assembles an attribute certificate as a Sequence of three parts: the certificate body
 * (AttributeCertificateInfo), a signature AlgorithmIdentifier and a BitString signature value.
 * Each constructor creates fresh children and registers them through setUpElements. The setters
 * swap fields without touching the registered list, so callers follow them with
 * commitElementUpdate.
 */
package com.pelnovia.attcerts;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

public class AttributeCertificate extends Sequence {

	private AttributeCertificateInfo acinfo;
	private AlgorithmIdentifier signatureAlgorithm;
	private BitString signatureValue;

	public AttributeCertificate(String name) {
		super(name);
		acinfo = new AttributeCertificateInfo("acinfo");
		signatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithm");
		signatureValue = new BitString("signatureValue");
		setUpElements();
	}

	public AttributeCertificate() {
		super("default_AttributeCertificate");
		acinfo = new AttributeCertificateInfo("acinfo");
		signatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithm");
		signatureValue = new BitString("signatureValue");
		setUpElements();
	}

	/**
	 * Registration order fixes the element order of the Sequence: acinfo, then signatureAlgorithm,
	 * then signatureValue.
	 */
	protected void setUpElements() {
		super.addElement(acinfo);
		super.addElement(signatureAlgorithm);
		super.addElement(signatureValue);
	}

	/**
	 * Clearing first stops the old children from staying registered alongside the re-added current
	 * ones.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	/**
	 * @return Returns the acinfo.
	 */
	public AttributeCertificateInfo getAcinfo() {
		return acinfo;
	}
	/**
	 * @param acinfo The acinfo to set.
	 */
	public void setAcinfo(AttributeCertificateInfo acinfo) {
		// Without a later commitElementUpdate, the Sequence keeps the previous acinfo.
		this.acinfo = acinfo;
	}
	/**
	 * @return Returns the signatureAlgorithm.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	/**
	 * @param signatureAlgorithm The signatureAlgorithm to set.
	 */
	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
	/**
	 * @return Returns the signatureValue.
	 */
	public BitString getSignatureValue() {
		return signatureValue;
	}
	/**
	 * @param signatureValue The signatureValue to set.
	 */
	public void setSignatureValue(BitString signatureValue) {
		this.signatureValue = signatureValue;
	}
}
