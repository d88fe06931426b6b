/*
 * Models a sequence-of type whose elements take the form of a ContentInfo, which is passed to the
 * parent as the template.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.pkcs7.ContentInfo;

public class AuthenticatedSafe extends  SequenceOf {
    public AuthenticatedSafe(String name) {
        super(name, new ContentInfo("ContentInfo"));
    }
}
