/*
 * Builds and reads the authority key identifier extension, encoding only the keyIdentifier field.
 * The full constructor puts the key bytes in a [0]-tagged OCTET STRING inside a SEQUENCE, encodes
 * that and stores it as extnValue with the fixed object identifier and critical flag. decodeExtVal
 * sets up the same one-field layout, decodes into it and recovers the key bytes, and
 * getExplanation renders them as space-separated hex pairs.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

import java.math.BigInteger;

public class AuthorityKeyId extends Extension {

    public static final String EXT_OBJ_ID = "2.5.29.35";
    
    /**
     * Raw key identifier bytes, null after the no-argument constructor until decodeExtVal runs;
     * getExplanation reads them.
     */
    private byte[] authKeyIdBytes;
    
    public AuthorityKeyId(String name, boolean critical, byte[] keyIdBytes)
    {
        super(name);
        
        this.authKeyIdBytes = keyIdBytes;
        
        ObjectID authObjId = new ObjectID("authKeyId");
        authObjId.setValue(EXT_OBJ_ID);
        this.setextnID(authObjId); // for extension object id value
        
        ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
        this.setcritical(crit); // for critical value
        
//        AuthorityKeyIdentifier ::= SEQUENCE {
//            keyIdentifier             [0] KeyIdentifier OPTIONAL,
//            authorityCertIssuer       [1] GeneralNames OPTIONAL,
//            authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL }
//
//        KeyIdentifier ::= OCTET STRING
//
//        Only the keyIdentifier field is encoded here.

        Sequence seqVal = new Sequence("authKeyIdSeq");
        
        OctetString octs = new OctetString("authKeyIdVal");
        octs.setValue(keyIdBytes);
        octs.setOptional(true);
        // Tagging method 1 is the setting BuiltInStandardAttributes uses for its IMPLICIT fields,
        // and class -128 is 0x80, the context-specific class, giving keyIdentifier its [0] tag;
        // decodeExtVal repeats these four settings so decoding matches encoding.
        octs.setTaggingMethod(1);
        octs.setTagClass((byte) -128);
        octs.setTagNumber(0);
        seqVal.addElement(octs);
        
        byte[] seqValBytes = seqVal.getEncoded();
        OctetString extOcts = new OctetString("extAuthKeyId");
        extOcts.setValue(seqValBytes);
        this.setextnValue(extOcts); // for extension value
        this.commitElementUpdate();
    }

    /**
     * Prepares a non-critical extension with only the object identifier, ready to be filled by
     * decodeExtVal.
     */
    public AuthorityKeyId() {
        super("defaultAKI");
        this.authKeyIdBytes = null;
        ObjectID authObjId = new ObjectID("authKeyId");
        authObjId.setValue(EXT_OBJ_ID);
        this.setextnID(authObjId); // for extension object id value
        
        ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
        this.setcritical(crit); // for critical value
        this.commitElementUpdate();
    }
    
    public void decodeExtVal(byte[] extValBytes) {
        OctetString octs = new OctetString("authKeyIdVal");
        Sequence seqVal = new Sequence("authKeyIdSeq");
        octs.setOptional(true);
        octs.setTaggingMethod(1);
        octs.setTagClass((byte) -128);
        octs.setTagNumber(0);
        seqVal.addElement(octs);

        // Any exception is caught, so this method never throws, and extnValue is always set to the
        // raw input bytes.
        try {
            seqVal.decode(extValBytes);
        } catch (Exception exc) {
            // decoding errors are ignored
        }

        // Reading octs works because it is the same object added to seqVal, which the decode fills
        // in place.
        this.authKeyIdBytes = (byte[])octs.getValue();

        // Store extention
        OctetString extOcts = new OctetString("extAuthKeyId", extValBytes);
        // The original bytes are kept, not a re-encoding.
        this.setextnValue(extOcts); // for extension value
        this.commitElementUpdate();
    }
    
    public String getExtensionTitle() {
        return "Authority Key Id";
    }
    
    public String getTurkishExtensionTitle() {
        return "ESHS Anahtar Tanımlayıcısı";
    }
    
    public String getExplanation()
    {
        // The bytes are read as an unsigned number, so leading zero bytes drop out. Example: bytes
        // 0x0A 0xBC give 2748, hex "abc", padded to "0abc", then "0a bc " with a trailing space.
        BigInteger big = new BigInteger(1, this.authKeyIdBytes);
        String bigStr = big.toString(16);
        if( bigStr.length() % 2 != 0 )
        {
            bigStr = "0" + bigStr;
        }
        
        String exp = "";
        for (int i=0; i<(bigStr.length()/2); i++)
        {
            exp += bigStr.substring(i*2, i*2+2) + " ";
        }
        // A value of zero gives hex "0", padded to "00", so only that case matches and shows the
        // fixed message instead.
        if ( exp.equals("00 ") ) {
            exp = "Henüz anahtar oluşturulmadığı için değer gösterilemiyor";
        }
        return exp;
    }
    
    public String getTurkishExplanation() {
        // Both methods return identical text.
        return this.getExplanation();
    }
}
