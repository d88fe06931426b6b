/*
 * Models a Choice between two alternatives: a GeneralNames v1Form and a V2Form v2Form. The v2Form
 * carries context-specific tag number 0 so the two can be told apart.
 */
package com.pelnovia.attcerts;

import com.pelnovia.asn1.Choice;
import com.pelnovia.x509.GeneralNames;

public class AttCertIssuer extends Choice {

	private GeneralNames v1Form;
	private V2Form v2Form;

	public AttCertIssuer(String name) {
		super(name);
		v1Form = new GeneralNames("v1Form");
		v2Form = new V2Form("v2Form");
		setUpElements();
	}

	public AttCertIssuer() {
		super("default_AttCertIssuer");
		v1Form = new GeneralNames("v1Form");
		v2Form = new V2Form("v2Form");
		setUpElements();
	}

	protected void setUpElements() {
		// Tagging applies to whatever object v2Form holds at call time, so a form passed to
		// setV2Form is tagged when that setter reruns this method.
		v2Form.setTaggingMethod(1);
		v2Form.setTagClass((byte) -128);
		v2Form.setTagNumber(0);

		super.addElement(v1Form);
		super.addElement(v2Form);
	}
	/**
	 * @return Returns the v1Form.
	 */
	public GeneralNames getV1Form() {
		return v1Form;
	}
	/**
	 * @param form The v1Form to set.
	 */
	public void setV1Form(GeneralNames form) {
		v1Form = form;
		// Rebuilding the alternatives before setValue registers the new object before it is
		// selected.
		super.clearElements();
		setUpElements();
		super.setValue(v1Form);
	}
	/**
	 * @return Returns the v2Form.
	 */
	public V2Form getV2Form() {
		return v2Form;
	}
	/**
	 * @param form The v2Form to set.
	 */
	public void setV2Form(V2Form form) {
		v2Form = form;
		super.clearElements();
		setUpElements();
		super.setValue(v2Form);
	}

	
}
