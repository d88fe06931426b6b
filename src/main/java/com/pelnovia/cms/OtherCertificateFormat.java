/*
 * Wraps a certificate of a non-standard format as a SEQUENCE: an object identifier naming the
 * format, then an Any holding the certificate itself. The identifier is registered before the
 * value, matching the definition. This class has no commitElementUpdate, so the setters only
 * replace fields and leave the list registered at construction unchanged.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   OtherCertificateFormat ::= SEQUENCE {
 *       otherCertFormat OBJECT IDENTIFIER,
 *       otherCert ANY DEFINED BY otherCertFormat }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class OtherCertificateFormat extends Sequence
{

    private ObjectID        otherCertFormat = new ObjectID("otherCertFormat");
    private Any             otherCert       = new Any("otherCert");

    public OtherCertificateFormat(String label)
    {
        super(label);
        setUpElements();
    }
    public OtherCertificateFormat()
    {
        super("default_OtherCertificateFormat");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        super.addElement(otherCertFormat);
        super.addElement(otherCert);
    }

    public Any getOtherCert() 
    {
        return this.otherCert;
    }

    public void setOtherCert(Any value) 
    {
        this.otherCert = value;
    }

    public ObjectID getOtherCertFormat() 
    {
        return this.otherCertFormat;
    }

    public void setOtherCertFormat(ObjectID value) 
    {
        this.otherCertFormat = value;
    }

}
