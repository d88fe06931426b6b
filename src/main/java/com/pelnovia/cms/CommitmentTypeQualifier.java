/*
 * Models a qualifier as an object identifier followed by an optional value of any type, registered
 * with the parent Sequence in that order. The identifier is registered under the name
 * "qualifierID". Either field replaced through a setter must be registered again by
 * commitElementUpdate.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class CommitmentTypeQualifier extends Sequence {
//    CommitmentTypeQualifier ::= SEQUENCE {
//      commitmentTypeIdentifier  CommitmentTypeIdentifier,
//      qualifier          ANY DEFINED BY commitmentTypeIdentifier OPTIONAL }


    private ObjectID qualifierID = new ObjectID("qualifierID");
    private Any qualifier = new Any("qualifier");

    public CommitmentTypeQualifier() {
        super("default_CommitmentTypeQualifier");
        setUpElements();
    }

    public CommitmentTypeQualifier(String name) {
        super(name);
        setUpElements();
    }

    /**
     * Nothing here ties the Any's contents to the identifier. Marking it optional lets the
     * sequence carry only the identifier.
     */
    protected void setUpElements() {
        super.addElement(qualifierID);
        super.addElement(qualifier);
        qualifier.setOptional(true);
    }

    public void setQualifierID(ObjectID qualifierID) {
        this.qualifierID = qualifierID;
    }

    public ObjectID getQualifierID() {
        return qualifierID;
    }

    public void setQualifier(Any qualifier) {
        this.qualifier = qualifier;
    }

    public Any getQualifier() {
        return qualifier;
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
