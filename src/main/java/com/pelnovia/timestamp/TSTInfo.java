package com.pelnovia.timestamp;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;

/**
 * This class provides the time-stamped token information.
 *  
 * <pre><code>
 * TSTInfo ::= SEQUENCE  {
 *      version                      INTEGER  { v1(1) },
 *      policy                       TSAPolicyId, ---- ObjectID
 *      messageImprint               MessageImprint,   ---- MessageImprint
 *        ---- MUST have the same value as the similar field in
 *        ---- TimeStampReq
 *      serialNumber                 INTEGER,  ---- time-stamp token number
 *       ---- Time-Stamping users MUST be ready to accommodate integers
 *       ---- up to 160 bits.
 *      genTime                      GeneralizedTime, ---- GeneralizedTime
 *      accuracy                     Accuracy                 OPTIONAL, ---- Accuracy
 *      ordering                     BOOLEAN             DEFAULT FALSE, -- DEFAULT = false true if times stamps of this token has always different genTime, or do the two servers have synchronized clocks.
 *      nonce                        INTEGER                  OPTIONAL, -- MUST be present if it is present in the request.
 *      tsa                          GeneralName             OPTIONAL, -- The server to require service (TSA). MUST match the same field in the request, if it exists.
 *      extensions      [1]          IMPLICIT Extensions   OPTIONAL   }
 * </code></pre>
 *
 */
public class TSTInfo extends Sequence {
	private ASN1Integer version = new ASN1Integer("version");
	private ObjectID policyId = new ObjectID("policyId");
	/**
	 * This alias is only a label. The field still encodes as the MessageImprint defined below.
	 */
	private MessageImprint messageImprint = new MessageImprint("message\ufffdmprint");
	private ASN1Integer serialNumber = new ASN1Integer("serialNumber");
	private GeneralizedTime genTime = new GeneralizedTime("genTime");
	private Accuracy accuracy = new Accuracy("accuracy");
	private ASN1Boolean ordering = new ASN1Boolean("ordering");
	private ASN1Integer nonce = new ASN1Integer("nonce");
	private GeneralName tsAuthority = new GeneralName("tsAuthority");
	private Extensions extensions = new Extensions("extensions");
	
	public TSTInfo() {
		super("default_TSTInfo");
		setUpElements();
	}

	public TSTInfo(String alias) {
		super(alias);
		setUpElements();
	}

	/**
	 * Registration order is the encoding order and must follow the TSTInfo schema. version,
	 * policy, imprint, serial and genTime are mandatory. Everything after them is optional.
	 */
	private void setUpElements() {
		super.addElement(version);
		super.addElement(policyId);
		super.addElement(messageImprint);
		super.addElement(serialNumber);
		super.addElement(genTime);
		// Accuracy.getEncoded returns null when seconds is unset, so an accuracy with no seconds
		// contributes nothing here.
		super.addElement(accuracy);
		accuracy.setOptional(true);
		super.addElement(ordering);
		ordering.setOptional(true);
		// ordering defaults to false. A value of false is normally not encoded, as DER requires
		// for a DEFAULT component.
		ordering.setDefaultValue(new Boolean(false));
		super.addElement(nonce);
		nonce.setOptional(true);
		super.addElement(tsAuthority);
		tsAuthority.setOptional(true);
		// tsa is an explicit [0] wrapper around a GeneralName, which is itself a CHOICE, so it
		// keeps its own inner tag. That is why the external tag number is set here, not the plain
		// tag number.
		tsAuthority.setTaggingMethod(2);
		tsAuthority.setInternalTagMethod(1);
		tsAuthority.setTagClass((byte) -128);
		tsAuthority.setExternalTagNumber(0);
		super.addElement(extensions);
		extensions.setOptional(true);
		// extensions use implicit tag [1] with context-specific class, as in the schema. The
		// request encodes them with [0] instead.
		extensions.setTaggingMethod(1);
		extensions.setTagClass((byte) -128);
		extensions.setTagNumber(1);
	}
	
	/** 
	 * Sets the version.
	 * 
	 * @param version The version.
	 **/
	public void setVersion(ASN1Integer version) {
		this.version = version;		
	}
	
	/** 
	 * Gets the version.
	 * 
	 * @return The version.
	 **/
	public ASN1Integer getVersion() {
		return version;
	}
	
	/** 
	 * Sets the policy id.
	 * 
	 * @param policyId The policy id.
	 **/	
	public void setPolicyId(ObjectID policyId) {
		this.policyId = policyId;
	}
	
	/** 
	 * Gets the policy id.
	 * 
	 * @return The policy id.
	 **/
	public ObjectID getPolicyId() {
		return policyId;
	}
	
	/** 
	 * Sets the message imprint contains the hash algorithm and hash value.
	 * 
	 * @param messageImprint The message imprint.
	 **/
	public void setMessageImprint(MessageImprint messageImprint) {
		this.messageImprint = messageImprint;
	}
	
	/** 
	 * Gets the message imprint contains the hash algorithm and hash value.
	 * 
	 * @return The message imprint.
	 **/
	public MessageImprint getMessageImprint() {
		return messageImprint;
	}
	
	/** 
	 * Sets the serial number.
	 * 
	 * @param serialNumber The serial number.
	 **/
	public void setSerialNumber(ASN1Integer serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	/** 
	 * Gets the serial number.
	 * 
	 * @return The serial number.
	 **/
	public ASN1Integer getSerialNumber() {
		return serialNumber;
	}
	
	/** 
	 * Sets the generalized time.
	 * 
	 * @param time The generalized time.
	 **/
	public void setGenTime(GeneralizedTime time) {
		genTime = time;
	}
	
	/** 
	 * Gets the generalized time.
	 * 
	 * @return genTime The generalized time.
	 **/
	public GeneralizedTime getGenTime() {
		return genTime;
	}
	
	/** 
	 * Sets the accuracy includes seconds, milliseconds, microseconds.
	 * 
	 * @param accuracy The accuracy.
	 **/
	public void setAccuracy(Accuracy accuracy) {
		this.accuracy = accuracy;
	}
	
	/** 
	 * Gets the accuracy.
	 * 
	 * @return accuracy The accuracy.
	 **/
	public Accuracy getAccuracy() {
		return accuracy;
	}
	
	/** 
	 * Sets the ordering.
	 * 
	 * @param ordering The ordering.
	 **/
	public void setOrdering(ASN1Boolean ordering) {
		this.ordering = ordering;
	}
	
	/** 
	 * Gets the ordering.
	 * 
	 * @return ordering The ordering.
	 **/
	public ASN1Boolean getOrdering() {
		return ordering;
	}
	
	/** 
	 * Sets the nonce.
	 * 
	 * @param nonce The nonce.
	 **/
	public void setNonce(ASN1Integer nonce) {
		this.nonce = nonce;
	}
	
	/** 
	 * Gets the nonce.
	 * 
	 * @return nonce The nonce.
	 **/
	public ASN1Integer getNonce() {
		return nonce;
	}
	
	/** 
	 * Sets the Time Stamp Authority.
	 * 
	 * @param authority The Time Stamp Authority.
	 **/
	public void setTSAuthority(GeneralName authority) {
		tsAuthority = authority;
	}
	
	/** 
	 * Gets the Time Stamp Authority.
	 * 
	 * @return authority The Time Stamp Authority.
	 **/
	public GeneralName getTSAuthority() {
		return tsAuthority;
	}
	
	/** 
	 * Sets the extensions.
	 * 
	 * @param extensions The extensions.
	 **/
	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}
	
	/** 
	 * Gets the extensions.
	 * 
	 * @return extensions The extensions.
	 **/
	public Extensions getExtensions() {
		return extensions;
	}
	
	/**
	 * Setters replace field references only, so the sequence keeps the objects from construction.
	 * Call this after any setter, or the new version, nonce, accuracy and other values are not
	 * encoded. It also reapplies optional flags and tags to the replacement objects.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
