/*
 * Represents the ASN.1 NULL with universal tag 5: it carries no value, encodes as empty content,
 * and decode only checks the header and length.
 */
package com.pelnovia.asn1;

public class Null extends BaseASN1Object
{
	/**
	 * This constructor has no explicit super call, so the superclass no-argument constructor runs
	 * and no name is passed.
	 */
	public Null()
	{
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(5);
		setTagNumber(5);
	}

	public Null(String name)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(5);
		setTagNumber(5);
	}

	public Null(String name, Object value)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(5);
		setTagNumber(5);
	}

	/**
	 * Any value is ignored; the call only writes a trace line, and getValue returns null
	 * regardless.
	 */
	public void setValue(Object value)
	{
		trace("Null.setValue: this should not have been called");
	}

	public Object getValue()
	{
		return null;
	}

	public void decode(byte[] data) throws DecodeException
	{
		TagInfo tagInfo = getTagInfo(data, 0);

		// verify the tag class
		if (tagClass != tagInfo.tagClass)
			throw new DecodeException();

		// verify the tagging method
		if (tagMethod != tagInfo.tagMethod)
			throw new DecodeException();

		// verify the tag number
		if (tagNumber != tagInfo.tagNumber)
			throw new DecodeException();

		// Content length is not required to be zero; any content that matches the declared length
		// is accepted and discarded.
		if ((tagMethod != 1) && (type != tagInfo.type))
			throw new DecodeException();

		// is the tag length the same as the data length?
		if ((tagInfo.contentIndex + tagInfo.contentLength) != data.length)
			throw new DecodeException();

		// nothing to do
	}

	public byte[] getContentEncoding()
	{
		return new byte[0];
	}

	public String toString()
	{
		String x = new String("[Null]");
		return x;
	}
}
