/*
 * Tests the mobile signature flows of MobilImzaIslemleri against three operator services running
 * locally, plus the trust-store switch. Each flow prepares a request, gets the raw signature, and
 * imzayiCMSYapisinaCevir wraps it with the data into an attached CMS. dogrula checks that CMS
 * twice, with BouncyCastle and with the toolkit's ImzaIslemNesnesi. sonIslembasariDurumuAl reports
 * the outcome of the last call and is checked after the key steps, including for a refused
 * subscriber.
 */
package com.pelnovia.api.mobil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;
import java.util.Vector;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

import com.pelnovia.api.cades.ImzaIslemNesnesi;

import standin.TestPKI;

/** The mobile signature jobs through the operator stand-ins (subscriber 905551234567 holds TestPKI's signer). */
class MobilImzaIslemleriTest {

	/**
	 * SHA256 is the dotted SHA-256 OID given to imzayiCMSYapisinaCevir; GSM holds TestPKI's signer
	 * certificate and YABANCI is a number the services do not know.
	 */
	static final String SHA256 = "2.16.840.1.101.3.4.2.1", GSM = "905551234567", YABANCI = "905559999999";
	static final String AP = "http://127.0.0.1/ap", PAROLA = "ap-parola", ADRES = "127.0.0.1:18080";
	/**
	 * PROFIL, the SHA-256 URI from XML Encryption, is passed as the signature profile.
	 */
	static final String TCELL = "http://127.0.0.1:18080/MSS_Signature", PROFIL = "http://www.w3.org/2001/04/xmlenc#sha256";
	static final byte[] VERI = "imzalanacak belge".getBytes(StandardCharsets.UTF_8);

	/** The CMS verifies with BouncyCastle (signer = TestPKI's signer, content attached) and with the toolkit. */
	static CMSSignedData dogrula(byte[] cms) throws Exception {
		CMSSignedData sd = new CMSSignedData(cms);
		// Only the first signer is checked; its serial must match TestPKI's signer before the
		// signature value is verified.
		SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
		assertEquals(TestPKI.get().signer.getSerialNumber(), si.getSID().getSerialNumber());
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(TestPKI.get().signer)));
		// A fresh toolkit object trusting root and issuing CA must give 20 for the same bytes.
		ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
		ines.shsSertifikasiYukle(TestPKI.get().root.getEncoded());
		ines.shsSertifikasiYukle(TestPKI.get().sub.getEncoded());
		assertEquals(20, ines.imzaDogrula(cms));
		return sd;
	}

	@Test
	void turkcellSignsThroughTheProfileQueryAndTheSim() throws Exception {
		MobilImzaIslemleri m = new MobilImzaIslemleri();
		// Element 1 of the returned Vector is what the signing call gets; a status of 0 after
		// preparation is expected.
		Vector ozet = m.ozetHazirlaTurkcell(VERI, AP, PAROLA, GSM, TCELL, 5, 30);
		assertEquals(0, m.sonIslembasariDurumuAl());
		byte[] imza = m.imzalaTurkcell((byte[]) ozet.get(1), AP, PAROLA, GSM, "islem1", "Belgeyi imzala", PROFIL, TCELL, 5, 30);
		assertEquals(MobilImzaIslemleri.DURUM_IMZA_GECERLI, m.sonIslembasariDurumuAl());
		// The CMS carries VERI as its content, so the signed content decodes back to the same
		// text.
		assertEquals(new String(VERI, StandardCharsets.UTF_8),
				new String((byte[]) dogrula(m.imzayiCMSYapisinaCevir(imza, VERI, null, SHA256, null)).getSignedContent().getContent(), StandardCharsets.UTF_8));
	}

	@Test
	void vodafoneSignsSynchronously() throws Exception {
		MobilImzaIslemleri m = new MobilImzaIslemleri();
		// Preparation here only has to succeed and report the certificate as registered; the
		// signing call then gets VERI itself.
		assertTrue(m.ozetHazirlaVodafone(VERI, AP, PAROLA, GSM, 5, 30) != null);
		assertEquals(MobilImzaIslemleri.DURUM_SERTIFIKA_KAYITLI, m.sonIslembasariDurumuAl());
		byte[] imza = m.imzalaVodafone(VERI, AP, PAROLA, GSM, "islem1", "Belgeyi imzala", 5, 30, 1);
		assertEquals(MobilImzaIslemleri.DURUM_IMZA_GECERLI, m.sonIslembasariDurumuAl());
		// This flow passes the signed attributes recorded by the last request instead of null.
		dogrula(m.imzayiCMSYapisinaCevir(imza, VERI, null, SHA256, m.sonMobilImzaTalebiImzalananOzelliklerAl()));
	}

	@Test
	void aveaSignsAndATurkcellSignatureCountersignsIt() throws Exception {
		MobilImzaIslemleri m = new MobilImzaIslemleri();
		// This flow also takes a transaction id and the service address at preparation.
		Vector ozet = m.ozetHazirlaAvea(VERI, AP, PAROLA, GSM, "islem1", ADRES, 5, 30);
		byte[] imza = m.imzalaAvea((byte[]) ozet.get(1), AP, PAROLA, GSM, "islem1", "Belgeyi imzala", null, ADRES, 5, 30);
		byte[] cms = m.imzayiCMSYapisinaCevir(imza, VERI, null, SHA256, null);
		dogrula(cms);

		// a serial signature: the data is a signature, so the new one counter-signs it
		ozet = m.ozetHazirlaTurkcell(cms, AP, PAROLA, GSM, TCELL, 5, 30);
		// The element is prepared from cms, and cms is the data of the new CMS, so its signer
		// carries the new signature as a counter signature.
		imza = m.imzalaTurkcell((byte[]) ozet.get(1), AP, PAROLA, GSM, "islem2", "Imzayi onayla", PROFIL, TCELL, 5, 30);
		SignerInformation ust = dogrula(m.imzayiCMSYapisinaCevir(imza, cms, null, SHA256, null)).getSignerInfos().getSigners().iterator().next();
		SignerInformation karsi = ust.getCounterSignatures().getSigners().iterator().next();
		assertTrue(karsi.verify(new JcaSimpleSignerInfoVerifierBuilder().build(TestPKI.get().signer)));
	}

	@Test
	void anUnknownNumberIsRefused() throws Exception {
		MobilImzaIslemleri m = new MobilImzaIslemleri();
		// For an unknown number each call returns null; one flow reports a client-side sending
		// error for both steps, another an invalid-user refusal, and the third's status is not
		// checked.
		assertNull(m.ozetHazirlaTurkcell(VERI, AP, PAROLA, YABANCI, TCELL, 5, 30));
		assertEquals(MobilImzaIslemleri.DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI, m.sonIslembasariDurumuAl());
		assertNull(m.imzalaTurkcell(new byte[32], AP, PAROLA, YABANCI, "islem1", "m", PROFIL, TCELL, 5, 30));
		assertEquals(MobilImzaIslemleri.DURUM_TALEP_GONDERILEMEDI_ISTEMCI_HATASI, m.sonIslembasariDurumuAl());
		assertNull(m.ozetHazirlaVodafone(VERI, AP, PAROLA, YABANCI, 5, 30));
		assertEquals(MobilImzaIslemleri.DURUM_RED_GECERSIZ_KULLANICI, m.sonIslembasariDurumuAl());
		assertNull(m.ozetHazirlaAvea(VERI, AP, PAROLA, YABANCI, "islem1", ADRES, 5, 30));
		assertNull(m.imzalaAvea(new byte[32], AP, PAROLA, YABANCI, "islem1", "m", null, ADRES, 5, 30));
	}

	@Test
	void sslStoreBelirleSetsTheTrustStore() throws Exception {
		String[] anahtarlar = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "java.protocol.handler.pkgs" };
		// Copies all system properties first; the finally block restores or clears only the three
		// keys the method may set.
		Properties eski = (Properties) System.getProperties().clone();
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setCertificateEntry("kok", TestPKI.get().root);
			// A fixed path, so it can be compared verbatim with the property afterwards.
			File f = new File("target/standin/mobil-trust.p12");
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				ks.store(out, TestPKI.PAROLA);
			}
			// A readable store returns true and sets the trust store path and password properties
			// to the given values.
			assertTrue(MobilImzaIslemleri.SSLStoreBelirle(f.getPath(), "123456"));
			assertEquals(f.getPath(), System.getProperty("javax.net.ssl.trustStore"));
			assertEquals("123456", System.getProperty("javax.net.ssl.trustStorePassword"));
			// A missing file and the AVEA_TT overload both return false, and the property still
			// holds the earlier path.
			assertFalse(MobilImzaIslemleri.SSLStoreBelirle("target/standin/yok.p12", "123456"));
			assertFalse(MobilImzaIslemleri.SSLStoreBelirle(MobilImzaIslemleri.storeType.AVEA_TT));
			assertEquals(f.getPath(), System.getProperty("javax.net.ssl.trustStore"));
		} finally {
			for (String a : anahtarlar)
				if (eski.getProperty(a) == null) System.clearProperty(a); else System.setProperty(a, eski.getProperty(a));
		}
	}
}
