package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the program's billing, sign-in and update service (https://api.docsign.example): HTTPS on loopback with
 * its own self-signed certificate for api.docsign.example, kept in {@code hesap.p12} in the folder {@code standin.dir};
 * the JVM trusts it through {@code -Djavax.net.ssl.trustStore=<standin.dir>/hesap-guven.p12} (password 123456).
 *
 * /init answers the version of {@code standin.surum} (default 1), /user/login an access key for the identity number,
 * /user/profile the credit, /user/coin takes one credit off. As a billing stand-in it answers unpaid: every account has
 * 0 credit unless a test's own call to {@link #krediVer} gives some.
 */
public final class HesapSunucusu {

	private static final Map<String, Integer> KREDI = new ConcurrentHashMap<>();

	/** For tests only: gives the identity number credit. */
	public static void krediVer(String tcno, int miktar) {
		KREDI.put(tcno, miktar);
	}

	public static HttpsServer baslat(int port) throws Exception {
		File dizin = new File(System.getProperty("standin.dir", "target/standin"));
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext(dizin)));
		server.createContext("/", HesapSunucusu::cevapla);
		server.start();
		return server;
	}

	private static void cevapla(HttpExchange ex) throws java.io.IOException {
		String istek = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String anahtar = ex.getRequestHeaders().getFirst("AccessToken");
		String tcno = anahtar != null && anahtar.startsWith("anahtar-") ? anahtar.substring(8) : null;
		JSONObject cevap = new JSONObject().put("success", true);
		switch (ex.getRequestURI().getPath()) {
		case "/init":
			cevap.put("data", new JSONObject().put("version",
					new JSONObject().put("baro", Integer.getInteger("standin.surum", 1))));
			break;
		case "/user/login":
			cevap.put("data", new JSONObject().put("access_key", "anahtar-" + new JSONObject(istek).getString("tcno")));
			break;
		case "/user/coin":
			if (tcno != null)
				KREDI.computeIfPresent(tcno, (k, v) -> Math.max(0, v - 1));
			// fall through: answers the credit left
		case "/user/profile":
			if (tcno == null) {
				cevap.put("success", false);
				break;
			}
			cevap.put("data", new JSONArray().put(new JSONObject().put("kontor_miktar", KREDI.getOrDefault(tcno, 0))));
			break;
		default:
			cevap.put("success", false);
		}
		byte[] govde = cevap.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, govde.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(govde);
		}
	}

	/** The service's key and self-signed certificate, made once; the certificate is also written as a trust store. */
	private static SSLContext sslContext(File dizin) throws Exception {
		char[] parola = TestPKI.PAROLA;
		File anahtarDosyasi = new File(dizin, "hesap.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		if (anahtarDosyasi.isFile()) {
			try (FileInputStream in = new FileInputStream(anahtarDosyasi)) {
				ks.load(in, parola);
			}
		} else {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			X500Name ad = new X500Name("CN=api.docsign.example");
			long now = System.currentTimeMillis();
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(ad,
					BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 3650L * 86400000L), ad, kp.getPublic())
					.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
							new GeneralName(GeneralName.dNSName, "api.docsign.example"),
							new GeneralName(GeneralName.dNSName, "www.docsign.example") }))
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
			ks.load(null, null);
			ks.setKeyEntry("hesap", kp.getPrivate(), parola, new X509Certificate[] { cert });
			dizin.mkdirs();
			try (FileOutputStream out = new FileOutputStream(anahtarDosyasi)) {
				ks.store(out, parola);
			}
			KeyStore guven = KeyStore.getInstance("PKCS12");
			guven.load(null, null);
			guven.setCertificateEntry("hesap", cert);
			try (FileOutputStream out = new FileOutputStream(new File(dizin, "hesap-guven.p12"))) {
				guven.store(out, parola);
			}
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, parola);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Starts the service as its own process: port (default 443). */
	public static void main(String[] args) throws Exception {
		baslat(args.length > 0 ? Integer.parseInt(args[0]) : 443);
	}
}
