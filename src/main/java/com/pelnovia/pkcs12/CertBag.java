/*
 * Models a sequence of a certificate type identifier and an Any that holds the value under
 * explicit [0] tagging. The tag is also copied onto the object wrapped inside the Any when one
 * exists. Setters only swap fields, and commitElementUpdate rebuilds the element list and
 * reapplies the tags.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class CertBag extends Sequence {
    private ObjectID certId;
    private Any certValue; //[0]

    public CertBag(String name) {
        super(name);
        certId = new ObjectID("certId");
        certValue = new Any("certValue");
        setUpElements();
    }

    private static final byte TAG_NUMBER = (byte) 0;

    protected void setUpElements() {
        super.addElement(certId);
        super.addElement(certValue);

        // explicit, context-specific [0]
        certValue.setTaggingMethod(2);
        certValue.setTagClass((byte) -128);
        certValue.setTagNumber(TAG_NUMBER);
        // Only runs when the Any already wraps an object, so after filling the Any,
        // commitElementUpdate must run again for its contents to carry [0].
        if (certValue.getGivenObject() != null) {
            certValue.getGivenObject().setTaggingMethod(2);
            certValue.getGivenObject().setTagClass((byte) -128);
            certValue.getGivenObject().setTagNumber(TAG_NUMBER);
        }
    }

    public ObjectID getcertId() {
        return certId;
    }

    public void setcertId(ObjectID value) {
        this.certId = value;
    }

    public Any getcertValue() {
        return certValue;
    }

    public void setcertValue(Any value) {
        this.certValue = value;
    }

    /**
     * Clearing first keeps the list at exactly two elements, holding the current field objects.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
