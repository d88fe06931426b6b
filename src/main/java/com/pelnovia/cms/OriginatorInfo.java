/*
 * Holds the optional certificate and revocation sets that can accompany originator information, as
 * a two-element SEQUENCE. Both children are optional and carry context tags [0] and [1]. These are
 * applied in setUpElements, so commitElementUpdate re-applies them to objects swapped in by the
 * setters.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   OriginatorInfo       ::=  SEQUENCE
 *   {
 *       certs             CertificateSet (definite length) OPTIONAL,
 *       crls              RevocationInfoChoices (definite length) OPTIONAL
 *   }
 * </pre>
 * @see com.pelnovia.asn1.Sequence
 */
public class OriginatorInfo extends Sequence
{

    private CertificateSet      certs   = new CertificateSet("certs");
    private RevocationInfoChoices crls    = new RevocationInfoChoices("crls");

    public OriginatorInfo(String label)
    {
        super(label);
        setUpElements();
    }
    public OriginatorInfo()
    {
        super("default_OriginatorInfo");
        setUpElements();
    }
    
    protected void setUpElements()
    {
        // Class (byte) -128 is 0x80, context-specific. The distinct numbers 0 and 1 let the two
        // optional sets be told apart when only one of them is present.
        certs.setOptional(true);
        certs.setTaggingMethod(1);
        certs.setTagClass((byte) -128);
        certs.setTagNumber(0);

        
        crls.setOptional(true);
        crls.setTaggingMethod(1);
        crls.setTagClass((byte) -128);
        crls.setTagNumber(1);
        
        super.addElement(certs);
        super.addElement(crls);
    }

    public void commitElementUpdate()
    {
        super.clearElements();
        setUpElements();
    }

    public CertificateSet getCerts() 
    {
        return this.certs;
    }

    public void setCerts(CertificateSet value) 
    {
        this.certs = value;
    }

    public RevocationInfoChoices getCrls() 
    {
        return this.crls;
    }

    public void setCrls(RevocationInfoChoices value) 
    {
        this.crls = value;
    }

}
