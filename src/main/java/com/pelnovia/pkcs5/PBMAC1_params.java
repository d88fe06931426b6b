/*
 * Models a two-element sequence of algorithm identifiers: the key derivation function followed by
 * the message authentication scheme. Both are registered at construction.
 */
package com.pelnovia.pkcs5;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

public class PBMAC1_params extends Sequence {
    private AlgorithmIdentifier keyDerivationFunc;
    private AlgorithmIdentifier messageAuthScheme;

    public PBMAC1_params(String name) {
        super(name);
        keyDerivationFunc = new AlgorithmIdentifier("keyDerivationFunc");
        messageAuthScheme = new AlgorithmIdentifier("messageAuthScheme");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(keyDerivationFunc);
        super.addElement(messageAuthScheme);
    }


    public AlgorithmIdentifier getkeyDerivationFunc() {
        return keyDerivationFunc;
    }

    /**
     * Swaps the field only. The element list still holds the instance added by setUpElements,
     * which runs only from the constructor.
     */
    public void setkeyDerivationFunc(AlgorithmIdentifier keyDerivationFunc) {
        this.keyDerivationFunc = keyDerivationFunc;
    }

    public AlgorithmIdentifier getmessageAuthScheme() {
        return messageAuthScheme;
    }

    public void setmessageAuthScheme(AlgorithmIdentifier messageAuthScheme) {
        this.messageAuthScheme = messageAuthScheme;
    }
}
