/*
 * Hashes the whole input with a fresh BouncyCastle WhirlpoolDigest on each call and returns its
 * 64-byte result.
 */
package com.pelnovia.smyy.utils;

import org.bouncycastle.crypto.digests.WhirlpoolDigest;

/** Whirlpool digest (BouncyCastle) */
public class Whirlpool {

    public byte[] digest(byte[] input) {
        WhirlpoolDigest wd = new WhirlpoolDigest();
        wd.update(input, 0, input.length);
        byte[] result = new byte[wd.getDigestSize()];
        wd.doFinal(result, 0);
        return result;
    }
}
