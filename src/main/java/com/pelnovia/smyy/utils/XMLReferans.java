/*
 * Base class holding the digest method and value texts shared by the certificate, CRL and OCSP
 * reference classes; both stay null until set.
 */
package com.pelnovia.smyy.utils;

/** the digest (DigestMethod/@Algorithm and DigestValue texts) every XAdES reference carries */
public abstract class XMLReferans {

    private String digestMethod;
    private String digestValue;

    public String getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(String digestMethod) {
        this.digestMethod = digestMethod;
    }

    public String getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(String digestValue) {
        this.digestValue = digestValue;
    }
}
