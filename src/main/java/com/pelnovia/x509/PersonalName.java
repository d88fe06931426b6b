/*
 * Models a set of four printable strings: a required surname plus an optional given name, initials
 * and generation qualifier. Each string gets tagging method 1, tag class -128 and a tag number
 * from 0 to 3 in the order added, so every member has a distinct tag.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Set;

/**
 * This class creates an X509 PersonalName ASN.1 Set.
 *
 * @see Set
 * @see X509Name
 */

public class PersonalName extends com.pelnovia.asn1.Set {
    // constructor

    public PersonalName(String name) {
        super(name);
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(surname);
        // Distinct tag numbers matter in a set, whose members carry no fixed position: the tag
        // tells them apart when optional members are missing.
        surname.setTaggingMethod(1);
        surname.setTagClass((byte) -128);
        surname.setTagNumber(0);
        super.addElement(given_name);
        given_name.setOptional(true);
        given_name.setTaggingMethod(1);
        given_name.setTagClass((byte) -128);
        given_name.setTagNumber(1);
        super.addElement(initials);
        initials.setOptional(true);
        initials.setTaggingMethod(1);
        initials.setTagClass((byte) -128);
        initials.setTagNumber(2);
        super.addElement(generation_qualifier);
        generation_qualifier.setOptional(true);
        generation_qualifier.setTaggingMethod(1);
        generation_qualifier.setTagClass((byte) -128);
        generation_qualifier.setTagNumber(3);
    }

    // data
    private com.pelnovia.asn1.PrintableString surname = new com.pelnovia.asn1.PrintableString("surname");

    private com.pelnovia.asn1.PrintableString given_name = new com.pelnovia.asn1.PrintableString("given_name");

    private com.pelnovia.asn1.PrintableString initials = new com.pelnovia.asn1.PrintableString("initials");

    private com.pelnovia.asn1.PrintableString generation_qualifier = new com.pelnovia.asn1.PrintableString("generation_qualifier");

}
