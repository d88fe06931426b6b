/*
 * Models a three-element sequence: a DigestInfo, an octet string salt and an integer count that
 * may be omitted. setUpElements registers the fields in fixed order. Setters only swap the field
 * reference, so commitElementUpdate must follow to clear and re-register the elements.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.DigestInfo;

public class MacData extends Sequence {
    private DigestInfo mac;
    private OctetString macSalt;
    private ASN1Integer iterations;

    public MacData(String name) {
        super(name);
        mac = new DigestInfo("mac");
        macSalt = new OctetString("macSalt");
        iterations = new ASN1Integer("iterations");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(mac);
        super.addElement(macSalt);
        super.addElement(iterations);
        // iterations DEFAULT 1: absent in the encoding, read back as 1.
        iterations.setDefaultValue("1");
        // Reapplied on every commitElementUpdate, so an integer passed to setiterations gets the
        // same default and optional flag as the original.
        iterations.setOptional(true);
    }

    public DigestInfo getmac() {
        return mac;
    }

    public void setmac(DigestInfo value) {
        this.mac = value;
    }

    public OctetString getmacSalt() {
        return macSalt;
    }

    public void setmacSalt(OctetString value) {
        this.macSalt = value;
    }

    public ASN1Integer getiterations() {
        return iterations;
    }

    public void setiterations(ASN1Integer value) {
        this.iterations = value;
    }

    /**
     * The clear must come first; setUpElements only appends, so skipping it would leave the old
     * and new fields side by side.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

}
