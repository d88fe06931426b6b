/*
 * Checks the certificate content rules on three points: qualified status, policies and the
 * non-repudiation key usage. The test signer passes all three, and the intermediate CA fails each
 * with its own missing-item code. A certificate whose QC statements lack the expected statement is
 * reported as not qualified for a missing description.
 */
package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;

import standin.TestPKI;

class SertifikaIcerikKontrolleriTest {

	@Test
	void theQualifiedCertificatePassesAndACaCertificateFails() throws Exception {
		SertifikaIcerikKontrolleri k = new SertifikaIcerikKontrolleri();
		byte[] nitelikli = TestPKI.get().signer.getEncoded();
		assertEquals(SertifikaIcerikKontrolleri.NITELIKLI, k.niteliklilikKontroluYap(nitelikli));
		assertEquals(SertifikaIcerikKontrolleri.ILKELER_UYGUN, k.ilkeKontroluYap(nitelikli));
		assertEquals(SertifikaIcerikKontrolleri.ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_TAMAM, k.anahtarKullanimiKontroluYap(nitelikli));

		// The intermediate CA from the test PKI stands in for a certificate with none of the
		// signer extensions.
		byte[] ca = TestPKI.get().sub.getEncoded();
		assertEquals(SertifikaIcerikKontrolleri.NITELIKLI_DEGIL_QC_UZANTI_EKSIK, k.niteliklilikKontroluYap(ca));
		assertEquals(SertifikaIcerikKontrolleri.ILKELER_UZANTISI_EKSIK, k.ilkeKontroluYap(ca));
		assertEquals(SertifikaIcerikKontrolleri.ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_EKSIK, k.anahtarKullanimiKontroluYap(ca));
	}

	@Test
	void aQcStatementWithoutTheLegalSentenceIsNotQualified() throws Exception {
		// Two QC statements: the first has no value, the second carries a short text under its own
		// identifier. The checker must find the required statement text missing.
		Extension qc = Extension.create(Extension.qCStatements, false, new DERSequence(new QCStatement[] {
				new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.1")),
				new QCStatement(new ASN1ObjectIdentifier("2.16.792.1.61.0.1.5070.1.1"), new DERUTF8String("Nitelikli sertifika")) }));
		KeyPair kp = SertifikaUret.anahtar("RSA");
		// Signed with its own key under another issuer name; only the extension content matters to
		// the qualified check.
		byte[] der = SertifikaUret.yap("CN=Ali,C=TR", kp.getPublic(), "CN=Test,C=TR", kp.getPrivate(), -1, 365, qc);
		assertEquals(SertifikaIcerikKontrolleri.NITELIKLI_DEGIL_QC_ACIKLAMA_EKSIK, new SertifikaIcerikKontrolleri().niteliklilikKontroluYap(der));
	}
}
