/*
 * Models a sequence of a bag type identifier, an Any holding the bag content under explicit [0]
 * tagging, and an optional set of attributes. The tags are applied to the Any and, when present,
 * to the object it wraps. Setters only swap fields. commitElementUpdate rebuilds the three-element
 * list in order and reapplies the tags and the optional flag.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SetOf;

public class SafeBag extends Sequence {
    private ObjectID bagId;
    private Any bagValue;   //[0] 
    private SetOf bagAttributes; //OPTIONAL

    public SafeBag(String name) {
        super(name);
        bagId = new ObjectID("bagId");
        bagValue = new Any("bagValue");
        bagAttributes = new SetOf("bagAttributes");
        setUpElements();
    }

    private static final byte TAG_NUMBER = (byte) 0;

    protected void setUpElements() {
        super.addElement(bagId);
        super.addElement(bagValue);

        // explicit, context-specific [0]
        bagValue.setTaggingMethod(2);
        bagValue.setTagClass((byte) -128);
        bagValue.setTagNumber(TAG_NUMBER);
        // Only reached when the Any already wraps an object, so commitElementUpdate must run again
        // after the Any is filled.
        if (bagValue.getGivenObject() != null) {
            bagValue.getGivenObject().setTaggingMethod(2);
            bagValue.getGivenObject().setTagClass((byte) -128);
            bagValue.getGivenObject().setTagNumber(TAG_NUMBER);
        }

        // Added after the tagged value so the element order stays identifier, value, attributes.
        super.addElement(bagAttributes);
        bagAttributes.setOptional(true);
    }

    public ObjectID getbagId() {
        return bagId;
    }

    public void setbagId(ObjectID value) {
        this.bagId = value;
    }

    public Any getbagValue() {
        return bagValue;
    }

    public void setbagValue(Any value) {
        this.bagValue = value;
    }

    public SetOf getbagAttributes() {
        return bagAttributes;
    }

    public void setbagAttributes(SetOf value) {
        this.bagAttributes = value;
    }

    /**
     * Clearing first keeps the list at exactly three elements, holding the current fields.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

}
