package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

/**
 * This class creates an X509 OrganizationalUnitNames ASN.1 Sequence Of
 * PrintableString.
 *
 * @see SequenceOf
 * @see X509Name
 */

public class OrganizationalUnitNames extends com.pelnovia.asn1.SequenceOf {
    // constructor

    public OrganizationalUnitNames(String name) {
        // Every element is an OrganizationalUnitName.
        super(name, new OrganizationalUnitName("OrganizationalUnitName"));
    }

}
