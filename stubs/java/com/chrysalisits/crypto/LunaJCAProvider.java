package com.chrysalisits.crypto;

import java.security.Provider;

import standin.LunaBolum;

/**
 * Stand-in for the Luna HSM client's JCA provider (vendor class): provider "LunaJCAProvider" with SecureRandom
 * "LunaRNG" and the RSA signatures, handed on to the JDK through {@link LunaBolum}.
 */
public class LunaJCAProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public LunaJCAProvider() {
		super("LunaJCAProvider", "1.0", "Luna HSM stand-in (JCA)");
		putService(new LunaBolum.Hizmet(this, "SecureRandom", "LunaRNG"));
		for (String a : LunaBolum.IMZALAR)
			putService(new LunaBolum.Hizmet(this, "Signature", a));
	}
}
