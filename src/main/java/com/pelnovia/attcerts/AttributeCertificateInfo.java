package com.pelnovia.attcerts;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.UniqueIdentifier;

/**
 * Nine fields encoded in the order they are added in setUpElements. Only issuerUniqueID and
 * extensions may be omitted; all others must be present.
 */
public class AttributeCertificateInfo extends Sequence {

	private AttCertVersion version;
	private Holder holder;
	private AttCertIssuer issuer;
	private AlgorithmIdentifier signature;
	private CertificateSerialNumber serialNumber;
	private AttCertValidityPeriod attrCertValidityPeriod;
	private SequenceOf attributes;
	private UniqueIdentifier issuerUniqueID;
	private Extensions extensions;

	public AttributeCertificateInfo(String name) {
		super(name);
		version = new AttCertVersion("version");
		holder = new Holder("holder");
		issuer = new AttCertIssuer("issuer");
		signature = new AlgorithmIdentifier("signature");
		serialNumber = new CertificateSerialNumber("serialNumber");
		attrCertValidityPeriod = new AttCertValidityPeriod(
				"attrCertValidityPeriod");
		// The list is built with an Attribute instance, the kind of entry it carries.
		attributes = new SequenceOf("attributes", new Attribute());
		issuerUniqueID = new UniqueIdentifier("issuerUniqueID");
		extensions = new Extensions("extensions");
		setUpElements();
	}

	public AttributeCertificateInfo() {
		super("default_AttributeCertificateInfo");
		version = new AttCertVersion("version");
		holder = new Holder("holder");
		issuer = new AttCertIssuer("issuer");
		signature = new AlgorithmIdentifier("signature");
		serialNumber = new CertificateSerialNumber("serialNumber");
		attrCertValidityPeriod = new AttCertValidityPeriod(
				"attrCertValidityPeriod");
		attributes = new SequenceOf("attributes", new Attribute());
		issuerUniqueID = new UniqueIdentifier("issuerUniqueID");
		extensions = new Extensions("extensions");
		setUpElements();
	}

	protected void setUpElements() {
		// The optional flags are set here rather than in the constructor, so commitElementUpdate
		// reapplies them. A replacement issuerUniqueID or extensions passed to a setter becomes
		// optional on commit.
		issuerUniqueID.setOptional(true);
		extensions.setOptional(true);

		// Addition order is encoding order. Moving an element changes the output and the order in
		// which fields are read back.
		super.addElement(version);
		super.addElement(holder);
		super.addElement(issuer);
		super.addElement(signature);
		super.addElement(serialNumber);
		super.addElement(attrCertValidityPeriod);
		super.addElement(attributes);
		super.addElement(issuerUniqueID);
		super.addElement(extensions);
	}

	/**
	 * Call after any setter. Setters assign only the field, while this clears the list and re-adds
	 * every current field so the new object is the one encoded. Without the clear, each element
	 * would be listed twice.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	/**
	 * @return Returns the attrCertValidityPeriod.
	 */
	public AttCertValidityPeriod getAttrCertValidityPeriod() {
		return attrCertValidityPeriod;
	}
	/**
	 * @param attrCertValidityPeriod The attrCertValidityPeriod to set.
	 */
	public void setAttrCertValidityPeriod(
			AttCertValidityPeriod attrCertValidityPeriod) {
		this.attrCertValidityPeriod = attrCertValidityPeriod;
	}
	/**
	 * @return Returns the attributes.
	 */
	public SequenceOf getAttributes() {
		return attributes;
	}
	/**
	 * @param attributes The attributes to set.
	 */
	public void setAttributes(SequenceOf attributes) {
		this.attributes = attributes;
	}
	/**
	 * @return Returns the extensions.
	 */
	public Extensions getExtensions() {
		return extensions;
	}
	/**
	 * @param extensions The extensions to set.
	 */
	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}
	/**
	 * @return Returns the holder.
	 */
	public Holder getHolder() {
		return holder;
	}
	/**
	 * @param holder The holder to set.
	 */
	public void setHolder(Holder holder) {
		this.holder = holder;
	}
	/**
	 * @return Returns the issuer.
	 */
	public AttCertIssuer getIssuer() {
		return issuer;
	}
	/**
	 * @param issuer The issuer to set.
	 */
	public void setIssuer(AttCertIssuer issuer) {
		this.issuer = issuer;
	}
	/**
	 * @return Returns the issuerUniqueID.
	 */
	public UniqueIdentifier getIssuerUniqueID() {
		return issuerUniqueID;
	}
	/**
	 * @param issuerUniqueID The issuerUniqueID to set.
	 */
	public void setIssuerUniqueID(UniqueIdentifier issuerUniqueID) {
		this.issuerUniqueID = issuerUniqueID;
	}
	/**
	 * @return Returns the serialNumber.
	 */
	public CertificateSerialNumber getSerialNumber() {
		return serialNumber;
	}
	/**
	 * @param serialNumber The serialNumber to set.
	 */
	public void setSerialNumber(CertificateSerialNumber serialNumber) {
		this.serialNumber = serialNumber;
	}
	/**
	 * @return Returns the signature.
	 */
	public AlgorithmIdentifier getSignature() {
		return signature;
	}
	/**
	 * @param signature The signature to set.
	 */
	public void setSignature(AlgorithmIdentifier signature) {
		this.signature = signature;
	}
	/**
	 * @return Returns the version.
	 */
	public AttCertVersion getVersion() {
		return version;
	}
	/**
	 * @param version The version to set.
	 */
	public void setVersion(AttCertVersion version) {
		this.version = version;
	}
	
}
