/*
 * Describes a digest of some object as a Sequence of four members in this order: a
 * DigestedObjectType enumeration, an optional ObjectID otherObjectTypeID, the AlgorithmIdentifier
 * used, and the BitString digest itself. None of the members is tagged here. Holder and V2Form
 * embed this type as a tagged optional member, with tag numbers 2 and 1. Setters replace fields
 * without changing the registered elements, and commitElementUpdate rebuilds the list from the
 * current fields.
 */
package com.pelnovia.attcerts;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

public class ObjectDigestInfo extends Sequence {

	/**
	 * Holds an Enumerated whose value DigestedObjectType.getValueAsInt reads back by parsing its
	 * string form.
	 */
	private DigestedObjectType digestedObjectType;
	private ObjectID otherObjectTypeID;
	private AlgorithmIdentifier digestAlgorithm;
	private BitString objectDigest;

	public ObjectDigestInfo(String name) {
		super(name);
		digestedObjectType = new DigestedObjectType("digestedObjectType");
		otherObjectTypeID = new ObjectID("otherObjectTypeID");
		digestAlgorithm = new AlgorithmIdentifier("digestAlgorithm");
		objectDigest = new BitString("objectDigest");
		setUpElements();
	}

	public ObjectDigestInfo() {
		super("default_ObjectDigestInfo");
		digestedObjectType = new DigestedObjectType("digestedObjectType");
		otherObjectTypeID = new ObjectID("otherObjectTypeID");
		digestAlgorithm = new AlgorithmIdentifier("digestAlgorithm");
		objectDigest = new BitString("objectDigest");
		setUpElements();
	}

	protected void setUpElements() {
		// Marked here rather than in the constructor, so a replacement ObjectID set through
		// setOtherObjectTypeID also becomes optional once commitElementUpdate runs.
		otherObjectTypeID.setOptional(true);
		super.addElement(digestedObjectType);
		super.addElement(otherObjectTypeID);
		super.addElement(digestAlgorithm);
		super.addElement(objectDigest);
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	/**
	 * @return Returns the digestAlgorithm.
	 */
	public AlgorithmIdentifier getDigestAlgorithm() {
		return digestAlgorithm;
	}
	/**
	 * @param digestAlgorithm The digestAlgorithm to set.
	 */
	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
	/**
	 * @return Returns the digestedObjectType.
	 */
	public DigestedObjectType getDigestedObjectType() {
		return digestedObjectType;
	}
	/**
	 * @param digestedObjectType The digestedObjectType to set.
	 */
	public void setDigestedObjectType(DigestedObjectType digestedObjectType) {
		// The new type enters the Sequence only after commitElementUpdate.
		this.digestedObjectType = digestedObjectType;
	}
	/**
	 * @return Returns the objectDigest.
	 */
	public BitString getObjectDigest() {
		return objectDigest;
	}
	/**
	 * @param objectDigest The objectDigest to set.
	 */
	public void setObjectDigest(BitString objectDigest) {
		this.objectDigest = objectDigest;
	}
	/**
	 * @return Returns the otherObjectTypeID.
	 */
	public ObjectID getOtherObjectTypeID() {
		return otherObjectTypeID;
	}
	/**
	 * @param otherObjectTypeID The otherObjectTypeID to set.
	 */
	public void setOtherObjectTypeID(ObjectID otherObjectTypeID) {
		this.otherObjectTypeID = otherObjectTypeID;
	}
}
