/*
 * Models content as a content-type object identifier followed by optional content bytes under
 * context tag [0]. setUpElements registers both fields and configures the tag on the content.
 * Setters swap the Java fields, and commitElementUpdate registers them again.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

public class EncapsulatedContentInfo extends Sequence {

    private ObjectID eContentType = new ObjectID("contentType");
    private OctetString eContent = new OctetString("eContent");

    public EncapsulatedContentInfo() {
        super("default_encapsulatedContentInfo");
        setUpElements();
    }

    public EncapsulatedContentInfo(String name) {
        super(name);
        setUpElements();
    }

    /**
     * The content type is registered under the element name "contentType". The content uses
     * tagging method 2, not the method 1 used by the other tagged fields in this package.
     */
    protected void setUpElements() {
        super.addElement(eContentType);
        super.addElement(eContent);
        eContent.setOptional(true);
        eContent.setTaggingMethod(2);
        eContent.setTagClass((byte) 0x80);
        eContent.setTagNumber(0);
    }

    public void setEncapsulatedContentType(ObjectID value) {
        eContentType = value;
    }

    public ObjectID getEncapsulatedContentType() {
        return eContentType;
    }

    public void setEncapsulatedContent(OctetString value) {
        // A replacement OctetString gets its optional flag and tag only when commitElementUpdate
        // runs setUpElements again.
        eContent = value;
    }

    public OctetString getEncapsulatedContent() {
        return eContent;
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
