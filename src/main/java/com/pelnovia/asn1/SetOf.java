package com.pelnovia.asn1;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** 
 * Class to process Set Of objects. SET OF in ASN1 is in some ways similar 
 * to a Vector.<br>
 * Note that when a Set Of is defined in ASN1, the type of object that the 
 * Set Of can contain needs to be specified. In this implementation this
 * is done by giving the Set Of object a Class.
 * Use this form to create a Set Of that contains ASN1Integers:<br>
 * seq = new SetOf("TBSCertificate", 
 *    Class.forName("au.com.forge.framework.asn1.ASN1Integer"));
 */

public class SetOf extends BaseASN1Object implements Comparator
{
	private Vector components;
	private Class componentType;
	
	public SetOf(String name)
	{
		super(name);
		components = new Vector();
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(17);
		setTagNumber(17);
		setConstructed(true);
	}

	/**
	 * value is either the Class of the elements or a sample element whose class is used; a null
	 * value throws.
	 */
	public SetOf(String name, Object value)
	{
		super(name);
		components = new Vector();
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(17);
		setTagNumber(17);
		setConstructed(true);
		if(value instanceof java.lang.Class) {
			componentType = (Class) value;
		} else {
			componentType = value.getClass();
		}
	}

	public void setValue(Object value)
	{
		if(value instanceof Vector)
			components = (Vector) value;
	}
	
	public Object getValue()
	{
		return (Object) components;	
	}
	
	/**
	 * Elements whose class is not exactly componentType are dropped without notice, subclasses
	 * included.
	 */
	public void addElement(ASN1Object element)
	{
		Class elementClass = element.getClass();
		if(elementClass.equals(componentType)) {
			components.addElement(element);
		}
	}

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
		// The header checks match those in Set.decode, and the whole buffer must be used up by the
		// content.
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
		if(tagMethod != 1 && type != tagInfo.type) {
			throw new DecodeException();
		}
			
		/* The tag should have as much actual data as advertised, neither more nor less */
		if(tagInfo.contentIndex + tagInfo.contentLength != bytes.length) {
			throw new DecodeException();
		}
		
		// Decoded elements are named after this object with a running number starting at 1, such
		// as "setOf.1" and "setOf.2".
		int j = 1;
		int x_index = tagInfo.contentIndex;
		
		while(x_index < tagInfo.contentIndex + tagInfo.contentLength) {
			// Every child becomes a new element of componentType; no tag is compared before it is
			// decoded.
			TagInfo x = getTagInfo(bytes, x_index);
			
			if(x == null) {
				throw new DecodeException();
			}
			
			int end = tagInfo.contentIndex + tagInfo.contentLength;
			if(x.contentLength < 0 || x.tagIndex < x_index ||
				x.contentIndex < x.tagIndex || x.contentIndex > end ||
				x.contentLength > end - x.contentIndex) {
				throw new DecodeException();
			}
			
			// Any failure here, whether creating an instance or decoding, is reported as a plain
			// DecodeException. The new element is already in components by the time it decodes, so
			// a failure leaves it there.
			try {
				ASN1Object newComponent = 
					(ASN1Object) componentType.newInstance();

				newComponent.setName(getName() + "." + j++);
				addElement(newComponent);

				int length = x.contentLength + 
						(x.contentIndex - x.tagIndex);
					
					byte[] bytes2 = new byte[length];
					
					System.arraycopy(bytes, x.tagIndex, bytes2, 0, length);
					newComponent.decode(bytes2);
			}
			catch(Exception e) {
				throw new DecodeException();
			}
				
			x_index = x.contentIndex + x.contentLength;
				
		}
	}
	
	protected byte[] getContentEncoding()
	{
		Vector componentEncodings = new Vector(components.size());
		
		/* get each component's encoding and add up the lengths */
		int len = 0;
		// Unlike Set, no element is left out; a null encoding throws at contents.length.
		for(int i = 0 ; i < components.size() ; i++) {
			ASN1Object object = (ASN1Object) components.elementAt(i);
			byte[] contents = object.getEncoded();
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
	
	// comparator implementation
	
	public int compare(Object o1, Object o2)
	{
		byte[] a1 = (byte[]) o1;
		byte[] a2 = (byte[]) o2;
		int len = 0;
		
		if(a1.length < a2.length) {
			len = a1.length;
		}
		else {
			len = a2.length;
		}
		
		for(int i = 0 ; i < len ; i++) {
			int tempa1;
			if(a1[i] < 0) {
				tempa1 = a1[i] + 256;
			}
			else {
				tempa1 = a1[i];
			}
			int tempa2;
			if(a2[i] < 0) {
				tempa2 = a2[i] + 256;
			}
			else {
				tempa2 = a2[i];
			}
			
			if(tempa1 < tempa2) {
				return(-1);
			} else if(tempa1 > tempa2) {
				return(1);
			}
		}
		
		if(a1.length < a2.length) {
			return(-1);
		} else if(a1.length > a2.length) {
			return(1);
		}

		return(0);
	}

	/**
	 * Any Set is treated as equal to this object.
	 */
	public boolean equals(Object obj) 
	{
		if (obj instanceof Set)
			return true;
	
		return false;
	}

	/** A test method */
	public static void main(String[] args) throws DecodeException
	{
		try {
			SetOf setOf	= null;

			trace("SetOf.main: creating a new SetOf");
			setOf = new SetOf(
				"setOf",
				Class.forName(
					"au.com.forge.framework.asn1.ASN1Integer"));

			trace("SetOf.main: adding integers");
			setOf.addElement(new ASN1Integer("e1", "9"));
			setOf.addElement(new ASN1Integer("e2", "4"));


			trace("SetOf.main: decoding");
			byte[] encoded = setOf.getEncoded();

			for(int i = 0 ; i < encoded.length ; i++) {
				System.out.print(
					Integer.toString((int)encoded[i]&0xFF,16) + " ");
			}
			System.out.println("");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
