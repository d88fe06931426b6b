package com.pelnovia.asn1;

import java.math.BigInteger;
import java.util.Vector;

/**
ASN.1 SEQUENCE.

Encoding: the encodings of all components are concatenated; optional components
without a value, or holding their default value, are left out.

Decoding: the components are matched in order against the elements of the encoding.
Optional components that do not match are skipped. Indefinite-length BER elements are
rewritten with a definite length before they are decoded.
*/

public class Sequence extends BaseASN1Object
{
	private Vector components;
	private boolean emptyEncodingAllowed = true;

	/**
		Sequence constructer.
	*/
	public Sequence ()
	{
		setTagClass ((byte) 0);
		setTaggingMethod (0);
		setType (16);
		setTagNumber (16);
		setConstructed (true);
	}

	/**
		Sequence constructer.
		@param name A logical name for the Sequence, used when printing it out or
			dumping it so that it is easier to interpret its contents.
	*/
	public Sequence (String name)
	{
		super (name);
		setTagClass ((byte) 0);
		setTaggingMethod (0);
		setType (16);
		setTagNumber (16);
		setConstructed (true);
	}

	/**
		Sequence constructer.
		@param name A logical name for the Sequence, used when printing it out or
			dumping it so that it is easier to interpret its contents.
		@param value If a Vector is provided, it becomes
			the Sequence components.
	*/
	public Sequence (String name, Object value)
	{
		super (name);
		setTagClass ((byte) 0);
		setTaggingMethod (0);
		setType (16);
		setTagNumber (16);
		setConstructed (true);
		setValue (value);
	}

	/**
		Sets the components of the newly constructed Sequence.
		@param value All elements of this vector (which should all
		be instances of ASN1Object) become the components of the sequence.
	*/
	public void setValue (Object value)
	{
		if (value instanceof Vector)
			components = (Vector) value;
	}

	/**
		Returns the components of this Sequence.
		@return an instance of Vector.
	*/
	public Object getValue ()
	{
		return components;
	}

	/** Adds a new Component to this Sequence. */
	public void addElement (ASN1Object element)
	{
		if (components == null)
			components = new Vector<ASN1Object>();

		components.addElement (element);
	}

	/**
		Gets an element with the given name.
		@param name the name of the element requested.
		@return an instance of ASN1Object, or a subclass of it.
		If such
		an element does not exist, null is returned.
	*/
	public ASN1Object getElement (String name)
	{
		if (components == null)
			return null;

		for (int i = 0; i < components.size(); i++)
		{
			ASN1Object element = (ASN1Object) components.elementAt (i);
			String elementName = element.getName();
			if ((elementName != null) && elementName.equalsIgnoreCase (name))
				return element;
		}

		return null;
	}

	/**
		Gets an element with the given index.
		@param index the index of the element requested.
		@return an instance of ASN1Object, or a subclass of it.
		If such
		an element does not exist, null is returned.
	*/
	public ASN1Object getElement (int index)
	{
		if (components == null)
			return null;

		if (index >= components.size())
			return null;			// requested element index out of range

		return (ASN1Object) components.elementAt (index);
	}

	/**
		Decodes the Sequence.
		@param data It should include ALL of the Sequence bytes, including
			tag, length and content bytes.
	*/
	public void decode (byte[] data) throws DecodeException
	{
		if ((data == null)||(data.length < 2))
			throw new DecodeException();

		// if data has an indefinite length, convert it to a definite-length encoding
		if ((data[1] == (byte) 0x80)&&
			(data[data.length-2] == 0x00)&&
			(data[data.length-1] == 0x00))
		{
			data = convertFromIndefiniteLengthBERToDER (data);		// so that decoder can understand
			if (data == null)
				throw new DecodeException();
		}

		TagInfo tagInfo = getTagInfo (data, 0);
		if (tagInfo == null)
			throw new DecodeException();

		if (tagClass != tagInfo.tagClass)
			throw new DecodeException();

		if (tagMethod != tagInfo.tagMethod)
			throw new DecodeException();

		if (tagNumber != tagInfo.tagNumber)
			throw new DecodeException();

		if ((tagMethod != 1)&&
			(type != tagInfo.type))
			throw new DecodeException();

		// an explicitly tagged Sequence whose inner content has an indefinite length
		// is rewritten with a definite length
		if (tagMethod == 2)
		{
			// Bounds are checked before the inner content is copied, so a bad length throws a
			// DecodeException rather than an array error.
			if ((tagInfo.contentIndex < 0)||
				(tagInfo.contentLength < 0)||
				(tagInfo.contentIndex + tagInfo.contentLength > data.length))
				throw new DecodeException();

			if ((tagInfo.contentIndex + 1 < data.length)&&
				(data[tagInfo.contentIndex + 1] == (byte) 0x80))
			{
				byte[] internalContent = new byte[tagInfo.contentLength];
				System.arraycopy (data, tagInfo.contentIndex, internalContent, 0, tagInfo.contentLength);
				byte[] updatedInternalContent = convertFromIndefiniteLengthBERToDER (internalContent);
				if (updatedInternalContent == null)
					throw new DecodeException();
				byte[] updatedInternalLengthOctets = getLengthEncoding (updatedInternalContent);

				byte[] updatedWholeData = new byte [1 + updatedInternalLengthOctets.length + updatedInternalContent.length];
				updatedWholeData[0] = data[0];
				System.arraycopy (updatedInternalLengthOctets, 0, updatedWholeData,
					1, updatedInternalLengthOctets.length);
				System.arraycopy (updatedInternalContent, 0, updatedWholeData,
					1 +updatedInternalLengthOctets.length, updatedInternalContent.length);

				data = updatedWholeData;
				tagInfo = getTagInfo (data, 0);		// retrieve the tag info for the rewritten encoding
				if (tagInfo == null)
					throw new DecodeException();
			}
		}


		// Components are matched in order: startAtIdx only moves forward, so each declared
		// component takes at most one element, and an element that matches no remaining component
		// is skipped without error.
		int startAtIdx = 0;
		int idx = tagInfo.contentIndex;
		if (tagInfo.contentIndex+tagInfo.contentLength != data.length)
			throw new DecodeException();		// data does not include the whole sequence

		boolean tumElemanlarVar = false;
		int sonDekodlananElemanIndeksi = -1;

		// components may be encoded with a definite or with an indefinite length
		int indefiniteBERLastIndex = data.length+1;
		while (idx < tagInfo.contentIndex + tagInfo.contentLength)
		{
			boolean indefiniteBEREncoding = false;
			byte[] updatedComponentBytes = null;
			int numberOfInsertedLengthOctets = 0;

			if (idx + 1 >= data.length)
				throw new DecodeException();

			// A length octet of 0x80 marks an indefinite length. The component is copied out and
			// rewritten with a definite length, so its decoder only ever sees definite-length
			// bytes. Example: 30 80 02 01 05 00 00 becomes 30 03 02 01 05.
			if (data[idx+1] == (byte) 0x80)
			{
				indefiniteBEREncoding = true;

				indefiniteBERLastIndex = findEndOfIndefiniteStream (data, idx+2);
				if ((indefiniteBERLastIndex < idx+2)||(indefiniteBERLastIndex > data.length))
					throw new DecodeException();

				byte[] innerContent = new byte [indefiniteBERLastIndex-idx-2];
				System.arraycopy (data, idx+2, innerContent, 0, innerContent.length);
				byte[] innerLengthOctets = getLengthEncoding (innerContent);
				numberOfInsertedLengthOctets = innerLengthOctets.length;

				updatedComponentBytes = new byte [1 + innerLengthOctets.length + innerContent.length];
				updatedComponentBytes[0] = data[idx];
				System.arraycopy (innerLengthOctets, 0, updatedComponentBytes,
					1, innerLengthOctets.length);
				System.arraycopy (innerContent, 0, updatedComponentBytes,
					1+innerLengthOctets.length, innerContent.length);
			}

			// determine the tag info of the current component to be decoded
			TagInfo x = null;			// tagInfo of the current component to be decoded
			if (indefiniteBEREncoding)
			{
				x = getTagInfo (updatedComponentBytes, 0);
				if (x == null)
					throw new DecodeException();

				// an explicitly tagged item whose inner element also has an indefinite length
				if ((x.getTagMethod() == 2) &&
					((x.getContentIndex() - x.getInternalTagIndex()) == 2) &&
					(updatedComponentBytes[x.getContentIndex() - 1] == (byte) 0x80))
				{
					int deepIndefiniteEndIndex = findEndOfIndefiniteStream (updatedComponentBytes, x.getContentIndex());
					if ((deepIndefiniteEndIndex < x.getContentIndex())||
						(deepIndefiniteEndIndex > updatedComponentBytes.length))
						throw new DecodeException();
					byte[] deepContent = new byte [deepIndefiniteEndIndex - x.getContentIndex()];
					System.arraycopy (updatedComponentBytes, x.getContentIndex(), deepContent, 0, deepContent.length);
					byte[] deepLengthOctets = getLengthEncoding (deepContent);
					byte[] deepElement = new byte [1 + deepLengthOctets.length + deepContent.length];
					deepElement[0] = updatedComponentBytes[x.getInternalTagIndex()];
					System.arraycopy (deepLengthOctets, 0, deepElement, 1, deepLengthOctets.length);
					System.arraycopy (deepContent, 0, deepElement, 1 + deepLengthOctets.length, deepContent.length);
					byte[] outerLengthOctets = getLengthEncoding (deepElement);
					byte[] deeplyUpdatedComponentBytes = new byte [1 + outerLengthOctets.length + deepElement.length];

					deeplyUpdatedComponentBytes[0] = updatedComponentBytes[0];
					System.arraycopy (outerLengthOctets, 0, deeplyUpdatedComponentBytes, 1,
						outerLengthOctets.length);
					System.arraycopy (deepElement, 0, deeplyUpdatedComponentBytes, 1 + outerLengthOctets.length,
						deepElement.length);

					updatedComponentBytes = deeplyUpdatedComponentBytes;
					x = getTagInfo (updatedComponentBytes, 0);
				}
			}
			else
				x = getTagInfo (data, idx);

			if (x == null)
				throw new DecodeException();

			for (int i = startAtIdx; i < components.size(); i++)
			{
				ASN1Object comp = (ASN1Object) components.elementAt (i);

				// For a component forced to implicit tagging, the element is parsed again with the
				// component's own getTagInfo, so the tag is not read as an explicit wrapper.
				if ((x.getTagMethod() == 2)&&
					(comp.getForcedTagMethod() == 1))
				{
					if (indefiniteBEREncoding)
						x = comp.getTagInfo (updatedComponentBytes, 0);
					else
						x = comp.getTagInfo (data, idx);
				}

				// A mismatch in tag class or tag number skips an optional component and tries the
				// next one, but it fails the whole decode for a mandatory one. Untyped components
				// and Choices are not compared here.
				if ((comp.getType() != 0)&&
					(!comp.isChoice()))
				{
					byte b1 = comp.getTagClass();
					if (b1 != x.tagClass)
					{
						if (comp.isOptional())
							continue;
						else
							throw new DecodeException();
					}

					int t1 = comp.getTagNumber();
					if (t1 != x.tagNumber)
					{
						if (comp.isOptional())
							continue;
						else
							throw new DecodeException();
					}
				}

				// a Choice is only taken if it reports its component tag classes and,
				// when tagged, its tag number matches
				if (comp.isChoice())
				{
					Choice choice = (Choice) comp;
					Vector compTagClasses = choice.getComponentTagClasses();
					if (compTagClasses == null)
						continue;

					if ((comp.isImplicitlyTagged())||
						(comp.isExplicityTagged()))
					{
						if (x.tagNumber != comp.getTagNumber())
							continue;
					}
				}

				// This is set before the decode. An optional component whose decode fails is still
				// passed over, and the element goes on to the next component.
				startAtIdx = i+1;

				// we compute the length of the current component in data to be decoded from data: y bytes long.
				int y = (x.contentLength + (x.contentIndex - x.tagIndex));
				byte[] source = indefiniteBEREncoding ? updatedComponentBytes : data;
				if ((x.tagIndex < 0)||(x.contentLength < 0)||(y < 0)||
					(x.tagIndex + y > source.length))
					throw new DecodeException();
				byte[] content = new byte[y];

				if (indefiniteBEREncoding)
					System.arraycopy (updatedComponentBytes, x.tagIndex, content, 0, y);
				else
					System.arraycopy (data, x.tagIndex, content, 0, y);

				// an explicitly tagged component is decoded from its inner encoding
				if (comp.isExplicityTagged() && comp.getInternalTagMethod() == 1)
				{
					TagInfo internalTagInfo = getTagInfo (content, 0);
					if ((internalTagInfo == null)||
						(internalTagInfo.internalTagIndex < 0)||
						(internalTagInfo.internalTagIndex > content.length))
						throw new DecodeException();
					int z = content.length - internalTagInfo.internalTagIndex;
					byte[] internalContent = new byte[z];
					System.arraycopy (content, internalTagInfo.internalTagIndex, internalContent, 0, z);
					comp.setTaggingMethod (1);

					try
					{
						comp.decode (internalContent);
					}
					finally
					{
						comp.setTaggingMethod (2);
					}
				}
				else
				{
					try
					{
						comp.decode (content);
					}
					catch (DecodeException de)
					{
						// A decode failure is swallowed only for an optional component; the next
						// component is then tried against the same element.
						if (comp.isOptional())
							continue;
						else
							throw de;
					}
				}

				// Marks that the final declared component was matched.
				if (i == components.size()-1)		// the last component has been decoded
					tumElemanlarVar = true;

				sonDekodlananElemanIndeksi = i;
				break;
			} // for

			int nextIdx;
			// For an indefinite element, this skips past its end-of-contents octets in the
			// original data, not in the rewritten copy.
			if (indefiniteBEREncoding)
				nextIdx = indefiniteBERLastIndex +2;
			else
				nextIdx = (x.contentIndex + x.contentLength);
			// Refuses to stay in place or move backwards, so malformed lengths cannot cause an
			// endless loop.
			if (nextIdx <= idx)
				throw new DecodeException();
			idx = nextIdx;
		} // while

	}

	/**
	To be used by ASN1Object.getEncoded(). In essence it calls the getEncoded method of
	each of the components of this Sequence, and returns the concatenation of each component
	encoding. There are a few tricky and important issues, please review the comments in the code.
	*/
	public byte[] getContentEncoding()
	{
		// A Sequence that never had a components vector encodes as empty content.
		if (components == null)			// this is an empty sequence, with no components vector
			return new byte[0];

		Vector componentEncodings = new Vector (components.size());
		int len = 0;

		for (int i = 0; i < components.size(); i++)
		{
			ASN1Object object = (ASN1Object) components.elementAt (i);
			trace("Sequence." + getName() + ".getContentEncoding: getting encoding for " + object.getName());

			// an optional component holding its default value is not included in the encoding
			if ((object.isOptional())&&
				(object.isDefaultValue()))
			{
				trace("Sequence." + getName() + ".getContentEncoding: " + object.getName() + " is optional and has default value, not included in the encoding");
				continue;
			}

			byte[] contents = object.getEncoded();

			// if the object is optional, but has not been set, it should not get a
			// Tag-Length-Content encoding either!
			if ((contents == null)&&(object.isOptional()))
			{
				trace("Sequence." + getName() + ".getContentEncoding: " + object.getName() + " is optional and has no value, not included in the encoding");
				continue;
			}

			// if the object is a sequence with no components, it is
			// encoded only if empty encodings are allowed by the object
			if ((object.getType() == 16)&&
				(object instanceof Sequence)&&
				(contents.length == 2)&&
				(contents[1] == 0)&&
				(!((Sequence) object).getEmptyEncodingAllowed()))
				continue;

			// if the object is a sequence of with no components, it is
			// encoded only if empty encodings are allowed by the object
			if ((object.getType() == 16)&&
				(object instanceof SequenceOf)&&
				(contents.length == 2)&&
				(contents[1] == 0)&&
				(!((SequenceOf) object).getEmptyEncodingAllowed()))
				continue;

			componentEncodings.addElement (contents);
			len += contents.length;
		}

		byte[] totalContents = new byte[len];
		len = 0;
		for (int i = 0; i < componentEncodings.size(); i++)
		{
			byte[] contents = (byte[]) componentEncodings.elementAt (i);
			System.arraycopy (contents, 0, totalContents, len, contents.length);
			len += contents.length;
		}

		return totalContents;
	}

	/**
		Returns a string representation of the Sequence without including its sub-elements.
	*/
	public String toString ()
	{
		return new String (super.toString());
	}

	/**
		Clears all of the elements.
	*/
	public void clearElements ()
	{
		if (components != null)
			components.clear();
	}

	public void setEmptyEncodingAllowed (boolean allow)
	{
		this.emptyEncodingAllowed = allow;
	}

	public boolean getEmptyEncodingAllowed ()
	{
		return this.emptyEncodingAllowed;
	}

	public static void main (String args[])
	{
		Sequence seq = new Sequence ("Sequence");
		ASN1Integer i1 = new ASN1Integer ("PublicExponent");
		ASN1Integer i2 = new ASN1Integer ("Modulus");

		seq.addElement (i1);
		seq.addElement (i2);

		byte contents[] = {0x30, 0x08,
							0x02, 0x01, 0x10,
							0x02, 0x03, 0x01, 0x00, 0x01};
		try
		{
			seq.decode (contents);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		ASN1Object publicExponent = seq.getElement ("PublicExponent");
		System.out.println ("\nPublicExponent = " + publicExponent.getValue ().toString ());

		ASN1Object modulus = seq.getElement ("modulus");
		System.out.println ("\nModulus = " + modulus.getValue ().toString ());

		byte f[] = seq. getEncoded ();

		for (int z = 0; z < f.length; z++)
			System.out.print (Integer.toString (f[z] & 0xff, 16) + " ");
		System.out.println ("");
   }

	private static byte[] convertFromIndefiniteLengthBERToDER (byte[] input)
	{
		// replaces the indefinite length octet with a definite length encoding
		// and drops the trailing end-of-contents octets (00 00)
		try
		{
			if (input.length < 5)
				return null;

			byte[] lengthOctets;
			// Tag, the 0x80 length octet and the two end-of-contents octets make four bytes, and
			// the tag must be a single byte. Inputs shorter than 5 bytes return null.
			int len = input.length - 4;			// content length without tag, length and end-of-contents octets
			if (len < 128)
			{
				lengthOctets = new byte[1];
				lengthOctets[0] = (byte) len;
			}
			else
			{
				// Long form: one byte of 0x80 plus the count, then the big-endian length. Example:
				// 200 becomes 81 C8, after the sign byte BigInteger adds is removed.
				String ls = Integer.toString (len);
				BigInteger bi = new BigInteger (ls);
				lengthOctets = bi.toByteArray();
				if (lengthOctets[0] == 0)					// BigInteger adds a leading 00 if the most significant bit is set
				{
					byte[] tmp = new byte[lengthOctets.length-1];
					System.arraycopy (lengthOctets, 1, tmp, 0, tmp.length);
					lengthOctets = tmp;
				}

				byte[] tmp = new byte[lengthOctets.length+1];
				tmp[0] = (byte) (lengthOctets.length | 0x80);
				System.arraycopy (lengthOctets, 0, tmp, 1, lengthOctets.length);
				lengthOctets = tmp;
			}

			byte[] result = new byte[1 + lengthOctets.length + len];
			result[0] = input[0];
			System.arraycopy (lengthOctets, 0, result, 1,
							lengthOctets.length);
			System.arraycopy (input, 2, result, 1 + lengthOctets.length, len);

			return result;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the index of the 00 00 that closes the stream, skipping nested indefinite parts and
	 * definite TLVs. It returns -1 on a parse failure. If no terminator is found it returns the
	 * scan end, which callers check against their bounds.
	 */
	private int findEndOfIndefiniteStream (byte[] data, int startIndex)
	{
		try
		{
			int searchIndex = startIndex;
			int depth = 0;			// number of inner indefinite length components currently open
			// the stream ends at the next 00 00 end-of-contents octets
			while (searchIndex < data.length-2)
			{
				if ((data[searchIndex] == 0x00)&&(data[searchIndex+1] == 0x00))
				{
					if (depth == 0)
						return searchIndex;

					depth--;
					searchIndex += 2;	// skip the end of the inner stream
					continue;
				}

				// there may be an inner indefinite length component
				if (data[searchIndex+1] == (byte) 0x80)
				{
					depth++;
					searchIndex += 2;
					continue;
				}

				// otherwise the component itself is of definite length
				int next = findEndOfNextDefiniteComponent (data, searchIndex);
				if ((next <= searchIndex)||(next > data.length))
					return -1;
				searchIndex = next;
			}

			return searchIndex;		// no end-of-contents octets found before the end of data
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		return -1;
	}

	/**
	 * Returns the index just past the TLV at startIndex, or -1 when the tag cannot be parsed.
	 */
	private int findEndOfNextDefiniteComponent (byte[] data, int startIndex)
	{
		try
		{
			TagInfo tagInfo = getTagInfo (data, startIndex);
			if (tagInfo == null)
				return -1;
			return tagInfo.contentIndex + tagInfo.contentLength;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		return -1;
	}
} // class
