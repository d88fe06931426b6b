/*
 * Models an RSA private key as a Sequence of a version followed by eight integers: n, e, d, p, q,
 * the two CRT exponents and the coefficient. Each setter only swaps a field, and
 * commitElementUpdate rebuilds the element list from the fields. decode has the parent Sequence
 * parse the bytes, copies each parsed element into its field by position, and then commits. After
 * that the getters and the element list refer to the same decoded objects.
 */
package com.pelnovia.pkcs1;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.Version;

/**
 * This class provides object representations of PKCS1 RSAPrivateKey
 * ASN1 objects.
 * 
 * RSAPrivateKey ::= SEQUENCE {
 *  version          Version,
 *  modulus          INTEGER,. -- n
 *  publicExponent   INTEGER,. -- e
 *  privateExponent  INTEGER,. -- d
 *  prime1           INTEGER,. -- p
 *  prime2           INTEGER,. -- q
 *  exponent1        INTEGER,. -- d mod (p-1)
 *  exponent2        INTEGER,. -- d mod (q-1)
 *  coefficient      INTEGER,. -- (inverse of q) mod p
}
 */
public class RSAPrivateKey extends Sequence {
    /**
     * The fields are declared in the same order that setUpElements adds them and that decode reads
     * them back by index.
     */
    private Version version = new Version("version"); 
    private ASN1Integer modulus = new ASN1Integer("modulus");
    private ASN1Integer publicExponent = new ASN1Integer("publicExponent");
    private ASN1Integer privateExponent = new ASN1Integer("privateExponent");
    private ASN1Integer prime1 = new ASN1Integer("prime1");
    private ASN1Integer prime2 = new ASN1Integer("prime2");
    private ASN1Integer exponent1 = new ASN1Integer("exponent1");
    private ASN1Integer exponent2 = new ASN1Integer("exponent2");
    private ASN1Integer coefficient = new ASN1Integer("coefficient");
    
    public RSAPrivateKey(String title) {
        super(title);
        setUpElements();
    }
    
    /**
     * The indices 0 to 8 used in decode depend on this order. Moving a line here without changing
     * decode would put values in the wrong fields, for example the public exponent into prime1.
     */
    protected void setUpElements() {
        super.addElement(this.version);
        super.addElement(this.modulus);
        super.addElement(this.publicExponent);
        super.addElement(this.privateExponent);
        super.addElement(this.prime1);
        super.addElement(this.prime2);
        super.addElement(this.exponent1);
        super.addElement(this.exponent2);
        super.addElement(this.coefficient);
    }
    
    public Version getversion() {
        return version;
    }
    
    public void setversion(Version obj) {
        this.version = obj;
    }
    
    public ASN1Integer getmodulus() {
        return modulus;
    }
    
    public void setmodulus(ASN1Integer obj) {
        this.modulus = obj;
    }
    
    public ASN1Integer getpublicExponent() {
        return publicExponent;
    }
    
    public void setpublicExponent(ASN1Integer obj) {
        this.publicExponent = obj;
    }
    
    public ASN1Integer getprivateExponent() {
        return privateExponent;
    }
    
    public void setprivateExponent(ASN1Integer obj) {
        this.privateExponent = obj;
    }
    
    public ASN1Integer getprime1() {
        return prime1;
    }
    
    public void setprime1(ASN1Integer obj) {
        this.prime1 = obj;
    }
    
    public ASN1Integer getprime2() {
        return prime2;
    }
    
    public void setprime2(ASN1Integer obj) {
        this.prime2 = obj;
    }
    
    public ASN1Integer getexponent1() {
        return exponent1;
    }
    
    public void setexponent1(ASN1Integer obj) {
        this.exponent1 = obj;
    }
    
    public ASN1Integer getexponent2() {
        return exponent2;
    }
    
    public void setexponent2(ASN1Integer obj) {
        this.exponent2 = obj;
    }
    
    public ASN1Integer getcoefficient() {
        return coefficient;
    }
    
    public void setcoefficient(ASN1Integer obj) {
        this.coefficient = obj;
    }
    
    /**
     * Clears before re-adding, so the list always holds exactly the nine current fields in their
     * fixed order.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
    
    /**
     * Once the parent has parsed the data, each element is cast to its expected type. An element
     * of another type stops decoding with a ClassCastException, and any fields already assigned
     * stay changed. Example: the element at index 3 becomes privateExponent, which
     * getprivateExponent then returns.
     */
    public void decode(byte[] data) throws DecodeException {
        super.decode(data);
        
        this.setversion((Version) super.getElement(0));
        this.setmodulus((ASN1Integer) super.getElement(1));
        this.setpublicExponent((ASN1Integer) super.getElement(2));
        this.setprivateExponent((ASN1Integer) super.getElement(3));
        this.setprime1((ASN1Integer) super.getElement(4));
        this.setprime2((ASN1Integer) super.getElement(5));
        this.setexponent1((ASN1Integer) super.getElement(6));
        this.setexponent2((ASN1Integer) super.getElement(7));
        this.setcoefficient((ASN1Integer) super.getElement(8));
        // Rebuilds the element list from the fields just assigned, so later encoding and the
        // getters agree.
        this.commitElementUpdate();
    }
}
