/*
 * Defines the constants and the contract shared by the ASN.1 element types in this package. The
 * byte constants split an identifier octet into class bits, the constructed bit and a five-bit tag
 * number. The int constants name the tagging methods and the universal type numbers, which
 * implementations use as both type and tag number. Implementations pair decode, which reads a
 * whole encoding, with getEncoded, which produces one.
 */
package com.pelnovia.asn1;

 public interface ASN1Object {
    /**
     * Class values occupy the top two bits of the identifier octet and are isolated with
     * CLASSBITS; for example, 0xa0 is CONTEXT with the constructed bit set and tag number 0.
     */
    public static final byte UNIVERSAL    = (byte) 0x00;
    public static final byte APPLICATION  = (byte) 0x40;
    public static final byte CONTEXT      = (byte) 0x80;
    public static final byte PRIVATE      = (byte) 0xc0;
    public static final byte CLASSBITS    = (byte) 0xc0;
    
    /**
     * Masks the low five bits; an identifier such as 0x02 yields tag number 2, INTEGER.
     */
    public static final byte TAGBITS      = (byte) 0x1f;
    
    public static final byte PRIMITIVE    = (byte) 0x00;
    public static final byte CONSTRUCTED  = (byte) 0x20;
    
    public static final int NONE          = 0x00;
    public static final int IMPLICIT      = 0x01;
    public static final int EXPLICIT      = 0x02;
    
    /**
     * ANY is the marker the untyped Any wrapper uses for both its type and its tag number.
     */
    public static final int ANY           = 0x00;
    public static final int BOOLEAN       = 0x01;
    public static final int INTEGER       = 0x02;
    public static final int BIT_STRING    = 0x03;
    public static final int OCTET_STRING  = 0x04;
    public static final int NULL          = 0x05;
    public static final int OID           = 0x06;
    public static final int ENUMERATED    = 0x0a;
    public static final int UTF8String    = 0x0c;
    public static final int SEQUENCE      = 0x10;
    public static final int SET           = 0x11;
    public static final int NumericString = 0x12;
    public static final int PrintableString = 0x13;
    public static final int T61String     = 0x14;
    public static final int IA5String     = 0x16;
    public static final int UTCTime       = 0x17;
    public static final int GeneralizedTime = 0x18;
    public static final int VisibleString = 0x1a;
    public static final int UniversalString = 0x1c;
    public static final int BMPString     = 0x1e;
    
    void setTagClass(byte tagClass);
    byte getTagClass();
    
    void setTaggingMethod(int taggingMethod);
    int getTaggingMethod();
    boolean isImplicitlyTagged();
    boolean isExplicityTagged();
    
    void setTagNumber(int tagNumber);
    int getTagNumber();
    
    void setType(int type);
    int getType();
    
    void setConstructed(boolean constructed);
    boolean isConstructed();
    
    void setOptional(boolean optional);
    boolean isOptional();
    
    void setDefaultValue(Object defaultValue);
    Object getDefaultValue();
    boolean isDefaultValue();
    
    void setValue(Object value);
    Object getValue();
    
    void setName(String name);
    String getName();
    
    void decode(byte[] data) throws DecodeException;
    byte[] getEncoded();
    
    void setChoice(boolean choice);
    boolean isChoice();
    
    int getInternalTagMethod();
    int getForcedTagMethod();
    
    TagInfo getTagInfo(byte[] data, int index);
}
