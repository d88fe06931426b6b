/*
 * Creates the triple-DES key that HSMAnahtarFabrikasi locates by the alias musteri_ran, so it must
 * run before any RSA pair is generated. After an HSM login it seeds the HSM random generator with
 * FileSeedGen bytes, uses that generator to make a 168-bit key, and stores the key persistently on
 * the token.
 */
package com.pelnovia.smyy.utils;

import com.chrysalisits.crypto.LunaJCAProvider;
import com.chrysalisits.crypto.LunaKey;
import com.chrysalisits.crypto.LunaTokenManager;
import com.chrysalisits.cryptox.LunaJCEProvider;

import java.io.File;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.KeyGenerator;

public class ExtrandKeyGen {
	public ExtrandKeyGen() { }

	public static void main(String[] args) {
		try {
			Security.addProvider(new LunaJCEProvider());
			Security.addProvider(new LunaJCAProvider());
			LunaTokenManager ltm = LunaTokenManager.getInstance();
			ltm.Login(Integer.parseInt(args[0]), 1, args[1]);
			if(ltm.isLoggedIn()) {
				File fd = new File(args[2]);
				File fe = new File(args[3]);
				// The seed is 40 or 80 bytes, or null when the directory has fewer than 256
				// entries or reading fails.
				byte[] fseed = FileSeedGen.generateSeed(fd, fe);
				SecureRandom srand = SecureRandom.getInstance("LunaRNG","LunaJCAProvider");
				srand.setSeed(fseed);
				KeyGenerator desKeyGen = KeyGenerator.getInstance("Des3", "LunaJCEProvider");
				desKeyGen.init(168, srand);
				LunaKey lunaDESKey = (LunaKey)desKeyGen.generateKey();
				lunaDESKey.MakePersistent("musteri_ran");
				ltm.Logout();
				System.out.println("Musteri anahtari kaydedildi");
			}
		} catch(Exception exc) {
			exc.printStackTrace();

		}
	}
}
