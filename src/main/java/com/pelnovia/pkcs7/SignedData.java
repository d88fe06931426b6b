package com.pelnovia.pkcs7;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.Sequence;

/**
 * Signed content with optional certificates [0] and crls [1].
 */
public class SignedData extends Sequence
{
  /**
   * version
   */
  private ASN1Integer version = new ASN1Integer("version");  
 
  /**
   * digest algorithm identifiers
   */
  private DigestAlgorithmIdentifiers digestAlgorithms = 
    new DigestAlgorithmIdentifiers("digestAlgorithms");  
  
  /**
   * content info
   */
  private ContentInfo contentInfo = 
    new ContentInfo("contentInfo");  
  
  /**
   * certificates
   */
  private Choice certificates = new Choice("certificates");
  
  /**
   * certificate revocation lists
   */
  private Choice crls = new Choice("crls");
  
  /**
   * signer info collection
   */
  private SignerInfos signerInfos = new SignerInfos("signerInfos");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public SignedData(String objName)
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
    super.addElement(digestAlgorithms);
    super.addElement(contentInfo);
    
    // optional, context-specific tag 0
    super.addElement(certificates);
    certificates.setOptional(true);
    // Distinct tag numbers 0 and 1 let the decoder tell the two optional fields apart when only
    // one is present.
    certificates.setTaggingMethod(1);
    certificates.setTagClass((byte) -128);
    certificates.setTagNumber(0);
    
    // optional, context-specific tag 1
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
   * Gets contentInfo object.
   * @return contentInfo object.
   */
  public ContentInfo getcontentInfo()
  {
    return contentInfo;
  }

  /**
   * Sets contentInfo object.
   * @param value New value of contentInfo object.
   */
  public void setcontentInfo(ContentInfo value)
  {
    contentInfo = value;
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
   * Rebuilds the element list from the current fields.
   */
  public void commitElementUpdate()
  {
    super.clearElements();
    setUpElements();
  }
}
