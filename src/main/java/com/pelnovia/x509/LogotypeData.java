/*
 * Holds logotype data as an ASN.1 sequence of a mandatory SEQUENCE OF images and an optional
 * SEQUENCE OF audio entries with implicit context-specific tag 1. Setters replace the field
 * references only, and commitElementUpdate rebuilds the element list. Decode copies the decoded
 * children back into the fields by position.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

public class LogotypeData extends Sequence {

	private SequenceOf image = new SequenceOf("image", new LogotypeImage());
	private SequenceOf audio =  new SequenceOf("audio", new LogotypeAudio());
	
	public LogotypeData() {
		this("defaultLogotypeData");
	}
	
	public LogotypeData(String name) {
		super(name);
		setUpElements();
	}

	protected void setUpElements() {

		super.addElement(image);
		super.addElement(audio);
		audio.setTaggingMethod(1); // implicit tagging
		audio.setTagClass((byte) -128); // context-specific
		audio.setTagNumber(1);
		audio.setOptional(true);
	}

	public SequenceOf getAudio() {
		return audio;
	}

	public SequenceOf getImage() {
		return image;
	}

	public void setAudio(SequenceOf audio) {
		this.audio = audio;
	}


	public void setImage(SequenceOf image) {
		this.image = image;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	public void decode(byte[] input) throws DecodeException {
		super.decode(input);
		
		// Position 0 is image and 1 is audio, as registered in setUpElements.
		this.setImage((SequenceOf)super.getElement(0));
		this.setAudio((SequenceOf)super.getElement(1));
		commitElementUpdate();
	}
}
