/*
 * Holds a set of revocation lists built from a CertificateList template, and yields null instead
 * of encoded bytes when the set is empty.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.CertificateList;

import java.util.Vector;

public class CertificateRevocationLists extends SetOf {

    public CertificateRevocationLists() {
        super("default_CRLs", new CertificateList("default_CRL"));
    }

    public CertificateRevocationLists(String name) {
        super(name, new CertificateList("default_CRL"));
    }

    public byte[] getEncoded() {

        // The parent's value is cast to Vector. When it has no entries this returns null, so
        // callers must handle a null result.
        if (((Vector) super.getValue()).size() == 0)
            return null;
        else
            return super.getEncoded();
    }
}
