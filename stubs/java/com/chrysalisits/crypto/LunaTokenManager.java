package com.chrysalisits.crypto;

import standin.LunaBolum;

/**
 * Stand-in for the Luna HSM client's token manager (vendor class): logs in to and out of the software partition
 * of {@link LunaBolum}. The slot and the user type are not checked (the stand-in has one partition).
 */
public class LunaTokenManager {
	private static final LunaTokenManager TEK = new LunaTokenManager();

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
