/*
 * Wraps a Java String as an ASN.1 IA5String with universal tag 22. Decoding turns the content
 * bytes into the string and encoding turns the string back into bytes, both with the platform
 * default charset. Characters are not checked against any alphabet.
 */
package com.pelnovia.asn1;

public class IA5String extends BaseASN1Object
{
	private String value;

	public IA5String(String name)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(22);
		setTagNumber(22);
	}

	public IA5String(String name, Object value)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(22);
		setTagNumber(22);

		setValue(value);
	}

	public void setValue(Object value)
	{
		// Values that are not Strings, null included, are ignored and leave the current value in
		// place.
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

		// The check above has already required the tag number to match the input; with tagging
		// method 2 it is then set back to 22.
		if (tagMethod == 2)
		{
			setTagNumber(22);
		}

		value = new String(data, tagInfo.contentIndex, tagInfo.contentLength);
	}

	protected byte[] getContentEncoding()
	{
		if (value == null)
			return null;

		return value.getBytes();
	}

	public String toString()
	{
		// Returns the bare string, without the superclass description that is used when no value
		// is set.
		if (value != null)
			return value;
		else
			return new String(super.toString());
	}

	public static void main(String[] args) throws DecodeException
	{
		IA5String i = new IA5String("TestIA5String", "Test string");

		System.out.println(i.toString());

		byte[] a = i.getEncoded();
		for (int z = 0; z < a.length; z++)
		{
			System.out.println(Integer.toString(a[z] & 0xFF, 16));
		}
	}

}
