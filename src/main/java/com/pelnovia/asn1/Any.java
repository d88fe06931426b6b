/*
 * Wraps an element whose type is not fixed in advance and holds its complete encoding as raw
 * bytes. It is filled either from bytes, with no tag checks, or from another ASN1Object, whose
 * encoding and tag settings it copies so it can stand in for that object. getRealObject later
 * reads the first identifier octet to build and decode a matching concrete type, while decodeInto
 * lets the caller choose the target type instead.
 */
package com.pelnovia.asn1;

 public class Any extends BaseASN1Object {
    private byte[] value;
    private BaseASN1Object givenObject;

    public Any() {
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.ANY);
        setTagNumber(ASN1Object.ANY);        
    }
    
    public Any(String name) {
        super(name);
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.ANY);
        setTagNumber(ASN1Object.ANY);        
    }
    
    /**
     * Only byte arrays and ASN1Object values reach setValue; any other value goes only to the
     * parent constructor.
     */
    public Any(String name, Object value) {
        super(name, value); 
        
        setTagClass(ASN1Object.UNIVERSAL);
        setTaggingMethod(ASN1Object.NONE);
        setType(ASN1Object.ANY);
        setTagNumber(ASN1Object.ANY);
        
        if ((value instanceof byte[]) || (value instanceof ASN1Object))
        setValue(value);
    }
       
    public void setValue(Object value) { 
        if (value instanceof byte[]) {
            this.value = (byte[]) value;
            givenObject = null;
            return;
        }
        
        // Keeps both a snapshot of the given object's encoding and the object itself, and copies
        // each tag field so this wrapper reports the same identifier as the object it carries.
        if (value instanceof ASN1Object) {
            this.value = ((ASN1Object) value).getEncoded();
            givenObject = (BaseASN1Object)value;
            constructed = givenObject.isConstructed();
            optional = givenObject.isOptional();
            tagClass = givenObject.getTagClass();
            tagMethod = givenObject.getTaggingMethod();
            tagNumber = givenObject.getTagNumber();
            type = givenObject.getType();
            forcedTagMethod = givenObject.getForcedTagMethod();
            internalTagMethod = givenObject.getInternalTagMethod();
            return;
        }
    }
    
    public Object getValue() { return (Object) value; }
    
    public void decode(byte[] data) { setValue(data); }
    
    /**
     * With a given object, the encoding is rebuilt on each call, so later changes to that object
     * show up here. getValue and getRealObject still use the snapshot taken in setValue.
     */
    public byte[] getEncoded() { 
        if (givenObject == null)
            return value;
        else
            return givenObject.getEncoded();
    }
    
    public byte[] getContentEncoding() {
       return givenObject.getContentEncoding();
    }

    /**
     * Needs a non-empty value, and only universal, primitive identifiers can be mapped. A value
     * starting 0x02 becomes an ASN1Integer, while 0x30 is rejected as constructed and 0x80 as
     * non-universal.
     */
    public ASN1Object getRealObject() throws InstantiationException, DecodeException {
        byte tag = value[0];
        
        if ((tag & (byte) 0x20) != (byte) 0x00)
            throw new InstantiationException("The object is\tconstructed, cannot determine real type");
        
        if ((tag & (byte) 0xc0) != (byte) 0x00)
            throw new InstantiationException("The object is\timplicitly tagged, cannot determine real type");
        
        // Drops the class and constructed bits, leaving the tag number that selects the concrete
        // type below; the high-tag-number form 0x1f reaches the default and gets no object.
        tag = (byte) (tag & (byte) 0x1f);
        ASN1Object obj = null;
        
        switch (tag) {
            case ASN1Object.BOOLEAN:
                // not implemented
                break;
            case ASN1Object.INTEGER:
                obj = new ASN1Integer(getName());
                break;
            case ASN1Object.BIT_STRING:
                // not implemented
                break;
            case ASN1Object.OCTET_STRING:
                obj = new OctetString(getName());
                break;
            case ASN1Object.NULL:
                // not implemented
                break;
            case ASN1Object.OID:
                obj = new ObjectID(getName());
                break;
            case ASN1Object.ENUMERATED:
                // not implemented
                break;
            case ASN1Object.UTF8String:
                // not implemented
                break;
            case ASN1Object.SEQUENCE:
                // not implemented
                break;
            case ASN1Object.SET:
                // not implemented
                break;
            case ASN1Object.NumericString:
                // not implemented
                break;
            case ASN1Object.PrintableString:
                obj = new PrintableString(getName());
                break;
            case ASN1Object.T61String:
                // not implemented
                break;
            case ASN1Object.IA5String:
                obj = new IA5String(getName());
                break;
            case ASN1Object.UTCTime:
                obj = new UTCTime(getName());
                break;
            case ASN1Object.GeneralizedTime:
                // not implemented
                break;
            case ASN1Object.VisibleString:
                // not implemented
                break;
            case ASN1Object.UniversalString:
                // not implemented
                break;
            case ASN1Object.BMPString:
                // not implemented
                break;
            default:
                break;
        };
        
        if (obj == null)
            throw new InstantiationException("cannot determine real type");
        
        // The new object decodes the whole stored encoding, identifier included, under its own tag
        // checks.
        obj.decode(this.value);
        
        return obj;
    }
    
    public BaseASN1Object getGivenObject() {
        return givenObject;
    }
    
    /**
     * Lets the caller choose the target type, so constructed or tagged values that getRealObject
     * rejects can still be decoded if the target's tag settings match.
     */
    public void decodeInto(ASN1Object obj) throws DecodeException {
        obj.decode(this.value);
    }
    
    /**
     * Dumps the stored bytes as two-digit hex, with an extra space after every eighth byte and a
     * line break after every sixteenth; byte 0x05 prints as "05 ".
     */
    public String toString() {
        String x = new String("Any [" + getName() + "]:\n");
        
        if (value == null)
            return x;
        
        for (int i=0; i<value.length; i++) {
            int j;
            String hd = null;
            
            j = value[i] & 0x000000ff;
            
            if (j<16)
                hd = new String("0"+ Integer.toString(j, 16) + " ");
            else 
                hd= new String(Integer.toString(j, 16)+ " ");
            
            x = x.concat(hd);
            
            if ((i+1)%8 == 0)
                x = x.concat(" ");
            
            if ((i+1)%16 == 0)
                x = x.concat("\n");
        }
        
        return x;
    }
}
