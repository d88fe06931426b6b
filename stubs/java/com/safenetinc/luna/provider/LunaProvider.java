package com.safenetinc.luna.provider;

import java.security.Provider;

import standin.LunaBolum;

/**
 * Stand-in for the Luna SA 5 client's provider (vendor class): provider "LunaProvider" with the RSA signatures
 * and KeyStore "Luna" (the certificates of the logged-in partition), handed on to the JDK through {@link LunaBolum}.
 */
public class LunaProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public LunaProvider() {
		super("LunaProvider", "1.0", "Luna HSM stand-in (SA 5)");
		putService(new LunaBolum.Hizmet(this, "KeyStore", "Luna"));
		for (String a : LunaBolum.IMZALAR)
			putService(new LunaBolum.Hizmet(this, "Signature", a));
	}
}
