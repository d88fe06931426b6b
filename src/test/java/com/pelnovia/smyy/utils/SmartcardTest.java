/*
 * Drives card administration on slot 0 through the native library: token init, key generation,
 * writing, reading, renaming and deleting certificates and keys, signing by key id, and PIN
 * handling for the user and the security officer. Before each test the library is loaded and the
 * environment initialized; after each test it is finalized. The asserted states depend on the
 * exact call order shown.
 */
package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.stream.IntStream;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;
import com.pelnovia.x509.Certificate;

import standin.TestPKI;

/** Token administration over the card stand-in (libsmartcard.so + standin.AkilliKart). */
class SmartcardTest {

	/**
	 * The user PIN is the password TestPKI holds.
	 */
	private static final String PIN = new String(TestPKI.PAROLA);
	/** The card's security officer PIN (README). */
	private static final String SO_PIN = "87654321";

	@BeforeEach
	void kartiAc() {
		// Loads the native library from java.library.path; this must come before any Smartcard
		// call.
		System.loadLibrary("smartcard");
		assertEquals(Smartcard.OK, Smartcard.initializeSmartCardEnvironment("akisp11.dll"));
	}

	@AfterEach
	void kartiKapat() {
		// Finalized after each test, so the next one initializes afresh.
		Smartcard.finalizeSmartcard();
	}

	@Test
	void anahtarUretSertifikaYazOkuSil() throws Exception {
		TestPKI pki = TestPKI.get();
		assertEquals(Smartcard.OK, Smartcard.initToken(0, "Deneme Kart"));
		assertEquals(Smartcard.OK, Smartcard.openSession(0));
		assertTrue(Smartcard.isCardEmpty(0));
		assertEquals("Deneme Kart", Smartcard.readCardLabel(0));
		assertEquals(Smartcard.OK, Smartcard.login(0, PIN));

		// The exponent bytes 01 00 01 are 65537, the value the public key below is rebuilt with;
		// the call returns only the modulus.
		byte[] modulus = Smartcard.generateKeyPair(0, 2048, new byte[] { 1, 0, 1 }, "01", "deneme");
		PublicKey acik = KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(65537)));
		byte[] der = SertifikaUret.yap("CN=Deneme Kisi", acik, pki.sub.getSubjectX500Principal().getName(), pki.subKey, 0, 365);
		Certificate cert = SertifikaUret.coz(der);
		// Written under id "01", the key pair's id; signWithID below finds the key through the
		// certificate's id.
		assertEquals(Smartcard.OK, Smartcard.writeCertificate(0, cert, "01", "deneme"));
		assertEquals("deneme", Smartcard.readCertificateLabel(0));
		assertEquals(Smartcard.OK, Smartcard.setCertificateLabel(0, "yeni"));
		assertEquals("yeni", Smartcard.readCertificateLabel(0));

		AkilliKarttakiSertifika[] okunan = Smartcard.readAllCertificates(0);
		assertEquals(1, okunan.length);
		assertArrayEquals(der, okunan[0].getCertificate().getEncoded());
		// the card's key of that id signs for the written certificate's public key
		byte[] veri = "imzalanacak".getBytes();
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, acik);
		// signWithID returns a raw PKCS#1 v1.5 signature over the given bytes with no digest
		// wrapping, so decrypting it with the public key gives the bytes back.
		assertArrayEquals(veri, c.doFinal(Smartcard.signWithID(0, veri, okunan[0].getIdBytes())));

		// Deleting the certificate takes its current label, "yeni" after the rename.
		assertEquals(Smartcard.OK, Smartcard.deleteCertificate(0, cert, "01", "yeni"));
		assertEquals(Smartcard.OK, Smartcard.deletePrivateKey(0, "01"));
		assertEquals(Smartcard.OK, Smartcard.deletePublicKey(0, "01"));
		assertTrue(Smartcard.isCardEmpty(0));

		// a key pair written from its parts signs by its id; ids, labels and count read back are the card's objects'
		KeyPair kp = SertifikaUret.anahtar("RSA");
		assertEquals(Smartcard.OK, Smartcard.writePrivateKey(0, kp.getPrivate(), "02", "yazilan"));
		assertEquals(Smartcard.OK, Smartcard.writePublicKey(0, kp.getPublic(), "02", "yazilan"));
		assertEquals(Smartcard.OK,
				Smartcard.updateKeyPairIDAndLabel(0, "02\0".getBytes(), "03\0".getBytes(), "anahtar".getBytes()));
		assertArrayEquals("03".getBytes(), Smartcard.readPrivateKeyID(0));
		assertArrayEquals("03".getBytes(), Smartcard.readPublicKeyID(0));
		assertEquals("anahtar", Smartcard.readPrivateKeyLabel(0));
		assertEquals("anahtar", Smartcard.readPublicKeyLabel(0));
		c.init(Cipher.DECRYPT_MODE, kp.getPublic());
		// Signing through id "03" shows that the rename moved the key's id.
		assertArrayEquals(veri, c.doFinal(Smartcard.signWithID(0, veri, "03\0".getBytes())));
		der = SertifikaUret.yap("CN=Yazilan Kisi", kp.getPublic(), pki.sub.getSubjectX500Principal().getName(), pki.subKey,
				0, 365);
		assertEquals(Smartcard.OK, Smartcard.writeCertificateAndPrivateKey(0, SertifikaUret.coz(der), kp.getPrivate(), "04"));
		assertArrayEquals("04".getBytes(), Smartcard.readCertificateID(0));
		assertEquals("Yazilan Kisi", Smartcard.readCertificateLabel(0));
		// The renamed pair counts as two objects and writeCertificateAndPrivateKey added two more,
		// one of them the certificate; deleting all certificates therefore drops the count from 4
		// to 3.
		assertEquals(4, Smartcard.getObjectCountInTheToken(0));
		assertNull(Smartcard.readAttributeCertificate(0));
		assertEquals(Smartcard.OK, Smartcard.deleteAllCertificates(0));
		assertEquals(0, Smartcard.readAllCertificates(0).length);
		assertEquals(3, Smartcard.getObjectCountInTheToken(0));

		assertTrue(Smartcard.isSessionOpen(0));
		assertEquals(0, Smartcard.waitForSlotEvent(1)); // the card's slot, CKF_DONT_BLOCK
		assertTrue(IntStream.of(Smartcard.getSupportedMechanismList(0)).anyMatch(m -> m == 1)); // CKM_RSA_PKCS
		assertEquals(0x800, Smartcard.getMechanismInfo(0, 1) & 0x800); // CKF_SIGN

		// C_InitPIN takes the security officer's own PIN; the user PIN is the new one after it
		assertEquals(Smartcard.OK, Smartcard.logout(0));
		// The user PIN is not the security officer's PIN, so this login fails.
		assertNotEquals(Smartcard.OK, Smartcard.loginAsSecurityOfficer(0, PIN));
		assertEquals(Smartcard.OK, Smartcard.loginAsSecurityOfficer(0, SO_PIN));
		assertEquals(Smartcard.OK, Smartcard.initUserPIN(0, "112233"));
		assertEquals(Smartcard.OK, Smartcard.logout(0));
		// After initUserPIN, only the new PIN opens a user session.
		assertNotEquals(Smartcard.OK, Smartcard.login(0, PIN));
		assertEquals(Smartcard.OK, Smartcard.login(0, "112233"));
		assertEquals(Smartcard.OK, Smartcard.delete(0));
		assertTrue(Smartcard.isCardEmpty(0));
	}

	@Test
	void pinDegistirEskiPinGecmez() {
		// changePIN is called with only a session open and no login.
		assertEquals(Smartcard.OK, Smartcard.openSession(0));
		assertNotEquals(Smartcard.OK, Smartcard.changePIN(0, "000000", "654321"));
		// The flag reads 2 after the wrong old PIN and 3 after the successful login below.
		assertEquals(2, Smartcard.getUserLoginAttemptFlag(0));
		assertEquals(Smartcard.OK, Smartcard.changePIN(0, PIN, "654321"));
		assertNotEquals(Smartcard.OK, Smartcard.login(0, PIN));
		// One failed login does not block the PIN.
		assertFalse(Smartcard.isUserPinBlocked(0));
		assertEquals(Smartcard.OK, Smartcard.login(0, "654321"));
		assertEquals(3, Smartcard.getUserLoginAttemptFlag(0));
	}
}
