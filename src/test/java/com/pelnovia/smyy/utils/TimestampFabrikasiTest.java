/*
 * Tests the timestamp client over raw TCP against the server that SunuculuTest starts, plus the
 * TSA-side builders. A TSTInfo is signed with BouncyCastle, wrapped by formTimeStampResp, and read
 * back by both BouncyCastle and the library's verifier. Rejection responses must carry a status
 * and failure bits that BouncyCastle reads the same way. A third case serves a framed reply from a
 * local socket that stays open.
 */
package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.Test;

import com.pelnovia.api.ZamanDamgasiIslemleri;
import com.pelnovia.cms.SignedData;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.timestamp.PKIFailureInfo;
import com.pelnovia.timestamp.TSTInfo;
import com.pelnovia.timestamp.TimeStampReq;
import com.pelnovia.timestamp.TimeStampResp;

import standin.SunuculuTest;
import standin.TestPKI;

/** The raw TCP timestamp transport, and the TSA-side building blocks (TSTInfo, TimeStampResp). */
class TimestampFabrikasiTest extends SunuculuTest {

	static final String SHA256 = "2.16.840.1.101.3.4.2.1";

	@Test
	void dogrudanTCPIleZamanDamgasi() throws Exception {
		// Nonce 42, no requested policy.
		TimeStampReq istek = TimestampFabrikasi.formTimeStampReq(
				TimestampFabrikasi.formMessageImprint("veri".getBytes(), SHA256), null, BigInteger.valueOf(42), true);
		byte[] cevap = TimestampFabrikasi.getTSARespViaDirectTCP(istek.getEncoded(), new URL(pki.baseUrl).getHost(), TCP_PORT, 10);
		// BouncyCastle checks that the response matches the request, including the imprint and the
		// nonce.
		new TimeStampResponse(cevap).validate(new TimeStampRequest(istek.getEncoded()));
		TimeStampResp tr = new TimeStampResp("tr");
		tr.decode(cevap);
		ContentInfo ci = tr.getTimeStampToken();
		SignedData sd = new SignedData("sd");
		// The same [0] context-specific unwrapping that a ContentInfo's content needs.
		sd.setTaggingMethod(2);
		sd.setTagClass((byte) 0x80);
		sd.setTagNumber(0);
		sd.decode((byte[]) ci.getcontent().getValue());
		assertEquals(707, TimestampFabrikasi.verifyTimeStampToken(sd).elementAt(0));
		// Both values are read from the token the server signed.
		assertEquals(TestPKI.POLITIKA_OID + ".9", TimestampFabrikasi.getPolicyIdOfTimestamp(sd));
		assertEquals(pki.baseUrl + "/tsa", TimestampFabrikasi.getAuthorityURLOfTimestamp(sd));
	}

	@Test
	void tsaTarafiYapilariBouncyCastleVeDogrulamayaUyar() throws Exception {
		byte[] veri = "veri".getBytes();
		TSTInfo ti = TimestampFabrikasi.formTSTInfo("1.2.3.4", TimestampFabrikasi.formMessageImprint(veri, SHA256),
				BigInteger.valueOf(7), new Date(), 1, pki.baseUrl + "/tsa", BigInteger.TEN);
		// signed as a TSA's key would sign it: CMS over id-ct-TSTInfo with the ESS signing-certificate attribute
		SignerInfoGenerator sig = new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pki.tsaKey, pki.tsa);
		// The ESS signing-certificate-v2 attribute holds the SHA-256 hash of the TSA certificate,
		// which BouncyCastle's token validation requires.
		Attribute ess = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(
				new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(pki.tsa.getEncoded())))));
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// DefaultSignedAttributeTableGenerator adds content type, message digest and signing time
		// around the given ESS attribute.
		g.addSignerInfoGenerator(new SignerInfoGenerator(sig, new DefaultSignedAttributeTableGenerator(new AttributeTable(ess)), null));
		g.addCertificates(new JcaCertStore(List.of(pki.tsa, pki.sub)));
		ContentInfo ci = new ContentInfo("ci");
		// Encapsulated (true) so the TSTInfo travels inside the token, and DER-encoded before the
		// ContentInfo decoder reads it.
		ci.decode(g.generate(new CMSProcessableByteArray(PKCSObjectIdentifiers.id_ct_TSTInfo, ti.getEncoded()), true).getEncoded("DER"));
		// Status 0, with no text and no failure bits.
		byte[] cevap = TimestampFabrikasi.formTimeStampResp(TimestampFabrikasi.formPKIStatusInfo(0, null, null), ci).getEncoded();
		TimeStampResponse bc = new TimeStampResponse(cevap);
		bc.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().build(pki.tsa));
		assertEquals("1.2.3.4", bc.getTimeStampToken().getTimeStampInfo().getPolicy().getId());
		ZamanDamgasiIslemleri zdi = new ZamanDamgasiIslemleri();
		// The root certificate must be loaded before zamanDamgasiDogrula; 707 is the result
		// expected for this token and data.
		zdi.zamanDamgasiDogrulamaIcinKokSertifikaYukle(pki.root.getEncoded());
		assertEquals(707, zdi.zamanDamgasiDogrula(zdi.zamanDamgasiniTSRespYapisindanAl(cevap), veri));

		// Status 2 with a text and BAD_ALGORITHM, and no token.
		TimeStampResponse red = new TimeStampResponse(TimestampFabrikasi.formTimeStampResp(TimestampFabrikasi.formPKIStatusInfo(
				2, new String[] { "desteklenmiyor" }, new int[] { PKIFailureInfo.BAD_ALGORITHM }), null).getEncoded());
		assertEquals(2, red.getStatus());
		// The bit written from PKIFailureInfo.BAD_ALGORITHM must read back as BouncyCastle's
		// badAlg.
		assertEquals(org.bouncycastle.asn1.cmp.PKIFailureInfo.badAlg, red.getFailInfo().intValue());
	}

	@Test
	void dogrudanTCPBaglantiAcikKalsaDaCevapOkunur() throws Exception {
		TimeStampReq istek = TimestampFabrikasi.formTimeStampReq(
				TimestampFabrikasi.formMessageImprint("veri".getBytes(), SHA256), null, BigInteger.valueOf(43), true);
		// A real response from the running server, replayed by the local socket below.
		byte[] cevap = TimestampFabrikasi.getTSARespViaDirectTCP(istek.getEncoded(), new URL(pki.baseUrl).getHost(), TCP_PORT, 10);
		// a TSA that keeps the connection open after its answer (as it must for polling)
		try (java.net.ServerSocket ss = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (java.net.Socket s = ss.accept()) {
					java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
					// Request frame: a 4-byte length, then length + 1 bytes (one flag byte and the
					// body), all read and discarded.
					in.readFully(new byte[in.readInt() + 1]);
					// The reply is framed the same way: body length, flag 5, then the body.
					s.getOutputStream().write(java.nio.ByteBuffer.allocate(5).putInt(cevap.length).put((byte) 5).array());
					s.getOutputStream().write(cevap);
					// Holds the socket open for five seconds; exceptions are dropped because the
					// thread only serves.
					Thread.sleep(5000);
				} catch (Exception e) {
				}
			});
			t.start();
			// The server holds the connection for five seconds, so getting the exact body back
			// here shows the client stops at the framed length rather than waiting for end of
			// stream.
			assertArrayEquals(cevap, TimestampFabrikasi.getTSARespViaDirectTCP(istek.getEncoded(), "127.0.0.1", ss.getLocalPort(), 2));
		}
	}
}
