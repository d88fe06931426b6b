/*
 * Models a two-element sequence of an object identifier followed by an Any that carries explicit
 * [0] tagging. The tag settings live on the Any instance itself. After a setter replaces a field,
 * commitElementUpdate must run to rebuild the element list from the current fields and tag the new
 * value.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class CRLBag extends Sequence {
    private ObjectID crlId;
    private Any crlValue; //[0]

    public CRLBag(String name) {
        super(name);
        crlId = new ObjectID("crlId");
        crlValue = new Any("crlValue");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(crlId);
        super.addElement(crlValue);

        // explicit, context-specific [0]
        crlValue.setTaggingMethod(2);
        crlValue.setTagClass((byte) -128);
        crlValue.setTagNumber((byte) 0);
    }


    public ObjectID getcrlId() {
        return crlId;
    }

    public void setcrlId(ObjectID value) {
        this.crlId = value;
    }

    public Any getcrlValue() {
        return crlValue;
    }

    /**
     * Only the field is replaced; commitElementUpdate must follow before encoding.
     */
    public void setcrlValue(Any value) {
        this.crlValue = value;
    }

    /**
     * Clears before re-adding, because setUpElements appends and would otherwise leave a second
     * copy of each field in the list.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

}
