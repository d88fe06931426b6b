package com.chrysalisits.cryptox;

import java.security.Provider;

import standin.LunaBolum;

/**
 * Stand-in for the Luna HSM client's JCE provider (vendor class): provider "LunaJCEProvider" with KeyGenerator
 * "Des3" (keys come out as {@link com.chrysalisits.crypto.LunaKey}) and Cipher "DESede/CBC/PKCS5Padding", handed
 * on to the JDK through {@link LunaBolum}.
 */
public class LunaJCEProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public LunaJCEProvider() {
		super("LunaJCEProvider", "1.0", "Luna HSM stand-in (JCE)");
		putService(new LunaBolum.Hizmet(this, "KeyGenerator", "Des3"));
		putService(new LunaBolum.Hizmet(this, "Cipher", "DESede/CBC/PKCS5Padding"));
	}
}
