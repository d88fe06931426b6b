/*
 * Wraps an integer for the attribute certificate version and passes the element name through to
 * the parent.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.ASN1Integer;

/***
 *  AttCertVersion ::= INTEGER { v1(0), v2(1) }
 */
public class AttCertVersionV1 extends ASN1Integer {

    public AttCertVersionV1(String name) {
        super(name);
    }

    public AttCertVersionV1() {
        super("default_AttCertVersionV1");
    }
}
