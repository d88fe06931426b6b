/*
 * Models a signed OCSP response made of the response data to be signed, the signature algorithm,
 * the signature bits and an optional certificate list tagged 0. Constructors build default parts
 * and register them in that order. The setters for the first three parts only replace fields and
 * need commitElementUpdate afterwards. setCerts instead writes into the list object that is
 * already registered, so it takes effect at once.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Certificate;

import java.util.Vector;

public class BasicOCSPResponse extends Sequence {
	private ResponseData tbsResponseData;
	private AlgorithmIdentifier signatureAlgorithm;
	private BitString signature;
	private SequenceOf certs;
	
	public BasicOCSPResponse() {
		super("default_BasicOCSPResponse");
		tbsResponseData = new ResponseData("default_tbsResponseData");
		signatureAlgorithm = new AlgorithmIdentifier("default_signatureAlgorithm");
		signature = new BitString("default_signature");
		certs = new SequenceOf("certs", new Certificate("defaultCert"));
		setUpElements();
	}

	public BasicOCSPResponse(String tagName) {
		super(tagName);
		tbsResponseData = new ResponseData("default_tbsResponseData");
		signatureAlgorithm = new AlgorithmIdentifier("default_signatureAlgorithm");
		signature = new BitString("default_signature");
		certs = new SequenceOf("certs", new Certificate("defaultCert"));
		setUpElements();
	}
	
	
	/**
	 * The certificate list is the only part whose tag and optional settings are set here; the
	 * other three are registered as required.
	 */
	protected void setUpElements() {
		super.addElement(tbsResponseData);
		super.addElement(signatureAlgorithm);
		super.addElement(signature);
		super.addElement(certs);
		certs.setOptional(true);
		certs.setTaggingMethod(2);
		certs.setTagClass((byte) -128);
		certs.setTagNumber(0);
	}
	
	
	public void setTbsResponseData(ResponseData tbsResponseData) {
		this.tbsResponseData = tbsResponseData;
	}
	
	
	public ResponseData getTbsResponseData() {
		return tbsResponseData;
	}
	
	
	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
	
	
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	
	
	public void setSignature(BitString signature) {
		this.signature = signature;
	}
	
	
	public BitString getSignature() {
		return signature;
	}
	
	/**
	 * Replaces the list's value rather than the list object, so its tag and optional settings stay
	 * in place.
	 */
	@SuppressWarnings({ "all" })
	public void setCerts(Vector certs) {
		this.certs.setValue(certs);
	}
	
	@SuppressWarnings({ "all" })
	public Vector getCerts() {
		return (Vector)certs.getValue();
	}
	

	/**
	 * Rebuilds the parts from the current fields; the certificate list object is unchanged, so its
	 * tag settings are simply applied again.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
