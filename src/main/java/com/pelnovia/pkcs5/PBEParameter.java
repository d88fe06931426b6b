package com.pelnovia.pkcs5;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

/**
 * PBE parameters: salt then iteration count.
 */
public class PBEParameter extends Sequence {
    private OctetString salt;
    private ASN1Integer iterationCount;

    /**
     *  Constructs PBEParameter with the given name
     *  @param name for this element
     */

    public PBEParameter(String name) {
        super(name);
        salt = new OctetString("salt");
        iterationCount = new ASN1Integer("iterationCount");
        setUpElements();
    }

    /**
     *  Constructs PBEParameter with name = "PBEParameter"
     */


    public PBEParameter() {
        this("PBEParameter");
    }


    /**
     *  Sets up the sequence elements. We have only two. One is salt,  the other is iteration count.
     */
    protected void setUpElements() {
        super.addElement(salt);
        super.addElement(iterationCount);
    }

    public OctetString getsalt() {
        return salt;
    }

    public void setsalt(OctetString salt) {
        this.salt = salt;
    }

    public ASN1Integer getiterationCount() {
        return iterationCount;
    }

    public void setiterationCount(ASN1Integer iterationCount) {
        this.iterationCount = iterationCount;
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    @Override
    public void decode(byte[] value) throws DecodeException {
        super.decode(value);
        this.setsalt((OctetString) super.getElement(0));
        this.setiterationCount((ASN1Integer) super.getElement(1));
        this.commitElementUpdate();
    }
}
