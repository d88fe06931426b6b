/*
 * Holds an ASN.1 INTEGER of any size as a BigInteger, plus an optional default that getValue falls
 * back to when no value is set. The constructors set universal class, no tagging and tag number
 * INTEGER. decode checks the identifier and length against those settings and reads the content as
 * big-endian two's complement. getContentEncoding turns the value back into such a byte array, or
 * returns null when there is no value.
 */
package com.pelnovia.asn1;

import java.math.BigInteger;

 public class ASN1Integer extends BaseASN1Object {
    private BigInteger value;
    private BigInteger defaultValue;
    
    public ASN1Integer() {
        super("");
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.INTEGER);
        setTagNumber(ASN1Object.INTEGER);
    }
    
    public ASN1Integer(String name) {
        super(name);
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.INTEGER);
        setTagNumber(ASN1Object.INTEGER);
    }
    
    public ASN1Integer(String name, Object value) {
        super(name);
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.INTEGER);
        setTagNumber(ASN1Object.INTEGER);
        setValue(value);
    }
    
    /**
     * A BigInteger is stored as given and a String is parsed in base 10, where text like "12a"
     * throws NumberFormatException; other types, null included, are ignored.
     */
    public void setValue(Object value) {
        if (value instanceof BigInteger) {
            this.value = (BigInteger) value;
        }
        
        if (value instanceof String) {
            this.value = new BigInteger((String) value);
        }
    }
    
    public Object getValue() {
        if (value != null)
            return value;
        
        if (defaultValue != null)
            return defaultValue;
        
        return null;
    }
    
    public void setDefaultValue(Object value) {
        if (value instanceof BigInteger) {
            this.defaultValue = (BigInteger) value;
        }
        
        if (value instanceof String) {
            this.defaultValue = new BigInteger((String) value);
        }
    }
    
    public Object getDefaultValue() {
        return this.defaultValue;
    }
    
    /**
     * A missing default never matches. With default 5, an unset value counts as default, value 5
     * does too, and value 6 does not.
     */
    public boolean isDefaultValue() {
        if (defaultValue == null)
            return false;
        
        if (value == null && defaultValue != null)
            return true;
        else if (value != null && defaultValue != null)
            if (this.value.equals(this.defaultValue))
                return true;
        
        return false;
    }
    
    public void decode(byte[] data) throws DecodeException {
        /* Get tag info */
        TagInfo tagInfo = getTagInfo(data, 0);
        
        /* Check tag info */
        if (tagClass != tagInfo.tagClass)
            throw new DecodeException();
        
        if (tagMethod != tagInfo.tagMethod)
            throw new DecodeException();
        
        if (tagNumber != tagInfo.tagNumber)
            throw new DecodeException();
        
        if (tagMethod != ASN1Object.IMPLICIT)
            if (type != tagInfo.type)
                throw new DecodeException();
        
        if (tagInfo.contentIndex + tagInfo.contentLength != data.length)
            throw new DecodeException();
        
        // Copies just the content octets and reads them as signed big-endian, so content 0x80
        // gives -128 while 0x00 0x80 gives 128. Empty content makes BigInteger throw
        // NumberFormatException rather than DecodeException.
        byte[] integerBytes = new byte[tagInfo.contentLength];
        System.arraycopy(data, tagInfo.contentIndex, integerBytes, 0, tagInfo.contentLength);
        value = new BigInteger(integerBytes);
        
    }
    
    protected byte[] getContentEncoding() {
        if (value == null)
            return null;
        
        // toByteArray adds a leading zero where needed to keep a positive sign, so 128 encodes as
        // 0x00 0x80 and -128 as the single byte 0x80.
        return value.toByteArray();
    }
    
    public String toString() {
        if (value != null) {
            return new String(super.toString() + " value = " + value.toString());
        } else {
            return new String(super.toString());
        }
    }
    
    /**
     * Decodes sample encodings in turn into one reused object. a to d are universal INTEGER
     * encodings of 0, 127, -128 and 128. e is a context-class constructed tag 0 wrapping INTEGER
     * 3, and f is a private-class primitive tag 1 with content 3.
     */
    public static void main(String args[]) throws DecodeException {
        byte[] a = {2, 1, 0};
        byte[] b = {2, 1, (byte) 127};
        byte[] c = {2, 1,(byte) 128};
        byte[] d = {2, 2,(byte) 0, (byte)128};
        byte[] e = {(byte) 0xa0, 3, 2, 1, 3};
        byte[] f = {(byte) 0xc1, 1, 3};   
        
        ASN1Integer i = new ASN1Integer("TestInteger");
        
        i.decode(a);
        System.out.println(i.toString());
        
        i.decode(b);
        System.out.println(i.toString());
        
        i.decode(c);
        System.out.println(i.toString());
        
        i.decode(d);
        System.out.println(i.toString());
        
        i.decode(e);
        System.out.println(i.toString());
        e = i.getEncoded();
        for (int z=0; z<e.length; z++)
            System.out.println(Integer.toString(e[z] & 0xff, 16));
        
        i.decode(f);
        System.out.println(i.toString());
        f = i.getEncoded();
        for (int z=0; z<f.length; z++)
            System.out.println(Integer.toString(f[z] & 0xff, 16));
             
        // An optional argument is printed as its two's complement bytes, each shown as a signed
        // decimal.
        if (args.length > 0) {
            BigInteger x = new BigInteger(args[0]);
            byte[] y = x.toByteArray();

            System.out.println(Integer.toString(y.length));
            for (int z=0; z<y.length; z++)
                System.out.println(Integer.toString((int)y[z]));
        }
    }
}
