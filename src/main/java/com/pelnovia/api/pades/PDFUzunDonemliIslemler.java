package com.pelnovia.api.pades;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.CrlClientOnline;
import com.itextpdf.text.pdf.security.LtvTimestamp;
import com.itextpdf.text.pdf.security.LtvVerification;
import com.itextpdf.text.pdf.security.OcspClientBouncyCastle;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;
import com.pelnovia.api.cades.ImzaIslemNesnesi;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.pdfutils.PdfImzaParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * PDF dosyaları için Uzun Dönemli İmza işlemleri. CAdES/PAdES imzasını zaman
 * damgalamak için imzayaZamanDamgasiEkle metodumuz var
 * 
 */
public class PDFUzunDonemliIslemler {

	// iText 5.5 reads the signers' public keys through BouncyCastle, whose provider must be registered.
	static { java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()); }

	public static final int IMZA_GECERLI = 0;
	public static final int IMZA_GECERSIZ = 1;
	public static final int IMZA_SAHIBI_SERTIFIKA_DOGRULANAMADI = 2;
	public static final int IMZA_YAPISI_HATALI = 3;
	public static final int IMZA_DOGRULAMA_ISLEMINDE_HATA_OLUSTU = 4;
	// İmzanın zamanında yapılan doğrulama işleminde geçerli olan imza sahibi
	// sertifikasının geçerlilik süresi
	// şimdiyi kapsamıyor (vade dolmuş),
	// ayrıca doğrulamanın herhangi başka bir ara zamanda da geçerliliğini yitirmiş
	// olabilir
	public static final int IMZA_SAHIBI_SERTIFIKANIN_GECERLILIGI_SONA_ERMIS = 5;
	public static final int IMZA_DOGRULAMADA_DESTEKLENMEYEN_ALGORITMA = 6;

	public static final int IMZA_SAHIBI_SERTIFIKA_ANAHTAR_KULLANIMI_GECERSIZ = 301;
	public static final int IMZA_SAHIBI_SERTIFIKA_NITELIKLI_BELIRTIMI_EKSIK = 302;
	public static final int IMZA_SAHIBI_SERTIFIKA_ILKELERI_EKSIK = 303;
	public static final int IMZA_SAHIBI_SERTIFIKA_ICIN_OCSP_VEYA_CRL_VERISI_BULUNAMADI = 304;

	/**
	 * Sertifika geçerli ise
	 */
	private static final int SERTIFIKA_GECERLI = 400;
	/**
	 * Sertifika zinciri doğrulanamadı
	 */
	private static final int SERTIFIKA_ZINCIRI_DOGRULANAMADI = 401;
	/**
	 * Sertifikanın geçerlilik süresi sona ermiş
	 */
	private static final int SERTIFIKA_GECERLILIK_SURESI_DISINDA = 402;

	/**
	 * Sertifika için OCSP veya CRL verisi bulunamadı
	 */
	private static final int SERTIFIKA_ICIN_OCSP_VEYA_CRL_VERISI_BULUNAMADI = 403;

	/**
	 * Sertifika doğrulama ve kontrolünde yani sertifika zinciri oluşturulurken
	 * hata oluştu
	 */
	private static final int SERTIFIKA_DOGRULAMA_ISLEMINDE_HATA_OLUSTU = 404;

	/**
	 * iptal kontrolünü hem ocsp hem de crl
	 */
	private static final int IPTAL_KONTROLU_OCSP_VE_CRL = 500;

	/**
	 * iptal kontrolünü yalnızca crl
	 */
	private static final int IPTAL_KONTROLU_YALNIZCA_CRL = 501;

	/**
	 * iptal kontrolünü yapma
	 */
	private static final int IPTAL_KONTROLU_YAPMA = 502;

	private byte[] givenPdfBytes;
	private PdfImzaParser pdfImzaParser;
	private int signatureCount;

	private byte[] updatedPdfBytes;

	private int archiveCount;

	private int archiveMinPubKeyLength = 2048;
	private ArrayList archiveBannedHashAlgorithms;
	private int archiveTSCertRemainingDays;

	private int vriBlockCount;

	private int zamanDamgasiHataDetay;

	private Exception lastException;

	private byte[] gecersizHttpRespBytes;

	private String tsReqHashAlgorithm = "2.16.840.1.101.3.4.2.1";

	private boolean altKokleriWebdenIndir = true;

	private boolean DEBUG = false;
	private String debugPath = "";

	public PDFUzunDonemliIslemler() {
		archiveBannedHashAlgorithms = new ArrayList();

		// Debug files are written only when DEBUG is true, into the working directory.
		if (DEBUG) {
			File currentDir = new File("");
			debugPath = currentDir.getAbsolutePath();
		}
	}

	/**
	 * PDF verisini yükleme ve imzaları sayma
	 * 
	 * @return imza sayısı
	 * @param pdfByteDizisi PDF verisi
	 */
	public int pdfYukleImzaSayisiAl(byte[] pdfByteDizisi) {

		this.givenPdfBytes = pdfByteDizisi;

		this.pdfImzaParser = new PdfImzaParser(pdfByteDizisi);

		this.signatureCount = pdfImzaParser.parseSignatures();

		this.vriBlockCount = pdfImzaParser.parseVRIBlocks();

		// Loading resets the working copy, so results from earlier timestamp or validation steps
		// on a previous PDF are dropped.
		this.updatedPdfBytes = pdfByteDizisi;

		return this.signatureCount;
	}

	/**
	 * sertifika zincirindeki üst kökler derinlik analizi sırasında internetten
	 * indirilsin mi?
	 * 
	 * @param tercih true indirilsin
	 */
	public void altKokleriOtomatikIndir(boolean tercih) {
		this.altKokleriWebdenIndir = tercih;
	}

	/**
	 * Zaman damgası isteğinde kullanılacak özet algoritmasının OID'ini belirler
	 * 
	 * @param algorithmOid ör. 2.16.840.1.101.3.4.2.1 = SHA-256 özet
	 *                     algoritması
	 * @return true işlem başarılı
	 */
	public boolean zamanDamgasiIcinOzetAlgoritmasiBelirle(String algorithmOid) {

		try {
			// Only these five OIDs are accepted. Any other value returns false and keeps the
			// previous choice. A null value throws, is caught, and also returns false.
			if (algorithmOid.equals("2.16.840.1.101.3.4.2.4") || algorithmOid.equals("2.16.840.1.101.3.4.2.1")
					|| algorithmOid.equals("2.16.840.1.101.3.4.2.2") || algorithmOid.equals("2.16.840.1.101.3.4.2.3") ||
					algorithmOid.equals("1.0.10118.3.0.55")) {
				this.tsReqHashAlgorithm = algorithmOid;
				return true;
			} else {
				return false;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * İmza doğrulama
	 * 
	 * @param imzaIndeksi
	 * @return imza doğrulama durum kodu
	 */
	public int imzaDogrula(int imzaIndeksi) {

		try {

			ArrayList pk7List = new ArrayList();
			PdfReader reader = new PdfReader(this.givenPdfBytes);
			AcroFields af = reader.getAcroFields();
			List<String> names = af.getSignatureNames();
			if (names == null || names.size() == 0) {
				return IMZA_DOGRULAMA_ISLEMINDE_HATA_OLUSTU;
			}

			for (int i = 0; i < names.size(); i++) {

				String signame = names.get(i);
				PdfPKCS7 pk = af.verifySignature(signame);
				pk7List.add(pk);
			}

			// Every signature field is verified before the index is checked, so an exception from
			// any one field returns 4 even when the requested index is in range.
			if ((imzaIndeksi >= pk7List.size()) || (imzaIndeksi < 0)) {
				return IMZA_DOGRULAMA_ISLEMINDE_HATA_OLUSTU;
			}

			PdfPKCS7 pk7 = (PdfPKCS7) pk7List.get(imzaIndeksi);

			// imzaDogrula returns 0 when the signature verifies, 1 when it does not, and 4 on any
			// error.
			if (pk7.verify() == false) {
				return IMZA_GECERSIZ;
			} else {
				return IMZA_GECERLI;
			}

		} catch (Exception exc) {
			exc.printStackTrace();
			return IMZA_DOGRULAMA_ISLEMINDE_HATA_OLUSTU;
		}

	}

	/**
	 * Doğrudan PDF'ten signer sertifikayı ASN encoded bytes biçiminde alma (veya
	 * null)
	 * 
	 * @param imzaIndeksi
	 * @return sertifika byte dizisi
	 */
	public byte[] imzaSahibiSertifikayiAl(int imzaIndeksi) {
		try {
			// This requires pdfYukleImzaSayisiAl to have run first. Otherwise the count is 0 and
			// every index returns null.
			if ((imzaIndeksi < 0) || (imzaIndeksi >= this.signatureCount)) {
				return null;
			}

			byte[] sdBytes = this.pdfImzaParser.getSignatureBytes(imzaIndeksi);

			ImzaIslemNesnesi ines = new ImzaIslemNesnesi();

			return ines.imzadanSertifikaAl(sdBytes);
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

	}

	/**
	 * Belirtilen imzaya zaman damgası ekleme
	 * 
	 * @param imzaIndeksi    imza indeksi, bulunan ilk imza için 0
	 * @param zdAdres        zaman damgası sunucusu adresi
	 * @param zdKullaniciAdi zaman damgası sunucusu kullanıcı adı
	 * @param zdParola       zaman damgası sunucusu parolası
	 * @return zaman damgası ekleme işlem başarılı ise 30 başarısız ise hata kodu
	 *         döner
	 */
	public int imzayaZamanDamgasiEkle(int imzaIndeksi,

			String zdAdres, String zdKullaniciAdi, String zdParola) {

		String debugStr = "imzayaZamanDamgasiEkle(" + imzaIndeksi + ", " + zdAdres + ") \n";
		String debugTime = Long.toString(new Date().getTime());
		String textDebugFilename = this.debugPath + File.separator + "izde_debug_" + debugTime + ".txt";

		boolean httpSSL = false;

		try {

			// Any address containing "https" anywhere turns on SSL for the timestamp request.
			if (zdAdres.contains("https")) {
				httpSSL = true;
			}

			byte[] zdImzaBytes;

			debugStr += "imza toplam sayisi = " + Integer.toString(this.signatureCount) + " \n";

			// The range is checked against the count from the last pdfYukleImzaSayisiAl call. An
			// out-of-range index sets detail 31 and returns 34, while the other failures below
			// return 33.
			if ((imzaIndeksi < 0) || (imzaIndeksi >= this.signatureCount)) {
				zamanDamgasiHataDetay = 31;
				return 34;
			}

			byte[] sdBytes = this.pdfImzaParser.getSignatureBytes(imzaIndeksi);

			String sdDebugFilename = this.debugPath + File.separator + "sd_debug_" + debugTime + ".asn";

			if (DEBUG) {
				this.saveFile(sdDebugFilename, sdBytes);
			}

			UzunDonemliIslemler udi = new UzunDonemliIslemler();

			// The OID chosen through zamanDamgasiIcinOzetAlgoritmasiBelirle is passed on to the
			// request, with SHA-256 as the default.
			udi.zamanDamgasiOzetAlgoritmasiBelirle(tsReqHashAlgorithm);

			zdImzaBytes = udi.imzayaZamanDamgasiEkle(sdBytes, zdAdres, httpSSL, false, -1, zdKullaniciAdi, zdParola);

			// A null result means the timestamp step failed, and the inner status code is returned
			// unchanged to the caller.
			if (zdImzaBytes == null) {
				// bir hata oluştu
				debugStr += "zdImzaBytes null, hata kodu = " + udi.zamanDamgasiOlusturmaBasariDurumunuAl() + " \n";
				debugStr += "ZamanDamgasiSunucusundanDonenHata = " + udi.zamanDamgasiSunucusundanDonenHatayiAl()
						+ " \n";

				if (DEBUG) {
					this.saveFile(textDebugFilename, debugStr.getBytes("UTF-8"));
				}

				return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
			}

			// An updateRes of 0 means success. -2 keeps the parser's exception with detail 32, and
			// any other nonzero value gives detail 33. Both failure paths return 33.
			int updateRes = this.pdfImzaParser.updateSignatureBytes(imzaIndeksi, zdImzaBytes);

			if (updateRes == 0) {
				debugStr += "Update OK \n";

				if (DEBUG) {
					this.saveFile(textDebugFilename, debugStr.getBytes("UTF-8"));
				}

				// Only updatedPdfBytes takes the timestamped signature; givenPdfBytes keeps the
				// loaded bytes, so imzaDogrula still reads the PDF as it was loaded.
				this.updatedPdfBytes = this.pdfImzaParser.getUpdatedPDFBytes();
				this.pdfImzaParser.parseSignatures();
				return 30;
			} else {
				if (updateRes == -2) {
					lastException = pdfImzaParser.sonExceptionAl();
					zamanDamgasiHataDetay = 32;
				} else {
					zamanDamgasiHataDetay = 33;
				}
			}

			debugStr += "Update fail = " + updateRes + "\n";

			if (DEBUG) {
				this.saveFile(textDebugFilename, debugStr.getBytes("UTF-8"));
			}

			return 33;

		} catch (Exception exc) {
			exc.printStackTrace();
			debugStr += exc.getMessage() + "\n";

			try {

				if (DEBUG) {
					this.saveFile(textDebugFilename, debugStr.getBytes("UTF-8"));
				}
			} catch (Exception UnsupportedEncException) {

			}

			// Any exception ends with detail 34 and return code 33, and the exception is kept for
			// sonExceptionAl.
			zamanDamgasiHataDetay = 34;
			lastException = exc;
			return 33;
		}
	}

	/**
	 * Zaman damgasında ara oluşan hata varsa detay hata kodu
	 * 
	 * @return hata kodu
	 */
	public int zamanDamgasiIstemciHataDetayAl() {
		return zamanDamgasiHataDetay;
	}

	/**
	 * Son exception
	 * 
	 * @return son oluşan exception
	 */
	public Exception sonExceptionAl() {
		return lastException;
	}

	/**
	 * Zaman damgası alınırken ek bilgi olarak sunucudan hatalı HTTP cevabı
	 * dönmüşse HTTP cevap byte dizisi
	 * 
	 * @return HTTP cevap byte dizisi
	 */
	public byte[] zamanDamgasiHataHttpCevabiAl() {
		return gecersizHttpRespBytes;
	}

	/**
	 * Bütün imzalara doğrulama verisi (OCSP/CRL) ekler
	 * 
	 * @return işlem başarılı ise true
	 */
	public boolean imzalaraDogrulamaVerisiEkle() {
		try {

			PdfReader reader = new PdfReader(this.updatedPdfBytes);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			// Append mode writes an incremental update, so the bytes covered by existing
			// signatures stay untouched and those signatures stay verifiable. '\0' keeps the PDF
			// version.
			PdfStamper stp = new PdfStamper(reader, outStream, '\0', true);

			LtvVerification v = stp.getLtvVerification();
			AcroFields af = stp.getAcroFields();
			System.out.println("Imza sayisi = " + af.getSignatureNames().size());
			int i = 0;

			String sigName;
			Iterator sigNamesIter = af.getSignatureNames().iterator();

			while (sigNamesIter.hasNext()) {
				sigName = (String) sigNamesIter.next();
				System.out.println("Processing " + sigName);

				// For each signature, OCSP is tried for the whole chain with CRL as fallback, and
				// the certificates are embedded in the document.
				v.addVerification(sigName, new OcspClientBouncyCastle(), new CrlClientOnline(),
						LtvVerification.CertificateOption.WHOLE_CHAIN, LtvVerification.Level.OCSP_OPTIONAL_CRL,
						LtvVerification.CertificateInclusion.YES);

				i++;
			}

			stp.close();

			// The buffer is read only after close, because close is what writes the incremental
			// section.
			this.updatedPdfBytes = outStream.toByteArray();
			// The parser is rebuilt so that later signature lookups and archive counts read the
			// new bytes.
			this.pdfImzaParser = new PdfImzaParser(this.updatedPdfBytes);
			this.pdfImzaParser.parseSignatures();

			return true;

		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Yalnızca son imzaya doğrulama verisi (OCSP/CRL) ekler
	 * 
	 * @return işlem başarılı ise true
	 */
	public boolean sonImzayaDogrulamaVerisiEkle() {
		try {

			PdfReader reader = new PdfReader(this.updatedPdfBytes);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			PdfStamper stp = new PdfStamper(reader, outStream, '\0', true);

			LtvVerification v = stp.getLtvVerification();
			AcroFields af = stp.getAcroFields();
			System.out.println("Imza sayisi = " + af.getSignatureNames().size());

			// This takes the last entry in getSignatureNames order. With no signatures, the index
			// is -1, the call throws, and the method returns false.
			String sigName = af.getSignatureNames().get(af.getSignatureNames().size() - 1);

			System.out.println("Processing " + sigName);
			PdfPKCS7 pk = af.verifySignature(sigName);
			X509Certificate signerCert = pk.getSigningCertificate();
			System.out.println("Signing cert serial = " + signerCert.getSerialNumber().toString());

			v.addVerification(sigName, new OcspClientBouncyCastle(), new CrlClientOnline(),
					LtvVerification.CertificateOption.WHOLE_CHAIN, LtvVerification.Level.OCSP_OPTIONAL_CRL,
					LtvVerification.CertificateInclusion.YES);

			stp.close();

			this.updatedPdfBytes = outStream.toByteArray();
			this.pdfImzaParser = new PdfImzaParser(this.updatedPdfBytes);
			this.pdfImzaParser.parseSignatures();

			return true;

		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Belgeye arşiv zaman damgası ekler
	 * 
	 * @param zdAdres
	 * @param zdKullaniciAdi
	 * @param zdParola
	 * @return ARSIV zaman damgası ekleme işlemi başarılı ise true
	 */
	public boolean arsivZamanDamgasiEkle(String zdAdres, String zdKullaniciAdi, String zdParola) {
		try {

			PdfReader reader = new PdfReader(this.updatedPdfBytes);

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			// A null temp file keeps the signing buffer in memory. Append mode preserves the
			// earlier signatures and validation data.
			PdfStamper stp = PdfStamper.createSignature(reader, outStream, '\0', null, true);

			PdfSignatureAppearance sap;
			sap = stp.getSignatureAppearance();

			// 6500 is the byte size reserved for the timestamp token. The hash here is fixed at
			// sha256 and does not follow tsReqHashAlgorithm.
			TSAClientBouncyCastle tsa = new TSAClientBouncyCastle(zdAdres, zdKullaniciAdi, zdParola, 6500, "sha256");

			// A null field name leaves the naming of the document timestamp field to iText.
			LtvTimestamp.timestamp(sap, tsa, null);

			this.updatedPdfBytes = outStream.toByteArray();
			this.pdfImzaParser = new PdfImzaParser(this.updatedPdfBytes);
			this.pdfImzaParser.parseSignatures();

			return true;

		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Zaman tamgalama işlemini tamamladıktan sonraki güncellenmiş PDF byte dizisi
	 * alma (veya hiç güncelleme yapılmamış ise PDF'in orjinal byte dizisi)
	 * 
	 * @return PDF byte dizisi
	 */
	public byte[] islenmisPdfByteDizisiAl() {
		return this.updatedPdfBytes;
	}

	/**
	 * Bulunan arşiv zaman damgası sayısını döner
	 * 
	 * @return arşiv zaman damgası sayısı
	 */
	public int arsivZamanDamgasiSayisiAl() {
		// The count is parsed again on every call, so it reflects the last bytes the parser was
		// built from.
		archiveCount = this.pdfImzaParser.parseArchiveTimestamps();
		return this.archiveCount;
	}

	/**
	 * Write errors are printed and swallowed, so debug output never interrupts the caller.
	 */
	private void saveFile(String filename, byte[] content) {

		try {

			FileOutputStream fos = new FileOutputStream(filename);

			fos.write(content);

			fos.close();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

}
