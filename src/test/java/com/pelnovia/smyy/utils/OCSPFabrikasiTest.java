/*
 * Tests OCSPFabrikasi from both ends: live queries to the test PKI's responder for the signer and
 * revoked certificates, and responses built with its responder-side builders. Built responses are
 * checked by BouncyCastle and by OCSPFabrikasi's own verifiers, and some are served from a local
 * HttpServer to see the code returned for old or nonce-mismatched answers. baslat decodes the
 * certificates once and loads root and sub as the trusted list before any test runs. cevap is the
 * shared helper that turns single responses into a signed OCSPResponse.
 */
package com.pelnovia.smyy.utils;

import static com.pelnovia.SertifikaUret.coz;
import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.security.Signature;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import com.pelnovia.asn1.BitString;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.ResponseData;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Certificate;

import standin.SunuculuTest;

/** OCSP status from the responder named in the certificate, and the responder-side building blocks. */
class OCSPFabrikasiTest extends SunuculuTest {

	/**
	 * SHA-256 OID, used as the hash algorithm for the CertIDs and the queries.
	 */
	static final String SHA256 = "2.16.840.1.101.3.4.2.1";
	static Certificate sub, signer, revoked;

	@BeforeAll
	static void baslat() throws Exception {
		sub = coz(pki.sub.getEncoded());
		signer = coz(pki.signer.getEncoded());
		revoked = coz(pki.revoked.getEncoded());
		Vector<Certificate> kokler = new Vector<>();
		kokler.add(coz(pki.root.getEncoded()));
		kokler.add(sub);
		// A static call made once in @BeforeAll, so the trusted list applies to every test in the
		// class.
		OCSPFabrikasi.eshsSertifikaListesiYukle(kokler);
	}

	@Test
	void imzaciGecerliIptalEdilenIptal() throws Exception {
		byte[] cevap = OCSPFabrikasi.sertifikaOCSPSorgusuYapTumCevabiVer(signer, sub, 10, SHA256).getEncoded();
		// The same query path gives 560 for the signer and 561 for the revoked certificate.
		assertEquals(560, OCSPFabrikasi.isCertificateValid(OCSPFabrikasi.getBasicResponseFromResponse(cevap), signer));
		cevap = OCSPFabrikasi.sertifikaOCSPSorgusuYapTumCevabiVer(revoked, sub, 10, SHA256).getEncoded();
		assertEquals(561, OCSPFabrikasi.isCertificateValid(OCSPFabrikasi.getBasicResponseFromResponse(cevap), revoked));
	}

	@Test
	void yanitciTarafiYapilariBouncyCastleVeDogrulamayaUyar() throws Exception {
		Date simdi = new Date();
		Vector tekiller = new Vector();
		// Status 0 with no revoked info for the signer; status 1 with revoked info and a
		// nextUpdate one day later for the revoked certificate, which BouncyCastle reads as
		// RevokedStatus at 482.
		tekiller.add(OCSPFabrikasi.formSingleResponse(OCSPFabrikasi.formCertID(signer, SHA256, sub), 0, null, simdi));
		tekiller.add(OCSPFabrikasi.formSingleResponse(OCSPFabrikasi.formCertID(revoked, SHA256, sub), 1,
				OCSPFabrikasi.formRevokedInfo(simdi, 1), simdi, new Date(simdi.getTime() + 86400000L)));
		byte[] cevap = cevap(tekiller, new byte[] { 7 });

		BasicOCSPResp bc = (BasicOCSPResp) new OCSPResp(cevap).getResponseObject();
		// The response must also pass BouncyCastle's signature check against the responder
		// certificate, not just the library's own parser.
		assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(pki.ocsp)));
		assertInstanceOf(RevokedStatus.class, bc.getResponses()[1].getCertStatus());
		BasicOCSPResponse geri = OCSPFabrikasi.getBasicResponseFromResponse(cevap);
		// The library's own verifier gives 550 for the built response, and the per-certificate
		// results match the live queries at 466-468.
		assertEquals(550, OCSPFabrikasi.verifyBasicOCSPResponse(geri));
		assertEquals(560, OCSPFabrikasi.isCertificateValid(geri, signer));
		assertEquals(561, OCSPFabrikasi.isCertificateValid(geri, revoked));
	}

	@Test
	void baskaSorgununVeyaSuresiGecmisCevabiGecersiz() throws Exception {
		Date dun = new Date(System.currentTimeMillis() - 86400000L);
		Vector tekil = new Vector();
		tekil.add(OCSPFabrikasi.formSingleResponse(OCSPFabrikasi.formCertID(signer, SHA256, sub), 0, null, dun));
		// A one-element array lets the handler serve the response that 506 puts in its place.
		byte[][] yanit = { cevap(tekil, new byte[] { 7 }) };
		// Port 0 picks a free port, which 503 reads back to form the URL.
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", e -> {
			e.sendResponseHeaders(200, yanit[0].length);
			e.getResponseBody().write(yanit[0]);
			e.close();
		});
		h.start();
		try {
			String adres = "http://127.0.0.1:" + h.getAddress().getPort() + "/";
			// The served answer has thisUpdate a day old and a fixed nonce {7}; the first element
			// of the returned Vector is expected to be 556.
			assertEquals(556, OCSPFabrikasi.queryUsingOCSP(signer, sub, adres, 10, SHA256).elementAt(0));
			// Second case: no nonce and a nextUpdate that is already a day past, queried with the
			// current date passed in; it also gives 556.
			tekil.set(0, OCSPFabrikasi.formSingleResponse(OCSPFabrikasi.formCertID(signer, SHA256, sub), 0, null, dun, dun));
			yanit[0] = cevap(tekil, null);
			assertEquals(556, OCSPFabrikasi.queryUsingOCSP(signer, sub, adres, 10, SHA256, new Date()).elementAt(0));
		} finally {
			// Stops the server at once, even when an assertion fails.
			h.stop(0);
		}
	}

	/** An OCSPResponse holding these single responses and nonce, built with the responder-side builders and signed by the test PKI's responder. */
	static byte[] cevap(Vector tekiller, byte[] nonce) throws Exception {
		Certificate yanitci = coz(pki.ocsp.getEncoded());
		// The responder is named by its certificate's subject and the response's produced time is
		// now.
		ResponseData rd = OCSPFabrikasi.formResponseData(yanitci.gettbsCertificate().getsubject(), new Date(), tekiller, nonce, false);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(pki.ocspKey);
		// The DER of ResponseData is what gets signed, so it must match what the verifiers
		// re-encode.
		s.update(rd.getEncoded());
		AlgorithmIdentifier alg = new AlgorithmIdentifier("alg");
		// sha256WithRSAEncryption with explicit NULL parameters, decoded from BouncyCastle's
		// encoding.
		alg.decode(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE).getEncoded());
		BasicOCSPResponse b = new BasicOCSPResponse("b");
		b.setTbsResponseData(rd);
		b.setSignatureAlgorithm(alg);
		b.setSignature(new BitString("imza", s.sign()));
		Vector sertifikalar = new Vector();
		sertifikalar.add(yanitci);
		b.setCerts(sertifikalar);
		// Commits the setters before the BasicOCSPResponse is wrapped with response status 0 and
		// encoded.
		b.commitElementUpdate();
		return OCSPFabrikasi.formOCSPResponse(0, b).getEncoded();
	}
}
