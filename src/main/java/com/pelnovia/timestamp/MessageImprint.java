package com.pelnovia.timestamp;

import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 * This class provides headers for MessageImprint part.
 *  
 * <pre><code>
 * MessageImprint ::= SEQUENCE  {
 *      hashAlgorithm               AlgorithmIdentifier,
 *      hashedMessage               OCTET STRING           }
 * </code></pre>
 *
 */
public class MessageImprint extends Sequence {
	
	private AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier("hashAlgorithm");
	private OctetString hashedMessage = new OctetString("hashedMessage");

	public MessageImprint() {
		super("default_messageImprint");
		setUpElements();
	}

	public MessageImprint(String alias) {
		super(alias);
		setUpElements();
	}

	/**
	 * Both fields are mandatory and are encoded in this order, hash algorithm first and then the
	 * digest bytes.
	 */
	private void setUpElements() {
		super.addElement(hashAlgorithm);
		super.addElement(hashedMessage);
	}
	
	/** 
	 * Sets the hash algorithm.
	 * 
	 * @param hashAlgorithm The hash algorithm.
	 **/
	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}
	
	/** 
	 * Gets the hash algorithm.
	 * 
	 * @return The hash algorithm.
	 **/
	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}
	
	/** 
	 * Sets the hashed message.
	 * 
	 * @param hashedMessage The hashed message.
	 **/
	public void setHashedMessage(OctetString hashedMessage) {
		this.hashedMessage = hashedMessage;
	}
	
	/** 
	 * Gets the hashed message.
	 * 
	 * @return The hashed message.
	 **/
	public OctetString getHashedMessage() {
		return hashedMessage;
	}
	
	/**
	 * Setters swap only the field reference. This call re-registers the current objects so the
	 * sequence encodes them and not the ones built at construction.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
