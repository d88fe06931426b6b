package com.pelnovia.asn1;

/** 
 * An ASN1 class to represent the UniversalString object (ISO 10646
 * Unicode String, four bytes per character).
 */

public class UniversalString extends BaseASN1Object
{
	private String value;  // the value is held as a Java String
    
	public UniversalString(String name)
	{
		super(name);
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(28);
		setTagNumber(28);
	}

	public UniversalString(String name, Object value)
	{
		super(name);
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(28);
		setTagNumber(28);
		setValue(value);
	}

	public Object getValue()
	{
		return (Object) value;
	}
	
	public void setValue(Object newValue)
	{
		if(newValue instanceof String) {
			value = (String) newValue;
		}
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

		/* The tag should have as much actual data as advertised, neither
		 * more nor less
		 */
		if(tagInfo.contentIndex + tagInfo.contentLength != bytes.length) {
			throw new DecodeException();
		}
		
		setType(28);
		
		try {
			/* keep the low two bytes of each 4-byte character as a UTF-16 unit */
			byte[] b1 = new byte[tagInfo.contentLength];
			System.arraycopy(bytes, tagInfo.contentIndex, b1, 0, tagInfo.contentLength);
			// When contentLength is not a multiple of 4, the leftover bytes are ignored.
			byte[] b2 = new byte[b1.length/2];
			// Each 4-byte character keeps its low two bytes at offset i*4+2; characters above
			// U+FFFF lose their high bytes. For example, 8 content bytes give b2 of length 4, so 2
			// characters.
			for(int i = 0 ; i < b2.length / 2 ; i++) {
				System.arraycopy(b1, i * 4 + 2, b2, i * 2, 2);
			}
				
			
			value = new String(b2, 0, b2.length, "UTF-16BE");
		}
		catch(Exception exc) {
		}
	}

	protected byte[] getContentEncoding()
	{
		try {
			/* write each UTF-16 unit as a 4-byte character with two leading zero bytes */
			byte[] b1 = value.getBytes("UTF-16BE");
			byte[] b2 = new byte[b1.length * 2];
			byte[] zero = new byte[]{0, 0};
			// Each 2-byte UTF-16 unit goes into 4 bytes with two zero bytes in front; "A" becomes
			// 00 00 00 41. A surrogate pair is written as two separate characters.
			for(int i = 0 ; i < b1.length ; i = i + 2) {
				System.arraycopy(zero, 0, b2, i * 2, 2);
				System.arraycopy(b1, i, b2, i * 2 + 2, 2);
			}
			return(b2);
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
