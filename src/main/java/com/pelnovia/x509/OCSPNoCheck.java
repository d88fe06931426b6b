/*
 * Builds an extension whose value is the encoding of an ASN.1 NULL, with a fixed id and a
 * caller-chosen critical flag, and commits the elements at the end of construction. decodeExtVal
 * only tries to parse the bytes as a NULL; it keeps nothing and ignores any decode error. The
 * titles and explanations are fixed strings.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Null;

/**
 * <pre>
 * id-pkix-ocsp OBJECT IDENTIFIER ::= { id-ad-ocsp }
 * id-ad-ocsp OBJECT IDENTIFIER ::= { id-ad 1 }
 * id-ad OBJECT IDENTIFIER ::= { id-pkix 48 }
 * id-pkix OBJECT IDENTIFIER ::= { iso(1) identified-organization(3)
 * dod(6) internet(1) security(5) mechanisms(5) pkix(7) }
 * </pre>
 * <pre>
 * OCSPNoCheck ::= NULL
 * </pre>
 */

public class OCSPNoCheck extends Extension {


    public static final String EXT_OBJ_ID = "1.3.6.1.5.5.7.48.1.5";


    // constructors
    public OCSPNoCheck(String name, boolean crit) {
        super(name);
        Null nullContent = new Null();


        com.pelnovia.asn1.ObjectID ocspNoCheckObjId = new com.pelnovia.asn1.ObjectID("keyUsage");
        ocspNoCheckObjId.setValue(EXT_OBJ_ID);
        this.setextnID(ocspNoCheckObjId);

        com.pelnovia.asn1.ASN1Boolean crit0 = new com.pelnovia.asn1.ASN1Boolean("critical", Boolean.valueOf(crit));
        this.setcritical(crit0);

        // The value carries no data: the octet string wraps only the NULL's encoding.
        byte[] octBytes = nullContent.getEncoded();
        com.pelnovia.asn1.OctetString extOcts = new com.pelnovia.asn1.OctetString("extKeyUsage");
        extOcts.setValue(octBytes);
        this.setextnValue(extOcts);
        this.commitElementUpdate();
    }

    public OCSPNoCheck() {
        this("defaultOCSPNoCheck", false);
    }


    /**
     * The parsed object is local and is discarded, so the extension value and the other fields
     * stay as they were.
     */
    public void decodeExtVal(byte[] extValBytes) {
        try {
            Null nullContent = new Null();
            nullContent.decode(extValBytes);
        } catch (Exception exc) {
        }
    }


    @Override
    public String getExtensionTitle() {
        return "OCSP No Check";
    }

    @Override
    public String getTurkishExtensionTitle() {
        return "OCSP Kontrol\u00fcne Tabi De\u011fil";
    }

    @Override
    public String getExplanation() {
        return "OCSP No Check";
    }

    @Override
    public String getTurkishExplanation() {
        return "OCSP Kontrol\u00fcne Tabi De\u011fil";
    }
}
