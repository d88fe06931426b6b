/*
 * Turns DER-encoded certificate bytes into an X509Certificate through the platform's X.509
 * CertificateFactory; bytes that do not parse surface as a CertificateException.
 */
package org.dortavik.opensignpdf.tools;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Converte certificados
 */
public class CertUtil {

	public static X509Certificate toX509Certificate(byte[] der) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}
}
