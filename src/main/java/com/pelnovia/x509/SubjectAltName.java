/*
 * Represents the subject alternative name extension, whose value is a SEQUENCE of GeneralName
 * entries carried in the extension's OCTET STRING. Three constructors cover building from a vector
 * of names, wrapping an already encoded value, and an empty default that decodeExtVal later fills.
 * Each one sets extnID and criticality, then calls commitElementUpdate. genNamesVec feeds the
 * explanation methods, while getGeneralNamesVector re-parses the stored bytes on every call.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Iterator;
import java.util.Vector;

public class SubjectAltName extends Extension {
    public static final String EXT_OBJ_ID = "2.5.29.17";
    /**
     * Names used by the explanation methods. Set by the vector constructor and by decodeExtVal;
     * the other two constructors leave it null.
     */
    private Vector genNamesVec;

    public SubjectAltName(String name, boolean critical, Vector generalNameVec) {
        super(name);

        ObjectID altNameObjId = new ObjectID("altNameId");
        altNameObjId.setValue(EXT_OBJ_ID);
        setextnID(altNameObjId);

        ASN1Boolean crit = new ASN1Boolean("critical", (Boolean) critical);
        setcritical(crit);

        genNamesVec = generalNameVec;
        // The names are wrapped in a Sequence and DER-encoded, and those bytes become the OCTET
        // STRING content.
        Sequence seq = new Sequence("altNameSeq", generalNameVec);
        byte[] seqBytes = seq.getEncoded();

        OctetString extOcts = new OctetString("extAltName");
        extOcts.setValue(seqBytes);
        setextnValue(extOcts);
        commitElementUpdate();
    }

    /**
     * Stores crit and extValue exactly as given and leaves genNamesVec unset, so the names are
     * reachable only through getGeneralNamesVector.
     */
    public SubjectAltName(String name, ASN1Boolean crit, OctetString extValue) {
        super(name);

        ObjectID altNameObjId = new ObjectID("altNameId");
        altNameObjId.setValue(EXT_OBJ_ID);
        setextnID(altNameObjId);

        setcritical(crit);
        setextnValue(extValue);
        commitElementUpdate();
    }

    public SubjectAltName() {
        super("default_SAN");
        ObjectID altNameObjId = new ObjectID("altNameId");
        altNameObjId.setValue(EXT_OBJ_ID);
        setextnID(altNameObjId);

        ASN1Boolean crit = new ASN1Boolean("critical", (Boolean) false);
        setcritical(crit);
        commitElementUpdate();
    }

    /**
     * Decodes the current extnValue content afresh, using GeneralName as the element template. Any
     * decode failure returns null instead of throwing.
     */
    public Vector getGeneralNamesVector() {
        OctetString extOcts = getextnValue();
        byte[] seqBytes = (byte[]) extOcts.getValue();

        GeneralName gn = new GeneralName("gn");
        SequenceOf seq = new SequenceOf("altNameSeq", gn);
        try {
        	seq.decode(seqBytes);
        }
        catch(Exception exc) {
        	return null;
        }
        return (Vector) seq.getValue();
    }

    public void decodeExtVal(byte[] extValBytes) {
        SequenceOf genNameSeq = new SequenceOf("genNameSeq", new GeneralName());
        // Forces tagging method 1 on the SEQUENCE OF before decoding, a setting
        // getGeneralNamesVector does not apply.
        genNameSeq.setForcedTagMethod(1);
        try {
        	genNameSeq.decode(extValBytes);
        }
        catch(Exception exc) {}

        // If decoding threw, the exception was ignored, and genNamesVec takes whatever value the
        // SequenceOf holds after the failed attempt.
        genNamesVec = (Vector) genNameSeq.getValue();

        OctetString extOcts = new OctetString("extSAN", extValBytes);
        setextnValue(extOcts);
        commitElementUpdate();
    }

    public String getExtensionTitle() {
        return "Subject Alternative Name";
    }

    public String getTurkishExtensionTitle() {
        return "Sertifika Sahibi Alternatif İsmi";
    }

    /**
     * Requires genNamesVec to be set. Appends each name's getExplainedContent plus a newline, so
     * an empty vector gives an empty string.
     */
    public String getExplanation() {
        String exp = "";
        Iterator iter = genNamesVec.iterator();
        while(iter.hasNext()) {
            GeneralName gn = (GeneralName) iter.next();
            exp += gn.getExplainedContent() + "\n";
        }
        return exp;
    }

    /**
     * Same walk as getExplanation, but it uses each name's Turkish rendering.
     */
    public String getTurkishExplanation() {
        String exp = "";
        Iterator iter = genNamesVec.iterator();
        while(iter.hasNext()) {
            GeneralName gn = (GeneralName) iter.next();
            exp += gn.getTurkishExplainedContent() + "\n";
        }
        return exp;
    }
}
