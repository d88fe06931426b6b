/*
 * Models the extended-certificate SEQUENCE as three child objects (a version, a certificate and an
 * attribute set), which the parent Sequence holds as its element list. Both constructors call
 * setUpElements once, so a new instance already has all three children registered. Setters only
 * swap the field. The parent keeps the earlier object until commitElementUpdate rebuilds the list,
 * so callers set first and commit after.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.Certificate;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   ExtendedCertificateInfo ::= SEQUENCE -- Extended Certificate
 *   {
 *           version         CMS Version,
 *           certificate     Certificate,
 *           attributes      UnAuthAttributes
 *   }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class ExtendedCertificateInfo extends Sequence
{

    private CMSVersion       version     = new CMSVersion("version");
    private Certificate      certificate = new Certificate("certificate");
    private UnauthAttributes attributes  = new UnauthAttributes("attributes");

    public ExtendedCertificateInfo(String label)
    {
        super(label);
        setUpElements();
    }
    public ExtendedCertificateInfo()
    {
        super("default_ExtendedCertificateInfo");
        setUpElements();
    }
    
    /**
     * Registers the fields in the definition's order, and none is marked optional, so all three
     * are part of the element list.
     */
    protected void setUpElements()
    {
        super.addElement(version);
        super.addElement(certificate);
        super.addElement(attributes);
    }

    public void commitElementUpdate()
    {
        // Clearing first means the list is rebuilt from the current fields rather than appended
        // to.
        super.clearElements();
        setUpElements();
    }

    public UnauthAttributes getAttributes() 
    {
        return this.attributes;
    }

    public void setAttributes(UnauthAttributes value) 
    {
        this.attributes = value;
    }

    public Certificate getCertificate() 
    {
        return this.certificate;
    }

    public void setCertificate(Certificate value) 
    {
        this.certificate = value;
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
