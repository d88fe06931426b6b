/*
 * Plugs into javax.xml.crypto signature validation as the KeySelector that supplies the
 * verification key.
 */
package com.pelnovia.api.xades;

import java.security.Key;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * XML imza dogrulamasinda acik anahtari, imzanin KeyInfo elemanindaki X509Data icinde bulunan
 * ilk X509 sertifikasindan alir.
 */
public class X509KeySelector extends KeySelector {

	/**
	 * Purpose, method and context are not consulted; the first X509Certificate in document order
	 * wins, even when more X509Data entries follow.
	 */
	public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo != null) {
			// Entries that are not X509Data, such as KeyValue, are skipped, so a KeyInfo with only
			// those ends in the exception.
			for (Object icerik : keyInfo.getContent()) {
				if (!(icerik instanceof X509Data))
					continue;
				for (Object x509Icerik : ((X509Data) icerik).getContent()) {
					if (x509Icerik instanceof X509Certificate) {
						final Key anahtar = ((X509Certificate) x509Icerik).getPublicKey();
						return new KeySelectorResult() {
							public Key getKey() {
								return anahtar;
							}
						};
					}
				}
			}
		}
		// KeyInfo icinde sertifika yoksa imza dogrulanamaz
		throw new KeySelectorException("KeyInfo icinde X509 sertifikasi bulunamadi");
	}
}
