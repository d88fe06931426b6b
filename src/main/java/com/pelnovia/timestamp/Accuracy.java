package com.pelnovia.timestamp;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

/**
 * This class provides a structure to define the accuracy for the time stamp token.
 * 
 * <pre><code>
 * Accuracy ::= SEQUENCE {
 *    seconds        INTEGER              OPTIONAL,
 *    millis     [0] INTEGER  (1..999)    OPTIONAL,
 *    micros     [1] INTEGER (1..999)     OPTIONAL }
 * </code></pre>
 * 
 *
 */
public class Accuracy extends Sequence {
	private ASN1Integer seconds = new ASN1Integer("seconds");
	private ASN1Integer millis = new ASN1Integer("millis");
	private ASN1Integer micros = new ASN1Integer("micros");
	
	public Accuracy() {
		super("default_accuracy");
		setUpElements();
	}

	public Accuracy(String alias) {
		super(alias);
		setUpElements();
	}

	/**
	 * Registers the fields in ASN.1 order, seconds then millis then micros, and marks all three
	 * optional. This order is the encoding order and must match the schema above.
	 */
	private void setUpElements() {
		super.addElement(seconds);
		seconds.setOptional(true);
		super.addElement(millis);
		millis.setOptional(true);
		// Tag class -128 is byte 0x80, the context-specific class, so millis encodes as [0] and
		// micros as [1] below.
		millis.setTaggingMethod(1);
		millis.setTagClass((byte) -128);
		millis.setTagNumber(0);
		super.addElement(micros);
		micros.setOptional(true);
		micros.setTaggingMethod(1);
		micros.setTagClass((byte) -128);
		micros.setTagNumber(1);
	}
	
	/** 
	 * Sets the seconds.
	 * 
	 * @param seconds The seconds.
	 **/
	public void setSeconds(ASN1Integer seconds) {
		this.seconds = seconds;
	}
	
	/** 
	 * Gets the seconds.
	 * 
	 * @return The seconds.
	 **/
	public ASN1Integer getSeconds() {
		return seconds;
	}
	
	/** 
	 * Sets the milliseconds.
	 * 
	 * @param millis The milliseconds.
	 **/
	public void setMilliSeconds(ASN1Integer millis) {
		this.millis = millis;
	}
	
	/** 
	 * Gets the milliseconds.
	 * 
	 * @return The milliseconds.
	 **/
	public ASN1Integer getMilliSeconds() {
		return millis;
	}

	/** 
	 * Sets the microseconds.
	 * 
	 * @param micros The microseconds.
	 **/
	public void setMicroSeconds(ASN1Integer micros) {
		this.micros = micros;
	}

	/** 
	 * Gets the microseconds.
	 * 
	 * @return The microseconds.
	 **/
	public ASN1Integer getMicroSeconds() {
		return micros;
	}
	
	/**
	 * The setters only replace the field references, and the sequence still holds the old objects.
	 * Call this after any setter so the new objects are the ones encoded.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	@Override
	public byte[] getEncoded() {
		// With no seconds, millis or micros value the whole Accuracy encodes to null.
		// The caller has to cope with a null result.
		if(seconds.getValue() == null && millis.getValue() == null && micros.getValue() == null) {
			return null;
		} else {
			return super.getEncoded();	
		}
		
	}
}
