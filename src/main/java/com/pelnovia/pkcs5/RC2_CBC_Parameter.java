/*
 * Models a sequence of an optional version integer followed by an octet string IV. Both are
 * registered in that order, with the version flagged optional.
 */
package com.pelnovia.pkcs5;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

public class RC2_CBC_Parameter extends Sequence {
    private ASN1Integer rc2ParameterVersion;
    private OctetString iv;

    public RC2_CBC_Parameter(String name) {
        super(name);
        rc2ParameterVersion = new ASN1Integer("rc2ParameterVersion");
        iv = new OctetString("iv");
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(rc2ParameterVersion);
        // Flagged on the constructor's instance only. A replacement from setrc2ParameterVersion is
        // not re-registered or re-flagged.
        rc2ParameterVersion.setOptional(true);
        super.addElement(iv);
    }


    public ASN1Integer getrc2ParameterVersion() {
        return rc2ParameterVersion;
    }

    public void setrc2ParameterVersion(ASN1Integer value) {
        this.rc2ParameterVersion = value;
    }

    public OctetString getiv() {
        return iv;
    }

    public void setiv(OctetString value) {
        this.iv = value;
    }
}
