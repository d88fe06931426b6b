/*
 * Identifies one certificate by four required parts in a fixed order: the hash algorithm, the
 * issuer name hash, the issuer key hash and the serial number. Constructors create empty parts and
 * register them. Each setter only replaces its field. Call commitElementUpdate after setting, or
 * encoding still uses the objects the constructor made.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

public class CertID extends Sequence {
	private AlgorithmIdentifier hashAlgorithm;
	private OctetString issuerNameHash;
	private OctetString issuerKeyHash;
	private ASN1Integer serialNumber;
	
	public CertID() {
		super("default_certId");
		hashAlgorithm = new AlgorithmIdentifier("hashAlgorithm");
		issuerNameHash = new OctetString("issuerNameHash");
		issuerKeyHash = new OctetString("issuerKeyHash");
		serialNumber = new ASN1Integer("serialNumber");
		setUpElements();
	}
	
	public CertID(String tagName) {
		super(tagName);
		hashAlgorithm = new AlgorithmIdentifier("hashAlgorithm");
		issuerNameHash = new OctetString("issuerNameHash");
		issuerKeyHash = new OctetString("issuerKeyHash");
		serialNumber = new ASN1Integer("serialNumber");
		setUpElements();
	}
	
	protected void setUpElements() {
		super.addElement(hashAlgorithm);
		super.addElement(issuerNameHash);
		super.addElement(issuerKeyHash);
		super.addElement(serialNumber);
	}
	
	
	public void setHashAlgorithm(AlgorithmIdentifier algId) {
		this.hashAlgorithm = algId;
	}
	
	
	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}
	
	
	public void setIssuerNameHash(OctetString issuerNameHash) {
		this.issuerNameHash = issuerNameHash;
	}
	
	
	public OctetString getIssuerNameHash() {
		return issuerNameHash;
	}
	
	
	public void setIssuerKeyHash(OctetString issuerKeyHash) {
		this.issuerKeyHash = issuerKeyHash;
	}
	
	
	public OctetString getIssuerKeyHash() {
		return issuerKeyHash;
	}
	
	
	public void setSerialNumber(ASN1Integer serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	
	public ASN1Integer getSerialNumber() {
		return serialNumber;
	}
	
	
	/**
	 * Clears and re-adds the parts in the same order, so the part order stays fixed whichever
	 * setters ran.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}

}
