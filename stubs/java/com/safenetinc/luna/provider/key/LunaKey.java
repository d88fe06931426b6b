package com.safenetinc.luna.provider.key;

import java.security.Key;

import standin.LunaBolum;

/** Stand-in for the Luna SA 5 client's key class (vendor class): a key of the software partition of {@link LunaBolum}. */
public class LunaKey extends LunaBolum.Anahtar {
	private static final long serialVersionUID = 1L;

	private LunaKey(Key ic) {
		super(ic);
	}

	/** The partition's key under the alias, or null (not logged in, or no such key). */
	public static LunaKey LocateKeyByAlias(String alias) throws Exception {
		Key k = LunaBolum.anahtar(alias);
		return k == null ? null : new LunaKey(k);
	}
}
