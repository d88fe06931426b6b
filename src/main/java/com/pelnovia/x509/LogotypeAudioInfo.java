/*
 * Holds the audio info of a logotype as an ASN.1 sequence of file size, play time and channel
 * count, followed by an optional sample rate and an optional language carrying context-specific
 * tags 3 and 4. Fields keep the child objects, and setUpElements registers them in order and
 * applies their tag settings. Decode copies the decoded children back into the fields by position
 * before rebuilding the list.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.Sequence;

public class LogotypeAudioInfo extends Sequence {

	private ASN1Integer fileSize = new ASN1Integer("fileSize");
    private ASN1Integer playTime = new ASN1Integer("playTime");
    private ASN1Integer channels = new ASN1Integer("channels");
    private ASN1Integer sampleRate = new ASN1Integer("sampleRate");
    private IA5String language = new IA5String("language");


    public LogotypeAudioInfo() {
		this("defaultLogotypeAudioInfo");
	}
	
	public LogotypeAudioInfo(String name) {
		super(name);
		setUpElements();
	}

	protected void setUpElements() {
		this.setForcedTagMethod(1); // implicit tagging
		super.addElement(fileSize);
    	super.addElement(playTime);
    	super.addElement(channels);
    	
    	super.addElement(sampleRate);
    	sampleRate.setTaggingMethod(1);
    	// As a byte, -128 is 0x80, the class bits BER uses for context-specific tags.
    	sampleRate.setTagClass((byte) -128); // context-specific
    	sampleRate.setTagNumber(3);
    	sampleRate.setOptional(true);

    	super.addElement(language);
    	language.setTaggingMethod(1);
    	language.setTagClass((byte) -128);
    	language.setTagNumber(4);
    	language.setOptional(true);
    }

	public ASN1Integer getChannels() {
		return channels;
	}

	public ASN1Integer getFileSize() {
		return fileSize;
	}

	public IA5String getLanguage() {
		return language;
	}

	public ASN1Integer getPlayTime() {
		return playTime;
	}

	public ASN1Integer getSampleRate() {
		return sampleRate;
	}

	public void setChannels(ASN1Integer channels) {
		this.channels = channels;
	}

	public void setFileSize(ASN1Integer fileSize) {
		this.fileSize = fileSize;
	}

	public void setLanguage(IA5String language) {
		this.language = language;
	}

	public void setPlayTime(ASN1Integer playTime) {
		this.playTime = playTime;
	}

	public void setSampleRate(ASN1Integer sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * Clearing first keeps each element from being added twice, and rerunning setUpElements
	 * reapplies the tag number and optional flag to any object a setter put in place.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	public void decode(byte[] input) throws DecodeException {
		super.decode(input);
		
		this.setFileSize((ASN1Integer)super.getElement(0));
		this.setPlayTime((ASN1Integer)super.getElement(1));
		this.setChannels((ASN1Integer)super.getElement(2));
		// Index 3 is sampleRate and 4 is language, matching the order in setUpElements.
		this.setSampleRate((ASN1Integer)super.getElement(3));
		this.setLanguage((IA5String)super.getElement(4));
		
		commitElementUpdate();
	}
}
