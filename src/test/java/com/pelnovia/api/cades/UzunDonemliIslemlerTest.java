/*
 * Tests the long-term CAdES operations of UzunDonemliIslemler against the TSA, OCSP and CRL
 * endpoints under the test PKI's base URL: raw timestamp tokens over HTTP and TCP, timestamps
 * added to signatures, ES-X-Long for single, serial and parallel signers, and the archive form.
 * Each test gets a fresh instance from hazirla, builds a CMS signature with BouncyCastle through
 * imza and imzaci, stamps it, and feeds that output into the next stage. The result-code getters
 * take no argument and are asserted straight after the call whose outcome they report. The last
 * test also drives a smart card through ImzaIslemNesnesi and closes the card in a finally block.
 */
package com.pelnovia.api.cades;

import static org.junit.jupiter.api.Assertions.*;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;
import com.pelnovia.api.TimestampException;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.smyy.utils.OCSPFabrikasi;

import standin.SunuculuTest;

/** The long-term CAdES jobs (ES-T, ES-X-Long, ES-A, OCSP/CRL helpers) against the TSA/OCSP/CRL stand-in. */
class UzunDonemliIslemlerTest extends SunuculuTest {

	/**
	 * Fixed content that every signature and token covers; the tests pass "baska" in its place
	 * when they need data that does not match.
	 */
	static final byte[] VERI = "uzun donemli imza".getBytes();
	UzunDonemliIslemler udi;
	String zd;

	@BeforeEach
	void hazirla() throws Exception {
		// A new instance per test keeps the trusted-certificate list, the exception mode switched
		// on at 110 and the CRL flag set at 202 from leaking into other tests.
		udi = new UzunDonemliIslemler();
		// The root and sub certificates are added as trusted; 87-88 show that clearing them
		// changes the result for the same token.
		udi.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(pki.root.getEncoded());
		udi.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(pki.sub.getEncoded());
		zd = pki.baseUrl + "/tsa";
	}

	/** A CAdES-BES of VERI by cert/key (content attached, chain included), made with BouncyCastle (the card holds only the signer). */
	static byte[] imza(X509Certificate cert, PrivateKey key) throws Exception {
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(imzaci(cert, key));
		g.addCertificates(new JcaCertStore(Arrays.asList(cert, pki.sub, pki.root)));
		// The second argument true attaches VERI to the SignedData, and the store puts signer, sub
		// and root into its certificate set.
		return g.generate(new CMSProcessableByteArray(VERI), true).getEncoded("DER");
	}

	static SignerInfoGenerator imzaci(X509Certificate cert, PrivateKey key) throws Exception {
		// SHA-256 over the DER certificate; an ESSCertIDv2 built from a hash alone carries the
		// default SHA-256 algorithm, so the two agree.
		byte[] ozet = java.security.MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
		Attribute sc = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(new ESSCertIDv2(ozet))));
		// The signing-certificate-v2 attribute is passed as the base table, so
		// DefaultSignedAttributeTableGenerator adds its own attributes next to it.
		return new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(sc)))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert);
	}

	/**
	 * Issuer chain ordered sub then root, as encoded bytes, which is the form the ES-X-Long
	 * builders take.
	 */
	Vector<byte[]> zincir() throws Exception {
		return new Vector<>(Arrays.asList(pki.sub.getEncoded(), pki.root.getEncoded()));
	}

	@Test
	void zamanDamgasiVerisiHttpVeTcp() throws Exception {
		byte[] token = udi.zamanDamgasiOlustur(VERI, zd, false, false, 0, KULLANICI, PAROLA);
		assertNotNull(udi.zamanDamgasiZamaniOku(token));
		assertNotNull(udi.zamanDamgasiSeriNoOku(token));
		// The expected policy is the test PKI's policy OID with ".9" appended.
		assertEquals(standin.TestPKI.POLITIKA_OID + ".9", udi.zamanDamgasiIlkeNumarasiniOku(token));
		assertEquals(zd, udi.zamanDamgasiSunucuKurumAdiniOku(token));
		assertEquals("Test Zaman Damgasi Sunucusu", udi.zamanDamgasiSertifikaAdiniOku(token));
		assertArrayEquals(pki.tsa.getEncoded(), udi.zamanDamgasiSertifikasiniOku(token));
		// The same token checked against VERI and then against other bytes gives 707 and 724, so
		// the check covers the data's imprint and not only the token.
		assertEquals(707, udi.zamanDamgasiDogrula(VERI, token));
		assertEquals(724, udi.zamanDamgasiDogrula("baska".getBytes(), token));
		// Overload without credentials that reaches the TSA by host and TCP_PORT; its token
		// verifies like the HTTP one.
		byte[] tcp = udi.zamanDamgasiOlustur(VERI, "127.0.0.1", false, true, TCP_PORT);
		assertEquals(707, udi.zamanDamgasiDogrula(VERI, tcp));
		udi.yuklenmisSHSSertifikalariniTemizle();
		assertEquals(710, udi.zamanDamgasiDogrula(VERI, tcp));
	}

	@Test
	void cadesTEkleOkuDogrula() throws Exception {
		byte[] imza = imza(pki.signer, pki.signerKey);
		byte[] est = udi.imzayaZamanDamgasiEkle(imza, zd, false, false, 0, KULLANICI, PAROLA);
		assertEquals(30, udi.zamanDamgasiOlusturmaBasariDurumunuAl());
		assertNotNull(udi.imzadanZamanDamgasiOku(est));
		assertEquals(707, udi.imzadakiZamanDamgasiniDogrula(est));
		// Two-step path: take the bytes to stamp from the signature, stamp them separately, then
		// attach the token with the two-argument overload; 100 expects the same result as the
		// one-step call.
		byte[] token = udi.zamanDamgasiOlustur(udi.imzadanZamanDamgasiIcinGirdiAl(imza), zd, false, false, 0, KULLANICI, PAROLA);
		byte[] est2 = udi.imzayaZamanDamgasiEkle(imza, token);
		assertEquals(707, udi.imzadakiZamanDamgasiniDogrula(est2));
		// The token made for the signer's signature is attached to a different signature (the
		// revoked certificate's), and verification gives 724, the same code as a data mismatch.
		assertEquals(724, udi.imzadakiZamanDamgasiniDogrula(udi.imzayaZamanDamgasiEkle(imza(pki.revoked, pki.revokedKey), token)));
	}

	@Test
	void reddedenSunucu() throws Exception {
		byte[] imza = imza(pki.signer, pki.signerKey);
		// A wrong password makes the call return null and leaves 32 as the creation status and 46
		// as the server's error.
		assertNull(udi.imzayaZamanDamgasiEkle(imza, zd, false, false, 0, KULLANICI, "yanlis"));
		assertEquals(32, udi.zamanDamgasiOlusturmaBasariDurumunuAl());
		assertEquals(46, udi.zamanDamgasiSunucusundanDonenHatayiAl());
		udi.zamanDamgasiHatalarindaExceptionKullanimi(true);
		// With exceptions switched on, the same failure throws TimestampException instead of
		// returning null, and the status is still set to 32.
		assertThrows(TimestampException.class, () -> udi.zamanDamgasiOlustur(VERI, zd, false, false, 0));
		assertEquals(32, udi.zamanDamgasiOlusturmaBasariDurumunuAl());
	}

	@Test
	void ocspVeCrlIleZamanDamgasiDogrulama() throws Exception {
		byte[] est = udi.imzayaZamanDamgasiEkle(imza(pki.signer, pki.signerKey), zd, false, false, 0, KULLANICI, PAROLA);
		// OCSP response and root CRL are fetched for the TSA certificate itself, then used to
		// verify the signature's timestamp.
		byte[] ocsp = udi.sertifikaOCSPSorgusuYapTumCevabiVer(pki.tsa.getEncoded());
		byte[] kokCrl = udi.sertifikaKokCRLBaglanYukle(pki.tsa.getEncoded());
		assertEquals(707, udi.imzadakiZamanDamgasiniDogrulaOCSPKullan(est, ocsp));
		byte[] subCrl = udi.shsSertifikalariIcinAdrestenCRLYukle(pki.baseUrl + "/crl/sub.crl");
		assertEquals(707, udi.imzadakiZamanDamgasiniDogrulaCRLKullan(est, subCrl));
		// The sub CRL gives 707 and the root CRL gives 719 for the same timestamp, so the outcome
		// depends on which CRL is supplied.
		assertEquals(719, udi.imzadakiZamanDamgasiniDogrulaCRLKullan(est, kokCrl));
		BasicOCSPResponse iptal = new BasicOCSPResponse();
		// The responder URL is given explicitly here; the decoded response is then checked with
		// OCSPFabrikasi and yields 561, the same code OCSPFabrikasiTest expects for the revoked
		// certificate.
		iptal.decode(udi.sertifikaOCSPSorgusuYapTumCevabiVer(pki.revoked.getEncoded(), pki.baseUrl + "/ocsp"));
		assertEquals(561, OCSPFabrikasi.isCertificateValid(iptal, SertifikaUret.coz(pki.revoked.getEncoded())));
	}

	@Test
	void escXLongOlusturDogrula() throws Exception {
		byte[] est = udi.imzayaZamanDamgasiEkle(imza(pki.signer, pki.signerKey), zd, false, false, 0, KULLANICI, PAROLA);
		byte[] xlong = udi.escXLongYapisiOlustur(est, zincir());
		assertEquals(80, udi.escXLongOlusturmaHataBilgisiniAl());
		// The creation status 80 is read before verification, and the verifier is called with null
		// as its second argument.
		assertEquals(90, udi.escXLongYapisiDogrula(xlong, null));
		byte[] iptal = udi.imzayaZamanDamgasiEkle(imza(pki.revoked, pki.revokedKey), zd, false, false, 0, KULLANICI, PAROLA);
		// For the revoked signer ES-X-Long creation returns null and the status changes from 80 to
		// 84.
		assertNull(udi.escXLongYapisiOlustur(iptal, zincir()));
		assertEquals(84, udi.escXLongOlusturmaHataBilgisiniAl());
	}

	@Test
	void seriImzalarIcinEscXLong() throws Exception {
		byte[] est = udi.imzayaZamanDamgasiEkle(imza(pki.signer, pki.signerKey), zd, false, false, 0, KULLANICI, PAROLA);
		CMSSignedData sd = new CMSSignedData(est);
		SignerInformation ilk = sd.getSignerInfos().getSigners().iterator().next();
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(imzaci(pki.signer, pki.signerKey));
		// The first signer is countersigned by the same certificate and key, and 148 swaps it back
		// into the SignedData, giving a serial signature for the serial ES-X-Long builder.
		SignerInformation karsi = SignerInformation.addCounterSigners(ilk, g.generateCounterSigners(ilk));
		byte[] seri = CMSSignedData.replaceSigners(sd, new SignerInformationStore(karsi)).getEncoded("DER");
		byte[] seriT = udi.imzayaZamanDamgasiEkle(seri, zd, false, false, 0, KULLANICI, PAROLA);
		byte[] seriXL = udi.seriImzalarIcinESCXLongYapisiOlustur(seriT, zincir());
		assertEquals(80, udi.escXLongOlusturmaHataBilgisiniAl());
		assertEquals(90, udi.escXLongYapisiDogrula(seriXL, null));
	}

	@Test
	void paralelImzacilarZamanDamgasiXLongVeArsivdeKalir() throws Exception {
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// Two SignerInfos from the same certificate and key make a parallel signature; 162 checks
		// that stamping keeps both.
		g.addSignerInfoGenerator(imzaci(pki.signer, pki.signerKey));
		g.addSignerInfoGenerator(imzaci(pki.signer, pki.signerKey));
		g.addCertificates(new JcaCertStore(Arrays.asList(pki.signer, pki.sub, pki.root)));
		byte[] est = udi.imzayaZamanDamgasiEkle(g.generate(new CMSProcessableByteArray(VERI), true).getEncoded("DER"), zd, false, false, 0, KULLANICI, PAROLA);
		assertEquals(2, new CMSSignedData(est).getSignerInfos().size());
		// the set's DER order puts the signer without a timestamp first, so the next call stamps it
		est = udi.imzayaZamanDamgasiEkle(est, zd, false, false, 0, KULLANICI, PAROLA);
		byte[] xlong = udi.escXLongYapisiOlustur(est, zincir());
		assertEquals(2, new CMSSignedData(xlong).getSignerInfos().size());
		Hashtable<String, String> adresler = new Hashtable<>();
		// The table maps the responder's URL to its archive URL; 170 expects the archive form to
		// keep both signers.
		adresler.put(pki.baseUrl + "/ocsp", pki.baseUrl + "/ocsp/arsiv");
		udi.adresTablosuYukle(adresler);
		assertEquals(2, new CMSSignedData(udi.esArsivOlustur(xlong, null, zd, KULLANICI, PAROLA)).getSignerInfos().size());
	}

	@Test
	void esArsivOlusturDogrulaOku() throws Exception {
		byte[] est = udi.imzayaZamanDamgasiEkle(imza(pki.signer, pki.signerKey), zd, false, false, 0, KULLANICI, PAROLA);
		byte[] xlong = udi.escXLongYapisiOlustur(est, zincir());
		Hashtable<String, String> adresler = new Hashtable<>();
		// The table is loaded empty, so archive creation returns null with 116.
		udi.adresTablosuYukle(adresler);
		assertNull(udi.esArsivOlustur(xlong, null, zd, KULLANICI, PAROLA));
		assertEquals(116, udi.esArsivOlusturmaHataBilgisiniAl());
		// The entry is added without calling adresTablosuYukle again, and 182-183 expect success
		// (110), so the test relies on the loaded table seeing later changes.
		adresler.put(pki.baseUrl + "/ocsp", pki.baseUrl + "/ocsp/arsiv");
		byte[] esa = udi.esArsivOlustur(xlong, null, zd, KULLANICI, PAROLA);
		assertEquals(110, udi.esArsivOlusturmaHataBilgisiniAl());
		assertEquals(130, udi.esArsivDogrula(esa, null));
		assertEquals(1, udi.esArsivdenArsivZamanDamgalariniOku(esa).length);
		// One archive timestamp, signed with sha256WithRSAEncryption over a SHA-256 digest by the
		// TSA certificate.
		assertArrayEquals(new String[] { "1.2.840.113549.1.1.11" }, udi.esArsivdenArsivZamanDamgasiImzaAlgoritmalariniOku(esa));
		assertArrayEquals(new String[] { UzunDonemliIslemler.SHA_256 }, udi.esArsivdenArsivZamanDamgasiOzetAlgoritmalariniOku(esa));
		assertArrayEquals(pki.tsa.getEncoded(), udi.esArsivdenArsivZamanDamgasiSertifikalariniOku(esa)[0]);
	}

	@Test
	void imzaP4UygunlukKontrolu() throws Exception {
		ImzaIslemNesnesi kart = new ImzaIslemNesnesi();
		// The test expects 11 at each card step, and the order matters: JNI library, vendor
		// PKCS#11 library, session, login, trusted certificates, then the card's certificate
		// check.
		assertEquals(11, kart.jniKutuphanesiYukle("smartcard"));
		assertEquals(11, kart.akilliKartFirmaKutuphanesiYukle("akisp11.dll"));
		try {
			assertEquals(11, kart.akilliKartOturumuAc());
			assertEquals(11, kart.akilliKartLogin("123456"));
			kart.shsSertifikasiYukle(pki.root.getEncoded());
			kart.shsSertifikasiYukle(pki.sub.getEncoded());
			assertEquals(11, kart.hsmdekiSertifikayiDogrula());
			// Set before any stamping so that the tokens made in the loop are created with this
			// option.
			udi.zamanDamgalarinaCRLEkle(true);
			for (String profil : new String[] { ImzaIslemNesnesi.BTK_PROFIL_P4, ImzaIslemNesnesi.BTK_PROFIL_P2 }) {
				kart.imzaProfiliBelirle(profil);
				byte[] est = udi.imzayaZamanDamgasiEkle(kart.hsmdeImzala(VERI, true), zd, false, false, 0, KULLANICI, PAROLA);
				// Each profile signs VERI on the card with content attached, and the result is
				// stamped and turned into ES-X-Long; the P4 check expects 300 for P4 and 313 for
				// P2.
				assertEquals(profil == ImzaIslemNesnesi.BTK_PROFIL_P4 ? 300 : 313, udi.imzaP4UygunlukKontrolu(udi.escXLongYapisiOlustur(est, zincir())));
			}
		} finally {
			// Runs even when an assertion fails, so the card session is closed and card operations
			// are ended.
			kart.akilliKartOturumuKapat();
			kart.akilliKartIslemleriniSonlandir();
		}
	}
}
