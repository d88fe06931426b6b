package com.pelnovia.x509;

/**
 * This class creates an X509 PDSName ASN.1 PrintableString.
 *
 * @see X509Name
 */

public class PDSName extends com.pelnovia.asn1.PrintableString {
    // constructor

    public PDSName(String name) {
        // Plain PrintableString under this name.
        super(name);
    }

}
