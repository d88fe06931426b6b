/*
 * Models an RSA public key as a Sequence of two integers, the modulus and the public exponent.
 * decode has the parent parse the bytes, copies element 0 into modulus and element 1 into
 * publicExponent, and then commits. Setters alone do not change the element list until
 * commitElementUpdate is called.
 */
package com.pelnovia.pkcs1;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;

/**
 * This class provides object representations of PKCS1 RSAPublicKey
 * ASN1 objects.
 * <p/>
 * RSAPublicKey ::= SEQUENCE {
 *      modulus INTEGER, -- n
 *      publicExponent INTEGER -- e }
 */
public class RSAPublicKey extends Sequence {
    private ASN1Integer modulus = new ASN1Integer("modulus");
    private ASN1Integer publicExponent = new ASN1Integer("publicExponent");

    public RSAPublicKey(String title) {
        super(title);
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(this.modulus);
        super.addElement(this.publicExponent);
    }

    public ASN1Integer getmodulus() {
        return this.modulus;
    }

    public void setmodulus(ASN1Integer obj) {
        this.modulus = obj;
    }

    public ASN1Integer getpublicExponent() {
        return this.publicExponent;
    }

    public void setpublicExponent(ASN1Integer obj) {
        this.publicExponent = obj;
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    /**
     * The casts assume the parsed sequence holds ASN1Integer elements at positions 0 and 1. Any
     * other type raises ClassCastException before the commit runs, which can leave modulus already
     * replaced.
     */
    public void decode(byte[] data) throws DecodeException {
        super.decode(data);

        this.setmodulus((ASN1Integer) super.getElement(0));
        this.setpublicExponent((ASN1Integer) super.getElement(1));
        this.commitElementUpdate();
    }
}
