/*
 * Wraps a list of S/MIME capabilities as a certificate extension. The three-argument constructor
 * DER-encodes a SMIMECapabilities value into the extension's OCTET STRING. The no-argument
 * constructor followed by decodeExtVal instead rebuilds the list from stored bytes. Both paths set
 * extnID to EXT_OBJ_ID and a criticality flag, and each change ends with commitElementUpdate so
 * the element list reflects the new fields. The explanation methods then walk the parsed
 * capability vector and print one algorithm name per line.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;

import java.util.Vector;

public class SMIMECapabilitiesExtension extends Extension {
    public static final String EXT_OBJ_ID = "1.2.840.113549.1.9.15";
    /**
     * Parsed or supplied capability list, read directly by both explanation methods; it stays null
     * after the no-argument constructor until decodeExtVal runs.
     */
    private SMIMECapabilities smimeCaps;

    /**
     * caps must be non-null, because its DER encoding becomes the content of the extnValue OCTET
     * STRING before commitElementUpdate registers the elements.
     */
    public SMIMECapabilitiesExtension(String name, boolean critical, SMIMECapabilities caps) {
        super(name);
        this.smimeCaps = caps;

        ObjectID smimeCapsObjId = new ObjectID("smimeCapsObjId");
        smimeCapsObjId.setValue(EXT_OBJ_ID);
        setextnID(smimeCapsObjId);

        ASN1Boolean crit = new ASN1Boolean("critical", (Boolean) critical);
        setcritical(crit);

        OctetString extOcts = new OctetString("extSmimeCaps");
        extOcts.setValue(smimeCaps.getEncoded());
        setextnValue(extOcts);
        commitElementUpdate();
    }

    public SMIMECapabilitiesExtension() {
        // Leaves smimeCaps null and extnValue unset, so decodeExtVal must run before the
        // explanation methods or getSMIMECapabilities give anything useful.
        super("defalut_SMIMECapabilitiesExtension");
        ObjectID smimeCapsObjId = new ObjectID("smimeCapsObjId");
        smimeCapsObjId.setValue(EXT_OBJ_ID);
        setextnID(smimeCapsObjId);

        ASN1Boolean crit = new ASN1Boolean("critical", (Boolean) false);
        setcritical(crit);
        commitElementUpdate();
    }

    /**
     * Replaces both the parsed list and the stored raw value. A decode exception is swallowed, so
     * smimeCaps is then a new, undecoded SMIMECapabilities while extnValue still holds the given
     * bytes.
     */
    public void decodeExtVal(byte[] extValBytes) {
        smimeCaps = new SMIMECapabilities("smimeCaps");
        try {
            smimeCaps.decode(extValBytes);
        } catch(Exception exc) {

        }

        OctetString extOcts = new OctetString("extSmimeCaps", extValBytes);
        setextnValue(extOcts);
        commitElementUpdate();
    }

    public SMIMECapabilities getSMIMECapabilities() {
        return smimeCaps;
    }

    public String getExtensionTitle() {
        return "SMIME Capabilities";
    }

    public String getTurkishExtensionTitle() {
        return "SMIME Yetenekleri";
    }

    /**
     * Compares each capability's OID value with the four constants of SMIMECapability and appends
     * the matching name plus a newline. An OID outside those four adds nothing, so an empty list,
     * or one holding only unknown OIDs, yields an empty string.
     */
    public String getExplanation() throws DecodeException {
        String exp = "";

        Vector capsVec = (Vector) smimeCaps.getValue();
        for(int i = 0; i < capsVec.size(); i++) {
            SMIMECapability scap = (SMIMECapability) capsVec.elementAt(i);
            if(scap.getCapabilityID().getValue().equals(SMIMECapability.RC2_CBC_OID)) {
                exp += "RC2-CBC" + "\n";
            }
            else if(scap.getCapabilityID().getValue().equals(SMIMECapability.RC4_CBC_OID)) {
                exp += "RC4" + "\n";
            }
            else if(scap.getCapabilityID().getValue().equals(SMIMECapability.DES_CBC_OID)) {
                exp += "DES-CBC" + "\n";
            }
            else if(scap.getCapabilityID().getValue().equals(SMIMECapability.DES_EDE3_CBC_OID)) {
                exp += "DES-EDE3-CBC" + "\n";
            }
        }
        return exp;
    }

    /**
     * Builds exactly the same English algorithm names as getExplanation, since the names are not
     * translated.
     */
    public String getTurkishExplanation() throws DecodeException {
        String exp = "";

        Vector capsVec = (Vector) smimeCaps.getValue();
        for(int i = 0; i < capsVec.size(); i++) {
            SMIMECapability scap = (SMIMECapability) capsVec.elementAt(i);
            if(scap.getCapabilityID().getValue().equals(SMIMECapability.RC2_CBC_OID)) {
                exp += "RC2-CBC" + "\n";
            }
            else if(scap.getCapabilityID().getValue().equals(SMIMECapability.RC4_CBC_OID)) {
                exp += "RC4" + "\n";
            }
            else if(scap.getCapabilityID().getValue().equals(SMIMECapability.DES_CBC_OID)) {
                exp += "DES-CBC" + "\n";
            }
            else if(scap.getCapabilityID().getValue().equals(SMIMECapability.DES_EDE3_CBC_OID)) {
                exp += "DES-EDE3-CBC" + "\n";
            }
        }
        return exp;
    }
}
