/*
 * Holds raw bytes as an ASN.1 OCTET STRING with universal tag 4. Decoding copies the content bytes
 * into a new array. setValue and getContentEncoding, by contrast, share the caller's array or the
 * stored array itself, so later changes to that array change what is encoded.
 */
package com.pelnovia.asn1;

public class OctetString extends BaseASN1Object
{
	private byte[] value;

	public OctetString()
	{
		super("");

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(4);
		setTagNumber(4);
	}

	public OctetString(String name)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(4);
		setTagNumber(4);
	}

	public OctetString(String name, Object value)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(4);
		setTagNumber(4);

		// The check ensures the constructor passes only a byte array to setValue, whose cast would
		// otherwise throw ClassCastException.
		if (value instanceof byte[])
			setValue(value);
	}

	public void setValue(Object value)
	{
		trace("OctetString.setValue: setting value to " + value);
		// Stores the reference without copying; a non-null argument that is not a byte[] throws
		// ClassCastException.
		this.value = (byte[]) value;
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

		setType(4);

		value = new byte[tagInfo.contentLength];
		System.arraycopy(data, tagInfo.contentIndex, value, 0, tagInfo.contentLength);
	}

	protected byte[] getContentEncoding()
	{
		// An unset value is only traced, and null is still returned.
		if (value == null)
		{
			trace("OctetString.getContentEncoding: value is null!");
		}

		return value;
	}

	public String toString()
	{
		if (value != null)
			return new String(super.toString() + " length =\t" + value.length);
		else
			return new String(super.toString());
	}

	public static void main(String[] args) throws DecodeException
	{
		// Tag 0x04, length 0x06, then six content bytes, so the length check in decode passes.
		byte[] a = { 0x04, 0x06, 0x64, 0x61, 0x74, 0x69, 0x64, 0x00 };

		OctetString i = new OctetString("TestOctetString");
		i.decode(a);

		System.out.println(i.toString());

		a = i.getEncoded();
		for (int z = 0; z < a.length; z++)
		{
			System.out.println(Integer.toString(a[z] & 0xFF, 16));
		}
	}

}
