package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;

/**
 * This class creates an X509 OrganizationName ASN.1 PrintableString.
 *
 * @see PrintableString
 * @see X509Name
 */

public class OrganizationName extends com.pelnovia.asn1.PrintableString {
    // constructor

    public OrganizationName(String name) {
        // Plain PrintableString with this type name.
        super(name);
    }
}
