package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

/**
 * This class creates an X509 NoticeReference ASN.1 Sequence.
 * <p>
 * NoticeReference ::= SEQUENCE {
 * organization DisplayText,
 * noticeNumbers SEQUENCE OF ASN1Integer }
 * </p>
 *
 * @see Sequence
 * @see X509Name
 * @see DisplayText
 */

public class NoticeReference extends com.pelnovia.asn1.Sequence {
    // constructor

    public NoticeReference() {
        super("default_NoticeReference");
        setUpElements();
    }

    public NoticeReference(String name) {
        super(name);
        setUpElements();
    }

    /**
     * Both components are optional, so an empty NoticeReference can be encoded.
     */
    private void setUpElements() {
        super.addElement(organization);
        organization.setOptional(true);
        super.addElement(noticeNumbers);
        noticeNumbers.setOptional(true);
    }

    // setter

    public void setOrganization(DisplayText value) {
        organization = value;
    }

    // getter

    public DisplayText getOrganization() {
        return organization;
    }

    // setter

    public void setNoticeNumbers(com.pelnovia.asn1.SequenceOf value) {
        noticeNumbers = value;
    }

    // getter

    public com.pelnovia.asn1.SequenceOf getNoticeNumbers() {
        return noticeNumbers;
    }

    /**
     * Rebuilds the element list from the current fields, including their optional flags.
     */
    public void commitElementUpdate()

    {
        super.clearElements();
        setUpElements();
    }

    // data

    private DisplayText organization = new DisplayText("organization");

    private com.pelnovia.asn1.SequenceOf noticeNumbers = new com.pelnovia.asn1.SequenceOf("noticeNumbers", new com.pelnovia.asn1.ASN1Integer());
}
