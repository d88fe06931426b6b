/*
 * Models a choice between a direct LogotypeData and an indirect LogotypeReference, tagged with
 * numbers 0 and 1 in the element list. Each setter replaces one alternative, rebuilds the list so
 * the new object is tagged, and selects it as the value.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;

/**
 * This class creates an X509 LogotypeInfo ASN.1 Choice.
 *
 * @see Choice
 * @see X509Name
 */

public class LogotypeInfo extends com.pelnovia.asn1.Choice {
    // constructors

    public LogotypeInfo() {
        this("defaultLogotypeInfo");
    }

    public LogotypeInfo(String name) {
        super(name);
        setUpElements();
    }

    protected void setUpElements() {
        setForcedTagMethod(1);
        super.addElement(direct);
        direct.setTaggingMethod(1);
        direct.setTagClass((byte) -128);
        direct.setTagNumber(0);

        super.addElement(indirect);
        indirect.setTaggingMethod(1);
        indirect.setTagClass((byte) -128);
        indirect.setTagNumber(1);

    }

    /**
     * Clears and rebuilds so that the listed alternative is the new object, with tag 0 applied to
     * it again.
     */
    public void setDirect(LogotypeData d) {
        direct = d;
        super.clearElements();
        setUpElements();
        super.setValue(direct);
    }

    public void setIndirect(LogotypeReference i) {
        indirect = i;
        super.clearElements();
        setUpElements();
        super.setValue(indirect);
    }

    // data

    private LogotypeData direct = new LogotypeData("direct");

    private LogotypeReference indirect = new LogotypeReference("indirect");

}
