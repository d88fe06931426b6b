package com.pelnovia.api.xades;

import com.pelnovia.api.SertifikaZincirIslemleri;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.api.ZincirKontrolSonucu;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import java.util.Date;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUzunDonemliIslemler {

	// Zaman Damgasi Durum Kontrolu. Possible values are as
	// follows: (default is 3)
	// 2 : Zaman damgasi Online OCSP + CRL kontrolu yapar
	// 3 : Zaman damgasi Offline CRL + OCSP kontrolu yapar
	// diger degerler : Zaman damgasi CRL + OCSP kontrolu yapmaz
	private int zdDurumKontrolu = 3;

	// Zaman Damgasi ile ilgili kok sertifikalar
	private Vector kokSertifikalar;

	// Uzun Donemli islemler, Zaman damgasi kontrolleri icin kullanilacak
	// sinif
	private com.pelnovia.api.cades.UzunDonemliIslemler udi;

	// Sertifika zincirinin dogrulamasi icin OCSP sorgusu yapmak icin
	// kullanilacak hash
	// algoritmasi. (Degeri:2.16.840.1.101.3.4.2.1 => SHA-256)
	private String ocspHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";

	// Sertifika zincirinin durum kontrolu icin yapilan islemlerde hata
	// olusursa, hata hakkinda loglama metni
	private String zincirDogrulamaInfo;

	// Sertifika zincirinin durum kontrolu icin yapilan islemlerde hata
	// olusursa, hata kodu
	private int zincirDogrulamaHataKodu;

	/**
	 * Verilen imzanin icindeki zaman damgasini dogrular
	 * 
	 * @param xmldoc
	 *            imzali XML belgesi
	 * @param imzaElem
	 *            imza elemani
	 * 
	 * @return zaman damgasi dogrulama sonucu veya hata kodu
	 */
	public int imzadakiZamanDamgasiniDogrula(Document xmldoc, Element imzaElem) {

		try {

			Base64 b64 = new Base64();

			String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");

			Element sigTS = (Element) xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp")
					.item(0);

			if (sigTS == null) {
				// basarisiz: Imzada Zaman damgasi yok
				return 704;
			}

			Element canonMethodTS = XMLFabrikasi.getChildByName(sigTS, dsigPrefix + "CanonicalizationMethod");

			Element encapsulatedTS = XMLFabrikasi.getChildByName(sigTS, xadesPrefix + "EncapsulatedTimeStamp");

			if (encapsulatedTS == null) {
				// basarisiz: Imzada Zaman damgasi yok
				return 709;
			}

			// Zaman Damgasi
			byte[] zdBytes = b64.decode(encapsulatedTS.getTextContent());

			Node ndSignatureValue = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignatureValue");

			if (ndSignatureValue == null) {
				// basarisiz: Imzada SignatureValue yok
				return 704;
			}

			String canonicalizationMethodAlgorithm = ((Element) xmldoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
					"CanonicalizationMethod").item(0)).getAttribute("Algorithm");

			if (canonMethodTS != null) {
				canonicalizationMethodAlgorithm = canonMethodTS.getAttribute("Algorithm");
			}

			byte[] canonXmlBytes = XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, canonicalizationMethodAlgorithm);

			// ****** Zaman damgasini dogrula ******

			// Zaman Damgasi Sertifikasi
			Certificate tsCert = new Certificate("tsCert");
			tsCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));

			UzunDonemliIslemler udiTS = new UzunDonemliIslemler();

			Date tsDate = udiTS.zamanDamgasiZamaniOku(zdBytes);

			// Zaman Damgasi ile ilgili Sertifikalar
			Vector certVec = new Vector();

			// Zaman Damgasi ile ilgili CRL'ler
			Vector crlVec = new Vector();

			// Zaman Damgasi ile ilgili OCSP'ler
			Vector ocspVals = new Vector();

			if (zdDurumKontrolu == 3) { // 3: Zaman damgasini offline ocsp ve crl ile dogrula

				// Once Validation Dataya bakiyoruz sonra Unsigned Propertylere,
				// URI'si hataliysa hata donuyoruz
				Element tsValData = (Element) xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#",
						"TimeStampValidationData").item(0);

				if (!tsValData.getAttribute("URI").equals("#" + sigTS.getAttribute("Id"))) {
					// Hatali URI
					return 706;
				}

				Element certVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix + "CertificateValues");

				for (Object o : XMLFabrikasi.getChildrenByName(certVals, xadesPrefix + "EncapsulatedX509Certificate")) {

					Certificate cert = new Certificate("shsCert");
					cert.decode(b64.decode(((Element) o).getTextContent()));
					certVec.add(cert);

				}

				Element revVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix + "RevocationValues");

				// CrlValues
				Element crlVals = XMLFabrikasi.getChildByName(revVals, xadesPrefix + "CRLValues");

				if (crlVals != null) { // CRL'ler varsa

					for (Object o : XMLFabrikasi.getChildrenByName(crlVals, xadesPrefix + "EncapsulatedCRLValue")) {

						CertificateList crl = new CertificateList();
						crl.decode(b64.decode(((Element) o).getTextContent()));
						crlVec.add(crl);

					}

				}

				// ocspValues
				for (Object o : XMLFabrikasi.getChildrenByName(revVals, xadesPrefix + "OCSPValues")) {

					for (Object j : XMLFabrikasi.getChildrenByName((Element) o, xadesPrefix + "EncapsulatedOCSPValue")) {

						OCSPResponse resp = new OCSPResponse();
						resp.decode(b64.decode(((Element) j).getTextContent()));
						ocspVals.add(resp);

					}
				}

				// *** Once Validation Dataya (imzada veya Unsigned propertylerde
				// iki yerde de olabilir) baktik. Simdi unsignedPropertylere
				// bakalim

				Element unsignedProperties = (Element) tsValData.getParentNode();

				Element certVals2 = XMLFabrikasi.getChildByName(unsignedProperties, xadesPrefix + "CertificateValues");

				if (certVals2 != null) { // VARSA

					for (Object o : XMLFabrikasi.getChildrenByName(certVals2, xadesPrefix + "EncapsulatedX509Certificate")) {

						Certificate cert = new Certificate("shsCert");
						cert.decode(b64.decode(((Element) o).getTextContent()));
						certVec.add(cert);

					}

				}

				Element revVals2 = XMLFabrikasi.getChildByName(unsignedProperties, xadesPrefix + "RevocationValues");

				if (revVals2 != null) { // VARSA

					// CrlValues
					Element crlVals2 = XMLFabrikasi.getChildByName(revVals2, xadesPrefix + "CRLValues");

					if (crlVals2 != null) { // CRL'ler varsa

						for (Object o : XMLFabrikasi.getChildrenByName(crlVals2, xadesPrefix + "EncapsulatedCRLValue")) {

							CertificateList crl = new CertificateList();
							crl.decode(b64.decode(((Element) o).getTextContent()));
							crlVec.add(crl);

						}

					}

					// ocspValues
					for (Object o : XMLFabrikasi.getChildrenByName(revVals2, xadesPrefix + "OCSPValues")) {

						for (Object j : XMLFabrikasi.getChildrenByName((Element) o, xadesPrefix + "EncapsulatedOCSPValue")) {

							OCSPResponse resp = new OCSPResponse();
							resp.decode(b64.decode(((Element) j).getTextContent()));
							ocspVals.add(resp);

						}
					}

				}

				// Simdi Sertifikalar ve CRL'leri kendi aralarinda eslesiyor
				// mu, simdi bakiyoruz
				for (Object o : crlVec) { // tek tek CRL'leri geziyoruz

					CertificateList crl = (CertificateList) o;
					boolean crlVerified = false;
					for (int i = 0; i < certVec.size(); i++) {
						Certificate cert = (Certificate) certVec.get(i);
						if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getsubject())
								&& CRLFabrikasi.verifyCRL(crl, cert) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {

							// Bu sertifikadan yayinlanan CRL geçerli
							crlVerified = true;
							break;
						}
					}
					if (!crlVerified) { // bu crl hicbir sertifika tarafindan
										// imzalanmamis
						return 719;
					}

				}

				Vector hierVec = getHierarchyFromSet(tsCert, certVec);

				if (hierVec == null || hierVec.isEmpty()) {
					return 710;
				}

				// Simdi OCSP'leri tek tek geziyoruz

				for (Object o : ocspVals) {

					OCSPResponse ocsp = (OCSPResponse) o;
					boolean ocspVerified = false;
					byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
					BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
					basicOCSPResponse.decode(basicOcspRespBytes);

					Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();

					for (int i = 0; i < hierVec.size(); i++) {// Zincirdeki
																// sertifikalari
																// geziyoruz

						Certificate cert = (Certificate) hierVec.get(i);

						if (550 == OCSPFabrikasi.verifyBasicOCSPResponse(basicOCSPResponse)
								&& (producedAt.after(tsDate))) {

							// geçerli basic ocsp response bulundu
							ocspVerified = true;
							break;
						}

					}

					if (!ocspVerified) {
						return 712;
					}
				}

				// Son olarak, ilk sertifika (Zaman Damgasi sertifikasi) dahil,
				// kok disindaki tum sertifikalar uygun CRL veya OCSP ile kontrol ediliyor

				for (int i = 0; i < hierVec.size() - 1; i++) { // kok
																// sertifikayi
																// almiyoruz
					boolean crlVerified = false;
					boolean certNotInCrl = false;
					boolean crlForCertFound = false;

					Certificate cert = (Certificate) hierVec.get(i);

					// iliskili CRL geziliyor
					for (Object o : crlVec) {

						CertificateList crl = (CertificateList) o;

						if (!crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getissuer())) {
							continue;
						}

						crlForCertFound = true;

						if (!CRLFabrikasi.verifyCRL(crl, (Certificate) hierVec.get(i + 1))
								|| !CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {

							// imzalayan sertifikadan yayinlanan CRL gecerli
							// degil
							continue;
						}

						crlVerified = true;

						if (CRLFabrikasi.isCertificateInCRL(cert, crl) == null) {
							// sertifika bu CRL'de yok
							certNotInCrl = true;
							break;
						}

					}

					if (crlForCertFound && !crlVerified) { // bu sertifikayla
															// ilgili yayinlanmis
															// crl var ama gecerli
															// degil
						return 719;
					}

					if (!certNotInCrl) {

						boolean certValid = false;
						boolean respForCertFound = false;

						for (Object o : ocspVals) {

							OCSPResponse ocsp = (OCSPResponse) o;
							byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
							BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
							basicOCSPResponse.decode(basicOcspRespBytes);

							int ocspResult = OCSPFabrikasi.isCertificateValid(basicOCSPResponse, cert);

							if (ocspResult == 560) {

								// geçerli ocsp response bulundu
								respForCertFound = true;
								certValid = true;
								break;

							} else if (ocspResult == 561 || ocspResult == 562) {

								certValid = false;
								respForCertFound = true;
								break;

							} else {// cert not found
								certValid = false;
								respForCertFound = false;
							}

						}

						if (!respForCertFound) {// Sertifika icin ocsp response yok
							return 713;
						}

						if (!certValid) {
							return 710;
						}

					}

				}

			} else if (zdDurumKontrolu == 2) { // 2: Zaman damgasini online ocsp ve crl ile dogrula

				// Kullanici tarafindan set edilmis yuklu sertifikalar
				certVec = kokSertifikalar;

				int certDurumSonuc = zdCevrimiciSertifikaDurumKontrolu(tsCert, tsDate);

				if (certDurumSonuc != 725) {
					// zincir uygun degil
					return certDurumSonuc;
				}

			} else { // diger degerler: ZD durum kontrolu yapma
				certVec = kokSertifikalar;
			}

			Vector hierVec = getHierarchyFromSet(tsCert, certVec);

			if (hierVec == null || hierVec.isEmpty()) {
				return 710;
			}

			boolean kokCertFound = false;

			byte[] kokCertBytes = ((Certificate) hierVec.get(hierVec.size() - 1)).getEncoded();

			// in-built cert list da olmali
			for (Object o : kokSertifikalar) {
				Certificate cert = (Certificate) o;
				if (areByteArraysEqual(kokCertBytes, cert.getEncoded())) {
					kokCertFound = true;
					break;
				}
			}

			if (!kokCertFound) {
				return 710;
			}

			for (Object o : certVec) {
				Certificate cert = (Certificate) o;
				udiTS.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(cert.getEncoded());
			}

			int res = udiTS.zamanDamgasiDogrula(canonXmlBytes, zdBytes);

			return res;

		} catch (Exception ex) {

			ex.printStackTrace();
			return 12;// basarisiz
		}

	}

	/**
	 * Bu metot ile zaman damgasi sertifikasinin zinciri, OCSP ve CRL uzerinden
	 * kontrol edilir.
	 * CRL ve OCSP uzerinden durum kontrolu icin hata alinan durumlarda log bilgisi
	 * ve hata kodu uygulama icerisindeki
	 * standart degiskenler uzerinden set edilir.
	 * 
	 * @param tsCert
	 *            Durum kontrolu yapilacak zaman damgasi sertifikasi
	 * @param referansZaman
	 *            Durum kontrolunun yapilacagi zaman
	 * 
	 * @return basari degeri 725 ise basarili durumda, basarisiz durumlarda hata
	 *         kodu dondurur.
	 */
	private int zdCevrimiciSertifikaDurumKontrolu(Certificate tsCert, Date referansZaman) {

		SertifikaZincirIslemleri szi = new SertifikaZincirIslemleri();
		ZincirKontrolSonucu zks = szi.zincirDogrulaVeOlustur(tsCert, kokSertifikalar);

		// durum kontrolu yapmak icin sertifika zincirini dogru kurabildimi
		if (zks.dogrulamaSonucuAl() != 0) {
			// sertifika zinciri gecerli degil
			zincirDogrulamaInfo = zks.dogrulamaSonucMesajiAl();
			zincirDogrulamaHataKodu = zks.dogrulamaSonucuAl();
			return 710;
		}

		// sertifika zinciri dogru bir sekilde kuruldu, durum kontrolu
		// yapilacak
		Vector sonDogrulamaZincir = zks.kokleBaslayanZincirAl();
		// OCSP ve CRL'i kontrol icin olusturalim
		OCSPFabrikasi ocspIslem = new OCSPFabrikasi();

		// kok sertifikalari OCSP islemleri icin yukleyelim
		OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);

		ocspIslem.setCevapSertifikasiCevrimiciKontrol(true); // cevap sertifikasi cevrimici kontrol edilsin

		// zincir kokle basliyor; sertifikalar sondan (zaman damgasi
		// sertifikasi) koke dogru kontrol ediliyor
		for (int i = sonDogrulamaZincir.size() - 1; i >= 0; i--) {
			int ocspSonuc = 553;

			if (i > 0) {
				// sertifika, zincirde kendisinden onceki (veren) sertifika ile
				// kontrol ediliyor
				ocspSonuc = ocspIslem.sertifikaOCSPSorgusuYap((Certificate) sonDogrulamaZincir.get(i),
						(Certificate) sonDogrulamaZincir.get(i - 1), ocspHashAlgoritmasi, referansZaman);

			} else {	// Kok sertifika kendisi ile kontrol ediliyor
				ocspSonuc = ocspIslem.sertifikaOCSPSorgusuYap((Certificate) sonDogrulamaZincir.get(i),
						(Certificate) sonDogrulamaZincir.get(i), ocspHashAlgoritmasi, referansZaman);
			}

			if (ocspSonuc != 553 && ocspSonuc != 554) {

				if (ocspSonuc != 560) {
					// hata ocsp
					zincirDogrulamaHataKodu = ocspSonuc;

					zincirDogrulamaInfo = UDIKodlari.getMessageForRevocationCheckResult(ocspSonuc,
							(Certificate) sonDogrulamaZincir.get(i), null);

					return 702;
				}

			} else {

				CRLFabrikasi crlIslemleri = new CRLFabrikasi();
				// OCSP sorgusu sonuc vermediyse CRL kontrolu yapiliyor

				int crlSonuc;

				if (i > 0) {
					crlSonuc = crlIslemleri.sertifikaCrlKontroluYap((Certificate) sonDogrulamaZincir.get(i),
							(Certificate) sonDogrulamaZincir.get(i - 1), referansZaman);
				} else {
					crlSonuc = crlIslemleri.sertifikaCrlKontroluYap((Certificate) sonDogrulamaZincir.get(i),
							(Certificate) sonDogrulamaZincir.get(i), referansZaman);
				}

				if (crlSonuc == 266 || (crlSonuc == 272 && i == 0)) {
					// crl sorgusu ile sertifikanin iptal edilmedigi bulundu,
					// zinciri dogrulamaya devam edebiliriz
				} else {
					// hata crl
					zincirDogrulamaHataKodu = crlSonuc;

					// CRL hata uretti, hata mesaji aliniyor
					zincirDogrulamaInfo = UDIKodlari.getMessageForRevocationCheckResult(crlSonuc,
							(Certificate) sonDogrulamaZincir.get(i), null);

					return 702;
				}
			}
		}

		// tum sertifikalar durum kontrolunu gecti
		return 725;
	}

	/**
	 * Verilen imzadaki zaman damgasinin bilgisini dondurur.
	 * 
	 * @param xmldoc
	 *            imzali XML belgesi
	 * @param imzaElem
	 *            imza elemani
	 * 
	 * @return basariyla zaman damgasindaki zaman bilgisi alinir, aksi takdirde
	 *         null dondurur.
	 */
	public Date imzadakiZamanDamgasiniOku(Document xmldoc, Element imzaElem) {
		Base64 b64 = new Base64();
		NodeList nl = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
		if (nl.getLength() == 0) {
			// basarisiz: Imzada Zaman damgasi yok
			return null;
		}

		byte[] zdBytes = b64.decode(nl.item(0).getTextContent());

		return udi.zamanDamgasiZamaniOku(zdBytes);

	}

}
