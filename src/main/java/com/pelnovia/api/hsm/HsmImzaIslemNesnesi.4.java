package com.pelnovia.api.hsm;
import com.pelnovia.api.OCSPException;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.ContentTimeStamp;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.ltes.SignaturePolicyId;
import com.pelnovia.ltes.SignaturePolicyIdentifier;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.CRLReason;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.QCStatement;
import com.pelnovia.x509.QCStatements;
import com.pelnovia.x509.RevokedCertificate;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

public class HsmImzaIslemNesnesi {
	
	private Certificate karttakiSertifika;
	private AkilliKarttakiSertifika [] tumSertifikalar;

	private int ocspSonSorgudaIptalNedeni;
	private Date ocspSonSorgudaIptalTarihi;
	private int ocspSonSorgudaHataKodu;
	private Vector kokSertifikalar;
	private int crlSonKontroldeIptalNedeni;
	private Date crlSonKontroldeIptalTarihi;
	
	/**
	 * -1 is the initial value and is passed unchanged to every OCSP query.
	 */
	private int baglantiZamanAsimiSaniyesi = -1;
	private boolean ocspHatalarindaExceptionKullan = false;
	
	public String sertifikaSahibiKurumAl() {
		if (karttakiSertifika != null) {
			return (String) karttakiSertifika.gettbsCertificate().getsubject().getO();
		}
		else {
			return null;
		}
	}

	
	/**
	 * Returns the first entry whose id bytes match; null when nothing matches or no certificate
	 * list is loaded.
	 */
	public String sertifikaSahibiKurumAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					return tumSertifikalar[i].getCertificate().gettbsCertificate().getsubject().getO();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}
	
	
	public String sertifikaKokIsimAl() {
		if (karttakiSertifika != null) {
			return (String) karttakiSertifika.gettbsCertificate().getissuer().getCN();
		}
		else {
			return null;
		}
	}

	
	public String sertifikaKokIsimAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					return tumSertifikalar[i].getCertificate().gettbsCertificate().getissuer().getCN();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	public byte [] sertifikaKokDNAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					return tumSertifikalar[i].getCertificate().gettbsCertificate().getissuer().getEncoded();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	/**
	 * The cast requires notBefore to be encoded as UTCTime; a GeneralizedTime value would throw
	 * ClassCastException here.
	 */
	public Date sertifikaGecerlilikBaslangicAl() {
		if (karttakiSertifika != null) {
			UTCTime utc = (UTCTime) karttakiSertifika.gettbsCertificate().getvalidity().getnotBefore().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	public Date sertifikaGecerlilikBaslangicAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					UTCTime utc = (UTCTime) tumSertifikalar[i].getCertificate().gettbsCertificate().getvalidity().getnotBefore().getValue();
					return (Date) utc.getValue();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	/**
	 * Like the start date, notAfter must be encoded as UTCTime for the cast to hold.
	 */
	public Date sertifikaGecerlilikBitisAl() {
		if (karttakiSertifika != null) {
			UTCTime utc = (UTCTime) karttakiSertifika.gettbsCertificate().getvalidity().getnotAfter().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	public Date sertifikaGecerlilikBitisAl(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					UTCTime utc = (UTCTime) tumSertifikalar[i].getCertificate().gettbsCertificate().getvalidity().getnotAfter().getValue();
					return (Date) utc.getValue();
				}				
			}
			return null;
		}
		else {
			return null;
		}
	}

	
	/**
	 * True only when the qcStatements extension holds both statement ids checked below; a missing
	 * extension or either id missing gives false.
	 */
	public boolean sertifikaNitelikKontroluYap() {
		if (karttakiSertifika != null) {
			Extension qcExt = karttakiSertifika.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
			if (qcExt == null) {
				return false;
			}
			QCStatements qcs = new QCStatements();
			qcs.decodeExtVal((byte [])qcExt.getextnValue().getValue());
			Vector statsVec = qcs.getStatements();
			boolean etsiIDExists = false; 
			boolean tkIDExists = false; 
			// Order of statements does not matter and duplicates are harmless, since each id only
			// sets a flag.
			for (int i = 0; i < statsVec.size(); i++) {
				QCStatement qctemp = (QCStatement)statsVec.elementAt(i);
				if (((String)(qctemp.getStatementId().getValue())).equals("0.4.0.1862.1.1")) {
					etsiIDExists = true;
				}
				if (((String)(qctemp.getStatementId().getValue())).equals("2.16.792.1.61.0.1.5070.1.1")) {
					tkIDExists = true;
				}
				
			}
			if (etsiIDExists && tkIDExists) {
				return true;
			}
			return false;						
		}
		else {
			return false;
		}
	}

	
	/**
	 * Same check as the card certificate variant, applied to the entry whose id bytes match; an
	 * unknown id gives false just like a failed check.
	 */
	public boolean sertifikaNitelikKontroluYap(byte [] sertifikaId) {
		if (tumSertifikalar != null) {
			for (int i = 0; i < tumSertifikalar.length; i++) {
				if (areByteArraysEqual(sertifikaId, tumSertifikalar[i].getIdBytes())) {
					Extension qcExt = tumSertifikalar[i].getCertificate().gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
					if (qcExt == null) {
						return false;
					}
					QCStatements qcs = new QCStatements();
					qcs.decodeExtVal((byte [])qcExt.getextnValue().getValue());
					Vector statsVec = qcs.getStatements();
					boolean etsiIDExists = false; 
					boolean tkIDExists = false; 
					for (int j = 0; j < statsVec.size(); j++) {
						QCStatement qctemp = (QCStatement)statsVec.elementAt(j);
						if (((String)(qctemp.getStatementId().getValue())).equals("0.4.0.1862.1.1")) {
							etsiIDExists = true;
						}
						if (((String)(qctemp.getStatementId().getValue())).equals("2.16.792.1.61.0.1.5070.1.1")) {
							tkIDExists = true;
						}
						
					}
					if (etsiIDExists && tkIDExists) {
						return true;
					}
					return false;						
				}				
			}
			return false;
		}
		else {
			return false;
		}
	}
	
	
	public byte [] imzadanSertifikaAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.getEncoded();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSeriNumarasiAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			BigInteger serial = (BigInteger) signerCert.gettbsCertificate().getserialNumber().getValue();
			return serial.toString();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiIsimAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getCN();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiTanimlayiciNoAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getSerialNo();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiUlkeKoduAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getC();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiSehirAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getL();
		}
		else {
			return null;
		}
	}

	
	public String imzadanSertifikaSahibiKurumAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			return signerCert.gettbsCertificate().getsubject().getO();
		}
		else {
			return null;
		}
	}

	
	/**
	 * Returned as text exactly as extractSigningTimeFromCMSSignedData supplies it, not as a Date.
	 */
	public String imzadanOlusturmaZamaniniAl(byte [] imza) {
		return extractSigningTimeFromCMSSignedData(imza);
	}

	
	public Date imzadanSertifikaGecerlilikBaslangicAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotBefore().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	public Date imzadanSertifikaGecerlilikBitisAl(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			UTCTime utc = (UTCTime) signerCert.gettbsCertificate().getvalidity().getnotAfter().getValue();
			return (Date) utc.getValue();
		}
		else {
			return null;
		}
	}

	
	/**
	 * Same qualification check applied to the signer certificate from the signature; no readable
	 * signer gives false.
	 */
	public boolean imzadanSertifikaNitelikKontroluYap(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert != null) {
			Extension qcExt = signerCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
			if (qcExt == null) {
				return false;
			}
			QCStatements qcs = new QCStatements();
			qcs.decodeExtVal((byte [])qcExt.getextnValue().getValue());
			Vector statsVec = qcs.getStatements();
			boolean etsiIDExists = false; 
			boolean tkIDExists = false; 
			for (int i = 0; i < statsVec.size(); i++) {
				QCStatement qctemp = (QCStatement)statsVec.elementAt(i);
				if (((String)(qctemp.getStatementId().getValue())).equals("0.4.0.1862.1.1")) {
					etsiIDExists = true;
				}
				if (((String)(qctemp.getStatementId().getValue())).equals("2.16.792.1.61.0.1.5070.1.1")) {
					tkIDExists = true;
				}
				
			}
			if (etsiIDExists && tkIDExists) {
				return true;
			}
			return false;						
		}
		else {
			return false;
		}
	}


	/**
	 * Returns 551 when no signer certificate can be read from the signature and 552 when no issuer
	 * is embedded and none of kokSertifikalar verifies the signer; otherwise returns the OCSP
	 * result code.
	 */
	public int imzadanSertifikaOCSPSorgusuYap(byte [] imza) throws OCSPException {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			return 551;
		}
		Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
		if (issuerCert == null) {
			// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
			for (int i = 0; i < kokSertifikalar.size(); i++) {
				if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
					issuerCert = (Certificate)kokSertifikalar.elementAt(i);
				}
			}
		}
		if (issuerCert == null) {
			return 552;
		}
		Vector sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, null, baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
		int sorguSonuc = ((Integer) (sorguSonucVec.elementAt(0))).intValue();
		// Revocation details are taken only for 561 and only when the result vector holds at least
		// a reason (element 1) and a date (element 2); any other result clears them, so the
		// getters never show a stale revocation from an earlier query.
		if ((sorguSonuc == 561) && (sorguSonucVec.size() > 2)) {
			ocspSonSorgudaIptalNedeni = ((Integer) (sorguSonucVec.elementAt(1))).intValue();
			ocspSonSorgudaIptalTarihi = (Date) (sorguSonucVec.elementAt(2));			
		}
		else {
			ocspSonSorgudaIptalNedeni = 0;
			ocspSonSorgudaIptalTarihi = null;						
		}
		// Codes 560, 561 and 562 all leave 572 as the last error code, so callers must read the
		// returned code itself to tell these three outcomes apart; every other result is stored
		// unchanged as the error code.
		if ((sorguSonuc == 560) || (sorguSonuc == 561) || (sorguSonuc == 562)) {
			ocspSonSorgudaHataKodu = 572;
		}
		else {
			ocspSonSorgudaHataKodu = sorguSonuc;			
		}
		return sorguSonuc;
	}
	
	
	/**
	 * Unlike the int variant, failures here are reported only through sonOCSPSorgusuHataKodunuAl;
	 * null is returned whenever no response is available.
	 */
	public byte [] imzadanSertifikaOCSPSorgusuYapTumCevabiVer(byte [] imza) throws OCSPException {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			ocspSonSorgudaHataKodu = 551;
			return null;
		}
		Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
		if (issuerCert == null) {
			// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
			for (int i = 0; i < kokSertifikalar.size(); i++) {
				if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
					issuerCert = (Certificate)kokSertifikalar.elementAt(i);
				}
			}
		}
		if (issuerCert == null) {
			ocspSonSorgudaHataKodu = 552;
			return null;
		}
		Vector sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, null, baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
		int sorguSonuc = ((Integer) (sorguSonucVec.elementAt(0))).intValue();
		if ((sorguSonuc == 560) || (sorguSonuc == 561) || (sorguSonuc == 562)) {
			ocspSonSorgudaHataKodu = 572;
			// A two-element result carries the raw response in element 1 instead of revocation
			// data, so it is returned before elements 2 and 3 are read.
			if (sorguSonucVec.size() == 2) {
				return ((BasicOCSPResponse) (sorguSonucVec.elementAt(1))).getEncoded();
			}
			// For 561 the layout is code, reason, date, response; the other 56x codes still carry
			// the response in element 3.
			if (sorguSonuc == 561) {
				ocspSonSorgudaIptalNedeni = ((Integer) (sorguSonucVec.elementAt(1))).intValue();
				ocspSonSorgudaIptalTarihi = (Date) (sorguSonucVec.elementAt(2));							
			}
			// Only 560, 561 and 562 yield response bytes; every other result sets the error code
			// and returns null.
			return ((BasicOCSPResponse) (sorguSonucVec.elementAt(3))).getEncoded();
		}
		else {
			ocspSonSorgudaHataKodu = sorguSonuc;
		}
		return null;
	}
	
	
	public byte [] imzadanSertifikaOCSPSorgusuYapTumCevabiVer(byte [] imza, String ocspAdresi) throws Exception {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			ocspSonSorgudaHataKodu = 551;
			return null;
		}
		Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
		if (issuerCert == null) {
			// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
			for (int i = 0; i < kokSertifikalar.size(); i++) {
				if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
					issuerCert = (Certificate)kokSertifikalar.elementAt(i);
				}
			}
		}
		if (issuerCert == null) {
			ocspSonSorgudaHataKodu = 552;
			return null;
		}
		Vector sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, ocspAdresi, baglantiZamanAsimiSaniyesi,ocspHatalarindaExceptionKullan);
		int sorguSonuc = ((Integer) (sorguSonucVec.elementAt(0))).intValue();
		if ((sorguSonuc == 560) || (sorguSonuc == 561) || (sorguSonuc == 562)) {
			ocspSonSorgudaHataKodu = 572;
			// Same result layout as the overload without an address: two elements means element 1
			// is the response, otherwise the response is element 3.
			if (sorguSonucVec.size() == 2) {
				return ((BasicOCSPResponse) (sorguSonucVec.elementAt(1))).getEncoded();
			}
			if (sorguSonuc == 561) {
				ocspSonSorgudaIptalNedeni = ((Integer) (sorguSonucVec.elementAt(1))).intValue();
				ocspSonSorgudaIptalTarihi = (Date) (sorguSonucVec.elementAt(2));							
			}
			return ((BasicOCSPResponse) (sorguSonucVec.elementAt(3))).getEncoded();
		}
		else {
			ocspSonSorgudaHataKodu = sorguSonuc;
		}
		return null;
	}
	
	
	/**
	 * Returns 265 when the signature has no readable signer and 260 when the CRL for the signer
	 * cannot be downloaded; otherwise the code comes from crlKontroluYap.
	 */
	public int imzadanSertifikaCRLKontroluYap(byte [] imza) {
		Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
		if (signerCert == null) {
			return 265;
		}
		CertificateList crl = CRLFabrikasi.downloadCRL(signerCert);
		if (crl == null) {
			return 260;
		}
		return crlKontroluYap(signerCert, crl);		
	}
	
	
	public int imzadanSertifikaCRLKontroluYap(byte [] imza, File crlDosyasi) {
		// A missing file and an unreadable file both give 260, the same code the download variant
		// uses when no CRL can be fetched.
		if (! crlDosyasi.exists()) {
			return 260;
		}
		CertificateList crl = new CertificateList("crl");
		byte [] crlBytes = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(crlDosyasi);
			// The buffer is sized from available() and filled with a single read call.
			crlBytes = new byte[fis.available()];
			fis.read(crlBytes);
			fis.close();
		} catch (Exception exc) {
			return 260;
		}
		try {
			// The CRL is decoded before the signer is looked at, so an unreadable CRL yields 261
			// even when the signature also lacks a signer.
			crl.decode(crlBytes);
			Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
			if (signerCert == null) {
				return 265;
			}
			Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
			if (issuerCert == null) {
				// Gomulu issuer sertifikasi gonderilmemis, bizim verdigimiz alanda aranacak
				for (int i = 0; i < kokSertifikalar.size(); i++) {
					if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i))) {
						issuerCert = (Certificate)kokSertifikalar.elementAt(i);
					}
				}
			}
			if (issuerCert == null) {
				return 262;
			}
			// The issuer name is compared first so that a CRL from another authority gives 263
			// without a signature check; only a name match reaches verifyCRL and its 264.
			if (! crl.gettbsCertList().getissuer().isEqualTo(issuerCert.gettbsCertificate().getsubject())) {
				return 263;
			}
			if (! CRLFabrikasi.verifyCRL(crl, issuerCert)) {
				return 264;
			}
			RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(signerCert, crl);
			// 266 means not listed and clears the last CRL revocation data; 267 means listed and
			// fills it in.
			if (revcert == null) {
				crlSonKontroldeIptalNedeni = 0;
				crlSonKontroldeIptalTarihi = null;
				return 266;
			}
			else {
				// Iptal tarihi GeneralizedTime ya da UTCTime olarak gelebilir
				try {
					crlSonKontroldeIptalTarihi = (Date) ((GeneralizedTime) revcert.getRevocationDate().getValue()).getValue();
				} catch (ClassCastException ccexc) {
					crlSonKontroldeIptalTarihi = (Date) ((UTCTime) revcert.getRevocationDate().getValue()).getValue();
				}
				// Without the reason-code extension the stored reason is 0, the same value used
				// when the certificate is not revoked.
				Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
				if (extReas != null) {
					CRLReason crlReas = new CRLReason();
					crlReas.decodeExtVal((byte [])extReas.getextnValue().getValue());
					crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
				} else {
					crlSonKontroldeIptalNedeni = 0;					
				}
				return 267;
			}			
			
		} catch (Exception exc) {
			return 261;
		}				
	}
	
	
	public byte [] imzadanIcerikZamanDamgasiOku(byte [] imzaBytes) {
		try {
			// Only an outer SEQUENCE with indefinite length (0x30 0x80) is converted;
			// definite-length input is passed on as is. A signature shorter than two bytes throws
			// here and ends as null through the catch.
			if (imzaBytes[0] == 0x30 && imzaBytes[1] == (byte)0x80) {
				// Indefinite length BER formatinda ciktisi geliyor CMS in
				// Onu sadece o durumda DER e cevirelim (eger boyle degilse nasil olsa hata verir zaten baska bir yerde)
				imzaBytes = convertFromIndefiniteLengthBERToDER(imzaBytes);
			}
			
			// Only the last SignerInfo is examined, so attributes placed on earlier signers are
			// not seen.
			SignerInfo lastSinfo = CMSFabrikasi.extractLastSignerInfoFromCMSSignedData(imzaBytes);
			Attribute attContentTimeStamp = CMSFabrikasi.imzadaSignedAttributeBul(lastSinfo, "1.2.840.113549.1.9.16.2.20");
			if (attContentTimeStamp == null) {
				return null;
			}
			// Only the first value of the attribute is decoded; any further values are ignored.
			Any contentTimestampAttVal = (Any) ((Vector) attContentTimeStamp.getvalues().getValue()).elementAt(0);
			
			ContentTimeStamp cts = new ContentTimeStamp();
			cts.decode(((byte []) contentTimestampAttVal.getValue()));
			
			return cts.getEncoded();
			
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}		
	}
	
	
	public String imzadanProfilNesneTanimlayiciOku(byte [] imzaBytes) {
		try {
			if (imzaBytes[0] == 0x30 && imzaBytes[1] == (byte)0x80) {
				// Indefinite length BER formatinda ciktisi geliyor CMS in
				// Onu sadece o durumda DER e cevirelim (eger boyle degilse nasil olsa hata verir zaten baska bir yerde)
				imzaBytes = convertFromIndefiniteLengthBERToDER(imzaBytes);
			}
			
			SignerInfo lastSinfo = CMSFabrikasi.extractLastSignerInfoFromCMSSignedData(imzaBytes);
			Attribute attSignaturePolicyId = CMSFabrikasi.imzadaSignedAttributeBul(lastSinfo, "1.2.840.113549.1.9.16.2.15");
			if (attSignaturePolicyId == null) {
				return null;
			}
			Any signaturePolicyIdAttVal = (Any) ((Vector) attSignaturePolicyId.getvalues().getValue()).elementAt(0);
			
			SignaturePolicyIdentifier spid = new SignaturePolicyIdentifier();
			spid.decode(((byte []) signaturePolicyIdAttVal.getValue()));

			// The cast assumes an explicit policy id; any other form of the identifier ends in the
			// catch and returns null.
			SignaturePolicyId pid = (SignaturePolicyId) spid.getValue();
			
			return (String)pid.getSigPolicyIdentifier().getValue();
			
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}		
	}
	
	
	/**
	 * Holds the result of the most recent OCSP call on this object; 0 when no revocation was
	 * found.
	 */
	public int sonOCSPSorgusunaGoreIptalNedeniniAl() {
		return ocspSonSorgudaIptalNedeni;
	}

	
	public Date sonOCSPSorgusunaGoreIptalTarihiniAl() {
		return ocspSonSorgudaIptalTarihi;
	}

	
	public int sonOCSPSorgusuHataKodunuAl() {
		return ocspSonSorgudaHataKodu;
	}
	

	/**
	 * Holds the result of the most recent file-based CRL check on this object; 0 when not revoked
	 * or when no reason code was given.
	 */
	public int sonCRLKontroluneGoreIptalNedeniniAl() {
		return crlSonKontroldeIptalNedeni;
	}
	

	public Date sonCRLKontroluneGoreIptalTarihiniAl() {
		return crlSonKontroldeIptalTarihi;
	}


}
