package com.pelnovia.smyy.utils;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

/** an RSA private key with no key material; fills the key slot of DOMSignContext while the card or HSM signs */
public class EmptyRSAPrivateKey implements RSAPrivateKey {

    /**
     * Holds no material: exponent, modulus, format and encoding are all null, and only
     * getAlgorithm answers.
     */
    public BigInteger getPrivateExponent() {
        return null;
    }

    public BigInteger getModulus() {
        return null;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
