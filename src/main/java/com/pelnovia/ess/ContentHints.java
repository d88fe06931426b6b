package com.pelnovia.ess;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.UTF8String;

/**
 * Value of the contentHints attribute (RFC 2634): what the signed content is.
 * 
 * <pre><code>
 * ContentHints ::= SEQUENCE {
 *      contentDescription   UTF8String (SIZE (1..MAX)) OPTIONAL,
 *      contentType          ContentType }
 * </code></pre>
 */
public class ContentHints extends Sequence {
	private UTF8String contentDescription = new UTF8String("contentDescription");
	private ObjectID contentType = new ObjectID("contentType");

	public ContentHints() {
		super("default_ContentHints");
		setUpElements();
	}

	public ContentHints(String name) {
		super(name);
		setUpElements();
	}

	/**
	 * Elements are added in schema order: description, then type. An absent description is skipped
	 * on decode.
	 */
	private void setUpElements() {
		super.addElement(contentDescription);
		contentDescription.setOptional(true);
		super.addElement(contentType);
	}

	public void setContentDescription(UTF8String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public void setContentType(ObjectID contentType) {
		this.contentType = contentType;
	}

	/**
	 * Call after the setters. Until then, the sequence still holds the previous objects.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
