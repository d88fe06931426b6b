package com.pelnovia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.junit.jupiter.api.Test;

import com.pelnovia.SertifikaUret;

class SertifikaIcerikKontrolleriTest {

	static final String IBARE = "Bu sertifika, 5070 sayılı Elektronik İmza Kanununa göre nitelikli elektronik sertifikadır.";

	static byte[] sertifika(Extension... exts) throws Exception {
		KeyPair kp = SertifikaUret.anahtar("RSA");
		return SertifikaUret.yap("CN=Ali Veli,C=TR", kp.getPublic(), "CN=Test ESHS,C=TR", kp.getPrivate(), -1, 365, exts);
	}

	@Test
	void aQualifiedCertificatePassesAndAPlainOneFails() throws Exception {
		Extension qc = Extension.create(Extension.qCStatements, false, new DERSequence(new QCStatement[] {
				new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.1")),
				new QCStatement(new ASN1ObjectIdentifier("2.16.792.1.61.0.1.5070.1.1"), new DERUTF8String(IBARE)) }));
		Extension ilke = Extension.create(Extension.certificatePolicies, false, new CertificatePolicies(
				new PolicyInformation(new ASN1ObjectIdentifier("2.16.792.1.2.1.1.5.7.1.1"), new DERSequence(
						new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
								new UserNotice(null, new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, IBARE)))))));
		Extension inkar = Extension.create(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation));
		byte[] nitelikli = sertifika(qc, ilke, inkar);

		SertifikaIcerikKontrolleri k = new SertifikaIcerikKontrolleri();
		assertEquals(SertifikaIcerikKontrolleri.NITELIKLI, k.niteliklilikKontroluYap(nitelikli));
		assertEquals(SertifikaIcerikKontrolleri.ILKELER_UYGUN, k.ilkeKontroluYap(nitelikli));
		assertEquals(SertifikaIcerikKontrolleri.ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_TAMAM, k.anahtarKullanimiKontroluYap(nitelikli));

		byte[] siradan = sertifika(Extension.create(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature)));
		assertEquals(SertifikaIcerikKontrolleri.NITELIKLI_DEGIL_QC_UZANTI_EKSIK, k.niteliklilikKontroluYap(siradan));
		assertEquals(SertifikaIcerikKontrolleri.ILKELER_UZANTISI_EKSIK, k.ilkeKontroluYap(siradan));
		assertEquals(SertifikaIcerikKontrolleri.ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_EKSIK, k.anahtarKullanimiKontroluYap(siradan));
	}

	@Test
	void aQcStatementWithoutTheLegalSentenceIsNotQualified() throws Exception {
		Extension qc = Extension.create(Extension.qCStatements, false, new DERSequence(new QCStatement[] {
				new QCStatement(new ASN1ObjectIdentifier("0.4.0.1862.1.1")),
				new QCStatement(new ASN1ObjectIdentifier("2.16.792.1.61.0.1.5070.1.1"), new DERUTF8String("Nitelikli sertifika")) }));
		assertEquals(SertifikaIcerikKontrolleri.NITELIKLI_DEGIL_QC_ACIKLAMA_EKSIK,
				new SertifikaIcerikKontrolleri().niteliklilikKontroluYap(sertifika(qc)));
	}
}
