/*
 * Models the top-level sequence of a version integer, a ContentInfo for the authenticated safe and
 * an optional MacData. Setters replace fields only. commitElementUpdate clears the element list
 * and re-adds the current fields in this order, and it marks macData optional again.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.ContentInfo;

public class PFX extends Sequence {
    private ASN1Integer version;
    private ContentInfo authSafe;
    private MacData macData;

    public PFX(String name) {
        super(name);
        version = new ASN1Integer("version");
        authSafe = new ContentInfo("authSafe");
        macData = new MacData("macData");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(version);
        super.addElement(authSafe);
        super.addElement(macData);
        // Set after adding and reapplied on each commitElementUpdate, so a MacData supplied
        // through setmacData is optional too.
        macData.setOptional(true);
    }

    public ASN1Integer getversion() {
        return version;
    }

    public void setversion(ASN1Integer value) {
        this.version = value;
    }

    public ContentInfo getauthSafe() {
        return authSafe;
    }

    public void setauthSafe(ContentInfo value) {
        this.authSafe = value;
    }

    public MacData getmacData() {
        return macData;
    }

    public void setmacData(MacData value) {
        this.macData = value;
    }

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    // the name is fixed; renaming is ignored
    @Override
    public void setName(String someName) {
    }

}
