/*
 * Models a signer entry as an ASN.1 SEQUENCE of seven components, each held in a field and
 * registered with the parent Sequence by setUpElements. The two attribute Choices are optional and
 * tagged context-specific [0] and [1]. A setter only replaces the field. The Sequence keeps its
 * old element objects until commitElementUpdate clears the list and registers the current fields
 * again, so call it after any setter.
 */
package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.Sequence;

public class SignerInfo extends Sequence {
	private ASN1Integer version = new ASN1Integer("version");
	private IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber("issuerAndSerialNumber");
	private DigestAlgorithmIdentifier digestAlgorithm = new DigestAlgorithmIdentifier("digestAlgorithm");
	private Choice authenticatedAttributes = new Choice("authenticatedAttributes");
	private DigestEncryptionAlgorithmIdentifier digestEncryptionAlgorithm = new DigestEncryptionAlgorithmIdentifier("digestEncryptionAlgorithm");
	private EncryptedDigest encryptedDigest = new EncryptedDigest("encryptedDigest");
	private Choice unauthenticatedAttributes = new Choice("unauthenticatedAttributes");
	
	public SignerInfo() {
		this ("defaultSignerInfo");
	}
	public SignerInfo(final String name) {
		super(name);
		setUpElements();
	}
	/**
	 * Positions follow the call order here, from version as element 0 to unauthenticatedAttributes
	 * as element 6. The optional flag and tags are applied again on each call, so a Choice passed
	 * to a setter gets the same settings at commit.
	 */
	protected void setUpElements() {
		super.addElement (version);
		super.addElement (issuerAndSerialNumber);
		super.addElement (digestAlgorithm);
		super.addElement (authenticatedAttributes);
		authenticatedAttributes.setOptional (true);
		// explicit tagging, context-specific [0]
		authenticatedAttributes.setTaggingMethod (1);
		authenticatedAttributes.setTagClass ((byte) -128);
		authenticatedAttributes.setTagNumber (0);
		super.addElement (digestEncryptionAlgorithm);
		super.addElement (encryptedDigest);
		super.addElement (unauthenticatedAttributes);
		unauthenticatedAttributes.setOptional(true);
		// explicit tagging, context-specific [1]
		unauthenticatedAttributes.setTaggingMethod (1);
		unauthenticatedAttributes.setTagClass ((byte) -128);
		unauthenticatedAttributes.setTagNumber (1);
	}
	public ASN1Integer getversion() {
		return version;
	}
	public void setversion (ASN1Integer value) {
		version = value;
	}
	public IssuerAndSerialNumber getissuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}
	public void setissuerAndSerialNumber (IssuerAndSerialNumber value) {
		issuerAndSerialNumber = value;
	}
	public DigestAlgorithmIdentifier getdigestAlgorithm() {
		return digestAlgorithm;
	}
	public void setdigestAlgorithm (DigestAlgorithmIdentifier value) {
		digestAlgorithm = value;
	}
	public Choice getauthenticatedAttributes() {
		return authenticatedAttributes;
	}
	public void setauthenticatedAttributes (Choice value) {
		authenticatedAttributes = value;
	}
	public DigestEncryptionAlgorithmIdentifier getdigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}
	public void setdigestEncryptionAlgorithm (DigestEncryptionAlgorithmIdentifier value) {
		digestEncryptionAlgorithm = value;
	}
	public EncryptedDigest getencryptedDigest() {
		return encryptedDigest;
	}
	public void setencryptedDigest (EncryptedDigest value) {
		encryptedDigest = value;
	}
	public Choice getunauthenticatedAttributes() {
		return unauthenticatedAttributes;
	}
	public void setunauthenticatedAttributes (Choice value) {
		unauthenticatedAttributes = value;
	}
	/**
	 * clearElements runs first so that the rebuilt list holds only the current seven fields, not
	 * old and new objects together.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
