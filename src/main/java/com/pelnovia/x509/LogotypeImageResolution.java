/*
 * Models a choice between two integer alternatives, numBits and tableSize, each tagged with its
 * own number (1 and 2) when the element list is built. Each setter swaps in a new integer,
 * rebuilds the element list so the new object carries the tags, and then selects it as the chosen
 * value.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;

/**
 * This class creates an X509 LogotypeImageResolution ASN.1 Choice.
 *
 * @see Choice
 * @see X509Name
 */

public class LogotypeImageResolution extends com.pelnovia.asn1.Choice {
    // constructors

    public LogotypeImageResolution() {
        this("defaultLogotypeImageResolution");
    }

    public LogotypeImageResolution(String name) {
        super(name);
        setUpElements();
    }

    protected void setUpElements() {
        setForcedTagMethod(1);
        super.addElement(numBits);
        numBits.setTaggingMethod(1);
        numBits.setTagClass((byte) -128);
        numBits.setTagNumber(1);

        super.addElement(tableSize);
        tableSize.setTaggingMethod(1);
        tableSize.setTagClass((byte) -128);
        tableSize.setTagNumber(2);

    }

    /**
     * The last setter called decides which alternative is selected.
     */
    public void setNumBits(com.pelnovia.asn1.ASN1Integer numbits) {
        numBits = numbits;
        super.clearElements();
        setUpElements();
        super.setValue(numBits);
    }

    public void setTableSize(com.pelnovia.asn1.ASN1Integer tablesize) {
        tableSize = tablesize;
        super.clearElements();
        setUpElements();
        super.setValue(tableSize);
    }

    // data

    private com.pelnovia.asn1.ASN1Integer numBits = new com.pelnovia.asn1.ASN1Integer("numBits");

    private com.pelnovia.asn1.ASN1Integer tableSize = new com.pelnovia.asn1.ASN1Integer("tableSize");

}
