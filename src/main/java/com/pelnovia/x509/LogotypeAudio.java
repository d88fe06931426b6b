/*
 * Holds a logotype audio entry as an ASN.1 sequence: an audio details element, then an optional
 * audio info element. Setters only swap the field references, so commitElementUpdate must follow
 * them to rebuild the element list that the parent sequence encodes.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;

public class LogotypeAudio extends Sequence {

	private LogotypeDetails audioDetails = new LogotypeDetails("audioDetails");
    private LogotypeAudioInfo audioInfo = new LogotypeAudioInfo("audioInfo");

    public LogotypeAudio() {
		this("defaultLogotypeAudio");
	}
	
	public LogotypeAudio(String name) {
		super(name);
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(audioDetails);
    	super.addElement(audioInfo);
    	audioInfo.setOptional(true);
	}

	public LogotypeDetails getAudioDetails() {
		return audioDetails;
	}

	public LogotypeAudioInfo getAudioInfo() {
		return audioInfo;
	}

	public void setAudioDetails(LogotypeDetails audioDetails) {
		this.audioDetails = audioDetails;
	}

	public void setAudioInfo(LogotypeAudioInfo audioInfo) {
		this.audioInfo = audioInfo;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	public void decode(byte[] input) throws DecodeException {
		super.decode(input);
		
		// Indices follow the order set in setUpElements; each cast fails if a decoded child is not
		// of the expected type.
		this.setAudioDetails((LogotypeDetails)super.getElement(0));
		this.setAudioInfo((LogotypeAudioInfo)super.getElement(1));
		commitElementUpdate();
	}
}
