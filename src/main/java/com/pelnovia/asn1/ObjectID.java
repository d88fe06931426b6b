/*
 * Converts an ASN.1 object identifier (universal tag 6) between its dotted-decimal text, kept in
 * value, and its BER content bytes. Decoding splits the first byte into the first two arcs with
 * /40 and %40. It then reads each later arc as big-endian base-128 digits, where a set top bit
 * means more bytes follow; encoding reverses this. Both directions use the mults table, so each
 * arc is limited to at most four bytes. equals and hashCode depend only on the dotted text.
 */
package com.pelnovia.asn1;

import java.util.StringTokenizer;
import java.util.Vector;

public class ObjectID extends BaseASN1Object
{
	private String value;

	private static int exp2 = (int) Math.pow(128.0, 2.0);
	private static int exp3 = (int) Math.pow(128.0, 3.0);

	/**
	 * Place values of base-128 digits, from 128^0 to 128^3: that is, 1, 128, 16384 and 2097152.
	 */
	private static int mults[] = { 1, 128, exp2, exp3 };
	

	public ObjectID()
	{
		super("");

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(6);
		setTagNumber(6);
	}

	public ObjectID(String name)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(6);
		setTagNumber(6);
	}

	public ObjectID(String name, Object value)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(6);
		setTagNumber(6);

		if (value instanceof String)
			this.value = (String) value;
	}

	/**
	 * Compares equal to another ObjectID or to a String with the same dotted value. hashCode is
	 * derived from the dotted value.
	 */
	public boolean equals(Object object)
	{
		// An unset value never compares equal to anything, not even to this same object.
		if (value == null)
			return false;

		if (object instanceof ObjectID)
			object = (String) ((ObjectID) object).getValue();

		if (object instanceof String)
			return value.equals((String) object);
		else
			return false;
	}

	/**
	 * Uses the same dotted text as equals, so equal objects share a hash; an unset value gives 0.
	 */
	public int hashCode()
	{
		return (value == null) ? 0 : value.hashCode();
	}

	public void setValue(Object value)
	{
		// Accepts a dotted String or copies another ObjectID's text. Anything else leaves value
		// unchanged but is still traced.
		if (value instanceof String)
			this.value = (String) value;

		if (value instanceof ObjectID)
			this.value = (String) ((ObjectID) value).getValue();

		trace("ObjectID." + getName() + ".setValue: new value is " + value);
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

		if (tagInfo.contentLength < 1)
			throw new DecodeException();

		byte[] oidBytes = new byte[tagInfo.contentLength];
		System.arraycopy(data, tagInfo.contentIndex, oidBytes, 0, tagInfo.contentLength);

		// For a first byte of 0x2A, which is 42, the first two arcs are 42/40 = 1 and 42%40 = 2.
		int valueX = 0;
		Vector values = new Vector();

		// compute the first 2 values from the first byte
		valueX = oidBytes[0] / 40;
		values.addElement(new Integer(valueX));
		valueX = oidBytes[0] % 40;
		values.addElement(new Integer(valueX));

		//now compute the rest
		for (int i = 1; i < tagInfo.contentLength;)
		{
			valueX = 0;
			int numBytes = 1;

			// A set top bit starts a multi-byte arc: the loop counts the continuation bytes, then
			// one more is added for the final byte, whose top bit is clear.
			if ((oidBytes[i] & 0x80) != 0)
			{
				for (numBytes = 1; (i + numBytes < tagInfo.contentLength) && (oidBytes[i + numBytes] & 0x80) != 0; numBytes++)
					;

				// the last byte of a sub-identifier must be present
				if (i + numBytes >= tagInfo.contentLength)
					throw new DecodeException();

				numBytes++;
			}

			// Arcs longer than four bytes would index past the end of mults, so they are rejected.
			if (numBytes > mults.length)
				throw new DecodeException();

			// Example: 0x86 0x48 gives 6*128 + 72 = 840, and 0x86 0xF7 0x0D gives 6*16384 +
			// 119*128 + 13 = 113549. So the first test vector in main decodes to 1.2.840.113549.
			for (int j = 0; j < numBytes; j++)
			{
				int exponent = numBytes - j - 1;
				int multiplier = mults[exponent];
				int k = oidBytes[i + j];
				k = k & 0x7F;
				valueX += multiplier * k;
			}

			values.addElement(new Integer(valueX));
			i += numBytes;
		}

		// Joins the collected arcs with dots to form the stored text.
		value = new String(values.elementAt(0).toString());
		for (int i = 1; i < values.size(); i++)
		{
			value = value.concat(".");
			value = value.concat(values.elementAt(i).toString());
		}
		
		trace("ObjectID." + getName() + ".decode: value set to " + value);
	}

	protected byte[] getContentEncoding()
	{
		Vector numbers = new Vector();
		Vector bytes = new Vector();

		if (value == null)
		{
			trace("ObjectID." + getName() + ".getContentEncoding: null value!");
			return null;
		}

		// break the OID into an array of strings
		StringTokenizer st = new StringTokenizer(value, ".", false);
		while (st.hasMoreElements())
			numbers.addElement(st.nextElement());

		int num, cl = 0, i, j, k, l;

		// build the first byte
		byte[] ba = new byte[1];
		// At least two arcs are needed, since with only one, elementAt(1) throws. Non-numeric arcs
		// make parseInt throw NumberFormatException, which propagates from here.
		ba[0] =
			(byte)
				((Integer.parseInt((String) numbers.elementAt(0)) * 40)
					+ Integer.parseInt((String) numbers.elementAt(1)));

		bytes.add(ba);
		cl = 1;

		for (i = 2; i < numbers.size(); i++)
		{
			num = Integer.parseInt((String) numbers.elementAt(i));
			l = 1;
			// Picks the byte count from the largest power of 128 that is not above num: 840 /
			// 16384 is 0 but 840 / 128 is 6, so l is 2.
			if (num / mults[3] > 0)
				l = 4;
			else if (num / mults[2] > 0)
				l = 3;
			else if (num / mults[1] > 0)
				l = 2;

			ba = new byte[l];
			for (j = 0; j < l; j++)
			{
				k = l - j - 1;
				// Emits base-128 digits from the most significant down. For 840, j=0 writes 6 and
				// leaves 72, then j=1 writes 72 (0x48).
				ba[j] = (byte) (num / mults[k]);
				num -= ba[j] * mults[k];
				// last byte has an MSB of 0, others are 1
				if (j < l - 1)
				{
					// ORing with 0xFFFFFF80 sets bit 7 of the byte, so 6 becomes 0x86.
					ba[j] |= 0xFFFFFF80;
				}

			}
			bytes.add(ba);
			cl += l;
		}

		// cl is the sum of every piece's length, so the pieces are copied back to back with no
		// gaps.
		byte[] contents = new byte[cl];
		j = 0;

		for (i = 0; i < bytes.size(); i++)
		{
			ba = (byte[]) bytes.elementAt(i);
			System.arraycopy(ba, 0, contents, j, ba.length);
			j += ba.length;
		}

		return contents;
	}

	public String toString()
	{
		if (value != null)
			return new String(super.toString() + " value = " 
                                + value.toString());
		else
			return new String(super.toString());
	}

	/**
	 * Decodes two fixed encodings, prints each dotted value, then prints the re-encoded bytes in
	 * hex so they can be compared with the input.
	 */
	public static void main(String[] args) throws DecodeException
	{
		byte[] x = { 0x06, 0x06, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D };
		ObjectID y = new ObjectID("RSADSI");
		y.decode(x);

		System.out.println(y.toString());

		x = y.getEncoded();
		for (int z = 0; z < x.length; z++)
		{
			System.out.println(Integer.toString(x[z] & 0xFF, 16));
		}

		byte[] a = { 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x38, 0x04, 0x01 };
		y = new ObjectID("DSA");
		y.decode(a);

		System.out.println(y.toString());

		x = y.getEncoded();
		for (int z = 0; z < x.length; z++)
		{
			System.out.println(Integer.toString(x[z] & 0xFF, 16));
		}
	}
}
