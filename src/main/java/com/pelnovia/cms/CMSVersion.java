/*
 * Names an integer as the version field, as EnvelopedData uses it.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.ASN1Integer;

public class CMSVersion extends ASN1Integer {

    public CMSVersion(String name) {
        super(name);
    }

    public CMSVersion() {
        super("default_CMSVersion");
    }
}
