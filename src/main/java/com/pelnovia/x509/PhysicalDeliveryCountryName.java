package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;

/**
 * This class creates an X509 PhysicalDeliveryCountryName ASN.1 Choice.
 *
 * @see Choice
 * @see X509Name
 */

public class PhysicalDeliveryCountryName extends com.pelnovia.asn1.Choice {
    // constructor

    public PhysicalDeliveryCountryName(String name) {
        super(name);
        setUpElements();
    }

    /**
     * Alternatives are untagged, so they are told apart by their universal string types.
     */
    protected void setUpElements() {
        super.addElement(x121_dcc_code);
        super.addElement(iso_3166_alpha2_code);
    }

    // data
    private com.pelnovia.asn1.NumericString x121_dcc_code = new com.pelnovia.asn1.NumericString("x121_dcc_code");

    private com.pelnovia.asn1.PrintableString iso_3166_alpha2_code = new com.pelnovia.asn1.PrintableString("iso_3166_alpha2_code");

}
