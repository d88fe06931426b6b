/*
 * Holds a two-element sequence: a list of HashAlgAndValue entries followed by a list of IA5String
 * URIs. Setters only swap the field objects. commitElementUpdate clears the element list and
 * re-adds the current fields, so it must follow any setter whose change should appear in the
 * sequence. decode lets the base class parse the DER, copies the two parsed elements back into the
 * fields and rebuilds the list.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

/**
 * This class creates an X509 LogotypeReference ASN.1
 * Sequence.
 * <p>
 * LogotypeReference ::= SEQUENCE {
 * refStructHash SEQUENCE OF HashAlgAndValue,
 * refStructURI SEQUENCE OF IA5String }
 * </p>
 *
 * @see Sequence
 * @see X509Name
 * @see HashAlgAndValue
 */

public class LogotypeReference extends Sequence {
    // constructors

    public LogotypeReference() {
        this("defaultLogotypeReference");
    }

    public LogotypeReference(String name) {
        super(name);
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(refStructHash);
        super.addElement(refStructURI);
    }

    // getter

    public com.pelnovia.asn1.SequenceOf getRefStructHash() {
        return refStructHash;
    }

    public com.pelnovia.asn1.SequenceOf getRefStructURI() {
        return refStructURI;
    }

    // setter

    public void setRefStructHash(com.pelnovia.asn1.SequenceOf refStructHash) {
        this.refStructHash = refStructHash;
    }

    public void setRefStructURI(com.pelnovia.asn1.SequenceOf refStructURI) {
        this.refStructURI = refStructURI;
    }

    public void commitElementUpdate()

    {
        super.clearElements();
        setUpElements();
    }

    @Override
    public void decode(byte[] der) throws com.pelnovia.asn1.DecodeException {
        super.decode(der);

        // Indices follow the order in setUpElements: 0 is the hash list and 1 is the URI list. The
        // casts assume the parsed elements keep those types.
        setRefStructHash((com.pelnovia.asn1.SequenceOf) super.getElement(0));
        setRefStructURI((com.pelnovia.asn1.SequenceOf) super.getElement(1));

        commitElementUpdate();
    }

    // data

    private com.pelnovia.asn1.SequenceOf refStructHash = new com.pelnovia.asn1.SequenceOf("refStructHash", new HashAlgAndValue());

    private com.pelnovia.asn1.SequenceOf refStructURI = new com.pelnovia.asn1.SequenceOf("refStructURI", new com.pelnovia.asn1.IA5String("refURI"));

}
