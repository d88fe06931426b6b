package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.chrysalisits.crypto.LunaKey;
import com.chrysalisits.crypto.LunaTokenManager;

/** The Luna HSM jobs against the software partition of the stand-in. */
class LunaFabrikalariTest {

	static final String PAROLA = "123456";

	@Test
	void hsmTohumluAnahtarUretimi(@TempDir Path dir) throws Exception {
		Path tohum = Files.createDirectory(dir.resolve("tohum"));
		for (int i = 0; i < 256; i++)
			Files.write(tohum.resolve("r" + i), new byte[] { (byte) i });
		System.setProperty("luna.bolum", dir.resolve("bolum.p12").toString());
		try {
			ExtrandKeyGen.main(new String[] { "1", PAROLA, tohum.toString(), dir.resolve("ek").toString() });
			LunaTokenManager.getInstance().Login(1, 0x08000001, PAROLA);
			assertEquals("DESede", ((SecretKey) LunaKey.LocateKeyByAlias("musteri_ran")).getAlgorithm());
		} finally {
			System.clearProperty("luna.bolum");
			LunaTokenManager.getInstance().Logout();
		}
	}
}
