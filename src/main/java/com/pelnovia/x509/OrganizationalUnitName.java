package com.pelnovia.x509;

import com.pelnovia.asn1.PrintableString;

/**
 * This class creates an X509 OrganizationalUnitName ASN.1 PrintableString.
 *
 * @see PrintableString
 * @see X509Name
 */

public class OrganizationalUnitName extends com.pelnovia.asn1.PrintableString {

    // constructor

    public OrganizationalUnitName(String name) {
        // Plain PrintableString used as the element type of OrganizationalUnitNames.
        super(name);
    }

}
