/*
 * Holds a single ASN.1 BOOLEAN as a primitive flag, with a separate default value; both are false
 * until set. The constructors fix the identifier to universal class, no tagging and tag number
 * BOOLEAN. decode checks an incoming encoding against those settings and reads its one content
 * octet, and getContentEncoding produces that octet when encoding.
 */
package com.pelnovia.asn1;

 public class ASN1Boolean extends BaseASN1Object {
    
    private boolean value = false;
    private boolean defaultValue = false;
    
    
    public ASN1Boolean(String name) {
        super(name);
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.BOOLEAN);
        setTagNumber(ASN1Object.BOOLEAN);
    }
    
    public ASN1Boolean(String name, Object value) {
        super(name);
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.BOOLEAN);
        setTagNumber(ASN1Object.BOOLEAN);
        setValue(value);        
    }
    
    /**
     * Only Boolean and String inputs change the value; any other object, null included, leaves it
     * as it was. Strings go through Boolean.valueOf, so "TRUE" gives true and "yes" gives false.
     */
    public void setValue(Object value) {
        if (value instanceof Boolean) {
            this.value = (Boolean) value;
        }
        
        if (value instanceof String) {
            this.value = Boolean.valueOf((String) value);
        }

    }
    
    
    public Object getValue() {
        return new Boolean(this.value);
    }

    public void setDefaultValue(Object value) {
     if (value instanceof Boolean) {
            this.defaultValue = (Boolean) value;
        }
        
        if (value instanceof String) {
            this.defaultValue = Boolean.valueOf((String) value);
        }
    }
    
    public Object getDefaultValue() {
        return new Boolean(this.defaultValue);
    }
    
    /**
     * Compares the two flags by value, so a fresh instance counts as default because both start
     * false.
     */
    public boolean isDefaultValue() {
        if (value == defaultValue)
            return true;
        
        return false;
    }
    
    
    public void decode(byte[] data) throws DecodeException {
        int index = 0;

        /* Get tag info */
        TagInfo tagInfo = getTagInfo(data, index);

        /* Check tag info */
        if (tagClass != tagInfo.tagClass)
            throw new DecodeException();
        
        if (tagMethod != tagInfo.tagMethod)
            throw new DecodeException();
        
        if (tagNumber != tagInfo.tagNumber)
            throw new DecodeException();
        
        // Under implicit tagging only class, method and number must match; the type is not
        // compared.
        if (tagMethod != ASN1Object.IMPLICIT)
            if (type != tagInfo.type)
                throw new DecodeException();
        
        // Content must end exactly at the end of data, so trailing bytes after the element are
        // rejected.
        if (tagInfo.contentIndex + tagInfo.contentLength != data.length)
            throw new DecodeException();
        
        // Only 0x00 and 0xff are accepted; a content octet such as 0x01 throws DecodeException.
        if (data[tagInfo.contentIndex] == 0)
            value = false;
        else if (data[tagInfo.contentIndex] == (byte) 0xff)
            value = true;
        else
            throw new DecodeException();
    }
    
    protected byte[] getContentEncoding() {
        byte[] x = new byte[1];
        
        if (value == true) 
            x[0] = (byte) 0xff;
        else
            x[0] = (byte) 0x00;
        
        return x;
    }
    
    public String toString() {
        return new String(super.toString() + " " + value);
    }
    
    public static void main(String args[]) {
         ASN1Boolean i = new ASN1Boolean("boolean", Boolean.valueOf("true"));
         
         System.out.println(i.toString());
         
         byte[] a = i.getEncoded();
         for (int z=0; z<a.length; z++)
            System.out.println(Integer.toString(a[z] & 0xff, 16));
         
    }
}
