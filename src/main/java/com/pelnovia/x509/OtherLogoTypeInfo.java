/*
 * Holds a two-element sequence: a logotype type identifier followed by a LogotypeInfo choice.
 * Setters swap the fields, and commitElementUpdate clears the element list and re-adds them.
 * decode lets the base class parse the DER, then copies elements 0 and 1 back into the fields and
 * commits.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

/**
 * This class creates an X509 OtherLogoTypeInfo ASN.1 Sequence.
 * <p>
 * OtherLogoTypeInfo ::= SEQUENCE {
 * logotypeType OBJECT IDENTIFIER
 * info LogotypeInfo }
 * </p>
 *
 * @see Sequence
 * @see X509Name
 * @see LogotypeInfo
 */

public class OtherLogoTypeInfo extends com.pelnovia.asn1.Sequence {
    // constructors

    public OtherLogoTypeInfo() {
        this("defaultOtherLogoTypeInfo");
    }

    public OtherLogoTypeInfo(String name) {
        super(name);
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(logotypeType);
        super.addElement(info);
    }

    // getter

    public LogotypeInfo getInfo() {
        return info;
    }

    public com.pelnovia.asn1.ObjectID getLogotypeType() {
        return logotypeType;
    }

    // setter

    public void setInfo(LogotypeInfo info) {
        this.info = info;
    }

    public void setLogotypeType(com.pelnovia.asn1.ObjectID logotypeType) {
        this.logotypeType = logotypeType;
    }

    public void commitElementUpdate()

    {
        super.clearElements();
        setUpElements();
    }

    @Override
    public void decode(byte[] der) throws com.pelnovia.asn1.DecodeException {
        super.decode(der);

        // Setting the fields before commitElementUpdate matters: the rebuild adds whatever the
        // fields hold, so the parsed objects replace the defaults in the element list.
        setLogotypeType((com.pelnovia.asn1.ObjectID) super.getElement(0));
        setInfo((LogotypeInfo) super.getElement(1));

        commitElementUpdate();
    }

    // data

    private com.pelnovia.asn1.ObjectID logotypeType = new com.pelnovia.asn1.ObjectID("logotypeType");

    private LogotypeInfo info = new LogotypeInfo("info");

}
