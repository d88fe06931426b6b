/*
 * Models a four-field ASN.1 sequence: an optional algorithm identifier that can default, followed
 * by three sequences of octet strings. setUpElements registers each field with the parent Sequence
 * in declaration order. Setters only swap the Java fields, and the parent's element list keeps
 * pointing at the earlier objects. Call commitElementUpdate after any setter; it clears the list
 * and registers the current fields again.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.AlgorithmIdentifier;

public class ATSHashIndex extends Sequence {

    //    hashIndAlgorithm AlgorithmIdentifier
//                    { { OtherHashAlgAndValue IDENTIFIED BY
//                                { id-aa-ets-archive-time-stamp-v3 } } } DEFAULT sha256,
    private AlgorithmIdentifier hashIndAlgorithm = new AlgorithmIdentifier("hashIndAlgorithm");

    //    certificatesHashIndex SEQUENCE OF OCTET STRING,
    private SequenceOf certificatesHashIndex = new SequenceOf("certificatesHashIndex", new OctetString());

    //                crlsHashIndex SEQUENCE OF OCTET STRING,
    private SequenceOf crlsHashIndex = new SequenceOf("crlsHashIndex", new OctetString());

    //                unsignedAttrsHashIndex SEQUENCE OF OCTET STRING }
    private SequenceOf unsignedAttrsHashIndex = new SequenceOf("unsignedAttrsHashIndex", new OctetString());


    public ATSHashIndex(String name) {
        super(name);
        setUpElements();
    }

    public ATSHashIndex() {
        super("default_ATSHashIndex");
        setUpElements();
    }

    /**
     * Marks the algorithm optional on every rebuild. It is flagged as defaulting only while its
     * algorithm value is still null, as on a fresh instance; once a value is set, this step leaves
     * the defaulting flag as it stands.
     */
    protected void setUpElements() {
        hashIndAlgorithm.setOptional(true);
        if (hashIndAlgorithm.getalgorithm().getValue() == null)
            hashIndAlgorithm.setDefaulting(true);
        super.addElement(hashIndAlgorithm);
        super.addElement(certificatesHashIndex);
        super.addElement(crlsHashIndex);
        super.addElement(unsignedAttrsHashIndex);
    }

    /**
     * Clearing first means re-running setUpElements registers each current field once, rather than
     * appending a second copy after the old entries.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    public AlgorithmIdentifier getHashIndAlgorithm() {
        return hashIndAlgorithm;
    }

    public void setHashIndAlgorithm(AlgorithmIdentifier hashIndAlgorithm) {
        // Matching the fixed OID string does not store the argument: it flags the field already
        // held as defaulting and keeps it. Any other value replaces the field. A null argument, or
        // one whose algorithm value is null, throws NullPointerException on this line.
        if (hashIndAlgorithm.getalgorithm().getValue().equals("2.16.840.1.101.3.4.2.1")) {
            this.hashIndAlgorithm.setDefaulting(true);
        } else {
            this.hashIndAlgorithm = hashIndAlgorithm;
        }
    }

    public SequenceOf getCertificatesHashIndex() {
        return certificatesHashIndex;
    }

    public void setCertificatesHashIndex(SequenceOf certificatesHashIndex) {
        this.certificatesHashIndex = certificatesHashIndex;
    }

    public SequenceOf getCrlsHashIndex() {
        return crlsHashIndex;
    }

    public void setCrlsHashIndex(SequenceOf crlsHashIndex) {
        this.crlsHashIndex = crlsHashIndex;
    }

    public SequenceOf getUnsignedAttrsHashIndex() {
        return unsignedAttrsHashIndex;
    }

    public void setUnsignedAttrsHashIndex(SequenceOf unsignedAttrsHashIndex) {
        this.unsignedAttrsHashIndex = unsignedAttrsHashIndex;
    }
}
