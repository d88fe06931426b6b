package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the certificate authorities the toolkit works with (the qualified e-signature CAs, their timestamp
 * authority and OCSP responder): a small test PKI made at run time with BouncyCastle, kept in one PKCS#12 file
 * ({@code pki.p12}) in a folder so that every process of a run (tests, the stand-in servers, the program) shares it.
 *
 * root -> sub (issuing CA) -> signer (qualified e-signature certificate: CN, 11-digit serialNumber, C=TR, O,
 * nonRepudiation, QC statements, certificate policy with the profile sentence), tsa (timeStamping), ocsp
 * (OCSPSigning, ocsp-nocheck), revoked (like signer, listed as revoked). AIA and CDP point at {@link #baseUrl}
 * ({@code /ocsp}, {@code /crl/root.crl}, {@code /crl/sub.crl}), served by {@link Servers}.
 */
public final class TestPKI {

	public static final char[] PAROLA = "123456".toCharArray();
	public static final String PROFIL_IBARESI = "Bu sertifika, 5070 sayılı Elektronik İmza Kanununa göre nitelikli elektronik sertifikadır.";
	public static final String POLITIKA_OID = "2.16.792.1.2.1.1.5.7.1.1";
	static final String[] ADLAR = { "root", "sub", "signer", "tsa", "ocsp", "revoked" };

	public final String baseUrl;
	public final X509Certificate root, sub, signer, tsa, ocsp, revoked;
	public final PrivateKey rootKey, subKey, signerKey, tsaKey, ocspKey, revokedKey;

	private static TestPKI varsayilan;

	/**
	 * The PKI of this run: folder from the system property {@code standin.dir} (default target/standin, or
	 * standin under java.io.tmpdir), base URL from {@code standin.url} (default http://127.0.0.1:18080).
	 */
	public static synchronized TestPKI get() throws Exception {
		if (varsayilan == null) {
			String dir = System.getProperty("standin.dir",
					new File("target").isDirectory() ? "target/standin" : System.getProperty("java.io.tmpdir") + "/standin");
			varsayilan = load(new File(dir), System.getProperty("standin.url", "http://127.0.0.1:18080"));
		}
		return varsayilan;
	}

	/** Loads the PKI kept in dir/pki.p12, or makes it there first. */
	public static synchronized TestPKI load(File dir, String baseUrl) throws Exception {
		File f = new File(dir, "pki.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		if (f.isFile()) {
			try (FileInputStream in = new FileInputStream(f)) {
				ks.load(in, PAROLA);
			}
		} else {
			dir.mkdirs();
			ks.load(null, null);
			olustur(ks, baseUrl);
			try (FileOutputStream out = new FileOutputStream(f)) {
				ks.store(out, PAROLA);
			}
		}
		return new TestPKI(ks, baseUrl);
	}

	private TestPKI(KeyStore ks, String baseUrl) throws Exception {
		this.baseUrl = baseUrl;
		X509Certificate[] c = new X509Certificate[ADLAR.length];
		PrivateKey[] k = new PrivateKey[ADLAR.length];
		for (int i = 0; i < ADLAR.length; i++) {
			c[i] = (X509Certificate) ks.getCertificate(ADLAR[i]);
			k[i] = (PrivateKey) ks.getKey(ADLAR[i], PAROLA);
		}
		root = c[0]; sub = c[1]; signer = c[2]; tsa = c[3]; ocsp = c[4]; revoked = c[5];
		rootKey = k[0]; subKey = k[1]; signerKey = k[2]; tsaKey = k[3]; ocspKey = k[4]; revokedKey = k[5];
	}

	private static void olustur(KeyStore ks, String url) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair[] kp = new KeyPair[ADLAR.length];
		for (int i = 0; i < kp.length; i++)
			kp[i] = kpg.generateKeyPair();
		X500Name rootAd = new X500Name("CN=Test Kok Sertifika Hizmet Saglayicisi,O=Test Kok,C=TR");
		X500Name subAd = new X500Name("CN=Test Nitelikli Elektronik Sertifika Hizmetleri,O=Test ESHS,C=TR");
		X509Certificate root = sertifika(rootAd, kp[0].getPrivate(), null, rootAd, kp[0], 1, null, url, -1);
		X509Certificate sub = sertifika(rootAd, kp[0].getPrivate(), root, subAd, kp[1], 2, "root", url, -1);
		X509Certificate signer = sertifika(subAd, kp[1].getPrivate(), sub,
				new X500Name("CN=Ayşe Yılmaz,SERIALNUMBER=12345678901,O=Test Kurum,C=TR"), kp[2], 3, "sub", url, KeyUsage.nonRepudiation);
		X509Certificate tsa = sertifika(subAd, kp[1].getPrivate(), sub,
				new X500Name("CN=Test Zaman Damgasi Sunucusu,O=Test ESHS,C=TR"), kp[3], 4, "sub", url, KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
		X509Certificate ocsp = sertifika(subAd, kp[1].getPrivate(), sub,
				new X500Name("CN=Test Sertifika Durum Sunucusu,O=Test ESHS,C=TR"), kp[4], 5, "sub", url, KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
		X509Certificate revoked = sertifika(subAd, kp[1].getPrivate(), sub,
				new X500Name("CN=Mehmet Iptal,SERIALNUMBER=10987654321,O=Test Kurum,C=TR"), kp[5], 6, "sub", url, KeyUsage.nonRepudiation);
		X509Certificate[] c = { root, sub, signer, tsa, ocsp, revoked };
		for (int i = 0; i < c.length; i++) {
			X509Certificate[] zincir = i == 0 ? new X509Certificate[] { root }
					: i == 1 ? new X509Certificate[] { sub, root } : new X509Certificate[] { c[i], sub, root };
			ks.setKeyEntry(ADLAR[i], kp[i].getPrivate(), PAROLA, zincir);
		}
	}

	/** keyUsage -1 makes a CA certificate; otherwise an end-entity one (EKU by serial: 4 TSA, 5 OCSP). */
	private static X509Certificate sertifika(X500Name issuer, PrivateKey issuerKey, X509Certificate issuerCert, X500Name subject,
			KeyPair kp, int seri, String crlAdi, String url, int keyUsage) throws Exception {
		long now = System.currentTimeMillis();
		// a certificate's validity lies within its issuer's (the chain checks compare them)
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(seri),
				issuerCert == null ? new Date(now - 86400000L) : issuerCert.getNotBefore(),
				issuerCert == null ? new Date(now + 5L * 365 * 86400000L) : issuerCert.getNotAfter(), subject, kp.getPublic());
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(kp.getPublic()));
		b.addExtension(Extension.authorityKeyIdentifier, false, issuerCert == null
				? u.createAuthorityKeyIdentifier(kp.getPublic()) : u.createAuthorityKeyIdentifier(issuerCert));
		if (keyUsage < 0) {
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else {
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		}
		if (seri == 4)
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		if (seri == 5) {
			b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning));
			b.addExtension(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.5"), false, org.bouncycastle.asn1.DERNull.INSTANCE);
		}
		if (seri == 3 || seri == 6) {
			ASN1EncodableVector qcs = new ASN1EncodableVector();
			qcs.add(new org.bouncycastle.asn1.x509.qualified.QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.1")));
			qcs.add(new org.bouncycastle.asn1.x509.qualified.QCStatement(new ASN1ObjectIdentifier("2.16.792.1.61.0.1.5070.1.1"), new DERUTF8String(PROFIL_IBARESI)));
			b.addExtension(Extension.qCStatements, false, new DERSequence(qcs));
			PolicyQualifierInfo cps = new PolicyQualifierInfo(url + "/politika");
			PolicyQualifierInfo notice = new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
					new UserNotice(null, new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, PROFIL_IBARESI)));
			b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
					new ASN1ObjectIdentifier(POLITIKA_OID), new DERSequence(new PolicyQualifierInfo[] { cps, notice }))));
		}
		if (crlAdi != null) {
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
					new DistributionPoint(new DistributionPointName(new GeneralNames(
							new GeneralName(GeneralName.uniformResourceIdentifier, url + "/crl/" + crlAdi + ".crl"))), null, null) }));
			b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
					AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, url + "/ocsp")));
		}
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	public boolean iptalEdilmisMi(BigInteger seri) {
		return seri.equals(revoked.getSerialNumber());
	}

	/** The CRL of "root" or "sub": nextUpdate as UTCTime (a date before 2050), the revoked certificate listed by sub. */
	public X509CRL crl(String ad) throws Exception {
		boolean kok = "root".equals(ad);
		X509Certificate ca = kok ? root : sub;
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()),
				new Date(now.getTime() - 3600000L));
		b.setNextUpdate(new Date(now.getTime() + 7L * 86400000L));
		if (!kok)
			b.addCRLEntry(revoked.getSerialNumber(), new Date(now.getTime() - 3600000L), CRLReason.keyCompromise);
		b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(now.getTime() / 1000)));
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca));
		return new JcaX509CRLConverter().getCRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kok ? rootKey : subKey)));
	}

	/** A PKCS#12 holding one key of the PKI (by its name, e.g. "signer") with its chain, under alias and pin. */
	public void pkcs12Yaz(File dosya, String ad, String alias, char[] pin) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		int i = java.util.Arrays.asList(ADLAR).indexOf(ad);
		PrivateKey[] k = { rootKey, subKey, signerKey, tsaKey, ocspKey, revokedKey };
		X509Certificate[] c = { root, sub, signer, tsa, ocsp, revoked };
		ks.setKeyEntry(alias, k[i], pin, i < 2 ? new X509Certificate[] { c[i] } : new X509Certificate[] { c[i], sub, root });
		dosya.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dosya)) {
			ks.store(out, pin);
		}
	}

	/** Writes the CA certificates as DER files: names alternate root, sub, root, sub... (prefix + name). */
	public void kokSertifikalariYaz(File dizin, String onek, String... adlar) throws Exception {
		dizin.mkdirs();
		for (int i = 0; i < adlar.length; i++)
			java.nio.file.Files.write(new File(dizin, onek + adlar[i]).toPath(), (i % 2 == 0 ? root : sub).getEncoded());
	}
}
