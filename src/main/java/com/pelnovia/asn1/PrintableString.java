/*
 * Wraps a Java String as an ASN.1 PrintableString with universal tag 19, converting between
 * content bytes and the string with the platform default charset. No check is made that the
 * characters belong to any alphabet, so any string is stored and encoded.
 */
package com.pelnovia.asn1;

public class PrintableString extends BaseASN1Object
{

	private String value;

	public PrintableString(String name)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(19);
		setTagNumber(19);
	}

	public PrintableString(String name, Object value)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(19);
		setTagNumber(19);

		setValue(value);
	}

	public void setValue(Object value)
	{
		// Non-String values, null included, are ignored, so the two-argument constructor may leave
		// value unset.
		if (value instanceof String)
			this.value = (String) value;
	}

	public Object getValue()
	{
		return value;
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

		if ((tagMethod != 1) && (type != tagInfo.type))
			throw new DecodeException();

		// is the tag length the same as the data length?
		if ((tagInfo.contentIndex + tagInfo.contentLength) != data.length)
			throw new DecodeException();

		// Resets the type once the checks pass; the rest of decode replaces value with the content
		// bytes read as text.
		setType(19);

		value = new String(data, tagInfo.contentIndex, tagInfo.contentLength);
	}

	protected byte[] getContentEncoding()
	{
		if (value != null)
			return value.getBytes();
		else
			return null;
	}

	public String toString()
	{
		// Returns the string alone when it is set, and the superclass description otherwise.
		if (value != null)
			return value;
		else
			return new String(super.toString());
	}

	/**
	 * Builds a value, prints it, then prints its encoding one byte per line in hex.
	 */
	public static void main(String[] args) throws DecodeException
	{
		PrintableString i = new PrintableString("TestPrintableString", "Test string");

		System.out.println(i.toString());

		byte[] a = i.getEncoded();
		for (int z = 0; z < a.length; z++)
		{
			System.out.println(Integer.toString(a[z] & 0xFF, 16));
		}
	}

}
