/*
 * Models a DigestInfo value as a Sequence whose element list holds the digest algorithm identifier
 * and then the digest. The setters only replace the fields, and the element list keeps the earlier
 * objects until commitElementUpdate rebuilds it from the current fields, so call it after any set.
 */
package com.pelnovia.pkcs1;

import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 * This class provides object representations of PKCS1 DigestInfo ASN1 objects.
 * DigestInfo ::= SEQUENCE {
 *      digestAlgorithm DigestAlgorithmIdentifier,
 *      digest OCTET STRING }
 */
public class DigestInfo extends Sequence {
    private AlgorithmIdentifier digestAlgId = 
            new AlgorithmIdentifier("default_digestAlgId"); 
    private OctetString digest = new OctetString("default_digest");
        
    public DigestInfo() {
        super("default_digestInfo");
        setUpElements();
    }
    
    public DigestInfo(String title) {
        super(title);
        setUpElements();
    }
    
    /**
     * The order of these calls fixes the order of the elements: identifier first, digest second.
     * Field initializers run after super(...) and before this call, so neither field is null at
     * construction.
     */
    protected void setUpElements() {
        super.addElement(this.digestAlgId);
        super.addElement(this.digest);
    }
    
    public void setDigestAlgorithmIdentifier(AlgorithmIdentifier digestAlgId) {
        this.digestAlgId = digestAlgId;
    }
    
    public AlgorithmIdentifier getDigestAlgorithmIdentifier() {
        return this.digestAlgId;
    }
    
    public void setDigest(OctetString digest) {
        this.digest = digest;
    }
    
    public OctetString getDigest() {
        return this.digest;
    }
    
    /**
     * Clearing first means that calling this more than once rebuilds the same two elements and
     * never adds duplicates.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    } 
}
