/*
 * Models a PKCS#10 certification request as a Sequence of the nested request info, the signature
 * algorithm and the signature bits. Setters replace fields, and commitElementUpdate puts the
 * current fields back into the element list in that order.
 */
package com.pelnovia.pkcs10;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 * This class provides object representations of PKCS#10 
 * CertificationRequest ASN1 objects. 
 * 
 * CertificationRequest ::= SEQUENCE {
 *      certificationRequestInfo CertificationRequestInfo,
 *	signatureAlgorithm AlgorithmIdentifier,
 *	signature BIT STRING }
 * 
 */
public class CertificationRequest extends Sequence {
    /**
     * The request info is a Sequence with its own element list. Committing this outer object only
     * re-adds the reference, so changes made inside the info need that object's own
     * commitElementUpdate.
     */
    private CertificationRequestInfo certificationRequestInfo = 
            new CertificationRequestInfo("certificationRequestInfo");
    private AlgorithmIdentifier signatureAlgorithm = 
            new AlgorithmIdentifier("signatureAlgorithm");
    private BitString signature = new BitString("signature");
    
    public CertificationRequest(String title) {
        super(title);
        setUpElements();
    }
    
    /**
     * This order of info, algorithm and signature is the order the elements take in the sequence.
     */
    protected void setUpElements() {
        super.addElement(this.certificationRequestInfo);
        super.addElement(this.signatureAlgorithm);
        super.addElement(this.signature);
    }
    
    public CertificationRequestInfo getcertificationRequestInfo() {
        return certificationRequestInfo;
    }
    
    public void setcertificationRequestInfo(CertificationRequestInfo obj) {
        this.certificationRequestInfo = obj;
    }
    
    public AlgorithmIdentifier getsignatureAlgorithm() {
        return signatureAlgorithm;
    }
    
    public void setsignatureAlgorithm(AlgorithmIdentifier obj) {
        this.signatureAlgorithm = obj;
    }
    
    public BitString getsignature() {
        return signature;
    }
    
    public void setsignature(BitString obj) {
        this.signature = obj;
    }
    
    /**
     * Needed after any setter call. Otherwise the element list still holds the objects that were
     * replaced.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
