/*
 * A set of CertificateChoices entries whose getEncoded gives null while the set holds no entries.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;

import java.util.Vector;

public class CertificateSet extends SetOf {

    public CertificateSet(String name) {
        super(name, new CertificateChoices());
    }

    public CertificateSet() {
        super("default_CertificateSet", new CertificateChoices());
    }

    public byte[] getEncoded() {
        // Any other count is left to the parent SetOf to encode.
        if (((Vector) super.getValue()).size() == 0)
            return null;
        else
            return super.getEncoded();
    }
}
