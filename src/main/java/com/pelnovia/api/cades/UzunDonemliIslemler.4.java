package com.pelnovia.api.cades;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.ess.IssuerSerial;
import com.pelnovia.ltes.CRLIdentifier;
import com.pelnovia.ltes.CRLListId;
import com.pelnovia.ltes.CRLValidatedId;
import com.pelnovia.ltes.CompleteCertificateRefs;
import com.pelnovia.ltes.CompleteRevocationRefs;
import com.pelnovia.ltes.CrlOcspRef;
import com.pelnovia.ltes.OcspIdentifier;
import com.pelnovia.ltes.OcspListId;
import com.pelnovia.ltes.OcspResponsesId;
import com.pelnovia.ltes.OtherCertId;
import com.pelnovia.ltes.OtherHash;
import com.pelnovia.ltes.OtherHashAlgAndValue;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.CRLDistributionPoints;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.DistributionPoint;
import com.pelnovia.x509.DistributionPointName;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import java.util.Iterator;
import java.util.Vector;

public class UzunDonemliIslemler {

	/**
	 * ESC olusturma hata kodu
	 */
	private int escHataBilgisi;

	/**
	 * ESC olustururken CRL ve OCSP baglantilari icin zaman asimi (saniye)
	 */
	private int baglantiZamanAsimiSaniyesi;

	/**
	 * ESC icindeki referans ozetleri icin kullanilan ozet algoritmasinin OID degeri
	 * (varsayilan SHA-256)
	 */
	private String referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";

	/**
	 * Zaman damgali imzaya, verilen sertifika zinciri uzerinden sertifika ve iptal
	 * referanslarini ekleyerek ESC yapisini olusturur.
	 * @param zamanDamgaliImza Zaman damgali imza
	 * @param sertifikaByteDizileri Olusturulacak ESC yapisi icinde yer almasi gereken
	 * DER-encoded sertifika dizisi
	 * @return ESC yapisi, hata durumunda null<br>
	 * <table border="1">
	 * <tr>
	 * <td><b>HATA KODU</b></td>
	 * <td><b>ACIKLAMA</b></td>
	 * </tr>
	 * <tr>
	 * <td>50</td>
	 * <td>Herhangi bir hata olmadan ESC olusturuldu</td>
	 * </tr>
	 * <tr>
	 * <td>51</td>
	 * <td>Genel hata, parametrelere tekrar bakin</td>
	 * </tr>
	 * <tr>
	 * <td>52</td>
	 * <td>Imzadan zaman damgasi okunamadi</td>
	 * </tr>
	 * <tr>
	 * <td>53</td>
	 * <td>Sertifika yapilari okunamadi, ya da sirali liste olusturulamadi</td>
	 * </tr>
	 * <tr>
	 * <td>54</td>
	 * <td>OCSP sorgusundan cevap alinamadi</td>
	 * </tr>
	 * <tr>
	 * <td>55</td>
	 * <td>OCSP sorgusundan donen imza gecersiz</td>
	 * </tr>
	 * <tr>
	 * <td>56</td>
	 * <td>Iptal referansi olusturulamadi (CRL alinamadi), tekrar deneyin</td>
	 * </tr>
	 * <tr>
	 * <td>-2</td>
	 * <td>Referans ozet algoritmasi kullanilamiyor</td>
	 * </tr>
	 * 
	 * </table>
	 */
	private byte[] escYapisiOlustur(byte[] zamanDamgaliImza,
			Vector sertifikaByteDizileri) {
		try {
			// Zaman damgali imzadan SignedData yapisini alalim.
			SignedData sd = getSignedDataFromSignature(zamanDamgaliImza);
			if (sd == null) {
				escHataBilgisi = 51; // Genel hata
				return null;
			}
			// Only the first SignerInfo is read and updated.
			Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
			// Imzacidan zaman damgasini okuyalim
			SignerInfo sinfo = (SignerInfo) sinfoVec.elementAt(0);
			java.util.Date tempZamanDamgasi = imzadanZamanDamgasiOku(zamanDamgaliImza);
			if (tempZamanDamgasi == null) {
				this.escHataBilgisi = 52; // Zaman damgasi okunamadi
				return null;
			}
			ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
			// Imzacinin genel anahtar sertifikasini imzadan cikartacagiz.
			byte[] signerCertBytes = ines.imzadanSertifikaAl(zamanDamgaliImza);
			Certificate signerCert = new Certificate();
			signerCert.decode(signerCertBytes);
			// Tum sorgulanabilir sertifikalari Certificate nesneleri seklinde olusturalim
			if (sertifikaByteDizileri.isEmpty()) {
				this.escHataBilgisi = 53; // parametre sertifika vektoru bos!
				return null;
			}
			Vector certsVec = new Vector();
			try {
				Iterator bytesit = sertifikaByteDizileri.iterator();
				while (bytesit.hasNext()) {
					byte[] certBytes = (byte[]) bytesit.next();
					Certificate tempCert = new Certificate();
					tempCert.decode(certBytes);
					certsVec.addElement(tempCert);
				}
			} catch (Exception exc) {
				this.escHataBilgisi = 53; // bir hata olustu sertifikalar diziye eklenirken.
				return null;
			}
			// Sertifikalarin imzacinin kok sertifikasina dogru hiyerarsik dizilimde
			// olmasi gerekiyor.
			Vector sortedIssuersVec = sortCACerts(signerCert, certsVec);
			if (sortedIssuersVec == null) {
				this.escHataBilgisi = 53; // sertifika zinciri siralanamadi
				return null;
			}
			// Iptal sorgusu yapilacak liste: once imzaci sertifikasi, ardindan her biri
			// bir oncekinin yayincisi olan ust sertifikalar.
			Vector certsForRevRefsVec = new Vector();
			certsForRevRefsVec.addElement(signerCert); // imzacinin kendisi
			for (int k = sortedIssuersVec.size() - 1; k >= 0; k--) {
				certsForRevRefsVec.addElement(sortedIssuersVec.elementAt(k));
			}
			// CompleteCertificateRefs icin yayinci sertifikalarin listesi
			Vector reverseSortedIssuersVec = new Vector();
			for (int m = sortedIssuersVec.size() - 1; m >= 0; m--) {
				reverseSortedIssuersVec.addElement(sortedIssuersVec.elementAt(m));
			}
			// Iptal referanslarini tutacak yapiyi hazirlayalim
			CompleteRevocationRefs compRevs = new CompleteRevocationRefs("compRevs");
			CrlOcspRef cor = null;
			// Each certificate is checked against the next entry, which is its issuer, so the last
			// entry (the root) is never queried itself. For example, the list signer, sub-CA, root
			// gives two iterations, producing revocation refs for the signer and the sub-CA only.
			for (int i = 0; i < certsForRevRefsVec.size() - 1; i++) {
				// Her sertifika icin
				Certificate tempCert = (Certificate) certsForRevRefsVec.elementAt(i);
				// Once OCSP sorgusu deneyelim; olmazsa sertifikadaki CRL dagitim
				// noktalarina bakacagiz.
				Vector ocspCevapVec = ocspSorgusuYapTumCevapGetir(tempCert,
						(Certificate) certsForRevRefsVec.elementAt(i + 1), null,
						baglantiZamanAsimiSaniyesi);
				// Element 0 of the returned vector is an Integer status. Only 560 carries the DER
				// OCSP response in element 1; 561 and 562 abort, and any other value falls through
				// to the CRL path.
				int sorguSonuc = ((Integer) ocspCevapVec.elementAt(0)).intValue();
				if (sorguSonuc == 560) {
					byte[] ocspRespBytes = (byte[]) ocspCevapVec.elementAt(1);
					OCSPResponse tResp = new OCSPResponse("tResp");
					tResp.decode(ocspRespBytes);
					BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse(
							"basicOCSPResp");
					basicOCSPResp.decode((byte[]) tResp.getResponseBytes().getResponse()
							.getValue());
					// OCSP cevabinin kimligini (responderId, producedAt) hazirlayalim.
					OcspIdentifier ocspId = new OcspIdentifier("ocspId");
					ocspId.setOcspResponderId(basicOCSPResp.getTbsResponseData()
							.getResponderId());
					ocspId.setProducedAt(basicOCSPResp.getTbsResponseData().getProducedAt());
					ocspId.commitElementUpdate();
					// Eldeki OCSP cevabi icin referans butunlugu degerini hesaplayalim
					byte[] hashOfResp = HashFabrikasi.hashAl(ocspRespBytes,
							this.referansHashAlgoritmasi);
					OctetString hashOcts = new OctetString("hashOcts");
					hashOcts.setValue(hashOfResp);
					OtherHash otHash = new OtherHash("otHash");
					if (this.referansHashAlgoritmasi.equals("SHA_1")) {
						this.escHataBilgisi = -2; // ozet hatasi
						return null;
					}
					// SHA1 degilmis...
					OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
					// Eldeki OtherHashAlg'nin OID degeri
					ObjectID hashObjId = new ObjectID("Hash");
					hashObjId.setValue(this.referansHashAlgoritmasi);
					// Eldeki OtherHashAlg'nin Parametreleri Null
					Null parNull = new Null("Null_par");
					// Null parametresini Any icine koyalim
					Any anyNull = new Any("Any_null");
					anyNull.setValue(parNull);
					// Olusturuldu, bunu AlgorithmIdentifier ile kurulmus bir diziye koyalim
					AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
					hashAlgId.setalgorithm(hashObjId);
					hashAlgId.setparameters(anyNull);
					hashAlgId.commitElementUpdate();
					ohav.setHashAlgorithm(hashAlgId);
					ohav.setHashValue(hashOcts);
					otHash.setHashWithOtherAlg(ohav);
					// CrlOcspRef yapisinin ocspIds OcspListId elemani icin bu identifier
					// vectorunu olusturalim.
					OcspResponsesId ori = new OcspResponsesId("ori");
					ori.setOcspIdentifier(ocspId);
					ori.setOcspRespHash(otHash);
					ori.commitElementUpdate();
					OcspListId olist = new OcspListId("olist");
					olist.addOcspResponsesId(ori);
					cor = new CrlOcspRef("cor");
					cor.setOcspIds(olist);
					cor.commitElementUpdate();
				} // OCSP basarili sorgulama yapma gorevi
				else if (sorguSonuc == 561) {
					// HATA, ESC OLUSTURAMAYIZ
					this.escHataBilgisi = 54; // Sertifikada bir sorun olabilir teyitsiz!
					return null;
				} else if (sorguSonuc == 562) {
					this.escHataBilgisi = 55; // OCSP responder'in cevap imzasi gecersiz
					return null;
				} else {
					// Simdi de, CRL distribution point adresinin varligi incelenmelidir.
					// Bunun ilk adimi extension'larin varligi incelenmeli ve CRLDP
					// extensionu bulunmalidir.
					Extensions exts = tempCert.gettbsCertificate().getextensions();
					// CDP extension ini arayacagiz (OID: 2.5.29.31)
					Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
					if (crldpExt == null) {
						this.escHataBilgisi = 56; // CRLDP getirilemedi (bulunamadi)
						return null;
					} // CDPExt bulundu
					byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
					// Extension degerini CRLDistributionPoints yapisina cozelim
					CRLDistributionPoints crldps = new CRLDistributionPoints();
					crldps.decodeExtVal(crldpBytes);
					// Artik bu yapi icindeki full name URI'leri icinden uygun URL'yi bulabiliriz
					Vector distPointVec = crldps.getDistributionPoints();
					boolean crlFound = false;
					Iterator dpIter = distPointVec.iterator();
					// The outer loop stops once a verified CRL is found. A CRL that fails to
					// verify lets the search continue over the remaining distribution points.
					while (!crlFound && dpIter.hasNext()) {
						DistributionPoint dp = (DistributionPoint) dpIter.next();
						DistributionPointName dpn = dp.getDistributionPointName();
						Vector dpnVec = dpn.getFullName();
						for (int k = 0; k < dpnVec.size(); k++) {
							GeneralName gn = (GeneralName) dpnVec.elementAt(k);
							// Bu GN URI mi?
							if (gn.getURI() != null && gn.getURI().length() > 0) {
								// CRL Adresi bulundu... baglanip getirelim
								String crlAddress = gn.getURI();
								try {
									java.net.URL url = new java.net.URL(crlAddress);
									java.net.URLConnection urlC = url.openConnection();
									// connection timeout ayarlayalim
									if (this.baglantiZamanAsimiSaniyesi > 0) {
										urlC.setConnectTimeout(1000 * this.baglantiZamanAsimiSaniyesi);
										urlC.setReadTimeout(1000 * this.baglantiZamanAsimiSaniyesi);
									}
									java.io.InputStream is = urlC.getInputStream();
									java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
									int oneChar;
									while ((oneChar = is.read()) != -1) {
										baos.write(oneChar);
									}
									is.close();
									baos.close();
									// CRL indirildi
									byte[] crlBytes = baos.toByteArray();
									CertificateList crl = new CertificateList("crl");
									crl.decode(crlBytes);
									// CRL'nin imzasini yayinci sertifikasiyla dogrulayalim
									if (CRLFabrikasi.verifyCRL(crl,
											(Certificate) certsForRevRefsVec.elementAt(i + 1))) {
										crlFound = true;
										// Sertifika CRL'de yoksa referansi olusturalim
										RevokedCertificate revcert = CRLFabrikasi
												.isCertificateInCRL(tempCert, crl);
										// A certificate found in the CRL produces no ref, which
										// leaves cor null and ends the build with code 56.
										if (revcert == null) {
											// ESC: CRLIdentifier({CRLIssuer, CRLIssuedTime})
											// ve CertificateList'in DER kodunun ozeti
											CRLIdentifier crlIdent = new CRLIdentifier(
													"crlIdent");
											crlIdent.setCRLIssuer(crl.gettbsCertList()
													.getissuer());
											crlIdent.setCRLIssuedTime((UTCTime) crl
													.gettbsCertList().getthisUpdate()
													.getValue());
											crlIdent.commitElementUpdate();
											// The hash is taken over the CRL bytes exactly as
											// downloaded, not over a re-encoding of the decoded
											// structure.
											byte[] crlHashBytes = HashFabrikasi.hashAl(
													crlBytes,
													this.referansHashAlgoritmasi);
											OctetString crlHashOcts = new OctetString(
													"crlHashOcts");
											crlHashOcts.setValue(crlHashBytes);
											OtherHash crlOtherHash = new OtherHash(
													"crlOtherHash");
											OtherHashAlgAndValue ohav = new OtherHashAlgAndValue(
													"ohav");
											// Eldeki OtherHashAlg'nin OID degeri
											ObjectID hashObjId = new ObjectID("Hash");
											hashObjId.setValue(this.referansHashAlgoritmasi);
											// Eldeki OtherHashAlg'nin Parametreleri Null
											Null parNull = new Null("Null_par");
											// Null parametresini Any icine koyalim
											Any anyNull = new Any("Any_null");
											anyNull.setValue(parNull);
											// Olusturuldu, bunu AlgorithmIdentifier ile kurulmus
											// bir diziye koyalim
											AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier(
													"Hash");
											hashAlgId.setalgorithm(hashObjId);
											hashAlgId.setparameters(anyNull);
											hashAlgId.commitElementUpdate();
											ohav.setHashAlgorithm(hashAlgId);
											ohav.setHashValue(crlHashOcts);
											crlOtherHash.setHashWithOtherAlg(ohav);
											CRLValidatedId cvid = new CRLValidatedId("cvid");
											cvid.setCRLHash(crlOtherHash);
											cvid.setCRLIdentifier(crlIdent);
											cvid.commitElementUpdate();
											CRLListId cli = new CRLListId("cli");
											cli.addCRLValId(cvid);
											cor = new CrlOcspRef("cor");
											cor.setCrlIds(cli);
											cor.commitElementUpdate();
										} // sertifika iptal edilmemis revcert == null
									} // CRL imzasi geciyor
								} catch (Exception exc) {
									exc.printStackTrace();
								}
							}
						} // CDP nin FullName uri dizisindeki tum elemanlari dolansin
					} // CRLDP ler dolansin
				} // CDP deneme bolumu else
				if (cor == null) {
					this.escHataBilgisi = 56; // iptal referansi olusturulamadi, tekrar deneyin
					return null;
				} else {
					compRevs.addElement(cor);
					// The ref is cleared after being added, so a certificate whose lookup produces
					// nothing is caught by the null check on the next pass instead of reusing the
					// previous certificate's ref.
					cor = null;
				}
			} // SIRALI SERTIFIKA LISTESINDEKILERI DONGU ILE DOLASMA
			// -------------------------------------------------------------------
			// Simdi de, ESC yapisi icine gomecegimiz CompleteCertificateRefs
			// yapisini hesaplayalim: her yayinci sertifika icin ozet ve
			// issuer/serial iceren bir OtherCertId eklenir.
			CompleteCertificateRefs ccrefs = new CompleteCertificateRefs("ccrefs");
			// Certificate refs are written for the issuers only, never for the signer, in the same
			// signer-to-root order as the revocation list.
			Iterator certit = reverseSortedIssuersVec.iterator();
			while (certit.hasNext()) {
				Certificate tempCert = (Certificate) certit.next();
				byte[] tempHash = HashFabrikasi.hashAl(tempCert.getEncoded(),
						this.referansHashAlgoritmasi);
				OtherHash ohash = new OtherHash("ohash");
				OctetString tempHashOcts = new OctetString("tempHashOcts");
				tempHashOcts.setValue(tempHash);
				OtherHashAlgAndValue ohav = new OtherHashAlgAndValue("ohav");
				// Eldeki OtherHashAlg'nin OID degeri
				ObjectID hashObjId = new ObjectID("Hash");
				hashObjId.setValue(this.referansHashAlgoritmasi);
				// Eldeki OtherHashAlg'nin Parametreleri Null
				Null parNull = new Null("Null_par");
				// Null parametresini Any icine koyalim
				Any anyNull = new Any("Any_null");
				anyNull.setValue(parNull);
				// Olusturuldu, bunu AlgorithmIdentifier ile kurulmus bir diziye koyalim
				AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
				hashAlgId.setalgorithm(hashObjId);
				hashAlgId.setparameters(anyNull);
				hashAlgId.commitElementUpdate();
				ohav.setHashAlgorithm(hashAlgId);
				ohav.setHashValue(tempHashOcts);
				ohash.setHashWithOtherAlg(ohav);
				IssuerSerial issSer = new IssuerSerial("issSer");
				GeneralName gnIss = new GeneralName("gnIss");
				// The issuer name is decoded into a separate Name object from the certificate's
				// encoding, instead of placing the certificate's own object into the IssuerSerial.
				Name issuerClone = new Name("issuerClone");
				issuerClone.decode(tempCert.gettbsCertificate().getissuer().getEncoded());
				gnIss.setDirectoryName(issuerClone);
				GeneralNames issGenNames = new GeneralNames("issGenNames");
				issGenNames.addElement(gnIss);
				issSer.setIssuer(issGenNames);
				issSer
						.setSerialNumber(tempCert.gettbsCertificate().getserialNumber());
				issSer.commitElementUpdate();
				OtherCertId oci = new OtherCertId("oci");
				oci.setOtherCertHash(ohash);
				oci.setIssuerSerial(issSer);
				oci.commitElementUpdate();
				ccrefs.addElement(oci);
			}

			// ---------------- ESC yapisi icin iki attribute birakmamiz gerekiyor
			// certificate-refs (1.2.840.113549.1.9.16.2.21)
			Attribute attCertificateRefs = new Attribute("attCertificateRefs");
			AttributeType attTypeCertificateRefs = new AttributeType(
					"attTypeCertificateRefs");
			attTypeCertificateRefs
					.setValue("1.2.840.113549.1.9.16.2.21");
			SetOf attValsCertificateRefs = new SetOf("attValsCertificateRefs",
					new CompleteCertificateRefs("ccrefs"));
			// ccrefs adli SetOf yapisina eldeki ccrefs degerini ekleyelim
			attValsCertificateRefs.addElement(ccrefs);
			attCertificateRefs.settype(attTypeCertificateRefs);
			attCertificateRefs.setvalues(attValsCertificateRefs);
			attCertificateRefs.commitElementUpdate();
			// certificate_refs attribute tamamlandi

			// revocation-refs (1.2.840.113549.1.9.16.2.22)
			Attribute attRevocationRefs = new Attribute("attRevocationRefs");
			AttributeType attTypeRevocationRefs = new AttributeType(
					"attTypeRevocationRefs");
			attTypeRevocationRefs
					.setValue("1.2.840.113549.1.9.16.2.22");

			// The SET holds exactly one CompleteRevocationRefs, with one CrlOcspRef per queried
			// certificate, in chain order from the signer upward.
			SetOf attValsRevocationRefs = new SetOf("attValsRevocationRefs",
					new CompleteRevocationRefs("crevrefs"));
			attValsRevocationRefs.addElement(compRevs);
			attRevocationRefs.settype(attTypeRevocationRefs);
			attRevocationRefs.setvalues(attValsRevocationRefs);
			attRevocationRefs.commitElementUpdate();

			// Imzacinin mevcut imzasiz ozniteliklerini koruyup yeni referans
			// ozniteliklerini ekleyelim.
			UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			Vector existingUnsAttVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			// Unsigned attributes already on the signature are copied first, and the two reference
			// attributes are appended after them.
			if (existingUnsAttVec != null && existingUnsAttVec.size() > 0) {
				for (int i = 0; i < existingUnsAttVec.size(); i++) {
					// bu imzada onceden varolan oznitelikleri ekleyelim
					unsAtt.addElement((Attribute) existingUnsAttVec.elementAt(i));
				}
			}
			unsAtt.addElement(attCertificateRefs);
			unsAtt.addElement(attRevocationRefs);
			sinfo.setUnsignedAttributes(unsAtt);
			sinfo.commitElementUpdate();
			// Guncellenen SignerInfo'yu SignedData yapisina geri koyalim.
			SignerInfos sinfos = new SignerInfos("sinfos");
			sinfos.addElement(sinfo);
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();
			// Artik imza yapimiz hazir, CMS ContentInfo yapisina yerlestirelim
			ContentInfo ciRes = new ContentInfo("ci");
			// CMS SignedData yapisini temsil eden OID
			ObjectID conTypeSignedDataObjId = new ObjectID("signedData",
					"1.2.840.113549.1.7.2");
			ciRes.setcontentType(conTypeSignedDataObjId);
			Any contSignedData = new Any("contSignedData", sd);
			ciRes.setcontent(contSignedData);
			ciRes.commitElementUpdate();
			// Code 50 is set only here, after every step has succeeded. Each earlier exit sets its
			// own code before returning null.
			this.escHataBilgisi = 50;
			return ciRes
					.getEncoded();

		} catch (Exception exc) {
			// Any exception not handled inside, including decode failures of the signer
			// certificate or OCSP response, ends as 51.
			this.escHataBilgisi = 51; // Genel hata, parametrelere tekrar bakin
			return null;
		}

	} // escYapisiOlustur

	/**
	 * Parametre olarak gelen ESC SignedData yapisi uzerinden, icerisindeki
	 * CompleteCertificateRefs OtherCertId dizisinden SHA1Hash alanlarini,
	 * yani referans butunluk degerlerini okur.
	 * 
	 * @param escSD
	 * @return Referans butunluk degerlerini byte dizisi olarak tutan vektor; hic deger
	 * yoksa ya da bir hata olursa null
	 */
	private Vector escYapisindanESHSSertifikaSHA1OzetleriniOku(SignedData escSD) {
		try {
			// Yapi bulunmuyorsa null dondurecegiz
			CompleteCertificateRefs ccrefs = extractCompleteCertRefsFromESC(escSD);
			if (ccrefs == null) {
				return null;
			}
			// Simdi bize lazim olan ozetler icin yeni bir vector olusturalim ve
			// dolduralim
			Vector ozetVec = new Vector();
			Vector certIdsVec = (Vector) ccrefs.getValue();
			Iterator idit = certIdsVec.iterator();
			while (idit.hasNext()) {
				OtherCertId oci = (OtherCertId) idit.next();
				// This reads only the SHA-1 choice of OtherHash. Entries written with another
				// algorithm are skipped when their value is null.
				OctetString sha1Octs = oci.getOtherCertHash().getSha1Hash();
				if (sha1Octs.getValue() != null) {
					ozetVec.addElement((byte[]) sha1Octs.getValue());
				}
			}
			// An empty result is reported as null, not as an empty vector.
			if (ozetVec.size() <= 0) {
				return null;
			} else {
				return ozetVec;
			}
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * ESC yapisi olusturma hata kodunu dondurur.
	 * 
	 * @return int hata kodu:
	 * 50 - ESC yapisi olusturuldu, hata yok;
	 * 51 - ESC'yi olusturmaya calisirken bir hata gerceklesti;
	 * 52 - Imzadan zaman damgasi okunamadi;
	 * 53 - Sertifika yapilari okunamadi, ya da siralanamadi;
	 * 54 - Sertifikayla ilgili bir sorun olabilir, teyidi alinamadi;
	 * 55 - OCSP sorgu cevabindaki imza gecerli degil;
	 * 56 - Iptal referansi olusturulamadi;
	 * -2 - Referans ozet algoritmasi kullanilamiyor
	 */
	private int escOlusturmaHataBilgisiniAl() {
		// This holds the code from the most recent call. It is not reset at the start of a call,
		// but every path through the build sets it before returning.
		return this.escHataBilgisi;
	}

	/**
	 * Parametre olarak gelen ESC SignedData yapisi uzerinden, CompleteRevocationRefs
	 * icindeki CrlOcspRef yapilarinin crlIds alanlarindaki CRLHash SHA1Hash
	 * butunluk degerlerini okur.
	 * 
	 * @param escSD
	 * @return Referans butunluk degerlerini byte dizisi olarak tutan vektor (bos
	 * olabilir); bir hata olursa null
	 */
	private Vector escYapisindanCRLSHA1OzetleriniOku(SignedData escSD) {
		// Yapi bulunmuyorsa null dondurecegiz
		try {
			CompleteRevocationRefs crrefs = extractCompleteRevRefsFromESC(escSD);
			if (crrefs == null) {
				return null;
			}
			Vector resultVec = new Vector();
			Vector crvec = (Vector) crrefs.getValue();
			Iterator crIt = crvec.iterator();
			while (crIt.hasNext()) {
				CrlOcspRef cor = (CrlOcspRef) crIt.next();
				// Only CrlOcspRef entries carrying CRL ids contribute. Each CRLValidatedId adds
				// its SHA-1 hash bytes, and the result may be empty.
				if (cor.getCrlIds().getCRLValIds().size() > 0) {
					Iterator crlIdIt = cor.getCrlIds().getCRLValIds().iterator();
					while (crlIdIt.hasNext()) {
						CRLValidatedId cvid = (CRLValidatedId) crlIdIt.next();
						resultVec.addElement((byte[]) cvid.getCRLHash().getSha1Hash()
								.getValue());
					}
				}
			}
			// Unlike the certificate hash reader, an empty vector is returned here when no CRL
			// hashes exist.
			return resultVec;
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Parametre olarak gelen SignedData nesnesi uzerinden, ESC icerisindeki complete
	 * revocation refs yapisi icindeki CrlOcspRef yapilarini bulacak ve onlarin
	 * icindeki OCSP tanimlayici nesneleri DER encoded halleriyle geri dondurecegiz.
	 * 
	 * @param escSD
	 * @return OCSP cevap tanimlayicilarini DER encoded olarak barindiran bir vector, ya da
	 * null, eger herhangi bir sorun olduysa.
	 */
	private Vector escYapisindanOCSPCevapTanimlayicilariniOku(SignedData escSD) {
		try {
			CompleteRevocationRefs crrefs = extractCompleteRevRefsFromESC(escSD);
			if (crrefs == null) {
				return null;
			}
			Vector resultVec = new Vector();
			Vector crvec = (Vector) crrefs.getValue();
			Iterator crIt = crvec.iterator();
			while (crIt.hasNext()) {
				CrlOcspRef cor = (CrlOcspRef) crIt.next();
				// Only OCSP ids are collected, each added as the DER encoding of its
				// OcspIdentifier (responder id and producedAt).
				if (cor.getOcspIds().getOcspResponsesIds().size() > 0) {
					Iterator ocspIdIt = cor.getOcspIds().getOcspResponsesIds().iterator();
					while (ocspIdIt.hasNext()) {
						OcspIdentifier ident = ((OcspResponsesId) ocspIdIt.next())
								.getOcspIdentifier();
						// OcspIdentifier'in DER kodunu ekleyelim
						resultVec.addElement(ident.getEncoded());
					}
				}
			}
			// The vector may be empty when every ref came from a CRL.
			return resultVec;
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * ESC icinde kullanilacak referans ozetleri icin ozet algoritmasini belirler.<br>
	 * <b>Gecerli olmayan parametrelerde mevcut algoritma degismez.</b>
	 * 
	 * @param algoritmaOID Desteklenen algoritmanin OID degeri (SHA-256, SHA-384, SHA-512)
	 * @return Gecerli bir algoritma secilirse true, yoksa false
	 */
	public boolean referansOzetAlgoritmasiBelirle(String algoritmaOID) {
		// These three OIDs are SHA-256, SHA-384 and SHA-512. Any other value, including a
		// different spelling of the same algorithm, is rejected, and the current choice is kept. A
		// null argument throws.
		if (algoritmaOID
				.equals("2.16.840.1.101.3.4.2.1")
				|| algoritmaOID
						.equals("2.16.840.1.101.3.4.2.2")
				|| algoritmaOID
						.equals("2.16.840.1.101.3.4.2.3")) {
			this.referansHashAlgoritmasi = algoritmaOID;
			// Dogru parametreli olan degistirilir
			return true;
		} else {
			// Aksi takdirde hicbir sey yapmayip false donduruyoruz
			return false;
		}
	}

}
