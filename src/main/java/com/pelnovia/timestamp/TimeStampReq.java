package com.pelnovia.timestamp;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.Extensions;

/**
 * This class provides certain CMS fields for the request message.
 * 
 * <pre><code>
 * TimeStampReq ::= SEQUENCE  {
 * version                      INTEGER  { v1(1) },
 * messageImprint               MessageImprint, ---- SubjectPublicKeyInfo
 * reqPolicy                    TSAPolicyId              OPTIONAL, ---- PolicyInformation ::= SEQUENCE {
 *                                                                      policyIdentifier      CertPolicyId,
 *                                                                      policyQualifiers     SEQUENCE SIZE (1..MAX) OF  PolicyQualifierInfo OPTIONAL }
 * nonce                        INTEGER                  OPTIONAL,
 * certReq                      BOOLEAN        DEFAULT FALSE,      -- DEFAULT = FALSE
 * extensions      [0]   IMPLICIT Extensions   OPTIONAL   }
 * </code></pre>
 *
 */
public class TimeStampReq extends Sequence {

	private ASN1Integer version = new ASN1Integer("version");
	private MessageImprint messageImprint = new MessageImprint("messageImprint");
	private ObjectID reqPolicy = new ObjectID("reqPolicy");
	private ASN1Integer nonce = new ASN1Integer("nonce");
	private ASN1Boolean certReq = new ASN1Boolean("certReq");
	private Extensions extensions = new Extensions("extensions");
	
	public TimeStampReq() {
		super("default_timeStampReq");
		setUpElements();
	}

	public TimeStampReq(String alias) {
		super(alias);
		setUpElements();
	}

	/**
	 * Field order fixes the encoding order. Only version and messageImprint are mandatory.
	 */
	private void setUpElements() {
		super.addElement(version);
		super.addElement(messageImprint);
		// reqPolicy is modelled as a bare ObjectID, which is the TSAPolicyId form. The
		// PolicyInformation note in the class comment does not describe this field.
		super.addElement(reqPolicy);
		reqPolicy.setOptional(true);
		super.addElement(nonce);
		nonce.setOptional(true);
		super.addElement(certReq);
		// certReq defaults to false and is marked optional. A false value is normally omitted from
		// the encoding, as DER requires for a DEFAULT component.
		certReq.setDefaultValue(new Boolean(false));
		certReq.setOptional(true);
		super.addElement(extensions);
		extensions.setOptional(true);
		// Implicit context-specific tag [0], where class -128 is 0x80. TSTInfo tags its extensions
		// [1], so the two classes must not be mixed up.
		extensions.setTaggingMethod(1);
		extensions.setTagClass((byte) -128);
		extensions.setTagNumber(0);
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
	 * Sets the policy id.
	 * 
	 * @param reqPolicy The policy id.
	 **/
	public void setReqPolicy(ObjectID reqPolicy) {
		this.reqPolicy = reqPolicy;
	}
	
	/** 
	 * Gets the policy id.
	 * 
	 * @return reqPolicy The policy id.
	 **/
	public ObjectID getReqPolicy() {
		return reqPolicy;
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
	 * Sets the certificate request.
	 * 
	 * @param certReq The certificate request.
	 **/
	public void setCertReq(ASN1Boolean certReq) {
		this.certReq = certReq;
	}
	
	/** 
	 * Gets the certificate request.
	 * 
	 * @return The certificate request.
	 **/
	public ASN1Boolean getCertReq() {
		return certReq;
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
	 * @return The extensions.
	 **/
	public Extensions getExtensions() {
		return extensions;
	}
	
	/**
	 * Setters do not update the sequence contents. Call this after them, or the encoding still
	 * uses the original objects. The optional flags and tags are also reapplied to the new
	 * objects, since setUpElements sets them.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
