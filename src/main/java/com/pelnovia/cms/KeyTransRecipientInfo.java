/*
 * Represents the key-transport recipient entry: a SEQUENCE of version, recipient identifier,
 * algorithm and encrypted key, kept as four child objects registered with the parent Sequence. The
 * constructors call setUpElements, which adds the children in that order with no tags or optional
 * flags. Changing a child takes two steps. First a setter swaps the field, then
 * commitElementUpdate clears the parent's list and re-adds the current fields.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.EncryptedKey;
import com.pelnovia.pkcs7.KeyEncryptionAlgorithmIdentifier;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   KeyTransRecipientInfo ::= SEQUENCE {
 *          version CMSVersion,  -- always set to 0 or 2
 *          rid RecipientIdentifier,
 *          keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *          encryptedKey EncryptedKey }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class KeyTransRecipientInfo extends Sequence
{
    private CMSVersion                      version                 = new CMSVersion("version");
    private RecipientIdentifier             rid                     = new RecipientIdentifier("rid");
    private KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm =
        new KeyEncryptionAlgorithmIdentifier("keyEncryptionAlgorithm");
    private EncryptedKey                    encryptedKey            = new EncryptedKey("encryptedKey");

    
    public KeyTransRecipientInfo(String label)
    {
        super(label);
        setUpElements();
    }
    public KeyTransRecipientInfo()
    {
        super("default_KeyTransRecipientInfo");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        super.addElement(version);
        super.addElement(rid);
        super.addElement(keyEncryptionAlgorithm);
        super.addElement(encryptedKey);
    }

    /**
     * If this is not called after a setter, the getter returns the new object while the registered
     * element list still refers to the old one.
     */
    public void commitElementUpdate()
    {
        super.clearElements();
        setUpElements();
    }

    public EncryptedKey getEncryptedKey() 
    {
        return this.encryptedKey;
    }

    public void setEncryptedKey(EncryptedKey value) 
    {
        this.encryptedKey = value;
    }

    public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() 
    {
        return this.keyEncryptionAlgorithm;
    }

    public void setKeyEncryptionAlgorithm(KeyEncryptionAlgorithmIdentifier value) 
    {
        this.keyEncryptionAlgorithm = value;
    }

    public RecipientIdentifier getRid() 
    {
        return this.rid;
    }

    /**
     * Nothing in setUpElements configures rid, so a replacement is registered exactly as the
     * caller built it.
     */
    public void setRid(RecipientIdentifier value) 
    {
        this.rid = value;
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
