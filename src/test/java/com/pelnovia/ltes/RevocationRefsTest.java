/*
 * Builds CAdES ES-C references (CompleteRevocationRefs, CompleteCertificateRefs) and ES-X-Long
 * values (RevocationValues, CertificateValues) with the library's ltes types, as
 * UzunDonemliIslemler does. Each encoding is then checked against BouncyCastle's esf and ocsp
 * parsers and by decoding it back. The cases stress optional parts: CRL and OCSP lists each left
 * out of one reference, a CRL id without an identifier, and certificate ids with and without
 * issuerSerial. The hash constants and the issuer-serial builder come from SigningCertificateTest.
 */
package com.pelnovia.ltes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.ess.SigningCertificateTest;
import com.pelnovia.ocsp.CRLReasonEnum;
import com.pelnovia.ocsp.ResponderID;
import com.pelnovia.ocsp.RevokedInfo;
import com.pelnovia.timestamp.PKIStatus;
import com.pelnovia.timestamp.PKIStatusInfo;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.Name;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.esf.CrlOcspRef;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** The ES-C references and ES-X-Long values UzunDonemliIslemler builds and checks. */
class RevocationRefsTest {
	/**
	 * Short, distinct byte runs rather than real digests, so a CRL hash and an OCSP hash can be
	 * told apart after decoding.
	 */
	static final byte[] CRL_HASH = { 1, 2, 3 };
	static final byte[] OCSP_HASH = { 4, 5, 6 };

	/** As UzunDonemliIslemler builds it: the OtherHashAlgAndValue is filled in but never committed. */
	static OtherHash otherHash(byte[] hash) {
		// The AlgorithmIdentifier carries an explicit ASN.1 NULL as its parameters, and the hash
		// goes in OtherHash's otherAlg choice rather than the bare SHA-1 one.
		ObjectID hashObjId = new ObjectID("Hash");
		hashObjId.setValue(SigningCertificateTest.SHA256);
		Any anyNull = new Any("Any_null");
		anyNull.setValue(new Null("Null_par"));
		AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
		hashAlgId.setalgorithm(hashObjId);
		hashAlgId.setparameters(anyNull);
		hashAlgId.commitElementUpdate();
		OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
		ohav.setHashAlgorithm(hashAlgId);
		ohav.setHashValue(new OctetString("hashOcts", hash));
		OtherHash otHash = new OtherHash("otHash");
		otHash.setHashWithOtherAlg(ohav);
		return otHash;
	}

	static Name name() throws Exception {
		// Returns a new Name on each call, decoded from BouncyCastle's DER of the DN, so the CRL
		// identifier and the responder id hold separate objects.
		Name name = new Name("name");
		name.decode(new X500Name("CN=Test CA,C=TR").getEncoded());
		return name;
	}

	@Test
	void completeRevocationRefsReadInBouncyCastleAndBack() throws Exception {
		CRLIdentifier crlIdent = new CRLIdentifier("crlIdent");
		crlIdent.setCRLIssuer(name());
		// A fixed millisecond instant keeps the encoded time the same on every run.
		crlIdent.setCRLIssuedTime(new UTCTime("thisUpdate", new Date(1700000000000L)));
		crlIdent.commitElementUpdate();
		CRLValidatedId cvid = new CRLValidatedId("cvid");
		cvid.setCRLHash(otherHash(CRL_HASH));
		cvid.setCRLIdentifier(crlIdent);
		cvid.commitElementUpdate();
		// A second CRL id without its optional identifier, which BouncyCastle reports as null.
		CRLValidatedId cvidNoIdent = new CRLValidatedId("cvid");
		cvidNoIdent.setCRLHash(otherHash(CRL_HASH));
		cvidNoIdent.commitElementUpdate();
		CRLListId cli = new CRLListId("cli");
		cli.addCRLValId(cvid);
		cli.addCRLValId(cvidNoIdent);
		// Fully qualified because the simple name CrlOcspRef is imported from BouncyCastle.
		com.pelnovia.ltes.CrlOcspRef crlRef = new com.pelnovia.ltes.CrlOcspRef("cor");
		crlRef.setCrlIds(cli);
		crlRef.commitElementUpdate();

		ResponderID responderId = new ResponderID("responderId");
		responderId.setByName(name());
		OcspIdentifier ocspId = new OcspIdentifier("ocspId");
		ocspId.setOcspResponderId(responderId);
		ocspId.setProducedAt(new GeneralizedTime("producedAt", new Date(1700000000000L)));
		ocspId.commitElementUpdate();
		OcspResponsesId ori = new OcspResponsesId("ori");
		ori.setOcspIdentifier(ocspId);
		ori.setOcspRespHash(otherHash(OCSP_HASH));
		ori.commitElementUpdate();
		OcspListId olist = new OcspListId("olist");
		olist.addOcspResponsesId(ori);
		com.pelnovia.ltes.CrlOcspRef ocspRef = new com.pelnovia.ltes.CrlOcspRef("cor");
		ocspRef.setOcspIds(olist);
		ocspRef.commitElementUpdate();

		// One reference holds only CRL ids and the other only OCSP ids, so each absent choice is
		// exercised.
		CompleteRevocationRefs compRevs = new CompleteRevocationRefs("compRevs");
		compRevs.addElement(crlRef);
		compRevs.addElement(ocspRef);
		byte[] der = compRevs.getEncoded();

		CrlOcspRef[] bc = org.bouncycastle.asn1.esf.CompleteRevocationRefs.getInstance(ASN1Primitive.fromByteArray(der)).getCrlOcspRefs();
		// BouncyCastle gives null for the list that a reference leaves out.
		assertNull(bc[0].getOcspids());
		assertNull(bc[1].getCrlids());
		assertArrayEquals(CRL_HASH, bc[0].getCrlids().getCrls()[0].getCrlHash().getHashValue());
		assertEquals(new X500Name("CN=Test CA,C=TR"), bc[0].getCrlids().getCrls()[0].getCrlIdentifier().getCrlIssuer());
		assertNull(bc[0].getCrlids().getCrls()[1].getCrlIdentifier());
		assertArrayEquals(OCSP_HASH, bc[1].getOcspids().getOcspResponses()[0].getOcspRepHash().getHashValue());

		CompleteRevocationRefs back = new CompleteRevocationRefs("compRevs");
		back.decode(der);
		// Entries come back in encoding order, the CRL reference first.
		Vector refs = (Vector) back.getValue();
		com.pelnovia.ltes.CrlOcspRef cor = (com.pelnovia.ltes.CrlOcspRef) refs.elementAt(0);
		// The library decodes the missing list as an empty one rather than null.
		assertEquals(0, cor.getOcspIds().getOcspResponsesIds().size());
		OtherHash crlHash = ((CRLValidatedId) cor.getCrlIds().getCRLValIds().elementAt(0)).getCRLHash();
		// The hash was written in the otherAlg form, so the sha1Hash choice reads back with no
		// value.
		assertNull(crlHash.getSha1Hash().getValue());
		assertArrayEquals(CRL_HASH, (byte[]) crlHash.getHashWithOtherAlg().getHashValue().getValue());
		cor = (com.pelnovia.ltes.CrlOcspRef) refs.elementAt(1);
		assertEquals(0, cor.getCrlIds().getCRLValIds().size());
		OcspResponsesId readOri = (OcspResponsesId) cor.getOcspIds().getOcspResponsesIds().elementAt(0);
		// The responder id and producedAt are compared by their DER encodings.
		assertArrayEquals(responderId.getEncoded(), readOri.getOcspIdentifier().getOcspResponderId().getEncoded());
		assertArrayEquals(ocspId.getProducedAt().getEncoded(), readOri.getOcspIdentifier().getProducedAt().getEncoded());
		assertEquals(SigningCertificateTest.SHA256, readOri.getOcspRespHash().getHashWithOtherAlg().getHashAlgorithm().getalgorithm().getValue());
	}

	/** Ours with an algorithm and issuerSerial; BouncyCastle's with a bare SHA-1 hash and neither. */
	@Test
	void completeCertificateRefsReadBackBothHashForms() throws Exception {
		OtherCertId oci = new OtherCertId("oci");
		// CRL_HASH is reused here only as a recognisable marker for the certificate hash.
		oci.setOtherCertHash(otherHash(CRL_HASH));
		oci.setIssuerSerial(SigningCertificateTest.issuerSerial());
		oci.commitElementUpdate();
		CompleteCertificateRefs ccrefs = new CompleteCertificateRefs("ccrefs");
		ccrefs.addElement(oci);
		// A SET OF with a CompleteCertificateRefs prototype holds the attribute value.
		SetOf attValsCertificateRefs = new SetOf("attValsCertificateRefs", new CompleteCertificateRefs("ccrefs"));
		attValsCertificateRefs.addElement(ccrefs);
		assertEquals(1, ((Vector) attValsCertificateRefs.getValue()).size());

		CompleteCertificateRefs back = new CompleteCertificateRefs("ccrefs");
		back.decode(ccrefs.getEncoded());
		OtherCertId read = (OtherCertId) ((Vector) back.getValue()).elementAt(0);
		// Our own encoding decodes into the OtherHashAlgAndValue choice, with the hash and serial
		// intact.
		assertTrue(read.getOtherCertHash().getValue() instanceof OtherHashAlgAndValue);
		assertArrayEquals(CRL_HASH, (byte[]) read.getOtherCertHash().getHashWithOtherAlg().getHashValue().getValue());
		assertEquals(SigningCertificateTest.SERIAL, read.getIssuerSerial().getSerialNumber().getValue());

		// SEQUENCE OF OtherCertID { otherCertHash sha1Hash }
		byte[] bcDer = new DERSequence(new DERSequence(new org.bouncycastle.asn1.esf.OtherHash(new byte[20]))).getEncoded();
		// The bare 20-byte hash lands in the sha1Hash choice. The absent issuerSerial reads back
		// with an empty issuer list, as in the v1 ESS case.
		back.decode(bcDer);
		read = (OtherCertId) ((Vector) back.getValue()).elementAt(0);
		assertArrayEquals(new byte[20], (byte[]) read.getOtherCertHash().getSha1Hash().getValue());
		assertEquals(0, ((Vector) read.getIssuerSerial().getIssuer().getValue()).size());
	}

	@Test
	void revocationAndCertificateValuesEncodeAndReadBack() throws Exception {
		// no CRLs, no OCSP responses and no other values: an empty SEQUENCE
		assertArrayEquals(new byte[] { 0x30, 0 }, new RevocationValues("revVals").getEncoded());

		// A throwaway self-signed EC certificate valid for a single instant; only its DER round
		// trip matters.
		KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
		X500Name name = new X500Name("CN=Test CA,C=TR");
		byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(), new Date(), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
		Certificate cert = new Certificate("cert");
		cert.decode(der);
		CertificateValues certVals = new CertificateValues("certVals");
		certVals.addElement(cert);
		CertificateValues back = new CertificateValues("certVals");
		back.decode(certVals.getEncoded());
		// The certificate's bytes come back unchanged through CertificateValues.
		assertArrayEquals(der, ((Certificate) ((Vector) back.getValue()).elementAt(0)).getEncoded());
	}

	/** TimestampFabrikasi's PKIStatus is an INTEGER; OCSPFabrikasi's revocation reason an [0] ENUMERATED. */
	@Test
	void timestampStatusAndRevocationReasonReadBack() throws Exception {
		PKIStatusInfo psi = new PKIStatusInfo("psi");
		psi.setStatus(new PKIStatus("pkiStatus", 2));
		psi.commitElementUpdate();
		// A SEQUENCE of 3 bytes holding one INTEGER of length 1 with value 2; the status reads
		// back as a BigInteger.
		assertArrayEquals(new byte[] { 0x30, 3, 2, 1, 2 }, psi.getEncoded());
		PKIStatusInfo readPsi = new PKIStatusInfo("psi");
		readPsi.decode(psi.getEncoded());
		assertEquals(2, ((BigInteger) readPsi.getStatus().getValue()).intValue());

		RevokedInfo revInfo = new RevokedInfo("revInfo");
		revInfo.setRevocationTime(new GeneralizedTime("revGenTime", new Date(1700000000000L)));
		// Reason 1 is written as the tagged [0] ENUMERATED; BouncyCastle reads it as value 1, and
		// the library reads it back as an int.
		revInfo.setRevocationReason(new CRLReasonEnum("revCRLReason", 1));
		revInfo.commitElementUpdate();
		byte[] der = revInfo.getEncoded();
		assertEquals(BigInteger.ONE, org.bouncycastle.asn1.ocsp.RevokedInfo.getInstance(ASN1Primitive.fromByteArray(der)).getRevocationReason().getValue());
		RevokedInfo read = new RevokedInfo("revInfo");
		read.decode(der);
		assertEquals(1, read.getRevocationReason().getValueAsInt());
	}
}
