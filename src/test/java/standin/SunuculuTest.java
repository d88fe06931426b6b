package standin;

import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Base of the tests that reach the TSA/OCSP/CRL stand-in: starts it on the test PKI's port for each test class. */
public abstract class SunuculuTest {

	public static final String KULLANICI = "zd", PAROLA = "parola";
	/**
	 * Fixed port of the raw TCP timestamp listener, which the tests dial directly.
	 */
	public static final int TCP_PORT = 18318;
	protected static TestPKI pki;
	private static Servers sunucu;

	@BeforeAll
	protected static void sunucuBaslat() throws Exception {
		pki = TestPKI.get();
		// HTTP is served on the port inside pki.baseUrl, so URLs the tests build from it reach
		// this server.
		sunucu = Servers.baslat(pki, new int[] { new URL(pki.baseUrl).getPort() }, TCP_PORT, KULLANICI, PAROLA);
	}

	@AfterAll
	protected static void sunucuDurdur() throws Exception {
		sunucu.durdur();
	}
}
