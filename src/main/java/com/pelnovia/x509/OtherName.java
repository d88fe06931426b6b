/*
 * Models a sequence of a type identifier and a value held as an Any, where the value is given
 * tagging method 2 and tag number 0. Setters only swap the fields; commitElementUpdate clears the
 * element list and runs setUpElements again.
 */
package com.pelnovia.x509;

/**
 * ::= SEQUENCE {
 * type-id OBJECT IDENTIFIER,
 * value [0] ANY DEFINED BY type-id }
 */

public class OtherName extends com.pelnovia.asn1.Sequence {
    // constructor

    public OtherName() {
        super("default_OtherName");
        setUpElements();
    }

    public OtherName(String name) {
        super(name);
        setUpElements();
    }

    private void setUpElements() {
        setForcedTagMethod(1);
        super.addElement(typeId);

        value.setTaggingMethod(2);
        value.setTagClass((byte) -128);
        value.setTagNumber(0);

        // The same tag settings are applied to the wrapped object when one is present, so they
        // also take effect after setNameValue and a commit. A null wrapped object is skipped.
        if (value.getGivenObject() != null) {
            value.getGivenObject().setTaggingMethod(2);
            value.getGivenObject().setTagClass((byte) -128);
            value.getGivenObject().setTagNumber(0);
        }
        super.addElement(value);
    }

    // getter

    public com.pelnovia.asn1.ObjectID getTypeId() {
        return typeId;
    }

    // setter

    public void setTypeId(com.pelnovia.asn1.ObjectID nameTypeId) {
        typeId = nameTypeId;
    }

    public com.pelnovia.asn1.Any getNameValue() {
        return value;
    }

    // setter

    public void setNameValue(com.pelnovia.asn1.Any nameValue) {
        value = nameValue;
    }

    public void commitElementUpdate()

    {
        super.clearElements();
        setUpElements();
    }

    // data
    private com.pelnovia.asn1.ObjectID typeId = new com.pelnovia.asn1.ObjectID("typeId");

    private com.pelnovia.asn1.Any value = new com.pelnovia.asn1.Any("value");
}
