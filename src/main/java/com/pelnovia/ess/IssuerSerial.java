package com.pelnovia.ess;

import com.pelnovia.x509.CertificateSerialNumber;

/**
 * The ESS form of IssuerSerial (RFC 5035): the attribute-certificate one under the ESS name, with
 * the serial reached as serialNumber.
 * 
 * <pre><code>
 * IssuerSerial ::= SEQUENCE {
 *      issuer         GeneralNames,
 *      serialNumber   CertificateSerialNumber }
 * </code></pre>
 */
public class IssuerSerial extends com.pelnovia.attcerts.IssuerSerial {

	public IssuerSerial() {
		super("default_IssuerSerial");
	}

	public IssuerSerial(String name) {
		super(name);
	}

	/**
	 * The ESS name for the serial of the attribute-certificate IssuerSerial.
	 */
	public void setSerialNumber(CertificateSerialNumber serialNumber) {
		setSerial(serialNumber);
	}

	public CertificateSerialNumber getSerialNumber() {
		return getSerial();
	}

	/**
	 * An IssuerSerial that was never filled in encodes to null, so the optional issuerSerial of an
	 * ESSCertId or OtherCertId is left out instead of failing on the missing serial.
	 */
	public byte[] getEncoded() {
		// Only the serial is tested. An issuer filled in without a serial still encodes to null.
		if (getSerial().getValue() == null)
			return null;
		return super.getEncoded();
	}
}
