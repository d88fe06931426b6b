/*
 * Tests PAdES signing and verification with PDFImzaNesnesi and PDFUzunDonemliIslemler. A one-page
 * PDF is built once in memory; tests sign it on the card, through an HSM object, or in two steps
 * where the key is applied outside the class and ikiAdimda assembles the SignedData by hand. The
 * signed files are checked with iText's AcroFields, the class's own verify and parse methods, OCSP
 * and CRL queries, and PdfImzaParser for long-term data. dir and pdf are static and shared by all
 * tests.
 */
package com.pelnovia.api.pades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.pelnovia.api.hsm.LunaImzaIslemNesnesi;
import com.pelnovia.pdfutils.PdfImzaParser;

import standin.SunuculuTest;
import standin.TestPKI;

/** The PAdES jobs (PDFImzaNesnesi, PDFUzunDonemliIslemler) on the card, Luna, TSA, OCSP and CRL stand-ins. */
class PDFImzaNesnesiTest extends SunuculuTest {

	@TempDir
	static Path dir;
	static String zd;
	static byte[] pdf;

	@BeforeAll
	static void hazirla() throws Exception {
		// Timestamp service under pki.baseUrl, used by the card and long-term tests.
		zd = pki.baseUrl + "/tsa";
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Closing the Document completes the PDF in the buffer before it is copied into pdf.
		Document d = new Document();
		PdfWriter.getInstance(d, b);
		d.open();
		d.add(new Paragraph("Deneme belgesi"));
		d.close();
		pdf = b.toByteArray();
	}

	/** An object trusting the test PKI's root and issuing CA. */
	static PDFImzaNesnesi guvenen() throws Exception {
		PDFImzaNesnesi p = new PDFImzaNesnesi();
		p.shsSertifikasiYukle(pki.sub.getEncoded());
		p.shsSertifikasiYukle(pki.root.getEncoded());
		return p;
	}

	/** Two-step signing by an outside signer holding the key: prepare, digest, sign, embed. */
	static byte[] ikiAdimda(byte[] girdi, X509Certificate c, PrivateKey k) throws Exception {
		PDFImzaNesnesi p = guvenen();
		// Prepares a signature by this certificate in the rectangle 50,700 to 250,750 on page 1
		// and returns the bytes to sign; the same p must embed the result.
		byte[] veri = p.imzalanacakVeriyiHazirla(girdi, c.getEncoded(), 50, 700, 250, 750, 1);
		// The digest covers the signed attributes, not veri; the lines below rebuild those
		// attributes to check it.
		byte[] ozet = p.imzaIslemGirdiOzetiOlustur(veri, c.getEncoded());
		// the signed attributes the digest covers, as the outside signer builds them with the toolkit
		byte[] ozellikler = com.pelnovia.smyy.utils.CMSFabrikasi.signedAttributesOlustur(false, PDFImzaNesnesi.SHA_256,
				MessageDigest.getInstance("SHA-256").digest(veri), sertifika(c), null, null, null, null, false, null, null,
				null, null, null, null, null).getEncoded();
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(ozellikler), ozet);
		AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
		// NONEwithRSA over the DER DigestInfo yields the PKCS#1 v1.5 signature that SHA256withRSA
		// would give over the attributes.
		Signature s = Signature.getInstance("NONEwithRSA");
		s.initSign(k);
		s.update(new DigestInfo(sha256, ozet).getEncoded());
		// Version 1 SignerInfo: issuer and serial, digest algorithm, the attributes re-tagged as
		// implicit [0], rsaEncryption and the signature value.
		ASN1Encodable signerInfo = new DLSequence(new ASN1Encodable[] { new ASN1Integer(1),
				new IssuerAndSerialNumber(X500Name.getInstance(c.getIssuerX500Principal().getEncoded()), c.getSerialNumber()),
				sha256, new DLTaggedObject(false, 0, ASN1Primitive.fromByteArray(ozellikler)),
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new DEROctetString(s.sign()) });
		// SignedData with no encapsulated content, so the signature stays detached, and the
		// certificate under implicit [0].
		ASN1Encodable signedData = new DLSequence(new ASN1Encodable[] { new ASN1Integer(1), new DLSet(sha256),
				new DLSequence(CMSObjectIdentifiers.data), new DLTaggedObject(false, 0, new DLSet(ASN1Primitive.fromByteArray(c.getEncoded()))),
				new DLSet(signerInfo) });
		// Wrapped in a ContentInfo with explicit [0] and given to the object that prepared the
		// document.
		return p.imzayiDokumanaEkle(new DLSequence(new ASN1Encodable[] { CMSObjectIdentifiers.signedData,
				new DLTaggedObject(true, 0, signedData) }).getEncoded());
	}

	static com.pelnovia.x509.Certificate sertifika(X509Certificate c) throws Exception {
		com.pelnovia.x509.Certificate s = new com.pelnovia.x509.Certificate();
		// CMSFabrikasi takes the toolkit's Certificate type, so the DER bytes are decoded into
		// one.
		s.decode(c.getEncoded());
		return s;
	}

	static boolean gecerli(byte[] imzali, int indeks) throws Exception {
		// The index follows the order of getSignatureNames; verify() checks that signature's
		// digest and value.
		AcroFields af = new PdfReader(imzali).getAcroFields();
		return af.verifySignature(af.getSignatureNames().get(indeks)).verify();
	}

	@Test
	void kartlaZamanDamgaliImzalarIkinciImzaIlkiniBozmaz() throws Exception {
		PDFImzaNesnesi p = new PDFImzaNesnesi();
		assertEquals(11, p.jniKutuphanesiYukle("smartcard"));
		assertEquals(11, p.akilliKartFirmaKutuphanesiYukle("akisp11.dll"));
		assertEquals(11, p.akilliKartOturumuAc());
		// A wrong PIN gives 14 without blocking the correct login after it.
		assertEquals(14, p.akilliKartLogin("999999"));
		assertEquals(11, p.akilliKartLogin(new String(TestPKI.PAROLA)));
		p.shsSertifikasiYukle(pki.root.getEncoded());
		assertEquals(15, p.akilliKarttakiSertifikayiDogrula()); // the issuing CA is not trusted yet
		p.shsSertifikasiYukle(pki.sub.getEncoded());
		assertEquals(11, p.akilliKarttakiSertifikayiDogrula());
		// From here on signatures get a timestamp from zd with the credentials inherited from
		// SunuculuTest.
		p.zamanDamgasiKullan(zd, KULLANICI, PAROLA);
		File girdi = dir.resolve("belge.pdf").toFile(), cikti = dir.resolve("imzali.pdf").toFile();
		Files.write(girdi.toPath(), pdf);

		assertEquals(11, p.akilliKarttaPDFDosyasiImzala(girdi.getPath(), cikti.getPath(), 50, 700, 250, 750, 1));
		assertTrue(gecerli(Files.readAllBytes(cikti.toPath()), 0));
		assertNotNull(p.pdfDosyasindakiImzadanZamanDamgasiOku(cikti.getPath(), 0));
		assertEquals(707, p.pdfDosyasindakiImzadanZamanDamgasiDogrula(cikti.getPath(), 0));

		p.imzaAlanBuyukluguBelirle(18002); // a gap of 9000 bytes, smaller than the default
		// The second signature goes into a lower rectangle of the same page; both then verify with
		// 20, so the first one is not broken.
		byte[] iki = p.akilliKarttaPDFIcerikImzala(Files.readAllBytes(cikti.toPath()), 50, 600, 250, 650, 1);
		assertEquals(2, p.pdfIcerigindenImzaSayisiniOku(iki));
		assertEquals(20, p.pdfIcerigindekiImzayiDogrula(iki, 0));
		assertEquals(20, p.pdfIcerigindekiImzayiDogrula(iki, 1));
		p.akilliKartOturumuKapat();
		p.akilliKartIslemleriniSonlandir();
	}

	@Test
	void lunaIleImzalar() throws Exception {
		LunaImzaIslemNesnesi liin = new LunaImzaIslemNesnesi();
		assertEquals(11, liin.hsmBaglantisiKur(1, new String(TestPKI.PAROLA)));
		liin.shsSertifikasiYukle(pki.sub.getEncoded());
		liin.shsSertifikasiYukle(pki.root.getEncoded());
		assertEquals(11, liin.imzalamadaSertifikayiHSMdenKullan("signer"));
		assertEquals(11, liin.imzalamadaKullanilacakSertifikayiDogrula("signer"));
		File girdi = dir.resolve("luna.pdf").toFile(), cikti = dir.resolve("luna-imzali.pdf").toFile();
		Files.write(girdi.toPath(), pdf);

		// A fresh PDFImzaNesnesi signs through the HSM object already connected and validated
		// above.
		assertEquals(11, new PDFImzaNesnesi().lunaHsmKullanarakPDFDosyasiImzala(liin, girdi.getPath(), cikti.getPath(), null, 50, 700, 250, 750, 1));
		assertTrue(gecerli(Files.readAllBytes(cikti.toPath()), 0));
	}

	@Test
	void ikiAdimdaImzalananBelgeDogrulanirDegisenBelgeGecersiz() throws Exception {
		byte[] imzali = ikiAdimda(pdf, pki.signer, pki.signerKey);
		PDFImzaNesnesi p = guvenen();

		assertEquals(1, p.pdfIcerigindenImzaSayisiniOku(imzali));
		assertEquals(20, p.pdfIcerigindekiImzayiDogrula(imzali, 0));
		assertArrayEquals(pki.signer.getEncoded(), p.pdfIcerigindekiImzaSahibiSertifikayiAl(imzali, 0));
		// No TSA was set, so there is a client signing time but no timestamp.
		assertNotNull(p.pdfIcerigindekiImzadanIstemciImzaZamaniOku(imzali, 0));
		assertNull(p.pdfIcerigindekiImzadanZamanDamgasiOku(imzali, 0));
		imzali[10] ^= 1; // a byte of the header comment, inside the signed range
		assertEquals(21, p.pdfIcerigindekiImzayiDogrula(imzali, 0));
	}

	@Test
	void imzaSahibininIptalDurumuOcspVeCrlIle() throws Exception {
		File crl = dir.resolve("sub.crl").toFile();
		Files.write(crl.toPath(), pki.crl("sub").getEncoded());
		byte[] iyi = ikiAdimda(pdf, pki.signer, pki.signerKey), iptal = ikiAdimda(pdf, pki.revoked, pki.revokedKey);
		PDFImzaNesnesi p = guvenen();

		// The same document signed with the good and the revoked key: OCSP gives 560 and 561, the
		// issuing CA's CRL 266 and 267.
		assertEquals(560, p.pdfIcerigindekiImzadanSertifikaOCSPSorgusuYap(iyi, 0));
		assertEquals(561, p.pdfIcerigindekiImzadanSertifikaOCSPSorgusuYap(iptal, 0));
		assertEquals(266, p.pdfIcerigindekiImzadanSertifikaCRLKontroluYap(iyi, 0, crl));
		assertEquals(267, p.pdfIcerigindekiImzadanSertifikaCRLKontroluYap(iptal, 0, crl));
	}

	@Test
	void uzunDonemliPdfZamanDamgasiDogrulamaVerisiVeArsivZamanDamgasi() throws Exception {
		PDFUzunDonemliIslemler u = new PDFUzunDonemliIslemler();
		// Loading the PDF returns its signature count.
		assertEquals(1, u.pdfYukleImzaSayisiAl(ikiAdimda(pdf, pki.signer, pki.signerKey)));
		assertEquals(32, u.imzayaZamanDamgasiEkle(0, zd, KULLANICI, "yanlis")); // rejected by the TSA
		assertEquals(30, u.imzayaZamanDamgasiEkle(0, zd, KULLANICI, PAROLA));
		// Validation data and the archive timestamp are added after the signature timestamp.
		assertTrue(u.sonImzayaDogrulamaVerisiEkle());
		assertTrue(u.arsivZamanDamgasiEkle(zd, KULLANICI, PAROLA));
		byte[] son = u.islenmisPdfByteDizisiAl();

		PDFImzaNesnesi p = guvenen();
		assertEquals(20, p.pdfIcerigindekiImzayiDogrula(son, 0));
		assertEquals(707, p.pdfIcerigindekiImzadanZamanDamgasiDogrula(son, 0));
		PdfImzaParser parser = new PdfImzaParser(son);
		// One VRI block is expected, whose embedded certificate is the signer and whose embedded
		// CRL lists the revoked certificate.
		assertEquals(1, parser.parseVRIBlocks());
		assertArrayEquals(pki.signer.getEncoded(), parser.getEmbeddedCertificateBytes(0));
		assertTrue(CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(parser.getEmbeddedCRLBytes(0))).isRevoked(pki.revoked));
		assertEquals(1, u.arsivZamanDamgasiSayisiAl());
	}
}
