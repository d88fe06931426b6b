/*
 * Holds logotype image info as an ASN.1 sequence: an image type with implicit context-specific tag
 * 0 and default value 1, then file size and horizontal and vertical sizes, then an optional
 * untagged resolution and an optional language with tag 4. setUpElements registers the six
 * children in order and applies their tag settings. Decode copies the decoded children back into
 * the fields by position, and commitElementUpdate rebuilds the list after any setter.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.Sequence;

public class LogotypeImageInfo extends Sequence {

	private ASN1Integer type = new ASN1Integer("type");
	private ASN1Integer fileSize = new ASN1Integer("fileSize");
	private ASN1Integer xSize = new ASN1Integer("xSize");
	private ASN1Integer ySize = new ASN1Integer("ySize");
	private LogotypeImageResolution resolution = new LogotypeImageResolution("resolution");
	private IA5String language = new IA5String("language");


    public LogotypeImageInfo() {
		this("defaultLogotypeImageInfo");
	}
	
	public LogotypeImageInfo(String name) {
		super(name);
		setUpElements();
	}

	protected void setUpElements() {
		this.setForcedTagMethod(1); // implicit tagging
		super.addElement(type);
		this.type.setTaggingMethod(1);
		// As a byte, -128 is 0x80, the BER class bits for a context-specific tag.
		this.type.setTagClass((byte) -128); // context-specific
		this.type.setTagNumber(0); // TAG from PKIXLogotype
		this.type.setDefaultValue("1");
		super.addElement(fileSize);
		super.addElement(xSize);
		super.addElement(ySize);
		super.addElement(resolution);
		// Resolution gets no tag of its own here, unlike the language element.
		resolution.setOptional(true);
		super.addElement(language);
		language.setTaggingMethod(1);
    	language.setTagClass((byte) -128);
    	language.setTagNumber(4);
		language.setOptional(true);
	}

	public ASN1Integer getFileSize() {
		return fileSize;
	}

	public IA5String getLanguage() {
		return language;
	}

	public LogotypeImageResolution getResolution() {
		return resolution;
	}

	public ASN1Integer getImageInfoType() {
		return type;
	}

	public ASN1Integer getxSize() {
		return xSize;
	}

	public ASN1Integer getySize() {
		return ySize;
	}

	public void setFileSize(ASN1Integer fileSize) {
		this.fileSize = fileSize;
	}

	public void setLanguage(IA5String language) {
		this.language = language;
	}

	public void setResolution(LogotypeImageResolution resolution) {
		this.resolution = resolution;
	}

	public void setImageInfoType(ASN1Integer type) {
		this.type = type;
	}

	public void setxSize(ASN1Integer xSize) {
		this.xSize = xSize;
	}

	public void setySize(ASN1Integer ySize) {
		this.ySize = ySize;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	public void decode(byte[] input) throws DecodeException {
		super.decode(input);
		// Indices 0 to 5 follow the order in setUpElements, with resolution at 4 and language at
		// 5; each cast fails if the decoded child has another type.
		this.setImageInfoType((ASN1Integer)super.getElement(0));
		this.setFileSize((ASN1Integer)super.getElement(1));
		this.setxSize((ASN1Integer)super.getElement(2));
		this.setySize((ASN1Integer)super.getElement(3));
		this.setResolution((LogotypeImageResolution)super.getElement(4));
		this.setLanguage((IA5String)super.getElement(5));
		commitElementUpdate();
	}
}
