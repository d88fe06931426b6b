package com.chrysalisits.crypto;

import java.security.Security;

import standin.LunaBolum;

/**
 * Stand-in for the Luna HSM client's token manager (vendor class): logs in to and out of the software partition
 * of {@link LunaBolum}. The slot and the user type are not checked (the stand-in has one partition). The real
 * client has its provider "LunaJCAProvider" registered; the stand-in registers it when the manager is first used.
 */
public class LunaTokenManager {
	private static final LunaTokenManager TEK = new LunaTokenManager();

	static {
		Security.addProvider(new LunaJCAProvider());
	}

	public static LunaTokenManager getInstance() {
		return TEK;
	}

	public void Login(int slot, int kullaniciTipi, String parola) {
		LunaBolum.giris(parola);
	}

	public boolean isLoggedIn() {
		return LunaBolum.acik();
	}

	public void Logout() {
		LunaBolum.cikis();
	}
}
