/*
 * Models a sequence of a secret type identifier and an Any that carries the secret under explicit
 * [0] tagging. The tag is set on the Any only at construction.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class SecretBag extends Sequence {
    private ObjectID secretTypeId;
    private Any secretValue; //[0]

    public SecretBag(String name) {
        super(name);
        secretTypeId = new ObjectID("secretTypeId");
        secretValue = new Any("secretValue");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(secretTypeId);
        super.addElement(secretValue);

        // explicit, context-specific [0]
        secretValue.setTaggingMethod(2);
        secretValue.setTagClass((byte) -128);
        secretValue.setTagNumber((byte) 0);
    }


    public ObjectID getsecretTypeId() {
        return secretTypeId;
    }

    public void setsecretTypeId(ObjectID value) {
        this.secretTypeId = value;
    }

    public Any getsecretValue() {
        return secretValue;
    }

    /**
     * Replaces the field alone, so a new Any passed here is neither registered in the element list
     * nor given the [0] tag settings.
     */
    public void setsecretValue(Any value) {
        this.secretValue = value;
    }

}
