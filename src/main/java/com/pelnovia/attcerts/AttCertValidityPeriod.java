/*
 * Holds a validity window as a Sequence of two GeneralizedTime values, notBeforeTime then
 * notAfterTime, registered in that order by setUpElements.
 */
package com.pelnovia.attcerts;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Sequence;

public class AttCertValidityPeriod extends Sequence {

	private GeneralizedTime notBeforeTime;
	private GeneralizedTime notAfterTime;

	public AttCertValidityPeriod(String name) {
		super(name);
		notBeforeTime = new GeneralizedTime("notBeforeTime");
		notAfterTime = new GeneralizedTime("notAfterTime");
		setUpElements();
	}

	public AttCertValidityPeriod() {
		super("default_AttCertValidityPeriod");
		notBeforeTime = new GeneralizedTime("notBeforeTime");
		notAfterTime = new GeneralizedTime("notAfterTime");
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(notBeforeTime);
		super.addElement(notAfterTime);
	}
	
	/**
	 * The setters only reassign fields and leave the Sequence's registered elements untouched.
	 * Call this after replacing either time to drop the old objects and register the current ones.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	/**
	 * @return Returns the notAfterTime.
	 */
	public GeneralizedTime getNotAfterTime() {
		return notAfterTime;
	}
	/**
	 * @param notAfterTime The notAfterTime to set.
	 */
	public void setNotAfterTime(GeneralizedTime notAfterTime) {
		// Takes effect in the Sequence only after commitElementUpdate.
		this.notAfterTime = notAfterTime;
	}
	/**
	 * @return Returns the notBeforeTime.
	 */
	public GeneralizedTime getNotBeforeTime() {
		return notBeforeTime;
	}
	/**
	 * @param notBeforeTime The notBeforeTime to set.
	 */
	public void setNotBeforeTime(GeneralizedTime notBeforeTime) {
		this.notBeforeTime = notBeforeTime;
	}
}
