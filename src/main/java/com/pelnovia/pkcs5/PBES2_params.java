/*
 * Models a two-element sequence of algorithm identifiers: the key derivation function first, then
 * the encryption scheme. Both are registered in that order when the object is built.
 */
package com.pelnovia.pkcs5;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

public class PBES2_params extends Sequence {
    private AlgorithmIdentifier keyDerivationFunc;
    private AlgorithmIdentifier encryptionScheme;

    public PBES2_params(String name) {
        super(name);
        keyDerivationFunc = new AlgorithmIdentifier("keyDerivationFunc");
        encryptionScheme = new AlgorithmIdentifier("encryptionScheme");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(keyDerivationFunc);
        super.addElement(encryptionScheme);
    }

    public AlgorithmIdentifier getkeyDerivationFunc() {
        return keyDerivationFunc;
    }

    /**
     * Only the field reference changes. The elements registered in the constructor stay in place,
     * so after this call the getters and the sequence contents can differ.
     */
    public void setkeyDerivationFunc(AlgorithmIdentifier value) {
        this.keyDerivationFunc = value;
    }

    public AlgorithmIdentifier getencryptionScheme() {
        return encryptionScheme;
    }

    public void setencryptionScheme(AlgorithmIdentifier value) {
        this.encryptionScheme = value;
    }

}
