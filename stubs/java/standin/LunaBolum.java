package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the partition of a SafeNet Luna HSM and the vendor's client behind the classes in
 * com.chrysalisits.* and com.safenetinc.luna.* (which hand on to this class): a software partition whose keys and
 * certificates live in a PKCS#12 file written from the test PKI (keys "signer", "tsa", "ocsp" with their chains).
 * File from the system property {@code luna.bolum} (default standin.dir/luna.p12), partition password from
 * {@code luna.parola} (default TestPKI.PAROLA). A login opens the file with the password given; a key made
 * persistent is written into it. The providers' services hand on to the JDK's providers (SunRsaSign, SunJCE), named so
 * that a missing key is refused with InvalidKeyException as by the vendor's client.
 */
public final class LunaBolum {

	/** The RSA signatures the Luna providers offer. */
	public static final String[] IMZALAR = { "SHA1withRSA", "SHA256withRSA", "SHA512withRSA" };

	private static KeyStore depo;
	private static char[] parola;

	private LunaBolum() { }

	/** Opens the partition with the password (slot and user type are not checked: one partition); a failed login leaves it closed. */
	public static synchronized boolean giris(String sifre) {
		depo = null;
		try {
			File f = dosya();
			if (!f.isFile())
				yaz(f);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(f)) {
				ks.load(in, sifre.toCharArray());
			}
			depo = ks;
			parola = sifre.toCharArray();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static synchronized boolean acik() {
		return depo != null;
	}

	public static synchronized void cikis() {
		depo = null;
	}

	/** The partition's key under the alias; null when no one is logged in or there is no such key. */
	public static synchronized Key anahtar(String alias) throws GeneralSecurityException {
		return depo == null ? null : depo.getKey(alias, parola);
	}

	/** Writes the key into the partition under the alias. */
	public static synchronized void kaydet(String alias, Key k) throws Exception {
		if (depo == null)
			throw new KeyStoreException("Luna: oturum acik degil");
		depo.setKeyEntry(alias, k, parola, null);
		try (OutputStream out = new FileOutputStream(dosya())) {
			depo.store(out, parola);
		}
	}

	private static File dosya() {
		String dir = System.getProperty("standin.dir",
				new File("target").isDirectory() ? "target/standin" : System.getProperty("java.io.tmpdir") + "/standin");
		return new File(System.getProperty("luna.bolum", dir + "/luna.p12"));
	}

	private static void yaz(File f) throws Exception {
		TestPKI pki = TestPKI.get();
		char[] p = System.getProperty("luna.parola", new String(TestPKI.PAROLA)).toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", pki.signerKey, p, new X509Certificate[] { pki.signer, pki.sub, pki.root });
		ks.setKeyEntry("tsa", pki.tsaKey, p, new X509Certificate[] { pki.tsa, pki.sub, pki.root });
		ks.setKeyEntry("ocsp", pki.ocspKey, p, new X509Certificate[] { pki.ocsp, pki.sub, pki.root });
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			ks.store(out, p);
		}
	}

	/** A key on the partition as the vendor's key classes hand it out: usable as a secret or a private key. */
	public static class Anahtar implements SecretKey, PrivateKey {
		private static final long serialVersionUID = 1L;
		protected final Key ic;

		public Anahtar(Key ic) {
			this.ic = ic;
		}

		public String getAlgorithm() { return ic.getAlgorithm(); }
		public String getFormat() { return ic.getFormat(); }
		public byte[] getEncoded() { return ic.getEncoded(); }

		static Key ic(Key k) {
			return k instanceof Anahtar ? ((Anahtar) k).ic : k;
		}
	}

	/** A service of a Luna provider; its object hands on to the JDK's algorithm. */
	public static final class Hizmet extends Provider.Service {
		public Hizmet(Provider p, String tur, String algoritma) {
			super(p, tur, algoritma, LunaBolum.class.getName(), null, null);
		}

		@Override
		public Object newInstance(Object param) throws NoSuchAlgorithmException {
			try {
				switch (getType()) {
				case "Signature": return new Imza(getAlgorithm());
				case "SecureRandom": return new Rasgele();
				case "KeyGenerator": return new Des3Uretici();
				case "Cipher": return new Sifre(getAlgorithm());
				default: return new Depo();
				}
			} catch (GeneralSecurityException e) {
				throw new NoSuchAlgorithmException(e);
			}
		}
	}

	static final class Imza extends SignatureSpi {
		private final Signature ic;
		Imza(String alg) throws NoSuchAlgorithmException { ic = Signature.getInstance(alg, Security.getProvider("SunRsaSign")); }
		protected void engineInitSign(PrivateKey k) throws InvalidKeyException { ic.initSign((PrivateKey) Anahtar.ic(k)); }
		protected void engineInitVerify(PublicKey k) throws InvalidKeyException { ic.initVerify(k); }
		protected void engineUpdate(byte b) throws SignatureException { ic.update(b); }
		protected void engineUpdate(byte[] b, int off, int len) throws SignatureException { ic.update(b, off, len); }
		protected byte[] engineSign() throws SignatureException { return ic.sign(); }
		protected boolean engineVerify(byte[] s) throws SignatureException { return ic.verify(s); }
		@Deprecated protected void engineSetParameter(String p, Object v) { throw new InvalidParameterException(p); }
		@Deprecated protected Object engineGetParameter(String p) { throw new InvalidParameterException(p); }
	}

	static final class Rasgele extends SecureRandomSpi {
		private static final long serialVersionUID = 1L;
		private final SecureRandom ic = new SecureRandom();
		protected void engineSetSeed(byte[] seed) { ic.setSeed(seed); }
		protected void engineNextBytes(byte[] b) { ic.nextBytes(b); }
		protected byte[] engineGenerateSeed(int n) { return ic.generateSeed(n); }
	}

	/** KeyGenerator "Des3": a DESede key handed out as the vendor's key, not yet persistent. */
	static final class Des3Uretici extends KeyGeneratorSpi {
		private final KeyGenerator ic;
		Des3Uretici() throws NoSuchAlgorithmException { ic = KeyGenerator.getInstance("DESede"); }
		protected void engineInit(SecureRandom r) { ic.init(r); }
		protected void engineInit(AlgorithmParameterSpec p, SecureRandom r) throws InvalidAlgorithmParameterException { ic.init(p, r); }
		protected void engineInit(int n, SecureRandom r) { ic.init(n, r); }
		protected SecretKey engineGenerateKey() { return new com.chrysalisits.crypto.LunaKey(ic.generateKey()); }
	}

	static final class Sifre extends CipherSpi {
		private final Cipher ic;
		Sifre(String donusum) throws GeneralSecurityException { ic = Cipher.getInstance(donusum, Security.getProvider("SunJCE")); }
		protected void engineSetMode(String m) throws NoSuchAlgorithmException { throw new NoSuchAlgorithmException(m); }
		protected void engineSetPadding(String p) throws javax.crypto.NoSuchPaddingException { throw new javax.crypto.NoSuchPaddingException(p); }
		protected int engineGetBlockSize() { return ic.getBlockSize(); }
		protected int engineGetOutputSize(int n) { return ic.getOutputSize(n); }
		protected byte[] engineGetIV() { return ic.getIV(); }
		protected AlgorithmParameters engineGetParameters() { return ic.getParameters(); }
		protected void engineInit(int m, Key k, SecureRandom r) throws InvalidKeyException { ic.init(m, Anahtar.ic(k), r); }
		protected void engineInit(int m, Key k, AlgorithmParameterSpec p, SecureRandom r) throws InvalidKeyException, InvalidAlgorithmParameterException { ic.init(m, Anahtar.ic(k), p, r); }
		protected void engineInit(int m, Key k, AlgorithmParameters p, SecureRandom r) throws InvalidKeyException, InvalidAlgorithmParameterException { ic.init(m, Anahtar.ic(k), p, r); }
		protected byte[] engineUpdate(byte[] b, int off, int len) { return ic.update(b, off, len); }
		protected int engineUpdate(byte[] b, int off, int len, byte[] o, int oo) throws javax.crypto.ShortBufferException { return ic.update(b, off, len, o, oo); }
		protected byte[] engineDoFinal(byte[] b, int off, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException { return ic.doFinal(b, off, len); }
		protected int engineDoFinal(byte[] b, int off, int len, byte[] o, int oo) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException { return ic.doFinal(b, off, len, o, oo); }
	}

	/** KeyStore "Luna": the certificates of the logged-in partition (load needs a login); only reading is offered. */
	static final class Depo extends KeyStoreSpi {
		private KeyStore ks;
		public void engineLoad(InputStream in, char[] p) throws IOException {
			synchronized (LunaBolum.class) {
				if (depo == null)
					throw new IOException("Luna: oturum acik degil");
				ks = depo;
			}
		}
		public boolean engineContainsAlias(String a) { try { return ks.containsAlias(a); } catch (KeyStoreException e) { return false; } }
		public Certificate engineGetCertificate(String a) { try { return ks.getCertificate(a); } catch (KeyStoreException e) { return null; } }
		/**
		 * Only containsAlias and getCertificate are served. The vendor's Luna KeyStore also hands
		 * out keys, chains and aliases, which throw UnsupportedOperationException here.
		 */
		public Certificate[] engineGetCertificateChain(String a) { throw new UnsupportedOperationException(); }
		public Key engineGetKey(String a, char[] p) { throw new UnsupportedOperationException(); }
		public Date engineGetCreationDate(String a) { throw new UnsupportedOperationException(); }
		public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
		public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
		public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
		public void engineDeleteEntry(String a) { throw new UnsupportedOperationException(); }
		public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }
		public int engineSize() { throw new UnsupportedOperationException(); }
		public boolean engineIsKeyEntry(String a) { throw new UnsupportedOperationException(); }
		public boolean engineIsCertificateEntry(String a) { throw new UnsupportedOperationException(); }
		public String engineGetCertificateAlias(Certificate c) { throw new UnsupportedOperationException(); }
		public void engineStore(OutputStream out, char[] p) { throw new UnsupportedOperationException(); }
	}
}
