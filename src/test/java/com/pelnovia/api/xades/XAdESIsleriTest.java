/*
 * Each test opens a signer, signs a small XML document and checks the result with a fresh
 * XMLUzunDonemliIslemler that trusts the test root and intermediate. Card signers go through
 * kartiAc and kartiKapat, and HSM signers through hsmAc and hsmKapat, with the close in a finally
 * block. The signed output then feeds later steps: a second or serial signature, loopback TSA
 * timestamps, validation data and archive timestamps. Each step is judged by the return code the
 * test expects.
 */
package com.pelnovia.api.xades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.pelnovia.api.TimestampException;
import com.pelnovia.api.cades.ImzaIslemNesnesi;
import com.pelnovia.api.hsm.HsmImzaIslemNesnesi;
import com.pelnovia.api.hsm.LunaImzaIslemNesnesi;
import com.pelnovia.api.soapsignature.TimestampUtils;
import com.pelnovia.x509.Certificate;

import standin.SunuculuTest;
import standin.TestPKI;

/** The XAdES jobs: signing with the card, HSM and Luna stand-ins, then XAdES-T, -X-L and -A over the loopback TSA/OCSP/CRL. */
class XAdESIsleriTest extends SunuculuTest {

	/**
	 * The PKI password as a String is the PIN for every token; DS is the XML-DSig namespace used
	 * in each Signature lookup.
	 */
	static final String PIN = new String(TestPKI.PAROLA), DS = XMLSignature.XMLNS;
	/**
	 * A minimal UBL invoice: the signature goes into the empty ExtensionContent, and the
	 * PayableAmount is what the tamper check rewrites.
	 */
	static final String FATURA = "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\""
			+ " xmlns:cac=\"urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2\""
			+ " xmlns:cbc=\"urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2\""
			+ " xmlns:ext=\"urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2\">"
			+ "<ext:UBLExtensions><ext:UBLExtension><ext:ExtensionContent/></ext:UBLExtension></ext:UBLExtensions>"
			+ "<cbc:ID>ABC2026000000001</cbc:ID><cac:Signature><cac:DigitalSignatureAttachment><cac:ExternalReference>"
			+ "<cbc:URI>#Signature_ABC2026000000001</cbc:URI></cac:ExternalReference></cac:DigitalSignatureAttachment>"
			+ "</cac:Signature><cbc:PayableAmount>100.00</cbc:PayableAmount></Invoice>";
	static String zd() {
		return pki.baseUrl + "/tsa";
	}

	/** Opens the card on the signer, loads the roots and verifies the card's certificate (state 5); gives its id. */
	static byte[] kartiAc(ImzaIslemNesnesi kart) throws Exception {
		// Only a signer in state 0 loads the JNI library; in any other state it goes straight to
		// the vendor library.
		if (kart.durumBilgisiAl() == 0)
			assertEquals(11, kart.jniKutuphanesiYukle("smartcard"));
		assertEquals(11, kart.akilliKartFirmaKutuphanesiYukle("akisp11"));
		assertEquals(11, kart.akilliKartOturumuAc());
		assertEquals(11, kart.akilliKartLogin(PIN));
		kart.shsSertifikasiYukle(pki.root.getEncoded());
		kart.shsSertifikasiYukle(pki.sub.getEncoded());
		// The first certificate id on the token is the one verified and returned; an empty id list
		// makes get(0) throw.
		byte[] id = (byte[]) kart.tumSertifikalarinIDleriniAl().get(0);
		assertEquals(11, kart.hsmdekiSertifikayiDogrula(id));
		return id;
	}

	/**
	 * The session is closed before the token operations end, and every caller runs this in a
	 * finally block.
	 */
	static void kartiKapat(ImzaIslemNesnesi kart) {
		kart.akilliKartOturumuKapat();
		kart.akilliKartIslemleriniSonlandir();
	}

	/**
	 * Unlike kartiAc, the return codes of the setup calls are not asserted; only the final
	 * certificate check is.
	 */
	static HsmImzaIslemNesnesi hsmAc() throws Exception {
		HsmImzaIslemNesnesi hsm = new HsmImzaIslemNesnesi();
		hsm.jniKutuphanesiYukle("smartcard");
		hsm.hsmFirmaKutuphanesiYukle("hsm");
		hsm.hsmOturumuAc();
		hsm.hsmLogin(PIN);
		hsm.shsSertifikasiYukle(pki.root.getEncoded());
		hsm.shsSertifikasiYukle(pki.sub.getEncoded());
		assertEquals(11, hsm.hsmdekiSertifikayiDogrula((byte[]) hsm.tumSertifikalarinIDleriniAl().get(0)));
		return hsm;
	}

	static void hsmKapat(HsmImzaIslemNesnesi hsm) {
		hsm.hsmOturumuKapat();
		hsm.hsmIslemleriniSonlandir();
	}

	/** An e-invoice signed on the card. */
	static String kartlaFaturaImzala(XMLFaturaImzaNesnesi fatura) throws Exception {
		try {
			return fatura.akilliKarttaXMLFaturaImzala(FATURA.getBytes(StandardCharsets.UTF_8), kartiAc(fatura));
		} finally {
			kartiKapat(fatura);
		}
	}

	/**
	 * Namespace awareness is needed because every lookup here uses getElementsByTagNameNS, which
	 * matches nothing in a non-aware parse.
	 */
	static Document belge(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Builds a new verifier on each call, loaded with the root and intermediate as library
	 * Certificates, so a setting such as the timestamp check mode never carries over.
	 */
	static XMLUzunDonemliIslemler uzunDonemli() throws Exception {
		XMLUzunDonemliIslemler udi = new XMLUzunDonemliIslemler();
		for (java.security.cert.X509Certificate c : new java.security.cert.X509Certificate[] { pki.root, pki.sub }) {
			Certificate kok = new Certificate();
			kok.decode(c.getEncoded());
			udi.shsSertifikasiYukle(kok);
		}
		return udi;
	}

	/** Santuario's own JSR-105 validation of the indexed signature, every Id attribute registered as an ID. */
	static boolean santuarioDogrular(Document d, int indeks) throws Exception {
		DOMValidateContext vc = new DOMValidateContext(new X509KeySelector(), d.getElementsByTagNameNS(DS, "Signature").item(indeks));
		// Registering each Id attribute as an ID lets the signature's same-document "#" references
		// resolve; a DOM parsed without a schema declares no IDs.
		NodeList elemanlar = d.getElementsByTagName("*");
		for (int i = 0; i < elemanlar.getLength(); i++)
			if (((Element) elemanlar.item(i)).hasAttribute("Id"))
				vc.setIdAttributeNS((Element) elemanlar.item(i), null, "Id");
		// Naming the XMLDSigRI provider makes the check run on Santuario's implementation instead
		// of the default factory provider.
		return XMLSignatureFactory.getInstance("DOM", new org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI()).unmarshalXMLSignature(vc).validate(vc);
	}

	static int dogrula(String xml, int indeks) throws Exception {
		return uzunDonemli().xmlImzaDogrula(xml.getBytes(StandardCharsets.UTF_8), indeks);
	}

	/** The second signature's signing time (signed content of its own) moved by a thousand years. */
	static String ikinciImzaZamaniDegisir(String xml) {
		// lastIndexOf finds the last SigningTime start tag followed by a year that begins with 2.
		// That is the second signature's when it comes later in the text. The 13 skipped
		// characters are exactly "SigningTime>2", so a year 2xxx becomes 1xxx. With no match, i is
		// -1 and substring throws.
		int i = xml.lastIndexOf("SigningTime>2");
		return xml.substring(0, i) + "SigningTime>1" + xml.substring(i + 13);
	}

	@Test
	void kartlaFaturaImzalaDogrula(@TempDir File dizin) throws Exception {
		File dosya = new File(dizin, "fatura.xml");
		Files.write(dosya.toPath(), FATURA.getBytes(StandardCharsets.UTF_8));
		XMLFaturaImzaNesnesi fatura = new XMLFaturaImzaNesnesi();
		assertNull(fatura.akilliKarttaXMLFaturaImzala(dosya, new byte[1]), "card not ready");
		String imzali;
		try {
			imzali = fatura.akilliKarttaXMLFaturaImzala(dosya, kartiAc(fatura));
		} finally {
			kartiKapat(fatura);
		}
		// An intact signature gives 20. An unconfigured verifier reads back the embedded
		// certificate, which must match the PKI's signer certificate.
		assertEquals(20, dogrula(imzali, 0));
		assertArrayEquals(pki.signer.getEncoded(),
				new XMLUzunDonemliIslemler().xmlImzadanSertifikaAl(imzali.getBytes(StandardCharsets.UTF_8), 0));
		// the signature sits in the invoice's extension and verifies with Santuario alone
		Document d = belge(imzali);
		assertEquals("ExtensionContent", d.getElementsByTagNameNS(DS, "Signature").item(0).getParentNode().getLocalName());
		assertTrue(santuarioDogrular(d, 0));
		// a changed invoice no longer verifies
		assertNotEquals(20, dogrula(imzali.replace("100.00", "900.00"), 0));
	}

	@Test
	void hsmVeLunaIleFaturaImzala() throws Exception {
		XMLFaturaImzaNesnesi fatura = new XMLFaturaImzaNesnesi();
		HsmImzaIslemNesnesi hsm = hsmAc();
		String imzali;
		try {
			imzali = fatura.hsmKullanarakXMLFaturaImzala(hsm, FATURA.getBytes(StandardCharsets.UTF_8));
		} finally {
			hsmKapat(hsm);
		}
		assertEquals(20, dogrula(imzali, 0));

		LunaImzaIslemNesnesi luna = new LunaImzaIslemNesnesi();
		assertEquals(11, luna.hsmBaglantisiKur(1, PIN));
		luna.shsSertifikasiYukle(pki.root.getEncoded());
		luna.shsSertifikasiYukle(pki.sub.getEncoded());
		assertEquals(11, luna.imzalamadaSertifikayiHSMdenKullan("signer"));
		assertEquals(11, luna.imzalamadaKullanilacakSertifikayiDogrula("signer"));
		assertEquals(20, dogrula(fatura.lunaHsmKullanarakXMLFaturaImzala(luna, FATURA.getBytes(StandardCharsets.UTF_8)), 0));
	}

	@Test
	void kullaniciHesapBasvurusuVeIkinciImza() throws Exception {
		String basvuru = "<Basvuru xmlns:oa=\"http://www.openapplications.org/oagis/9\"><Ad>Deneme</Ad><oa:Signature/></Basvuru>";
		XMLFaturaImzaNesnesi nesne = new XMLFaturaImzaNesnesi();
		String imzali;
		try {
			// The card signs first; the HSM then signs the already signed output again, with the
			// final flag set the other way.
			imzali = nesne.akilliKarttaXMLKullaniciHesapBasvurusuImzala(basvuru.getBytes(StandardCharsets.UTF_8), kartiAc(nesne), false);
		} finally {
			kartiKapat(nesne);
		}
		assertEquals(20, dogrula(imzali, 0));
		HsmImzaIslemNesnesi hsm = hsmAc();
		try {
			imzali = nesne.hsmdeXMLKullaniciHesapBasvurusuImzala(imzali.getBytes(StandardCharsets.UTF_8), hsm, true);
		} finally {
			hsmKapat(hsm);
		}
		assertEquals(2, nesne.dokumandanImzaSayisiAl(imzali.getBytes(StandardCharsets.UTF_8)));
		assertEquals(20, dogrula(imzali, 0));
		assertEquals(20, uzunDonemli().xmlImzaDogrula(belge(imzali), 1));
		// Moving only the second signature's SigningTime changes its code to 21, so that time is
		// part of what signature 1 covers.
		assertEquals(21, uzunDonemli().xmlImzaDogrula(belge(ikinciImzaZamaniDegisir(imzali)), 1));
	}

	@Test
	void seriImza() throws Exception {
		XMLFaturaImzaNesnesi fatura = new XMLFaturaImzaNesnesi();
		String imzali = kartlaFaturaImzala(fatura);
		try {
			imzali = fatura.akilliKarttaXAdESSeriImzala(imzali.getBytes(StandardCharsets.UTF_8), kartiAc(fatura));
		} finally {
			kartiKapat(fatura);
		}
		assertEquals(2, fatura.dokumandanImzaSayisiAl(imzali.getBytes(StandardCharsets.UTF_8)));
		assertEquals(20, dogrula(imzali, 0));
		assertEquals(20, dogrula(imzali, 1));
		// Tampering with the second signature's time makes the code at index 1 become 21.
		assertEquals(21, dogrula(ikinciImzaZamaniDegisir(imzali), 1));
	}

	@Test
	void edefterImzalaVeZamanDamgasi() throws Exception {
		// Types 1 to 3 map to etiketler[tip - 1]; for example, tip 2 builds an e:berat root
		// element.
		String[] etiketler = { "defter", "berat", "defterraporu" };
		XMLEdefterImzaNesnesi edefter = new XMLEdefterImzaNesnesi();
		String imzali = null;
		try {
			byte[] id = kartiAc(edefter);
			for (int tip = 1; tip <= 3; tip++) {
				String defter = "<e:" + etiketler[tip - 1] + " xmlns:e=\"http://www.edefter.gov.tr\"><e:kayit>1</e:kayit></e:"
						+ etiketler[tip - 1] + ">";
				imzali = edefter.akilliKarttaXMLDefterImzala(defter.getBytes(StandardCharsets.UTF_8), id, tip);
				assertEquals(20, dogrula(imzali, 0), etiketler[tip - 1]);
			}
		} finally {
			kartiKapat(edefter);
		}
		// Only the last result, the type 3 document, is timestamped, and verifying it with the
		// argument 3 is expected to give 707.
		String damgali = edefter.imzaliXAdESeZamanDamgasiEkle(imzali, zd(), KULLANICI, PAROLA);
		assertEquals(707, edefter.xmlImzadakiZamanDamgasiniDogrula(damgali.getBytes(StandardCharsets.UTF_8), 3));
	}

	@Test
	void xadesT() throws Exception {
		XMLFaturaImzaNesnesi fatura = new XMLFaturaImzaNesnesi();
		String imzali = kartlaFaturaImzala(fatura);
		// A wrong TSA password throws TimestampException, and its detail code is not 30, the code
		// the successful stamping calls below return.
		TimestampException red = assertThrows(TimestampException.class, () -> fatura.imzaliXAdESeZamanDamgasiEkle(imzali, zd(), KULLANICI, "yanlis"));
		assertNotEquals(30, red.getDetayKodu());
		String damgali = fatura.imzaliXAdESeZamanDamgasiEkle(imzali, zd(), KULLANICI, PAROLA);
		Document d = belge(damgali);
		Element imza = (Element) d.getElementsByTagNameNS(DS, "Signature").item(0);
		// Each of the three TSA certificate status modes is set on a fresh verifier and must give
		// 707.
		for (int mod = 1; mod <= 3; mod++) {
			XMLUzunDonemliIslemler udi = uzunDonemli();
			udi.setZDSertifikaDurumKontrolu(mod);
			assertEquals(707, udi.imzadakiZamanDamgasiniDogrula(d, imza), "mode " + mod);
		}
		assertNotNull(new XMLUzunDonemliIslemler().imzadakiZamanDamgasiniOku(d, imza));

		XMLUzunDonemliIslemler udi = uzunDonemli();
		// Each stamping run starts from a freshly parsed copy of the unstamped XML, so earlier
		// stamps do not accumulate.
		d = belge(imzali);
		// The Element overload leaves its stamped document in getXmlDocwithTS(), and that is what
		// gets verified; the index overload below is verified on d itself.
		assertEquals(30, udi.imzayaZamanDamgasiEkle(d, (Element) d.getElementsByTagNameNS(DS, "Signature").item(0), zd(), KULLANICI, PAROLA));
		assertEquals(707, udi.imzadakiZamanDamgasiniDogrula(udi.getXmlDocwithTS(), 0));
		d = belge(imzali);
		assertEquals(30, udi.imzayaZamanDamgasiEkle(d, zd(), KULLANICI, PAROLA, 0));
		assertEquals(707, udi.imzadakiZamanDamgasiniDogrula(d, 0));

		d = belge(imzali);
		Element imzaDegeri = (Element) d.getElementsByTagNameNS(DS, "SignatureValue").item(0);
		// importNode makes a deep copy owned by d, because replaceChild rejects a node from
		// another document; that copy replaces the signature's first ds:Object.
		org.w3c.dom.Node nesne = TimestampUtils.formXAdESTimestamp(imzaDegeri, zd(), KULLANICI, PAROLA);
		imza = (Element) d.getElementsByTagNameNS(DS, "Signature").item(0);
		imza.replaceChild(d.importNode(nesne, true), d.getElementsByTagNameNS(DS, "Object").item(0));
		Certificate[] kokler = new Certificate[] { new Certificate(), new Certificate() };
		kokler[0].decode(pki.root.getEncoded());
		kokler[1].decode(pki.sub.getEncoded());
		assertTrue(TimestampUtils.verifyXAdESTimestamp(kokler, imza));
	}

	@Test
	void xadesXLveA() throws Exception {
		String imzali = kartlaFaturaImzala(new XMLFaturaImzaNesnesi());
		Document d = belge(imzali);
		Element imza = (Element) d.getElementsByTagNameNS(DS, "Signature").item(0);
		XMLUzunDonemliIslemler udi = uzunDonemli();
		// Each step builds on the same Document: the signature timestamp first, then certificate
		// and validation data, then the archive timestamps.
		assertEquals(30, udi.imzayaZamanDamgasiEkle(d, imza, zd(), KULLANICI, PAROLA));
		assertEquals(80, udi.imzayaESHSSertifikaVeDogrulamaVerileriniEkle(d, imza, true, zd(), KULLANICI, PAROLA));
		assertEquals(90, udi.imzadakiESHSSertifikaVeDogrulamaVerileriniDogrula(d, imza));

		// Two archive timestamps are added in turn; the first index gives 707 and the second 237.
		assertEquals(110, udi.imzayaArsivZamanDamgasiEkle(d, imza, zd(), KULLANICI, PAROLA));
		assertEquals(110, udi.imzayaArsivZamanDamgasiEkle(d, imza, zd(), KULLANICI, PAROLA));
		assertEquals(2, udi.imzadakiArsivZamanDamgasiSayisiAl(d, imza));
		assertEquals(707, udi.imzadakiArsivZamanDamgasiniDogrula(d, imza, 1));
		assertEquals(237, udi.imzadakiArsivZamanDamgasiniDogrula(d, imza, 2));
		assertNotNull(udi.imzadakiArsivZamanDamgasiniOku(d, imza));
	}

	@Test
	void crlIndir() throws Exception {
		byte[] crl = new XMLUzunDonemliIslemler().getCRL(pki.baseUrl + "/crl/sub.crl");
		X509CRL x = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crl));
		assertEquals(pki.sub.getSubjectX500Principal(), x.getIssuerX500Principal());
	}
}
