/*
 * Checks the pelnovia ASN.1 classes against DER that BouncyCastle produces. Values decoded from
 * BouncyCastle encodings are put through CHOICE setters, SEQUENCE setters, tag settings, optional
 * and DEFAULT fields and SET/SEQUENCE OF members. The tests then compare the re-encoded bytes with
 * the input or check which element position holds the value. Each SEQUENCE setter check calls
 * commitElementUpdate before reading the element back by index, and assertSame there requires the
 * very object that was set, not a copy. Certificates and CRLs come from sertifikaVeCrl with a new
 * key on every call, so expected bytes are whatever that run produced.
 */
package com.pelnovia.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.V2Form;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.pelnovia.attcerts.AttCertIssuer;
import com.pelnovia.cms.CertificateChoices;
import com.pelnovia.cms.KeyAgreeRecipientIdentifier;
import com.pelnovia.cms.RecipientKeyIdentifier;
import com.pelnovia.cms.RevocationInfoChoice;
import com.pelnovia.pkcs1.RSAES_OAEP_params;
import com.pelnovia.pkcs12.CRLBag;
import com.pelnovia.pkcs12.MacData;
import com.pelnovia.pkcs7.SignedAndEnvelopedData;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.BuiltInStandardAttributes;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.LogotypeExtn;
import com.pelnovia.x509.OtherLogoTypeInfo;
import com.pelnovia.x509.PersonalName;
import com.pelnovia.x509.PresentationAddress;
import com.pelnovia.x509.ValidationParms;

/** The ASN.1 types' rules for setters, tags, optional fields and matching, against BouncyCastle's DER. */
class YapiKurallariTest {

	/**
	 * The DER of a BouncyCastle object is the reference that the pelnovia encodings are compared
	 * with.
	 */
	static byte[] der(ASN1Encodable e) throws java.io.IOException {
		return e.toASN1Primitive().getEncoded("DER");
	}

	/**
	 * A GeneralNames with one dNSName, encoded once; the static block wraps IOException because an
	 * initializer cannot throw a checked exception.
	 */
	static byte[] GN;
	static {
		try {
			GN = der(new GeneralNames(new GeneralName(GeneralName.dNSName, "ornek.test")));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes a new 1024-bit RSA key on each call and returns either an empty v2 CRL or a
	 * self-signed v3 certificate with serial 10, valid from now for 86400000 ms (24 hours), with
	 * issuer and subject both set to CN=Test,C=TR.
	 */
	static byte[] sertifikaVeCrl(boolean crl) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		X500Name ad = new X500Name("CN=Test,C=TR");
		ContentSigner s = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
		if (crl)
			return new X509v2CRLBuilder(ad, new Date()).build(s).getEncoded();
		return new JcaX509v3CertificateBuilder(ad, BigInteger.TEN, new Date(), new Date(System.currentTimeMillis() + 86400000L), ad,
				kp.getPublic()).build(s).getEncoded();
	}

	@Test
	void chooseSetterlariVerilenDegeriKodlar() throws Exception {
		com.pelnovia.x509.GeneralNames gn = new com.pelnovia.x509.GeneralNames("gn");
		gn.decode(GN);
		AttCertIssuer aci = new AttCertIssuer("aci");
		// The v1Form alternative is expected to encode to exactly GN, so this choice adds no tag
		// around the GeneralNames.
		aci.setV1Form(gn);
		assertArrayEquals(GN, aci.getEncoded());

		byte[] sertifika = sertifikaVeCrl(false);
		Certificate c = new Certificate("c");
		c.decode(sertifika);
		CertificateChoices cc = new CertificateChoices("cc");
		cc.setCertificate(c);
		// Certificate and CRL alternatives must reproduce the input bytes exactly, and so must the
		// issuerAndSerialNumber alternative at 318.
		assertArrayEquals(sertifika, cc.getEncoded());

		byte[] crl = sertifikaVeCrl(true);
		CertificateList cl = new CertificateList("cl");
		cl.decode(crl);
		RevocationInfoChoice ric = new RevocationInfoChoice("ric");
		ric.setCrl(cl);
		assertArrayEquals(crl, ric.getEncoded());

		byte[] ias = der(new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(new X500Name("CN=Test,C=TR"), BigInteger.TEN));
		com.pelnovia.pkcs7.IssuerAndSerialNumber i = new com.pelnovia.pkcs7.IssuerAndSerialNumber("i");
		i.decode(ias);
		KeyAgreeRecipientIdentifier kari = new KeyAgreeRecipientIdentifier("kari");
		kari.setIssuerAndSerialNumber(i);
		assertArrayEquals(ias, kari.getEncoded());
	}

	@Test
	void sequenceSetterlariCommitIleKodlanir() throws Exception {
		AlgorithmIdentifier sha256 = new AlgorithmIdentifier("sha256");
		// AlgorithmIdentifier holding only the SHA-256 OID, with no parameters field.
		sha256.decode(der(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"))));
		RSAES_OAEP_params oaep = new RSAES_OAEP_params("oaep");
		oaep.sethashFunc(sha256);
		oaep.commitElementUpdate();
		assertSame(sha256, oaep.getElement(0));

		ValidationParms vp = new ValidationParms("vp");
		// This one object is set both as pgenCounter here and as the version of
		// SignedAndEnvelopedData at 349.
		ASN1Integer sayac = new ASN1Integer("sayac", "7");
		vp.setpgenCounter(sayac);
		vp.commitElementUpdate();
		assertSame(sayac, vp.getElement(1));

		PresentationAddress pa = new PresentationAddress("pa");
		// A SET OF whose members are modelled on an OctetString.
		SetOf adresler = new SetOf("adresler", new OctetString());
		pa.setnAddresses(adresler);
		pa.commitElementUpdate();
		assertSame(adresler, pa.getElement(3));

		CRLBag bag = new CRLBag("bag");
		Any deger = new Any("deger", der(new DEROctetString(new byte[] { 5 })));
		bag.setcrlValue(deger);
		bag.commitElementUpdate();
		assertSame(deger, bag.getElement(1));

		SignedAndEnvelopedData sed = new SignedAndEnvelopedData("sed");
		sed.setversion(sayac);
		sed.commitElementUpdate();
		assertSame(sayac, sed.getElement(0));

		BuiltInStandardAttributes b = new BuiltInStandardAttributes("b");
		PersonalName pn = new PersonalName("pn");
		b.setpersonal_name(pn);
		b.commitElementUpdate();
		// The setter must land personal_name at element index 7 of BuiltInStandardAttributes.
		assertSame(pn, b.getElement(7));
	}

	@Test
	void etiketlerStandardaUyar() throws Exception {
		com.pelnovia.attcerts.V2Form v2 = new com.pelnovia.attcerts.V2Form("v2");
		// BouncyCastle's V2Form carrying only issuerName; after decoding, that field must
		// re-encode to GN.
		v2.decode(der(new V2Form(GeneralNames.getInstance(GN))));
		assertArrayEquals(GN, v2.getIssuerName().getEncoded());

		OctetString os = new OctetString("os", new byte[] { 9 });
		os.setTaggingMethod(1);
		os.setTagClass((byte) -128);
		os.setTagNumber(3);
		// After tag number 3 is set on the OctetString, wrapping it in Any reports 3, so Any takes
		// its tag number from the wrapped object.
		assertEquals(3, new Any("any", os).getTagNumber());

		// A SEQUENCE whose only member is an explicit [2] PrintableString, which decoding must
		// route to private_domain_name; its value is itself an ASN1Object holding the string.
		byte[] bsa = der(new DERSequence(new DERTaggedObject(true, 2, new DERPrintableString("ozel"))));
		BuiltInStandardAttributes b = new BuiltInStandardAttributes("b");
		b.decode(bsa);
		assertEquals("ozel", ((ASN1Object) b.getprivate_domain_name().getValue()).getValue());
	}

	@Test
	void istegeBagliVeVarsayilanAlanlarOkunur() throws Exception {
		RecipientKeyIdentifier rki = new RecipientKeyIdentifier("rki");
		// CMS RecipientKeyIdentifier with subjectKeyIdentifier and an OtherKeyAttribute holding
		// only an OID; the optional date is absent, so decoding must skip it and the re-encoding
		// must not add it.
		byte[] r = der(new DERSequence(new ASN1Encodable[] { new DEROctetString(new byte[] { 1, 2, 3 }),
				new DERSequence(new ASN1ObjectIdentifier("1.2.3")) }));
		rki.decode(r);
		assertArrayEquals(r, rki.getEncoded());

		// DigestInfo with the SHA-1 OID and a 20-byte zero digest, used as the mac of a PKCS#12
		// MacData.
		byte[] digestInfo = der(new org.bouncycastle.asn1.x509.DigestInfo(
				new org.bouncycastle.asn1.x509.AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26")), new byte[20]));
		// The iterations field is left out, so 392 expects its DEFAULT of 1, and 393 expects the
		// re-encoding to leave it out as well.
		byte[] md = der(new DERSequence(new ASN1Encodable[] { org.bouncycastle.asn1.ASN1Primitive.fromByteArray(digestInfo),
				new DEROctetString(new byte[8]) }));
		MacData mac = new MacData("mac");
		mac.decode(md);
		assertEquals(BigInteger.ONE, mac.getiterations().getValue());
		assertArrayEquals(md, mac.getEncoded());
	}

	@Test
	void setVeSequenceOfOgeleriDogruBilesenlereGider() throws Exception {
		// A SET with implicit [0] and [1] strings; PersonalName must map each to its tagged
		// component and re-encode the same bytes.
		byte[] ad = der(new DERSet(new ASN1Encodable[] { new DERTaggedObject(false, 0, new DERPrintableString("Yilmaz")),
				new DERTaggedObject(false, 1, new DERPrintableString("Ayse")) }));
		PersonalName pn = new PersonalName("pn");
		pn.decode(ad);
		assertArrayEquals(ad, pn.getEncoded());

		// LogotypeReference: a SEQUENCE of one hash-and-value pair (SHA-1, 20 zero bytes) and a
		// SEQUENCE of one IA5String URI.
		DERSequence ref = new DERSequence(new ASN1Encodable[] {
				new DERSequence(new DERSequence(new ASN1Encodable[] {
						new org.bouncycastle.asn1.x509.AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26")),
						new DEROctetString(new byte[20]) })),
				new DERSequence(new DERIA5String("http://ornek.test/logo")) });
		// One OtherLogotypeInfo whose info is the indirect alternative, implicitly tagged [1]; 411
		// wraps a SEQUENCE of it in explicit [3] inside LogotypeExtn.
		DERSequence diger = new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.3.4"), new DERTaggedObject(false, 1, ref) });
		LogotypeExtn le = new LogotypeExtn("le");
		le.decode(der(new DERSequence(new DERTaggedObject(true, 3, new DERSequence(diger)))));
		// The otherLogos value is a Vector, and its first member must decode as OtherLogoTypeInfo
		// with the given type OID.
		OtherLogoTypeInfo oli = (OtherLogoTypeInfo) ((java.util.Vector) le.getOtherLogos().getValue()).elementAt(0);
		assertEquals("1.2.3.4", oli.getLogotypeType().getValue());
	}
}
