/*
 * A sequence of CommitmentTypeQualifier entries that returns null from getEncoded when empty. It
 * fills the optional field of CommitmentTypeIndication.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class CommitmentTypeQualifiers extends SequenceOf {

    public CommitmentTypeQualifiers() {
        super("default_CommitmentTypeQualifiers", new CommitmentTypeQualifier());
    }

    public CommitmentTypeQualifiers(String name) {
        super(name, new CommitmentTypeQualifier());
    }

    public byte[] getEncoded() {

        // The cast relies on the parent's value being a Vector.
        if (((Vector) super.getValue()).size() == 0)
            return null;
        else
            return super.getEncoded();
    }

}
