package com.ncipher.provider.km;

import java.security.Provider;

/**
 * Stand-in for the nCipher HSM's JCA provider (vendor class): provider "nCipherKM" whose KeyStore
 * "nCipher.sworld" reads a PKCS#12 file (one written by standin.TestPKI.pkcs12Yaz stands in for the security
 * world) and whose Signature "SHA1withRSA" signs with its keys; both hand on to BouncyCastle.
 */
public class nCipherKM extends Provider {
	private static final long serialVersionUID = 1L;

	public nCipherKM() {
		super("nCipherKM", "1.0", "nCipher HSM stand-in");
		put("KeyStore.nCipher.sworld", "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");
		put("Signature.SHA1withRSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$SHA1");
	}
}
