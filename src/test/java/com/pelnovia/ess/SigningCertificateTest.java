/*
 * Builds ESS signed-attribute values with the library's ASN.1 classes, set up the way the
 * production callers do, and encodes them. BouncyCastle then parses the DER to confirm it reads
 * the same fields, and the library decodes the bytes back. The test calls commitElementUpdate once
 * an object's fields are set and before it is nested or encoded. SHA256, SERIAL and issuerSerial()
 * are shared with the revocation reference tests.
 */
package com.pelnovia.ess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.CertificateSerialNumber;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;

/** The signed attributes CMSFabrikasi and PDFImzaNesnesi build, and the reading the verifiers do. */
public class SigningCertificateTest {
	public static final String SHA256 = "2.16.840.1.101.3.4.2.1";
	/**
	 * 32 bytes, the length of a SHA-256 digest, so the hash matches the algorithm it is tagged
	 * with.
	 */
	static final byte[] HASH = new byte[32];
	public static final BigInteger SERIAL = new BigInteger("1234567890123");

	/** As the callers build it: a copy of the issuer name and the certificate's serial. */
	public static IssuerSerial issuerSerial() throws Exception {
		// The issuer DN is encoded by BouncyCastle, decoded into a library Name, and wrapped as
		// the directoryName of a single GeneralName inside GeneralNames.
		Name issuerClone = new Name("issuerClone");
		issuerClone.decode(new X500Name("CN=Test CA,O=Test,C=TR").getEncoded());
		GeneralName gnIss = new GeneralName("gnIss");
		gnIss.setDirectoryName(issuerClone);
		GeneralNames issGenNames = new GeneralNames("issGenNames");
		issGenNames.addElement(gnIss);
		CertificateSerialNumber csno = new CertificateSerialNumber("csno");
		csno.setValue(SERIAL);
		IssuerSerial issSer = new IssuerSerial("issSer");
		issSer.setIssuer(issGenNames);
		issSer.setSerialNumber(csno);
		issSer.commitElementUpdate();
		return issSer;
	}

	@Test
	void signingCertificateV2ReadsInBouncyCastleAndBack() throws Exception {
		ObjectID hashObjId = new ObjectID("Hash");
		hashObjId.setValue(SHA256);
		AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
		hashAlgId.setalgorithm(hashObjId);
		hashAlgId.commitElementUpdate();
		ESSCertIdv2 essCertIdv2 = new ESSCertIdv2("signerCertId");
		essCertIdv2.setHashAlgorithm(hashAlgId);
		essCertIdv2.setCertHash(new OctetString("signerCertHashOcts", HASH));
		essCertIdv2.setIssuerSerial(issuerSerial());
		essCertIdv2.commitElementUpdate();
		Vector essCertIdVec = new Vector();
		essCertIdVec.addElement(essCertIdv2);
		SigningCertificateV2 sc = new SigningCertificateV2("sc");
		sc.setESSCertIds(essCertIdVec);
		sc.commitElementUpdate();
		// A SET OF with a SigningCertificateV2 prototype holds the attribute value, one element
		// here.
		SetOf attValsSigCert = new SetOf("attValsSigCert", new SigningCertificateV2());
		attValsSigCert.addElement(sc);
		assertEquals(1, ((Vector) attValsSigCert.getValue()).size());
		byte[] der = sc.getEncoded();

		org.bouncycastle.asn1.ess.SigningCertificateV2 bcSc = org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(ASN1Primitive.fromByteArray(der));
		// Re-encoding BouncyCastle's parse as DER gives identical bytes, so the library's output
		// is already canonical DER.
		assertArrayEquals(bcSc.getEncoded(ASN1Encoding.DER), der);
		ESSCertIDv2 bc = bcSc.getCerts()[0];
		assertArrayEquals(HASH, bc.getCertHash());
		assertEquals(SERIAL, bc.getIssuerSerial().getSerial().getValue());
		assertEquals(new X500Name("CN=Test CA,O=Test,C=TR"), X500Name.getInstance(bc.getIssuerSerial().getIssuer().getNames()[0].getName()));

		SigningCertificateV2 back = new SigningCertificateV2("sc");
		// Decoding into a fresh object checks the fields the verifiers read: the algorithm OID,
		// the hash, the serial and the issuer's CN.
		back.decode(der);
		ESSCertIdv2 id = (ESSCertIdv2) back.getESSCertIds().elementAt(0);
		assertEquals(SHA256, id.getHashAlgorithm().getalgorithm().getValue());
		assertArrayEquals(HASH, (byte[]) id.getCertHash().getValue());
		assertEquals(SERIAL, id.getIssuerSerial().getSerialNumber().getValue());
		GeneralNames gnames = id.getIssuerSerial().getIssuer();
		assertEquals("Test CA", ((GeneralName) ((Vector) gnames.getValue()).elementAt(0)).getDirectoryName().getCN());
	}

	/** A v1 id without issuerSerial (LunaTimestampFabrikasi) and a v2 id without hashAlgorithm, its default. */
	@Test
	void absentOptionalFieldsEncodeAndReadBack() throws Exception {
		// The hash is 20 bytes, the SHA-1 length, and no issuerSerial is set.
		ESSCertId essCertId = new ESSCertId("signerCertId");
		essCertId.setCertHash(new OctetString("h", new byte[20]));
		essCertId.commitElementUpdate();
		Vector essCertIdVec = new Vector();
		essCertIdVec.addElement(essCertId);
		SigningCertificate sc = new SigningCertificate("sc");
		sc.setESSCertIds(essCertIdVec);
		sc.commitElementUpdate();
		byte[] der = sc.getEncoded();
		// BouncyCastle reports the optional issuerSerial as absent.
		assertNull(org.bouncycastle.asn1.ess.SigningCertificate.getInstance(ASN1Primitive.fromByteArray(der)).getCerts()[0].getIssuerSerial());
		SigningCertificate back = new SigningCertificate("sc");
		back.decode(der);
		// the verifiers chain on getIssuerSerial() and take an empty issuer as nothing to compare
		assertEquals(0, ((Vector) ((ESSCertId) back.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer().getValue()).size());

		// BouncyCastle's ESSCertIDv2, built from a hash alone, omits hashAlgorithm, so the decode
		// has to supply the SHA-256 default.
		byte[] bcDer = new org.bouncycastle.asn1.ess.SigningCertificateV2(new ESSCertIDv2(HASH)).getEncoded();
		SigningCertificateV2 v2 = new SigningCertificateV2("sc");
		v2.decode(bcDer);
		assertEquals(SHA256, ((ESSCertIdv2) v2.getESSCertIds().elementAt(0)).getHashAlgorithm().getalgorithm().getValue());
		// DER: the default SHA-256 stays out when written again
		assertArrayEquals(bcDer, v2.getEncoded());
	}

	@Test
	void contentHintsAndContentIdentifierAsCMSFabrikasiBuildsThem() throws Exception {
		ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
		// The loop runs twice, once with a description and once with null; in the null round
		// contentDescription is never set, and BouncyCastle reports it as null.
		for (String mimeType : new String[] { "application/pdf", null }) {
			ContentHints contentHints = new ContentHints("contentHints");
			if (mimeType != null) {
				UTF8String contentDescription = new UTF8String("contentDescription");
				contentDescription.setValue(mimeType);
				contentHints.setContentDescription(contentDescription);
			}
			contentHints.setContentType(idData);
			contentHints.commitElementUpdate();
			// Each round's encoding must parse in BouncyCastle with the id-data content type
			// intact.
			org.bouncycastle.asn1.ess.ContentHints bc = org.bouncycastle.asn1.ess.ContentHints.getInstance(ASN1Primitive.fromByteArray(contentHints.getEncoded()));
			assertEquals("1.2.840.113549.1.7.1", bc.getContentType().getId());
			assertEquals(mimeType, bc.getContentDescription() == null ? null : bc.getContentDescription().getString());
		}
		ContentIdentifier contentIdentifier = new ContentIdentifier();
		contentIdentifier.setValue(new byte[] { 7, 8 });
		// The DER of the identifier is tag 4 (OCTET STRING), length 2, then the two value bytes.
		assertArrayEquals(new byte[] { 4, 2, 7, 8 }, contentIdentifier.getEncoded());
	}
}
