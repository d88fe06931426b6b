package standin;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the smart card (and any PKCS#11 token) reached through the natives of
 * com.pelnovia.smyy.utils.Smartcard: the vendor's PKCS#11 libraries (akisp11.dll, eTPKCS11.dll, aetpkss1.dll,
 * gclib.dll) and the card in its reader. stubs/native/smartcard.c forwards each native to the static method of the
 * same name and signature here. One reader (slot 0) holding a card whose objects are the key entries of a PKCS#12
 * (path: property standin.kart.p12 / env STANDIN_KART_P12, default standin.dir/kart.p12, written from the test PKI's
 * signer when missing; its password is the card's user PIN: standin.kart.pin / STANDIN_KART_PIN, default 123456).
 * standin.kart.takili / STANDIN_KART_TAKILI = false takes the card out of the reader. Return values are PKCS#11 CK_RV
 * codes; byte[] results are a one-byte array holding the code on failure.
 */
public final class AkilliKart {

	static final int CKR_OK = 0, CKR_SLOT_ID_INVALID = 0x3, CKR_DATA_LEN_RANGE = 0x21, CKR_KEY_HANDLE_INVALID = 0x60,
			CKR_PIN_INCORRECT = 0xa0, CKR_PIN_LOCKED = 0xa4, CKR_SESSION_HANDLE_INVALID = 0xb3,
			CKR_TOKEN_NOT_PRESENT = 0xe0, CKR_USER_ALREADY_LOGGED_IN = 0x100, CKR_USER_NOT_LOGGED_IN = 0x101,
			CKR_CRYPTOKI_NOT_INITIALIZED = 0x190, CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191;
	static final int DENEME_HAKKI = 3;

	private static boolean baslatildi, oturum, girisli, kilitli;
	private static int kalanDeneme = DENEME_HAKKI;
	private static String pin;
	/** Per key entry: id (SHA-1 of the public key), label (alias), certificate, key. */
	private static final List<Object[]> nesneler = new ArrayList<>();

	private AkilliKart() {
	}

	static String ayar(String ozellik, String ortam, String varsayilan) {
		String s = System.getProperty(ozellik);
		if (s == null)
			s = System.getenv(ortam);
		return s != null ? s : varsayilan;
	}

	private static boolean takili() {
		return !"false".equalsIgnoreCase(ayar("standin.kart.takili", "STANDIN_KART_TAKILI", "true"));
	}

	/** Reads the card's objects from the PKCS#12 (written from the PKI's signer first if it is not there). */
	private static void kartiOku() throws Exception {
		pin = ayar("standin.kart.pin", "STANDIN_KART_PIN", new String(TestPKI.PAROLA));
		String dir = System.getProperty("standin.dir", new File("target").isDirectory() ? "target/standin"
				: System.getProperty("java.io.tmpdir") + "/standin");
		File f = new File(ayar("standin.kart.p12", "STANDIN_KART_P12", dir + "/kart.p12"));
		if (!f.isFile())
			TestPKI.get().pkcs12Yaz(f, "signer", "Nitelikli Elektronik Sertifika", pin.toCharArray());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(f)) {
			ks.load(in, pin.toCharArray());
		}
		nesneler.clear();
		for (String alias : Collections.list(ks.aliases())) {
			if (!ks.isKeyEntry(alias))
				continue;
			X509Certificate c = (X509Certificate) ks.getCertificate(alias);
			byte[] id = MessageDigest.getInstance("SHA-1").digest(c.getPublicKey().getEncoded());
			nesneler.add(new Object[] { id, alias.getBytes(StandardCharsets.UTF_8), c, ks.getKey(alias, pin.toCharArray()) });
		}
	}

	private static int durum(int slot) {
		if (!baslatildi)
			return CKR_CRYPTOKI_NOT_INITIALIZED;
		if (slot != 0)
			return CKR_SLOT_ID_INVALID;
		if (!takili())
			return CKR_TOKEN_NOT_PRESENT;
		return oturum ? CKR_OK : CKR_SESSION_HANDLE_INVALID;
	}

	/** Any module name loads; the module finds no token while the card is out of the reader. */
	public static synchronized int initDLL(String p11Kutuphanesi) {
		if (baslatildi)
			return CKR_CRYPTOKI_ALREADY_INITIALIZED;
		if (!takili())
			return CKR_TOKEN_NOT_PRESENT;
		try {
			kartiOku();
		} catch (Exception e) {
			e.printStackTrace();
			return 0x5; // CKR_GENERAL_ERROR
		}
		baslatildi = true;
		return CKR_OK;
	}

	public static synchronized int finalizeDLL() {
		if (!baslatildi)
			return CKR_CRYPTOKI_NOT_INITIALIZED;
		baslatildi = oturum = girisli = false;
		return CKR_OK;
	}

	public static synchronized int getSlotCountDLL() {
		return baslatildi ? 1 : 0;
	}

	/** CK_SLOT_INFO.flags: CKF_TOKEN_PRESENT 0x1, CKF_REMOVABLE_DEVICE 0x2, CKF_HW_SLOT 0x4. */
	public static synchronized int getSlotInfoDLL(int slot) {
		return slot != 0 ? 0 : 0x6 | (takili() ? 0x1 : 0);
	}

	/** CK_SLOT_INFO.slotDescription: 64 bytes, blank padded. */
	public static synchronized byte[] readSlotDescriptionDLL(int slot) {
		if (slot != 0)
			return new byte[] { CKR_SLOT_ID_INVALID };
		return String.format("%-64s", "Stand-in Smart Card Reader 0").getBytes(StandardCharsets.UTF_8);
	}

	/** CK_TOKEN_INFO.flags: login required, PIN set, initialised, plus the PIN count low/final try/locked bits. */
	public static synchronized int getTokenInfoDLL(int slot) {
		if (slot != 0 || !takili())
			return 0;
		int f = 0x4 | 0x8 | 0x400;
		if (kilitli)
			f |= 0x40000;
		else if (kalanDeneme == 1)
			f |= 0x20000;
		else if (kalanDeneme < DENEME_HAKKI)
			f |= 0x10000;
		return f;
	}

	public static synchronized int openSessionDLL(int slot) {
		int rv = durum(slot);
		if (rv != CKR_OK && rv != CKR_SESSION_HANDLE_INVALID)
			return rv;
		oturum = true;
		return CKR_OK;
	}

	public static synchronized int closeSessionDLL(int slot) {
		int rv = durum(slot);
		if (rv == CKR_OK)
			oturum = girisli = false;
		return rv;
	}

	/** CK_SESSION_INFO {slotID, state (2 RW public, 3 RW user), flags (RW|serial), ulDeviceError (tries left << 16)}. */
	public static synchronized int[] getSessionInfoDLL(int slot) {
		return new int[] { slot, girisli ? 3 : oturum ? 2 : 0, oturum ? 0x6 : 0, kalanDeneme << 16 };
	}

	public static synchronized int loginDLL(int slot, String girilenPin, int kullaniciTipi) {
		int rv = durum(slot);
		if (rv != CKR_OK)
			return rv;
		if (kilitli)
			return CKR_PIN_LOCKED;
		if (girisli)
			return CKR_USER_ALREADY_LOGGED_IN;
		if (pin.equals(girilenPin)) {
			kalanDeneme = DENEME_HAKKI;
			girisli = true;
			return CKR_OK;
		}
		kilitli = --kalanDeneme == 0;
		return kilitli ? CKR_PIN_LOCKED : CKR_PIN_INCORRECT;
	}

	public static synchronized int logoutDLL(int slot) {
		int rv = durum(slot);
		if (rv != CKR_OK)
			return rv;
		if (!girisli)
			return CKR_USER_NOT_LOGGED_IN;
		girisli = false;
		return CKR_OK;
	}

	/** DER of the card's first certificate (the one its first key signs with). */
	public static synchronized byte[] readCertificateDLL(int slot) {
		int rv = durum(slot);
		try {
			if (rv == CKR_OK && !nesneler.isEmpty())
				return ((X509Certificate) nesneler.get(0)[2]).getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[] { (byte) (rv != CKR_OK ? rv : 0x82) }; // CKR_OBJECT_HANDLE_INVALID
	}

	/** [0] status, then (id, label, DER certificate) per certificate. */
	public static synchronized byte[][] readAllCertificatesDLL(int slot) {
		return liste(slot, 3);
	}

	/** [0] status, then (id, label, modulus, public exponent) per key, unsigned big-endian. */
	public static synchronized byte[][] readAllRSAPublicKeysDLL(int slot) {
		return liste(slot, 4);
	}

	/** [0] status, then (id, label) per private key. */
	public static synchronized byte[][] readAllRSAPrivateKeysDLL(int slot) {
		return liste(slot, 2);
	}

	private static byte[][] liste(int slot, int tur) {
		int rv = durum(slot);
		if (rv != CKR_OK)
			return new byte[][] { { (byte) rv } };
		try {
			List<byte[]> l = new ArrayList<>();
			l.add(new byte[] { 0 });
			for (Object[] n : nesneler) {
				l.add((byte[]) n[0]);
				l.add((byte[]) n[1]);
				X509Certificate c = (X509Certificate) n[2];
				if (tur == 3)
					l.add(c.getEncoded());
				if (tur == 4) {
					RSAPublicKey k = (RSAPublicKey) c.getPublicKey();
					l.add(isaretsiz(k.getModulus()));
					l.add(isaretsiz(k.getPublicExponent()));
				}
			}
			return l.toArray(new byte[0][]);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[][] { { 0x5 } };
		}
	}

	private static byte[] isaretsiz(BigInteger b) {
		byte[] t = b.toByteArray();
		return t[0] == 0 && t.length > 1 ? java.util.Arrays.copyOfRange(t, 1, t.length) : t;
	}

	/** CKM_RSA_PKCS with the first key: PKCS#1 v1.5 type 1 padding of the given DigestInfo, no hashing. */
	public static synchronized byte[] signDLL(int slot, byte[] veri) {
		return imzala(slot, veri, nesneler.isEmpty() ? null : nesneler.get(0));
	}

	/** As signDLL, with the key whose id is given. */
	public static synchronized byte[] signWithIDDLL(int slot, byte[] veri, byte[] id) {
		for (Object[] n : nesneler)
			if (java.util.Arrays.equals((byte[]) n[0], id))
				return imzala(slot, veri, n);
		return imzala(slot, veri, null);
	}

	private static byte[] imzala(int slot, byte[] veri, Object[] nesne) {
		int rv = durum(slot);
		if (rv == CKR_OK && !girisli)
			rv = CKR_USER_NOT_LOGGED_IN;
		if (rv == CKR_OK && nesne == null)
			rv = CKR_KEY_HANDLE_INVALID;
		if (rv != CKR_OK)
			return new byte[] { (byte) rv };
		try {
			Signature s = Signature.getInstance("NONEwithRSA");
			s.initSign((PrivateKey) nesne[3]);
			s.update(veri);
			return s.sign();
		} catch (Exception e) {
			return new byte[] { CKR_DATA_LEN_RANGE };
		}
	}
}
