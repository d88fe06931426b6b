/*
 * Describes a certificate holder as a Sequence of three optional members: an IssuerSerial
 * baseCertificateID, a GeneralNames entityName and an ObjectDigestInfo. Each gets a
 * context-specific tag with its own number, so a decoder can tell which ones are present. Setters
 * only swap fields. commitElementUpdate reruns setUpElements so the replacements get their
 * optional flag and tag and enter the Sequence.
 */
package com.pelnovia.attcerts;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.GeneralNames;

public class Holder extends Sequence {

	private IssuerSerial baseCertificateID;
	private GeneralNames entityName;
	private ObjectDigestInfo objectDigestInfo;

	public Holder(String name) {
		super(name);
		baseCertificateID = new IssuerSerial("baseCertificateID");
		entityName = new GeneralNames("entityName");
		objectDigestInfo = new ObjectDigestInfo("objectDigestInfo");
		setUpElements();
	}

	public Holder() {
		super("default_Holder");
		baseCertificateID = new IssuerSerial("baseCertificateID");
		entityName = new GeneralNames("entityName");
		objectDigestInfo = new ObjectDigestInfo("objectDigestInfo");
		setUpElements();
	}

	/**
	 * (byte) -128 is 0x80, the context-specific class bits of a BER identifier octet. Tag numbers
	 * run 0, 1, 2 in element order.
	 */
	protected void setUpElements() {
		baseCertificateID.setOptional(true);
		baseCertificateID.setTaggingMethod(1);
		baseCertificateID.setTagClass((byte) -128);
		baseCertificateID.setTagNumber(0);

		entityName.setOptional(true);
		entityName.setTaggingMethod(1);
		entityName.setTagClass((byte) -128);
		entityName.setTagNumber(1);

		objectDigestInfo.setOptional(true);
		objectDigestInfo.setTaggingMethod(1);
		objectDigestInfo.setTagClass((byte) -128);
		objectDigestInfo.setTagNumber(2);

		super.addElement(baseCertificateID);
		super.addElement(entityName);
		super.addElement(objectDigestInfo);
	}

	/**
	 * Without this call, a replaced member lacks the optional flag and tag settings and the old
	 * object stays registered.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	/**
	 * @return Returns the baseCertificateID.
	 */
	public IssuerSerial getBaseCertificateID() {
		return baseCertificateID;
	}
	/**
	 * @param baseCertificateID The baseCertificateID to set.
	 */
	public void setBaseCertificateID(IssuerSerial baseCertificateID) {
		this.baseCertificateID = baseCertificateID;
	}
	/**
	 * @return Returns the entityName.
	 */
	public GeneralNames getEntityName() {
		return entityName;
	}
	/**
	 * @param entityName The entityName to set.
	 */
	public void setEntityName(GeneralNames entityName) {
		this.entityName = entityName;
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
