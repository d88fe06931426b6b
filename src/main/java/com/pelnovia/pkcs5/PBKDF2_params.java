/*
 * Models a four-element sequence: a Choice for the salt, an iteration count, an optional key
 * length and an optional algorithm identifier for the pseudorandom function. All four are created
 * and registered in the constructor. Setters change what the getters return, while the registered
 * elements remain the constructor's instances.
 */
package com.pelnovia.pkcs5;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

public class PBKDF2_params extends Sequence {
    private Choice salt;
    private ASN1Integer iterationCount;
    private ASN1Integer keyLength;        //OPTIONAL
    private AlgorithmIdentifier prf;

    public PBKDF2_params(String name) {
        super(name);
        salt = new Choice("salt");
        iterationCount = new ASN1Integer("iterationCount");
        keyLength = new ASN1Integer("keyLength");
        prf = new AlgorithmIdentifier("prf");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(salt);
        super.addElement(iterationCount);
        super.addElement(keyLength);
        // The optional flags are set only on the constructor's instances. An object passed to
        // setkeyLength or setprf keeps whatever flag it already had.
        keyLength.setOptional(true);
        // prf has a default value, so it may be absent and is marked optional.
        super.addElement(prf);
        prf.setOptional(true);
    }

    public Choice getsalt() {
        return salt;
    }

    public void setsalt(Choice salt) {
        this.salt = salt;
    }

    public ASN1Integer getiterationCount() {
        return iterationCount;
    }

    public void setiterationCount(ASN1Integer iterationCount) {
        this.iterationCount = iterationCount;
    }

    public ASN1Integer getkeyLength() {
        return keyLength;
    }

    public void setkeyLength(ASN1Integer keyLength) {
        this.keyLength = keyLength;
    }

    public AlgorithmIdentifier getprf() {
        return prf;
    }

    public void setprf(AlgorithmIdentifier prf) {
        this.prf = prf;
    }
}
