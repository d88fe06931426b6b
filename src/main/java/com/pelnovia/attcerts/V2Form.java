package com.pelnovia.attcerts;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.GeneralNames;

/**
 * Both fields are optional, so either, both or neither may appear. issuerName is untagged; [0] is
 * baseCertificateID's tag, and objectDigestInfo is tagged context-specific [1].
 */
public class V2Form extends Sequence {

	private GeneralNames issuerName;
	private ObjectDigestInfo objectDigestInfo;

	public V2Form(String name) {
		super(name);
		issuerName = new GeneralNames("issuerName");
		objectDigestInfo = new ObjectDigestInfo("objectDigestInfo");
		setUpElements();
	}

	public V2Form() {
		super("default_V2Form");
		issuerName = new GeneralNames("issuerName");
		objectDigestInfo = new ObjectDigestInfo("objectDigestInfo");
		setUpElements();
	}

	protected void setUpElements() {
		issuerName.setOptional(true);

		objectDigestInfo.setOptional(true);
		objectDigestInfo.setTaggingMethod(1);
		objectDigestInfo.setTagClass((byte) -128);
		objectDigestInfo.setTagNumber(1);

		super.addElement(issuerName);
		super.addElement(objectDigestInfo);
	}

	/**
	 * Call after any setter. This clears the list and re-adds both fields, reapplying their tags
	 * and optional flags to any replacement objects.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	/**
	 * @return Returns the issuerName.
	 */
	public GeneralNames getIssuerName() {
		return issuerName;
	}
	/**
	 * @param issuerName The issuerName to set.
	 */
	public void setIssuerName(GeneralNames issuerName) {
		this.issuerName = issuerName;
	}
	/**
	 * @return Returns the objectDigestInfo.
	 */
	public ObjectDigestInfo getObjectDigestInfo() {
		return objectDigestInfo;
	}
	/**
	 * @param objectDigestInfo The objectDigestInfo to set.
	 */
	public void setObjectDigestInfo(ObjectDigestInfo objectDigestInfo) {
		this.objectDigestInfo = objectDigestInfo;
	}
}
