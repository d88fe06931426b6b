/*
 * Models an ASN.1 SET as an ordered list of ASN1Object components with universal tag 17,
 * constructed. Components must be added first, with addElement or a Vector passed to setValue,
 * because decode only fills components that already exist. It walks each child element inside the
 * content and hands it to the first component whose type is 0 or whose tag class and number match,
 * skipping children that match none. getContentEncoding joins the component encodings after
 * sorting them by first byte, and getElement finds a component by name.
 */
package com.pelnovia.asn1;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
* Class for ASN1 Set objects.
*/

public class Set extends BaseASN1Object implements Comparator
{
	private Vector components;
	
	public Set()
	{
		super();
		components = new Vector();
		// Universal class 0 with number 17 gives the ASN.1 SET tag; all three constructors set the
		// same header fields.
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(17);
		setTagNumber(17);
		setConstructed(true);
	}
	
	public Set(String name)
	{
		super(name);
		components = new Vector();
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(17);
		setTagNumber(17);
		setConstructed(true);
	}
	
	public Set(String name, Object value)
	{
		super(name);
		components = new Vector();
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(17);
		setTagNumber(17);
		setConstructed(true);
		setValue(value);
	}

	public void setValue(Object value)
	{
		// Only a Vector replaces the components, and the reference itself is kept, so later
		// changes to the caller's Vector show in this set; other values are ignored.
		if(value instanceof Vector)
			components = (Vector) value;
	}
	
	public Object getValue()
	{
		return (Object) components;	
	}
	
	public void addElement(ASN1Object element)
	{
		components.addElement(element);
	}

	/**
	 * Matches names case-insensitively and skips components without a name, returning null when
	 * none match, so "modulus" finds a component named "Modulus".
	 */
	public ASN1Object getElement(String name)
	{
		for(int i = 0 ; i < components.size() ; i++) {
			ASN1Object element = (ASN1Object) components.elementAt(i);
			String elementName = element.getName();
			if(elementName != null && elementName.equalsIgnoreCase(name)) {
				return element;
			}
		}
		return null;
	}

	public void decode(byte[] bytes) throws DecodeException
	{
		TagInfo tagInfo = getTagInfo(bytes, 0);
		
		/* check to make sure we're the one */
		if(tagClass != tagInfo.tagClass) {
			throw new DecodeException();
		}
		if(tagMethod != tagInfo.tagMethod) {
			throw new DecodeException();
		}
		if(tagNumber != tagInfo.tagNumber) {
			throw new DecodeException();
		}
		// Under tagging method 1 the parsed type is not compared, only class, method and number.
		if(tagMethod != 1 && type != tagInfo.type) {
			throw new DecodeException();
		}
			
		/* The tag should have as much actual data as advertised, neither more nor less */
		if(tagInfo.contentIndex + tagInfo.contentLength != bytes.length) {
			throw new DecodeException();
		}
	
		trace("Set.decode: " + toString());

		trace("Set.decode: tagInfo =\n" + tagInfo.toString() + "\n");
				
		int x_index = tagInfo.contentIndex;
		int end = tagInfo.contentIndex + tagInfo.contentLength;
		while(x_index < end) {
			TagInfo x = getTagInfo(bytes, x_index);
			// These checks keep each child's header and content inside this set's content, so the
			// copy below stays within bytes.
			if(x == null || x.contentLength < 0 || x.tagIndex < x_index ||
				x.contentIndex < x.tagIndex || x.contentIndex > end ||
				x.contentLength > end - x.contentIndex) {
				throw new DecodeException();
			}
			x_index = x.contentIndex + x.contentLength;
				
			trace("Set.decode: x =\n" + x.toString());
		
			for(int i=0; i<components.size(); i++) {
				ASN1Object comp = (ASN1Object) components.elementAt(i);
					
				trace("Set.decode: checking for" +
					"\tmatch: " + comp.toString());

				// A component of type 0 (ANY) takes any child, so its place in the list decides
				// what it receives.
				if(comp.getType() == 0 ||
					(  
					(comp.getTagClass() == x.tagClass) 
					&&
					(comp.getTagNumber() == x.tagNumber)
					)
				) {
					trace("Set.decode: setting the value of " + 
						comp.getName() + "\n");

					// The copy covers header plus content: a child 02 03 01 00 01 with tagIndex 5,
					// contentIndex 7 and contentLength 3 gives 3 + (7 - 5) = 5 bytes.
					int length = x.contentLength + 
						(x.contentIndex - x.tagIndex);
					
					byte[] bytes2 = new byte[length];
					
					System.arraycopy(bytes, x.tagIndex, bytes2, 0, length);
					comp.decode(bytes2);

					// Stopping at the first match means each child decodes into at most one
					// component, chosen by list order.
					break;
				}
			}
		}
	}
	
	protected byte[] getContentEncoding()
	{
		Vector componentEncodings = new Vector(components.size());
		
		/* get each component's encoding and add up the lengths */
		int len = 0;
		// Optional components that report a default value, or that encode to null, are left out;
		// the rest are collected and their lengths summed to size the output array.
		for(int i = 0 ; i < components.size() ; i++) {
			ASN1Object object = (ASN1Object) components.elementAt(i);
			/* an optional element that is set to its default value is not
			 * included in the encoding, neither is an optional element
			 * without a value.
			 */
			 if(object.isOptional() && object.isDefaultValue()) {
				trace("Set.getContentEncoding: " + object.getName() + " is optional and has default value, not included in the encoding");
				continue;
			}
			byte[] contents = object.getEncoded();
			if(contents == null && object.isOptional()) {
				trace("Set." + getName() + ".getContentEncoding: " + object.getName() + " is optional and has no value, not included in the encoding");
				continue;
			}
			componentEncodings.addElement(contents);
			len = len + contents.length;
		}


		byte[] totalContents = new byte[len];
		len = 0;

		/* per DER, sort the components in the set */
		Collections.sort(componentEncodings, this);

		/* make a new array that is the concatenation of the encodings */
		for(int i = 0 ; i < componentEncodings.size() ; i++) {
			byte[] contents = (byte[]) componentEncodings.elementAt(i);
			System.arraycopy(contents, 0, totalContents, len, contents.length);
			len = len + contents.length;
		}

		/* return the contents */
		return(totalContents);
	}

	public String toString()
	{
		return new String(super.toString());
	}

	/* comparator implementation: orders encodings by their first byte */
	public int compare(Object o1, Object o2)
	{
		// Only the first byte of each encoding, read as unsigned, decides the order: 0xA0 masks to
		// 160 and sorts after 0x02 instead of counting as -96.
		byte[] a1 = (byte[]) o1;
		byte[] a2 = (byte[]) o2;
		
		if((a1[0] & 0xFF) < (a2[0] & 0xFF)) {
			return -1;
		}
		else if((a1[0] & 0xFF) == (a2[0] & 0xFF)) {
			// Encodings with equal first bytes compare as 0, and since Collections.sort is stable
			// they keep component order.
			return 0;
		}
		else {
			return 1;
		}
	}

	public boolean equals(Object obj) 
	{
		// Equality depends only on type: any Set, whatever its components, is equal, and null is
		// not.
		if (obj instanceof Set)
			return true;
	
		return false;
	}

	/** A little test method */
	public static void main(String[] args) throws DecodeException
	{
		// Fills a two-integer set from a fixed byte array, looks both up by name, then prints
		// their values and the re-encoding as unsigned hex.
		Set seq = new Set("Set");
		ASN1Integer exponentInt = 
			new ASN1Integer("PublicExponent");
		ASN1Integer modulusInt = 
			new ASN1Integer("Modulus");
		seq.addElement(exponentInt);
		seq.addElement(modulusInt);

		byte bytes[] = {
			(byte) 0x30,
				(byte) 0x08,
			(byte) 0x02,
				(byte) 0x01,
					(byte) 0x10,
			(byte) 0x02,
				(byte) 0x03,
					(byte) 0x01,
					(byte) 0x00,
					(byte) 0x01
		};

		seq.decode(bytes);
				
		ASN1Object publicExponent = seq.getElement("PublicExponent");
		System.out.println("\nPublicExponent = " + 
			publicExponent.getValue().toString());
				
		ASN1Object modulus = seq.getElement("modulus");
		System.out.println("\nModulus =\t" + 
			modulus.getValue().toString());

		byte[] encoded = seq.getEncoded();
		for(int i = 0 ; i < encoded.length ; i++) {
			System.out.print(Integer.toString((int)encoded[i]&0xFF,16) + "\t");
		}
		System.out.println("");
	}
}
