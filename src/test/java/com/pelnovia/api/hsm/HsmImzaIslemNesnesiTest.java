/*
 * Tests the HSM signing object end to end. A PKCS#12 keystore holding the signer and revoked keys
 * with their chains is written once, and its path is published as a system property. Each test
 * opens the object through the same load, session and login steps, then trusts the root and
 * issuing CA. Signatures the object makes are checked on their own with BouncyCastle or the JDK
 * Signature class, while its verify, parse, OCSP and CRL methods are checked against the codes
 * expected for the good and the revoked certificate. The field hsm keeps the object a test opened
 * so that kapat can close it.
 */
package com.pelnovia.api.hsm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelnovia.smyy.utils.Base64;

import standin.SunuculuTest;
import standin.TestPKI;

/**
 * The HSM jobs of HsmImzaIslemNesnesi over the card stand-in (a token holding the PKI's signer key, then the revoked
 * one) and the TSA/OCSP/CRL stand-in; every signature is checked by BouncyCastle.
 */
class HsmImzaIslemNesnesiTest extends SunuculuTest {

	/**
	 * Signed data shared by the tests; several assertions compare detached or extracted content
	 * back to these exact bytes.
	 */
	static final byte[] VERI = "imzalanacak veri".getBytes(StandardCharsets.UTF_8);
	/**
	 * Key identifier of the revoked entry, filled in by hsmHazirla and passed to the overloads
	 * that pick that entry instead of the default one.
	 */
	static byte[] iptalId;
	HsmImzaIslemNesnesi hsm;

	/**
	 * Runs once before all tests; the injected directory holds the keystore file for the whole
	 * class.
	 */
	@BeforeAll
	static void hsmHazirla(@TempDir File dir) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// Each entry carries its full chain (end entity, issuing CA, root);
		// tumSertifikalarinIDleriniAl later counts exactly these two entries.
		ks.setKeyEntry("imza", pki.signerKey, TestPKI.PAROLA, new X509Certificate[] { pki.signer, pki.sub, pki.root });
		ks.setKeyEntry("iptal", pki.revokedKey, TestPKI.PAROLA, new X509Certificate[] { pki.revoked, pki.sub, pki.root });
		File f = new File(dir, "hsm.p12");
		try (FileOutputStream out = new FileOutputStream(f)) {
			ks.store(out, TestPKI.PAROLA);
		}
		// The path has to be set before any test builds an HsmImzaIslemNesnesi; hsmiKaldir clears
		// it once all tests have run.
		System.setProperty("standin.kart.p12", f.getPath());
		// SHA-1 over the encoded public key of the revoked certificate;
		// hsmdekiSertifikayiAl(iptalId) is asserted to return that certificate, so the object
		// accepts this form of identifier.
		iptalId = MessageDigest.getInstance("SHA-1").digest(pki.revoked.getPublicKey().getEncoded());
	}

	@AfterAll
	static void hsmiKaldir() {
		System.clearProperty("standin.kart.p12");
	}

	/**
	 * Closes the session before finalizing the library; the null check covers a test that never
	 * assigned hsm.
	 */
	@AfterEach
	void kapat() {
		if (hsm != null) {
			hsm.hsmOturumuKapat();
			hsm.hsmIslemleriniSonlandir();
		}
	}

	/** Opens the HSM, logs in and loads the PKI's root and issuing CA as trusted. */
	HsmImzaIslemNesnesi ac() throws Exception {
		hsm = new HsmImzaIslemNesnesi();
		// The steps run in a fixed order and each must return 11: JNI library, PKCS#11 library,
		// session, login; kokler then adds the trusted CAs.
		assertEquals(11, hsm.jniKutuphanesiYukle("smartcard"));
		assertEquals(11, hsm.hsmFirmaKutuphanesiYukle("libcryptoki.so"));
		assertEquals(11, hsm.hsmOturumuAc());
		assertEquals(11, hsm.hsmLogin("123456"));
		return kokler(hsm);
	}

	static HsmImzaIslemNesnesi kokler(HsmImzaIslemNesnesi h) throws Exception {
		// Both CAs are needed to build the signer's chain; with the root alone, certificate
		// validation does not reach 11.
		assertEquals(11, h.shsSertifikasiYukle(pki.root.getEncoded()));
		assertEquals(11, h.shsSertifikasiYukle(pki.sub.getEncoded()));
		return h;
	}

	/** BouncyCastle verifies every signer of a CMS signature with the given certificate. */
	static CMSSignedData bcDogrula(byte[] imza, byte[] ayrikVeri, X509Certificate sertifika) throws Exception {
		// A null ayrikVeri means the content is inside imza; otherwise the signature is parsed as
		// detached over the given bytes.
		CMSSignedData sd = ayrikVeri == null ? new CMSSignedData(imza) : new CMSSignedData(new CMSProcessableByteArray(ayrikVeri), imza);
		// Every signer is checked, so merged parallel signatures are each verified against the
		// same certificate.
		for (SignerInformation si : sd.getSignerInfos().getSigners())
			assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(sertifika)));
		return sd;
	}

	/**
	 * A wrong PIN gives 14 and a later correct one still logs in; trusting only the TSA
	 * certificate makes validation return 15 until the trusted set is cleared and refilled with
	 * the real CAs.
	 */
	@Test
	void hsmAcilirSertifikalarOkunurGuvenilmeyenSertifika15(@TempDir File dir) throws Exception {
		hsm = new HsmImzaIslemNesnesi();
		assertEquals(11, hsm.jniKutuphanesiYukle("smartcard"));
		assertEquals(11, hsm.hsmFirmaKutuphanesiYukle("libcryptoki.so"));
		assertEquals(11, hsm.hsmOturumuAc());
		assertEquals(14, hsm.hsmLogin("000000"));
		assertEquals(11, hsm.hsmLogin("123456"));
		Vector<?> idler = hsm.tumSertifikalarinIDleriniAl();
		assertEquals(2, idler.size());
		// Without an identifier the signer certificate comes back; with iptalId, the revoked one.
		assertArrayEquals(pki.signer.getEncoded(), hsm.hsmdekiSertifikayiAl());
		assertArrayEquals(pki.revoked.getEncoded(), hsm.hsmdekiSertifikayiAl(iptalId));
		// A certificate outside the signer's chain, written to a file so that the File overload of
		// shsSertifikasiYukle is used.
		File yabanci = new File(dir, "tsa.cer");
		Files.write(yabanci.toPath(), pki.tsa.getEncoded());
		assertEquals(11, hsm.shsSertifikasiYukle(yabanci));
		assertEquals(15, hsm.hsmdekiSertifikayiDogrula());
		// Clearing drops the TSA certificate, so after kokler only the root and issuing CA are
		// trusted.
		hsm.yuklenmisSHSSertifikalariniTemizle();
		assertEquals(11, kokler(hsm).hsmdekiSertifikayiDogrula());
		assertEquals(5, hsm.durumBilgisiAl());
	}

	@Test
	void cmsImzalariBouncyCastleIleDogrulanir(@TempDir File dir) throws Exception {
		assertEquals(11, ac().hsmdekiSertifikayiDogrula());
		// The true flag embeds VERI, so BouncyCastle needs no separate content here.
		bcDogrula(hsm.hsmdeImzala(VERI, true), null, pki.signer);
		// The String overload returns Base64 text; decoded, it is a detached signature that
		// verifies only with VERI supplied.
		bcDogrula(new Base64().decode(hsm.hsmdeImzala("imzalanacak veri", false)), VERI, pki.signer);
		File dosya = new File(dir, "belge.txt");
		Files.write(dosya.toPath(), VERI);
		// Signing a file gives a detached signature over the file's bytes, which here equal VERI.
		bcDogrula(hsm.hsmdeDosyaImzala(dosya.getPath()), VERI, pki.signer);

		// Cuts the clock to whole seconds, then goes back one hour: 7265123 ms becomes 7265000 and
		// then 3665000. Without the cut, assertEquals against signingTime, which carries no
		// milliseconds, would fail.
		Date zaman = new Date(System.currentTimeMillis() / 1000 * 1000 - 3600000);
		hsm.imzaZamaniDisaridanBelirle(zaman);
		// The time, profile and content type set here are used by the next hsmdeImzala call.
		hsm.imzaProfiliBelirle(HsmImzaIslemNesnesi.BTK_PROFIL_P2);
		hsm.imzalanacakVeriTipiBelirle("text/plain");
		SignerInformation si = bcDogrula(hsm.hsmdeImzala(VERI, true), null, pki.signer).getSignerInfos().iterator().next();
		// signingTime must hold exactly the time given to imzaZamaniDisaridanBelirle, not the
		// clock at signing.
		assertEquals(zaman, org.bouncycastle.asn1.cms.Time.getInstance(
				si.getSignedAttributes().get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate());
		assertNotNull(si.getSignedAttributes().get(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.15")));

		// DER DigestInfo of the SHA-256 of VERI; hsmKullanarakBasitImzala receives this already
		// hashed input and does not hash it again.
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				MessageDigest.getInstance("SHA-256").digest(VERI)).getEncoded();
		// Raw signing needs an explicit key choice; the first private key ID the card reports is
		// used.
		hsm.setSecilenGizliAnahtarID((byte[]) hsm.tumGizliAnahtarlarinIDleriniAl().get(0));
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(pki.signer.getPublicKey());
		s.update(VERI);
		// SHA256withRSA hashes VERI and checks the padding around the same DigestInfo, so success
		// shows that the card signed exactly the given bytes.
		assertTrue(s.verify(hsm.hsmKullanarakBasitImzala(digestInfo)));
	}

	@Test
	void seriVeParalelImzalarBouncyCastleIleDogrulanirAyristirilir() throws Exception {
		assertEquals(11, ac().hsmdekiSertifikayiDogrula());
		byte[] ayrik = hsm.hsmdeImzala(VERI, false);
		// Passing an existing signature as data makes hsmdeImzala counter-sign its signer; the
		// following lines unpack that serial form.
		byte[] seri = hsm.hsmdeImzala(ayrik, false);
		SignerInformation ust = bcDogrula(seri, VERI, pki.signer).getSignerInfos().iterator().next();
		SignerInformation karsi = ust.getCounterSignatures().iterator().next();
		assertTrue(karsi.verify(new JcaSimpleSignerInfoVerifierBuilder().build(pki.signer)));
		// dikeyImzalariAl finds the single nested signature, and imzaDogrula checks the whole
		// structure against the detached VERI.
		assertEquals(1, hsm.dikeyImzalariAl(seri).size());
		assertEquals(20, hsm.imzaDogrula(seri, VERI));

		byte[] ilk = hsm.hsmdeImzala(VERI, true);
		Vector<byte[]> paraleller = new Vector<>();
		paraleller.add(ilk);
		paraleller.add(hsm.hsmdeImzala(VERI, true));
		// Two separate attached signatures are merged into one SignedData with two SignerInfos;
		// paralelImzalariAl splits them back apart.
		byte[] paralel = hsm.paralelImzalariBirlestir(paraleller);
		assertEquals(2, bcDogrula(paralel, null, pki.signer).getSignerInfos().size());
		Vector<?> parcalar = hsm.paralelImzalariAl(paralel);
		assertEquals(2, parcalar.size());
		// Each split part stands alone as an attached signature, so the one-argument imzaDogrula
		// accepts it.
		assertEquals(20, hsm.imzaDogrula((byte[]) parcalar.get(1)));
	}

	@Test
	void imzaDogrulanirAyristirilirDegisenVeri21KoksuzIse24(@TempDir File dir) throws Exception {
		assertEquals(11, ac().hsmdekiSertifikayiDogrula());
		hsm.imzaProfiliBelirle(HsmImzaIslemNesnesi.BTK_PROFIL_P3);
		// Whole seconds again, so the date text read back below matches zaman exactly.
		Date zaman = new Date(System.currentTimeMillis() / 1000 * 1000);
		hsm.imzaZamaniDisaridanBelirle(zaman);
		byte[] ayrik = hsm.hsmdeImzala(VERI, false);
		byte[] ekli = hsm.hsmdeImzala(VERI, true);
		assertEquals(20, hsm.imzaDogrula(ayrik, VERI));
		// Same signature over different bytes gives 21 instead of 20.
		assertEquals(21, hsm.imzaDogrula(ayrik, "degismis veri".getBytes(StandardCharsets.UTF_8)));
		assertEquals(20, hsm.imzaDogrula(ekli));
		// A new object has no trusted CAs loaded, so the same valid signature returns 24.
		assertEquals(24, new HsmImzaIslemNesnesi().imzaDogrula(ekli));
		File dosya = new File(dir, "belge.txt");
		Files.write(dosya.toPath(), VERI);
		assertEquals(20, hsm.dosyaImzasiDogrula(ayrik, dosya.getPath()));

		assertArrayEquals(pki.signer.getEncoded(), hsm.imzadanSertifikaAl(ekli));
		// The creation time comes back as text in this pattern.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(zaman), hsm.imzadanOlusturmaZamaniniAl(ekli));
		assertArrayEquals(VERI, hsm.orijinalVeriyiAl(ekli));
		assertEquals(HsmImzaIslemNesnesi.BTK_PROFIL_P3, hsm.imzadanProfilNesneTanimlayiciOku(ekli));
		assertEquals("12345678901", hsm.imzadanSertifikaSahibiTanimlayiciNoAl(ekli));
	}

	@Test
	void imzaOcspCevabiVeCrlIleDogrulanirIptalSonrasi73ve78() throws Exception {
		// With iptalId, validation and signing use the revoked entry instead of the default one.
		assertEquals(11, ac().hsmdekiSertifikayiDogrula(iptalId));
		byte[] iptalImza = hsm.hsmdeImzala(VERI, true, iptalId);
		// Logs out and back in between signing with the revoked entry and validating the default
		// certificate for the next signature.
		hsm.hsmLogout();
		hsm.hsmLogin("123456");
		assertEquals(11, hsm.hsmdekiSertifikayiDogrula());
		byte[] imza = hsm.hsmdeImzala(VERI, true);
		// Only a non-null result is required from the root CRL fetched under pki.baseUrl.
		assertNotNull(hsm.shsSertifikalariIcinAdrestenCRLYukle(pki.baseUrl + "/crl/root.crl"));
		// Validation time one minute back, used by the OCSP and CRL checks that take a date.
		Date zaman = new Date(System.currentTimeMillis() - 60000);

		// Gets a complete OCSP response for the signer in imza, so the next call verifies against
		// that response.
		byte[] ocsp = hsm.imzadanSertifikaOCSPSorgusuYapTumCevabiVer(imza);
		assertEquals(20, hsm.imzaDogrulaOCSPCevabiKullan(imza, zaman, ocsp));
		// The revoked signature checked with its own OCSP response gives 73.
		assertEquals(73, hsm.imzaDogrulaOCSPCevabiKullan(iptalImza, zaman, hsm.imzadanSertifikaOCSPSorgusuYapTumCevabiVer(iptalImza)));
		byte[] subCrl = pki.crl("sub").getEncoded();
		// With the issuing CA's CRL the good signature verifies with 20, while the revoked one
		// checked at the current time gives 78.
		assertEquals(20, hsm.imzaDogrulaCRLKullan(imza, VERI, zaman, subCrl));
		assertEquals(78, hsm.imzaDogrulaCRLKullan(iptalImza, new Date(), subCrl));
	}

	@Test
	void iptalSorgulariOcspVeCrl(@TempDir File dir) throws Exception {
		assertEquals(11, ac().hsmdekiSertifikayiDogrula());
		// A query for the default certificate gives 560, after which sonOCSPSorgusuHataKodunuAl
		// reports 572.
		assertEquals(560, hsm.hsmdekiSertifikaOCSPSorgusuYap());
		assertEquals(572, hsm.sonOCSPSorgusuHataKodunuAl());
		// The revoked entry queried at an explicit responder gives 561; reason 1 and a revocation
		// date are then readable from that query.
		assertEquals(561, hsm.hsmdekiSertifikaOCSPSorgusuYap(iptalId, pki.baseUrl + "/ocsp"));
		assertEquals(1, hsm.sonOCSPSorgusunaGoreIptalNedeniniAl());
		assertNotNull(hsm.sonOCSPSorgusunaGoreIptalTarihiniAl());

		// Without a CRL file the default certificate gives 266; with the issuing CA's CRL and
		// iptalId the result is 267, with reason and date kept as in the OCSP path.
		assertEquals(266, hsm.hsmdekiSertifikaCRLKontroluYap());
		File crl = new File(dir, "sub.crl");
		Files.write(crl.toPath(), pki.crl("sub").getEncoded());
		assertEquals(267, hsm.hsmdekiSertifikaCRLKontroluYap(crl, iptalId));
		assertEquals(1, hsm.sonCRLKontroluneGoreIptalNedeniniAl());
		assertNotNull(hsm.sonCRLKontroluneGoreIptalTarihiniAl());

		// The same checks driven by a signature: the signer certificate is taken from imza and
		// gives 560 and 266 like the direct queries.
		byte[] imza = hsm.hsmdeImzala(VERI, false);
		assertEquals(560, hsm.imzadanSertifikaOCSPSorgusuYap(imza));
		assertEquals(266, hsm.imzadanSertifikaCRLKontroluYap(imza));
		assertEquals(266, hsm.imzadanSertifikaCRLKontroluYap(imza, crl));
	}

	@Test
	void sertifikaAlanlari() throws Exception {
		ac();
		assertEquals("Ayşe Yılmaz", hsm.sertifikaSahibiIsimAl());
		assertEquals("12345678901", hsm.sertifikaSahibiTanimlayiciNumarasiAl());
		assertEquals("TR", hsm.sertifikaSahibiUlkeKoduAl());
		assertEquals("Test Kurum", hsm.sertifikaSahibiKurumAl());
		assertEquals("Test Nitelikli Elektronik Sertifika Hizmetleri", hsm.sertifikaKokIsimAl());
		// The serial number comes back as decimal text.
		assertEquals("3", hsm.sertifikaninSeriNumarasiniAl());
		assertEquals(pki.signer.getNotAfter(), hsm.sertifikaGecerlilikBitisAl());
		assertTrue(hsm.sertifikaNitelikKontroluYap());
		// The iptalId overloads read the same fields from the revoked certificate.
		assertEquals("Mehmet Iptal", hsm.sertifikaSahibiIsimAl(iptalId));
		assertEquals("10987654321", hsm.sertifikaSahibiTanimlayiciNumarasiAl(iptalId));
	}
}
