/*
 * Models enveloped data as a five-field Sequence: version, optional originator info under context
 * tag [0], recipient infos, encrypted content info, and optional unprotected attributes under [1].
 * setUpElements tags and flags the two optional fields, then adds all five in order. Setters only
 * replace the Java fields. commitElementUpdate clears the parent's list and runs setUpElements
 * again, which also tags and flags a replaced optional field.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.EncryptedContentInfo;

public class EnvelopedData extends Sequence {

    private CMSVersion version = new CMSVersion("version");
    private OriginatorInfo originatorInfo = new OriginatorInfo("originatorInfo");
    private RecipientInfos recipientInfos = new RecipientInfos("recipientInfos");
    private EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");
    private UnprotectedAttributes unprotectedAttrs = new UnprotectedAttributes("unprotectedAttrs");

    public EnvelopedData(String name) {
        super(name);
        setUpElements();
    }

    public EnvelopedData() {
        super("default_EnvelopedData");
        setUpElements();
    }

    /**
     * Flags and tags apply to whatever object the field holds at that moment. A new OriginatorInfo
     * or UnprotectedAttributes set through a setter is neither tagged nor listed until
     * commitElementUpdate runs.
     */
    protected void setUpElements() {
        originatorInfo.setOptional(true);
        originatorInfo.setTaggingMethod(1);
        originatorInfo.setTagClass((byte) 0x80);
        originatorInfo.setTagNumber(0);

        unprotectedAttrs.setOptional(true);
        unprotectedAttrs.setTaggingMethod(1);
        unprotectedAttrs.setTagClass((byte) 0x80);
        unprotectedAttrs.setTagNumber(1);

        super.addElement(version);
        super.addElement(originatorInfo);
        super.addElement(recipientInfos);
        super.addElement(encryptedContentInfo);
        super.addElement(unprotectedAttrs);
    }

    /**
     * Clearing first keeps the rebuilt list at five entries.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo) {
        this.encryptedContentInfo = encryptedContentInfo;
    }

    public OriginatorInfo getOriginatorInfo() {
        return originatorInfo;
    }

    /**
     * Passing null here makes the next commitElementUpdate throw NullPointerException at
     * setOptional. The same holds for setUnprotectedAttrs.
     */
    public void setOriginatorInfo(OriginatorInfo originatorInfo) {
        this.originatorInfo = originatorInfo;
    }

    public RecipientInfos getRecipientInfos() {
        return recipientInfos;
    }

    public void setRecipientInfos(RecipientInfos recipientInfos) {
        this.recipientInfos = recipientInfos;
    }

    public UnprotectedAttributes getUnprotectedAttrs() {
        return unprotectedAttrs;
    }

    public void setUnprotectedAttrs(UnprotectedAttributes unprotectedAttrs) {
        this.unprotectedAttrs = unprotectedAttrs;
    }

    public CMSVersion getVersion() {
        return version;
    }

    public void setVersion(CMSVersion version) {
        this.version = version;
    }
}
