/*
 * Models a set holding a printable string and a teletex string, both marked optional, so either
 * may be absent. The set is built once, in the constructor, from the field objects.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Set;

/**
 * This class creates an X509 PDSParameter ASN.1 Set.
 *
 * @see Set
 * @see X509Name
 */

public class PDSParameter extends com.pelnovia.asn1.Set {
    // constructor

    public PDSParameter(String name) {
        super(name);
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(printable_string);
        printable_string.setOptional(true);
        super.addElement(teletex_string);
        teletex_string.setOptional(true);
    }

    // data
    private com.pelnovia.asn1.PrintableString printable_string = new com.pelnovia.asn1.PrintableString("printable_string");

    private com.pelnovia.asn1.TeletexString teletex_string = new com.pelnovia.asn1.TeletexString("teletex_string");
}
