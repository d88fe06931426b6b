package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.Name;

/**
 * Sequence of an issuer name followed by a serial number.
 */
public class IssuerAndSerialNumber extends Sequence
{
  /**
   * Issuer Name
   */
  private Name issuer = new Name("issuer");
  
  /**
   * Serial number
   */
  private CertificateSerialNumber serialNumber = 
    new CertificateSerialNumber("serialNumber");

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public IssuerAndSerialNumber(String objName)
  {
    super(objName);

    setUpElements();
  }

  /**
   * creates and adds elements to the parent sequence
   */
  protected void setUpElements()
  {
    // Element order set here is the encoded order.
    super.addElement(issuer);
    super.addElement(serialNumber);
  }

  /**
   * Gets issuer object.
   * @return issuer object.
   */
  public Name getissuer()
  {
    return issuer;
  }

  /**
   * Sets issuer object.
   * @param value New value of issuer object.
   */
  public void setissuer(Name value)
  {
    issuer = value;
  }

  /**
   * Gets serialNumber object.
   * @return serialNumber object.
   */
  public CertificateSerialNumber getserialNumber()
  {
    return serialNumber;
  }

  /**
   * Sets serialNumber object.
   * @param value New value of serialNumber object.
   */
  public void setserialNumber(CertificateSerialNumber value)
  {
    serialNumber = value;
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
