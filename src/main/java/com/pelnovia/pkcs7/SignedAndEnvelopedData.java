package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.Sequence;

/**
 * Signed and enveloped content with optional certificates [0] and crls [1].
 */
public class SignedAndEnvelopedData extends Sequence
{
  /**
   * version 
   */
  private ASN1Integer version = new ASN1Integer("version");
  
  /**
   * recepient info
   */
  private RecipientInfos recipientInfos = new RecipientInfos("recipientInfos");
  
  /**
   * digest algorithms
   */
  private DigestAlgorithmIdentifiers digestAlgorithms = 
    new DigestAlgorithmIdentifiers("digestAlgorithms");
  
  /**
   * encrypted content info
   */
  private EncryptedContentInfo encryptedContentInfo =
    new EncryptedContentInfo("encryptedContentInfo");
  
  /**
   * certificates
   */
  private Choice certificates = new Choice("certificates");
  
  /**
   * Certificate revocation lists
   */
  private Choice crls = new Choice("crls");
  
  /**
   * signer info
   */
  private SignerInfos signerInfos = new SignerInfos("signerInfos");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public SignedAndEnvelopedData(String objName)
  {
    super(objName);

    setUpElements();
  }

  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    // Element order set here is the encoded order; decoding depends on it.
    super.addElement(version);
    super.addElement(recipientInfos);
    super.addElement(digestAlgorithms);
    super.addElement(encryptedContentInfo);
    super.addElement(certificates);
    
    // As in SignedData, certificates and crls are optional Choices with no alternatives added,
    // told apart by their context-specific tags 0 and 1.
    certificates.setOptional(true);
    certificates.setTaggingMethod(1);
    certificates.setTagClass((byte) -128);
    certificates.setTagNumber(0);
    
    super.addElement(crls);
    crls.setOptional(true);
    crls.setTaggingMethod(1);
    crls.setTagClass((byte) -128);
    crls.setTagNumber(1);
    
    super.addElement(signerInfos);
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
   * Gets recipientInfos object.
   * @return recipientInfos object.
   */
  public RecipientInfos getrecipientInfos()
  {
    return recipientInfos;
  }

  /**
   * Sets recipientInfos object.
   * @param value New value of recipientInfos object.
   */
  public void setrecipientInfos(RecipientInfos value)
  {
    recipientInfos = value;
  }

  /**
   * Gets digestAlgorithms object.
   * @return digestAlgorithms object.
   */
  public DigestAlgorithmIdentifiers getdigestAlgorithms()
  {
    return digestAlgorithms;
  }

  /**
   * Sets digestAlgorithms object.
   * @param value New value of digestAlgorithms object.
   */
  public void setdigestAlgorithms(DigestAlgorithmIdentifiers value)
  {
    digestAlgorithms = value;
  }

  /**
   * Gets encryptedContentInfo object.
   * @return encryptedContentInfo object.
   */
  public EncryptedContentInfo getencryptedContentInfo()
  {
    return encryptedContentInfo;
  }

  /**
   * Sets encryptedContentInfo object.
   * @param value New value of encryptedContentInfo object.
   */
  public void setencryptedContentInfo(EncryptedContentInfo value)
  {
    encryptedContentInfo = value;
  }

  /**
   * Gets certificates object.
   * @return certificates object.
   */
  public Choice getcertificates()
  {
    return certificates;
  }

  /**
   * Sets certificates object.
   * @param value New value of certificates object.
   */
  public void setcertificates(Choice value)
  {
    certificates = value;
  }

  /**
   * Gets crls object.
   * @return crls object.
   */
  public Choice getcrls()
  {
    return crls;
  }

  /**
   * Sets crls object.
   * @param value New value of crls object.
   */
  public void setcrls(Choice value)
  {
    crls = value;
  }

  /**
   * Gets signerInfos object.
   * @return signerInfos object.
   */
  public SignerInfos getsignerInfos()
  {
    return signerInfos;
  }

  /**
   * Sets signerInfos object.
   * @param value New value of signerInfos object.
   */
  public void setsignerInfos(SignerInfos value)
  {
    signerInfos = value;
  }

  /**
   * Call after any setter, so the element list holds the replaced objects.
   */
  public void commitElementUpdate()
  {
    super.clearElements();
    setUpElements();
  }
}
