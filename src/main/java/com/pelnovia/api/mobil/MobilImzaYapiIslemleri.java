package com.pelnovia.api.mobil;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.pkcs7.CertificateSerialNumber;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.ImzaFabrikasi;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;

import java.util.Date;
import java.util.Vector;

/**
 * Mobil imza servislerinde kullanılabilecek CMS tabanlı yapılar için yordamlar.
 * Bu sınıf kullanılarak mobil TS muhataplarına imzalama sürecinde ihtiyaç
 * olabilecek imzaya hazırlık ve geriye dönük işlemler yapılabilmektedir.
 */

public class MobilImzaYapiIslemleri {

	/**
	 * SHA-1 özet algoritması OID'i
	 */
	public static final String SHA_1 = "1.3.14.3.2.26";

	/**
	 * SHA-224 özet algoritması OID'i
	 */
	public static final String SHA_224 = "2.16.840.1.101.3.4.2.4";

	/**
	 * SHA-256 özet algoritması OID'i
	 */
	public static final String SHA_256 = "2.16.840.1.101.3.4.2.1";

	/**
	 * SHA-384 özet algoritması OID'i
	 */
	public static final String SHA_384 = "2.16.840.1.101.3.4.2.2";

	/**
	 * SHA-512 özet algoritması OID'i
	 */
	public static final String SHA_512 = "2.16.840.1.101.3.4.2.3";

	private Exception sonException;

	private boolean seriImza = false;

	/**
	 * CMS tabanlı imzada imzalı özellikler (SignedAttributes) yapısını
	 * oluşturan yordam. İmzalanacak verinin özeti alınır ve sertifika ile
	 * birlikte imzalı özellikler yapısına konur. Çıktı, yapının kodlanmış
	 * byte dizisidir; hata halinde null döner ve hata sonExceptionAl() ile
	 * alınabilir.
	 * 
	 * @param imzalanacakVeri
	 * @param ozetAlgoritmasi
	 * @param sertifikaByteDizisi
	 */
	public byte[] imzaliOzelliklerYapisiOlustur(byte[] imzalanacakVeri,
			String ozetAlgoritmasi, byte[] sertifikaByteDizisi) {
		try {
			// Only the hash of the data enters the signed attributes, as the message digest. The
			// data itself is not kept.
			byte[] dtbsHash = HashFabrikasi.hashAl(imzalanacakVeri,
					ozetAlgoritmasi);
			Certificate cert = new Certificate("cert");
			cert.decode(sertifikaByteDizisi);
			// The signing time is taken from the current clock, so two calls on the same input
			// produce different bytes. The exact output must be signed and then passed unchanged
			// to imzaYapisiOlustur.
			SignedAttributes signedAtts = CMSFabrikasi
					.signedAttributesOlustur(false, ozetAlgoritmasi, dtbsHash,
							cert, null, null, null, null, false, null, null,
							null, null, null, null, new Date());
			return signedAtts.getEncoded();
		} catch (Exception exc) {
			sonException = exc;
			return null;
		}
	}

	/**
	 * CMS tabanlı imzada imzalı özellikler (SignedAttributes) yapısını
	 * oluşturan yordam. Bu sürüm sertifika verisini byte dizisi yerine
	 * sertifika özeti (base64), seri numarası (ondalık) ve yayıncı DN'i
	 * (base64) şeklinde kabul etmektedir. Hata halinde null döner ve hata
	 * sonExceptionAl() ile alınabilir.
	 * 
	 * @param imzalanacakVeri
	 * @param ozetAlgoritmasi
	 * @param certHashBase64
	 * @param certSerialDecimal
	 * @param certIssuerDNBase64
	 */
	public byte[] imzaliOzelliklerYapisiOlustur(byte[] imzalanacakVeri,
			String ozetAlgoritmasi, String certHashBase64,
			String certSerialDecimal, String certIssuerDNBase64) {
		try {
			byte[] dtbsHash = HashFabrikasi.hashAl(imzalanacakVeri,
					ozetAlgoritmasi);
			Base64 b64 = new Base64();
			byte[] issuerDnBytes = b64.decode(certIssuerDNBase64);
			byte[] certHashBytes = b64.decode(certHashBase64);

			// The digest algorithm is reused for the certificate hash, so certHashBase64 must be a
			// hash of the certificate computed with ozetAlgoritmasi.
			SignedAttributes signedAtts = CMSFabrikasi
					.signedAttributesOlustur(false, ozetAlgoritmasi, dtbsHash,
							issuerDnBytes, certSerialDecimal, ozetAlgoritmasi,
							certHashBytes, null, null, null, false, null, null,
							null, null, null, null, new Date());
			return signedAtts.getEncoded();
		} catch (Exception exc) {
			sonException = exc;
			return null;
		}
	}

	/**
	 * CMS tabanlı SignedData imza yapısı oluşturan yordam.
	 * 
	 * @param imzalananVeri
	 * @param ozetAlgoritmasi
	 * @param sertifikaByteDizisi
	 * @param imzaliOzellikler
	 * @param imzaSonucDegeri
	 */
	public byte[] imzaYapisiOlustur(byte[] imzalananVeri,
			String ozetAlgoritmasi, byte[] sertifikaByteDizisi,
			byte[] imzaliOzellikler, byte[] imzaSonucDegeri) {
		try {
			// *** SON ASAMA: BU IMZA ICIN ETIKETLERIN /
			// CONTENTINFO'NUN OLUSTURULMASI ***
			// Sertifikanin parse edilmesi
			Certificate signerCert = new Certificate("cert");
			signerCert.decode(sertifikaByteDizisi);
			// encapsulatedContentInfo oluşturulması
			EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
			// eci her zaman idData içerir.
			// object identifier: idData = 1.2.840.113549.1.7.1
			ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
			eci.setEncapsulatedContentType(idData);
			// eci, imzalanan veri verilmemişse boş bir içeriğe sahip olabilir.
			if (imzalananVeri != null) {
				OctetString tbsOctet = new OctetString("tbsOctet", imzalananVeri);
				eci.setEncapsulatedContent(tbsOctet);
			}
			eci.commitElementUpdate();

			// SignerInfo oluşturulması
			SignerInfo sinfo = new SignerInfo("sinfo");
			// Her zaman ki gibi versiyon numarası 1
			ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
			// sid - signers' issuerandserial
			// iasn - issuer and serial number yapısının oluşturulması
			IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
			// Ca dn
			iasn.setissuer(signerCert.gettbsCertificate().getissuer());
			// İmzacının serial numarası
			CertificateSerialNumber signerSerialNo = new CertificateSerialNumber(
					"signerSerial");
			signerSerialNo.setValue(signerCert.gettbsCertificate()
					.getserialNumber());
			iasn.setserialNumber(signerSerialNo);
			iasn.commitElementUpdate();
			// Signer Identifier yapısının oluşturulması
			SignerIdentifier sid = new SignerIdentifier("sid");
			// Seçenek CHOICE olduğu için sadece birini koyuyoruz.
			sid.setIssuerAndSerialNumber(iasn);

			// hashAlgId üretilmesi (AlgorithmIdentifier)
			ObjectID hashObjectId = new ObjectID("hashObjectId");
			hashObjectId.setValue(ozetAlgoritmasi);
			AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("hashAlgId");
			hashAlgId.setalgorithm(hashObjectId);
			hashAlgId.commitElementUpdate();
			// RSA imza algoritması oluşturmak için
			ObjectID rsa_objId = new ObjectID("HashwithRSA");
			// The signature algorithm OID is derived from the hash OID, so both always name the
			// same digest. The parameters are always NULL, as the RSA algorithm identifiers
			// expect.
			rsa_objId.setValue(ImzaFabrikasi
					.mapHashOIDToSignatureAlgorithmOID(ozetAlgoritmasi));
			Null parNull2 = new Null("Null_par");
			Any anyNull2 = new Any("Any_null");
			anyNull2.setValue(parNull2);
			AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
			rsaAlgId.setalgorithm(rsa_objId);
			rsaAlgId.setparameters(anyNull2);
			rsaAlgId.commitElementUpdate();

			// Dışarıdan verilen imzalı özellikler çözümleniyor
			SignedAttributes sa = new SignedAttributes("sa");
			// The signed attributes are decoded from the exact bytes that were signed. The
			// signature value will only verify if these bytes are not rebuilt or changed.
			sa.decode(imzaliOzellikler);

			// İmzanın byte olarak sunduruluşu
			OctetString signatureOcts = new OctetString("signatureOcts",
					imzaSonucDegeri);

			// SignerInfo elemanlarının doldurulması
			sinfo.setCMSVersion(cmsVersion);
			sinfo.setSignerIdentifier(sid);
			sinfo.setDigestAlgorithm(hashAlgId);
			sinfo.setSignedAttributes(sa);
			// imza algoritması
			sinfo.setSignatureAlgorithm(rsaAlgId);
			sinfo.setSignature(signatureOcts);
			sinfo.commitElementUpdate();

			// *** SD'ye DOLDURMAYA BASLIYORUZ ***

			SignedData sd = new SignedData("sd");
			// SignedData'da her zaman 3
			ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
			// DigestAlgorithmIdentifiers içerisinde , ayrı ayraçlarla dizilen
			// özet algoritmaları
			DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers(
					"dais");
			// The same hashAlgId object goes into both the SignerInfo and the SignedData digest
			// list, so the two always agree.
			dais.addElement(hashAlgId);
			// Certificates içerisinde , ayrı ayraçlarla zincirdeki sertifikaları
			// dizmemiz gerekiyor ama biz imzacının kendisini koyacağız.
			X509CertificateSet certset = new X509CertificateSet("certset");
			// Only the signer certificate is embedded, without its chain, so verifiers must obtain
			// the chain by other means.
			certset.addElement(signerCert);
			// SignerInfos içerisinde imzaların bulunması gerekiyor
			SignerInfos sinfos = new SignerInfos("sinfos");
			sinfos.addElement(sinfo);

			sd.setCMSVersion(sdVersion);
			sd.setDigestAlgorithms(dais);
			sd.setEncapContentInfo(eci);
			sd.setCertificates(certset);
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();

			// contentInfo elemanlarını ekliyoruz
			ContentInfo ci = new ContentInfo("ci");
			// id SignedData = 1.2.840.113549.1.7.2
			ObjectID idSignedData = new ObjectID("signedData",
					"1.2.840.113549.1.7.2");
			ci.setcontentType(idSignedData);
			Any contSignedData = new Any("contSignedData", sd);
			ci.setcontent(contSignedData);
			ci.commitElementUpdate();
			return ci.getEncoded();
		} catch (Exception exc) {
			sonException = exc;
			return null;
		}
	}

	/**
	 * Bu yordam CMS tabanlı imzalayıcı ya da karşı imzalayıcı için veri
	 * özetini oluşturur. Girdi bir SignedData yapısıysa karşı imzalanacak
	 * önceki imza değerinin özeti alınır ve seri imza olarak işaretlenir;
	 * değilse verinin kendisinin özeti alınır.
	 * 
	 * @param ozetiAlinacakVeri
	 */
	public byte[] veriOzetiOlustur(byte[] ozetiAlinacakVeri,
			String ozetAlgoritmasi) {
		byte[] toBeSignedBytes = null;
		ObjectID idSignedData = new ObjectID("idSignedData",
				"1.2.840.113549.1.7.2");
		ContentInfo existingSignatureCinfo = null;
		// This is reset on every call, so isSeriImza only reflects the most recent input.
		seriImza = false;
		try {
			existingSignatureCinfo = new ContentInfo("ci");
			existingSignatureCinfo.decode(ozetiAlinacakVeri);
			if (((String) existingSignatureCinfo.getcontentType()
					.getValue()).equals((String) idSignedData.getValue())) {
				toBeSignedBytes = getInputForCounterSignature(existingSignatureCinfo);
				seriImza = true;
			} else {
				toBeSignedBytes = ozetiAlinacakVeri;
			}
		} catch (Exception exc) {
			// Beklenen güvenli imza yapısı çözümlenemedi.
			// Özeti alınacak veri olduğu gibi alınacaktır.
			toBeSignedBytes = ozetiAlinacakVeri;
		}

		try {
			// Çevrilmiş halini hashAl() fonksiyonuna gönderiyoruz.
			return HashFabrikasi.hashAl(toBeSignedBytes, ozetAlgoritmasi);
		} catch (Exception exc) {
			sonException = exc;
			return null;
		}
	} // veriOzetiOlustur() metodu sonu

	/**
	 * A counter signature in CMS signs the signature value of the signer it counters, so this
	 * returns that value rather than any content. When counter signatures already exist it is the
	 * value of the deepest one, so each new counter signature chains under the last.
	 */
	byte[] getInputForCounterSignature(ContentInfo existingSignatureCinfo) {
		try {
			byte[] existingSignatureBytes = existingSignatureCinfo.getEncoded();
			// Mevcut karsi imza listeyi olustur.
			Vector previousCounterSigs = getCounterSignaturesList(existingSignatureBytes);

			// Mevcut imzanin SignerInfo'suna ulasmak icin

			SignerInfo previousSinfo = null;
			// ContentInfo icinden SignedData yapisini cikartiyoruz.
			byte[] sdBytes = (byte[]) existingSignatureCinfo.getcontent()
					.getValue();
			// SignedData yapisi icindeki SignerInfo'yu cikartiyoruz.
			SignedData topLevelSignedData = new SignedData("topLevelSignedData");
			// ContentInfo carries its content under the context-specific [0] tag, and -128 is the
			// class byte 0x80. Without these three settings the SignedData bytes would not decode.
			// The same setup recurs wherever the content of a ContentInfo is decoded as
			// SignedData.
			topLevelSignedData.setTaggingMethod(2);
			topLevelSignedData.setTagClass((byte) -128);
			topLevelSignedData.setTagNumber(0x00);
			topLevelSignedData.decode(sdBytes);

			// Eğer önceki karsi imza sayısı sıfırsa bu ilk karşı imzadır
			// Dolayısıyla otomatik olarak Karşılanan İmza Signerinfo bilgisi üst
			// seviye signer info'dur.
			if (previousCounterSigs.size() == 0) {
				// Only the first SignerInfo is used. Any further top-level signers are never
				// countersigned here.
				previousSinfo = (SignerInfo) ((Vector) topLevelSignedData
						.getSignerInfos().getValue()).elementAt(0);
			}
			// Eğer karşı imza varsa, önceki karşı imzanın (yani
			// karşılanacak imzanın) signerinfo bilgisini öncekileri kırpıp
			// küçülterek alacağız.
			else {
				// Element 1 of the result is the deepest counter signer, which becomes the signer
				// being countersigned.
				Vector stripped = removeLastCounterSignature(existingSignatureBytes);
				// Gerekli olan önceki imzanın SignerInfo bilgisi burada
				// alınıyor.
				byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
				previousSinfo = new SignerInfo("outerSinfo");
				previousSinfo.decode(outerSinfoBytes);
			}

			byte[] tbsData = (byte[]) previousSinfo.getSignature()
					.getValue();

			return tbsData;
		} catch (Exception exc) {
			// This method does not set sonException. A failure only prints the trace and returns
			// null, and veriOzetiOlustur then hashes null.
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Bu yordam içerisinde karşı imzalar olabilen bir CMS imzadan son gelen
	 * karşı imzayı kaldırarak bir önceki aşama için imza yapısını çıkartmakta
	 * kullanılır. Geri dönüş değeri bir vektördür. Elemanları;
	 * 1-)Çıkartılmış imza yapısının byte dizisi, 2-) En son karşı imzanın
	 * SignerInfo byte dizisi, 3-)En son karşı imzanın bir üst derecesinin
	 * (birinci dereceden bir karşı imzaysa üst imzayı temsil eden)
	 * SignerInfo byte dizisi. Karşı imza yoksa vektör yalnızca girdinin
	 * kendisini içerir. Hata halinde null döner.
	 * 
	 * @param input
	 * @return
	 */
	protected static Vector removeLastCounterSignature(byte[] input) {
		try {
			Vector result = new Vector();
			// ContentInfo çıkartılıyor
			ContentInfo ci = new ContentInfo("ci");
			ci.decode(input);
			// SignedData'yı çıkart
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			// SignedData çıkartılıyor
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0x00);
			sd.decode(sdBytes);
			SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos()
					.getValue()).elementAt(0);
			// Eğer unsignedAttributes yapısı yoksa bu aslında standart bir CMS
			// imzadır.
			if (sinfo.getUnsignedAttributes() == null) {
				result.add(input);
				return result;
			}
			// Eğer karşı imza bulunan bir unsignedattributes yapısı varsa bunu
			// buluyoruz.
			boolean foundAtleastOneCounterSignature = false;
			boolean searchComplete = false;
			int count = 0;
			Vector unsignedAttsVec = (Vector) sinfo
					.getUnsignedAttributes().getValue();
			Attribute tempAtt = null;
			AttributeType tempType = null;
			int attributeIndex = -1;

			SignerInfo parentSignerInfo = sinfo;
			SignerInfo childSignerInfo = null;

			Vector sinfoVec = new Vector();
			Vector counterIndexVec = new Vector();

			// The search descends one level per pass and follows only the first counterSignature
			// attribute of each node, down to a signer with no unsigned attributes or no counter
			// signature. After the loop, parentSignerInfo and attributeIndex point at the
			// attribute holding the deepest counter signer.
			while (!searchComplete) {
				boolean foundCounterSignatureInNode = false;
				for (int i = 0; i < unsignedAttsVec.size(); i++) {
					tempAtt = (Attribute) unsignedAttsVec.elementAt(i);
					tempType = tempAtt.gettype();
					// counterSignature özniteliği (1.2.840.113549.1.9.6)
					if (((String) tempType.getValue())
							.equals("1.2.840.113549.1.9.6")) {
						count++;
						foundAtleastOneCounterSignature = true;
						foundCounterSignatureInNode = true;
						// Bulunan counter signature attribute değerlerini
						// hatırlıyoruz.
						attributeIndex = i;
						Any counterSigAttVal = (Any) ((Vector) tempAtt
								.getvalues().getValue()).elementAt(0);
						// Counter signer info nesnesini çıkartıyoruz
						SignerInfo counterSignerInfo = new SignerInfo(
								"counterSignerInfo");
						counterSignerInfo.decode((byte[]) counterSigAttVal
								.getValue());
						// Parent ve child signer nesnelerini hatırlayacağız.
						if (childSignerInfo != null) {
							parentSignerInfo = childSignerInfo;
						}
						childSignerInfo = counterSignerInfo;
						// sinfoVec[k] is the parent at depth k, and counterIndexVec[k] is the
						// position of its counterSignature attribute. The rebuild loop below pairs
						// entry j with entry j+1.
						sinfoVec.add(parentSignerInfo);

						// Şimdi karşı imza için unsigned attributes kısmına
						// bakacağız.
						counterIndexVec.add(new Integer(i));
						if (childSignerInfo.getUnsignedAttributes() == null) {
							// Karşı imzanın imzasız özellikleri yoksa en alt
							// seviyeye ulaşıldı.
							searchComplete = true;
						} else {
							unsignedAttsVec = (Vector) childSignerInfo
									.getUnsignedAttributes().getValue();
						}
						break;
					} // Bulunan attribute tipi kontrolü sonu
				} // Node içindeki attribute listesini dolaşma sonu
				if (!foundCounterSignatureInNode) {
					searchComplete = true;

				}
			} // While döngüsü sonu. Karşı imza kalmayıncaya kadar aşağı doğru in

			// Eğer karşı imza bulunduysa bir üst imzanın
			// alanından bulunan karşı imzayı silmemiz lazım.
			if (foundAtleastOneCounterSignature) {
				// Üst imzanın 'unsigned attributes' vektörünü buluyoruz
				Vector uavecToUpdate = (Vector) parentSignerInfo
						.getUnsignedAttributes().getValue();
				// En son karşı imza 'attribute' yapısını kopartılıyor.
				uavecToUpdate.removeElementAt(attributeIndex);
				// Çıkartılan karşı imza kaldırılmış SignerInfo güncelleniyor
				parentSignerInfo.getUnsignedAttributes().setValue(uavecToUpdate);

				// Birden fazla iç içe karşı imza bulunduysa, üst seviyelerdeki
				// karşı imza attribute'larını bir altındaki imza bilgisiyle
				// yenilememiz lazım.
				if (count > 1) {
					// Each counter signer was decoded from bytes held in its parent's attribute.
					// Removing a deep attribute does not change the encoded copies above it, so
					// every upper attribute value is replaced bottom-up with the edited lower
					// SignerInfo. For example, with count 3 the loop runs for j = 1 and then j =
					// 0.
					for (int j = sinfoVec.size() - 2; j >= 0; j--) {
						SignerInfo upperSignerInfo = (SignerInfo) sinfoVec
								.elementAt(j);
						SignerInfo lowerSignerInfo = (SignerInfo) sinfoVec
								.elementAt(j + 1);
						Any updatedCounterSigAttVal = new Any(
								"updatedCounterSigAttVal", lowerSignerInfo);

						int upperLevelAttIndex = ((Integer) counterIndexVec
								.elementAt(j)).intValue();

						Vector upperAttributes = (Vector) upperSignerInfo
								.getUnsignedAttributes().getValue();
						Attribute tbuAtt = (Attribute) upperAttributes
								.elementAt(upperLevelAttIndex);
						((Vector) tbuAtt.getvalues().getValue())
								.removeElementAt(0);
						((Vector) tbuAtt.getvalues().getValue()).add(0,
								updatedCounterSigAttVal);
					}
				}

				ContentInfo cinfo = new ContentInfo("cinfo");
				ObjectID idSignedData = new ObjectID("idSignedData",
						"1.2.840.113549.1.7.2");
				cinfo.setcontentType(idSignedData);
				Any contSignedData = new Any("contSignedData", sd);
				cinfo.setcontent(contSignedData);
				cinfo.commitElementUpdate();
				// The order of results is fixed, and callers index into it: 0 is the stripped
				// signature, 1 is the removed counter signer, and 2 is its direct parent.
				result.add(cinfo.getEncoded());
				result.add(childSignerInfo.getEncoded());
				result.add(parentSignerInfo.getEncoded());
				// Karşı imza yoksa girdi olduğu gibi döner.
			} else {
				result.add(input);
			}
			return result;
		} // Try sonu
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Bu yordam mevcut bir karşı imzalı CMS imza içerisindeki karşı imzaları
	 * byte dizisi olarak bir Vektör içerisinde döndürmek üzere kullanılır.
	 * Karşı imza yoksa boş vektör, hata halinde null döner.
	 * 
	 * @param input
	 */
	protected static Vector getCounterSignaturesList(byte[] input) {
		try {
			Vector result = new Vector();
			// The value -1 is the error marker from countCounterSignatures, and it is passed on
			// here as a null list.
			int count = countCounterSignatures(input);
			// Hata varsa -1 ile çıkıyoruz
			if (count == -1) {
				return null;
			}
			// Eğer karşı imza yoksa boş liste ile işi bırakıyoruz.
			else if (count == 0) {
				return result;
			}

			// Hata yoktur ve karşı imza (ya da imzalar) varsa eğer..
			Vector initialStripped = removeLastCounterSignature(input);
			// İlk termin daima kalan kısma aittir.
			byte[] allInnerSigs = (byte[]) initialStripped.elementAt(0);

			// Sertifikaları almak için kalan imzanın SignedData yapısı
			// çözümleniyor.
			ContentInfo ci = new ContentInfo("ci");
			ci.decode(allInnerSigs);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0x00);
			sd.decode(sdBytes);

			// Kalan karşı imzalar tek tek çıkartılıp ayrı ContentInfo
			// yapılarına konuyor.
			byte[] beingProcessedBytes = allInnerSigs;
			// The loop starts from the already stripped bytes, so it needs one fewer pass than
			// count.
			for (int remaining = count; remaining > 1; remaining--) {
				Vector stripped = removeLastCounterSignature(beingProcessedBytes);
				byte[] innerSigs = (byte[]) stripped.elementAt(0);
				byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
				byte[] parentSinfoBytes = (byte[]) stripped.elementAt(2);

				SignerInfo outerSinfo = new SignerInfo("outerSinfo");
				outerSinfo.decode(outerSinfoBytes);
				SignerInfo parentSinfo = new SignerInfo("parentSinfo");
				parentSinfo.decode(parentSinfoBytes);

				// Each extracted counter signer is wrapped with its parent's signature value as
				// encapsulated content. Verifying it as ordinary CMS then checks it against
				// exactly what it signed.
				byte[] outerCinfoBytes = putCounterSigInSeparateContentInfo(
						outerSinfo,
						(byte[]) parentSinfo.getSignature().getValue(),
						sd.getCertificates());
				result.add(outerCinfoBytes);
				beingProcessedBytes = innerSigs;
			}
			// Eldeki son kayıt zaten bir ContentInfo yapısında; olduğu gibi vektöre koyuyoruz.
			result.add(beingProcessedBytes);
			return result;
		} // Try sonu
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	} // Counter signature list sonu

	/**
	 * Bu yordam aldığı bir CMS imzanın yapısını çözümleyerek içerisindeki
	 * toplam karşı imza sayısını döndürür. Her karşı imzayı ayrı bir imza
	 * yapısına koyup kendini özyinelemeli olarak çağırarak çalışır. Hata
	 * olması halinde geriye -1 döner.
	 * 
	 * @param input
	 */
	protected static int countCounterSignatures(byte[] input) {
		try {
			ContentInfo ci = new ContentInfo("ci");
			ci.decode(input);
			byte[] sdBytes = (byte[]) ci.getcontent().getValue();
			SignedData sd = new SignedData("sd");
			sd.setTaggingMethod(2);
			sd.setTagClass((byte) -128);
			sd.setTagNumber(0x00);
			sd.decode(sdBytes);
			SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos()
					.getValue()).elementAt(0);

			// A signer with no unsigned attributes counts as 0 without looking further.
			if (sinfo.getUnsignedAttributes() == null) {
				return 0;
			} else {
				int count = 0;
				Vector unsignedAttsVec = (Vector) sinfo
						.getUnsignedAttributes().getValue();
				Attribute tempAtt = null;
				AttributeType tempType = null;
				for (int i = 0; i < unsignedAttsVec.size(); i++) {
					tempAtt = (Attribute) unsignedAttsVec.elementAt(i);
					tempType = tempAtt.gettype();
					// counterSignature özniteliği (1.2.840.113549.1.9.6)
					if (((String) tempType.getValue())
							.equals("1.2.840.113549.1.9.6")) {
						// i. değer yani bir altındaki imza
						Any counterSigAttVal = (Any) ((Vector) tempAtt
								.getvalues().getValue()).elementAt(0);
						// counter signer info nesnesini çıkartıyoruz
						SignerInfo counterSignerInfo = new SignerInfo(
								"counterSignerInfo");
						counterSignerInfo.decode((byte[]) counterSigAttVal
								.getValue());

						byte[] sepContentInfo = putCounterSigInSeparateContentInfo(
								counterSignerInfo,
								(byte[]) sinfo.getSignature()
										.getValue(), sd
										.getCertificates());
						// This is an assignment, not a sum. When a node has several
						// counterSignature attributes, the last one found decides the result, so
						// the value is a depth along one chain and not a total over siblings. A
						// nested error of -1 yields 0 here.
						count = (1 + countCounterSignatures(sepContentInfo));
					} // Eğer counter signature attribute'u varsa
					
				} // Signerinfo unsigned attribute vektörünü dolaşan döngü sonu

				return count;
			} // Unsigned attribute vektörü boş olmayan else bölgesi sonu
		} // try sonu
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return -1;
	}

	/**
	 * This builds a detached-style SignedData holding a single counter signer. Callers can then
	 * reuse the top-level parsing path on it, including the [0] tagging used in
	 * countCounterSignatures.
	 */
	private static byte[] putCounterSigInSeparateContentInfo(
			SignerInfo counterSignerInfo, byte[] signatureInputBytes,
			X509CertificateSet certificateSet) {
		try {
			// SignedData oluşturacağız
			// Encapsulated content info nesnesinin oluşturulması
			EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
			// eci her zaman idData ve tbsOcts içerir.
			// object identifier: idData = 1.2.840.113549.1.7.1
			ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
			eci.setEncapsulatedContentType(idData);
			OctetString tbsOctet = new OctetString("tbsOctet", signatureInputBytes);
			eci.setEncapsulatedContent(tbsOctet);
			eci.commitElementUpdate();

			// SignedData oluşturulacak.
			SignedData sd = new SignedData("sd");
			// SignedData'da her zaman 3
			ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
			// DigestAlgorithmIdentifiers içerisinde, ayrı ayraçlarla dizilen özet
			// algoritmaları
			DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
			// The digest algorithm list is taken from the counter signer itself, so it always
			// matches the only SignerInfo in this structure.
			dais.addElement(counterSignerInfo.getDigestAlgorithm());
			// SignerInfos içerisinde imzaların bulunması gerekiyor
			SignerInfos sinfos = new SignerInfos("sinfos");
			sinfos.addElement(counterSignerInfo);
			sd.setCMSVersion(sdVersion);
			sd.setDigestAlgorithms(dais);
			sd.setEncapContentInfo(eci);
			sd.setCertificates(certificateSet);
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();
			// contentInfo elemanları ekleniyor
			ContentInfo ci = new ContentInfo("ci");
			// İD SIGNEDDATA = 1.2.840.113549.1.7.2
			ObjectID idSignedData = new ObjectID("idSignedData",
					"1.2.840.113549.1.7.2");
			ci.setcontentType(idSignedData);
			Any contSignedData = new Any("contSignedData", sd);
			ci.setcontent(contSignedData);
			ci.commitElementUpdate();
			return ci.getEncoded();
		} // Try sonu
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Bir mevcut imza üzerine bir karşı imza olarak mevcut imza yapısının
	 * içerisinde yeni bir karşı imza eklemekte kullanılan yordamdır.
	 * existingSignatureCinfo parametresi, içerisine karşı imza bindirilecek asıl
	 * imzayı bazı durumlarda nested (iç içe) karşı bindirimler de olabilen bir
	 * durumda kapsamalıdır. newSignatureCinfoBytes ise içerisinde yeni imza atan
	 * imzalayıcının imza bilgilerini içeren,mevcut altındaki imza dökümünü de
	 * içermemesi gereken bir separate (ayrı/ayrıştırılmış) bir CMS imza yapısı
	 * olmalıdır.
	 * 
	 * @param existingSignatureCinfo
	 * @param newSignatureCinfoBytes
	 */
	public byte[] appendNewCounterSignature(
			ContentInfo existingSignatureCinfo, byte[] newSignatureCinfoBytes) {
		try {
			// Yeni imzanın son durumunu barındıran konteyner
			ContentInfo cinfoYeni = new ContentInfo("cinfoYeni");
			// The new signature must be a separate CMS structure whose first SignerInfo is the new
			// signer and whose first certificate is its certificate. Any other signers or
			// certificates in it are ignored.
			cinfoYeni.decode(newSignatureCinfoBytes);
			SignerInfo yeniSinfo = null;
			byte[] yeniSdBytes = (byte[]) cinfoYeni.getcontent()
					.getValue();
			SignedData yeniSignedData = new SignedData("yeniSignedData");
			yeniSignedData.setTaggingMethod(2);
			yeniSignedData.setTagClass((byte) -128);
			yeniSignedData.setTagNumber(0x00);
			yeniSignedData.decode(yeniSdBytes);
			yeniSinfo = (SignerInfo) ((Vector) yeniSignedData
					.getSignerInfos().getValue()).elementAt(0);
			Certificate yeniSignerCert = (Certificate) ((Vector) yeniSignedData
					.getCertificates().getValue()).elementAt(0);

			byte[] existingSignatureBytes = existingSignatureCinfo.getEncoded();
			// Mevcut karsi imza listeyi olustur.
			Vector previousCounterSigs = getCounterSignaturesList(existingSignatureBytes);
			// Mevcut imzanin SignerInfo'suna ulasmak icin

			SignerInfo previousSinfo = null;
			// ContentInfo icinden SignedData yapisini cikartiyoruz.
			byte[] sdBytes = (byte[]) existingSignatureCinfo.getcontent()
					.getValue();
			// SignedData yapisi icindeki SignerInfo'yu cikartiyoruz.
			SignedData topLevelSignedData = new SignedData("topLevelSignedData");
			topLevelSignedData.setTaggingMethod(2);
			topLevelSignedData.setTagClass((byte) -128);
			topLevelSignedData.setTagNumber(0x00);
			topLevelSignedData.decode(sdBytes);

			// Eğer önceki karsi imza sayısı sıfırsa bu ilk karşı imzadır
			// Dolayısıyla otomatik olarak Karşılanan İmza Signerinfo bilgisi
			// üst seviye signer info'dur.
			if (previousCounterSigs.size() == 0) {
				previousSinfo = (SignerInfo) ((Vector) topLevelSignedData
						.getSignerInfos().getValue()).elementAt(0);
			}
			// Eğer karşı imza varsa, önceki karşı imzanın
			// (yani karşılanacak imzanın) signerinfo bilgisini öncekileri kırpıp
			// küçülterek alacağız.
			else {
				// If counter signatures exist, the new one is attached under the deepest existing
				// counter signer, not under the top-level signer.
				Vector stripped = removeLastCounterSignature(existingSignatureBytes);
				// Gerekli olan önceki imzanın SignerInfo bilgisi burada
				// alınıyor.
				byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
				previousSinfo = new SignerInfo("outerSinfo");
				previousSinfo.decode(outerSinfoBytes);
			}

			// Yeni imza, karşılanan imzanın counterSignature özniteliği
			// olarak hazırlanıyor.
			Attribute attCounterSig = new Attribute("attCounterSig"); // en
																						// üst
																						// attribute
																						// yapısı
			AttributeType attTypeCounterSig = new AttributeType("attTypeCounterSig");
			attTypeCounterSig.setValue("1.2.840.113549.1.9.6");
			// SignerInfo değerleri veriliyor.
			SetOf attValsCounterSig = new SetOf("attValsSigCert", new SignerInfo());
			attValsCounterSig.addElement(yeniSinfo);
			attCounterSig.settype(attTypeCounterSig);
			attCounterSig.setvalues(attValsCounterSig);
			attCounterSig.commitElementUpdate();

			// previousSinfo de uygun conteyner buluyoruz.
			if (previousSinfo.getUnsignedAttributes() != null
					&& previousSinfo.getUnsignedAttributes().getValue() != null) {
				((Vector) previousSinfo.getUnsignedAttributes().getValue())
						.add(attCounterSig);
			} else {
				UnsignedAttributes unsignedAttrs = new UnsignedAttributes(
						"unsignedAttrs");
				unsignedAttrs.addElement(attCounterSig);
				previousSinfo.setUnsignedAttributes(unsignedAttrs);
			}

			// Eğer daha önce karşı imza varsa ondan yukarı doğru kayıt
			// eklenecek.
			if (previousCounterSigs.size() > 0) {
				SignerInfo childSinfo = previousSinfo;
				SignerInfo parentSinfo;
				// Every parent is decoded again from the list and wrapped around its updated
				// child, from the deepest ancestor upward. The list's last element is the bare
				// top-level signature, so it is skipped here and the top signer is handled
				// separately after the loop.
				for (int i = 0; i < previousCounterSigs.size() - 1; i++) {
					// bir üst signerinfo değeri
					byte[] parentCinfoBytes = (byte[]) previousCounterSigs
							.elementAt(i);
					ContentInfo parentCinfo = new ContentInfo("ci");
					parentCinfo.decode(parentCinfoBytes);
					byte[] parentSdataBytes = (byte[]) parentCinfo
							.getcontent().getValue();
					SignedData parentSdata = new SignedData("sd");
					parentSdata.setTaggingMethod(2);
					parentSdata.setTagClass((byte) -128);
					parentSdata.setTagNumber(0x00);
					parentSdata.decode(parentSdataBytes);
					parentSinfo = (SignerInfo) ((Vector) parentSdata
							.getSignerInfos().getValue()).elementAt(0);
					Attribute attCounterSigParent = new Attribute(
							"attCounterSig");
					// The SetOf is seeded with a SignerInfo instance as its element template, and
					// it then holds exactly one counter signer.
					SetOf attValsCounterSigParent = new SetOf("attValsSigCert",
							new SignerInfo());
					attValsCounterSigParent.addElement(childSinfo);
					attCounterSigParent.settype(attTypeCounterSig);
					attCounterSigParent.setvalues(attValsCounterSigParent);
					attCounterSigParent.commitElementUpdate();

					// Parent signer info'ya ekleyeceğiz
					if (parentSinfo.getUnsignedAttributes() != null
							&& parentSinfo.getUnsignedAttributes().getValue() != null) {
						((Vector) parentSinfo.getUnsignedAttributes().getValue())
								.add(attCounterSigParent);
					} else {
						UnsignedAttributes unsignedAttrs = new UnsignedAttributes(
								"unsignedAttrs");
						unsignedAttrs.addElement(attCounterSigParent);
						parentSinfo.setUnsignedAttributes(unsignedAttrs);
					}
					childSinfo = parentSinfo;
				}

				// Ve çıkış noktası aynı attribute açısından
				// topLevelSignedData'dan devam
				SignerInfo topSinfo = (SignerInfo) ((Vector) topLevelSignedData
						.getSignerInfos().getValue()).elementAt(0);
				Attribute attCounterSigParent = new Attribute("attCounterSig");
				SetOf attValsCounterSigParent = new SetOf("attValsSigCert",
						new SignerInfo());
				attValsCounterSigParent.addElement(childSinfo);
				attCounterSigParent.settype(attTypeCounterSig);
				attCounterSigParent.setvalues(attValsCounterSigParent);
				attCounterSigParent.commitElementUpdate();
				// En son top attribute seviyesinde eklemeye başlıyoruz.
				if (topSinfo.getUnsignedAttributes() != null
						&& topSinfo.getUnsignedAttributes().getValue() != null) {
					Vector topUnsignedAttsVec = (Vector) topSinfo
							.getUnsignedAttributes().getValue();
					Attribute tempAtt;
					AttributeType tempType;
					boolean updated = false;
					// Aynı attribute ikinci kez konulmamalıdır; varsa
					// değerleri güncelleniyor.
					for (int k = 0; k < topUnsignedAttsVec.size(); k++) {
						tempAtt = (Attribute) topUnsignedAttsVec.elementAt(k);
						tempType = tempAtt.gettype();
						if (((String) tempType.getValue())
								.equals("1.2.840.113549.1.9.6")) {
							tempAtt.setvalues(attValsCounterSigParent);
							tempAtt.commitElementUpdate();
							updated = true;
						}
					}
					// A top signer that has unsigned attributes but no counterSignature attribute
					// gets the chain appended instead.
					if (!updated) {
						topUnsignedAttsVec.addElement(attCounterSigParent);
					}
				} // topSinfo.getUnsignedAttributes() bölgesi sonu
				else {
					UnsignedAttributes unsignedAttrs = new UnsignedAttributes(
							"unsignedAttrs");
					unsignedAttrs.addElement(attCounterSigParent);
					topSinfo.setUnsignedAttributes(unsignedAttrs);
				}
			} // Üst karşı imzaların güncellenmesi bölgesi sonu

			// yeni imzacı sertifikası mevcut değilse ekleniyor
			Vector existingCertsVec = (Vector) topLevelSignedData
					.getCertificates().getValue();
			boolean foundCert = false;
			Certificate tempCert;
			byte[] signerCertBytes = yeniSignerCert.getEncoded();
			// Certificates are compared by their full DER encoding, so a certificate is added only
			// when no byte-identical copy is already present.
			for (int j = 0; j < existingCertsVec.size(); j++) {
				tempCert = (Certificate) existingCertsVec.elementAt(j);
				if (areByteArraysEqual(signerCertBytes, tempCert
						.getEncoded())) {
					foundCert = true;
					break;
				}
			}
			if (!foundCert) {
				((Vector) topLevelSignedData.getCertificates().getValue())
						.addElement(yeniSignerCert);
			}

			// En son olarak ContentInfo yenileniyor.
			ContentInfo ci = new ContentInfo("ci");
			ObjectID conTypeSignedDataObjId = new ObjectID("signedData",
					"1.2.840.113549.1.7.2");
			ci.setcontentType(conTypeSignedDataObjId);
			Any contSignedData = new Any("contSignedData", topLevelSignedData);
			ci.setcontent(contSignedData);
			ci.commitElementUpdate();
			return ci.getEncoded();
		} // Try sonu
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Both arrays must be non-null. Arrays of different lengths are rejected before any bytes are
	 * compared.
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {
		if (bar1.length != bar2.length) {
			return false;
		}
		for (int i = 0; i < bar1.length; i++) {
			if (bar1[i] != bar2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Bu yordam byte dizilerini hex olarak göstermek için kullanılabilir.
	 * 
	 * @param input
	 */
	public String byteDizisindenHexStringOlustur(byte[] input) {
		String res = "";
		for (int i = 0; i < input.length; i++) {
			if (i != 0) {
				// A space separates every two bytes. For example, bytes 0x0A, 0xFF, 0x01 give
				// "0AFF 01", and an empty array gives "".
				if (i % 2 == 0) {
					res = res.concat(" ");
				}

			}
			// İşaretsiz değere çevir
			int val = (int) input[i];
			// Adding 256 maps a negative Java byte to 0..255. For example, -1 becomes 255, which
			// is FF.
			if (val < 0) {
				val += 256;
			}
			// This pads to two digits, so 0x05 prints as "05" and not "5".
			if (val < 16) {
				res += "0";
			}
			res += Integer.toHexString(val);
		}
		return res.toUpperCase();
	}

	// **********************SON EXCEPTION alma yordamı ****************************
	public Exception sonExceptionAl() {
		// This is only set by the methods that store their failure. Counter-signature helpers
		// print the trace and leave the earlier value in place.
		return sonException;
	}

	public boolean isSeriImza() {
		return seriImza;
	}

}
