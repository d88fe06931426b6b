package com.pelnovia.asn1;

import java.util.Vector;

/**
	SequenceOf class for use in the ASN.1 Framework

	Encoding: the encodings of all components are concatenated.

	Decoding: after the tag and length checks, a new object of componentType
	is created and decoded for each element of the content.
*/

public class SequenceOf extends BaseASN1Object
{
	private boolean emptyEncodingAllowed = true;
	private Vector components = new Vector<ASN1Object>();
	private Class componentType;

	/**
		SequenceOf constructer.
		@param name A logical name for the SequenceOf, used when printing it out or
			dumping it so that it is easier to interpret its contents.
	*/
	public SequenceOf (String name)
	{
		super (name);
		setTagClass ((byte) 0);
		setTaggingMethod (0);
		setType (16);
		setTagNumber (16);
		setConstructed (true);
	}

	/**
		SequenceOf constructer.
		@param name A logical name for the SequenceOf, used when printing it out or
			dumping it so that it is easier to interpret its contents.
		@param value the component type: either a Class, or an object whose
			class is used.
	*/
	public SequenceOf (String name, Object value)
	{
		super (name);
		setTagClass ((byte) 0);
		setTaggingMethod (0);
		setType (16);
		setTagNumber (16);
		setConstructed (true);
		if (value instanceof Class)
			this.componentType = (Class) value;
		else
			this.componentType = value.getClass();
	}

	/**
		Sets the components of the newly constructed SequenceOf.
		@param value All elements of this vector (which should all
		be instances of ASN1Object) become the components of the sequence.
	*/
	public void setValue (Object value)
	{
		if (value instanceof Vector)
			components = (Vector) value;
	}

	/**
		Returns the components of this SequenceOf.
		@return an instance of Vector.
	*/
	public Object getValue ()
	{
		return components;
	}

	/** Adds a new Component to this SequenceOf if its class (or superclass) is the component type. */
	public void addElement (ASN1Object element)
	{
		// Only an exact class match or a direct subclass is accepted. Deeper subclasses and other
		// classes are silently dropped.
		Class x = element.getClass();
		if ((x.equals (componentType))||
			(x.getSuperclass().equals (componentType)))
		{
			components.addElement (element);
		}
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
		Decodes the SequenceOf.
		@param data the whole encoding of this SequenceOf, including
			tag, length and content bytes.
		@exception DecodeException if an error occurs that its content does
			not conform to the ASN.1 specification.
	*/
	public void decode (byte[] data) throws DecodeException
	{
		// Any earlier components are removed first, so decoding twice does not append to the
		// previous result.
		clearElements();

		TagInfo tagInfo = getTagInfo (data, 0);
		if (tagInfo == null)
			throw new DecodeException();

		// care of the tag class:
		if (tagClass != tagInfo.tagClass)
			throw new DecodeException();

		// care of the tagging method:
		if (tagMethod != tagInfo.tagMethod)
			throw new DecodeException();

		// care of the tag number:
		if (tagNumber != tagInfo.tagNumber)
			throw new DecodeException();

		// care of the type
		if ((tagMethod != 1)&&
			(type != tagInfo.type))
			throw new DecodeException();

		// The content must end exactly at the end of data. Trailing or missing bytes are rejected.
		if (tagInfo.contentIndex + tagInfo.contentLength != data.length)
			throw new DecodeException();		// data does not include the whole compoonent

		trace("SequenceOf." + getName() + ".decode: " + toString());
		trace("SequenceOf." + getName() + ".decode: tagInfo =\n" + tagInfo.toString() + "\n");

		// starting from tagInfo.contentIndex,
		// parse tags until there are no bytes left;
		// a new object of this SequenceOf's componentType is created for each
		int startAtIdx = 1;
		int idx = tagInfo.contentIndex;
		while (idx < (tagInfo.contentIndex + tagInfo.contentLength))
		{
			TagInfo x = getTagInfo (data, idx);
			if (x == null)
				throw new DecodeException();

			trace("SequenceOf." + getName() + ".decode: decoding component specified by:\n" + x.toString());

			// Any failure, including instantiation errors and bad bounds, is reported as
			// DecodeException. The element is added before it decodes, so a failure leaves a
			// partial entry in components.
			try
			{
				// componentType needs a public no-argument constructor.
				ASN1Object newComponent = (ASN1Object) componentType.newInstance();
				newComponent.setName (getName() + "." + Integer.toString (startAtIdx++));
				trace("SequenceOf." + getName() + ".decode: added component " + newComponent.getName());
				addElement (newComponent);

				// we compute the length of the current component in data to be decoded from data: y bytes long.
				int y = (x.contentLength + (x.contentIndex - x.tagIndex));
				byte[] content = new byte[y];
				System.arraycopy (data, x.tagIndex, content, 0, y);

				newComponent.decode (content);

				trace("SequenceOf." + getName() + ".decode: done: " + newComponent.toString());
			}
			catch (Exception e)
			{
				throw new DecodeException();
			}

			int nextIdx = (x.contentIndex + x.contentLength);
			// Refuses to stay in place or move backwards, so a zero or corrupt length cannot loop
			// forever.
			if (nextIdx <= idx)
				throw new DecodeException();
			idx = nextIdx;
		} // while
	}

	/**
	To be used by ASN1Object.getEncoded(). In essence it calls the getEncoded method of
	each of the components of this SequenceOf, and returns the concatenation of each component
	encoding. With no components, null is returned if optional, otherwise an empty array.
	*/
	protected byte[] getContentEncoding()
	{
		Vector componentEncodings = new Vector (components.size());
		int len = 0;

		// Empty content: an optional SequenceOf returns null, so an enclosing Sequence can leave
		// it out. Otherwise it returns zero bytes, giving 30 00.
		if (components.size() == 0)
		{
			if (optional)
				return null;
			else
				return new byte[0];
		}

		for (int i = 0; i < components.size(); i++)
		{
			ASN1Object object = (ASN1Object) components.elementAt (i);
			// Unlike Sequence, every component must produce a non-null encoding here; a null one
			// causes a NullPointerException.
			byte[] contents = object.getEncoded();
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
		Returns a string representation of the SequenceOf without including its sub-elements.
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

	public static void main (String args[]) throws DecodeException
	{
		try
		{
			trace("SequenceOf.main: creating a new SequenceOf");
			SequenceOf x = new SequenceOf ("sequenceOf", Class.forName ("au.com.forge.framework.asn1.ASN1Integer"));

			trace("SequenceOf.main: adding integers");
			x.addElement (new ASN1Integer ("e1", "9"));
			x.addElement (new ASN1Integer ("e2", "4"));

			trace("SequenceOf.main: decoding");

			byte[] f = x.getEncoded();
			for (int z = 0; z < f.length; z++)
				System.out.print (Integer.toString (f[z] & 0xff, 16) + " ");
			System.out.println ("");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
   }
}
