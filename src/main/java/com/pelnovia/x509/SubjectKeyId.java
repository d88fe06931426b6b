/*
 * Represents the subject key identifier extension. The identifier bytes are wrapped in an inner
 * OCTET STRING, and that inner encoding becomes the content of the extension's outer OCTET STRING.
 * The building constructor performs this double wrap, while the no-argument constructor plus
 * decodeExtVal unwraps stored bytes back into subjectKeyIdBytes. getExplanation renders those
 * bytes as space-separated hex pairs.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;

import java.math.BigInteger;

public class SubjectKeyId extends Extension {
    public static final String EXT_OBJ_ID = "2.5.29.14";
    /**
     * Raw identifier bytes, read by getExplanation; null after the no-argument constructor until
     * decodeExtVal runs.
     */
    private byte[] subjectKeyIdBytes;

    public SubjectKeyId(String name, boolean critical, byte[] keyIdBytes) {
        super(name);

        this.subjectKeyIdBytes = keyIdBytes;
        ObjectID subjectObjId = new ObjectID("subjectKeyId");
        subjectObjId.setValue(EXT_OBJ_ID);
        setextnID(subjectObjId);

        ASN1Boolean crit = new ASN1Boolean("critical", (Boolean) critical);
        setcritical(crit);

        OctetString octs = new OctetString("subjectKeyIdVal");
        octs.setValue(keyIdBytes);
        // The inner OCTET STRING's full DER encoding, including its tag and length, is what goes
        // inside extnValue.
        byte[] octBytes = octs.getEncoded();
        OctetString extOcts = new OctetString("extSubKeyId");
        extOcts.setValue(octBytes);
        setextnValue(extOcts);
        commitElementUpdate();
    }

    public SubjectKeyId() {
        super("defaultSKI");

        subjectKeyIdBytes = null;

        ObjectID subjectObjId = new ObjectID("subjectKeyId");
        subjectObjId.setValue(EXT_OBJ_ID);
        setextnID(subjectObjId);

        ASN1Boolean crit = new ASN1Boolean("critical", (Boolean) false);
        setcritical(crit);
        commitElementUpdate();
    }

    public void decodeExtVal(byte[] extValBytes) {
        OctetString octs = new OctetString("subjectKeyIdVal");
        try {
        	octs.decode(extValBytes);
        }
        catch(Exception exc) {}
        // If the inner decode failed, the exception is ignored and this reads whatever value the
        // undecoded OctetString holds.
        subjectKeyIdBytes = (byte[]) octs.getValue();

        OctetString extOcts = new OctetString("extSubKeyId", extValBytes);
        setextnValue(extOcts);
        commitElementUpdate();
    }

    public String getExtensionTitle() {
        return "Subject Key Id";
    }

    public String getTurkishExtensionTitle() {
        return "Sertifika Sahibi Anahtar Tanımlayıcı";
    }

    public String getExplanation() {
        // Treats the bytes as an unsigned number so the hex has no sign. Leading zero bytes
        // vanish: {0x00,0x1A} becomes 26, printed "1a ".
        BigInteger big = new BigInteger(1, subjectKeyIdBytes);
        String bigStr = big.toString(16);
        // Pads odd-length hex so it splits into whole bytes. {0x0A,0xBC} gives "abc", which is
        // padded to "0abc" and printed "0a bc ".
        if(bigStr.length() % 2 != 0) bigStr = "0" + bigStr;

        String exp = "";
        for(int i = 0; i < bigStr.length() / 2 ; i++)
            exp += bigStr.substring(i * 2, i * 2 + 2) + " ";

        // A zero value, from empty or all-zero input, becomes "0", is padded to "00" and printed
        // "00 ". It is then replaced by a Turkish notice that no key has been generated yet.
        if(exp.equals("00 "))
            exp = "Henüz anahtar oluşturulmadığı için değer gösterilemiyor";

        return exp;
    }

    /**
     * Returns the same text as getExplanation, including its Turkish notice for a zero value.
     */
    public String getTurkishExplanation() {
        return getExplanation();
    }
}
