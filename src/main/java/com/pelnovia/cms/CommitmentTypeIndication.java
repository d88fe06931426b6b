/*
 * Models a two-field Sequence: an object identifier and an optional list of qualifiers, registered
 * in that order. The public OID string constant is not used inside this class. Setters swap only
 * the Java fields, and commitElementUpdate registers the current fields again, so it must follow
 * any setter.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class CommitmentTypeIndication extends Sequence {

    public static final String ATTRIBUTE_OBJ_ID = "1.2.840.113549.1.9.16.2.16";
//    CommitmentTypeIndication ::= SEQUENCE {
//      commitmentTypeId  ObjectIdentifier,
//      commitmentTypeQualifiers     SEQUENCE SIZE (1..MAX) OF CommitmentTypeQualifier OPTIONAL }

    private ObjectID commitmentTypeId = new ObjectID("commitmentTypeId");
    private CommitmentTypeQualifiers commitmentTypeQualifiers = new CommitmentTypeQualifiers("commitmentTypeQualifiers");

    public CommitmentTypeIndication() {
        super("default_CommitmentTypeIndication");
        setUpElements();
    }

    public CommitmentTypeIndication(String name) {
        super(name);
        setUpElements();
    }

    /**
     * The qualifier list is marked optional after it is added. Both steps act on the same object,
     * so that order does not change which object is flagged. An empty qualifier list returns null
     * from its own getEncoded.
     */
    protected void setUpElements() {
        super.addElement(commitmentTypeId);
        super.addElement(commitmentTypeQualifiers);
        commitmentTypeQualifiers.setOptional(true);
    }

    public void setCommitmentTypeId(ObjectID commitmentTypeId) {
        this.commitmentTypeId = commitmentTypeId;
    }

    public ObjectID getCommitmentTypeId() {
        return commitmentTypeId;
    }

    public void setCommitmentTypeQualifiers(CommitmentTypeQualifiers commitmentTypeQualifiers) {
        this.commitmentTypeQualifiers = commitmentTypeQualifiers;
    }

    public CommitmentTypeQualifiers getCommitmentTypeQualifiers() {
        return commitmentTypeQualifiers;
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
