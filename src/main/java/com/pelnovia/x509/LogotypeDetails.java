/*
 * Holds logotype details as an ASN.1 sequence of a media type string, a SEQUENCE OF hash entries
 * and a SEQUENCE OF URI strings, all mandatory and untagged. The fields hold the child objects
 * that setUpElements registers in order. Setters only swap references, so commitElementUpdate must
 * run after them, and decode copies the decoded children back into the fields.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

public class LogotypeDetails extends Sequence {

	private IA5String mediaType = new IA5String("mediaType");
    private SequenceOf logotypeHash = new SequenceOf("logotypeHash", new HashAlgAndValue());
    private SequenceOf logotypeURI = new SequenceOf("logotypeURI", new IA5String("URI"));


    public LogotypeDetails() {
		this("defaultLogotypeDetails");
	}
	
	public LogotypeDetails(String name) {
		super(name);
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(mediaType);
		super.addElement(logotypeHash);
		super.addElement(logotypeURI);
    }

	public SequenceOf getLogotypeHash() {
		return logotypeHash;
	}

	public SequenceOf getLogotypeURI() {
		return logotypeURI;
	}

	public IA5String getMediaType() {
		return mediaType;
	}

	public void setLogotypeHash(SequenceOf logotypeHash) {
		this.logotypeHash = logotypeHash;
	}

	public void setLogotypeURI(SequenceOf logotypeURI) {
		this.logotypeURI = logotypeURI;
	}

	public void setMediaType(IA5String mediaType) {
		this.mediaType = mediaType;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	public void decode(byte[] input) throws DecodeException {
		super.decode(input);
		
		// The casts rely on positions 0 to 2 matching the registration order in setUpElements.
		this.setMediaType((IA5String)super.getElement(0));
		this.setLogotypeHash((SequenceOf)super.getElement(1));
		this.setLogotypeURI((SequenceOf)super.getElement(2));

		commitElementUpdate();
	}

}
