/*
 * Builds and reads an extension whose value is a one-byte bit string of eight flags, kept as a
 * text of '0' and '1' characters in certTypeBitString. The three-argument constructor turns that
 * text into the byte, encodes it into the extension value and commits the elements. decodeExtVal
 * works the other way, rebuilding the text from encoded bytes. The explanation methods read the
 * text character by character, so one of those two paths must run before them.
 */
package com.pelnovia.x509;

public class NetscapeCertType extends Extension {


    public static final String EXT_OBJ_ID = "2.16.840.1.113730.1.1";

    /**
     * Holds eight characters once set, with index 0 as the most significant bit of the byte. It is
     * null after the no-argument constructor until decodeExtVal runs.
     */
    private String certTypeBitString;


    // constructors
    public NetscapeCertType(String name, boolean crit, String certTypeBitStr) {
        super(name);
        certTypeBitString = certTypeBitStr;
        System.out.println("In cons. = " + certTypeBitStr);
        //The string must have exactly 8 bits.
        if (certTypeBitString.length() < 8) {
            // Pads on the right, so the given bits stay the high-order ones: "11" becomes
            // "11000000". Expects only '0' and '1' and at most eight characters; any other
            // character makes parseInt throw NumberFormatException.
            int padZeros = 8 - certTypeBitString.length();
            for (int i = 0; i < padZeros; i++)
                certTypeBitString += "0";
        }
        com.pelnovia.asn1.BitString usageBits = new com.pelnovia.asn1.BitString("certType");
        byte[] bitsVal = new byte[1];
        int first8Int = Integer.parseInt(certTypeBitString, 2);
        // Maps 128..255 into the signed byte range: "11000000" parses to 192, becomes -64, and is
        // stored as the byte 0xC0.
        if (first8Int > 127)
            first8Int -= 256;
        bitsVal[0] = (byte) first8Int;
        usageBits.setValue(bitsVal);
        // Uses the unpadded length, so "11" marks 6 trailing bits as unused.
        usageBits.setNumberOfUnusedBits(8 - certTypeBitStr.length());

        com.pelnovia.asn1.ObjectID nsCertTypeObjId = new com.pelnovia.asn1.ObjectID("netscapeCertType");
        nsCertTypeObjId.setValue(EXT_OBJ_ID);
        this.setextnID(nsCertTypeObjId);

        com.pelnovia.asn1.ASN1Boolean crit0 = new com.pelnovia.asn1.ASN1Boolean("critical", new Boolean(crit));
        this.setcritical(crit0);

        byte[] octBytes = usageBits.getEncoded();
        com.pelnovia.asn1.OctetString extOcts = new com.pelnovia.asn1.OctetString("extNSCertType");
        extOcts.setValue(octBytes);
        this.setextnValue(extOcts);
        this.commitElementUpdate();
    }

    /**
     * Sets only the id and a false critical flag. The value and the bit text are left for
     * decodeExtVal to fill.
     */
    public NetscapeCertType() {
        super("defaultNSCertType");
        certTypeBitString = null;
        com.pelnovia.asn1.ObjectID nsCertTypeObjId = new com.pelnovia.asn1.ObjectID("netscapeCertType");
        nsCertTypeObjId.setValue(EXT_OBJ_ID);
        this.setextnID(nsCertTypeObjId);

        com.pelnovia.asn1.ASN1Boolean crit0 = new com.pelnovia.asn1.ASN1Boolean("critical", new Boolean(false));
        this.setcritical(crit0);
        this.commitElementUpdate();
    }

    /**
     * Decode errors are swallowed, and the method carries on with whatever value the bit string
     * holds. Only the first byte is read: it is made unsigned, written in binary and left-padded
     * to eight characters. So -64 gives 192 and then "11000000", matching the constructor's
     * layout. The given bytes are stored unchanged as the extension value.
     */
    public void decodeExtVal(byte[] extValBytes) {
        com.pelnovia.asn1.BitString usageBits = new com.pelnovia.asn1.BitString("certType");
        try {
            usageBits.decode(extValBytes);
        } catch (Exception exc) {
        }
        char[] kuChars = new char[8];
        byte[] usageBytes = (byte[]) usageBits.getValue();
        int b1 = usageBytes[0];
        if (b1 < 0)
            b1 = b1 + 256;

        String b1Str = Integer.toString(b1, 2);
        while (b1Str.length() < 8)
            b1Str = "0" + b1Str;
        certTypeBitString = b1Str;
        com.pelnovia.asn1.OctetString extOcts = new com.pelnovia.asn1.OctetString("extNSCertType", extValBytes);
        this.setextnValue(extOcts);
        this.commitElementUpdate();
    }

    @Override
    public String getExtensionTitle() {
        return "Netscape Cert Type";
    }

    @Override
    public String getTurkishExtensionTitle() {
        return "Netscape Sertifika Tipi";
    }

    /**
     * Each of the eight positions adds its label when it holds '1', with ", " between labels. So
     * "11000000" gives "SSL Client, SSL Server", and all zeros give an empty string. A null
     * certTypeBitString makes charAt throw NullPointerException.
     */
    @Override
    public String getExplanation() {
        String exp = "";
        System.out.println("In getExplanation of NSCertType");
        System.out.println(certTypeBitString);
        //SSL Client
        if (certTypeBitString.charAt(0) == '1')
            exp += "SSL Client";

        //SSL Server
        if (certTypeBitString.charAt(1) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "SSL Server";
        }
        //S/MIME
        if (certTypeBitString.charAt(2) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "S/MIME";
        }

        if (certTypeBitString.charAt(3) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "Object Signing";
        }

        if (certTypeBitString.charAt(4) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "Reserved";
        }

        if (certTypeBitString.charAt(5) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "SSL CA";
        }

        if (certTypeBitString.charAt(6) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "S/MIME CA";
        }

        if (certTypeBitString.charAt(7) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "Object Signing CA";
        }

        System.out.println("Exp = " + exp);

        return exp;
    }

    /**
     * Uses the same positions and joining as getExplanation, with Turkish labels.
     */
    @Override
    public String getTurkishExplanation() {
        String exp = "";
        //SSL Client
        if (certTypeBitString.charAt(0) == '1')
            exp += "SSL \u0130stemci";

        //SSL Server
        if (certTypeBitString.charAt(1) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "SSL Sunucu";
        }
        //S/MIME
        if (certTypeBitString.charAt(2) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "S/MIME";
        }

        if (certTypeBitString.charAt(3) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "Nesne \u0130mzalama";
        }

        if (certTypeBitString.charAt(4) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "Rezerve";
        }

        if (certTypeBitString.charAt(5) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "SSL ESHS";
        }

        if (certTypeBitString.charAt(6) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "S/MIME ESHS";
        }

        if (certTypeBitString.charAt(7) == '1') {
            if (exp.length() > 0)
                exp += ", ";
            exp += "Nesne \u0130mzalama ESHS";
        }

        return exp;

    }
}
