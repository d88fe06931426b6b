package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

/**
 * One recipient: version, issuer and serial number, key encryption algorithm and encrypted key.
 */
public class RecipientInfo extends Sequence
{
  /**
   * version 
   */
  private ASN1Integer version = new ASN1Integer("version");
 
  /**
   * issuer and serial number
   */
  private IssuerAndSerialNumber issuerAndSerialNumber = 
    new IssuerAndSerialNumber("issuerAndSerialNumber");  
  
  /**
   * key encryption algorithm
   */
  private KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm = 
    new KeyEncryptionAlgorithmIdentifier("keyEncryptionAlgorithm");  
  
  /**
   * encrypted key
   */
  private EncryptedKey encryptedKey = new EncryptedKey("encryptedKey");

  /**
   * Constructor.
   * Name of this object is set to "defaultRecipientInfo".
   */
  public RecipientInfo()
  {
    // Default name used when a RecipientInfo is made without one.
    this("defaultRecipientInfo");
  }

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public RecipientInfo(String objName)
  {
    super(objName);

    setUpElements();
  }

  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    // Element order set here is the encoded order; decoding expects the same four in this order.
    super.addElement(version);
    super.addElement(issuerAndSerialNumber);
    super.addElement(keyEncryptionAlgorithm);
    super.addElement(encryptedKey);
  }

  /**
   * Gets version object.
   * @return version object.
   */
  public ASN1Integer getversion()
  {
    return version;
  }

  /**
   * Sets version object.
   * @param value New value of version object.
   */
  public void setversion(ASN1Integer value)
  {
    version = value;
  }

  /**
   * Gets issuerAndSerialNumber object.
   * @return issuerAndSerialNumber object.
   */
  public IssuerAndSerialNumber getissuerAndSerialNumber()
  {
    return issuerAndSerialNumber;
  }

  /**
   * Sets issuerAndSerialNumber object.
   * @param value New value of issuerAndSerialNumber object.
   */
  public void setissuerAndSerialNumber(IssuerAndSerialNumber value)
  {
    issuerAndSerialNumber = value;
  }

  /**
   * Gets keyEncryptionAlgorithm object.
   * @return keyEncryptionAlgorithm object.
   */
  public KeyEncryptionAlgorithmIdentifier getkeyEncryptionAlgorithm()
  {
    return keyEncryptionAlgorithm;
  }

  /**
   * Sets keyEncryptionAlgorithm object.
   * @param value New value of keyEncryptionAlgorithm object.
   */
  public void setkeyEncryptionAlgorithm(
    KeyEncryptionAlgorithmIdentifier value
  )
  {
    keyEncryptionAlgorithm = value;
  }

  /**
   * Gets encryptedKey object.
   * @return encryptedKey object.
   */
  public EncryptedKey getencryptedKey()
  {
    return encryptedKey;
  }

  /**
   * Sets encryptedKey object.
   * @param value New value of encryptedKey object.
   */
  public void setencryptedKey(EncryptedKey value)
  {
    encryptedKey = value;
  }

  /**
   * Rebuilds the element list from the current fields.
   */
  public void commitElementUpdate()
  {
    super.clearElements();
    setUpElements();
  }
}
