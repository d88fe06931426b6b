/*
 * Holds the password-based recipient entry as a four-element SEQUENCE: version, an optional
 * key-derivation algorithm under context tag [0], the key-encryption algorithm and the encrypted
 * key. setUpElements sets the optional flag and tag on whatever object the keyDerivationAlgorithm
 * field holds, then registers all four children in definition order. Setters only swap fields, so
 * commitElementUpdate has to follow them. Only then do the new objects take effect, along with the
 * tag and flag of a replacement derivation algorithm.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.EncryptedKey;
import com.pelnovia.pkcs7.KeyEncryptionAlgorithmIdentifier;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   PasswordRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,   -- Always set to 0
 *     keyDerivationAlgorithm [0] KeyDerivationAlgorithmIdentifier
 *                             OPTIONAL,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey EncryptedKey }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class PasswordRecipientInfo extends Sequence
{

    private CMSVersion                      version                  = new CMSVersion("version");
    private KeyDerivationAlgorithmIdentifier keyDerivationAlgorithm  =
        new KeyDerivationAlgorithmIdentifier("keyDerivationAlgorithm");
    private KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm  =
        new KeyEncryptionAlgorithmIdentifier("keyEncryptionAlgorithm");
    private EncryptedKey                    encryptedKey             = new EncryptedKey("encryptedKey");
    
    public PasswordRecipientInfo(String label)
    {
        super(label);
        setUpElements();
    }
    public PasswordRecipientInfo()
    {
        super("default_PasswordRecipientInfo");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        // The [0] tag on this optional child sets it apart from the untagged key-encryption
        // algorithm that follows it. Class (byte) -128 is 0x80, the context-specific class.
        keyDerivationAlgorithm.setOptional(true);
        keyDerivationAlgorithm.setTaggingMethod(1);
        keyDerivationAlgorithm.setTagClass((byte) -128);
        keyDerivationAlgorithm.setTagNumber(0);
        
        super.addElement(version);
        super.addElement(keyDerivationAlgorithm);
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

    public KeyDerivationAlgorithmIdentifier getKeyDerivationAlgorithm() 
    {
        return this.keyDerivationAlgorithm;
    }

    /**
     * Until commitElementUpdate runs, the registered element is the earlier object with its tag,
     * not this value.
     */
    public void setKeyDerivationAlgorithm(KeyDerivationAlgorithmIdentifier value) 
    {
        this.keyDerivationAlgorithm = value;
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
