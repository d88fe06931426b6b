/*
 * Builds CRLs signed with TestPKI's sub key, decodes them into the library's CertificateList, and
 * checks them through CRLFabrikasi. The checks cover the signature, revocation of the listed
 * serial, a pass for an unlisted one, and rejection when the issuer certificate has the right name
 * but another key. A second case feeds a CRL built by BouncyCastle with GeneralizedTime update
 * fields, so the parser is also checked on that time form.
 */
package com.pelnovia.smyy.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;

import standin.TestPKI;

class CRLFabrikasiTest {

	@Test
	void anIssuedCrlRevokesTheListedCertificateOnly() throws Exception {
		TestPKI pki = TestPKI.get();
		Certificate eshs = SertifikaUret.coz(pki.sub.getEncoded());
		Certificate iptal = SertifikaUret.coz(pki.revoked.getEncoded()), saglam = SertifikaUret.coz(pki.signer.getEncoded());

		// GeneralizedTime text form in UTC; IptalBilgisi takes the revocation date as a string in
		// this form.
		SimpleDateFormat gt = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		gt.setTimeZone(TimeZone.getTimeZone("UTC"));
		// One day back: 86400000 ms is 24 × 3600 × 1000.
		String dun = gt.format(new Date(System.currentTimeMillis() - 86400000L));
		Vector iptaller = new Vector();
		iptaller.add(new IptalBilgisi(pki.revoked.getSerialNumber().toString(), dun, 1));
		CertificateList crl = new CertificateList("crl");
		// Generated, signed with the issuer's private key, then round-tripped through DER, so the
		// checks below see the CRL as a decoder reads it.
		crl.decode(CRLFabrikasi.signTBSCertList(CRLFabrikasi.generateTBSCertList(eshs, 7, iptaller, true, 1), pki.subKey).getEncoded());

		assertTrue(CRLFabrikasi.verifyCRL(crl, eshs));
		// the JDK accepts it too: inner and outer algorithm agree with the signature
		X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crl.getEncoded()));
		jdk.verify(pki.sub.getPublicKey());
		assertNotNull(jdk.getRevokedCertificate(pki.revoked.getSerialNumber()));
		CRLFabrikasi crlf = new CRLFabrikasi();
		// crlKontroluYap takes the certificate to check, the issuer certificate whose key verifies
		// the CRL, the CRL and the checking time. It keeps the revocation date of its last check
		// on the instance, which is read back below.
		int sonuc = crlf.crlKontroluYap(iptal, eshs, crl, new Date());
		assertEquals(UDIKodlari.CRL_KONTROLUNE_GORE_SERTIFIKA_IPTAL_EDILMIS, sonuc);
		// Formatting dropped the milliseconds of the original Date, so the expected value is the
		// string parsed back, not that Date.
		assertEquals(gt.parse(dun), crlf.sonKontroldenIptalTarihiAl());
		assertEquals("Mehmet Iptal isimli sertifika SİL kontrolüne göre iptal edilmiş",
				UDIKodlari.getMessageForRevocationCheckResult(sonuc, iptal, null));
		// The same instance checks a serial that is not in the list; only the listed serial gives
		// the revoked code.
		assertEquals(UDIKodlari.CRL_KONTROLUNE_GORE_SERTIFIKA_GECERLI, crlf.crlKontroluYap(saglam, eshs, crl, new Date()));

		// an issuer of the same name with another key: the CRL's signature does not verify
		String ad = pki.sub.getSubjectX500Principal().getName();
		KeyPair kp = SertifikaUret.anahtar("RSA");
		// Self-signed with issuer and subject both set to the real issuer's name, so the name
		// matches and only the signature check can fail.
		Certificate sahte = SertifikaUret.coz(SertifikaUret.yap(ad, kp.getPublic(), ad, kp.getPrivate(), -1, 365));
		assertEquals(UDIKodlari.CRL_DOSYASI_UZERINDEKI_IMZA_GECERSIZ, crlf.crlKontroluYap(saglam, sahte, crl, new Date()));
	}

	@Test
	void generalizedTimeSonrakiGuncellemeliSil() throws Exception {
		TestPKI pki = TestPKI.get();
		Certificate eshs = SertifikaUret.coz(pki.sub.getEncoded());
		long simdi = System.currentTimeMillis();
		// Built with BouncyCastle so that thisUpdate (one hour back, 3600000 ms) and nextUpdate (7
		// days ahead) are GeneralizedTime; the check time new Date() falls between them.
		org.bouncycastle.cert.X509v2CRLBuilder b = new org.bouncycastle.cert.X509v2CRLBuilder(
				org.bouncycastle.asn1.x500.X500Name.getInstance(pki.sub.getSubjectX500Principal().getEncoded()),
				new org.bouncycastle.asn1.x509.Time(new org.bouncycastle.asn1.ASN1GeneralizedTime(new Date(simdi - 3600000L))));
		b.setNextUpdate(new org.bouncycastle.asn1.x509.Time(new org.bouncycastle.asn1.ASN1GeneralizedTime(new Date(simdi + 7 * 86400000L))));
		b.addCRLEntry(pki.revoked.getSerialNumber(), new Date(simdi - 3600000L), 1);
		CertificateList crl = new CertificateList("crl");
		crl.decode(b.build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(pki.subKey)).getEncoded());
		CRLFabrikasi crlf = new CRLFabrikasi();
		// Same two outcomes as in the first case: the listed serial is revoked, and the signer
		// certificate passes.
		assertEquals(UDIKodlari.CRL_KONTROLUNE_GORE_SERTIFIKA_IPTAL_EDILMIS,
				crlf.crlKontroluYap(SertifikaUret.coz(pki.revoked.getEncoded()), eshs, crl, new Date()));
		assertEquals(UDIKodlari.CRL_KONTROLUNE_GORE_SERTIFIKA_GECERLI,
				crlf.crlKontroluYap(SertifikaUret.coz(pki.signer.getEncoded()), eshs, crl, new Date()));
	}
}
