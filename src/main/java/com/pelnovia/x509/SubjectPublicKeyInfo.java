/*
 * Models the subject public key info SEQUENCE: an AlgorithmIdentifier followed by a BIT STRING
 * holding the key. setUpElements registers the two fields in that order. decode copies the decoded
 * elements back into the fields, and commitElementUpdate clears and re-adds them so changes made
 * through the setters reach encoding.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;

public class SubjectPublicKeyInfo extends Sequence {
    private AlgorithmIdentifier algorithm;
    private BitString subjectPublicKey;

    public SubjectPublicKeyInfo(String name) {
        super(name);
        algorithm = new AlgorithmIdentifier("algorithm");
        subjectPublicKey = new BitString("subjectPublicKey");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(algorithm);
        super.addElement(subjectPublicKey);
    }

    public AlgorithmIdentifier getalgorithm() {
        return algorithm;
    }

    /**
     * Setters only replace the field. Call commitElementUpdate afterwards, or the sequence keeps
     * the old element.
     */
    public void setalgorithm(AlgorithmIdentifier value) {
        this.algorithm = value;
    }

    public BitString getsubjectPublicKey() {
        return subjectPublicKey;
    }

    public void setsubjectPublicKey(BitString value) {
        this.subjectPublicKey = value;
    }

    public void decode(byte[] input) throws DecodeException {
        super.decode(input);
        // Element positions follow setUpElements: 0 is the algorithm and 1 is the key bits.
        this.setalgorithm((AlgorithmIdentifier) super.getElement(0));
        this.setsubjectPublicKey((BitString) super.getElement(1));
        commitElementUpdate();
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
