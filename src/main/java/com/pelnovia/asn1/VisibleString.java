/*
 * Holds an ASN.1 VisibleString, universal tag 26, as a Java String. decode checks the parsed
 * header against this object's tag settings and that the buffer ends exactly where the content
 * does, then builds the string from the content bytes with the platform default charset;
 * getContentEncoding returns the string's bytes in that charset, or null while no value is set.
 */
package com.pelnovia.asn1;

/**
 *  A little class to handle ASN1 VisibleString (ASCII) objects. <br>
 */

public class VisibleString extends BaseASN1Object
{
	//  commonly used variables
	private String value;

	public VisibleString(String name)
	{
		super(name);
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(26);
		setTagNumber(26);
	}

	public VisibleString(String name, Object value)
	{
		super(name);
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(26);
		setTagNumber(26);
		setValue(value);
	}

	public void setValue(Object value)
	{
		// Values that are not Strings are ignored, leaving any earlier value in place.
		if(value instanceof String)
			this.value = (String) value;
	}

	public Object getValue()
	{
		return (Object) value;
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
		if(tagMethod != 1 && type != tagInfo.type) {
			throw new DecodeException();
		}
			
		/* The tag should have as much actual data as advertised, 
         * neither more nor less 
         */
		if(tagInfo.contentIndex + tagInfo.contentLength != bytes.length) {
			throw new DecodeException();
		}

		// Under tagging method 2 the tag number is set back to 26 once the checks have passed.
		if(tagMethod == 2) {
			setTagNumber(26);
		}
		
		value = new String(bytes, tagInfo.contentIndex, 
			tagInfo.contentLength);
	}

	protected byte[] getContentEncoding()
	{
		if(value == null) {
			return(null);
		}
		else {
			return(value.getBytes());
		}
	}
	
	public String toString()
	{
		if(value != null) {
			return value;
		}
		
		return(new String(super.toString()));
	}	

	/** 
	 *  Test method
	 */
	public static void main(String[] args) throws DecodeException
	{
		IA5String temp = new IA5String("TestVisibleString", "Test string");
		System.out.println(temp.toString());
		
		// Prints the IA5String's encoding one unsigned hex byte per line.
		byte[] x = temp.getEncoded();

		for(int i = 0 ; i < x.length ; i++) {
			System.out.println(Integer.toString((int)x[i]&0xFF,16));
		}

	}
}
