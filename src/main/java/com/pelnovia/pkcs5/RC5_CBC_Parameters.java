/*
 * Models a four-element sequence of three integers (version, rounds and block size in bits)
 * followed by an IV octet string that may be absent. The elements are registered once in the
 * constructor, so the setters swap field references without touching the registered sequence.
 */
package com.pelnovia.pkcs5;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

public class RC5_CBC_Parameters extends Sequence {
    private ASN1Integer version;
    private ASN1Integer rounds;
    private ASN1Integer blockSizeInBits;
    private OctetString iv; // OPTIONAL

    public RC5_CBC_Parameters(String name) {
        super(name);
        version = new ASN1Integer("version");
        rounds = new ASN1Integer("rounds");
        blockSizeInBits = new ASN1Integer("blockSizeInBits");
        iv = new OctetString("iv");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(version);
        super.addElement(rounds);
        super.addElement(blockSizeInBits);
        super.addElement(iv);
        // Only the last element is optional, and the flag sits on the instance created in the
        // constructor.
        iv.setOptional(true);
    }

    public ASN1Integer getversion() {
        return version;
    }

    /**
     * Like every setter here, this changes only the field that the getter reads.
     */
    public void setversion(ASN1Integer version) {
        this.version = version;
    }

    public ASN1Integer getrounds() {
        return rounds;
    }

    public void setrounds(ASN1Integer rounds) {
        this.rounds = rounds;
    }

    public ASN1Integer getblockSizeInBits() {
        return blockSizeInBits;
    }

    public void setblockSizeInBits(ASN1Integer blockSizeInBits) {
        this.blockSizeInBits = blockSizeInBits;
    }

    public OctetString getiv() {
        return iv;
    }

    public void setiv(OctetString iv) {
        this.iv = iv;
    }

}
