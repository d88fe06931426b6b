/*
 * A ContentInfo with a fixed element name and a public OID constant that this class does not use
 * itself.
 */
package com.pelnovia.cms;

import com.pelnovia.pkcs7.ContentInfo;

public class ContentTimeStamp extends ContentInfo {

    public static final String ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.20";

    public ContentTimeStamp() {
        super("default_contentTimeStamp");
    }
}
