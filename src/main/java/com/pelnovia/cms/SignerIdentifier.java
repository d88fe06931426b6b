/*
 * Models the SignerIdentifier choice between an issuer-and-serial-number and a subject key
 * identifier, held as an OctetString with tag [0]. The constructors build and register both
 * alternatives. Each setter stores its argument and makes it the chosen value through setValue.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;

/**
 *         SignerIdentifier ::= CHOICE {
 *             issuerAndSerialNumber IssuerAndSerialNumber,
 *             subjectKeyIdentifier [0] SubjectKeyIdentifier }
 *
 */
public class SignerIdentifier extends Choice {
	private IssuerAndSerialNumber iasn;
	private OctetString subjectKeyIdentifier;

	public SignerIdentifier(){
		super("default_signerIdentifier");
		iasn= new IssuerAndSerialNumber("iasn");
		subjectKeyIdentifier= new OctetString("subjectKeyIdentifier");
		setUpElements();
	}

	public SignerIdentifier(String name){
        super(name);
		iasn= new IssuerAndSerialNumber("iasn");
		subjectKeyIdentifier= new OctetString("subjectKeyIdentifier");
		setUpElements();
    }

	protected void setUpElements(){
        addElement( iasn );
        addElement( subjectKeyIdentifier );
        // The [0] tag is set on the octet string after it is registered; the tag class -128 is
        // 0x80, the context-specific class in X.690.
        subjectKeyIdentifier.setTaggingMethod(1);
		subjectKeyIdentifier.setTagClass((byte) -128);
		subjectKeyIdentifier.setTagNumber(0);
    }

    public void setIssuerAndSerialNumber( IssuerAndSerialNumber value ){
        this.iasn= value;
        super.setValue(iasn);
    }

    public void setSubjectKeyIdentifier( OctetString value ){
        this.subjectKeyIdentifier= value;
        // A replacement object may lack the [0] settings, so they are reapplied before it is
        // selected.
        subjectKeyIdentifier.setTaggingMethod(1);
		subjectKeyIdentifier.setTagClass((byte) -128);
		subjectKeyIdentifier.setTagNumber(0);
        super.setValue(subjectKeyIdentifier);
    }

}
