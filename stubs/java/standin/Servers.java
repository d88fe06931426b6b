/*
 * Runs loopback HTTP servers and one TCP listener that answer from a TestPKI with BouncyCastle.
 * Each HTTP port gets the same three contexts. The TCP accept loop runs on a daemon thread until
 * durdur closes the socket. A shared counter seeded from the clock gives each timestamp its own
 * serial. Timestamp, OCSP and CRL answers are built anew for each request.
 */
package standin;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.*;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the network services of the certificate authorities: the timestamp server (RFC 3161 over HTTP with
 * Basic authentication, and over the raw TCP framing of TimestampFabrikasi.getTSARespViaDirectTCP), the OCSP
 * responder and the CRL distribution points. Listens on loopback only and answers from {@link TestPKI} with
 * BouncyCastle: /tsa (and any other path not below) timestamps, /ocsp answers OCSP, /crl/root.crl and /crl/sub.crl
 * give the CRLs.
 *
 * Start: java standin.Servers httpPorts tcpPort user password (httpPorts comma separated, e.g. 18080,80; the
 * arguments default to the properties standin.ports, standin.tcpPort, standin.user, standin.password).
 */
public final class Servers {

	private final TestPKI pki;
	private final String yetki;
	private final List<HttpServer> httpler = new ArrayList<>();
	private final ServerSocket tcp;
	private final AtomicLong seri = new AtomicLong(System.currentTimeMillis());

	private Servers(TestPKI pki, int[] httpPortlari, int tcpPort, String kullanici, String parola) throws Exception {
		this.pki = pki;
		yetki = "Basic " + Base64.getEncoder().encodeToString((kullanici + ":" + parola).getBytes(StandardCharsets.UTF_8));
		InetAddress lo = InetAddress.getLoopbackAddress();
		for (int port : httpPortlari) {
			HttpServer s = HttpServer.create(new InetSocketAddress(lo, port), 0);
			s.createContext("/", h -> cevapla(h, "application/timestamp-reply", () -> zamanDamgasi(
					h.getRequestBody().readAllBytes(), yetki.equals(h.getRequestHeaders().getFirst("Authorization")))));
			s.createContext("/ocsp", h -> cevapla(h, "application/ocsp-response", () -> ocsp(h.getRequestBody().readAllBytes())));
			s.createContext("/crl/", h -> cevapla(h, "application/pkix-crl", () -> {
				String ad = h.getRequestURI().getPath().substring(5).replace(".crl", "");
				return ad.equals("root") || ad.equals("sub") ? pki.crl(ad).getEncoded() : null;
			}));
			s.start();
			httpler.add(s);
		}
		tcp = new ServerSocket(tcpPort, 50, lo);
		Thread t = new Thread(this::tcpDinle, "standin-tcp-tsa");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the servers on loopback; the timestamp server accepts only user:password (HTTP Basic). */
	public static Servers baslat(TestPKI pki, int[] httpPortlari, int tcpPort, String kullanici, String parola) throws Exception {
		return new Servers(pki, httpPortlari, tcpPort, kullanici, parola);
	}

	public void durdur() throws Exception {
		for (HttpServer s : httpler)
			s.stop(0);
		tcp.close();
	}

	public static void main(String[] a) throws Exception {
		String portlar = a.length > 0 ? a[0] : System.getProperty("standin.ports", "18080");
		int tcpPort = Integer.parseInt(a.length > 1 ? a[1] : System.getProperty("standin.tcpPort", "18318"));
		String kullanici = a.length > 2 ? a[2] : System.getProperty("standin.user");
		String parola = a.length > 3 ? a[3] : System.getProperty("standin.password");
		baslat(TestPKI.get(), Arrays.stream(portlar.split(",")).mapToInt(Integer::parseInt).toArray(), tcpPort, kullanici, parola);
		System.out.println("standin servers: http " + portlar + ", tcp " + tcpPort);
	}

	private interface Govde {
		byte[] al() throws Exception;
	}

	/** Answers 200 with the body, 404 when there is none, 500 when making it fails. */
	private static void cevapla(HttpExchange h, String tur, Govde g) throws java.io.IOException {
		byte[] govde;
		try {
			govde = g.al();
		} catch (Exception e) {
			e.printStackTrace();
			h.sendResponseHeaders(500, -1);
			h.close();
			return;
		}
		if (govde == null) {
			h.sendResponseHeaders(404, -1);
		} else {
			h.getResponseHeaders().set("Content-Type", tur);
			h.sendResponseHeaders(200, govde.length);
			h.getResponseBody().write(govde);
		}
		h.close();
	}

	/** A TimeStampResp for the DER request: granted, or rejected (notAuthorized) without the right credentials. */
	byte[] zamanDamgasi(byte[] istek, boolean yetkili) throws Exception {
		TimeStampTokenGenerator tg = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pki.tsaKey, pki.tsa),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier(TestPKI.POLITIKA_OID + ".9"));
		tg.addCertificates(new JcaCertStore(Arrays.asList(pki.tsa, pki.sub)));
		tg.setTSA(new GeneralName(GeneralName.uniformResourceIdentifier, pki.baseUrl + "/tsa"));
		TimeStampResponseGenerator rg = new TimeStampResponseGenerator(tg, TSPAlgorithms.ALLOWED);
		if (!yetkili)
			return rg.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.notAuthorized, "yetkisiz kullanici").getEncoded();
		return rg.generate(new TimeStampRequest(istek), BigInteger.valueOf(seri.incrementAndGet()), new Date()).getEncoded();
	}

	/** The raw TCP mode: 4-byte length of the content, flag 0 (request), DER request; answer flag 5 + TimeStampResp. */
	private void tcpDinle() {
		while (!tcp.isClosed()) {
			try (Socket s = tcp.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// Unlike the TCP framing of RFC 3161, where the length also counts the flag byte,
				// the length read here and the one written back count only the DER body. A flag
				// other than 0 is not processed: it is answered with flag 3 and an empty body.
				byte[] icerik = new byte[in.readInt()];
				int bayrak = in.read();
				in.readFully(icerik);
				byte[] cevap = bayrak == 0 ? zamanDamgasi(icerik, true) : new byte[0];
				OutputStream out = s.getOutputStream();
				out.write(ByteBuffer.allocate(5).putInt(cevap.length).put((byte) (bayrak == 0 ? 5 : 3)).array());
				out.write(cevap);
			} catch (Exception e) {
				if (!tcp.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** An OCSPResponse: each CertID echoed as sent, good / revoked / unknown from the PKI, signed by the responder. */
	byte[] ocsp(byte[] istek) throws Exception {
		OCSPReq req = new OCSPReq(istek);
		DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().build();
		X509CertificateHolder yanitci = new JcaX509CertificateHolder(pki.ocsp);
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(yanitci.getSubject()));
		X509Certificate[] hepsi = { pki.root, pki.sub, pki.signer, pki.tsa, pki.ocsp, pki.revoked };
		for (Req r : req.getRequestList()) {
			CertificateID id = r.getCertID();
			CertificateStatus durum = new UnknownStatus();
			for (X509Certificate c : hepsi) {
				X509Certificate ca = c == pki.root || c == pki.sub ? pki.root : pki.sub;
				// A revoked status carries a time one hour before the answer is made, not a time
				// kept on record by a CA.
				if (c.getSerialNumber().equals(id.getSerialNumber()) && id.matchesIssuer(new JcaX509CertificateHolder(ca), dcp))
					durum = pki.iptalEdilmisMi(c.getSerialNumber())
							? new RevokedStatus(new Date(System.currentTimeMillis() - 3600000L), CRLReason.keyCompromise)
							: CertificateStatus.GOOD;
			}
			b.addResponse(id, durum);
		}
		if (req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce) != null)
			b.setResponseExtensions(new Extensions(req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce)));
		BasicOCSPResp br = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.ocspKey),
				new X509CertificateHolder[] { yanitci }, new Date());
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, br).getEncoded();
	}
}
