/*
 * Gives the shared attribute certificate type a class name in this package and a default element
 * name.
 */
package com.pelnovia.cms;

import com.pelnovia.attcerts.AttributeCertificate;

public class AttributeCertificateV2 extends AttributeCertificate {

    public AttributeCertificateV2() {
        super("default_AttributeCertificateV2");
    }

    public AttributeCertificateV2(String name) {
        super(name);
    }
}
