package com.safenetinc.luna;

import java.security.Security;

import com.safenetinc.luna.provider.LunaProvider;

import standin.LunaBolum;

/**
 * Stand-in for the Luna SA 5 client's slot manager (vendor class): logs in to the software partition of
 * {@link LunaBolum}. The real client has the provider "LunaProvider" registered; the stand-in registers it when
 * the slot manager is first asked for. The slot is not checked (one partition).
 */
public class LunaSlotManager {
	private static LunaSlotManager tek;

	public static synchronized LunaSlotManager getInstance() {
		if (tek == null) {
			Security.addProvider(new LunaProvider());
			tek = new LunaSlotManager();
		}
		return tek;
	}

	public boolean isLoggedIn() {
		return LunaBolum.acik();
	}

	public boolean login(int slot, UserRole rol, String parola) {
		return LunaBolum.giris(parola);
	}
}
