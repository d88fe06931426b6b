/*
 * Builds and reads the authority information access extension, whose value is an encoded SEQUENCE
 * OF AccessDescription held in an OCTET STRING. The full constructor adds each supplied
 * description to a SequenceOf, encodes it and stores the bytes as extnValue beside the fixed
 * object identifier and the critical flag. decodeExtVal goes the other way, parsing raw value
 * bytes back into a Vector of descriptions. The two explanation methods walk that Vector to
 * produce one labelled URI per line.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SequenceOf;

import java.util.Iterator;
import java.util.Vector;

public class AuthorityInfoAccessSyntax extends Extension {

    public static final String EXT_OBJ_ID = "1.3.6.1.5.5.7.1.1";

    /**
     * The descriptions the extension was built from or decoded into; null after the no-argument
     * constructor until decodeExtVal runs, and both explanation methods iterate it.
     */
    private Vector vecAccDesc;
    
//    AuthorityInfoAccessSyntax  ::=
//        SEQUENCE SIZE (1..MAX) OF AccessDescription
//
//    AccessDescription  ::=  SEQUENCE {
//        accessMethod          OBJECT IDENTIFIER,
//        accessLocation        GeneralName  }
//
//    id-pe-authorityInfoAccess OBJECT IDENTIFIER ::= { id-pe 1 }
//
//    id-ad OBJECT IDENTIFIER ::= { id-pkix 48 }
//
//    id-ad-caIssuers OBJECT IDENTIFIER ::= { id-ad 2 }
//
//    id-ad-ocsp OBJECT IDENTIFIER ::= { id-ad 1 }
    public AuthorityInfoAccessSyntax(String name, boolean critical, Vector vecAccDesc)
    {
        super(name);

        // Kept by reference, not copied, so later changes to the Vector show in the explanations
        // but not in the extnValue bytes encoded below.
        this.vecAccDesc = vecAccDesc;

        // The AccessDescription argument gives the element type; each vector entry is cast to
        // AccessDescription, so any other type throws ClassCastException.
        SequenceOf seqAD = new SequenceOf("seqAD", new AccessDescription());
        Iterator iter = vecAccDesc.iterator();
        while ( iter.hasNext() ) {
            AccessDescription ad = (AccessDescription)iter.next();
            seqAD.addElement(ad);
        }

        ObjectID authInfoAccessObjId = new ObjectID("authInfoAccess");
        authInfoAccessObjId.setValue(EXT_OBJ_ID);
        this.setextnID(authInfoAccessObjId); // for extension object id value

        ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
        this.setcritical(crit); // for critical value

        // The encoded sequence becomes the extension value; the setters above and here only
        // replace fields, so commitElementUpdate at the end rebuilds the element list.
        byte[] octBytes = seqAD.getEncoded();
        OctetString extOcts = new OctetString("extAuthInfoAccess");
        extOcts.setValue(octBytes);
        this.setextnValue(extOcts); // for extension value

        this.commitElementUpdate();
    }

    /**
     * Prepares a non-critical extension carrying only the object identifier, with no extnValue,
     * ready to be filled by decodeExtVal.
     */
    public AuthorityInfoAccessSyntax() {
        super("default_AIA");
        this.vecAccDesc = null;
        ObjectID authInfoAccessObjId = new ObjectID("authInfoAccess");
        authInfoAccessObjId.setValue(EXT_OBJ_ID);
        this.setextnID(authInfoAccessObjId); // for extension object id value
        
        ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
        this.setcritical(crit); // for critical value
        this.commitElementUpdate();
    }
    
    /**
     * A DecodeException from seq.decode propagates before any field is assigned, leaving
     * vecAccDesc and extnValue unchanged.
     */
    public void decodeExtVal(byte[] extValBytes) throws DecodeException {

        SequenceOf seq = new SequenceOf("accessDescs", new AccessDescription());
        seq.decode(extValBytes);
        // The decoded descriptions replace any Vector set earlier.
        this.vecAccDesc = (Vector) seq.getValue();

        // Store extention
        OctetString octs = new OctetString("seq", extValBytes);
        // The original input bytes, not a re-encoding, are kept as the extension value.
        this.setextnValue(octs); // for extension value
        this.commitElementUpdate();
    }
    
    public Vector getAccessDescriptions() {
        return this.vecAccDesc;
    }
    
    public String getExtensionTitle() {
        return "Authority Info Access";
    }
    
    public String getTurkishExtensionTitle() {
        return "ESHS Bilgi Erişimi";
    }
    
    /**
     * An entry whose access method matches neither constant gets no label, but its URI still
     * follows. A newline is added only after a non-empty URI that is not the last entry, so two
     * OCSP entries with URIs a and b give "OCSP: a\nOCSP: b", while an entry without a URI adds
     * just its label and the next label runs straight on.
     */
    public String getExplanation()
    {
        String exp = "";

        for (int i=0; i<this.vecAccDesc.size(); i++) {
            AccessDescription ad = (AccessDescription)this.vecAccDesc.elementAt(i);
            ObjectID acMethodId = ad.getAccessMethod();
            
            if (acMethodId.equals(AccessDescription.ACCESS_METHOD_CA_ISSUERS) ) {
                exp += "CA Issuers: ";
            } else if ( acMethodId.equals(AccessDescription.ACCESS_METHOD_OCSP) ) {
                exp += "OCSP: ";
            }

            GeneralName gn = ad.getAccessLocation();
            if ( gn.getURI() != null && gn.getURI().length() > 0) {
                exp += gn.getURI();
                if ( i < this.vecAccDesc.size() - 1 )
                    exp += "\n";
            }
        }
        return exp;
    }
    
    /**
     * Same walk as getExplanation, differing only in the label used for the CA issuers method.
     */
    public String getTurkishExplanation() {
        String exp = "";

        for (int i=0; i<this.vecAccDesc.size(); i++) {
            AccessDescription ad = (AccessDescription)this.vecAccDesc.elementAt(i);
            ObjectID acMethodId = ad.getAccessMethod();
            
            if (acMethodId.equals(AccessDescription.ACCESS_METHOD_CA_ISSUERS) ) {
                exp += "Kök sertifika: ";
            } else if ( acMethodId.equals(AccessDescription.ACCESS_METHOD_OCSP) ) {
                exp += "OCSP: ";
            }

            GeneralName gn = ad.getAccessLocation();
            if ( gn.getURI() != null && gn.getURI().length() > 0) {
                exp += gn.getURI();
                if ( i < this.vecAccDesc.size() - 1 )
                    exp += "\n";
            }
        }
        return exp;
    }
    
}
