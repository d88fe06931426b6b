package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

import java.math.BigInteger;

/**
 * Basic Constraints extension. pathLen -1 means no path length constraint is present.
 */
public class BasicConstraints extends Extension {

    public static final String EXT_OBJ_ID = "2.5.29.19";
    
    private boolean caBool;
    private int pathLen;
    
//    id-ce-basicConstraints		OBJECT IDENTIFIER ::=  { id-ce 19 }
//
//    BasicConstraints ::= SEQUENCE {
//            cA                      BOOLEAN DEFAULT FALSE,
//            pathLenConstraint       INTEGER (0..MAX) OPTIONAL }
//    Note: It should be noted that the effect of the "pathLenConstraint"
//        field in the basic constraints extension is only defined for CA
//        certificates.  However, this version does not preclude
//        "pathLenConstraint" from appearing in end entity certificates.
//        "pathLenConstraint" may appear in end entity certificates only to
//        enable a certificate user to process the constraint from a complete
//        certificate chain.  End entity certificates cannot use the
//        "pathLenConstraint" field to invalidate a certificate chain.
    
    public BasicConstraints(String name, boolean critical, boolean isCACert)
    {
        super(name);
        
        this.caBool = isCACert;
        this.pathLen = -1;
        
        ObjectID basicConsObjId = new ObjectID("basicConstraints");
        basicConsObjId.setValue(EXT_OBJ_ID);
        this.setextnID(basicConsObjId); // for extension object id value
        
        ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
        this.setcritical(crit); // for critical value
        
        Sequence seq = new Sequence("bcSeq");
        
        // cA defaults to FALSE, so it is only encoded for CA certificates
        if ( isCACert ) {
            ASN1Boolean valBool = new ASN1Boolean("bcVal", new Boolean(isCACert));
            seq.addElement(valBool);
        }

        byte[] seqBytes = seq.getEncoded();
        OctetString octs = new OctetString("bcSeqOcts", seqBytes);
        this.setextnValue(octs); // for extension value
        this.commitElementUpdate();
    }

    
//    id-ce-basicConstraints		OBJECT IDENTIFIER ::=  { id-ce 19 }
//
//BasicConstraints ::= SEQUENCE {
//        cA                      BOOLEAN DEFAULT FALSE,
//        pathLenConstraint       INTEGER (0..MAX) OPTIONAL }
    public BasicConstraints(String name, boolean critical, int pathLength)
    {
        super(name);
        
        this.caBool = true;
        this.pathLen = pathLength;
        
        ObjectID basicConsObjId = new ObjectID("basicConstraints");
        basicConsObjId.setValue(EXT_OBJ_ID);
        this.setextnID(basicConsObjId); // for extension object id value
        
        ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
        this.setcritical(crit); // for critical value
        
        Sequence seq = new Sequence("bcSeq");
        
        ASN1Boolean valBool = new ASN1Boolean("bcVal", new Boolean(true));
        ASN1Integer valPathLen = new ASN1Integer("bcPathLen");
        valPathLen.setValue(Integer.toString(pathLength));
        seq.addElement(valBool);
        seq.addElement(valPathLen);

        byte[] seqBytes = seq.getEncoded();
        OctetString octs = new OctetString("bcSeqOcts", seqBytes);
        this.setextnValue(octs); // for extension value
        this.commitElementUpdate();
    }

    public BasicConstraints() {
        super("defaultBC");
        this.caBool = false;
        this.pathLen = -1;
        ObjectID basicConsObjId = new ObjectID("basicConstraints");
        basicConsObjId.setValue(EXT_OBJ_ID);
        this.setextnID(basicConsObjId); // for extension object id value
        
        ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
        this.setcritical(crit); // for critical value
        this.commitElementUpdate();
    }
    
    
    /**
     * Errors are swallowed. If decoding fails or cA is absent (the encoding for an end-entity
     * certificate), valBool.getValue() may be null, and the unboxing then throws
     * NullPointerException. pathLen keeps its previous value when no path length is decoded.
     */
    public void decodeExtVal(byte[] extValBytes) {
        Sequence seq = new Sequence("bcSeq");
        ASN1Boolean valBool = new ASN1Boolean("bcVal");
        ASN1Integer valPathLen = new ASN1Integer("bcPathLen");
        valPathLen.setOptional(true);
        seq.addElement(valBool);
        seq.addElement(valPathLen);

        try {
            seq.decode(extValBytes);
        } catch (Exception exc) {
            // decoding errors are ignored
        }

        this.caBool = ((Boolean)valBool.getValue()).booleanValue();
        if (valPathLen.getValue()!= null)
        	this.pathLen = Integer.parseInt(((BigInteger)valPathLen.getValue()).toString());

        // Store extention
        OctetString octs = new OctetString("bcSeqOcts", extValBytes);
        this.setextnValue(octs); // for extension value
        this.commitElementUpdate();
    }

    public String getExtensionTitle() {
        return "Basic Constraints";
    }
    
    public String getTurkishExtensionTitle() {
        return "Temel Sınırlamalar";
    }
    
    /**
     * The path length is shown only when it is set, i.e. not -1.
     */
    public String getExplanation()
    {
        String exp = "";
        if ( this.caBool ) {
            exp = "CA Sertifikası\n";
            if ( this.pathLen != -1 )
                exp += "Path Length = " + this.pathLen;
        } else {
            exp = "Son kullanıcı sertifikası";
        }
        return exp;
    }
    
    public String getTurkishExplanation() {
        String exp = "";
        if ( this.caBool ) {
            exp = "ESHS Sertifikası\n";
            if ( this.pathLen != -1 )
                exp += "Hiyerarşi derinliği = " + this.pathLen;
        } else {
            exp = "Son kullanıcı sertifikası";
        }
        return exp;
    }
}
