/*
 * Wraps a Java String as an ASN.1 NumericString with universal tag 18, reading and writing the
 * content bytes with the platform default charset. Characters are not checked, so any string is
 * stored and encoded.
 */
package com.pelnovia.asn1;

public class NumericString extends BaseASN1Object
{
	private String value;

	public NumericString(String name)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(18);
		setTagNumber(18);
	}

	public NumericString(String name, Object value)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(18);
		setTagNumber(18);

		setValue(value);
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		// Non-String values, null included, are ignored.
		if (value instanceof String)
			this.value = (String) value;
	}

	public void decode(byte[] data) throws DecodeException
	{
		TagInfo tagInfo = getTagInfo(data, 0);

		//verify the tag class
		if (tagClass != tagInfo.tagClass)
			throw new DecodeException();

		//verify the tagging method
		if (tagMethod != tagInfo.tagMethod)
			throw new DecodeException();

		//verify the tag number
		if (tagNumber != tagInfo.tagNumber)
			throw new DecodeException();

		if ((tagMethod != 1) && (type != tagInfo.type))
			throw new DecodeException();

		//is the tag length the same as the data length?
		if ((tagInfo.contentIndex + tagInfo.contentLength) != data.length)
			throw new DecodeException();

		setType(18);

		// Any exception from the String constructor is swallowed, which leaves value unchanged.
		try
		{
			value = new String(data, tagInfo.contentIndex, tagInfo.contentLength);
		}
		catch(Exception exc)
		{
		}
	}

	protected byte[] getContentEncoding()
	{
		try
		{
			// With no value set, the call throws NullPointerException, which the catch turns into
			// a null result.
			return value.getBytes();
		}
		catch(Exception exc)
		{
			return null;
		}
	}

	public String toString()
	{
		if (value != null)
			return value;
		else
			return new String(super.toString());
	}
}
