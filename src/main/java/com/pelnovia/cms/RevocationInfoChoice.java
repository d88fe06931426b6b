/*
 * Models the RevocationInfoChoice between a CRL and an other-format alternative tagged [0]. The
 * one-argument constructor builds and registers both alternatives. Each setter rebuilds the
 * element list and marks its argument as the chosen value.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;
import com.pelnovia.x509.CertificateList;

/**
 *         RevocationInfoChoice ::= CHOICE {
 *             crl CertificateList,
 *             other [0] IMPLICIT OtherRevocationInfoFormat }
 *
 */
public class RevocationInfoChoice extends Choice {

	private CertificateList crl;
	private OtherRevocationInfoFormat other;

    public RevocationInfoChoice( String name ){
        super(name);
		this.crl = new CertificateList("crl");
		this.other = new OtherRevocationInfoFormat("other");
		setUpElements();
    }

    public RevocationInfoChoice(){
        this("default_RevocationInfoChoice");
    }

	protected void setUpElements(){

        // The tag settings live on the other object, so they are reapplied on every rebuild, which
        // also covers a replacement set through setOther.
        other.setTaggingMethod(1);
        other.setTagClass( (byte) -128 );
        other.setTagNumber( 0 );

        super.addElement( crl );
        super.addElement( other );
    }

    public CertificateList getCrl() {
		return crl;
	}

	/**
	 * @param crl the crl to set
	 */
	public void setCrl(CertificateList crl) {
		this.crl = crl;
		// Clearing before setUpElements keeps the list at two alternatives with the new crl in it,
		// and setValue then selects it.
		super.clearElements();
		setUpElements();
		super.setValue(this.crl);
	}

	/**
	 * @return the other
	 */
	public OtherRevocationInfoFormat getOther() {
		return other;
	}

	/**
	 * @param other the other to set
	 */
	public void setOther(OtherRevocationInfoFormat other) {
		this.other = other;
		super.clearElements();
		setUpElements();
		super.setValue(this.other);
	}

}
