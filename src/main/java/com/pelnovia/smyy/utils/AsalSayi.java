package com.pelnovia.smyy.utils;

import java.math.BigInteger;

/** probable prime found from a seed: the seed itself if prime, else the next probable prime above it */
public class AsalSayi {

    private BigInteger uretilenAsalSayi;

    public AsalSayi(BigInteger tohum) {
        try {
            // isProbablePrime tests the absolute value, so a seed like -7 comes back unchanged.
            // Other negative seeds make nextProbablePrime throw, and a null seed throws at once;
            // both leave null.
            uretilenAsalSayi = tohum.isProbablePrime(100) ? tohum : tohum.nextProbablePrime();
        } catch (Exception exc) {
            uretilenAsalSayi = null;
        }
    }

    /** null when no prime could be made from the seed */
    public BigInteger getUretilenAsalSayi() {
        return uretilenAsalSayi;
    }
}
