/*
 * Represents the recipient entry for a pre-shared key-encryption key as a four-element SEQUENCE:
 * version, key identifier, algorithm and encrypted key. The identifier child is itself a
 * KEKIdentifier, so that structure's elements sit nested beneath this one. Constructors register
 * the four children once. Setters swap fields without touching the registered list, which changes
 * only after commitElementUpdate clears it and rebuilds it from the current fields.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.EncryptedKey;
import com.pelnovia.pkcs7.KeyEncryptionAlgorithmIdentifier;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   KEKRecipientInfo  :: =  SEQUENCE
 *   {
 *       version        CMSVersion  (definite length),  -- always set to 4
 *       kekid          KEKidentifier, (definite length),
 *       keyEncryptionAlgorithm  (defanite length),
 *          KeyEncryptionAlgorithmIdentifier,
 *       encryptedKey   EncryptedKey (definite length)
 *   }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class KEKRecipientInfo extends Sequence
{

    private CMSVersion                      version                 = new CMSVersion("version");
    private KEKIdentifier                   kekid                   = new KEKIdentifier("kekid");
    private KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm =
        new KeyEncryptionAlgorithmIdentifier("keyEncryptionAlgorithm");
    private EncryptedKey                    encryptedKey            = new EncryptedKey("encryptedKey");

    public KEKRecipientInfo(String label)
    {
        super(label);
        setUpElements();
    }
    public KEKRecipientInfo()
    {
        super("default_KEKRecipientInfo");
        setUpElements();
    }
    
    /**
     * Adds the children in the definition's order, with no optional flag or tag set here, so every
     * element is registered as required.
     */
    protected void setUpElements()
    {
        super.addElement(version);
        super.addElement(kekid);
        super.addElement(keyEncryptionAlgorithm);
        super.addElement(encryptedKey);
    }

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

    public KEKIdentifier getKekid() 
    {
        return this.kekid;
    }

    /**
     * A new KEKIdentifier keeps the optional flags its own constructor set up. It reaches this
     * sequence's element list only through commitElementUpdate.
     */
    public void setKekid(KEKIdentifier value) 
    {
        this.kekid = value;
    }

    public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() 
    {
        return this.keyEncryptionAlgorithm;
    }

    public void setKeyEncryptionAlgorithm(KeyEncryptionAlgorithmIdentifier value) 
    {
        this.keyEncryptionAlgorithm = value;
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
