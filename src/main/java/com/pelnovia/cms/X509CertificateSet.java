package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.Certificate;

import java.util.Vector;

/**
 *         CertificateSet ::= SET OF CertificateChoices
 *
 * CertificateChoices ::= CHOICE {
 *      certificate Certificate,
 *      extendedCertificate [0] IMPLICIT ExtendedCertificate,  -- Obsolete
 *      v1AttrCert [1] IMPLICIT AttributeCertificateV1,        -- Obsolete
 *      v2AttrCert [2] IMPLICIT AttributeCertificateV2,
 *      other [3] IMPLICIT OtherCertificateFormat }
 *
 */
public class X509CertificateSet extends SetOf {

    public X509CertificateSet( String name ){
		// The template is a plain Certificate, so only the certificate alternative of
		// CertificateChoices is modelled; tagged alternatives are not.
		super( name, new Certificate("default_cert"));
    }

	public X509CertificateSet(){
        super( "default_X509CertificateSet", new Certificate("default_cert"));
    }

    @Override
	public byte[] getEncoded(){
    	// An empty set encodes to null, which lets the optional [0] certificates field of
    	// SignedData drop out.
    	if( ( (Vector) super.getValue() ).size() == 0 )
            return null;
        return super.getEncoded();
    }
}
