/*
 * Models the RecipientIdentifier choice between an issuer-and-serial-number and a subject key
 * identifier. The constructors only create the two alternatives. setUpElements gives the subject
 * key identifier its [0] tag and registers both alternatives, issuer first. The setters replace
 * fields only and reapply nothing, so a replacement subject key identifier keeps whatever tag
 * settings it was built with.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;

/**
 *         RecipientIdentifier ::= CHOICE {
 *             issuerAndSerialNumber IssuerAndSerialNumber,
 *             subjectKeyIdentifier [0] SubjectKeyIdentifier
 *         }
 *
 */
public class RecipientIdentifier extends Choice {
	private IssuerAndSerialNumber issuerAndSerialNumber;
	private SubjectKeyIdentifier subjectKeyIdentifier;

	public RecipientIdentifier(String name) {
		super(name);
		issuerAndSerialNumber = new IssuerAndSerialNumber(
				"issuerAndSerialNumber");
		subjectKeyIdentifier = new SubjectKeyIdentifier(
				"subjectKeyIdentifier");
	}

	public RecipientIdentifier() {
		super();
		issuerAndSerialNumber = new IssuerAndSerialNumber(
				"issuerAndSerialNumber");
		subjectKeyIdentifier = new SubjectKeyIdentifier(
				"subjectKeyIdentifier");
	}

	protected void setUpElements() {
		// The tag class byte -128 is 0x80, the context-specific class in an X.690 identifier
		// octet, and with tag number 0 it gives the schema's [0].
		subjectKeyIdentifier.setTaggingMethod(1);
		subjectKeyIdentifier.setTagClass((byte) -128);
		subjectKeyIdentifier.setTagNumber(0);
		addElement(issuerAndSerialNumber);
		addElement(subjectKeyIdentifier);
	}

	/**
	 * @return the issuerAndSerialNumber
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	/**
	 * @param issuerAndSerialNumber the issuerAndSerialNumber to set
	 */
	public void setIssuerAndSerialNumber(
			IssuerAndSerialNumber issuerAndSerialNumber) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	/**
	 * @return the subjectKeyIdentifier
	 */
	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	/**
	 * @param subjectKeyIdentifier the subjectKeyIdentifier to set
	 */
	public void setSubjectKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}
}
