/*
 * Models one S/MIME capability as an ASN.1 SEQUENCE of an algorithm OBJECT IDENTIFIER followed by
 * optional ANY parameters. setUpElements registers the two fields in that order. After decode or a
 * setter, commitElementUpdate clears and re-adds them, so the sequence always encodes the objects
 * the fields currently hold.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class SMIMECapability extends Sequence {
    private ObjectID capabilityID;
    private Any parameters;

    /**
     * These OID strings are what SMIMECapabilitiesExtension compares against to print algorithm
     * names.
     */
    public static final String RC2_CBC_OID = "1.2.840.113549.3.2";
    public static final String RC4_CBC_OID = "1.2.840.113549.3.4";
    public static final String DES_CBC_OID = "1.3.14.3.2.7";
    public static final String DES_EDE3_CBC_OID = "1.2.840.113549.3.7";

    public SMIMECapability() {
        this("defaultSMIMECapability");
    }
    public SMIMECapability(String name) {
        super(name);
        capabilityID = new ObjectID("algorithm");
        parameters = new Any("parameters");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(capabilityID);
        super.addElement(parameters);
        // Marking parameters optional lets a capability with only an algorithm OID decode and
        // encode without the second element.
        parameters.setOptional(true);
    }

    public ObjectID getCapabilityID() {
        return capabilityID;
    }

    /**
     * Only swaps the field. Call commitElementUpdate afterwards, or the sequence keeps encoding
     * the previous object.
     */
    public void setCapabilityID(ObjectID value) {
        this.capabilityID = value;
    }

    public Any getParameters() {
        return parameters;
    }

    public void setParameters(Any value) {
        this.parameters = value;
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    /**
     * After the superclass decode fills the element list, elements 0 and 1 are copied back into
     * the fields, and the list is then rebuilt from those fields.
     */
    public void decode(byte[] input) throws DecodeException {
        super.decode(input);
        this.setCapabilityID((ObjectID) super.getElement(0));
        this.setParameters((Any) super.getElement(1));
        commitElementUpdate();
    }
}
