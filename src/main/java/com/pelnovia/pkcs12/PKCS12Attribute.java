/*
 * Models a sequence of an attribute identifier and a set of values, which setUpElements registers
 * in that order at construction.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SetOf;

public class PKCS12Attribute extends Sequence {
    private ObjectID attrId;
    private SetOf attrValues;

    public PKCS12Attribute(String name) {
        super(name);
        attrId = new ObjectID("attrId");
        attrValues = new SetOf("attrValues");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(attrId);
        super.addElement(attrValues);
    }

    public ObjectID getattrId() {
        return attrId;
    }

    /**
     * Replaces only the field; the sequence elements still hold the instance registered in the
     * constructor.
     */
    public void setattrId(ObjectID value) {
        this.attrId = value;
    }

    public SetOf getattrValues() {
        return attrValues;
    }

    /**
     * Same as setattrId: the registered SetOf stays the one created in the constructor.
     */
    public void setattrValues(SetOf value) {
        this.attrValues = value;
    }

}
