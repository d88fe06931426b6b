/*
 * Returns the SHA-224 digest, 28 bytes, of the whole input through MessageDigest.
 */
package com.pelnovia.smyy.utils;

import java.security.MessageDigest;

/** SHA-224 digest */
public class SHA224 {

    public byte[] digest(byte[] input) throws Exception {
        return MessageDigest.getInstance("SHA-224").digest(input);
    }
}
