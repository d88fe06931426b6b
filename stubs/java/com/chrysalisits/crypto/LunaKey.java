package com.chrysalisits.crypto;

import java.security.Key;

import standin.LunaBolum;

/**
 * Stand-in for the Luna HSM client's key class (vendor class): a key of the software partition of
 * {@link LunaBolum}, usable as the secret or the private key the callers cast it to.
 */
public class LunaKey extends LunaBolum.Anahtar {
	private static final long serialVersionUID = 1L;

	public LunaKey(Key ic) {
		super(ic);
	}

	/** The partition's key under the alias, or null (not logged in, or no such key). */
	public static LunaKey LocateKeyByAlias(String alias) throws Exception {
		Key k = LunaBolum.anahtar(alias);
		return k == null ? null : new LunaKey(k);
	}

	/** Stores the key on the partition under the alias. */
	public void MakePersistent(String alias) throws Exception {
		LunaBolum.kaydet(alias, ic);
	}
}
