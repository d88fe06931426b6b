/*
 * Holds the key-agreement recipient entry as a five-element SEQUENCE: version, originator,
 * optional user keying material, algorithm and the per-recipient encrypted keys. The originator
 * and the keying material carry context tags [0] and [1]. These tags are set each time
 * setUpElements runs, so the tags and the optional flag follow the current field objects. Setters
 * only change fields, and commitElementUpdate must follow them for the parent's element list to
 * hold the new objects.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.KeyEncryptionAlgorithmIdentifier;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   KeyAgreeRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,  -- always set to 3
 *     originator [0] EXPLICIT OriginatorIdentifierOrKey,
 *     ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     recipientEncryptedKeys RecipientEncryptedKeys }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class KeyAgreeRecipientInfo extends Sequence
{

    private CMSVersion                       version                 = new CMSVersion("version");
    private OriginatorIdentifierOrKey        originator              = new OriginatorIdentifierOrKey("originator");
    private UserKeyingMaterial               ukm                     = new UserKeyingMaterial("ukm");
    private KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm =
        new KeyEncryptionAlgorithmIdentifier("keyEncryptionAlgorithm");
    private RecipientEncryptedKeys           recipientEncryptedKeys  =
        new RecipientEncryptedKeys("recipientEncryptedKeys");

    public KeyAgreeRecipientInfo(String label)
    {
        super(label);
        setUpElements();
    }
    public KeyAgreeRecipientInfo()
    {
        super("default_KeyAgreeRecipientInfo");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        // Tagging method 2 goes with the definition's EXPLICIT [0], while method 1 goes with the
        // IMPLICIT tags elsewhere in this package. Class (byte) -128 is 0x80, the context-specific
        // class.
        originator.setTaggingMethod(2);
        originator.setTagClass((byte) -128);
        originator.setTagNumber(0);
        
        // Only ukm is optional. originator also carries a tag but is registered as required.
        ukm.setOptional(true);
        ukm.setTaggingMethod(2);
        ukm.setTagClass((byte) -128);
        ukm.setTagNumber(1);
        
        super.addElement(version);
        super.addElement(originator);
        super.addElement(ukm);
        super.addElement(keyEncryptionAlgorithm);
        super.addElement(recipientEncryptedKeys);
    }

    public void commitElementUpdate()
    {
        super.clearElements();
        setUpElements();
    }

    public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() 
    {
        return this.keyEncryptionAlgorithm;
    }

    public void setKeyEncryptionAlgorithm(KeyEncryptionAlgorithmIdentifier value) 
    {
        this.keyEncryptionAlgorithm = value;
    }

    public OriginatorIdentifierOrKey getOriginator() 
    {
        return this.originator;
    }

    /**
     * The [0] tag on a replacement originator is re-applied by commitElementUpdate, not by this
     * setter.
     */
    public void setOriginator(OriginatorIdentifierOrKey value) 
    {
        this.originator = value;
    }

    public RecipientEncryptedKeys getRecipientEncryptedKeys() 
    {
        return this.recipientEncryptedKeys;
    }

    public void setRecipientEncryptedKeys(RecipientEncryptedKeys value) 
    {
        this.recipientEncryptedKeys = value;
    }

    public UserKeyingMaterial getUkm() 
    {
        return this.ukm;
    }

    public void setUkm(UserKeyingMaterial value) 
    {
        this.ukm = value;
    }

    public CMSVersion getVersion() 
    {
        return this.version;
    }

    public void setVersion(CMSVersion value) 
    {
        this.version = value;
    }

}
