package com.pelnovia.pkcs7;

import com.pelnovia.asn1.Choice;
import com.pelnovia.x509.Certificate;

/**
 * Choice between a plain certificate and an extended certificate.
 */
public class ExtendedCertificateOrCertificate extends Choice
{
  /**
   * x.509 certificate 
   */
  private Certificate certificate = new Certificate("certificate");

  /**
   * extended pkcs7 certificate
   */
  private ExtendedCertificate extendedCertificate = 
    new ExtendedCertificate("extendedCertificate");

  /**
   * Constructor.
   * Name of this object is set to "default_ecoc".
   */
  public ExtendedCertificateOrCertificate() 
  {
    // Default name used when none is given.
    this("default_ecoc");
  }

  /**
   * Constructor.
   * @param objName Name of object.
   */
  public ExtendedCertificateOrCertificate(String objName) 
  {
    super(objName);

    setUpElements();
  }
  
  /** 
   * adds the choice alternatives
   */
  protected void setUpElements()
  {
    super.addElement(certificate);
    super.addElement(extendedCertificate);
        
    // context-specific tag 0
    extendedCertificate.setTaggingMethod(1);
    extendedCertificate.setTagClass((byte) -128);
    extendedCertificate.setTagNumber(0);
  }  
}
