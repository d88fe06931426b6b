/*
 * Holds an ASN.1 BMPString as a Java String; the constructors set universal class, no tagging and
 * tag number BMPString. Text is carried as UTF-16 big-endian, so each character in the Basic
 * Multilingual Plane takes two content octets: "A" becomes 0x00 0x41.
 */
package com.pelnovia.asn1;

 public class BMPString extends BaseASN1Object {
    private String value;
    
    public BMPString(String name) {
        super(name);
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.BMPString);
        setTagNumber(ASN1Object.BMPString);
    }
    
    public BMPString(String name, Object value) {
        super(name);
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.BMPString);
        setTagNumber(ASN1Object.BMPString);
        
        setValue(value);
    }
    
    public Object getValue() { return this.value; }
    
    /**
     * Only String values are stored; anything else, null included, leaves the current text.
     */
    public void setValue(Object newValue) {
        if (newValue instanceof String) {
            this.value = (String) newValue;
        }
    }
    
    public void decode(byte[] data) throws DecodeException {
        int index = 0;
        
        /* Get tag info */
        TagInfo tagInfo = getTagInfo(data, index);
        
        /* Check tag info */
        if (tagClass != tagInfo.tagClass) {
            throw new DecodeException();
        }
        
        if (tagMethod != tagInfo.tagMethod) {
            throw new DecodeException();
        }
        
        if (tagNumber != tagInfo.tagNumber) {
            throw new DecodeException();
        }
        
        if (tagMethod != ASN1Object.IMPLICIT) {
            if (type != tagInfo.type) {
                throw new DecodeException();
            }
        }
        
        // Trailing bytes after the element's content are rejected.
        if (tagInfo.contentIndex + tagInfo.contentLength != data.length) {
            throw new DecodeException();
        }
        
        setType(ASN1Object.BMPString);
        
        try {
            // Decodes the content octets as UTF-16BE, two bytes per BMP character.
            this.value = new String(data, tagInfo.contentIndex, tagInfo.contentLength, "UTF-16BE");
        } catch (Exception exc) {
        }
    }
    
    protected byte[] getContentEncoding() {
        try {
            if (value == null) {
                return null;
            } else {
                return value.getBytes("UTF-16BE");
            }
        } catch (Exception exc) {
            return null;
        }
    }
    
    /**
     * Returns the bare text when it is set, unlike the other types here, which add to the parent's
     * description; with no text it falls back to that description.
     */
    public String toString() {
        if (value != null) {
            return value;
        } else {
            return new String(super.toString());
        }
    }
}
