/*
 * Runs the HSM-backed jobs against the partition: key generation seeded from files, timestamp
 * token signing and OCSP response signing. Each signed result is checked first with BouncyCastle
 * and then with the library's own verifier, so an outside parser and the in-house decoder both
 * accept the same bytes. Key generation needs the partition path property and a login, and both
 * are undone in finally.
 */
package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.chrysalisits.crypto.LunaKey;
import com.chrysalisits.crypto.LunaTokenManager;
import com.pelnovia.cms.SignedData;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.ResponseData;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.x509.Certificate;

import standin.TestPKI;

/** The Luna HSM jobs (key generation, timestamp and OCSP responder signing) against the stand-in partition. */
class LunaFabrikalariTest {

	/**
	 * PAROLA is the partition password given to every job; SHA256 is the digest OID each job here
	 * passes.
	 */
	static final String PAROLA = "123456", SHA256 = "2.16.840.1.101.3.4.2.1";

	/**
	 * Moves a JDK certificate into the library's Certificate type through its DER bytes.
	 */
	static Certificate sert(X509Certificate x) throws Exception {
		Certificate c = new Certificate();
		c.decode(x.getEncoded());
		return c;
	}

	@Test
	void hsmTohumluAnahtarUretimi(@TempDir Path dir) throws Exception {
		Path tohum = Files.createDirectory(dir.resolve("tohum"));
		// 256 seed files, each one byte long and holding its own index 0..255.
		for (int i = 0; i < 256; i++)
			Files.write(tohum.resolve("r" + i), new byte[] { (byte) i });
		// Set only for this test; the finally block clears it.
		System.setProperty("luna.bolum", dir.resolve("bolum.p12").toString());
		try {
			ExtrandKeyGen.main(new String[] { "1", PAROLA, tohum.toString(), dir.resolve("ek").toString() });
			// The key is looked up only after login, because LocateKeyByAlias returns null
			// otherwise and getAlgorithm would then fail on the cast result.
			LunaTokenManager.getInstance().Login(1, 0x08000001, PAROLA);
			assertEquals("DESede", ((SecretKey) LunaKey.LocateKeyByAlias("musteri_ran")).getAlgorithm());

			// The new pair is checked by signing one byte with the private key and verifying it
			// with the public key; the same Signature object is re-initialized for the verify.
			HSMAnahtarFabrikasi haf = new HSMAnahtarFabrikasi(1024);
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(haf.getYeniGizliAnahtar());
			s.update(new byte[] { 1 });
			byte[] imza = s.sign();
			s.initVerify(haf.getYeniAcikAnahtar());
			s.update(new byte[] { 1 });
			assertTrue(s.verify(imza));
		} finally {
			System.clearProperty("luna.bolum");
			LunaTokenManager.getInstance().Logout();
		}
	}

	@Test
	void zamanDamgasiHsmdeImzalanir() throws Exception {
		TestPKI pki = TestPKI.get();
		Certificate tsa = sert(pki.tsa);
		// 0 is the result the test expects from opening the connection.
		assertEquals(0, LunaTimestampFabrikasi.initializeLunaSA5Connection(1, PAROLA));
		ContentInfo ci = LunaTimestampFabrikasi.signTimeStampTokenOnHSM(
				TimestampFabrikasi.formTSTInfo("2.16.792.1.2.1.1.5.7.3.1", TimestampFabrikasi.formMessageImprint("belge".getBytes(), SHA256),
						BigInteger.ONE, new Date(), -1, null, BigInteger.TEN),
				tsa, new Certificate[] { tsa, sert(pki.sub), sert(pki.root) }, 1, PAROLA, "tsa", SHA256, 5);

		// BouncyCastle validates the token against the TSA certificate, covering both the
		// signature and the signing-certificate attribute.
		new TimeStampToken(new CMSSignedData(ci.getEncoded())).validate(new JcaSimpleSignerInfoVerifierBuilder().build(pki.tsa));
		ContentInfo okunan = new ContentInfo("okunan");
		okunan.decode(ci.getEncoded());
		SignedData sd = new SignedData("sd");
		// A ContentInfo's content sits under the context-specific [0] tag, so SignedData is given
		// class 0x80 and number 0 before it decodes the inner bytes.
		sd.setTaggingMethod(2);
		sd.setTagClass((byte) 0x80);
		sd.setTagNumber(0);
		sd.decode((byte[]) okunan.getcontent().getValue());
		assertEquals(707, TimestampFabrikasi.verifyTimeStampToken(sd).elementAt(0));
	}

	@Test
	void ocspCevabiHsmdeImzalanir() throws Exception {
		TestPKI pki = TestPKI.get();
		Certificate ocsp = sert(pki.ocsp);
		Vector tekCevap = new Vector();
		// One single response for the signer certificate; its CertID is built with the sub
		// certificate as issuer.
		tekCevap.addElement(OCSPFabrikasi.formSingleResponse(OCSPFabrikasi.formCertID(sert(pki.signer), SHA256, sert(pki.sub)), 0, null, new Date()));
		// The responder is named by the OCSP certificate's subject.
		ResponseData rd = OCSPFabrikasi.formResponseData(ocsp.gettbsCertificate().getsubject(), new Date(), tekCevap, null, false);
		Vector sertler = new Vector();
		sertler.addElement(ocsp);
		BasicOCSPResponse b = LunaOCSPFabrikasi.signResponseDataOnHSM_v2(rd, sertler, 1, "ocsp", PAROLA, SHA256, 4);
		// Wrapped as a complete OCSPResponse, so both decoders start from the outermost structure.
		byte[] cevap = OCSPFabrikasi.formOCSPResponse(0, b).getEncoded();

		BasicOCSPResp bc = (BasicOCSPResp) new OCSPResp(cevap).getResponseObject();
		assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(pki.ocsp)));
		Vector kokler = new Vector();
		kokler.addElement(sert(pki.root));
		kokler.addElement(sert(pki.sub));
		// The root and sub certificates are loaded into OCSPFabrikasi before the verify call,
		// which is expected to return 550.
		OCSPFabrikasi.eshsSertifikaListesiYukle(kokler);
		assertEquals(550, OCSPFabrikasi.verifyBasicOCSPResponse(OCSPFabrikasi.getBasicResponseFromResponse(cevap)));
	}
}
