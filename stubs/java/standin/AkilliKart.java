package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the smart card (and any PKCS#11 token) reached through the natives of
 * com.pelnovia.smyy.utils.Smartcard: the vendor's PKCS#11 libraries (akisp11.dll, eTPKCS11.dll, aetpkss1.dll,
 * gclib.dll) and the card in its reader. stubs/native/smartcard.c forwards each native to the static method of the
 * same name and signature here. One reader (slot 0) holding a card whose objects are the key entries of a PKCS#12
 * (path: property standin.kart.p12 / env STANDIN_KART_P12, default standin.dir/kart.p12, written from the test PKI's
 * signer when missing; its password is the card's user PIN: standin.kart.pin / STANDIN_KART_PIN, default 123456). The
 * security officer (login type 0) has a PIN of its own: standin.kart.sopin / STANDIN_KART_SOPIN, default 87654321.
 * standin.kart.takili / STANDIN_KART_TAKILI = false takes the card out of the reader. Return values are PKCS#11 CK_RV
 * codes; byte[] results are a one-byte array holding the code on failure. The token administration natives (key pair
 * generation, writing keys and certificates, relabelling and deleting objects, PIN change and initialisation, token
 * initialisation) work on the card held in memory: each initDLL reads the card afresh from the PKCS#12, so what they
 * change lasts until then.
 */
public final class AkilliKart {

	static final int CKR_OK = 0, CKR_SLOT_ID_INVALID = 0x3, CKR_NO_EVENT = 0x8, CKR_DATA_LEN_RANGE = 0x21,
			CKR_KEY_HANDLE_INVALID = 0x60, CKR_OBJECT_HANDLE_INVALID = 0x82, CKR_PIN_INCORRECT = 0xa0, CKR_PIN_LOCKED = 0xa4,
			CKR_SESSION_HANDLE_INVALID = 0xb3, CKR_SESSION_EXISTS = 0xb6, CKR_TEMPLATE_INCONSISTENT = 0xd1,
			CKR_TOKEN_NOT_PRESENT = 0xe0, CKR_USER_ALREADY_LOGGED_IN = 0x100, CKR_USER_NOT_LOGGED_IN = 0x101,
			CKR_USER_ANOTHER_ALREADY_LOGGED_IN = 0x104,
			CKR_CRYPTOKI_NOT_INITIALIZED = 0x190, CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191;
	static final int DENEME_HAKKI = 3;
	/** CKO_CERTIFICATE, CKO_PUBLIC_KEY, CKO_PRIVATE_KEY. */
	static final int SERTIFIKA = 1, ACIK_ANAHTAR = 2, GIZLI_ANAHTAR = 3;
	/** CK_TOKEN_INFO.serialNumber of the card. */
	static final String SERI_NO = "0000000000000001";
	/**
	 * The mechanisms the card does, with their CK_MECHANISM_INFO.flags: CKM_RSA_PKCS_KEY_PAIR_GEN (CKF_HW |
	 * CKF_GENERATE_KEY_PAIR) and CKM_RSA_PKCS (CKF_HW | CKF_SIGN, over the DigestInfo given: see signDLL).
	 */
	static final int[][] MEKANIZMALAR = { { 0x0, 0x1 | 0x10000 }, { 0x1, 0x1 | 0x800 } };
	/** How long a blocking waitForSlotEventDLL watches the reader. */
	static final long BEKLEME_MS = 10000;

	private static boolean baslatildi, oturum, girisli, soGirisli, kilitli, bildirilenTakili;
	private static int kalanDeneme = DENEME_HAKKI;
	private static String pin, soPin, etiket;
	/**
	 * The card's objects: {class, id, label, value (X509Certificate, RSAPublicKey or PrivateKey), and for a certificate
	 * its CKA_SUBJECT, CKA_ISSUER, CKA_SERIAL_NUMBER bytes}. Each PKCS#12 key entry gives three, with id the SHA-1 of
	 * its public key and label its alias.
	 */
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
		soPin = ayar("standin.kart.sopin", "STANDIN_KART_SOPIN", "87654321");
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
		etiket = "Stand-in Card";
		for (String alias : Collections.list(ks.aliases())) {
			if (!ks.isKeyEntry(alias))
				continue;
			X509Certificate c = (X509Certificate) ks.getCertificate(alias);
			byte[] id = MessageDigest.getInstance("SHA-1").digest(c.getPublicKey().getEncoded());
			byte[] ad = alias.getBytes(StandardCharsets.UTF_8);
			nesneler.add(new Object[] { SERTIFIKA, id, ad, c, c.getSubjectX500Principal().getEncoded(),
					c.getIssuerX500Principal().getEncoded(), c.getSerialNumber().toByteArray() });
			nesneler.add(new Object[] { ACIK_ANAHTAR, id, ad, c.getPublicKey() });
			nesneler.add(new Object[] { GIZLI_ANAHTAR, id, ad, ks.getKey(alias, pin.toCharArray()) });
		}
	}

	/** The first object of the class, optionally with the given id; null if there is none. */
	private static Object[] bul(int sinif, byte[] id) {
		for (Object[] n : nesneler)
			if ((int) n[0] == sinif && (id == null || java.util.Arrays.equals((byte[]) n[1], id)))
				return n;
		return null;
	}

	/** durum, and the user must be logged in (to sign, and to make, change or delete objects). */
	private static int kullaniciDurumu(int slot) {
		int rv = durum(slot);
		return rv == CKR_OK && !girisli ? CKR_USER_NOT_LOGGED_IN : rv;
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
		bildirilenTakili = false;
		return CKR_OK;
	}

	public static synchronized int finalizeDLL() {
		if (!baslatildi)
			return CKR_CRYPTOKI_NOT_INITIALIZED;
		baslatildi = oturum = girisli = soGirisli = false;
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
			oturum = girisli = soGirisli = false;
		return rv;
	}

	/**
	 * CK_SESSION_INFO {slotID, state (2 RW public, 3 RW user, 4 RW SO), flags (RW|serial), ulDeviceError (tries left
	 * << 16)}.
	 */
	public static synchronized int[] getSessionInfoDLL(int slot) {
		return new int[] { slot, girisli ? 3 : soGirisli ? 4 : oturum ? 2 : 0, oturum ? 0x6 : 0, kalanDeneme << 16 };
	}

	/** 0 (CKR_OK) while a session is open on the slot. */
	public static synchronized int isSessionOpenDLL(int slot) {
		return durum(slot);
	}

	/** User type 0 (CKU_SO) logs in with the security officer's PIN, 1 (CKU_USER) with the user PIN. */
	public static synchronized int loginDLL(int slot, String girilenPin, int kullaniciTipi) {
		int rv = durum(slot);
		if (rv != CKR_OK)
			return rv;
		if (kilitli && kullaniciTipi == 1)
			return CKR_PIN_LOCKED;
		if (girisli || soGirisli)
			return girisli == (kullaniciTipi == 1) ? CKR_USER_ALREADY_LOGGED_IN : CKR_USER_ANOTHER_ALREADY_LOGGED_IN;
		if (kullaniciTipi == 0) {
			soGirisli = soPin.equals(girilenPin);
			return soGirisli ? CKR_OK : CKR_PIN_INCORRECT;
		}
		rv = pinDogrula(girilenPin);
		girisli = rv == CKR_OK;
		return rv;
	}

	/** A wrong user PIN uses up a try; the last one locks the PIN. */
	private static int pinDogrula(String girilenPin) {
		if (kilitli)
			return CKR_PIN_LOCKED;
		if (pin.equals(girilenPin)) {
			kalanDeneme = DENEME_HAKKI;
			return CKR_OK;
		}
		kilitli = --kalanDeneme == 0;
		return kilitli ? CKR_PIN_LOCKED : CKR_PIN_INCORRECT;
	}

	/** C_SetPIN of the user PIN: the old PIN is checked like a login. */
	public static synchronized int changePINDLL(int slot, String eskiPin, int eskiUzunluk, String yeniPin, int yeniUzunluk) {
		// C_SetPIN changes the security officer's PIN while the officer is logged in; this stub
		// always checks and changes the user PIN, whoever is logged in.
		int rv = durum(slot);
		if (rv == CKR_OK)
			rv = pinDogrula(eskiPin.substring(0, eskiUzunluk));
		if (rv == CKR_OK)
			pin = yeniPin.substring(0, yeniUzunluk);
		return rv;
	}

	/** C_InitPIN by the logged-in security officer: the user PIN becomes the given one, with all its tries. */
	public static synchronized int initUserPINDLL(int slot, String yeniPin, int uzunluk) {
		int rv = durum(slot);
		if (rv == CKR_OK && !soGirisli)
			return CKR_USER_NOT_LOGGED_IN;
		if (rv == CKR_OK) {
			pin = yeniPin.substring(0, uzunluk);
			kalanDeneme = DENEME_HAKKI;
			kilitli = false;
		}
		return rv;
	}

	/** C_InitToken: no session may be open; the card loses all its objects and gets the new label. */
	public static synchronized int initTokenDLL(int slot, String yeniEtiket, int uzunluk) {
		// Unlike C_InitToken, which takes the officer's PIN and leaves the user PIN uninitialised,
		// this asks for no PIN and keeps the user PIN and its tries, so the user can still log in
		// without initUserPINDLL.
		int rv = durum(slot);
		if (rv == CKR_OK)
			return CKR_SESSION_EXISTS;
		if (rv != CKR_SESSION_HANDLE_INVALID)
			return rv;
		nesneler.clear();
		etiket = yeniEtiket.substring(0, uzunluk);
		return CKR_OK;
	}

	/** CK_TOKEN_INFO.label: 32 bytes, blank padded. */
	public static synchronized byte[] readCardLabelDLL(int slot) {
		int rv = durum(slot);
		return rv != CKR_OK ? new byte[] { (byte) rv } : String.format("%-32s", etiket).getBytes(StandardCharsets.UTF_8);
	}

	/** CK_TOKEN_INFO.serialNumber: 16 characters. */
	public static synchronized byte[] readCardSerialNumberDLL(int slot) {
		int rv = durum(slot);
		return rv != CKR_OK ? new byte[] { (byte) rv } : SERI_NO.getBytes(StandardCharsets.US_ASCII);
	}

	/** 0 when the card holds no object. */
	public static synchronized int isCardEmptyDLL(int slot) {
		int rv = durum(slot);
		return rv != CKR_OK ? rv : nesneler.size();
	}

	/** The number of objects on the card (as isCardEmptyDLL). */
	public static synchronized int getObjectCountInTheTokenDLL(int slot) {
		return isCardEmptyDLL(slot);
	}

	/** C_GetMechanismList: the mechanisms of MEKANIZMALAR; none when the slot has no token. */
	public static synchronized int[] getSupportedMechanismListDLL(int slot) {
		return tokenVar(slot) ? java.util.Arrays.stream(MEKANIZMALAR).mapToInt(m -> m[0]).toArray() : new int[0];
	}

	/** CK_MECHANISM_INFO.flags of the mechanism; 0 for one the card does not do. */
	public static synchronized int getMechanismInfoDLL(int slot, int mekanizma) {
		for (int[] m : MEKANIZMALAR)
			if (m[0] == mekanizma)
				return tokenVar(slot) ? m[1] : 0;
		return 0;
	}

	private static boolean tokenVar(int slot) {
		int rv = durum(slot);
		return rv == CKR_OK || rv == CKR_SESSION_HANDLE_INVALID;
	}

	/**
	 * C_WaitForSlotEvent: the slot (0) whose card went in or out since last told (the card found by initDLL is news
	 * to the first call). With no news CKR_NO_EVENT, at once under CKF_DONT_BLOCK (flag 1), else after watching the
	 * reader for BEKLEME_MS; CKR_CRYPTOKI_NOT_INITIALIZED once the module is finalized.
	 */
	public static int waitForSlotEventDLL(int bayrak) {
		// Without CKF_DONT_BLOCK, C_WaitForSlotEvent blocks until an event or C_Finalize and never
		// gives CKR_NO_EVENT; this stub gives up after BEKLEME_MS with CKR_NO_EVENT.
		long bitis = System.currentTimeMillis() + BEKLEME_MS;
		while (true) {
			synchronized (AkilliKart.class) {
				if (!baslatildi)
					return CKR_CRYPTOKI_NOT_INITIALIZED;
				if (bildirilenTakili != takili()) {
					bildirilenTakili = !bildirilenTakili;
					return 0;
				}
			}
			if ((bayrak & 1) != 0 || System.currentTimeMillis() >= bitis)
				return CKR_NO_EVENT;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return CKR_NO_EVENT;
			}
		}
	}

	/** An RSA key pair of the size and public exponent given, as a public and a private key object; gives the modulus. */
	public static synchronized byte[] generateKeyPairDLL(int slot, int bit, byte[] us, byte[] id, byte[] ad) {
		int rv = kullaniciDurumu(slot);
		if (rv != CKR_OK)
			return new byte[] { (byte) rv };
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(new RSAKeyGenParameterSpec(bit, new BigInteger(1, us)));
			KeyPair kp = g.generateKeyPair();
			nesneler.add(new Object[] { ACIK_ANAHTAR, id, ad, kp.getPublic() });
			nesneler.add(new Object[] { GIZLI_ANAHTAR, id, ad, kp.getPrivate() });
			return isaretsiz(((RSAPublicKey) kp.getPublic()).getModulus());
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[] { (byte) CKR_TEMPLATE_INCONSISTENT };
		}
	}

	/** A certificate object with the given DER value and attributes. */
	public static synchronized int writeCertificateDLL(int slot, byte[] der, byte[] konu, byte[] yayinci, byte[] seriNo,
			byte[] id, byte[] ad) {
		int rv = kullaniciDurumu(slot);
		if (rv != CKR_OK)
			return rv;
		try {
			X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
			nesneler.add(new Object[] { SERTIFIKA, id, ad, c, konu, yayinci, seriNo });
			return CKR_OK;
		} catch (Exception e) {
			return CKR_TEMPLATE_INCONSISTENT;
		}
	}

	/** A public key object from the RSA key's parts (unsigned big-endian). */
	public static synchronized int writePublicKeyDLL(int slot, byte[] n, byte[] e, byte[] id, byte[] ad) {
		return anahtarYaz(slot, id, ad, n, e);
	}

	/** A private key object from the RSA key's CRT parts (unsigned big-endian); it signs by its id. */
	public static synchronized int writePrivateKeyDLL(int slot, byte[] n, byte[] e, byte[] d, byte[] p, byte[] q,
			byte[] dp, byte[] dq, byte[] qInv, byte[] id, byte[] ad) {
		return anahtarYaz(slot, id, ad, n, e, d, p, q, dp, dq, qInv);
	}

	/** Both writes under the one id and label; neither object stays if one fails. */
	public static synchronized int writeCertificateAndPrivateKeyDLL(int slot, byte[] der, byte[] konu, byte[] yayinci,
			byte[] seriNo, byte[] n, byte[] e, byte[] d, byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv, byte[] id,
			byte[] ad) {
		int rv = writePrivateKeyDLL(slot, n, e, d, p, q, dp, dq, qInv, id, ad);
		if (rv == CKR_OK && (rv = writeCertificateDLL(slot, der, konu, yayinci, seriNo, id, ad)) != CKR_OK)
			nesneler.remove(nesneler.size() - 1);
		return rv;
	}

	/** Two parts (modulus, public exponent) make a public key, eight (n, e, d, p, q, dp, dq, qInv) a private one. */
	private static int anahtarYaz(int slot, byte[] id, byte[] ad, byte[]... parca) {
		int rv = kullaniciDurumu(slot);
		if (rv != CKR_OK)
			return rv;
		try {
			BigInteger[] b = new BigInteger[parca.length];
			for (int i = 0; i < b.length; i++)
				b[i] = new BigInteger(1, parca[i]);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			nesneler.add(b.length == 2
					? new Object[] { ACIK_ANAHTAR, id, ad, kf.generatePublic(new RSAPublicKeySpec(b[0], b[1])) }
					: new Object[] { GIZLI_ANAHTAR, id, ad, kf.generatePrivate(
							new RSAPrivateCrtKeySpec(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7])) });
			return CKR_OK;
		} catch (Exception e) {
			return CKR_TEMPLATE_INCONSISTENT;
		}
	}

	/** The public and private keys of the old id get the new id and label. */
	public static synchronized int updateKeyPairIDAndLabelDLL(int slot, byte[] eskiId, byte[] yeniId, byte[] ad) {
		int rv = kullaniciDurumu(slot);
		if (rv != CKR_OK)
			return rv;
		rv = CKR_OBJECT_HANDLE_INVALID;
		for (Object[] n : nesneler)
			if ((int) n[0] != SERTIFIKA && java.util.Arrays.equals((byte[]) n[1], eskiId)) {
				n[1] = yeniId;
				n[2] = ad;
				rv = CKR_OK;
			}
		return rv;
	}

	/** Id and label of the card's first certificate, public key and private key. */
	public static synchronized byte[] readCertificateIDDLL(int slot) {
		return ozellik(slot, SERTIFIKA, 1);
	}

	public static synchronized byte[] readCertificateLabelDLL(int slot) {
		return ozellik(slot, SERTIFIKA, 2);
	}

	public static synchronized byte[] readPublicKeyIDDLL(int slot) {
		return ozellik(slot, ACIK_ANAHTAR, 1);
	}

	public static synchronized byte[] readPublicKeyLabelDLL(int slot) {
		return ozellik(slot, ACIK_ANAHTAR, 2);
	}

	public static synchronized byte[] readPrivateKeyIDDLL(int slot) {
		return ozellik(slot, GIZLI_ANAHTAR, 1);
	}

	public static synchronized byte[] readPrivateKeyLabelDLL(int slot) {
		return ozellik(slot, GIZLI_ANAHTAR, 2);
	}

	/** Attribute i (1 id, 2 label) of the first object of the class. */
	private static byte[] ozellik(int slot, int sinif, int i) {
		int rv = durum(slot);
		Object[] n = bul(sinif, null);
		return rv != CKR_OK ? new byte[] { (byte) rv } : n == null ? new byte[] { (byte) CKR_OBJECT_HANDLE_INVALID } : (byte[]) n[i];
	}

	/** The card holds no attribute certificate (nothing writes one): a one-byte code, which the wrapper reads as none. */
	public static synchronized byte[] readAttributeCertificateDLL(int slot) {
		int rv = durum(slot);
		return new byte[] { (byte) (rv != CKR_OK ? rv : CKR_OBJECT_HANDLE_INVALID) };
	}

	/** Gives the card's first certificate a new label. */
	public static synchronized int setCertificateLabelDLL(int slot, byte[] yeniAd) {
		int rv = kullaniciDurumu(slot);
		Object[] n = bul(SERTIFIKA, null);
		if (rv == CKR_OK && n == null)
			return CKR_OBJECT_HANDLE_INVALID;
		if (rv == CKR_OK)
			n[2] = yeniAd;
		return rv;
	}

	/** Deletes the certificates whose subject, issuer, serial number, id and label are all the given ones. */
	public static synchronized int deleteCertificateDLL(int slot, byte[] konu, byte[] yayinci, byte[] seriNo, byte[] id,
			byte[] ad) {
		return sil(slot, SERTIFIKA, id, ad, konu, yayinci, seriNo);
	}

	public static synchronized int deletePublicKeyDLL(int slot, byte[] id) {
		return sil(slot, ACIK_ANAHTAR, id);
	}

	public static synchronized int deletePrivateKeyDLL(int slot, byte[] id) {
		return sil(slot, GIZLI_ANAHTAR, id);
	}

	/** Deletes every certificate; a card with none is no error. */
	public static synchronized int deleteAllCertificatesDLL(int slot) {
		int rv = sil(slot, SERTIFIKA);
		return rv == CKR_OBJECT_HANDLE_INVALID ? CKR_OK : rv;
	}

	/** Deletes every object of the card. */
	public static synchronized int deleteDLL(int slot) {
		int rv = kullaniciDurumu(slot);
		if (rv == CKR_OK)
			nesneler.clear();
		return rv;
	}

	/** Deletes the objects of the class whose attributes from id on equal the given ones; none found is an error. */
	private static int sil(int slot, int sinif, byte[]... ozellik) {
		int rv = kullaniciDurumu(slot);
		if (rv != CKR_OK)
			return rv;
		boolean silindi = nesneler.removeIf(n -> {
			if ((int) n[0] != sinif)
				return false;
			for (int i = 0; i < ozellik.length; i++)
				if (!java.util.Arrays.equals((byte[]) n[i < 2 ? i + 1 : i + 2], ozellik[i]))
					return false;
			return true;
		});
		return silindi ? CKR_OK : CKR_OBJECT_HANDLE_INVALID;
	}

	public static synchronized int logoutDLL(int slot) {
		int rv = durum(slot);
		if (rv != CKR_OK)
			return rv;
		if (!girisli && !soGirisli)
			return CKR_USER_NOT_LOGGED_IN;
		girisli = soGirisli = false;
		return CKR_OK;
	}

	/** DER of the card's first certificate (the one its first key signs with). */
	public static synchronized byte[] readCertificateDLL(int slot) {
		int rv = durum(slot);
		Object[] n = bul(SERTIFIKA, null);
		try {
			if (rv == CKR_OK && n != null)
				return ((X509Certificate) n[3]).getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[] { (byte) (rv != CKR_OK ? rv : CKR_OBJECT_HANDLE_INVALID) };
	}

	/** [0] status, then (id, label, DER certificate) per certificate. */
	public static synchronized byte[][] readAllCertificatesDLL(int slot) {
		return liste(slot, SERTIFIKA);
	}

	/** [0] status, then (id, label, modulus, public exponent) per key, unsigned big-endian. */
	public static synchronized byte[][] readAllRSAPublicKeysDLL(int slot) {
		return liste(slot, ACIK_ANAHTAR);
	}

	/** [0] status, then (id, label) per private key. */
	public static synchronized byte[][] readAllRSAPrivateKeysDLL(int slot) {
		return liste(slot, GIZLI_ANAHTAR);
	}

	private static byte[][] liste(int slot, int sinif) {
		int rv = durum(slot);
		if (rv != CKR_OK)
			return new byte[][] { { (byte) rv } };
		try {
			List<byte[]> l = new ArrayList<>();
			l.add(new byte[] { 0 });
			for (Object[] n : nesneler) {
				if ((int) n[0] != sinif)
					continue;
				l.add((byte[]) n[1]);
				l.add((byte[]) n[2]);
				if (sinif == SERTIFIKA)
					l.add(((X509Certificate) n[3]).getEncoded());
				if (sinif == ACIK_ANAHTAR) {
					l.add(isaretsiz(((RSAPublicKey) n[3]).getModulus()));
					l.add(isaretsiz(((RSAPublicKey) n[3]).getPublicExponent()));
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
		return imzala(slot, veri, bul(GIZLI_ANAHTAR, null));
	}

	/** As signDLL, with the key whose id is given. */
	public static synchronized byte[] signWithIDDLL(int slot, byte[] veri, byte[] id) {
		return imzala(slot, veri, bul(GIZLI_ANAHTAR, id));
	}

	private static byte[] imzala(int slot, byte[] veri, Object[] nesne) {
		int rv = kullaniciDurumu(slot);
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
			// Every failure gives CKR_DATA_LEN_RANGE here, not only input longer than the modulus
			// less 11 bytes (245 for a 2048-bit key); a PKCS#11 token keeps that code for data of
			// the wrong length.
			return new byte[] { CKR_DATA_LEN_RANGE };
		}
	}
}
