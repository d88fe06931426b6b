/*
 * Identifies a certificate by its issuer names and serial number. It is a Sequence of a
 * GeneralNames issuer, a CertificateSerialNumber serial and an optional UniqueIdentifier
 * issuerUID, registered in that order.
 */
package com.pelnovia.attcerts;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.UniqueIdentifier;

public class IssuerSerial extends Sequence {

	private GeneralNames issuer;
	private CertificateSerialNumber serial;
	private UniqueIdentifier issuerUID;

	public IssuerSerial(String name) {
		super(name);
		issuer = new GeneralNames("issuer");
		serial = new CertificateSerialNumber("serial");
		issuerUID = new UniqueIdentifier("issuerUID");
		setUpElements();
	}

	public IssuerSerial() {
		super("default_IssuerSerial");
		issuer = new GeneralNames("issuer");
		serial = new CertificateSerialNumber("serial");
		issuerUID = new UniqueIdentifier("issuerUID");
		setUpElements();
	}

	protected void setUpElements() {
		// Only issuerUID is marked optional here, and none of the three members is given a tag.
		issuerUID.setOptional(true);

		super.addElement(issuer);
		super.addElement(serial);
		super.addElement(issuerUID);
	}

	/**
	 * Call this after any setter. It drops the registered children and re-adds the current fields,
	 * reapplying the optional flag to whatever issuerUID now holds.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	/**
	 * @return Returns the issuer.
	 */
	public GeneralNames getIssuer() {
		return issuer;
	}
	/**
	 * @param issuer The issuer to set.
	 */
	public void setIssuer(GeneralNames issuer) {
		this.issuer = issuer;
	}
	/**
	 * @return Returns the issuerUID.
	 */
	public UniqueIdentifier getIssuerUID() {
		return issuerUID;
	}
	/**
	 * @param issuerUID The issuerUID to set.
	 */
	public void setIssuerUID(UniqueIdentifier issuerUID) {
		this.issuerUID = issuerUID;
	}
	/**
	 * @return Returns the serial.
	 */
	public CertificateSerialNumber getSerial() {
		return serial;
	}
	/**
	 * @param serial The serial to set.
	 */
	public void setSerial(CertificateSerialNumber serial) {
		this.serial = serial;
	}
}
