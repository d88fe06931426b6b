package com.pelnovia.asn1;

/**
 * A little class to handle ASN1 TeletexString (T.61) objects.  <br>
 */
public class TeletexString extends BaseASN1Object
{
    // commonly used variables
	private String value;

	public TeletexString(String name)
	{
		super(name);
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(20);
		setTagNumber(20);
	}
	
	public Object getValue()
	{
		return (Object) value;
	}

	public void setValue(Object value)
	{
		if(value instanceof String)
			this.value = (String) value;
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
			
		/* The tag should have as much actual data as advertised, neither more nor less */
		if(tagInfo.contentIndex + tagInfo.contentLength != bytes.length) {
			throw new DecodeException();
		}

		// Restores type 20 after decoding, so an implicitly tagged value still reports its base
		// type.
		setType(20);
		
		// An error while building the string is ignored, leaving the previous value in place.
		try {
			value = new String(bytes, tagInfo.contentIndex, 
				tagInfo.contentLength);
		}
		catch(Exception exc)
		{
		}
	}

	protected byte[] getContentEncoding()
	{
		try
		{
			// The platform default charset is used in both directions, and a null value gives null
			// content.
			return(value.getBytes());
		}
		catch(Exception exc)
		{
			return(null);
		}
	}
	
	public String toString()
	{
		if(value != null)
		{
			return value;
		}
		
		return(new String(super.toString()));
	}	
}
