/*
 * Models RSAES-OAEP parameters as a Sequence of three context-tagged algorithm identifiers, for
 * the hash, the mask generator and the P source. Each setter swaps a field, and
 * commitElementUpdate clears the element list and re-adds the current fields. Tagging is set
 * during that rebuild, so it applies to whatever objects the fields hold at that moment.
 */
package com.pelnovia.pkcs1;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 * This class provides object representations of PKCS1 RSAES_OAEP_params 
 * ASN1 objects.
 * 
 * RSAES-OAEP-params ::= SEQUENCE {
 *	hashFunc [0] AlgorithmIdentifier DEFAULT sha1
 *	maskGenFunc [1] AlgorithmIdentifier DEFAULT mgf1SHA1
 *	pSourceFunc [2] AlgorithmIdentifier DEFAULT pSpecifiedEmpty
 * }
 */
public class RSAES_OAEP_params extends Sequence {
    private AlgorithmIdentifier hashFunc = 
            new AlgorithmIdentifier("hashFunc"); 
    private AlgorithmIdentifier maskGenFunc = 
            new AlgorithmIdentifier("maskGenFunc");
    private AlgorithmIdentifier pSourceFunc = 
            new AlgorithmIdentifier("pSourceFunc");
    
    public RSAES_OAEP_params(String title) {
        super(title);
        setUpElements();
    }
    
    /**
     * Each component gets tagging method 1, class byte 0x80 and tag number 0, 1 or 2, matching
     * [0], [1] and [2] in the definition above. The tags are set on the current field objects, so
     * a replacement passed to sethashFunc, for example, has no [0] tag until commitElementUpdate
     * runs this method again.
     */
    protected void setUpElements() {
        super.addElement(this.hashFunc);
        this.hashFunc.setTaggingMethod(1);
        this.hashFunc.setTagClass((byte) 0x80);
        this.hashFunc.setTagNumber(0);
        
        super.addElement(this.maskGenFunc);
        this.maskGenFunc.setTaggingMethod(1);
        this.maskGenFunc.setTagClass((byte) 0x80);
        this.maskGenFunc.setTagNumber(1);
        
        super.addElement(this.pSourceFunc);
        this.pSourceFunc.setTaggingMethod(1);
        this.pSourceFunc.setTagClass((byte) 0x80);
        this.pSourceFunc.setTagNumber(2);        
    }
    
    public AlgorithmIdentifier gethashFunc() {
        return hashFunc;
    }
    
    public void sethashFunc(AlgorithmIdentifier obj) {
        this.hashFunc = obj;
    }
    
    public AlgorithmIdentifier getmaskGenFunc() {
        return maskGenFunc;
    }
    
    public void setmaskGenFunc(AlgorithmIdentifier obj) {
        this.maskGenFunc = obj;
    }
    
    public AlgorithmIdentifier getpSourceFunc() {
        return pSourceFunc;
    }
    
    public void setpSourceFunc(AlgorithmIdentifier obj) {
        this.pSourceFunc = obj;
    }

    /**
     * Rebuilding through setUpElements restores both the element order and the tagging on all
     * three components.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
