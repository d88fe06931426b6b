/*
 * Pairs an algorithm identifier with a bit-string public key as a two-element SEQUENCE, both
 * required and untagged. Constructors register the two children. After setAlgorithm or
 * setPublicKey, commitElementUpdate must be called so the parent's element list refers to the new
 * objects.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   OriginatorPublicKey ::= SEQUENCE {
 *   algorithm AlgorithmIdentifier,
 *   publicKey BIT STRING }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class OriginatorPublicKey extends Sequence
{

    private AlgorithmIdentifier algorithm = new AlgorithmIdentifier("algorithm");
    private BitString           publicKey = new BitString("publicKey");

    public OriginatorPublicKey(String label)
    {
        super(label);
        setUpElements();
    }
    public OriginatorPublicKey()
    {
        super("default_OriginatorPublicKey");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        super.addElement(algorithm);
        super.addElement(publicKey);
    }

    /**
     * Rebuilds from the current fields. Clearing first, then adding the algorithm before the key,
     * keeps the definition's order.
     */
    public void commitElementUpdate()
    {
        super.clearElements();
        setUpElements();
    }


    public AlgorithmIdentifier getAlgorithm() 
    {
        return this.algorithm;
    }

    public void setAlgorithm(AlgorithmIdentifier value) 
    {
        this.algorithm = value;
    }

    public BitString getPublicKey() 
    {
        return this.publicKey;
    }

    public void setPublicKey(BitString value) 
    {
        this.publicKey = value;
    }

}
