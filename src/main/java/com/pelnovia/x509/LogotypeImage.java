/*
 * Holds a logotype image entry as an ASN.1 sequence: an image details element, then an optional
 * image info element. Setters only swap field references, so commitElementUpdate must follow them
 * to rebuild the element list that the parent sequence encodes.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;

public class LogotypeImage extends Sequence {

	private LogotypeDetails imageDetails = new LogotypeDetails("imageDetails");
    private LogotypeImageInfo imageInfo = new LogotypeImageInfo("imageInfo");


    public LogotypeImage() {
		this("defaultLogotypeImage");
	}
	
	public LogotypeImage(String name) {
		super(name);
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(imageDetails);
		super.addElement(imageInfo);
		// The optional flag is set on each rebuild, so a replacement info object also becomes
		// optional.
		imageInfo.setOptional(true);
    }

	public LogotypeDetails getImageDetails() {
		return imageDetails;
	}

	public LogotypeImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageDetails(LogotypeDetails imageDetails) {
		this.imageDetails = imageDetails;
	}

	public void setImageInfo(LogotypeImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	public void decode(byte[] input) throws DecodeException {
		super.decode(input);
		
		this.setImageDetails((LogotypeDetails)super.getElement(0));
		this.setImageInfo((LogotypeImageInfo)super.getElement(1));
		commitElementUpdate();
	}

}
