package com.pelnovia.asn1;

/**
 * An ASN1 class to represent the UTF8String object (Unicode string).
 */

public class UTF8String extends BaseASN1Object
{
    private String value;  /* the value is held as a Java String */
    
	public UTF8String()
	{
		super("default_UTF8String");
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(12);
		setTagNumber(12);
	}

    public UTF8String(String name)
    {
        super(name);
        setTagClass((byte) 0);
        setTaggingMethod(0);
        setType(12);
		setTagNumber(12);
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
        // These are the same checks as in the other string types: the tag must match and the
        // buffer length must fit exactly.
        TagInfo tagInfo = getTagInfo(bytes, 0);
        
        // check to make sure we're the one 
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
            
        // The tag should have as much actual data as advertised, neither
        // more nor less
        if(tagInfo.contentIndex + tagInfo.contentLength != bytes.length) {
            throw new DecodeException();
        }
        
        setType(12);
        
        // An invalid UTF-8 sequence does not throw; the old value is simply kept.
        try {
            value = new String(
                bytes, tagInfo.contentIndex, tagInfo.contentLength, "UTF-8");
        }
        catch(Exception exc) {
        }
    }
    
    /**
     * With a null value this returns null because the NullPointerException is caught.
     */
    protected byte[] getContentEncoding()
    {
        try {
            return(value.getBytes("UTF-8"));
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
