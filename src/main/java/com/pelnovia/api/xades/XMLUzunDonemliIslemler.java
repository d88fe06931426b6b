/*
 * Builds and checks long-term XAdES data on DOM XML signatures. It can add a SignatureTimeStamp
 * together with the stamp signer's chain and CRLs, add certificate and revocation references and
 * values (OCSP first, CRL as fallback), an optional SigAndRefsTimeStamp, and archive time stamps.
 * It can also verify each of these and the core XML signature. Public methods return int status
 * codes: exceptions are caught, printed and turned into a code such as 12 or 25. The shared state
 * is the trusted-root list kokSertifikalar, filled by shsSertifikasiYukle and mirrored into udi,
 * which creates, reads and verifies every time-stamp token. Most operations come in two forms, one
 * working on the first matching element in the document and one on the signature picked by
 * signIndex.
 */
package com.pelnovia.api.xades;

import com.pelnovia.api.DogrulamaLog;
import com.pelnovia.api.OCSPException;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.SertifikaZincirIslemleri;
import com.pelnovia.api.UDIKodlari;
import com.pelnovia.api.ZincirKontrolSonucu;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.XMLCRLRef;
import com.pelnovia.smyy.utils.XMLCertRef;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.smyy.utils.XMLOCSPRef;
import com.pelnovia.x509.CRLDistributionPoints;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.DistributionPoint;
import com.pelnovia.x509.DistributionPointName;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import com.pelnovia.xml.dsig.internal.dom.DOMXMLSignature;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XAdES imzalara zaman damgası ekler,
 * ESHS sertifikaları, bunlara ait iptal ve geçerlilik doğrulama verilerini,
 * XAdES imzalara ekler
 * <p>
 * Verifies the certificates and revocation data embedded in an XAdES signature against
 * kokSertifikalar. It uses udi to check the SigAndRefsTimeStamp token.
 * <p>
 * Adds and checks XAdES archive time stamps on a signature. Time stamp creation, verification and
 * reading go through udi.
 * <p>
 * Bu sınıf üzerinde çalışılan ETSI XAdES formatındaki XML imzalarına zaman damgası eklemeyi ve zaman damgasını doğrulamayı sağlar.
 * </p>
 * <p>
 * Adds the long-term validation data (certificate and revocation references and values) to
 * timestamped XAdES signatures. Revocation is checked by OCSP first and by CRL as a fallback.
 * <p>
 * Checks the certificate and revocation values kept in a signature's UnsignedSignatureProperties
 * against the trusted roots and against their own references. Reading and verifying time stamps is
 * left to udi.
 * <p>
 * kokSertifikalar is the trust-anchor set used for chain building. udi reads the time out of
 * embedded timestamp bytes.
 * <p>
 * Verifies XAdES signatures against the trusted roots in kokSertifikalar and adds
 * SigAndRefsTimeStamp elements, using udi to get time stamps. Methods report results as int status
 * codes rather than exceptions.
 */
@SuppressWarnings("rawtypes")
public class XMLUzunDonemliIslemler {
	
	// Son geçerlilik durumu kontrol edilmesine yönelik sabitler
	public static final int ZD_SERTIFIKA_DURUM_KONTROLU_YAPILMASIN = 1;
	/**
	 * The three values accepted by setZDSertifikaDurumKontrolu. The time-stamp verifiers branch on
	 * 2 and 3 and treat any other stored value like 1: the stamp's chain is then built from the
	 * trusted roots alone, with no revocation check.
	 */
	public static final int ZD_SERTIFIKA_DURUM_KONTROLU_CEVRIMICI_YAPILSIN = 2;
	public static final int ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN = 3;
	
	// XAdES Namespace isimleri
	private static final String XADES_NAMESPACE = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * TimeStampValidationData and ArchiveTimeStamp are created and looked up in this namespace.
	 * Their children, such as CertificateValues and EncapsulatedTimeStamp, stay in
	 * XADES_NAMESPACE.
	 */
	private static final String XADES141_NAMESPACE = "http://uri.etsi.org/01903/v1.4.1#";
	private static final String XMLDSIG_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
	
	/**
	 * Default is ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN.
	 */
	// Zaman Damgasi Durum Kontrolu. Possible values are as
	// follows: (default is 3)
	// 2 : Zaman damgasi Online OCSP + CRL kontrolu yapar
	// 3 : Zaman damgasi Offline CRL + OCSP kontrolu yapar
	// diger degerler : Zaman damgasi CRL + OCSP kontrolu yapmaz
	private int zdDurumKontrolu = ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN;
	/**
	 * OID used by the first-signature variant of imzayaESHSSertifikaVeDogrulamaVerileriniEkle to
	 * hash OCSP responses, CRLs and certificates for the reference elements. That method also maps
	 * it to the matching XMLDSig DigestMethod URI. The signIndex variant ignores this field and
	 * hashes with the fixed SHA-256 OID.
	 */
	private String referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
	/**
	 * Trusted root certificates. Both the signer chain and the OCSP responder chain must end in
	 * one of these, matched by full encoding. The field must be set before validation runs, since
	 * it is iterated without a null check.
	 */
	// Zaman Damgasi ile ilgili kok sertifikalar
	// Sertifika zincirlerinin kurulmasında kullanılan kök sertifikalar
	// güvenilir kök sertifikaları
	private Vector kokSertifikalar;

	// Uzun Donemli islemler, Zaman damgasi kontrolleri icin kullanilacak
	// sinif
	// Uzun dönemli işlemleri gerçekleştirmek için gerekli olacak kütüphane nesnesi
	private UzunDonemliIslemler udi;
	/**
	 * OCSP islemlerinde kullanilacak ozet algoritmasinin OID'si.
	 * Varsayilan olarak SHA-256 (2.16.840.1.101.3.4.2.1) kullanilir.
	 */
	// Sertifika zincirinin dogrulamasi icin OCSP sorgusu yapmak icin
	// kullanilacak hash
	// algoritmasi. (Degeri:2.16.840.1.101.3.4.2.1 => SHA-256)
	private String ocspHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
	
	// son doğrulama işlemi sırasındaki sertifika zinciri
	private static Vector sonDogrulamaZincir;
	/**
	 * Baglantilar icin zaman asimi suresi
	 */
	// Uzaktaki servislere gidilirken, saniye bazında zaman aşımının ne kadar olacağı bu değişkenle tutulur
	// 0 değeri, varsayılan ayarların kullanılacağı anlamına gelir
	private int baglantiZamanAsimiSaniyesi;
	/* Zaman damgasi eklendikten sonraki
	 * xml dokumanidir. */
	private Document xmlDocwithTS;
	
	
	/* Dogrulama fonksiyonlari tarafindan doldurulur */
	/** Dogrulama bilgilendirme metni */
	// Sertifika zincirinin durum kontrolu icin yapilan islemlerde hata
	// olusursa, hata hakkinda loglama metni
	private String zincirDogrulamaInfo;
	/** Son yapilan dogrulama isleminin hata kodu */
	// Sertifika zincirinin durum kontrolu icin yapilan islemlerde hata
	// olusursa, hata kodu
	private int zincirDogrulamaHataKodu;
	
	/**
	 * Sinif constructor'i 
	 */
	public XMLUzunDonemliIslemler(){
		// The root list starts empty and grows only through shsSertifikasiYukle, so chains built
		// by getHierarchyFromSet against it come back empty until a root is loaded. udi is the
		// shared engine that creates time stamps, reads their time and signer certificate, and
		// verifies them with the certificates handed to it.
		this.kokSertifikalar = new Vector();
		udi = new UzunDonemliIslemler();
	}
	
	/**
	 * Uzun donemli imzalarda (XAdES-A, XAdES-C, XAdES-X, XAdES-XL), iptal 
	 * bilgilerini (CRL, OCSP yanitlari) niçin/nasil alinacagini belirler.
	 * <p>
	 * Gecerli degerler:
	 * <p>zdDurumKontrolu &#8658; 
	 * 		ZD_SERTIFIKA_DURUM_KONTROLU_YAPILMASIN, 
	 * 		ZD_SERTIFIKA_DURUM_KONTROLU_CEVRIMICI_YAPILSIN,
	 * 		ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN
	 * <p>
	 * Varsayilan olarak sertifika durum kontrolu, imzaya gomulu verilerden yapilir. Hatali giriste deger degismez.
	 * @param zdDurumKontrolu Son gecerlilik durumu kontrolunun nasil yapilacagini belirler.
	 * @return true - gecerli bir deger girildiyse, degilse false
	 */
	public boolean setZDSertifikaDurumKontrolu(int zdDurumKontrolu){
		// Only the three constants are accepted. For example, 0 or 4 returns false and the current
		// mode (3 by default) stays in place.
		if(zdDurumKontrolu != ZD_SERTIFIKA_DURUM_KONTROLU_YAPILMASIN && 
				zdDurumKontrolu != ZD_SERTIFIKA_DURUM_KONTROLU_CEVRIMICI_YAPILSIN &&
				zdDurumKontrolu != ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN)
			return false;
		else{
			this.zdDurumKontrolu = zdDurumKontrolu;
			return true;
		}
	}
	
	/**
	 * Baglantilarin zaman asimi suresini belirler.
	 * @param sure Belirlenecek suresi
	 */
	public void baglantiZamanAsimiSuresiBelirle(int sure){
		// Stored in seconds and multiplied by 1000 when applied to a connection. Only values above
		// 0 are applied, so 0 or a negative value keeps the URLConnection defaults. It affects the
		// CRL downloads made in this class and getCRL; the OCSP queries pass their own fixed
		// value, and the time-stamp calls do not receive it.
		baglantiZamanAsimiSaniyesi = sure;
	}
	
	/**
	 * Referans ozetlerinde kullanilan ozet algoritmasini doner.
	 * <p>
	 * Varsayilan olarak SHA-256 kullanilacaktır.
	 * @return Ozet algoritmasinin OID'si
	 */
	public String getReferansHashAlgoritmasi(){
		return referansHashAlgoritmasi;
	}
	
	/**
	 * Referans ozetlerinde kullanilacak ozet algoritmasini belirler.
	 * <p>
	 * Desteklenmeyen algoritma verildiginde SHA-256 kullanilacaktır.
	 * @param referansHashAlgoritmasi Ozet algoritmasi (OID istenir)
	 */
	public void setReferansHashAlgoritmasi(String referansHashAlgoritmasi){
		// An unsupported OID does not keep the previous choice: it resets the field to the SHA-256
		// OID.
		if(HashFabrikasi.algoritmaDesteklenmeKontrolu(referansHashAlgoritmasi)){
			this.referansHashAlgoritmasi = referansHashAlgoritmasi;
		}
		else
			this.referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
	}

	
	/**
	 * OCSP islemlerinde kullanilacak ozet algoritmasini belirler.
	 * @param algoritmaOID Ozet algoritmasinin OID'si
	 * @return Algoritma destekleniyorsa true, degilse false
	 */
	public boolean ocspOzetAlgoritmasiBelirle(String algoritmaOID){
		// Any exception from the support check is printed and reported as false, leaving
		// ocspHashAlgoritmasi unchanged. The value is used only by the online chain check of a
		// time-stamp certificate; the OCSP queries made while adding validation data pass a fixed
		// SHA-256 OID instead.
		try{
			// Algoritmanin gecerliligini dogrula.
			if(!HashFabrikasi.algoritmaDesteklenmeKontrolu(algoritmaOID))
				return false;
			
			ocspHashAlgoritmasi = algoritmaOID;
			return true;
		}catch(Exception exc){
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Kullanilacak SHS sertifikalarini yukler
	 * @param shsSertifikaDosyasi SHS DER sertifikasi
	 */
    public int shsSertifikasiYukle(File shsSertifikaDosyasi) { 
    	try{
	    	// The buffer is sized by available() and filled by a single read, so the whole DER
	    	// file is expected to arrive in one call.
	    	FileInputStream fis = new FileInputStream(shsSertifikaDosyasi);
	    	byte[] shsCertBytes = new byte[fis.available()];
	    	fis.read(shsCertBytes);
	    	fis.close();
	    	
	    	Certificate shsCert = new Certificate("shsCert");
	    	// Decoding comes before either store is touched, so a file that is not a valid
	    	// certificate returns 12 with both lists unchanged.
	    	shsCert.decode(shsCertBytes);
	    	// The same certificate goes to two places: kokSertifikalar, for chain building and
	    	// root matching in this class, and udi, for time-stamp token verification. If the udi
	    	// call throws, the certificate is already in kokSertifikalar and 12 is still returned.
	    	this.kokSertifikalar.addElement(shsCert);
	    	udi.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(shsCertBytes);
	    	// 11 means the certificate was stored in both places; any exception yields 12.
	    	return 11;
    	}catch(Exception exc){
    		return 12;
    	}
    }
    
	/**
	 * Kullanilacak SHS sertifikalarini yukler
	 * @param shsSertifikasi SHS sertifikasi
	 */
    public int shsSertifikasiYukle(Certificate shsSertifikasi) { 
    	try{
	    	// No decoding is needed here. If getEncoded or the udi call throws, the certificate
	    	// already appended to kokSertifikalar stays there while 12 is returned.
	    	this.kokSertifikalar.addElement(shsSertifikasi);
	    	udi.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(shsSertifikasi.getEncoded());
	    	return 11;
    	}catch(Exception exc){
    		return 12;
    	}
    }
    
    
	/**
	 * XAdES-T
	 * 
	 * Davranisin basariyla gerceklesmesiyle birlikte orijinal XML dokumanimiza
	 * ts eklenmis halini xml olarak alir. Almak için getXmlDocwithTS metodu kullanilir
	 * 
	 * @param xmldoc Imzali XML dokumani
	 * @param imzaElem Signature elementi
	 * @param zdSunucuAdresi Zaman damgasi sunucusunun adresi
 	 * @param zdKullaniciAdi Zaman damgasi sunucusu kullanici adi
 	 * @param zdParola Zaman damgasi sunucusu parolasi
	 * @return Davranis durumu
	 */
	public int imzayaZamanDamgasiEkle(Document xmldoc, Element imzaElem, String zdSunucuAdresi, 
			String zdKullaniciAdi, String zdParola){
		
		// Every step up to the final insertion branch either builds detached elements or returns
		// early, so a failure code leaves the document tree unchanged; only the last block
		// attaches the new elements. Any exception, including one from udi or from decoding the
		// stamp's certificate, is printed and reported as 12.
		try{
			Base64 b64 = new Base64();
			// Prefixes are read from the existing QualifyingProperties and Signature elements so
			// new elements reuse them. The xades141 prefix is fixed rather than discovered.
			String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, XADES_NAMESPACE, "QualifyingProperties");
			String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, XMLDSIG_NAMESPACE, "Signature");
			String xades141Prefix = "xades141:";
			// The inclusive C14N URI is written into the new CanonicalizationMethod child and also
			// used below to canonicalize SignatureValue. A verifier that reads the child's
			// Algorithm attribute therefore rebuilds exactly the bytes that were stamped.
			String timestampCanonicalizationMethodAlgorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
			
			/* ------------------------------------------------------- */
			/* XADES-T için gerekli elementleri haznırlama işlemleri */
			Element signatureTimeStamp = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"SignatureTimeStamp");
			Element canonicalizationMethod = xmldoc.createElementNS(XMLDSIG_NAMESPACE, dsigPrefix+"CanonicalizationMethod");
			canonicalizationMethod.setAttributeNS("","Algorithm", timestampCanonicalizationMethodAlgorithm);
			// The Id is built from the current time in milliseconds, and sleeping 1 ms makes a
			// following call in the same thread get a later value. The same Id is referenced by
			// the URI of the TimeStampValidationData created below, as "#" plus the Id.
			String idStr = "SignatureTimeStamp-Id-"+new Date().getTime();
			Thread.sleep(1);
			signatureTimeStamp.setAttribute("Id", idStr);
			/* ZD alinacak Signaturevalue alani: */
			String signatureValue = null;
			
			
			// Only direct children of imzaElem are scanned. The node's own prefix is prepended, so
			// both ds:SignatureValue and an unprefixed SignatureValue match; if several match, the
			// last one wins.
			NodeList nlSigChildren = imzaElem.getChildNodes();
			Node ndSignatureValue = null;
			for(int i = 0; i < nlSigChildren.getLength(); i++){
				String prefix = "";
				if(nlSigChildren.item(i).getPrefix() != null)
					prefix = nlSigChildren.item(i).getPrefix() + ":";
				if(nlSigChildren.item(i).getNodeName().equals(prefix+"SignatureValue")){
					ndSignatureValue = nlSigChildren.item(i);
					signatureValue = ndSignatureValue.getTextContent();
				}
			}
			// Without a SignatureValue child there is nothing to stamp, and 33 is returned before
			// any server call.
			if(signatureValue == null)
				return 33;
				
			// The token is requested over the canonical form of the whole SignatureValue element,
			// including its tags, not over its decoded text.
			byte[] canonXmlBytes =
				XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, timestampCanonicalizationMethodAlgorithm);
			
			// udi sends the bytes to the given server with the credentials; the false, false and
			// -1 arguments are passed through unchanged. A null result means no token was
			// obtained.
			byte[] zdBytes = udi.zamanDamgasiOlustur(canonXmlBytes, 
					zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
			// When udi reports status 32, the error code returned by the server is passed up
			// instead; otherwise udi's own status code is returned. Either way the document has
			// not been changed.
			if(zdBytes == null){
				// Cevap dokumanindaki hatayi al
				if(this.udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32)
					return this.udi.zamanDamgasiSunucusundanDonenHatayiAl();
				return this.udi.zamanDamgasiOlusturmaBasariDurumunuAl();
			}
			
			/* ZD elementini olustur */
			Element encapsulatedTimeStamp = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"EncapsulatedTimeStamp");
			encapsulatedTimeStamp.setTextContent(b64.encodeToString(zdBytes, false));
			
			/* XAdES-T */
			signatureTimeStamp.appendChild(canonicalizationMethod);
			signatureTimeStamp.appendChild(encapsulatedTimeStamp);
			/* ------------------------------------------------------- */
			/* ------------------------------------------------------- */
			/* Zaman damgasi dogrulama verilerini haznırlama işlemleri */
			
			Certificate zdCert = new Certificate();
			// The stamp signer's certificate is read out of the token, and its chain is built
			// against the trusted roots only. A stamp signer that does not chain to a loaded root
			// returns 710, and nothing is inserted.
			zdCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));
			Vector hierVec = getHierarchyFromSet(zdCert, this.kokSertifikalar); 
			if(hierVec.isEmpty())
				return 710;
			
			/* Timestampe dayali verileri ekle*/
			Element tSValidationDataElem = xmldoc.createElementNS(XADES141_NAMESPACE, xades141Prefix+"TimeStampValidationData");
			tSValidationDataElem.setAttribute("URI", "#"+idStr);
				/* xades141:TimeStampValidationData
				 * 			|-> xades:CertificateValues
				 * 			|	 |-> xades:EncapsulatedX509Certificate
				 * 			|	 |-> xades:EncapsulatedX509Certificate...
				 * 			|-> xades:RevocationValues
				 * 				 |-> xades:CRLValues
				 * 				 	 |-> xades:EncapsulatedCRLValue
				 *    			 	 |-> xades:EncapsulatedCRLValue... */
			
			Element certValsElem = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"CertificateValues");
			// Index 0 is the stamp signer's certificate and is skipped; its issuers up to and
			// including the root are embedded. For a chain [signer, sub CA, root], two
			// EncapsulatedX509Certificate elements are written, one for the sub CA and one for the
			// root.
			for(int i = 1; i < hierVec.size(); i++){
				Element x509CertElem = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"EncapsulatedX509Certificate");
				x509CertElem.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
				Certificate cert = (Certificate)hierVec.elementAt(i);
				x509CertElem.setTextContent(b64.encodeToString(cert.getEncoded(), false));
				certValsElem.appendChild(x509CertElem);
			}
			
			Element revocationValuesElem = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"RevocationValues");
			Element crlValuesElem = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"CRLValues");
			// One CRL is fetched per non-root chain entry. The CRL for entry i is downloaded from
			// that certificate, must verify against its issuer at i + 1, must be up to date and
			// must not list the certificate. A chain of three entries yields two CRLs. A failed
			// download returns 89, a bad or stale CRL 719, and a listed certificate 721.
			for(int i = 0; i < hierVec.size()-1; i++){
				CertificateList crl = CRLFabrikasi.downloadCRL((Certificate)hierVec.elementAt(i));
				if(crl == null)
					return 89;
				if(!CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.elementAt(i+1)) || !CRLFabrikasi.isCRLUptoDate(crl))
					return 719;
				RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL((Certificate)hierVec.elementAt(i), crl);
				if(revcert != null)
					return 721;
				Element crlVal = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"EncapsulatedCRLValue");
				crlVal.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
				crlVal.setTextContent(b64.encodeToString(crl.getEncoded(), false));
				crlValuesElem.appendChild(crlVal);
			}
			revocationValuesElem.appendChild(crlValuesElem);
			
			tSValidationDataElem.appendChild(certValsElem);
			tSValidationDataElem.appendChild(revocationValuesElem);
			
			/* ------------------------------------------------------- */
			/* XMLDSIG dokumanina ekleme yapilmasi*/

			NodeList qpnl = xmldoc.getElementsByTagNameNS(XADES_NAMESPACE, "QualifyingProperties");
			// These lookups span the whole document and item(0) is used below, so the properties
			// of the first signature are extended whatever imzaElem was passed.
			NodeList upelementl = xmldoc.getElementsByTagNameNS(XADES_NAMESPACE, "UnsignedProperties");
			NodeList uspropertiesl =  xmldoc.getElementsByTagNameNS(XADES_NAMESPACE, "UnsignedSignatureProperties");
			
			/* XML dokumanina zamandamgasi ekleme */
			if(qpnl.getLength() > 0){
					// Three cases. With no UnsignedProperties, both wrappers are created. With
					// UnsignedProperties but no UnsignedSignatureProperties, only the inner
					// wrapper is created. When both exist, the new elements are appended to the
					// existing UnsignedSignatureProperties. The SignatureTimeStamp always precedes
					// its TimeStampValidationData. Without any QualifyingProperties nothing is
					// inserted, yet 30 is still returned.
					if(upelementl.getLength() == 0){
						Element UPElement = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"UnsignedProperties");
						Element USProperties = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"UnsignedSignatureProperties");
						USProperties.appendChild(signatureTimeStamp);
						USProperties.appendChild(tSValidationDataElem);
						UPElement.appendChild(USProperties);
						qpnl.item(0).appendChild(UPElement);
					}else{
						Node UPElement = upelementl.item(0);
						
						if(uspropertiesl.getLength() == 0){
							Element USProperties = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"UnsignedSignatureProperties");
							USProperties.appendChild(signatureTimeStamp);
							USProperties.appendChild(tSValidationDataElem);
							UPElement.appendChild(USProperties);
							// UPElement is already in the tree, so this appendChild moves it to
							// the end of QualifyingProperties rather than copying it.
							qpnl.item(0).appendChild(UPElement);
						}else{
						Node USProperties = uspropertiesl.item(0);
						USProperties.appendChild(signatureTimeStamp);
						USProperties.appendChild(tSValidationDataElem);
						}
					}
			}
			// normalizeDocument merges adjacent text nodes before the document is kept for
			// getXmlDocwithTS; 30 reports success.
			xmldoc.normalizeDocument();
			this.xmlDocwithTS = xmldoc;
			return 30;
				
		}catch(Exception exc){
			exc.printStackTrace();
			return 12;
		}			
	}
	
	/**
	 * Returns the document stored by the last successful call of the imzaElem variant of
	 * imzayaZamanDamgasiEkle, or null before one. The signIndex variant does not set it.
	 */
	protected Document getXmlDocwithTS(){return this.xmlDocwithTS;}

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

		// Any exception, such as one from dereferencing a missing element below, is printed and
		// reported as 12.
		try {

			Base64 b64 = new Base64();

			String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");

			// Only the first SignatureTimeStamp in the whole document is checked, whatever
			// imzaElem is. None returns 704; a stamp without EncapsulatedTimeStamp returns 709.
			Element sigTS = (Element) xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp")
					.item(0);

			if (sigTS == null) {
				// basarisiz: Imzada Zaman damgasi yok
				return 704;
			}

			// Children are found by prefixed name, so the stamp's children must use the prefixes
			// discovered above.
			Element canonMethodTS = XMLFabrikasi.getChildByName(sigTS, dsigPrefix + "CanonicalizationMethod");

			Element encapsulatedTS = XMLFabrikasi.getChildByName(sigTS, xadesPrefix + "EncapsulatedTimeStamp");

			if (encapsulatedTS == null) {
				// basarisiz: Imzada Zaman damgasi yok
				return 709;
			}

			// Zaman Damgasi
			byte[] zdBytes = b64.decode(encapsulatedTS.getTextContent());

			// SignatureValue must be a direct child of imzaElem. It is the stamped data, so its
			// absence also returns 704.
			Node ndSignatureValue = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignatureValue");

			if (ndSignatureValue == null) {
				// basarisiz: Imzada SignatureValue yok
				return 704;
			}

			// The default algorithm comes from the first ds:CanonicalizationMethod in document
			// order. The stamp's own CanonicalizationMethod child, which both variants of
			// imzayaZamanDamgasiEkle write, overrides it so the bytes match those sent to the
			// server.
			String canonicalizationMethodAlgorithm = ((Element) xmldoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
					"CanonicalizationMethod").item(0)).getAttribute("Algorithm");

			if (canonMethodTS != null) {
				canonicalizationMethodAlgorithm = canonMethodTS.getAttribute("Algorithm");
			}

			byte[] canonXmlBytes = XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, canonicalizationMethodAlgorithm);

			// ****** Zaman damgasini dogrula ******

			// Zaman Damgasi Sertifikasi
			Certificate tsCert = new Certificate("tsCert");
			// The token is read twice: udi supplies the signer certificate, and a fresh instance
			// supplies the time. That time becomes the reference date for every CRL and OCSP check
			// below.
			tsCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));

			// The certificates loaded at the end of this method go into this fresh instance, so
			// the shared udi keeps only those given through shsSertifikasiYukle.
			UzunDonemliIslemler udiTS = new UzunDonemliIslemler();

			Date tsDate = udiTS.zamanDamgasiZamaniOku(zdBytes);

			// Zaman Damgasi ile ilgili Sertifikalar
			Vector certVec = new Vector();

			// Zaman Damgasi ile ilgili CRL'ler
			Vector crlVec = new Vector();

			// Zaman Damgasi ile ilgili OCSP'ler
			Vector ocspVals = new Vector();

			// Mode 3 checks the stamp's chain only from data embedded in the document.
			// Certificates, CRLs and OCSP responses from TimeStampValidationData and from the
			// enclosing UnsignedSignatureProperties are merged into certVec, crlVec and ocspVals.
			if (zdDurumKontrolu == ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN) { // 3: Zaman damgasini offline ocsp ve crl ile dogrula

				// Once Validation Dataya bakiyoruz sonra Unsigned Propertylere,
				// URI'si hataliysa hata donuyoruz
				Element tsValData = (Element) xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#",
						"TimeStampValidationData").item(0);

				// The first TimeStampValidationData in the document is used. Its URI must be "#"
				// followed by the stamp's Id; for example, Id SignatureTimeStamp-Id-5 needs URI
				// #SignatureTimeStamp-Id-5, else 706 is returned. A missing element makes
				// getAttribute throw, giving 12.
				if (!tsValData.getAttribute("URI").equals("#" + sigTS.getAttribute("Id"))) {
					// Hatali URI
					return 706;
				}

				// Certificates come from the validation data's CertificateValues. The add methods
				// skip the stamp signer itself, so it usually comes only from the token.
				Element certVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix + "CertificateValues");

				for (Object o : XMLFabrikasi.getChildrenByName(certVals, xadesPrefix + "EncapsulatedX509Certificate")) {

					Certificate cert = new Certificate("shsCert");
					cert.decode(b64.decode(((Element) o).getTextContent()));
					certVec.add(cert);

				}

				Element revVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix + "RevocationValues");

				// CrlValues
				Element crlVals = XMLFabrikasi.getChildByName(revVals, xadesPrefix + "CRLValues");

				// CRLValues may be missing; OCSP values are then read from every OCSPValues group
				// under the same RevocationValues.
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

				// In the layout the add methods write, this parent is the
				// UnsignedSignatureProperties. Signature-level CertificateValues and
				// RevocationValues, such as those added with the certificate and revocation data,
				// are therefore merged in as well.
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

					// Every collected CRL must be issued by some collected certificate (CRL issuer
					// name equal to the certificate subject), verify with it and be valid at the
					// stamp date. One CRL failing against all certificates returns 719, even if it
					// has nothing to do with the stamp's chain.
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

				// The stamp's chain is built only from embedded certificates here. Whether its top
				// is trusted is checked later against kokSertifikalar.
				Vector hierVec = getHierarchyFromSet(tsCert, certVec);

				if (hierVec == null || hierVec.isEmpty()) {
					return 710;
				}

				// Simdi OCSP'leri tek tek geziyoruz

				for (Object o : ocspVals) {

					// Each embedded OCSP response must verify (550) and be produced strictly after
					// the stamp date, or 712 is returned. The condition does not use the chain
					// entry, so the first pass of the inner loop decides.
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
					// For each non-root chain entry, the CRLs whose issuer equals the entry's
					// issuer are tried; such a CRL must verify with the next chain entry and be
					// valid at the stamp date. If some matched but none verified, 719 is returned.
					// A verified CRL that does not list the entry clears it. Otherwise, including
					// when a verified CRL lists the entry, the OCSP responses decide.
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

						// Responses are tried in order. 560 marks the entry valid and 561 or 562
						// marks it invalid, both ending the search; any other code resets both
						// flags and moves on. No response reporting on the entry gives 713; an
						// invalid report gives 710.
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

			} else if (zdDurumKontrolu == ZD_SERTIFIKA_DURUM_KONTROLU_CEVRIMICI_YAPILSIN) { // 2: Zaman damgasini online ocsp ve crl ile dogrula

				// Kullanici tarafindan set edilmis yuklu sertifikalar
				certVec = kokSertifikalar;

				// Mode 2 checks the chain online against the trusted roots. Any result other than
				// 725 is returned as is: 710 for a chain failure or 702 for a revocation failure,
				// with details left in zincirDogrulamaInfo and zincirDogrulamaHataKodu.
				int certDurumSonuc = zdCevrimiciSertifikaDurumKontrolu(tsCert, tsDate);

				if (certDurumSonuc != 725) {
					// zincir uygun degil
					return certDurumSonuc;
				}

			} else { // diger degerler: ZD durum kontrolu yapma
				// Any other mode skips revocation checks, and the chain is built from the trusted
				// roots alone.
				certVec = kokSertifikalar;
			}

			// In mode 3 this rebuilds the same embedded chain checked above; in the other modes
			// certVec is kokSertifikalar itself.
			Vector hierVec = getHierarchyFromSet(tsCert, certVec);

			if (hierVec == null || hierVec.isEmpty()) {
				return 710;
			}

			boolean kokCertFound = false;

			// The top of the chain must equal a loaded root byte for byte, or 710 is returned. In
			// mode 3 this is what ties the embedded chain to a trusted anchor.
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

			// Every certificate in certVec is handed to udiTS before the token is verified over
			// the canonical SignatureValue bytes. udiTS's result code is returned unchanged.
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
		// SertifikaZincirIslemleri builds and verifies the chain against the trusted roots. A
		// non-zero result is copied into the two status fields and mapped to 710.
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

		// The roots were just loaded into OCSPFabrikasi through a static call, so that list is
		// shared by every user of the class. The responder certificate of each answer is also
		// checked online.
		ocspIslem.setCevapSertifikasiCevrimiciKontrol(true); // cevap sertifikasi cevrimici kontrol edilsin

		// zincir kokle basliyor; sertifikalar sondan (zaman damgasi
		// sertifikasi) koke dogru kontrol ediliyor
		for (int i = sonDogrulamaZincir.size() - 1; i >= 0; i--) {
			// The chain starts with the root, so index 0 is the root and the last index is the
			// stamp signer; the loop walks from the signer back to the root. Each entry is queried
			// against its issuer at i - 1, and the root against itself, using the reference time
			// and ocspHashAlgoritmasi. The local chain variable above hides the static field of
			// the same name, which stays unchanged.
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

			// As the comment below says, 553 and 554 send the certificate to a CRL check. 560
			// passes, and any other OCSP code stops with 702 plus a message.
			if (ocspSonuc != 553 && ocspSonuc != 554) {

				if (ocspSonuc != 560) {
					// hata ocsp
					zincirDogrulamaHataKodu = ocspSonuc;

					// The message is built from the failing code and certificate, so callers can
					// read it after 702.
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

				// 266 passes for any certificate; 272 passes only for the root at index 0. For
				// example, 272 on an intermediate certificate stops with 702 and stores 272 as the
				// error code.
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
		// Only the first EncapsulatedTimeStamp in the document is read, whichever stamp element
		// holds it in document order, and imzaElem is not used. With none, null is returned.
		// Nothing is caught here, so a decoding exception reaches the caller.
		Base64 b64 = new Base64();
		NodeList nl = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
		if (nl.getLength() == 0) {
			// basarisiz: Imzada Zaman damgasi yok
			return null;
		}

		byte[] zdBytes = b64.decode(nl.item(0).getTextContent());

		return udi.zamanDamgasiZamaniOku(zdBytes);

	}

    /**
     * Adds CompleteCertificateRefs, CompleteRevocationRefs, an optional SigAndRefsTimeStamp,
     * CertificateValues and RevocationValues, in that order, to the first
     * UnsignedSignatureProperties in the document. The signer chain comes from the first signature
     * and must reach a trusted root, else 83. Non-root certificates are checked by OCSP against
     * their issuer. Certificates whose OCSP query fails, and OCSP responder certificates without
     * the no-check extension, are checked by CRL. Returns 80 on success and 12 on exceptions.
     */
    public int imzayaESHSSertifikaVeDogrulamaVerileriniEkle(Document xmldoc, Element imzaElem, boolean zamanDamgasiEkle, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola) {
        try {
            String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
            String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");

//            preparing data for later use
            //  get uri to bes digest method
            String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
            // A null OID falls back to SHA-256. The OID is then mapped to the XMLDSig DigestMethod
            // URI written next to each digest. An OID outside the list keeps the SHA-256 URI,
            // while the digests are still computed with referansHashAlgoritmasi.
            if (referansHashAlgoritmasi == null)
                 referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
            if (referansHashAlgoritmasi.equals("1.3.14.3.2.26"))
                digestMethodURI = "http://www.w3.org/2000/09/xmldsig#sha1";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.4"))
                digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha224";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.1"))
                digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.2"))
                digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
            else if (referansHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.3"))
                digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha512";
            // no digest method uri for this algorithm
            else if (referansHashAlgoritmasi.equals("1.0.10118.3.0.55"))
                digestMethodURI = "";

            Base64 b64 = new Base64();
            // The signer certificate is read from the first Signature's KeyInfo. When it is
            // missing or unreadable, the chain call receives null and the method returns 83.
            Certificate signerCert = getCertificateOfSignature(xmldoc);
//          getting up to root chain for signer cert
            Vector hierVec = getHierarchyFromSet(signerCert, kokSertifikalar);

//          fatal error is hier vector cannot be obtained
            if (hierVec == null || hierVec.size() == 0)
                return 83;


//          creating xades elements
            Element revocationValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "RevocationValues");
            // All containers are created detached and attached only near the end, so every early
            // return before the refs are appended leaves the document unchanged.
            Element crlValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLValues");
            Element ocspValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPValues");

            Element completeRevocationRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteRevocationRefs");
            Element CRLRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRefs");
            Element ocspRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRefs");

            Element completeCertificateRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteCertificateRefs");
            Element certRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertRefs");

            OCSPResponse ocspResponse = null;
            Vector<Certificate> certsToBeCheckedByCrl = new Vector<>();
            Vector<Certificate> issuersForCrlCheck = new Vector<>();


//          each certificate at index k is checked via ocsp/crl
//          with its issuer at index k + 1
            Certificate ocspCert = null;
            Vector<Certificate> ocspRespHierVec = null;
            // The chain is copied into a list to which each OCSP responder certificate is
            // appended. From index 1, that list becomes both CertificateValues and CertRefs.
            Vector<Certificate> ocspRespHierVecWithOcspRes = new Vector<>();

//          copying the chain into a new vector so that
//          hierVec itself stays unchanged
            for(int j = 0;j<hierVec.size();j++){
                ocspRespHierVecWithOcspRes.add((Certificate) hierVec.elementAt(j));
            }

            // Each certificate k except the root is queried against its issuer at k + 1.
            for (int k = 0; k < hierVec.size() - 1; k++) {
//              getting ocsp response
                boolean ocspException = false;
                try {
                    // Roots are reloaded into OCSPFabrikasi before every query. The query passes
                    // 60 and a fixed SHA-256 OID. Only OCSPException routes the certificate to the
                    // CRL path; any other exception ends the method with 12.
                    OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);
                    ocspResponse = OCSPFabrikasi.sertifikaOCSPSorgusuYapTumCevabiVer((Certificate) hierVec.elementAt(k), (Certificate) hierVec.elementAt(k + 1), 60, "2.16.840.1.101.3.4.2.1");
                } catch (OCSPException ex) {
                    ocspException = true;
                }

                BasicOCSPResponse basicOCSPResponse = null;
                if (!ocspException) {
//                  creating encapsulated ocsp value element
                    Element encOcspElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedOCSPValue");
                    encOcspElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                    encOcspElement.setTextContent(b64.encodeToString(ocspResponse.getEncoded(), false));

                    // The check compares Base64 text. A response identical to one already in
                    // OCSPValues is not appended again and gets no second OCSPRef.
                    if (!ocspValuesElement.getTextContent().contains(encOcspElement.getTextContent())) {
                        ocspValuesElement.appendChild(encOcspElement);

                        Element ocspRefElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRef");
//                      getting basic ocsp response for producetAt value and responderId value
                        byte[] basicOcspRespBytes = (byte[])ocspResponse.getResponseBytes().getResponse().getValue();
                        basicOCSPResponse = new BasicOCSPResponse();
                        basicOCSPResponse.decode(basicOcspRespBytes);

                        Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();

                        String responderIdByKey = null;
                        String responderIdByName = null;
                        try {
                            // The responder ID is first cast to a Name. If that throws, it is read
                            // as an OctetString key hash and Base64-encoded. Exactly one of the
                            // two strings is set, and the element written matches it.
                            Name byName = (Name)(basicOCSPResponse.getTbsResponseData().getResponderId().getValue());
                            responderIdByName = byName.getLDAPStringRepresentation();
                        } catch (Exception e) {
                            OctetString byKey = (OctetString)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
                            responderIdByKey = b64.encodeToString((byte[])byKey.getValue(), false);
                        }
                        // The digest covers the full encoded OCSPResponse, not only the basic
                        // response, and uses referansHashAlgoritmasi, matching the DigestMethod
                        // URI mapped above.
                        byte[] ocspHashBytes = HashFabrikasi.hashAl(ocspResponse.getEncoded(), referansHashAlgoritmasi);
//                      creating ocsp identifier element
                        Element ocspIdElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPIdentifier");
                        Element responderIDElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ResponderID");
                        if (responderIdByKey != null) {
                            Element byKeyElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByKey");
                            byKeyElem.setTextContent(responderIdByKey);
                            responderIDElem.appendChild(byKeyElem);
                        } else if (responderIdByName != null) {
                            Element byNameElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByName");
                            byNameElem.setTextContent(responderIdByName);
                            responderIDElem.appendChild(byNameElem);
                        } else
                            return 12;
                        Element producedAtElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ProducedAt");
                        // formatTime writes an xsd:dateTime with the JVM's default zone offset.
                        // The verifiers parse it back with parseTime and compare instants, so the
                        // zone does not affect matching.
                        producedAtElem.setTextContent(formatTime(producedAt));
                        ocspIdElem.appendChild(responderIDElem);
                        ocspIdElem.appendChild(producedAtElem);
//                      creating digetsAlgAndValue element
//                      has xmldsig namespace
                        Element digestAlgAndValueElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
                        Element digestMethodElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
                        digestMethodElem.setAttribute("Algorithm", digestMethodURI);
                        Element digestValueElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
                        digestValueElem.setTextContent(b64.encodeToString(ocspHashBytes, false));
                        digestAlgAndValueElem.appendChild(digestMethodElem);
                        digestAlgAndValueElem.appendChild(digestValueElem);

//                      creating ocsp ref element
                        ocspRefElem.appendChild(ocspIdElem);
                        ocspRefElem.appendChild(digestAlgAndValueElem);

                        ocspRefsElement.appendChild(ocspRefElem);
                    }
                }

//              puttin certificate in a vector which will be checked via crl
                if(ocspException){
                    // certsToBeCheckedByCrl and issuersForCrlCheck are parallel lists: entry i of
                    // one is checked with entry i of the other in the CRL loop below.
                    certsToBeCheckedByCrl.add((Certificate) hierVec.elementAt(k));
                    issuersForCrlCheck.add((Certificate) hierVec.elementAt(k + 1));
                }

                if(!ocspException){
                    // After every successful query the responder certificate joins the value list.
                    // Without the no-check extension it is also queued for a CRL check against its
                    // issuer, taken from index 1 of its own chain to the trusted roots; no chain
                    // returns 83.
                    ocspCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);
                    ocspRespHierVecWithOcspRes.add(ocspCert);
                    Extension ocspNoCheckExtVal = ocspCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
                    if (ocspNoCheckExtVal == null) {
                //      again getting up to root chain for issuer of signer cert of ocsp response in order to get crl
                        ocspRespHierVec = getHierarchyFromSet(ocspCert, kokSertifikalar);
                        if (ocspRespHierVec == null || ocspRespHierVec.isEmpty())
                            return 83;

//                              certificate is the child of issuer of signer of ocsp response
                        Certificate issuerCert = ocspRespHierVec.elementAt(1);
                        // The responder is queued only if its issuer is not already queued as an
                        // issuer. For example, if the signer's sub CA failed OCSP and also issued
                        // the responder, the responder gets no CRL check of its own.
                        boolean isExistingIssuer = false;
                        for (Certificate cert : issuersForCrlCheck) {
                            if (areByteArraysEqual(cert.getEncoded(), issuerCert.getEncoded())) {
                                isExistingIssuer = true;
                                break;
                            }
                        }
                        if (!isExistingIssuer) {
                            certsToBeCheckedByCrl.add(ocspCert);
                            issuersForCrlCheck.add(issuerCert);
                        }
                    }
                }
            }

            // now deal with certs in certsToBeCheckedByCrl Vector which must be
            // checked with CRL

//          for every certificate that needs to checked via crl
            for (int i = 0; i < certsToBeCheckedByCrl.size(); i++) {

                
                // Each queued certificate needs a CRL distribution points extension, else 12.
                // Distribution points are tried in order until one yields a usable CRL.
                Certificate tempCert = certsToBeCheckedByCrl.elementAt(i);
//                  get a crldp extension
                Extensions exts = tempCert.gettbsCertificate().getextensions();
                Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
                if (crldpExt == null)
                    return 12;
                byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
                CRLDistributionPoints crldps = new CRLDistributionPoints();
                crldps.decodeExtVal(crldpBytes);
                Vector distPointVec = crldps.getDistributionPoints();

                boolean crlFound = false;
//                  for every distribution point inside crldp extension
                for (Iterator dpIter = distPointVec.iterator(); !crlFound && dpIter.hasNext();) {
                    DistributionPoint dp = (DistributionPoint) dpIter.next();
                    DistributionPointName dpn = dp.getDistributionPointName();
                    Vector dpnVec = dpn.getFullName();

//                  for every general name inside distribution point
                    for (int k = 0; k < dpnVec.size(); k++) {
                        GeneralName gn = (GeneralName) dpnVec.elementAt(k);
                        // Only URI names are used. The inner loop does not stop on success, so
                        // further URIs of the same distribution point are fetched too; the text
                        // check below keeps an identical CRL from being added twice.
                        if (gn.getURI() != null && gn.getURI().length() > 0) {
//                          get crl from the address
                            String crlAddress = gn.getURI();
                            try {
//                              get connecttion to crl door
                                URL url = new URL(crlAddress);
                                URLConnection urlC = url.openConnection();
                                // Timeouts are set only for a positive configured value.
                                if (baglantiZamanAsimiSaniyesi > 0) {
                                    urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
                                    urlC.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
                                }
                                InputStream is = urlC.getInputStream();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                int oneChar;

//                              start downloading
                                while ((oneChar = is.read()) != -1) {
                                    // The response is copied one byte at a time until the end of
                                    // the stream.
                                    baos.write(oneChar);
                                }
                                is.close();
                                baos.close();
                                byte[] crlBytes = baos.toByteArray();
                                CertificateList crl = new CertificateList("crl");

//                              the downloaded crl must be
                                //  decodable, up-to-date and
                                //  validated against its issuer certificate
                                crl.decode(crlBytes);
                                // The CRL must verify with the issuer queued at the same index and
                                // be up to date. A failure returns 719 at once, without trying the
                                // remaining URIs.
                                if (!CRLFabrikasi.verifyCRL(crl, issuersForCrlCheck.elementAt(i)) || !CRLFabrikasi.isCRLUptoDate(crl))
                                    return 719;
                                // crlFound is set before the revocation lookup, so a listed
                                // certificate returns 721 rather than moving on to another source.
                                crlFound = true;
                                // check whether certificate to be verified is in this crl
                                RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
                                if (revcert != null)
                                    return 721;
                                else {
//                                  creating encapsulated crl value element
                                    Element ecvElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedCRLValue");
                                    ecvElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                                    if (crlBytes == null)
                                        return 89;
                                    ecvElement.setTextContent(b64.encodeToString(crlBytes, false));
                                    // Duplicate CRLs, for example one sub CA CRL serving two
                                    // queued certificates, are stored and referenced only once.
                                    if (!crlValuesElement.getTextContent().contains(ecvElement.getTextContent())) {
                                        crlValuesElement.appendChild(ecvElement);

//                                  creating crl refence element, child of complete revocation refs element
                                        Element CRLRefElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRef");
                                        Element CRLIdentifierElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLIdentifier");

//                                      creating child CRLIdentifier Elements
                                        Element CRLIdentifierIssuerElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Issuer");
                                        // The identifier holds the CRL issuer as an LDAP string,
                                        // thisUpdate as xsd:dateTime and the text of the CRL
                                        // number extension. The verifiers match CRLs on exactly
                                        // these three values plus the digest.
                                        CRLIdentifierIssuerElement.setTextContent(crl.gettbsCertList().getissuer().getLDAPStringRepresentation());
                                        Element CRLIdentifierIssueTimeElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssueTime");

//                                      formatted thisUpdate time of the crl
                                        String date = formatTime((Date) ((UTCTime) crl.gettbsCertList().getthisUpdate().getValue()).getValue());
                                        CRLIdentifierIssueTimeElement.setTextContent(date);

                                        Element CRLIdentifierNumberElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Number");
                                        CRLIdentifierNumberElement.setTextContent(crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20").getTurkishExplanation());

                                        CRLIdentifierElement.appendChild(CRLIdentifierIssuerElement);
                                        CRLIdentifierElement.appendChild(CRLIdentifierIssueTimeElement);
                                        CRLIdentifierElement.appendChild(CRLIdentifierNumberElement);

//                                      create digest alg & value, remember it has xmldsig namespace
                                        Element digestAlgAndValue = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
                                        Element digestMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
                                        digestMethod.setAttribute("Algorithm", digestMethodURI);

                                        // The digest is taken over the downloaded bytes as
                                        // received, using referansHashAlgoritmasi.
                                        byte[] crlHashBytes = HashFabrikasi.hashAl(crlBytes, referansHashAlgoritmasi);

                                        String certB64Str = b64.encodeToString(crlHashBytes, false);
                                        Node ndDigestValueText = xmldoc.createTextNode(certB64Str);
                                        Node digestValue = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
                                        digestValue.appendChild(ndDigestValueText);

                                        digestAlgAndValue.appendChild(digestMethod);
                                        digestAlgAndValue.appendChild(digestValue);

//                                      create crl ref element and its child
                                        CRLRefElement.appendChild(digestAlgAndValue);
                                        CRLRefElement.appendChild(CRLIdentifierElement);
//                                      adds crl ref element to CRL refs (to be added in completerevocationrefs)
                                        CRLRefsElement.appendChild(CRLRefElement);
                                    }
                                }
                            } catch (Exception exc) {
                                // A network, read or decode failure on one URI is only printed.
                                // crlFound stays false, so the next URI or distribution point is
                                // tried. If every source fails, the call returns 719 below.
                                exc.printStackTrace();

                            }
                        }
                    }
                }
                // No distribution point produced a usable CRL for this certificate: 719.
                if (!crlFound)
                    return 719;
            }
            // completes crlrefs element
            if (CRLRefsElement.hasChildNodes())
                completeRevocationRefsElement.appendChild(CRLRefsElement);
//          complete revoke refs
            if (ocspRefsElement.hasChildNodes())
                completeRevocationRefsElement.appendChild(ocspRefsElement);
            // The first UnsignedSignatureProperties in the document receives everything. It must
            // already exist, for example from imzayaZamanDamgasiEkle; otherwise appending throws
            // and 12 is returned after all the network work.
            Node usProperties = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);

            // Empty groups are left out, so RevocationValues and CompleteRevocationRefs may hold
            // only CRL entries, only OCSP entries, or neither.
            if (crlValuesElement.hasChildNodes())
                revocationValues.appendChild(crlValuesElement);
            if (ocspValuesElement.hasChildNodes())
                revocationValues.appendChild(ocspValuesElement);


//          adding the last ocsp signer cert to the chain
            hierVec.add(ocspCert);

            //CERT VALUES BLOCK
//          START
//          creating certificate values Element in uri etsi namespace
            Element certificateValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertificateValues");
//          appending encapsulated x509 certificate elements to certificate values
//          i starts from 1, skipping the signer certificate
            for (int i = 1; i < ocspRespHierVecWithOcspRes.size(); i++) {
                Certificate cert = ocspRespHierVecWithOcspRes.get(i);
//              creating encapsulatet x509 cert element in uri etsi namespace
                Element encapsulatedX509Certificate = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedX509Certificate");
                encapsulatedX509Certificate.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                encapsulatedX509Certificate.setTextContent(b64.encodeToString(cert.getEncoded(), false));

//              appending encapsulated x509 certificate elements to certificate values
                certificateValues.appendChild(encapsulatedX509Certificate);
            }

//          END

//          CERT REF ELEMENT BLOCK
//          START
//          creating completeCerificateRefsElement and cert ref,
//          in etsi namespace
            for (int i = 1; i < ocspRespHierVecWithOcspRes.size(); i++) {
                // Each Cert holds the digest of the DER encoding plus the issuer LDAP string and
                // the decimal serial, which are the values the verifiers match embedded
                // certificates against.
                Certificate c = ocspRespHierVecWithOcspRes.get(i);
                Element certElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Cert");
                Element issuerSerial = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssuerSerial");

//              creating xx509issuerNameElement and x509SerialNumberENement in DSIG namespace
                Element X509IssuerNameElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509IssuerName");
                X509IssuerNameElement.setTextContent(c.gettbsCertificate().getissuer().getLDAPStringRepresentation());

                Element X509SerialNumberElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509SerialNumber");
                X509SerialNumberElement.setTextContent(((BigInteger) c.gettbsCertificate().getserialNumber().getValue()).toString());
                issuerSerial.appendChild(X509IssuerNameElement);
                issuerSerial.appendChild(X509SerialNumberElement);

//              creating certdigestElement and its children in DSIG namespace
                Element certDigest = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertDigest");
                Element digestMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
                digestMethod.setAttribute("Algorithm", digestMethodURI);

                byte[] certHashBytes = HashFabrikasi.hashAl(c.getEncoded(), referansHashAlgoritmasi);
                String certB64Str = b64.encodeToString(certHashBytes, false);
                Node ndDigestValueText = xmldoc.createTextNode(certB64Str);
                Node digestValue = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
                digestValue.appendChild(ndDigestValueText);
                certDigest.appendChild(digestMethod);
                certDigest.appendChild(digestValue);
                certElement.appendChild(certDigest);

                certElement.appendChild(issuerSerial);
                certRefsElement.appendChild(certElement);
            }
            completeCertificateRefsElement.appendChild(certRefsElement);

//          END
//          Appending complete certificate refs elıement
            usProperties.appendChild(completeCertificateRefsElement);
//          Appending complete revocation refs element
            usProperties.appendChild(completeRevocationRefsElement);
            // The refs are appended before the optional SigAndRefsTimeStamp because that stamp
            // covers SignatureValue plus the SignatureTimeStamp and ref elements that precede it.
            // The values are appended after the stamp.
            if (zamanDamgasiEkle) {
                // A result other than 11 is returned as is. The refs already appended stay in the
                // document, while the values are not added.
                int zdSonuc = imzayaDogrulamaReferansZamanDamgasiEkle(xmldoc, imzaElem, zdSunucuAdresi, zdKullaniciAdi, zdParola);
//              zaman damgası eklenemediyse bu hatayı dön
                if (zdSonuc != 11)
                    return zdSonuc;
            }
//          appending certificate values to unsignedproperties
            usProperties.appendChild(certificateValues);
//          appending Revocation Values to unsignedproperties
            usProperties.appendChild(revocationValues);

            xmldoc.normalizeDocument();
            // 80 reports success.
            return 80;

        } catch (Exception ex) {
            ex.printStackTrace();
            return 12;

        }
    }

  /**
   * Stamps the canonical SignatureValue followed by the SignatureTimeStamp,
   * CompleteCertificateRefs and CompleteRevocationRefs children of the first
   * UnsignedSignatureProperties. It then appends a SigAndRefsTimeStamp and an empty
   * TimeStampValidationData linked to it. Returns 11 on success, the server or udi status when no
   * token is obtained, and 12 on exceptions.
   */
  private int imzayaDogrulamaReferansZamanDamgasiEkle(Document xmldoc, Element imzaElem, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola)
  {
    try {
      byte[] zdBytes = null;

      Base64 b64 = new Base64();

      // Kullanilacak xml tagleri icin prefix'ler tespit edilir ve sonraki islemlerde kullanilir
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
        "http://uri.etsi.org/01903/v1.3.2#",
        "QualifyingProperties");

      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
        "http://www.w3.org/2000/09/xmldsig#",
        "Signature");

      // The xades141 prefix is taken from an existing TimeStampValidationData, such as the one
      // written by imzayaZamanDamgasiEkle.
      String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc,
        "http://uri.etsi.org/01903/v1.4.1#",
        "TimeStampValidationData");

      // Zaman damgasi alinacak veri: once ds:SignatureValue, ardindan
      // UnsignedSignatureProperties altinda varsa belgedeki sirasiyla
      // xades:SignatureTimeStamp, xades:CompleteCertificateRefs, xades:CompleteRevocationRefs

      Vector tbsBytesVec = new Vector();

      // SignatureValue'nun C14N uygulanmis halini al (ds:SignatureValue)
      Element signedInfo = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignedInfo");
      // The SignedInfo canonicalization algorithm is applied to every piece. The verifiers rebuild
      // the same sequence to check the stamp.
      String canonMetod = XMLFabrikasi.getChildByName(signedInfo, dsigPrefix + "CanonicalizationMethod").getAttribute("Algorithm");

      Element signatureValue = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignatureValue");
      byte[] svCanon = XMLFabrikasi.canonicalizeSubtree(signatureValue, canonMetod);
      tbsBytesVec.add(svCanon);

      // UnsignedSignatureProperties altinda SignatureTimeStamp ve digerlerini bul
      Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS(
        "http://uri.etsi.org/01903/v1.3.2#",
        "UnsignedSignatureProperties").item(0);

      // Children are taken in document order, and the walk stops at an existing
      // SigAndRefsTimeStamp. For [SignatureTimeStamp, TimeStampValidationData,
      // CompleteCertificateRefs, CompleteRevocationRefs], the stamped data is SignatureValue +
      // SignatureTimeStamp + CompleteCertificateRefs + CompleteRevocationRefs; validation data and
      // values are skipped.
      Node child = unsignedSP.getFirstChild();
      while (child != null) {
        if (child instanceof Element) {
          if (child.getNodeName().equals(xadesPrefix + "SigAndRefsTimeStamp")) {
            break;
          } else if (child.getNodeName().equals(xadesPrefix + "SignatureTimeStamp") ||
            child.getNodeName().equals(xadesPrefix + "CompleteCertificateRefs") ||
            child.getNodeName().equals(xadesPrefix + "CompleteRevocationRefs")) {
            byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(child, canonMetod);
            tbsBytesVec.add(canonBytes);
          }
        }
        child = child.getNextSibling();
      }

      // tbsBytesVec icerisindeki verileri birlestir.
      byte[] tbsBytes = concatenateByteArrays(tbsBytesVec);

      if (tbsBytes == null) return 12;

      zdBytes = udi.zamanDamgasiOlustur(tbsBytes, zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
      if (zdBytes == null) {
        if (udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32) {
          return udi.zamanDamgasiSunucusundanDonenHatayiAl();
        } else {
          return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
        }
      }

      String idStr = null;
      Element sigAndRefsTimeStampElem = null;
      Element encapsulatedTimeStampElem = null;
      Element timeStampValidationDataElem = null;
      Element certificateValuesElem = null;
      Element revocationValuesElem = null;
      // SigAndRefsTimeStamp elementini olustur
      sigAndRefsTimeStampElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "SigAndRefsTimeStamp");
      idStr = "SigAndRefsTimeStamp-Id-" + new java.util.Date().getTime();
      // Coklu imzalarda elementlerin ayni milisaniye icerisinde ayni id'yi almamalari icin
      Thread.sleep(1);

      sigAndRefsTimeStampElem.setAttribute("Id", idStr);
      encapsulatedTimeStampElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedTimeStamp");
      encapsulatedTimeStampElem.setTextContent(b64.encodeToString(zdBytes, false));

      sigAndRefsTimeStampElem.appendChild(encapsulatedTimeStampElem);

      // The validation container is created with empty CertificateValues and RevocationValues and
      // points at the new stamp's Id. Both new elements go to the end of
      // UnsignedSignatureProperties.
      timeStampValidationDataElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.4.1#", xades141Prefix + "TimeStampValidationData");
      timeStampValidationDataElem.setAttribute("URI", "#" + idStr);
      certificateValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertificateValues");
      revocationValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "RevocationValues");
      timeStampValidationDataElem.appendChild(certificateValuesElem);
      timeStampValidationDataElem.appendChild(revocationValuesElem);

      unsignedSP.appendChild(sigAndRefsTimeStampElem);
      unsignedSP.appendChild(timeStampValidationDataElem);

      return 11;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return 12;
    }
  }

  /**
   * İmzada bulunan E-SHS sertifikalarını ve E-SHS sertifika doğrulama verilerini doğrular.
   * Ana adımları ve sonuçları şöyledir:
   * <ul>
   * <li>İmzalayan sertifikadan başlayarak belgedeki sertifikalarla bir hiyerarşi kurulur ve
   * hiyerarşinin kökünün varsayılan kök sertifikalar kümesinde bulunup bulunmadığı kontrol edilir.
   * İşlem başarısızlıkla sonuçlanırsa 92 döner.</li>
   *
   * <li>CompleteCertificateRefs alanındaki sertifika bilgileri kullanılarak belgede bulunan
   * sertifikaların tutarlı olduğu doğrulanır. İşlem başarısızlıkla sonuçlanırsa 98 döner.</li>
   *
   * <li>CompleteRevocationRefs alanındaki CRL ve OCSP bilgileri kullanılarak belgede bulunan
   * CRL ve OCSP nesnelerinin tutarlı olduğu doğrulanır. İşlem başarısızlıkla sonuçlanırsa 99 döner.</li>
   *
   * <li>CRL'lerin imza zaman damgasındaki tarihte geçerli olduğu doğrulanır; doğrulanamazsa 96 döner.</li>
   *
   * <li>OCSP yanıtları ve OCSP sorumlusu sertifikaları doğrulanır. Yanıt doğrulanamazsa 94,
   * sorumlu sertifikası köke ulaşmıyorsa 92, sorumlu için CRL doğrulanamıyorsa 96,
   * sorumlu sertifikası iptal edilmişse 95 döner.</li>
   *
   * <li>Hiyerarşideki kök dışındaki tüm sertifikaların iptal durumu CRL'ler veya OCSP yanıtları
   * ile denetlenir. İptal verisi bulunamazsa 96, sertifika geçerli değilse 95 döner.</li>
   *
   * <li>SigAndRefsTimeStamp elemanı varsa içindeki zaman damgası doğrulanır. Doğrulama sonucu
   * 707 değilse bu sonuç döner.</li>
   * </ul>
   * Tüm adımlar başarılıysa 90, beklenmeyen bir hata olursa 12 döner.
   */
  public int imzadakiESHSSertifikaVeDogrulamaVerileriniDogrula(Document xmldoc, Element imzaElem) {
    // Works on the first UnsignedSignatureProperties and the first signature's certificate in the
    // document. imzaElem is used only to find SignatureValue for the final stamp check; the
    // reference date is read without it.
    try {
      Base64 b64 = new Base64();

      // Şema önekleri belirleniyor
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");

      // Belge üzerinde UnsignedSignatureProperties elemanı elde ediliyor.
      Element unsignedSP = (Element) xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", 
        "UnsignedSignatureProperties").item(0);

      // E-SHS sertifikalarının listesi elde ediliyor
      Vector certVec = new Vector();
      // Only the signature-level CertificateValues is read. Certificates inside a
      // TimeStampValidationData are not part of this check.
      Element elemCertVals = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "CertificateValues");
      for (Object o : XMLFabrikasi.getChildrenByName(elemCertVals, xadesPrefix + "EncapsulatedX509Certificate")) {
        Certificate cert = new Certificate("shsCert");
        cert.decode(b64.decode(((Element)o).getTextContent()));
        certVec.add(cert);
      }

      // İmzalayan sertifika elde ediliyor
      Certificate signerCert = getCertificateOfSignature(xmldoc);

      // İmzalayan sertifikadan başlayarak İmzada bulunan E-SHS sertifikalarının hiyerarşisi oluşturuluyor 
      // Hiyerarşi yoksa işlem başarısızlıkla sonuçlanıyor ve 92 dönülüyor
      Vector hierVec = getHierarchyFromSet(signerCert, certVec);
      // The signer chain is built from the embedded certificates alone. The signer itself need not
      // be embedded, but every issuer up to a self-signed root must be.
      if (hierVec == null || hierVec.size() == 0) {
        return 92;
      }

      // En üstteki sertifikadan yola çıkılarak üst sertifikanın varsayımsal kök sertifikalar kümesinde
      // bulunup bulunmadığı kontrol ediliyor
      boolean kokCertFound = false;
      // The chain's top must equal a loaded trusted root byte for byte, else 92.
      byte[] kokCertBytes = ((Certificate)hierVec.get(hierVec.size() - 1)).getEncoded();
      for (Certificate cert : (Vector<Certificate>) kokSertifikalar) {
        if (areByteArraysEqual(kokCertBytes, cert.getEncoded())) {
          kokCertFound = true;
          break;
        }
      }
      if (!kokCertFound) {
        return 92;
      }

      // CompleteCertificateRefs alanındaki sertifika bilgileri kullanılarak belgede bulunan sertifikaların 
      // tutarlı olduğu doğrulanıyor. İşlem başarısızlıkla sonuçlanırsa işlem duruyor ve 98 dönülüyor.

      // Başvuru sertifika bilgileri alınıyor
      Vector certRefs = new Vector();
      Element elemCompCertRefs = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "CompleteCertificateRefs");
      Element elemCertRefs = XMLFabrikasi.getChildByName(elemCompCertRefs, xadesPrefix + "CertRefs");
      // References are read into XMLCertRef objects. Digest value, issuer and serial are trimmed
      // so surrounding whitespace does not break matching.
      for (Object o : XMLFabrikasi.getChildrenByName(elemCertRefs, xadesPrefix + "Cert")) {
        Element certDigest = XMLFabrikasi.getChildByName((Element) o, xadesPrefix + "CertDigest");
        Element issuerSerial = XMLFabrikasi.getChildByName((Element) o, xadesPrefix + "IssuerSerial");

        XMLCertRef certRef = new XMLCertRef();
        certRef.setDigestMethod(
          XMLFabrikasi.getChildByName(certDigest, dsigPrefix + "DigestMethod").getAttribute("Algorithm"));
        certRef.setDigestValue(
        XMLFabrikasi.getChildByName(certDigest, dsigPrefix + "DigestValue").getTextContent().trim());
        
        certRef.setIssuerName(
          XMLFabrikasi.getChildByName(issuerSerial, dsigPrefix + "X509IssuerName").getTextContent().trim());
        certRef.setSerialNumber(
          XMLFabrikasi.getChildByName(issuerSerial, dsigPrefix + "X509SerialNumber").getTextContent().trim());

        certRefs.add(certRef);
      }

      // Başvuru verileriyle sertifikaların tutarlılığı denetleniyor. 
      // Sertifika bilgileri; IssuerName, SerialNumber ve DigestValue (sertifikanın 
      // DER ile kodlanmış halinin özeti) alanları ile kontrol edilir. 
      for (int i = 0; i < certVec.size(); i++) {
        // Every embedded certificate, chain member or not, needs a reference with the same decimal
        // serial, the same issuer LDAP string compared exactly, and a digest that matches when
        // recomputed with the reference's algorithm. One unmatched certificate returns 98.
        Certificate cert = (Certificate)certVec.get(i);
        boolean inHierVec = false;
        for (XMLCertRef ref : (Vector<XMLCertRef>) certRefs) {
          if (ref.getSerialNumber().equals(((BigInteger)cert.gettbsCertificate().getserialNumber().getValue()).toString()) &&
            ref.getIssuerName().equals(cert.gettbsCertificate().getissuer().getLDAPStringRepresentation())) {
            byte[] certHash = HashFabrikasi.hashAl(cert.getEncoded(), 
              HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
            if (areByteArraysEqual(certHash, b64.decode(ref.getDigestValue()))) {
              inHierVec = true;
              break;
            }
          }
        }

        // Doğrulama başarısızsa işlem durur ve 98 dönülür
        if (!inHierVec) {
          return 98;
        }
      }

      // UnsignedSignatureProperties alanındaki RevocationValues alanının
      // CRLValues ve OCSPValues altındaki elemanlar elde ediliyor.
      Vector crlVec = new Vector();
      Vector ocspVals = new Vector();
      Element elemRevVals = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "RevocationValues");
      // All EncapsulatedCRLValue and EncapsulatedOCSPValue entries are decoded; a malformed value
      // throws and gives 12.
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevVals, xadesPrefix + "CRLValues")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "EncapsulatedCRLValue")) {
          CertificateList crl = new CertificateList();
          crl.decode(b64.decode(((Element)j).getTextContent()));
          crlVec.add(crl);
        }
      }
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevVals, xadesPrefix + "OCSPValues")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "EncapsulatedOCSPValue")) {
          OCSPResponse resp = new OCSPResponse();
          resp.decode(b64.decode(((Element)j).getTextContent()));
          ocspVals.add(resp);
        }
      }

      // CompleteRevocationRefs bölümündeki
      // CRL Referans ve OCSP Referans elemanları elde ediliyor.
      Vector crlRefs = new Vector();
      Vector ocspRefs = new Vector();
      Element elemRevRefs = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "CompleteRevocationRefs");
      // Reference fields are stored as text; IssueTime and ProducedAt are parsed only when
      // compared.
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevRefs, xadesPrefix + "CRLRefs")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "CRLRef")) {
          Element digestElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "DigestAlgAndValue");
          Element identifierElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "CRLIdentifier");

          XMLCRLRef crlRef = new XMLCRLRef();
          crlRef.setDigestMethod(
            XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestMethod").getAttribute("Algorithm"));
          crlRef.setDigestValue(XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestValue").getTextContent());

          crlRef.setIssuer(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "Issuer").getTextContent());
          crlRef.setIssueTime(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "IssueTime").getTextContent());
          crlRef.setNumber(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "Number").getTextContent());

          crlRefs.add(crlRef);
        }
      }
      for (Object o : XMLFabrikasi.getChildrenByName(elemRevRefs, xadesPrefix + "OCSPRefs")) {
        for (Object j : XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "OCSPRef")) {
          Element digestElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "DigestAlgAndValue");
          Element identifierElem = XMLFabrikasi.getChildByName((Element)j, xadesPrefix + "OCSPIdentifier");

          XMLOCSPRef ocspRef = new XMLOCSPRef();
          ocspRef.setDigestMethod(
            XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestMethod").getAttribute("Algorithm"));
          ocspRef.setDigestValue(XMLFabrikasi.getChildByName(digestElem, dsigPrefix + "DigestValue").getTextContent());

          ocspRef.setProducedAt(XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "ProducedAt").getTextContent());
          Element responderIdElem = XMLFabrikasi.getChildByName(identifierElem, xadesPrefix + "ResponderID");
          Element byKeyElem = XMLFabrikasi.getChildByName(responderIdElem, xadesPrefix + "ByKey");
          Element byNameElem = XMLFabrikasi.getChildByName(responderIdElem, xadesPrefix + "ByName");

          if (byKeyElem != null) {
            ocspRef.setResponderIdByKey(byKeyElem.getTextContent());
          }
          if (byNameElem != null) {
            ocspRef.setResponderIdByName(byNameElem.getTextContent());
          }

          ocspRefs.add(ocspRef);
        }
      }
      
      // Tüm CRL'lerin tutarlılığı kontrol ediliyor.
      // Kontrol için OID değeri 2.5.29.20 olan CRL numarası uzantısı kullanılıyor.
      for (CertificateList crl : (Vector<CertificateList>) crlVec) {
        // A CRL matches a reference when the number extension text equals Number, the issuer LDAP
        // string equals Issuer, thisUpdate equals the parsed IssueTime as an instant, and the
        // recomputed digest equals DigestValue. A CRL with no matching reference returns 99.
        boolean crlFound = false;
        for (XMLCRLRef ref : (Vector<XMLCRLRef>) crlRefs) {
          if (ref.getNumber().equals(crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20").getTurkishExplanation()) &&
            ref.getIssuer().equals(crl.gettbsCertList().getissuer().getLDAPStringRepresentation())) {
            Date thisUpdate = (Date) ((UTCTime)crl.gettbsCertList().getthisUpdate().getValue()).getValue();
            Date refTime = parseTime(ref.getIssueTime());
            if (thisUpdate.equals(refTime)) {
              byte[] hashBytes = HashFabrikasi.hashAl(crl.getEncoded(), 
                HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
              if (areByteArraysEqual(hashBytes, b64.decode(ref.getDigestValue()))) {
                crlFound = true;
                break;
              }
            }
          }
        }
        if (!crlFound) {
          return 99;
        }
      }

      // Tüm OCSP yanıtları için özet, üretim tarihi ve sorumlu kimliği
      // başvuru listesi ile karşılaştırılır.
      for (OCSPResponse ocsp : (Vector<OCSPResponse>) ocspVals) {
        // An OCSP response matches when its responder ID, in whichever form it has, equals the
        // reference's ByKey or ByName text, producedAt equals the parsed ProducedAt, and the
        // digest of the whole response matches. Otherwise 99 is returned. The response is decoded
        // again for each reference tried.
        boolean ocspFound = false;
        for (XMLOCSPRef ref : (Vector<XMLOCSPRef>) ocspRefs) {
          byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
          BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
          basicOCSPResponse.decode(basicOcspRespBytes);
          Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
          Date refProducedAt = parseTime(ref.getProducedAt());

          // Sorumlu kimliği isim değilse anahtar özeti olarak okunur
          String responderIdByKey = null;
          String responderIdByName = null;
          try {
            Name byName = (Name)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
            responderIdByName = byName.getLDAPStringRepresentation();
          }
          catch(Exception e) {
            OctetString byKey = (OctetString)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
            responderIdByKey = b64.encodeToString((byte[]) byKey.getValue(), false);
          }
          boolean responderIdsEqual = false;
          if (responderIdByKey != null && responderIdByKey.equals(ref.getResponderIdByKey()))
            responderIdsEqual = true;
          else if (responderIdByName != null && responderIdByName.equals(ref.getResponderIdByName()))
            responderIdsEqual = true;
          if (responderIdsEqual && producedAt.equals(refProducedAt)) {
            byte[] hashBytes = HashFabrikasi.hashAl(ocsp.getEncoded(), 
              HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
            if (areByteArraysEqual(hashBytes, b64.decode(ref.getDigestValue()))) {
              ocspFound = true;
              break;
            }
          }
        }
        if (!ocspFound) {
          return 99;
        }
      }

      // İmzadaki zaman damgası belirleniyor.
      Date tsDate = imzadakiZamanDamgasiniOku(xmldoc, imzaElem);

      // CRL listesindeki tüm CRL verilerinin imzalarının doğrulandığı ve
      // zaman damgası tarihinde geçerli olduğu kontrol edilir.
      for (CertificateList crl : (Vector<CertificateList>) crlVec) {
        // The reference date, taken above from the first EncapsulatedTimeStamp in the document,
        // bounds all checks from here on. Each CRL must be issued by some embedded certificate,
        // verify with it and be valid at that date, else 96.
        boolean crlVerified = false;
        for (int i = 0; i < certVec.size(); i++) {
          Certificate cert = (Certificate)certVec.get(i);
          if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getsubject())) {
            if (CRLFabrikasi.verifyCRL(crl, cert) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
              crlVerified = true;
              break;
            }
          }          
        }
        if (!crlVerified) {
          return 96;
        }
      }

      // İmzalanmış OCSP yanıtları doğrulanır.
      for (OCSPResponse ocsp : (Vector<OCSPResponse>) ocspVals) {
        // OCSP yanıtının imzası doğrulanmalı ve üretim tarihi zaman damgası tarihinden önce olmamalı.
        // Sorumlu sertifikasının hiyerarşisi kök sertifikalara ulaşmalı. Sorumlu sertifikasında
        // noCheck uzantısı yoksa, sorumlu sertifikası mevcut CRL'lerle denetlenir.

        boolean ocspVerified = false;

        // A response counts only if it verifies (550) and was produced at or after the reference
        // date. Its responder chain, built from embedded certificates, must reach a trusted root,
        // else 92. Without the no-check extension the responder also needs a CRL from its issuer
        // name that verifies with index 1 of that chain: none found or none verified gives 96, and
        // a listing gives 95. A response failing the first test gives 94.
        byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
        BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
        basicOCSPResponse.decode(basicOcspRespBytes);
        Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();

        if (550 == OCSPFabrikasi.verifyBasicOCSPResponse(basicOCSPResponse) && (producedAt.equals(tsDate) || producedAt.after(tsDate))) {
          Certificate responderCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);

          // Sertifikanın hiyerarşisi oluşturuluyor
          Vector ocspHierVec = getHierarchyFromSet(responderCert, certVec);
          if (ocspHierVec != null && ocspHierVec.size() != 0) {
            // En üstteki sertifikadan yola çıkılarak üst sertifikanın varsayımsal kök sertifikalar kümesinde
            // bulunup bulunmadığı kontrol ediliyor
            boolean ocspKokCertFound = false;
            byte[] ocspKokCertBytes = ((Certificate)ocspHierVec.get(ocspHierVec.size() - 1)).getEncoded();
            for (Certificate cert : (Vector<Certificate>) kokSertifikalar) {
              if (areByteArraysEqual(ocspKokCertBytes, cert.getEncoded())) {
                ocspKokCertFound = true;
                break;
              }
            }

            if (ocspKokCertFound) {
              boolean checkNeeded = false;
              Extensions exts = responderCert.gettbsCertificate().getextensions();
              Extension noCheckExt = exts.getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
              if (noCheckExt == null) {
                checkNeeded = true;
              }

              if (checkNeeded) {
                boolean crlVerified = false;
                boolean certNotInCrl = false;
                boolean crlForCertFound = false;
                for (CertificateList crl : (Vector<CertificateList>) crlVec) {
                  if (crl.gettbsCertList().getissuer().isEqualTo(responderCert.gettbsCertificate().getissuer())) {
                    crlForCertFound = true;
                    if (CRLFabrikasi.verifyCRL(crl, (Certificate)ocspHierVec.get(1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
                      crlVerified = true;
                      if (CRLFabrikasi.isCertificateInCRL(responderCert, crl) == null) {
                        certNotInCrl = true;
                        break;
                      }
                    }
                  }
                }

                if (!crlForCertFound) {
                  return 96;
                }
                else if (crlForCertFound && !crlVerified) {
                  return 96;
                }
                else if (crlForCertFound && crlVerified && !certNotInCrl) {
                  return 95;
                }
              }

              ocspVerified = true;
            }
            else {
              return 92;
            }
          }
          else {
            return 92;
          }
        }

        if (!ocspVerified) {
          return 94;
        }
      }

      // Hiyerarşideki kök dışındaki her sertifikanın iptal durumu önce CRL'lerle,
      // CRL ile geçerliliği gösterilemezse OCSP yanıtlarıyla denetlenir.
      for (int i = 0; i < hierVec.size() - 1; i++) {
        // Each non-root chain entry is cleared by a verified, current CRL from its issuer that
        // does not list it. Matching CRLs that all fail verification give 96. Otherwise OCSP
        // decides: 560 clears the entry, 561 or 562 gives 95, and no response reporting on it
        // gives 96.
        boolean crlVerified = false;
        boolean certNotInCrl = false;
        boolean crlForCertFound = false;
        Certificate cert = (Certificate)hierVec.get(i);
        for (CertificateList crl : (Vector<CertificateList>) crlVec) {
          if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getissuer())) {
            crlForCertFound = true;
            if (CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.get(i + 1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
              crlVerified = true;
              if (CRLFabrikasi.isCertificateInCRL(cert, crl) == null) {
                certNotInCrl = true;
                break;
              }
            }
          }
        }

        if (crlForCertFound && !crlVerified) {
          return 96;
        }

        if (!certNotInCrl) {
          boolean certValid = false;
          boolean respForCertFound = false;
          for (OCSPResponse ocsp : (Vector<OCSPResponse>) ocspVals) {
            byte[] basicOcspRespBytes = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
            BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
            basicOCSPResponse.decode(basicOcspRespBytes);
            int ocspResult = OCSPFabrikasi.isCertificateValid(basicOCSPResponse, cert);
            if (ocspResult == 560) {
              certValid = true;
              respForCertFound = true;
              break;
            }
            if (ocspResult == 561 || ocspResult == 562) {
              certValid = false;
              respForCertFound = true;
              break;
            }
            certValid = false;
            respForCertFound = false;
          }
          if (!respForCertFound) {
            return 96;
          }
          if (!certValid) {
            return 95;
          }
        }
      }

      // The SigAndRefsTimeStamp input is canonicalized with the first ds:CanonicalizationMethod in
      // document order.
      String canonicalizationMethodAlgorithm = ((Element) xmldoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
        "CanonicalizationMethod").item(0)).getAttribute("Algorithm");

      // İmzada SigAndRefsTimeStamp zaman damgası var mı?
      Element sigAndRefsTsElem = XMLFabrikasi.getChildByName(unsignedSP, xadesPrefix + "SigAndRefsTimeStamp");
      // Without a SigAndRefsTimeStamp, the checks above decide and 90 is returned.
      if (sigAndRefsTsElem != null) {
        Vector tbsBytesVec = new Vector();

        // Zaman damgalanan veri şu yapıların kanonik hallerinin sırayla birleştirilmesiyle oluşturulur:
        // 1. <ds:SignatureValue> yapısı.
        // 2. SigAndRefsTimeStamp elemanından önce gelen <xades:SignatureTimeStamp>,
        // <xades:CompleteCertificateRefs> ve <xades:CompleteRevocationRefs> yapıları.
        Element signatureValue = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignatureValue");
        byte[] svCanon = XMLFabrikasi.canonicalizeSubtree(signatureValue, canonicalizationMethodAlgorithm);
        tbsBytesVec.add(svCanon);

        // UnsignedSignatureProperties altındaki elemanlar sırayla geziliyor; SigAndRefsTimeStamp
        // bulununca içindeki zaman damgası alınıp döngüden çıkılıyor.
        byte[] timeStampBytes = null;
        // The same walk as when the stamp was made: SignatureValue first, then SignatureTimeStamp
        // and ref elements in document order until the first SigAndRefsTimeStamp, whose whole text
        // content is decoded as the token.
        Node child = unsignedSP.getFirstChild();
        while (child != null) {
          if (child instanceof Element) {
            if (child.getNodeName().equals(xadesPrefix + "SigAndRefsTimeStamp")) {
              timeStampBytes = b64.decode(child.getTextContent());
              break;
            }
            else if (child.getNodeName().equals(xadesPrefix + "SignatureTimeStamp") ||
              child.getNodeName().equals(xadesPrefix + "CompleteCertificateRefs") ||
              child.getNodeName().equals(xadesPrefix + "CompleteRevocationRefs")) {
              byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(child, canonicalizationMethodAlgorithm);
              tbsBytesVec.add(canonBytes);
            }
          }
          child = child.getNextSibling();
        }

        // Toplanan byte dizeleri birleştiriliyor.
        byte[] tbsBytes = concatenateByteArrays(tbsBytesVec);

        if (tbsBytes == null) {
          return 12;
        }
        else {
          // Birleştirilen veri üzerinde SigAndRefsTimeStamp alanındaki zaman damgası doğrulanıyor.
          int sigAndRefTsSonuc = udi.zamanDamgasiDogrula(tbsBytes, timeStampBytes);

          // udi's 707 is this method's success and maps to 90; any other udi code is passed on.
          if (sigAndRefTsSonuc != 707) {
            return sigAndRefTsSonuc;
          }
          else {
            return 90;
          }
        }
      }
      else {
        return 90;
      }
    }
    catch(Exception e) {
      e.printStackTrace();
      return 12;
    }
  }

	/**
	 * Verilen zaman damgası sunucusuna bağlanarak imzaya arşiv zaman damgası ekler.
	 * @param xmldoc Dokümanın bulunduğu XML doküman nesnesi.
	 * @param imzaElem Doküman içerisindeki imza elementi. (Signature elementini olmalıdır.)
	 * @param zdSunucuAdresi Bağlanılacak zaman damgası sunucusunun haberleşme adresi.
	 * @param zdKullaniciAdi Zaman damgası sunucusuna bağlanıp kullanım yapma izni alabilmek için gerekli olan kullanıcı adı.
	 * @param zdParola Zaman damgası sunucusuna bağlanıp kullanım yapma izni alabilmek için gerekli olan parola.
	 * @return Arşiv zaman damgası ekleme işlemin başarılı olup olmadığı.
	*/
	public int imzayaArsivZamanDamgasiEkle(Document xmldoc, Element imzaElem, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola) {
		// The archive stamp covers the data built with index -1, which includes every existing
		// ArchiveTimeStamp. A null input returns 111, a missing token returns the server or udi
		// status, exceptions return 12, and success appends the new stamp and returns 110.
		try {
			Base64 b64 = new Base64();
			String xadesPrefix;
			String xades141Prefix;
			
			xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			// The xades141 prefix comes from an existing TimeStampValidationData element.
			xades141Prefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.4.1#", "TimeStampValidationData");

			// The new stamp goes into the first UnsignedSignatureProperties of the document.
			Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);

			byte[] tbsArchiveBytes = arsivIslemleriIcinVeriHazirla(xmldoc, imzaElem, -1);
			if (tbsArchiveBytes == null) return 111;
			
			byte[] zdBytes = udi.zamanDamgasiOlustur(tbsArchiveBytes, zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
			if (zdBytes == null) {
				if(udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32)
					return udi.zamanDamgasiSunucusundanDonenHatayiAl();
				else
					return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
			}
			
			Element archiveTimeStamp = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.4.1#", xades141Prefix + "ArchiveTimeStamp");
			// A millisecond Id plus a 1 ms pause keeps the Ids of consecutive stamps apart.
			archiveTimeStamp.setAttribute("Id", "ArchiveTimeStamp-Id-" + new Date().getTime());
			Thread.sleep(1);
			Element encapsulatedTimeStamp = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedTimeStamp");
			encapsulatedTimeStamp.setTextContent(b64.encodeToString(zdBytes, false));
			archiveTimeStamp.appendChild(encapsulatedTimeStamp);
			// Appended last, the new stamp takes the highest index. Verifying it with that index
			// rebuilds the same input, provided the document is not changed in between.
			unsignedSP.appendChild(archiveTimeStamp);
			xmldoc.normalizeDocument();
			return 110;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return 12;
		}
	}

	/**
	 * İmza içerisinde bulunan arşiv zaman damgası sayısını gösterir.
	 * @param xmldoc Dokümanın bulunduğu XML doküman nesnesi.
	 * @param imzaElem Doküman içerisindeki imza elementi. (Signature elementini olmalıdır.)
	 * @return İmza içerisindeki arşiv zaman damgası sayısı.
	 */
	public int imzadakiArsivZamanDamgasiSayisiAl(Document xmldoc, Element imzaElem) {
		// Counts ArchiveTimeStamp elements in the whole document. Valid indexes for
		// imzadakiArsivZamanDamgasiniDogrula run from 0 to this count minus 1.
		return xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#", "ArchiveTimeStamp").getLength();
	}
	
	/**
	 * İmza içerisinde bulunan arşiv zaman damgasının doğrulanmasını sağlar.
	 * @param xmldoc Dokümanın bulunduğu XML doküman nesnesi.
	 * @param imzaElem Doküman içerisindeki imza elementi. (Signature elementini olmalıdır.)
	 * @param arsivZdIndex Dokümanda bulunan arşiv zaman damgalarının içerisindeki kaçıncı indisli zaman damgasının doğrulama işleminin yapılacağını belirtir. Dokümanda yalnız bir arşiv zaman damgası varsa bu değer sıfır olmalıdır.
	 * @return Arşiv zaman damgasının doğrulanmasının başarılı olup olmadığı. 
	 */
	public int imzadakiArsivZamanDamgasiniDogrula(Document xmldoc, Element imzaElem, int arsivZdIndex) {
		try {
			Base64 b64 = new Base64();
			String xadesPrefix;
			
			xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");

			Element archiveTs = null;
			byte[] zdBytes;
			byte[] tbsBytes;

			// Indexes outside 0 to count - 1 give 237; with 2 stamps, index 2 is rejected.
			if (arsivZdIndex < 0) return 237;
			NodeList archiveTsList = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#", "ArchiveTimeStamp");
			if (arsivZdIndex >= archiveTsList.getLength()) return 237;
			
			archiveTs = (Element)archiveTsList.item(arsivZdIndex);
			Element encapsulatedTS = XMLFabrikasi.getChildByName(archiveTs, xadesPrefix + "EncapsulatedTimeStamp");
			// The token is the EncapsulatedTimeStamp of the chosen stamp.
			zdBytes = b64.decode(encapsulatedTS.getTextContent());

			// The input is rebuilt with the same index, so only the archive stamps before this one
			// are included. A null input gives 131; otherwise udi's verification code is returned
			// unchanged.
			tbsBytes = arsivIslemleriIcinVeriHazirla(xmldoc, imzaElem, arsivZdIndex);
			if (tbsBytes == null) return 131;
			
			return udi.zamanDamgasiDogrula(tbsBytes, zdBytes);
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return 12;
		}
	}
	
	/**
	 * Builds the bytes an archive stamp covers by concatenating canonical forms in this order:
	 * each referenced element, SignedInfo, SignatureValue, KeyInfo, every non-archive child of the
	 * first UnsignedSignatureProperties, then archive stamps. An index n above 0 adds the first n
	 * ArchiveTimeStamp children, -1 adds all of them, and 0 adds none; with three existing stamps,
	 * index 1 adds only stamp 0. Returns null on any exception or when no reference resolves.
	 */
	private byte[] arsivIslemleriIcinVeriHazirla(Document xmldoc, Element imzaElem, int arsivZdIndex) {
		try {
			String dsigPrefix;
			String xades141Prefix;
			Vector tbsBytesVec;
			
			XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			xades141Prefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.4.1#", "TimeStampValidationData");
			tbsBytesVec = new Vector();
			
			Element signedInfo = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignedInfo");
			// All parts use the SignedInfo canonicalization algorithm.
			String canonMetod = XMLFabrikasi.getChildByName(signedInfo, dsigPrefix + "CanonicalizationMethod").getAttribute("Algorithm");
			
			// Imzanin referanslarini bul
			Vector refUriVec = new Vector();
			for (Object o : XMLFabrikasi.getChildrenByName(signedInfo, dsigPrefix + "Reference")) {
				String uri = ((Element)o).getAttribute("URI");
				// References with an empty URI stand for the whole document and are left out.
				if(uri.isEmpty())
					continue;
				refUriVec.add(uri);
			}
			
			Vector refVec = new Vector();
			boolean refFound = false;
			// URIs are resolved as Ids after dropping their first character, the '#'. Resolution
			// stops at the first unknown Id: for #a, #b with #b missing, only a is used, and if #a
			// is missing null is returned.
			for (String uri : (Vector<String>)refUriVec) {
				Element e = XMLFabrikasi.getElementById(xmldoc.getDocumentElement(), uri.substring(1));
				if(e == null)
					break;
				refFound = true;
				refVec.add(e);
			}
			if(!refFound)
				return null;
			
			// Imzanin referanslarini sirayla C14n yap ve byte dizisine ekle
			for(Element e : (Vector<Element>)refVec) {
				byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(e, canonMetod);
				tbsBytesVec.add(canonBytes);
			}

			// SignedInfo elementini C14n yap ve byte dizisine ekle
			byte[] siCanon = XMLFabrikasi.canonicalizeSubtree(signedInfo, canonMetod);

			// SignatureValue elementini C14n yap ve byte dizisine ekle
			Element signatureValue = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "SignatureValue");
			byte[] svCanon = XMLFabrikasi.canonicalizeSubtree(signatureValue, canonMetod);

			// KeyInfo elementini C14n yap ve byte dizisine ekle
			Element keyInfo = XMLFabrikasi.getChildByName(imzaElem, dsigPrefix + "KeyInfo");
			byte[] kiCanon = XMLFabrikasi.canonicalizeSubtree(keyInfo, canonMetod);

			// SignedInfo, SignatureValue and KeyInfo are added after all referenced elements, in
			// that order.
			tbsBytesVec.add(siCanon);
			tbsBytesVec.add(svCanon);
			tbsBytesVec.add(kiCanon);

			// Imzasiz ozellikler icerisindeki ArchiveTimeStamp olmayan elementleri bul C14n yap ve byte dizisine ekle
			Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);
			for (Node child = unsignedSP.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Archive stamps are recognized by the xades141 prefix and local name. Every other
				// element child, including TimeStampValidationData and later ref or value
				// elements, is included in document order.
				if((child instanceof Element) && !child.getNodeName().equals(xades141Prefix + "ArchiveTimeStamp")) {
					byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(child, canonMetod);
					tbsBytesVec.add(canonBytes);
				}
			}

			if(arsivZdIndex > 0) {
				// Imzasiz ozellikler icerisindeki, dogrulanan indisten onceki ArchiveTimeStamp elementlerini sirayla C14n yap ve byte dizisine ekle
				Vector archiveTsList = XMLFabrikasi.getChildrenByName(unsignedSP, xades141Prefix + "ArchiveTimeStamp");
				for(int i = 0; i < arsivZdIndex; i++) {
					byte[] archiveTsCanon = XMLFabrikasi.canonicalizeSubtree((Node)archiveTsList.get(i), canonMetod);
					tbsBytesVec.add(archiveTsCanon);
				}
			}
			else if(arsivZdIndex == -1) {
				// Imzasiz ozellikler icerisindeki sirayla tum ArchiveTimeStamp elementlerini C14n yap ve byte dizisine ekle
				Vector archiveTsList = XMLFabrikasi.getChildrenByName(unsignedSP, xades141Prefix + "ArchiveTimeStamp");
				for(int i = 0; i < archiveTsList.size(); i++) {
					byte[] archiveTsCanon = XMLFabrikasi.canonicalizeSubtree((Node)archiveTsList.get(i), canonMetod);
					tbsBytesVec.add(archiveTsCanon);
				}
			}

			return concatenateByteArrays(tbsBytesVec);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the time of the first ArchiveTimeStamp in the document. As written by
	 * imzayaArsivZamanDamgasiEkle, the element's text is that of its EncapsulatedTimeStamp child
	 * and is decoded as the token. Returns null when there is none or on any exception.
	 */
	public Date imzadakiArsivZamanDamgasiniOku(Document xmldoc, Element imzaElem) {
		try {
			Base64 b64 = new Base64();
			NodeList nl = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#", "ArchiveTimeStamp");
			if(nl.getLength() == 0)
				return null;
			
			byte[] zdBytes = b64.decode(nl.item(0).getTextContent());
			return udi.zamanDamgasiZamaniOku(zdBytes);
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Verilen adresten CRL indirir.
	 * @param shsCrlAdresi CRL adresi.
	 * @return CRL'in byte dizisi. Basarisiz olursa null iade eder.
	 */
	public byte[] getCRL(String shsCrlAdresi) {
		// Downloads over HTTP, so a non-HTTP URL fails the cast. Any failure is printed and
		// returns null. Timeouts apply only when the configured seconds are positive.
		try {
			URL kokCrlURL = new URL(shsCrlAdresi);
			HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
			if(baglantiZamanAsimiSaniyesi > 0) {
				conn.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
				conn.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
			}
			conn.connect();
			
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			byte[] buf = new byte[10000];

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(baos);
			
			// Reads in 10000-byte chunks into memory. The buffered stream is flushed before the
			// bytes are taken, so nothing stays in its buffer.
			for(int r = bis.read(buf); r != -1; r = bis.read(buf))
				bos.write(buf, 0, r);
			bis.close();
			bos.flush();
			byte[] crlBytes = baos.toByteArray();
			bos.close();
			
			return crlBytes;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * Serializes with a default Transformer and inserts a CRLF at the first "><". With an XML
	 * declaration this separates the declaration from the root tag: "<?xml ...?><a>" becomes the
	 * declaration, a CRLF, then "<a>". Returns null on failure.
	 */
	public String convertXMLToString(Document doc) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			StringWriter sw = new StringWriter();
			
			trans.transform(new DOMSource(doc), new StreamResult(sw));
			String res = sw.toString();
			
			int firstTagFinishIndex = res.indexOf("><");
			if(firstTagFinishIndex == -1)
				return res;
			else
				return res.substring(0, firstTagFinishIndex) + ">\r\n<" + res.substring(firstTagFinishIndex+2, res.length());
		}
		catch (Exception exc) {
			return null;
		}
	}
	
	/**
	 * Küme içerisinde, verilen sertifikanın zincirindeki en üst düzenleyici sertifikayı bulur.
	 * @param leafCert Zinciri aranacak sertifika.
	 * @param certSet Aramanın yapılacağı sertifika kümesi.
	 * @return Bulunan sertifika, bulunamazsa null. 
	 */
	private static Certificate findRootestIssuerInSet(Certificate leafCert, Vector certSet) {
		// Walks upward through the set. A member with the leaf's subject that verifies the leaf
		// and has the same encoding means the leaf is a self-signed member, and it is returned. A
		// member named as the leaf's issuer that verifies it starts a recursive search from that
		// member. A leaf that is in the set but has no verifying issuer there is returned as the
		// topmost. For {root, sub}, the search goes from signer to sub, then to root, which
		// returns itself.
		if(certSet == null)
			return null;
		if(certSet.size() == 0)
			return null;
		
		boolean leafInSet = false;
		for(int i = 0; i < certSet.size(); i++) {
			Certificate tempCert = (Certificate)certSet.elementAt(i);
			if (leafCert.gettbsCertificate().getsubject().isEqualTo(tempCert.gettbsCertificate().getsubject())) {
				if(SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
					if(areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded()))
						return leafCert;
				}
				else {
					if(areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded()))
						leafInSet = true;
				}
			}
			if (leafCert.gettbsCertificate().getissuer().isEqualTo(tempCert.gettbsCertificate().getsubject()) && SertifikaFabrikasi.verifyCertificate(leafCert, tempCert))
				return findRootestIssuerInSet(tempCert, certSet);
		}
		if (leafInSet)
			return leafCert;
		else
			return null;
	}
	
	/**
	 * SH sertifikalarını kökten imzacının doğrudan düzenleyicisine doğru sıralar.
	 * @param signerCert İmzacı sertifikası.
	 * @param caCerts Sıralanacak SH sertifikaları.
	 * @return Sıralanmış sertifikalar, zincir kurulamazsa null. 
	 */
	private static Vector sortCACerts(Certificate signerCert, Vector caCerts) {
		// Builds a root-first list ending at the signer's direct issuer by repeatedly removing the
		// current candidate and asking for the topmost issuer left. For signer <- sub2 <- sub1 <-
		// root, the list grows [root], [root, sub1], [root, sub1, sub2], and then the signer
		// verifies with sub2. Returns null when the top is not self-signed, when one candidate is
		// left that does not issue the signer, or when no candidate is found.
		try {
			Certificate rootIss = findRootestIssuerInSet(signerCert, caCerts);
			
			if(!SertifikaFabrikasi.verifyCertificate(rootIss, rootIss))
				return null;
			
			Vector resultVec = new Vector();
			resultVec.addElement(rootIss);
			Certificate directIssCandidate = rootIss; 
			// The search works on a clone, so caCerts keeps all its entries.
			Vector activeSearchVec = (Vector)caCerts.clone();
			
			boolean finished = false;
			while(!finished) {
				if(SertifikaFabrikasi.verifyCertificate(signerCert, directIssCandidate))
					return resultVec;

				if(activeSearchVec.size() == 1)
					return null;
				
				activeSearchVec.remove(directIssCandidate);
				directIssCandidate = findRootestIssuerInSet(signerCert, activeSearchVec);
				if(directIssCandidate == null)
					return null;
				else
					resultVec.addElement(directIssCandidate);
			}
			
			return null;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * İki byte dizisinin içeriklerinin aynı olup olmadığını kontrol eder.
	 * @return Aynı ise true, değil ise false. 
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {
		// Compares lengths first, then each byte; null arguments throw.
		if(bar1.length != bar2.length)
			return false;
		for(int i = 0; i < bar1.length; i++) {
			if(bar1[i] != bar2[i])
				return false;
		}
		return true;
	}
	
	private Certificate getCertificateOfSignature(Document signedDoc) {
		try {
			
			// Each lookup takes the first match in the whole document and requires it to be a
			// direct child of the previous one. The certificate is therefore the first
			// X509Certificate under the first signature's KeyInfo/X509Data, and any mismatch or
			// missing element returns null.
			NodeList nlSignature = signedDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			if(nlSignature.getLength() == 0)
				return null;
			
			Node ndSignature = nlSignature.item(0);
			
			NodeList nlKeyInfo =  signedDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "KeyInfo");
			if(nlKeyInfo.getLength() == 0)
				return null;
			
			if(!nlKeyInfo.item(0).getParentNode().isSameNode(ndSignature))
				return null;
			
			Node ndKeyInfo = nlKeyInfo.item(0);

			NodeList nlX509Data = signedDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Data");
			if(nlX509Data.getLength() == 0)
				return null;
			
			if(!nlX509Data.item(0).getParentNode().isSameNode(ndKeyInfo))
				return null;
			
			Node ndX509Data = nlX509Data.item(0);

			NodeList nlX509Cert = signedDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
			if(nlX509Cert.getLength() == 0)
				return null;
			
			if(!nlX509Cert.item(0).getParentNode().isSameNode(ndX509Data))
				return null;
			
			Node ndX509Cert = nlX509Cert.item(0);
			
			// Only the value of the first child node is decoded as the Base64 certificate.
			String certBase64 =  ndX509Cert.getFirstChild().getNodeValue();

			Base64 b64 = new Base64();
			byte[] certBytes = b64.decode(certBase64);
			
			Certificate cert = new Certificate("cert");
			cert.decode(certBytes);
			
			return cert;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Küme içerisinden, verilen sertifikadan başlayıp kendinden imzalı sertifikaya kadar olan zinciri çıkarır.
	 * @param leafCert Zincirin başlangıç sertifikası.
	 * @param certSet Düzenleyicilerin aranacağı sertifika kümesi.
	 * @return Zincir; zincir kurulamazsa boş, argümanlardan biri null ise null. 
	 */
	private static Vector getHierarchyFromSet(Certificate leafCert, Vector certSet) {
		// Returns the chain leaf first. At each step, the first set member whose key verifies the
		// current certificate is taken as its issuer. The chain ends when that issuer has the same
		// encoding as the current certificate, i.e. a self-signed member; for {root, sub} and a
		// signer issued by sub, the result is [signer, sub, root]. With no issuer found, the
		// vector is cleared and returned empty; null inputs give null, and an empty set gives an
		// empty vector.
		Vector zincir = new Vector();
		
		if(leafCert == null || certSet == null)
			return null;
		else if(certSet.size() == 0)
			return zincir;
		
		Certificate kontrolCert = leafCert;
		int issuerIndex = -1;
		while(true) {
			boolean verif = false;
			for(int i = 0; i < certSet.size(); i++) {
				if(SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate)certSet.elementAt(i))) {
					zincir.addElement(kontrolCert);
					issuerIndex = i;
					verif = true;
					break;
				}
			}
			
			if(!verif) {
				zincir.clear();
				return zincir;
			}
			
			byte[] kontrolCertBytes = kontrolCert.getEncoded();
			byte[] issuerBytes = ((Certificate)certSet.elementAt(issuerIndex)).getEncoded();
			
			if(areByteArraysEqual(kontrolCertBytes, issuerBytes))
				return zincir;

			kontrolCert = (Certificate)certSet.elementAt(issuerIndex);
		}
	}
	
	/**
	 * Formats with the JVM's default time zone as xsd:dateTime; parseTime reads the string back to
	 * the same instant.
	 */
	private String formatTime(Date date) throws Exception {
		GregorianCalendar greCal = new GregorianCalendar();
		greCal.setTime(date);
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(greCal);
		return xmlCal.toXMLFormat();
	}
	
	private Date parseTime(String date) throws Exception {
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(date);
		return xmlCal.toGregorianCalendar().getTime();
	}
	
	/**
	 * Returns null for a null or empty vector. Otherwise each array is appended in order into a
	 * fresh, growing array; for example, 3 and 2 bytes give 5 bytes.
	 */
	private byte[] concatenateByteArrays(Vector byteArrayVec) {
		if(byteArrayVec == null || byteArrayVec.isEmpty())
			return null;

		byte[] resultBytes = null;
		
		for (byte[] b : (Vector<byte[]>)byteArrayVec) {
			if(resultBytes == null) {
				resultBytes = new byte[b.length];
				System.arraycopy(b, 0, resultBytes, 0, b.length);
			}
			else {
				byte[] tmp = new byte[resultBytes.length + b.length];
				System.arraycopy(resultBytes, 0, tmp, 0, resultBytes.length);
				System.arraycopy(b, 0, tmp, resultBytes.length, b.length);
				resultBytes = tmp;
			}
		}
		
		return resultBytes;
	}
	
	/**
	 * Doküman içerisindeki imza sayısını verir.
	 * @param imzaliXmlBytes Dokümanın byte dizisi olarak verisi.
	 * @return Dökümandaki imza sayısı. Bir hata oluşursa -1 döner.
	 */
	public int dokumandanImzaSayisiAl(byte[] imzaliXmlBytes) {
		// Parses with namespaces on and external entities and DTD loading off. It then counts
		// elements whose qualified name is the discovered prefix plus Signature, so signatures
		// written with another prefix are not counted. Returns -1 on any error.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(imzaliXmlBytes);
			Document xmldoc = db.parse(new InputSource(bais));
			
			String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			
			return xmldoc.getElementsByTagName(dsigPrefix + "Signature").getLength();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * Argüman ile verilen XML imzasının doğruluğunu kontrol eder.
	 * @param xmlImza Doğrulanacak imzanın bulunduğu XML verisi.
	 * @param signIndex İmza doğrulanacak dokümandan bir imza barındırıyor ise bu değer 0 olmalıdır. Birden çok imza varsa bu indis değeri üzerinden imzalar içerisinde dolaşarak değer verisi 0 ile imza adedinden bir eksik bir sayı arasında olmalıdır.
	 * @return Doğrulanıp doğrulanamaması durumun numarası döndürülür.
	 */	
	public int xmlImzaDogrula(byte[] xmlImza, int signIndex) {
		// Parses with the same parser settings and delegates to verifyXMLSignature. A parse
		// failure returns 25, the same code used for a malformed signature.
		try {
			// parse the buffer into a document.

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlImza);
			Document imzaDoc = db.parse(new InputSource(bais));
			
			return verifyXMLSignature(imzaDoc, signIndex);
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return 25;
		}
	}
	
	/**
	 * Parses bytes with the parser settings used elsewhere in this class; returns null on failure.
	 */
	private Document convertXmlBytesToDoc(byte[] xmlBytes) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlBytes);
			return db.parse(new InputSource(bais));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
    * imzayaZamanDamgasiEkle metodu XML dosyasındaki mevcut imzaya zaman damgası ekler.
    * Zaman damgası verisiyle birlikte zaman damgasını oluşturan sertifikanın hiyerarşisindeki sertifikalar ve
    * bu sertifikalara ait CRL'ler de eklenir.
    * @param xmldoc Zaman damgasının ekleneceği doküman nesnesi.
    * @param zdSunucuAdresi Zaman damgası sunucusunun adresi.
    * @param zdKullaniciAdi Zaman damgası sunucusuna bağlanmak için kullanıcı adı.
    * @param zdParola Zaman damgası sunucusuna bağlanmak için parola.
    * @param signIndex Eklenecek imzanın döküman içindeki sıra numarası. 
    * @return Zaman damgası ekleme işleminin durum kodu.
    */
    public int imzayaZamanDamgasiEkle(Document xmldoc, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola, int signIndex) {
       // Same steps as the imzaElem variant, but the signature is the signIndex-th element named
       // prefix plus Signature. The QualifyingProperties searched is inside that signature's
       // Object child, so other signatures' properties are untouched. This variant does not update
       // xmlDocwithTS.
       try {
           Base64 b64 = new Base64();
           String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
           String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
           String xades141Prefix = "xades141:";
           String timestampCanonicalizationMethodAlgorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"; //Zaman damgasının imza değeri üzerinde alınacaktır.
           
           Element signatureTimeStamp = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"SignatureTimeStamp");
           
           Element canonicalizationMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix+"CanonicalizationMethod");
           canonicalizationMethod.setAttributeNS("", "Algorithm", timestampCanonicalizationMethodAlgorithm);

           String idStr = "SignatureTimeStamp-Id-" + (new java.util.Date()).getTime();
           Thread.sleep(1);
           signatureTimeStamp.setAttribute("Id", idStr);

           // getElementsByTagName matches the qualified name, so the index counts only signatures
           // using the discovered prefix. An index past the end leaves imzaElem null, the next
           // line throws, and 12 is returned.
           Element imzaElem = (Element) xmldoc.getElementsByTagName(dsigPrefix+"Signature").item(signIndex);
           NodeList nlSigChildren = imzaElem.getChildNodes();
           
           Node ndSignatureValue = null; // kanonikleştirme uygulanacak alan...
           Node ndObjectValue = null;
           Node qProp = null;
           String signatureValue = null;
           for(int i = 0 ; i < nlSigChildren.getLength(); i++){
               String prefix = "";
               if(nlSigChildren.item(i).getPrefix() != null){
                   prefix = nlSigChildren.item(i).getPrefix() + ":";
               }
               if(nlSigChildren.item(i).getNodeName().equals(prefix+"SignatureValue")){
                   ndSignatureValue = nlSigChildren.item(i);
                   signatureValue = ndSignatureValue.getTextContent();
               }
               // Each Object child overwrites qProp with what getChildByName finds in it, so the
               // last Object scanned decides where the stamp goes.
               if (nlSigChildren.item(i).getNodeName().equals(prefix+"Object")){
                   ndObjectValue = nlSigChildren.item(i);
                   if(ndObjectValue != null){
                       qProp = XMLFabrikasi.getChildByName((Element) ndObjectValue, xadesPrefix+"QualifyingProperties"); // QualifyingProperties
                   }
               }
           }
           if(signatureValue == null)
               return 33;// İmza değerine ulaşılamadı...

           byte[] canonXmlBytes = XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, timestampCanonicalizationMethodAlgorithm);
           byte[] zdBytes = udi.zamanDamgasiOlustur(canonXmlBytes, zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
           if(zdBytes == null){
               if (udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32)
                  return udi.zamanDamgasiSunucusundanDonenHatayiAl();
               else
                   return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
           }
           Element encapsulatedTimeStamp = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"EncapsulatedTimeStamp");
           encapsulatedTimeStamp.setTextContent(b64.encodeToString(zdBytes, false));

           signatureTimeStamp.appendChild(canonicalizationMethod);
           signatureTimeStamp.appendChild(encapsulatedTimeStamp);

           Certificate zdCert = new Certificate();
           zdCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));
           
           // As in the other variant, the stamp signer's chain must reach a loaded root (else
           // 710), and the certificates from index 1 up to the root are embedded.
           Vector hierVec = this.getHierarchyFromSet(zdCert, this.kokSertifikalar);
           if(hierVec.isEmpty())
               return 710;
           
           Element tSValidationDataElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.4.1#", xades141Prefix+"TimeStampValidationData");
           tSValidationDataElem.setAttribute("URI", "#"+idStr);
           
           Element certValsElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"CertificateValues");
           for(int i = 1; i < hierVec.size(); i++){
               Element x509CertElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"EncapsulatedX509Certificate");
               x509CertElem.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
               Certificate cert = (Certificate) hierVec.elementAt(i);
               x509CertElem.setTextContent(b64.encodeToString(cert.getEncoded(), false));
               certValsElem.appendChild(x509CertElem);
           }
           
           RevokedCertificate revcert;               
           Element revocationValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"RevocationValues");
           Element crlValuesElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"CRLValues");
           // One CRL per non-root entry, verified with the next entry; a failed download gives 89,
           // a bad or stale CRL 719, and a listed certificate 721.
           for(int i = 0; i < hierVec.size()-1; i++){
                CertificateList crl = CRLFabrikasi.downloadCRL((Certificate)hierVec.elementAt(i));
                if(crl == null)
                    return 89;
                if(!CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.elementAt(i+1)) || !CRLFabrikasi.isCRLUptoDate(crl))
                    return 719;                
                if((revcert = CRLFabrikasi.isCertificateInCRL((Certificate) hierVec.elementAt(i), crl)) != null)
                    return 721;

                Element crlVal = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"EncapsulatedCRLValue");
                crlVal.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
                crlVal.setTextContent(b64.encodeToString(crl.getEncoded(), false));
                crlValuesElem.appendChild(crlVal);
           }
           revocationValuesElem.appendChild(crlValuesElem);

           tSValidationDataElem.appendChild(certValsElem);
           tSValidationDataElem.appendChild(revocationValuesElem);

           // Without QualifyingProperties in the chosen signature nothing is inserted, but 30 is
           // still returned.
           if(qProp != null){
               Node usProp = XMLFabrikasi.getChildByName((Element) qProp, xadesPrefix+"UnsignedProperties"); // unsigned properties
               if(usProp == null){
                   Element UPElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"UnsignedProperties");
                   Element USProperties = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"UnsignedSignatureProperties");
                   USProperties.appendChild(signatureTimeStamp);
                   USProperties.appendChild(tSValidationDataElem);
                   UPElement.appendChild(USProperties);
                   qProp.appendChild(UPElement);
               } else {
                   Node ussProp = XMLFabrikasi.getChildByName((Element) usProp, xadesPrefix+"UnsignedSignatureProperties"); // unsigned signature properties
                   if(ussProp == null){
                       Element USProperties = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix+"UnsignedSignatureProperties");
                       USProperties.appendChild(signatureTimeStamp);
                       USProperties.appendChild(tSValidationDataElem);
                       usProp.appendChild(USProperties);
                       // usProp is already a child of QualifyingProperties, so this appendChild
                       // moves it to the end.
                       qProp.appendChild(usProp);
                   } else {
                       ussProp.appendChild(signatureTimeStamp);
                       ussProp.appendChild(tSValidationDataElem);
                   }
               }
           }
           xmldoc.normalizeDocument();

           return 30; 
       } catch (Exception exc) {
           exc.printStackTrace();
           return 12; // bilinmeyen hata...
       }
    }
    
    /**
    * İmzadaki zaman damgasını doğrular
    * @param xmldoc Zaman damgasının bulunacağı doküman
    * @param signIndex Dökümandaki imzanın numarası
    * @return Doğrulama işleminin durum kodu.
    */
    public int imzadakiZamanDamgasiniDogrula(Document xmldoc, Integer signIndex) {
       // Works like the first-match variant, but the stamp, its validation data and SignatureValue
       // come from imzadakiZamanDamgasiDegerleriniBul for the signIndex-th signature. Mode 3
       // differs in two ways: it uses the signature-level lists only when the stamp's own lists
       // are empty, and a listing in a verified CRL fails at once.
       try {
           Base64 b64 = new Base64();
           String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
           String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
           String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.4.1#", "TimeStampValidationData");
           String signatureValue = "";
           
           Element imzaElem = (Element) xmldoc.getElementsByTagName(dsigPrefix+"Signature").item(signIndex);
           imzaElem.getChildNodes();
           
           Node ndSignatureValue = null,
                ndObjectValue = null,
                qProp = null,
                timeStamp = null,
                timeStampValData = null;

           // The helper returns the SignatureValue, SignatureTimeStamp and first
           // TimeStampValidationData of that signature, told apart here by qualified name. A null
           // result, which comes from an exception in the helper, is reported as 704.
           List zdVec = this.imzadakiZamanDamgasiDegerleriniBul(xmldoc, signIndex);
           if(zdVec != null){
               for(int i = 0; i < zdVec.size(); i++){
                    Node n = (Node)zdVec.get(i);
                    if(n.getNodeName().equals(xadesPrefix+"SignatureTimeStamp"))
                        timeStamp = n;
                    else if(n.getNodeName().equals(xades141Prefix+"TimeStampValidationData"))
                        timeStampValData = n;
                    else if(n.getNodeName().equals(dsigPrefix+"SignatureValue"))
                        ndSignatureValue = n;
               }
               if(timeStamp == null)
                   return 704;
               
               Element sigTS = (Element)timeStamp;
               Element canonMethodTS = XMLFabrikasi.getChildByName(sigTS, dsigPrefix+"CanonicalizationMethod");
               Element encapsulatedTS = XMLFabrikasi.getChildByName(sigTS, xadesPrefix + "EncapsulatedTimeStamp");
               if(encapsulatedTS == null)
                   return 709;
               byte[] zdBytes = b64.decode(encapsulatedTS.getTextContent());
               
               if(ndSignatureValue == null)
                   return 704;
               
               // The default algorithm is the signIndex-th ds:CanonicalizationMethod in the
               // document; the stamp's own CanonicalizationMethod overrides it.
               String canonicalizationMethodAlgorithm = ((Element)xmldoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod").item(signIndex)).getAttribute("Algorithm");
               if(canonMethodTS != null)
                   canonicalizationMethodAlgorithm = canonMethodTS.getAttribute("Algorithm");
               byte[] canonXmlBytes = XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, canonicalizationMethodAlgorithm);
               
               Certificate tsCert = new Certificate("tsCert");
               tsCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));
               
               UzunDonemliIslemler udiTS = new UzunDonemliIslemler();
               Date tsDate = udiTS.zamanDamgasiZamaniOku(zdBytes);
               
               Vector certVec = new Vector(), crlVec = new Vector(), ocspVals = new Vector();
               if(this.zdDurumKontrolu == ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN){
                   Element tsValData = (Element)timeStampValData;
                   // The URI is compared only when the stamp has a next sibling that is not a
                   // TimeStampValidationData. When the validation data directly follows the stamp,
                   // or the stamp is the last child, no 706 check is made.
                   if(sigTS.getNextSibling() != null && !sigTS.getNextSibling().getNodeName().equals(xades141Prefix+"TimeStampValidationData")
                           && !tsValData.getAttribute("URI").equals("#"+sigTS.getAttribute("Id"))){
                       return 706;
                   }
                   Element certVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix+"CertificateValues");
                   // When the stamp's CertificateValues has no child nodes, the signature-level
                   // CertificateValues is used instead of being merged with it.
                   if(!certVals.hasChildNodes()){
                       Element unsignedProperties = (Element)tsValData.getParentNode();
                       certVals = XMLFabrikasi.getChildByName(unsignedProperties, xadesPrefix+"CertificateValues");                   
                   }
                   if(certVals != null){
                       Vector children = XMLFabrikasi.getChildrenByName(certVals, xadesPrefix+"EncapsulatedX509Certificate");
                       for(Object o: children){
                           Certificate cert = new Certificate("shsCert");
                           cert.decode(b64.decode(((Element)o).getTextContent()));
                           certVec.add(cert);
                       }
                   }

                   Element revVals = XMLFabrikasi.getChildByName(tsValData, xadesPrefix+"RevocationValues");
                   // The same fallback applies to RevocationValues.
                   if(!revVals.hasChildNodes()){
                       Element unsignedProperties = (Element)tsValData.getParentNode();
                       revVals = XMLFabrikasi.getChildByName(unsignedProperties, xadesPrefix+"RevocationValues");                   
                   }
                   Element crlVals = XMLFabrikasi.getChildByName(revVals, xadesPrefix + "CRLValues");
                   if(crlVals != null){
                       Vector children = XMLFabrikasi.getChildrenByName(crlVals, xadesPrefix + "EncapsulatedCRLValue");
                       for(Object o: children){
                           CertificateList crl = new CertificateList();
                           crl.decode(b64.decode(((Element)o).getTextContent()));
                           crlVec.add(crl);
                       }
                   }
                   Vector children = XMLFabrikasi.getChildrenByName(revVals, xadesPrefix + "OCSPValues");
                   for(Object o: children){
                       Vector ocspValues = XMLFabrikasi.getChildrenByName((Element)o, xadesPrefix + "EncapsulatedOCSPValue");
                       for(Object j: ocspValues){
                           OCSPResponse resp = new OCSPResponse();
                           resp.decode(b64.decode(((Element)j).getTextContent()));
                           ocspVals.add(resp);
                       }
                   }
                   
                   // Kullanılan CRL'lerin verilerinin kendi içerisinde tutarli olup olmadığına bakılıyor ve zaman damgasının bulunduğu zamana göre güncel olup olmadığı kontrol edilmekte...
                   Iterator itcrl = crlVec.iterator();
                   // Every CRL must be issued by a collected certificate, verify with it and be
                   // valid at the stamp date, else 719.
                   while (itcrl.hasNext()){
                       CertificateList crl = (CertificateList) itcrl.next();
                       boolean crlVerified = false;
                       // CRL'yi yayımlayan sertifika verilen sertifikalar arasında aranıyor...
                       for( int i = 0; i < certVec.size(); i++ ) {
                           Certificate cert = (Certificate) certVec.get(i);
                           if ( ! ( crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getsubject()) ) )
                               continue;
                           if ( ! CRLFabrikasi.verifyCRL(crl, cert) || ! CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate) )
                               continue;
                           crlVerified = true;
                           break;
                       }
                       if (! crlVerified) {
                           return 719;
                       }
                   }

                   /*
                    * Zaman damgasını oluşturan sertifikanın hiyerarşisi verilen sertifikalardan oluşturuluyor.
                    */
                   Vector hierVec = this.getHierarchyFromSet(tsCert, certVec);
                   if(hierVec == null || hierVec.isEmpty())
                       return 710;
                   
                   // Verilen ocsp bilgilerinin hepsinde hiyerarşi kontrolü yapıyoruz.
                   Iterator itocsp = ocspVals.iterator();
                   // Roots are loaded into OCSPFabrikasi, then each response must verify (550) and
                   // be produced strictly after the stamp date, else 712. The chain entry is not
                   // used in the test.
                   while(itocsp.hasNext()){
                       OCSPResponse ocsp = (OCSPResponse)itocsp.next();
                       boolean ocspVerified = false;
                       byte[] basicOcspRespBytes = (byte[])ocsp.getResponseBytes().getResponse().getValue();
                       BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
                       basicOCSPResponse.decode(basicOcspRespBytes);
                       Date producedAt = (Date)basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
                       // Üretim tarihinin zd zamanından daha sonra olduğunu kontrol ediyoruz.
                       for(int i = 0; i < hierVec.size(); i++){
                            Certificate cert = (Certificate)hierVec.get(i);
                            OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);
                            if(550 == OCSPFabrikasi.verifyBasicOCSPResponse(basicOCSPResponse))
                                if(producedAt.after(tsDate)){
                                    ocspVerified = true;
                                    break;
                                }
                       }
                       if(ocspVerified == false){
                           return 712;
                       }

                   }
                   /*
                    * Hiyerarşideki her sertifikanın iptal durumu CRL ya da OCSP bilgileriyle kontrol ediliyor 
                    */
                   loop:for(int i = 0; i < hierVec.size() - 1; i++){
                            // A verified, current CRL from the entry's issuer that lists the entry
                            // returns 721 at once. If matching CRLs exist but none verified, 719
                            // is returned through the else branch. A cleared entry continues with
                            // the next one; the others go to OCSP, with 713 for no report and 710
                            // for a 561 or 562 result.
                            boolean crlVerified = false;
                            boolean certNotInCrl = false;
                            boolean crlForCertFound = false;
                            boolean certValid = false;
                            boolean respForCertFound = false;
                            Certificate cert = (Certificate)hierVec.get(i);
                            itcrl = crlVec.iterator();
                            while(itcrl.hasNext()){
                                CertificateList crl = (CertificateList)itcrl.next();
                                if(crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getissuer())){
                                    crlForCertFound = true;
                                    if(CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.get(i+1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)){
                                        crlVerified = true;
                                        if(CRLFabrikasi.isCertificateInCRL(cert, crl) == null){
                                            certNotInCrl = true;
                                        } else {
                                            return 721; // sertifika iptal edilmiş
                                        }
                                    }
                                }
                            }
                            if(!crlForCertFound || crlVerified){
                                if(certNotInCrl)
                                    continue loop; // yeni sertifikaya geç...
                                // OCSP değerlerine bak...
                                Iterator itocsp1 = ocspVals.iterator();
                                while(itocsp1.hasNext()){
                                    OCSPResponse ocsp = (OCSPResponse)itocsp1.next();
                                    byte[] basicOcspRespBytes = (byte[])ocsp.getResponseBytes().getResponse().getValue();
                                    BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
                                    basicOCSPResponse.decode(basicOcspRespBytes);
                                    int ocspResult = OCSPFabrikasi.isCertificateValid(basicOCSPResponse, cert);
                                    if(ocspResult == 560){
                                        certValid = true;
                                        respForCertFound = true;
                                        break;
                                    }
                                    else if(ocspResult == 561 || ocspResult == 562){
                                        certValid = false;
                                        respForCertFound = true;
                                        break;
                                    } else {
                                        certValid = false;
                                        respForCertFound = false;
                                    }
                                }
                                if(respForCertFound == false) // hata!
                                    return 713;
                                if(certValid == false) // hata! hiyerarşideki sertifika geçerli değil!
                                    return 710;
                            } else {
                                return 719;
                            }
                   }
               }
               else if(this.zdDurumKontrolu == ZD_SERTIFIKA_DURUM_KONTROLU_CEVRIMICI_YAPILSIN) { // Çevrimiçi sertifika durum kontrolü
                   // Mode 2 runs the online chain check; any result other than 725 is returned.
                   certVec = this.kokSertifikalar;
                   int certDurumSonuc = this.zdCevrimiciSertifikaDurumKontrolu(tsCert, tsDate);
                   if(certDurumSonuc != 725)
                       return certDurumSonuc;
               }
               else {// Diğer durumlarda yalnızca kök sertifikalar kullanılır.
                   certVec = this.kokSertifikalar;
               }
               
               //zd hiyerarşisi çıkartılıyor...
               Vector hierVec = this.getHierarchyFromSet(tsCert, certVec);
               // From here the checks match the other variant: the top must be a trusted root
               // (else 710), the certificates are loaded into udiTS, and udi's code is returned.
               if(hierVec == null || hierVec.isEmpty())
                   return 710;
               
               // signature time-stamp zaman damgasının oluşturulduğu sertifikanın geçerli kök sertifikalar arasında olup olmadığı kontrol ediliyor
               boolean kokCertFound = false;
               byte[] kokCertBytes = ((Certificate)hierVec.get(hierVec.size()-1)).getEncoded();
               Iterator itcert = this.kokSertifikalar.iterator();
               while(itcert.hasNext()){
                   Certificate cert = (Certificate)itcert.next();
                   if(areByteArraysEqual(kokCertBytes, cert.getEncoded())){
                       kokCertFound = true;
                       break;
                   }
               }
               if(kokCertFound == false)
                       return 710;
               
               itcert = certVec.iterator();
               while(itcert.hasNext()){
                   Certificate cert = (Certificate)itcert.next();
                   udiTS.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(cert.getEncoded());
               }

               int res = udiTS.zamanDamgasiDogrula(canonXmlBytes, zdBytes);
               return res;
           }           
           else {
               // A null helper result is reported as a missing stamp.
               return 704; // zaman damgası bulunamadı...
           }
       } catch (Exception ex){
           ex.printStackTrace();
            return 12; // bilinmeyen hata...
      }
    }

	/**
	 * Zaman damgalı bir XAdES imzasına, uzun dönem geçerliliği için gerekli doğrulama verilerini
	 * (CompleteCertificateRefs, CompleteRevocationRefs, CertificateValues, RevocationValues)
	 * xades:UnsignedSignatureProperties etiketi altına ekler.
	 * @param xmldoc Bir XML Dokümanını içeren Document nesnesi
	 * @param zamanDamgasiEkle Eğer sertifika ve CRL gibi verilerden sonra referans zaman damgası da alınmak isteniyorsa true olmalıdır
	 * @param zdSunucuAdresi Zaman damgası sunucusunun adresi
	 * @param zdKullaniciAdi Zaman damgası sunucusu için kullanıcı adı
	 * @param zdParola Zaman damgası sunucusu için parola
	 * @param signIndex XML İmzaları arasından hangisinin düzenleneceğine karar verir. İlk imza için 0, ikinci imza için 1 ...
	 * @return İşlem sonuç kodu
	 */
	public int imzayaESHSSertifikaVeDogrulamaVerileriniEkle(Document xmldoc, boolean zamanDamgasiEkle, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola, int signIndex){
	
		// Produces the same output as the first-signature variant, but for the signIndex-th
		// signature, certificate and UnsignedSignatureProperties, and with SHA-256 fixed for every
		// digest and DigestMethod URI. The certificate lookup applies the index to the
		// document-wide lists of Signature, KeyInfo, X509Data and X509Certificate, which must nest
		// as parent and child. This variant also requires a SignatureTimeStamp and retries OCSP
		// until a response is produced after the stamp's time.
		try{
			String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			
			String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
			
			Base64 b64 = new Base64();
			
			// İmzalayan sertifikayı yükle
			Certificate signerCert = getCertificateOfSignature(xmldoc, signIndex);
			
			// Sertifikanın zincirini bul
			Vector hierVec = getHierarchyFromSet(signerCert, kokSertifikalar);

			// Zincir kurulamadıysa hata kodu döndür
			if(hierVec == null || hierVec.size() == 0){
				return 83;
			}
			
			// İmza zaman damgasını bul ve zamanını oku
			Element imzaElem = (Element)xmldoc.getElementsByTagName(dsigPrefix + "Signature").item(signIndex);			
			// The signIndex-th SignatureTimeStamp in the document is used; none returns 704. Its
			// whole text content, which is that of its EncapsulatedTimeStamp child, is decoded as
			// the token. The stamp time then bounds the OCSP freshness check.
			Element sigTS = (Element)xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp").item(signIndex);
			if(sigTS == null){
				return 704;
			}

			byte[] zdBytes = b64.decode(sigTS.getTextContent());
			Date zdZamani = udi.zamanDamgasiZamaniOku(zdBytes);
											
			// İptal değerleri (RevocationValues), iptal referansları ve sertifika referansları için etiketleri oluştur
			Element revocationValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "RevocationValues");
			Element crlValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLValues");		
			Element ocspValuesElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPValues");			
			Element completeRevocationRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteRevocationRefs");
			Element CRLRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRefs");
			Element ocspRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRefs");
			
			Element completeCertificateRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CompleteCertificateRefs");
			Element certRefsElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertRefs");
			
			// OCSP ile kontrol edilemeyen sertifikalar ve nocheck uzantısı olmayan OCSP yanıtlayıcı
			// sertifikaları, sonradan CRL ile kontrol edilir.
			Vector<Certificate> certsToBeCheckedByCrl = new Vector<Certificate>();
			Vector<Certificate> issuersForCrlCheck = new Vector<Certificate>();
						
			OCSPResponse ocspResponse = null;
			Certificate ocspCert = null;
			Vector<Certificate> ocspRespHierVec = null;
			
			Vector<Certificate> ocspRespHierVecWithOcspRes = new Vector<Certificate>();
			
			for (int j = 0; j < hierVec.size(); j++) {
				ocspRespHierVecWithOcspRes.add((Certificate) hierVec.elementAt(j));
			}

			for(int k=0; k<hierVec.size()-1; k++){
				
				// OCSP sorgusu başarısız olursa true olur
				boolean ocspException = false;
								
				try{
					// OCSP sorgusunu yap, başarısız olursa, OCSPException dönecektir
					OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);
					
					// Eğer bir OCSP cevabındaki okunan ProducedAt değeri, İmza Zaman damgasında yer alan değerden sonra
					// değilse, sorgu bir saniye arayla en çok beş kez yapılır; sonra sertifika CRL ile kontrol edilir.
					Date producedAt = zdZamani;										
		
					// producedAt starts equal to the timestamp time, so the query always runs at
					// least once and is repeated until a response is produced strictly after the
					// signature timestamp. For example, a timestamp at 10:00:00 and a response
					// produced at 10:00:00 causes another query a second later. After five queries
					// the certificate goes to the CRL check.
					for(int deneme = 0; !zdZamani.before(producedAt); deneme++){
						// An OCSPException on any attempt also sends the certificate to the CRL
						// path. After a fifth response that is not newer than the stamp, the last
						// response is not used.
						if(deneme == 5){
							ocspException = true;
							break;
						}
						// There is no pause before the first query, and one second between later
						// ones.
						if(deneme > 0) Thread.sleep(1000);
						ocspResponse = OCSPFabrikasi.sertifikaOCSPSorgusuYapTumCevabiVer((Certificate)hierVec.elementAt(k), (Certificate)hierVec.elementAt(k+1), 60, "2.16.840.1.101.3.4.2.1");
						byte[] basicOcspRespBytes = (byte[]) ocspResponse.getResponseBytes().getResponse().getValue();
						
						BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
						basicOCSPResponse.decode(basicOcspRespBytes);
						
						// Cevabın üretilme zamanını oku
						producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
					}						
				}
				catch(OCSPException ex){
					ocspException = true;
				}
				
				BasicOCSPResponse basicOCSPResponse = null;
								
				if(!ocspException){						
					Element encOcspElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedOCSPValue");
					encOcspElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
					encOcspElement.setTextContent(b64.encodeToString(ocspResponse.getEncoded(), false));
							
					// Identical responses are stored and referenced once, as in the other variant.
					if(!ocspValuesElement.getTextContent().contains(encOcspElement.getTextContent())){
						ocspValuesElement.appendChild(encOcspElement);
								
						Element ocspRefElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPRef");
						
						// OCSP cevabının temel içeriğini çöz
						byte[] basicOcspRespBytes = (byte[]) ocspResponse.getResponseBytes().getResponse().getValue();
						basicOCSPResponse = new BasicOCSPResponse();
						basicOCSPResponse.decode(basicOcspRespBytes);
						
						Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
								
						String responderIdByKey = null;
						String responderIdByName = null;
								
						try{
							Name byName = (Name) basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
							responderIdByName = byName.getLDAPStringRepresentation();
						}
						catch(Exception e){
							// Responder ID ByName tipinde değilse, ByKey tipindedir (OctetString)
							OctetString byKey = (OctetString) basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
							responderIdByKey = b64.encodeToString((byte[])byKey.getValue(), false);
						}
						
						// The response digest is fixed to SHA-256, matching the fixed DigestMethod
						// URI.
						byte[] ocspHashBytes = HashFabrikasi.hashAl(ocspResponse.getEncoded(), "2.16.840.1.101.3.4.2.1");
								
						Element ocspIdElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "OCSPIdentifier");
						Element responderIDElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ResponderID");
						
						if(responderIdByKey != null){
							Element byKeyElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByKey");
							byKeyElem.setTextContent(responderIdByKey);
							responderIDElem.appendChild(byKeyElem);
						}
						else if(responderIdByName != null){
							Element byNameElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ByName");
							byNameElem.setTextContent(responderIdByName);
							responderIDElem.appendChild(byNameElem);
						}
						else{
							// Ya ByKey ya da ByName olmak zorunda
							return 12;
						}
								
						Element producedAtElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "ProducedAt");
						producedAtElem.setTextContent(formatTime(producedAt));
								
						ocspIdElem.appendChild(responderIDElem);
						ocspIdElem.appendChild(producedAtElem);
								
						Element digestAlgAndValueElem = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
						Element digestMethodElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
						digestMethodElem.setAttribute("Algorithm", digestMethodURI);
						Element digestValueElem = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");
						digestValueElem.setTextContent(b64.encodeToString(ocspHashBytes, false));
								
						digestAlgAndValueElem.appendChild(digestMethodElem);
						digestAlgAndValueElem.appendChild(digestValueElem);
								
						ocspRefElem.appendChild(ocspIdElem);
						ocspRefElem.appendChild(digestAlgAndValueElem);
								
						ocspRefsElement.appendChild(ocspRefElem);
					}
				}
				
				// OCSP başarısızsa sertifika CRL ile kontrol edilecek
				if(ocspException){
					certsToBeCheckedByCrl.add((Certificate) hierVec.elementAt(k));
					issuersForCrlCheck.add((Certificate) hierVec.elementAt(k+1));
				}
				
				// OCSP başarılıysa yanıtlayıcı sertifikayı da değerlendir
				if(!ocspException){
					// As in the other variant, the responder certificate joins the value list.
					// Without the no-check extension it is queued for a CRL check, unless its
					// issuer is already queued; no responder chain returns 83.
					ocspCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);
					
					ocspRespHierVecWithOcspRes.add(ocspCert);
					
					// Yanıtlayıcı sertifikasında id-pkix-ocsp-nocheck uzantısı yoksa, bu sertifika da CRL ile kontrol edilir
					Extension ocspNoCheckExtVal = ocspCert.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.48.1.5");										
				
					if(ocspNoCheckExtVal == null){
						ocspRespHierVec = getHierarchyFromSet(ocspCert, kokSertifikalar);					
					
						if(ocspRespHierVec == null || ocspRespHierVec.isEmpty()){
							return 83;
						}					
										
						// Yanıtlayıcı sertifikayı veren sertifika (1. indisteki), listede yoksa eklenir
						Certificate issuerCert = ocspRespHierVec.elementAt(1);
						boolean isExistingIssuer = false;						
						
						for(Certificate cert : issuersForCrlCheck){
							if(areByteArraysEqual(cert.getEncoded(), issuerCert.getEncoded())){
								isExistingIssuer = true;
								break;
							}
						}
						
						if(!isExistingIssuer){
							// Yanıtlayıcı sertifikayı ekle
							certsToBeCheckedByCrl.add(ocspCert);
												
							// Onu veren sertifikayı ekle
							issuersForCrlCheck.add(issuerCert);
						}
					}
				}
			}
			
			// CRL handling is as in the other variant, except that crlFound is set only after the
			// revocation check passes and digests use SHA-256.
			for(int i=0; i<certsToBeCheckedByCrl.size(); i++){				
				
				Certificate tempCert = certsToBeCheckedByCrl.elementAt(i);
				
				Extensions exts = tempCert.gettbsCertificate().getextensions();
				Extension crldpExt = exts.getExtensionByOID("2.5.29.31");							
				
				if(crldpExt == null){
					return 12;
				}

				byte[] crldpBytes = (byte[]) crldpExt.getextnValue().getValue();
	
				CRLDistributionPoints crldps = new CRLDistributionPoints();
				crldps.decodeExtVal(crldpBytes);
				
				Vector distPointVec = crldps.getDistributionPoints();
				
				boolean crlFound = false;						
								
				Iterator dpIter = distPointVec.iterator();
				while(!crlFound && dpIter.hasNext()){					
					DistributionPoint dp = (DistributionPoint) dpIter.next();						
					DistributionPointName dpn = dp.getDistributionPointName();					
					Vector dpnVec = dpn.getFullName();
												
					for(int k=0; k<dpnVec.size(); k++){
						GeneralName gn = (GeneralName) dpnVec.elementAt(k);
							
						if(gn.getURI() != null && gn.getURI().length() > 0){
							String crlAddress = gn.getURI();
									
							try{
								URL url = new URL(crlAddress);

								URLConnection urlC=url.openConnection();
								if(baglantiZamanAsimiSaniyesi > 0){
									urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
									urlC.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
								}
								
								InputStream is = urlC.getInputStream();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								int oneChar;
		
								while ((oneChar=is.read()) != -1) {
									baos.write(oneChar);
								}

								is.close();
								baos.close();
														
								byte[] crlBytes = baos.toByteArray();
								
								CertificateList crl = new CertificateList("crl");
								crl.decode(crlBytes);
								
								// A bad or stale CRL returns 719 at once, and a listed certificate
								// returns 721.
								if(!CRLFabrikasi.verifyCRL(crl, issuersForCrlCheck.elementAt(i)) || !CRLFabrikasi.isCRLUptoDate(crl)){
									return 719;
								}
									
								// Sertifika iptal edilmiş mi?
								RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
								
								if(revcert != null){
									return 721;
								}
								
								crlFound = true;
																						
								Element ecvElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedCRLValue");
								ecvElement.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");

								if(crlBytes == null){
								    return 89;
								}

								ecvElement.setTextContent(b64.encodeToString(crlBytes, false));
																
								if(!crlValuesElement.getTextContent().contains(ecvElement.getTextContent())){
									crlValuesElement.appendChild(ecvElement);
																	
									Element CRLRefElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLRef");
									Element CRLIdentifierElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CRLIdentifier");

									Element CRLIdentifierIssuerElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Issuer");
									CRLIdentifierIssuerElement.setTextContent(crl.gettbsCertList().getissuer().getLDAPStringRepresentation());
																	
									Element CRLIdentifierIssueTimeElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssueTime");
									String date = formatTime((Date)((UTCTime)crl.gettbsCertList().getthisUpdate().getValue()).getValue());										
									CRLIdentifierIssueTimeElement.setTextContent(date);
									
									Element CRLIdentifierNumberElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Number");
									CRLIdentifierNumberElement.setTextContent(crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20").getTurkishExplanation());																		
									
									CRLIdentifierElement.appendChild(CRLIdentifierIssuerElement);
									CRLIdentifierElement.appendChild(CRLIdentifierIssueTimeElement);
									CRLIdentifierElement.appendChild(CRLIdentifierNumberElement);
									
									Element DigestAlgAndValue = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "DigestAlgAndValue");
									Element DigestMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
									DigestMethod.setAttribute("Algorithm", digestMethodURI);
									
									byte[] crlHashBytes = HashFabrikasi.hashAl(crlBytes, "2.16.840.1.101.3.4.2.1");
									String certB64Str = b64.encodeToString(crlHashBytes, false);										
									Node ndDigestValueText = xmldoc.createTextNode(certB64Str);
									Node DigestValue = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");										
									DigestValue.appendChild(ndDigestValueText);
									
									DigestAlgAndValue.appendChild(DigestMethod);
									DigestAlgAndValue.appendChild(DigestValue);
									
									CRLRefElement.appendChild(DigestAlgAndValue);
									CRLRefElement.appendChild(CRLIdentifierElement);
									
									// CRL referansını listeye ekle
									CRLRefsElement.appendChild(CRLRefElement);
								}
							}
							catch(Exception exc){
								exc.printStackTrace();
							}
						}
					}
				}
				
				// Hiçbir dağıtım noktasından geçerli bir CRL alınamadıysa sertifika kontrol edilemez
				if(!crlFound){
					return 719;
				}
			}
			
			// Dolu olan referans listelerini CompleteRevocationRefs altına ekle
			if(CRLRefsElement.hasChildNodes()){
				completeRevocationRefsElement.appendChild(CRLRefsElement);
			}
			
			if(ocspRefsElement.hasChildNodes()){
				completeRevocationRefsElement.appendChild(ocspRefsElement);
			}
			
			// The signIndex-th UnsignedSignatureProperties in the document receives the data. It
			// must exist, or appending throws and 12 is returned.
			Node usProperties = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(signIndex);						
			
			if(crlValuesElement.hasChildNodes()){
				revocationValues.appendChild(crlValuesElement);
			}
			
			if(ocspValuesElement.hasChildNodes()){
				revocationValues.appendChild(ocspValuesElement);
			}
			
			hierVec.add(ocspCert);			
			
			Element certificateValues = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertificateValues");

			for (int i=1; i<ocspRespHierVecWithOcspRes.size(); i++) {				
				Certificate cert = ocspRespHierVecWithOcspRes.get(i);

				Element encapsulatedX509Certificate = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedX509Certificate");
				encapsulatedX509Certificate.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
				encapsulatedX509Certificate.setTextContent(b64.encodeToString(cert.getEncoded(), false));

				certificateValues.appendChild(encapsulatedX509Certificate);
			}
			
			for(int i=1; i<ocspRespHierVecWithOcspRes.size(); i++){								
				Certificate c = ocspRespHierVecWithOcspRes.get(i);

				Element certElement = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "Cert");
				Element issuerSerial = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "IssuerSerial");

				Element X509IssuerNameElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509IssuerName");
				X509IssuerNameElement.setTextContent(c.gettbsCertificate().getissuer().getLDAPStringRepresentation());

				Element X509SerialNumberElement = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "X509SerialNumber");
				X509SerialNumberElement.setTextContent(((BigInteger)c.gettbsCertificate().getserialNumber().getValue()).toString());

				issuerSerial.appendChild(X509IssuerNameElement);
				issuerSerial.appendChild(X509SerialNumberElement);

				Element certDigest = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "CertDigest");
				Element digestMethod = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestMethod");
				digestMethod.setAttribute("Algorithm", digestMethodURI);

				byte[] certHashBytes = HashFabrikasi.hashAl(c.getEncoded(), "2.16.840.1.101.3.4.2.1");
				String certB64Str = b64.encodeToString(certHashBytes, false);									
				Node ndDigestValueText = xmldoc.createTextNode(certB64Str);
				Node digestValue = xmldoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", dsigPrefix + "DigestValue");									
				digestValue.appendChild(ndDigestValueText);

				certDigest.appendChild(digestMethod);
				certDigest.appendChild(digestValue);

				certElement.appendChild(certDigest);
				certElement.appendChild(issuerSerial);

				certRefsElement.appendChild(certElement);
			}
									
			completeCertificateRefsElement.appendChild(certRefsElement);
			usProperties.appendChild(completeCertificateRefsElement);
			usProperties.appendChild(completeRevocationRefsElement);
						
			if(zamanDamgasiEkle){
				// The helper stamps the signIndex-th signature. 0b00001011 is 11, its success
				// value; any other result is returned, with the refs already appended.
				int zdSonuc = imzayaDogrulamaReferansZamanDamgasiEkle(xmldoc, zdSunucuAdresi, zdKullaniciAdi, zdParola, signIndex);
				
				if(zdSonuc != 0b00001011){
					return zdSonuc;
				}
			}
			
			usProperties.appendChild(certificateValues);
			usProperties.appendChild(revocationValues);
			
			xmldoc.normalizeDocument();
			// 0b01010000 is 80, the success code shared with the other variant.
			return 0b01010000;
		}
		catch(Exception ex){
			// Exceptions are printed and fall through to 12.
			ex.printStackTrace();
		}
				
		return 12;
	}

    /**
     * Uzun dönemli doğrulama bilgilerini (UnsignedSignatureProperties içindeki sertifika ve iptal değerleri ile
     * bunların referansları) doğrular. Adımlar:
     * <ol>
     * <li>CertificateValues içindeki sertifikalardan imzacı sertifikasının zinciri kuruluyor ve zincirin kök
     * sertifikasının güvenilen kök sertifikalar arasında olduğu kontrol ediliyor.</li>
     * <li>Sertifikaların CompleteCertificateRefs, CRL ve OCSP değerlerinin CompleteRevocationRefs içinde
     * referanslarının bulunduğu kontrol ediliyor.</li>
     * <li>CRL ve OCSP yanıtları imza zaman damgasının zamanına göre doğrulanıyor.</li>
     * <li>Zincirdeki sertifikaların iptal durumu CRL ya da OCSP ile kontrol ediliyor.</li>
     * <li>SigAndRefsTimeStamp varsa doğrulanıyor.</li>
     * </ol>
     *
     * @param xmldoc imzalı XML dokümanı
     * @param signIndex dokümandaki imzanın sırası, ilk imza için 0 verilmelidir.
     * @return doğrulama başarılıysa 90, değilse hata kodu
     */
    public int imzadakiESHSSertifikaVeDogrulamaVerileriniDogrula(final Document xmldoc, final int signIndex) {
        
        // Runs the same checks as the first-signature variant, applied to the signIndex-th
        // signature and UnsignedSignatureProperties. Issuer names in references are normalized
        // from ", " to ",", and the reference date comes from that signature's own
        // SignatureTimeStamp. Unlike the other variant, at least one OCSP response must qualify.
        try {

			Element elemCertVals, elemRevVals, elemCompCertRefs, elemCertRefs, elemRevRefs;
			final Base64 b64 = new Base64();
			// dsPrefix holds the prefix found for QualifyingProperties and xrPrefix the one found
			// for Signature. XAdES elements below are looked up with dsPrefix and XMLDSig elements
			// with xrPrefix.
			final String dsPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			final String xrPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			// Both the Signature and the UnsignedSignatureProperties are picked by signIndex from
			// document-wide lists.
			Element imzaElem = ((Element) xmldoc.getElementsByTagName(xrPrefix + "Signature").item(signIndex));
			Element unsignedSP = (Element) xmldoc.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(
					signIndex);

			// 1. ESHS sertifikalarını oku
			final Vector certVec = new Vector();
			elemCertVals = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"CertificateValues");
			for(Object x : XMLFabrikasi.getChildrenByName(elemCertVals,dsPrefix+"EncapsulatedX509Certificate")){
				final Certificate cert = new Certificate("shsCert");
				cert.decode(b64.decode(((Element) x).getTextContent()));
				certVec.add(cert);
			}

			// 2. imzacı sertifikasının zincirini oluştur, kök sertifikasının güvenilen listede olup olmadığını kontrol et
			
			// 2a. imzacı sertifikasını imzadan çıkar
			Certificate signerCert = getCertificateOfSignature(
					xmldoc, signIndex);
			// 2b. imzacı sertifikasının zincirini sertifika kümesinden oluştur
			final Vector hierVec = getHierarchyFromSet(signerCert, certVec);
			// An empty chain, including one caused by a missing signer certificate, returns 92; so
			// does a top that equals no trusted root.
			if (hierVec == null || hierVec.size() == 0)
				return 92;

			// 2c. kök sertifikasını güvenilen ESHS kök sertifikalarıyla karşılaştır
			boolean rootCertExists = false;
			final byte[] rootCert = ((Certificate)hierVec.get(hierVec.size()-1)).getEncoded();
			for (Object c : kokSertifikalar) {
				if (areByteArraysEqual(rootCert, ((Certificate)c).getEncoded())) {
					rootCertExists = true;
					break;
				}
			}
			if (!rootCertExists)
				return 92;

			// 3. CompleteCertificateRefs içinde imzadaki sertifikalar var mı kontrol et
			// 3a. CompleteCertificateRefs'ten sertifika referanslarını oku
			Vector certRefs = new Vector();
			elemCompCertRefs = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"CompleteCertificateRefs");
			elemCertRefs = XMLFabrikasi.getChildByName(elemCompCertRefs, dsPrefix+"CertRefs");
			for(Object x : XMLFabrikasi.getChildrenByName(elemCertRefs,dsPrefix+"Cert")){
				final Element certDigest = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"CertDigest");
				final Element issuerSerial = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"IssuerSerial");
				final XMLCertRef certRef = new XMLCertRef();
				certRef.setDigestMethod((XMLFabrikasi.getChildByName(certDigest, xrPrefix+"DigestMethod")).getAttribute("Algorithm"));
				certRef.setDigestValue((XMLFabrikasi.getChildByName(certDigest, xrPrefix+"DigestValue")).getTextContent().trim());
				certRef.setIssuerName(XMLFabrikasi.getChildByName(issuerSerial, xrPrefix+"X509IssuerName").getTextContent().trim());
				certRef.setSerialNumber((XMLFabrikasi.getChildByName(issuerSerial, xrPrefix+"X509SerialNumber")).getTextContent().trim());  
				certRefs.add(certRef);
			}

			// 3b. sertifika kümesindeki her sertifikanın CompleteCertificateRefs içinde olup olmadığını kontrol et
			XMLCertRef certRef;
			for (int i=0; i<certVec.size(); i++) {
				
				final Certificate cert = (Certificate) certVec.get(i);
				boolean inHierVec = false;
				for (Object c : certRefs) {
					certRef = (XMLCertRef)c; // referanstaki seri no ve yayıncının sertifikanınkilerle uyuşup uyuşmadığına bakılıyor
					// The reference issuer has ", " replaced by "," before comparison, so "CN=A,
					// O=B" matches a certificate whose LDAP string is "CN=A,O=B". Serial and
					// digest are then compared as in the other variant.
					if (certRef.getSerialNumber().equals(
									((BigInteger) cert.gettbsCertificate().getserialNumber().
														   getValue()).toString())
							&& certRef.getIssuerName().replaceAll(", ", ",").equals(
														cert.gettbsCertificate().getissuer().
														          getLDAPStringRepresentation())) {
						final byte[] certHash = HashFabrikasi.hashAl(cert.getEncoded(), HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(certRef.getDigestMethod())); // sertifikanın özeti referanstaki özetle karşılaştırılıyor
						if (areByteArraysEqual(certHash, 
								b64.decode(certRef.getDigestValue()))) {
							inHierVec = true;
							break;
						}
					}
				}
				// Any embedded certificate without a matching reference returns 98.
				if (!inHierVec)
					return 98;
			}

			// 4. OCSP ve CRL yanıtlarını oku
			Vector crlVec = new Vector();
			Vector ocspVals = new Vector();
			elemRevVals = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"RevocationValues");
			for(Object e : XMLFabrikasi.getChildrenByName(elemRevVals,dsPrefix+"CRLValues")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"EncapsulatedCRLValue")){
					final CertificateList crl = new CertificateList();
					crl.decode(b64.decode(((Element) x).getTextContent()));
					crlVec.add(crl);
				}
			}

			for(Object e : XMLFabrikasi.getChildrenByName(elemRevVals,dsPrefix+"OCSPValues")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"EncapsulatedOCSPValue")){
					final OCSPResponse resp = new OCSPResponse();
					resp.decode(b64.decode(((Element) x).getTextContent()));
					ocspVals.add(resp);
				}
			}

			// 5. OCSP ve CRL referanslarını oku
			Vector crlRefs = new Vector();
			Vector ocspRefs = new Vector();
			elemRevRefs = XMLFabrikasi.getChildByName(unsignedSP,dsPrefix+"CompleteRevocationRefs");
			for(Object e : XMLFabrikasi.getChildrenByName(elemRevRefs,dsPrefix+"CRLRefs")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"CRLRef")){
					final Element digestElem =  XMLFabrikasi.getChildByName((Element) x, dsPrefix+"DigestAlgAndValue");
					final Element identifierElem = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"CRLIdentifier");
					final XMLCRLRef crlRef = new XMLCRLRef();
					crlRef.setDigestMethod((XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestMethod")).getAttribute("Algorithm"));
					crlRef.setDigestValue((XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestValue")).getTextContent());
					crlRef.setIssuer((XMLFabrikasi.getChildByName(identifierElem, dsPrefix+"Issuer")).getTextContent());
					crlRef.setIssueTime((XMLFabrikasi.getChildByName(identifierElem,dsPrefix+"IssueTime")).getTextContent());
					crlRef.setNumber((XMLFabrikasi.getChildByName(identifierElem,dsPrefix+"Number")).getTextContent());
					crlRefs.add(crlRef);
				} 
			}

			for(Object e : XMLFabrikasi.getChildrenByName(elemRevRefs,dsPrefix+"OCSPRefs")){
				for(Object x : XMLFabrikasi.getChildrenByName((Element) e,dsPrefix+"OCSPRef")){
					final Element digestElem =  XMLFabrikasi.getChildByName((Element) x, dsPrefix+"DigestAlgAndValue");
					final Element identifierElem = XMLFabrikasi.getChildByName((Element) x, dsPrefix+"OCSPIdentifier");
					final XMLOCSPRef ocspRef = new XMLOCSPRef();
					ocspRef.setDigestMethod((XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestMethod")).getAttribute("Algorithm"));
					ocspRef.setDigestValue((XMLFabrikasi.getChildByName(digestElem, xrPrefix+"DigestValue")).getTextContent());
					ocspRef.setProducedAt((XMLFabrikasi.getChildByName(identifierElem, dsPrefix+"ProducedAt")).getTextContent());
					final Element responderIdElem = XMLFabrikasi.getChildByName(identifierElem, dsPrefix+"ResponderID");
					final Element byKeyElem = XMLFabrikasi.getChildByName(responderIdElem,dsPrefix+"ByKey");
					final Element byNameElem = XMLFabrikasi.getChildByName(responderIdElem,dsPrefix+"ByName");
					if(byKeyElem != null)
						ocspRef.setResponderIdByKey(byKeyElem.getTextContent());
					if(byNameElem != null) 
						ocspRef.setResponderIdByName(byNameElem.getTextContent());

					ocspRefs.add(ocspRef);
				} 
			}

			// 6. CRL ve OCSP değerlerinin referanslarla uyumuna bak
			// 6a. Referanslar ile uyumlu mu CRL?

	        for (Object c : crlVec) {
                CertificateList crl = (CertificateList) c;
                boolean digestValueMatches = false;
                for (Object r : crlRefs) {
                    XMLCRLRef ref = (XMLCRLRef) r;
                    // CRL matching applies the same normalization to the Issuer text, plus number,
                    // thisUpdate instant and digest; no match returns 99.
                    if(ref.getNumber().equals((crl.gettbsCertList().getcrlExtensions().getExtensionByOID("2.5.29.20")).getTurkishExplanation()) &&
						ref.getIssuer().replaceAll(", ", ",").
							equals(crl.gettbsCertList().getissuer().getLDAPStringRepresentation()) && 
						((Date)((UTCTime)crl.gettbsCertList().getthisUpdate().getValue()).getValue()).
							equals(parseTime(ref.getIssueTime())) ) {
						final byte[] hashBytes = HashFabrikasi.hashAl(crl.getEncoded(), HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod())); // CRL'in özeti referanstaki özetle karşılaştırılıyor
						if (areByteArraysEqual(hashBytes, 
								b64.decode(ref.getDigestValue()))) {
							digestValueMatches = true;
							break;
						}
					}
                }
                if(!digestValueMatches){
					return 99;
				}
            }

			// 6b. Referanslar ile uyumlu mu OCSP?
			for (Object o :ocspVals) {
				final OCSPResponse ocsp = (OCSPResponse) o;
				boolean valueMatches = false;
				for (Object r : ocspRefs) {
					final XMLOCSPRef ref = (XMLOCSPRef) r;
					byte[] rbr = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
					final BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
					basicOCSPResponse.decode(rbr);
					final Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
					final Date refProducedAt = parseTime(ref.getProducedAt());
					String responderIdByKey = null;
					String responderIdByName = null;
					try {
						final Name ad = (Name) basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
						responderIdByName = ad.getLDAPStringRepresentation();
					} catch (Exception e) {
						final OctetString key = (OctetString)basicOCSPResponse.getTbsResponseData().getResponderId().getValue();
						responderIdByKey = b64.encodeToString( (byte[])key.getValue(), false);
					}
					boolean responderIdsEqual = false;
					if (responderIdByKey != null && responderIdByKey.equals(ref.getResponderIdByKey()))
						responderIdsEqual = true;
					else if (responderIdByName != null && responderIdByName.equals(ref.getResponderIdByName()))
						responderIdsEqual = true; 

	                // Responder ID and producedAt must match before the digest is compared; no
	                // matching reference returns 99.
	                if (responderIdsEqual && producedAt.equals(refProducedAt)) {
						// 6c. özetler uyumlu mu? 
						final byte[] hash = HashFabrikasi.hashAl(
								                   ocsp.getEncoded(), 
								                   HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(ref.getDigestMethod()));
						if (areByteArraysEqual(hash, b64.decode(ref.getDigestValue()))) {
							valueMatches = true;
							break;
						}
					}
				}
				if (!valueMatches) {
					return 99;
				}
			}

			// 7. imza zaman damgası varsa zamanını oku
			Date tsDate = null;
			// tsDate stays null if the signature has no SignatureTimeStamp. When the helper
			// returns several, the last one wins.
			final List zdVec = imzadakiZamanDamgasiDegerleriniBul(xmldoc, signIndex);
			
			if (zdVec != null) {
				for (int i=0; i<zdVec.size(); i++) {
					Node n = (Node) zdVec.get(i);
					if (n.getNodeName().equals(dsPrefix+"SignatureTimeStamp")) {
						byte[] zdBytes = b64.decode(n.getTextContent());
						tsDate = udi.zamanDamgasiZamaniOku(zdBytes);
					}
				}
			}
			
			// 8. CRL ve OCSP değerlerini imza zaman damgasının zamanına göre doğrula
			// 8a. CRL
			for (Object cr : crlVec) {
				// Each CRL must verify with an embedded certificate named as its issuer and be
				// valid at tsDate, else 96.
				final CertificateList crl = (CertificateList) cr;
				boolean crlVerified = false;
				for (int i=0; i<certVec.size(); i++) {
					final Certificate cert = (Certificate) certVec.get(i);

					if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getsubject())) {
						if (CRLFabrikasi.verifyCRL(crl, cert) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
							crlVerified = true;
							break;
						}
					}
				}

				if (!crlVerified) {
					return 96;
				}
			}

			// 8b. OCSP
			// 8b1. değerleri doğrula
			boolean ocspVerified = false;
			// One response that verifies and was produced no earlier than tsDate is enough to set
			// ocspVerified. A response that fails to verify ends the check with 94.
			for (Object o : ocspVals) {
				final OCSPResponse ocsp = (OCSPResponse) o;
				byte[] rbr = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
				final BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
				basicOCSPResponse.decode(rbr);
				final Date producedAt = (Date) basicOCSPResponse.getTbsResponseData().getProducedAt().getValue();
				OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar); // güvenilen kök sertifikaları OCSP doğrulaması için yükle
				// The responder's chain, built from embedded certificates, must end at a trusted
				// root, else 92. A response that fails verification returns 94, while one produced
				// before tsDate is skipped without failing.
				if (550 == OCSPFabrikasi.verifyBasicOCSPResponse(basicOCSPResponse)) {
					if ((producedAt.equals(tsDate) || producedAt.after(tsDate))) {
						ocspVerified = true;
						// 8b2. OCSP yanıtlayıcısının sertifikasını teyit et
						final Certificate responderCert = OCSPFabrikasi.extractResponderCertFromBasicOCSPResponse(basicOCSPResponse);
						final Vector ocspHierVec = getHierarchyFromSet(responderCert, certVec);
						if (ocspHierVec == null || ocspHierVec.size() == 0) {
							return 92;
						} else {
							boolean rootCertExists2 = false;
							final byte[] rootCert2 = ((Certificate)ocspHierVec.get(ocspHierVec.size()-1)).getEncoded();
							for (Object oc : kokSertifikalar) {
								if (areByteArraysEqual(rootCert2, ((Certificate)oc).getEncoded())) {
									rootCertExists2 = true;
									break;
								}
							}
							if (!rootCertExists2)
								return 92;
						}

						// 8b2-i. yanıtlayıcı sertifikasında ocsp-nocheck eklentisi varsa iptal kontrolü yapılmaz
						final Extensions exts = responderCert.gettbsCertificate().getextensions();
						Extension noCheckExt = exts.getExtensionByOID("1.3.6.1.5.5.7.48.1.5");
						// With the no-check extension the responder's revocation is not checked,
						// and the next response is taken.
						if (noCheckExt != null) {
							continue;
						}

						// 8b2-ii. yanıtlayıcı sertifikasının iptal durumunu CRL ile kontrol et
						boolean crlVerified = false;
						boolean certNotInCrl = false;
						boolean crlForCertFound = false;
						for (Object cr : crlVec) {
							final CertificateList crl = (CertificateList) cr;

							if (crl.gettbsCertList().getissuer().isEqualTo(responderCert.gettbsCertificate().getissuer())) {
								crlForCertFound = true;
								// A CRL from the responder's issuer name must verify with index 1
								// of the responder chain and be valid at tsDate. None found gives
								// 96, none verified gives 96, and a listing gives 95.
								if (CRLFabrikasi.verifyCRL(crl, (Certificate)ocspHierVec.get(1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
									crlVerified = true;
									RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(responderCert, crl);
									if(revcert == null){
										certNotInCrl = true;
										break;
									}
								}
							} 
						}
						if(!crlForCertFound){
							return 96;
						}
						if (crlForCertFound && !crlVerified) {
							return 96;
						}
						if (crlForCertFound && crlVerified && !certNotInCrl) {
							return 95;
						}
					} 
				} else {
					return 94;
				}
			}

			// With no OCSP response at all, or none produced at or after tsDate, 94 is returned.
			if (!ocspVerified) {
				return 94;
			}
			
			// 8c. imzacı sertifikası zincirindeki sertifikaların iptal durumunu CRL ya da OCSP ile kontrol et
			for (int i=0; i<hierVec.size()-1; i++) {
				// Chain revocation works as in the first-signature variant: CRL first, OCSP
				// otherwise. Matching CRLs that all fail verification, or no OCSP report, give 96;
				// a 561 or 562 result gives 95.
				boolean crlVerified = false;
				boolean certNotInCrl = false;
				boolean crlForCertFound = false;
				final Certificate cert = (Certificate) hierVec.get(i);

				for (Object cr : crlVec) {
					final CertificateList crl = (CertificateList) cr;
					
					if (crl.gettbsCertList().getissuer().isEqualTo(cert.gettbsCertificate().getissuer())) {
						crlForCertFound = true;
						if (CRLFabrikasi.verifyCRL(crl, (Certificate)hierVec.get(i+1)) && CRLFabrikasi.isCRLValidAtGivenDate(crl, tsDate)) {
							crlVerified = true;
							RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(cert, crl);
							if(revcert == null){
								certNotInCrl = true;
								break;
							}
						}
					} 
				}
				if(crlForCertFound && !crlVerified){
					return 96;
				}
				if(!certNotInCrl){
					boolean certValid = false;
					boolean respForCertFound = false;
					for (Object cr : ocspVals) {
						final OCSPResponse ocsp = (OCSPResponse) cr;

						byte[] rbr = (byte[]) ocsp.getResponseBytes().getResponse().getValue();
						final BasicOCSPResponse basicOCSPResponse = new BasicOCSPResponse();
						basicOCSPResponse.decode(rbr);
						int temp = OCSPFabrikasi.isCertificateValid(basicOCSPResponse, cert);
						if (temp == 560) {
							respForCertFound = true;
							certValid = true;
							break;
						}
						else if(temp == 561 || temp == 562){
							respForCertFound = true;
							certValid = false;
							break;
						}
						else{
							certValid = false;
							respForCertFound = false;
						}
					}
					if(!respForCertFound){
						return 96;
					}
					if(!certValid) return 95;
					
				}
			}
			

			//
			// SigAndRefsTimeStamp varsa doğrulanır
			//
			Element tempSARTs = null;
			byte[] sarts = null;
			byte[] tbsec = null;
			byte[] svcb = null;
			final Vector baVec = new Vector();
			
			int sonuc;
			
			// The CanonicalizationMethod of this signature's SignedInfo is used, the same one used
			// when the stamp was made.
			final String methodName = XMLFabrikasi.getChildByName(XMLFabrikasi.getChildByName(
					imzaElem, xrPrefix + "SignedInfo"), xrPrefix + "CanonicalizationMethod").getAttribute("Algorithm");

			tempSARTs = XMLFabrikasi.getChildByName(unsignedSP, dsPrefix+"SigAndRefsTimeStamp");
			
			// The stamp input is rebuilt as at creation: canonical SignatureValue, then the
			// SignatureTimeStamp and ref elements before the first SigAndRefsTimeStamp, whose text
			// is decoded as the token.
			if (tempSARTs != null) {
				// 1. SignatureValue'yu kanonikleştirme kuralına göre ekle
				
				Element signatureValue = XMLFabrikasi.getChildByName(imzaElem, xrPrefix+"SignatureValue");

				svcb = XMLFabrikasi.canonicalizeSubtree(signatureValue, methodName);
				baVec.add(svcb);

				// 2. SigAndRefsTimeStamp'e kadar olan SignatureTimeStamp ve referans elemanlarını sırayla ekle
				for (Node signatureProp = unsignedSP.getFirstChild(); 
				            signatureProp != null; 
				                 signatureProp = 
				                      signatureProp.getNextSibling()) {
					
					if (!(signatureProp instanceof Element)) {
						continue;
					}
					
					if (signatureProp.getNodeName().equals(dsPrefix+"SigAndRefsTimeStamp")) { 
						sarts = b64.decode(signatureProp.getTextContent());

						break;
					}
					
					if (signatureProp.getNodeName().equals(dsPrefix+"SignatureTimeStamp") || 
						   signatureProp.getNodeName().equals(dsPrefix+"CompleteCertificateRefs") ||
						   signatureProp.getNodeName().equals(dsPrefix+"CompleteRevocationRefs") ) {

						byte[] canon = XMLFabrikasi.canonicalizeSubtree(signatureProp, methodName);
						
						baVec.add(canon);
					}
				}

				// 3. tüm byte dizilerini birleştir
				tbsec = concatenateByteArrays(baVec);

				// 4. birleştirme sonucu yoksa hata dön
				if (tbsec == null) {
					return 12;
				}

				sonuc = udi.zamanDamgasiDogrula(tbsec, sarts);
				// 707 from udi maps to 90; other codes pass through.
				if(sonuc == 707)
					return 90;
				else return sonuc;
			}else{
				return 90;	
			}
		} catch (Exception e) {			
			// Exceptions are printed and fall through to 12.
			e.printStackTrace();
		}

		return 12;
	}

	/*
	 * XMLde gömülü zamandamgasını yakalar ve okur
	 */
	public Date imzadakiZamanDamgasiniOku(Document xmldoc, int signIndex) {
		Base64 b64 = new Base64();
		NodeList nl = null;
		// Only the SignatureTimeStamp of the signature at signIndex is read; null is returned when
		// it has none.
		List zdVec = imzadakiZamanDamgasiDegerleriniBul(xmldoc, signIndex);
		if (zdVec != null) {
			for (Object o : zdVec) {
				Node n = (Node) o;
				// The stamp is matched by local name and namespace, so any prefix is accepted.
				// Only the EncapsulatedTimeStamp descendants of that stamp are searched.
				if ("SignatureTimeStamp".equals(n.getLocalName()) && XADES_NAMESPACE.equals(n.getNamespaceURI())) {
					nl = ((Element) n).getElementsByTagNameNS(XADES_NAMESPACE, "EncapsulatedTimeStamp");
					break;
				}
			}
		}
		if (nl == null || nl.getLength() == 0) {
			return null;
		}

		byte[] zdBytes = b64.decode(nl.item(0).getTextContent());
		return udi.zamanDamgasiZamaniOku(zdBytes);
	}

	/*
	 * XML imzayı doğrular ve doğrulama sonuç kodunu döndürür
	 */
	private int verifyXMLSignature(Document xmldoc, int signIndex) {
		// Runs core XMLDSig validation of the signIndex-th Signature, then checks the signer
		// certificate. Returns 21 if the core check fails, 26 if KeyInfo lacks X509Data or a
		// certificate, and 81 if the signing time is outside the certificate's validity. Returns
		// 24 if SigningCertificate does not match or the chain does not reach a trusted root, 20
		// on success, and 25 for a missing Signature, no KeyInfo child or any exception.
		try {
			if (DogrulamaLog.aktif) {
				DogrulamaLog.init();
				DogrulamaLog.logEkle("XML İmza kontrolü başlıyor...");
			}

			NodeList nl = xmldoc
					.getElementsByTagNameNS(
							"http://www.w3.org/2000/09/xmldsig#", "Signature");
			if (nl.getLength() == 0) {
				if (DogrulamaLog.aktif) {
					DogrulamaLog.logEkle("[X] İmza veri yapısı Signature içermiyor.");
				}
				return 25;
			}
			// X509KeySelector supplies the key. Validation is rooted at the signIndex-th Signature
			// found by namespace.
			DOMValidateContext valContext = new DOMValidateContext(
					new X509KeySelector(), nl.item(signIndex));

			// The XMLDSig provider class is named by the jsr105Provider system property, with this
			// library's class as default, and is instantiated by reflection.
			String providerName = System.getProperty("jsr105Provider",
					"com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");

			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM",
					(Provider) Class.forName(providerName).newInstance());

			XMLSignature signature = fac.unmarshalXMLSignature(valContext);

			// Reference caching is turned off for this validation context.
			valContext.setProperty("javax.xml.crypto.dsig.cacheReference",
					Boolean.FALSE);
			// Same-document references point at elements by Id. Registering these attributes as
			// IDs lets the validator resolve the signIndex-th SignedProperties, any SignatureValue
			// carrying an Id, and an SGKIstekListe element's lowercase id.
			valContext
					.setIdAttributeNS(
							(Element) xmldoc.getElementsByTagNameNS(
									"http://uri.etsi.org/01903/v1.3.2#", "SignedProperties").item(
									signIndex), null, "Id");
			// A counter or serial signature's Reference points at the signature value it signs by its Id.
			NodeList sigValues = xmldoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
			for (int i = 0; i < sigValues.getLength(); i++)
				if (((Element) sigValues.item(i)).hasAttribute("Id"))
					valContext.setIdAttributeNS((Element) sigValues.item(i), null, "Id");

			if (xmldoc.getElementsByTagName("SGKIstekListe").getLength() > 0) {
				Element sgkIstekListeElem = (Element) xmldoc
						.getElementsByTagName("SGKIstekListe").item(signIndex);
				if (sgkIstekListeElem.hasAttribute("id")) {
					valContext.setIdAttributeNS(sgkIstekListeElem, null, "id");
				}
			}

			boolean coreValidity = ((DOMXMLSignature) signature)
					.validate(valContext);

			// Only a valid core signature goes on. The signer certificate is taken from
			// KeyInfo/X509Data, matched with the KeyInfo's own prefix; if X509Data holds several
			// certificates, the last one is used.
			if (coreValidity) {
				NodeList nlSigChildren = nl.item(signIndex).getChildNodes();
				for (int i = 0; i < nlSigChildren.getLength(); i++) {
					String prefix = "";

					if (nlSigChildren.item(i).getPrefix() != null) {
						prefix = nlSigChildren.item(i).getPrefix() + ":";
					}

					if (nlSigChildren.item(i).getNodeName()
							.equals(prefix + "KeyInfo")) {
						Node ndKeyInfo = nlSigChildren.item(i);

						NodeList nlKeyInfoChildren = ndKeyInfo.getChildNodes();

						Node ndX509Data = null;

						for (int z = 0; z < nlKeyInfoChildren.getLength(); z++) {
							if (nlKeyInfoChildren.item(z).getNodeName()
									.equals(prefix + "X509Data")) {
								ndX509Data = nlKeyInfoChildren.item(z);
								break;
							}
						}

						if (ndX509Data == null) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
							}
							return 26;
						}

						String certBase64Str = null;

						NodeList nlX509DataChildren = ndX509Data
								.getChildNodes();

						for (int j = 0; j < nlX509DataChildren.getLength(); j++) {
							if (nlX509DataChildren.item(j).getNodeName()
									.equals(prefix + "X509Certificate")) {
								certBase64Str = nlX509DataChildren.item(j)
										.getChildNodes().item(0).getNodeValue();
							}
						}

						if (certBase64Str == null) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
							}
							return 26;
						}

						Base64 b64 = new Base64();

						byte[] certBytes = b64.decode(certBase64Str);

						Certificate signerCert = new Certificate("signerCert");
						signerCert.decode(certBytes);

						SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
						sbn.sertifikaYukle(certBytes);

						// The OID and key-usage checks only write log lines; they do not change
						// the result.
						if (DogrulamaLog.aktif) {
							DogrulamaLog.logEkle("İmzalayan '"
									+ signerCert.gettbsCertificate()
											.getsubject().getCN()
									+ "' sertifikası doğrulanıyor...");

							String[] nitelikliOIDs = sbn
									.sertifikaNitelikliBelirtimleriniAl();
							boolean etsiIDExists = false;
							boolean tkIDExists = false;
							for (int j = 0; j < nitelikliOIDs.length; j++) {
								if (nitelikliOIDs[j]
										.equals("0.4.0.1862.1.1")) {
									etsiIDExists = true;
								}
								if (nitelikliOIDs[j]
										.equals("2.16.792.1.61.0.1.5070.1.1")) {
									tkIDExists = true;
								}
							}

							if (etsiIDExists) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika nitelikli ETSI ibaresine sahip.");
							} else {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika nitelikli ETSI ibaresine sahip değil.");
							}

							if (tkIDExists) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika nitelikli TK ibaresine sahip.");
							} else {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika nitelikli TK ibaresine sahip değil.");
							}
							if (sbn.sertifikaAnahtarKullanimiNESUygunlukKontrolu()) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika nitelikli anahtar kullanımlarına sahip: "
												+ sbn.sertifikaAnahtarKullanimiAl());
							} else {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika nitelikli anahtar kullanımlarına sahip değil: "
												+ sbn.sertifikaAnahtarKullanimiAl());
							}
						}
						// The signing time must lie inside the certificate's validity. Without a
						// SigningTime the date is null, Date.after throws, and 25 is returned.
						Date imzaZamani = getSigningTimeOfSignature(xmldoc,
								signIndex);
						if (sbn.sertifikaGecerlilikBaslangicAl().after(
								imzaZamani)
								|| sbn.sertifikaGecerlilikBitisAl().before(
										imzaZamani)) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("[X] İmza zamanı imza sahibi sertifikanın geçerlilik süresi dışında");
							}
							return 81;
						}

						String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
								"http://uri.etsi.org/01903/v1.3.2#",
								"QualifyingProperties");
						String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
								"http://www.w3.org/2000/09/xmldsig#",
								"Signature");
						// The prefixes below follow how SigningCertificate and its children were
						// written. The XAdES alternative is the prefix in scope on
						// SignedSignatureProperties, or none when one of the three property
						// elements declares XAdES as the default namespace. The ds prefix is the
						// one in scope on QualifyingProperties, cleared when it equals the
						// document's. Each lookup tries both the discovered name and this
						// alternative.
						String dsigTopPrefix = xmldoc
								.lookupPrefix("http://www.w3.org/2000/09/xmldsig#");
						if (dsigTopPrefix == null) {
							dsigTopPrefix = "";
						} else {
							dsigTopPrefix = dsigTopPrefix + ":";
						}

						Element qualifyingPropsElem = (Element) xmldoc
								.getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#",
										"QualifyingProperties").item(signIndex);
						Element signedPropsElem = (Element) xmldoc
								.getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#",
										"SignedProperties").item(signIndex);
						Element signedSigPropsElem = (Element) xmldoc
								.getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#",
										"SignedSignatureProperties").item(
										signIndex);

						String xadesPrefixParent = signedSigPropsElem
								.lookupPrefix("http://uri.etsi.org/01903/v1.3.2#");
						String xmlnsattval = qualifyingPropsElem
								.getAttribute("xmlns");
						String attval = signedPropsElem.getAttribute("xmlns");
						String attval2 = signedSigPropsElem
								.getAttribute("xmlns");
						if ((xmlnsattval
								.equals("http://uri.etsi.org/01903/v1.3.2#"))
								|| (attval
										.equals("http://uri.etsi.org/01903/v1.3.2#"))
								|| (attval2
										.equals("http://uri.etsi.org/01903/v1.3.2#"))) {
							xadesPrefixParent = "";
						}

						String dsigPrefixParent = qualifyingPropsElem
								.lookupPrefix("http://www.w3.org/2000/09/xmldsig#")
								+ ":";

						if (!(dsigPrefixParent.equals(":"))
								&& !(dsigPrefixParent.equals(dsigPrefix))) {
							dsigPrefix = dsigPrefixParent;
						}

						if (dsigPrefix.equals(dsigTopPrefix)) {
							dsigPrefix = "";
						}

						Element signingCertificateElem = XMLFabrikasi
								.getChildByNameAlternatives(signedSigPropsElem,
										xadesPrefix + "SigningCertificate",
										xadesPrefixParent + "SigningCertificate");
						Element certElem;
						certElem = XMLFabrikasi
								.getChildByNameAlternatives(
										signingCertificateElem, xadesPrefix
												+ "Cert", xadesPrefixParent
												+ "Cert");
						Element certDigestElem = XMLFabrikasi
								.getChildByNameAlternatives(certElem,
										xadesPrefix + "CertDigest",
										xadesPrefixParent + "CertDigest");
						Element issuerSerialElem = XMLFabrikasi
								.getChildByNameAlternatives(certElem,
										xadesPrefix + "IssuerSerial",
										xadesPrefixParent + "IssuerSerial");

						boolean certRefVerified = false;
						Element x509Serial = XMLFabrikasi
								.getChildByNameAlternatives(issuerSerialElem,
										dsigPrefix + "X509SerialNumber",
										dsigTopPrefix + "X509SerialNumber");
						String serialNumberExplicitInXml = x509Serial
								.getTextContent();

						// The reference must carry the signer's decimal serial and its issuer LDAP
						// string after ", " is turned into ",". It must also carry a digest that
						// matches the DER certificate under the named algorithm; otherwise 24 is
						// returned.
						if (signerCert.gettbsCertificate().getserialNumber()
								.getValue().toString()
								.equals(serialNumberExplicitInXml)) {
							String issuerNameLDAPStrFromXml = (XMLFabrikasi
									.getChildByNameAlternatives(
											issuerSerialElem, dsigPrefix
													+ "X509IssuerName",
											dsigTopPrefix + "X509IssuerName"))
									.getTextContent();
							issuerNameLDAPStrFromXml = issuerNameLDAPStrFromXml
									.replaceAll(", ", ",");

							if (signerCert.gettbsCertificate().getissuer()
									.getLDAPStringRepresentation()
									.equals(issuerNameLDAPStrFromXml)) {
								String digestMethod = (XMLFabrikasi
										.getChildByNameAlternatives(
												certDigestElem, dsigPrefix
														+ "DigestMethod",
												dsigTopPrefix + "DigestMethod"))
										.getAttribute("Algorithm");
								String digestValue = (XMLFabrikasi
										.getChildByNameAlternatives(
												certDigestElem, dsigPrefix
														+ "DigestValue",
												dsigTopPrefix + "DigestValue"))
										.getTextContent();

								byte[] hashBytes = HashFabrikasi
										.hashAl(
												signerCert.getEncoded(),
												HashFabrikasi
														.algoritmaUriIcinAlgoritmaOidAl(digestMethod));
								if (areByteArraysEqual(hashBytes,
										b64.decode(digestValue))) {
									certRefVerified = true;
								}
							}
						}

						if (!certRefVerified) {
							return 24;
						}

						boolean issuerFound = false;

						// The chain to the trusted roots is stored in the static
						// sonDogrulamaZincir, shared by all instances. A non-empty chain gives 20
						// and an empty one 24.
						Vector dogrulamaZinciri = getHierarchyFromSet(signerCert,
								kokSertifikalar);
						sonDogrulamaZincir = dogrulamaZinciri;

						if (dogrulamaZinciri.size() > 0) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("İmzalayan sertifika güvenilir köklerle doğrulandı.");
							}

							// SigningTime is looked up by plain tag name with the KeyInfo prefix,
							// only for the log.
							NodeList stime = xmldoc
									.getElementsByTagName(prefix
											+ "SigningTime");
							if (stime.getLength() == 0) {
								if (DogrulamaLog.aktif) {
									DogrulamaLog.logEkle("[X] İmza veri yapısı SigningTime içermiyor.");
								}
							} else {
								if (DogrulamaLog.aktif) {
									DogrulamaLog.logEkle("İmza zamanı: "
											+ stime.item(signIndex)
													.getTextContent());
									DogrulamaLog
											.logEkle("Doğrulama Sonucu: İmza geçerli.");
								}
							}

							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("Doğrulama Sonucu: İmza geçerli.");
							}

							return 20;
						}

						if (!issuerFound) {
							if (DogrulamaLog.aktif) {
								DogrulamaLog
										.logEkle("[X] İmzalayan sertifika güvenilir köklerle doğrulanamadı.");
							}
							return 24;
						}
					}
				}
				if (DogrulamaLog.aktif) {
					DogrulamaLog.logEkle("[X] İmza veri yapısı hatalı.");
				}
				return 25;
			}

			if (DogrulamaLog.aktif) {
				DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
			}

			return 21;
		} catch (Exception exc) {
			exc.printStackTrace();
			if (DogrulamaLog.aktif) {
				DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
			}
			return 25;
		}
	}

	/*
	 * Verilen xml imza içerisindeki sertifikayı alır.
	 */
	public byte[] xmlImzadanSertifikaAl(byte[] xmlImzaBytes, int signIndex) {
		// Parses with the same parser settings and returns the DER bytes of the signIndex-th
		// signer certificate, or null when it is missing or parsing fails.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Harici varlıkların ve DTD'lerin yüklenmesini engelle
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlImzaBytes);
			Document signedDoc = db.parse(new InputSource(bais));
			Certificate signerCert = getCertificateOfSignature(signedDoc,
					signIndex);

			if (signerCert == null) {
				return null;
			}

			return signerCert.getEncoded();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the signIndex-th SigningTime in the document as xsd:dateTime. Returns null when there
	 * is none, the index is past the end, or parsing fails.
	 */
	private Date getSigningTimeOfSignature(Document signedDoc, int signIndex) {

		try {

			NodeList nlSigningTime = signedDoc.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#", "SigningTime");

			if (nlSigningTime.getLength() == 0) {
				return null;
			}

			Node ndSigningTime = nlSigningTime.item(signIndex);

			String stimeStr = ndSigningTime.getFirstChild().getNodeValue();

			DatatypeFactory dtfac = DatatypeFactoryImpl.newInstance();
			XMLGregorianCalendar xmlgc = dtfac.newXMLGregorianCalendar(stimeStr);
			return xmlgc.toGregorianCalendar().getTime();

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Index-based form of getCertificateOfSignature: the index-th Signature, KeyInfo, X509Data and
	 * X509Certificate from the document-wide lists must nest as direct parent and child, else
	 * null.
	 */
	private Certificate getCertificateOfSignature(Document signedDoc, int index) {

		try {

			NodeList nlSignature = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "Signature");

			if (nlSignature.getLength() == 0) {
				return null;
			}

			Node ndSignature = nlSignature.item(index);

			NodeList nlKeyInfo = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "KeyInfo");

			if (nlKeyInfo.getLength() == 0) {
				return null;
			}

			if (!nlKeyInfo.item(index).getParentNode().isSameNode(ndSignature)) {
				return null;
			}

			Node ndKeyInfo = nlKeyInfo.item(index);

			NodeList nlX509Data = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "X509Data");

			if (nlX509Data.getLength() == 0) {
				return null;
			}

			if (!nlX509Data.item(index).getParentNode().isSameNode(ndKeyInfo)) {
				return null;
			}
			Node ndX509Data = nlX509Data.item(index);

			NodeList nlX509Cert = signedDoc.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "X509Certificate");

			if (nlX509Cert.getLength() == 0) {
				return null;
			}

			if (!nlX509Cert.item(index).getParentNode().isSameNode(ndX509Data)) {
				return null;
			}

			Node ndX509Cert = nlX509Cert.item(index);

			String certBase64 = ndX509Cert.getFirstChild().getNodeValue();

			Base64 b64 = new Base64();
			byte[] certBytes = b64.decode(certBase64);
			Certificate cert = new Certificate("cert");
			cert.decode(certBytes);

			return cert;

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

  /**
   * XML imzasına zaman damgası ekler.
   * @param xmldoc İmzalı dokümanı içeren Document nesnesi.
   * @param signIndex Dokümandaki imza indeksi.
   * @return Oluşturma başarı durum kodları.
   */
  private int imzayaDogrulamaReferansZamanDamgasiEkle(Document xmldoc,
      String zdSunucuAdresi, String zdKullaniciAdi, String zdParola,
      int signIndex) {
    // Index-based form of the reference stamp helper: the signIndex-th Signature and
    // UnsignedSignatureProperties supply the input and receive the stamp. Returns 11 on success.
    try {
      // Base64 sınıfı
      Base64 b64 = new Base64();
      
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://www.w3.org/2000/09/xmldsig#", "Signature");
      String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.4.1#",
          "TimeStampValidationData");
      
      // ZD oluşturmak için kullanılan bayt dizilerini barındıracak vektör
      Vector tbsBytesVec = new Vector();
      
      // imzayı bul
      Element imzaElem = (Element)xmldoc.getElementsByTagName(
          dsigPrefix + "Signature").item(signIndex);
      
      // canonicalization method
      Element signedInfo = XMLFabrikasi.getChildByName(imzaElem,
          dsigPrefix + "SignedInfo");
      String canonMetod = XMLFabrikasi.getChildByName(signedInfo,
          dsigPrefix + "CanonicalizationMethod").getAttribute("Algorithm");
      
      // SignatureValue elementini bul
      Element signatureValue = XMLFabrikasi.getChildByName(imzaElem,
          dsigPrefix + "SignatureValue");
      
      // SignatureValue için kanonize edilmiş bayt dizisini al, vektöre ekle
      byte[] svCanon = XMLFabrikasi.canonicalizeSubtree(
          signatureValue, canonMetod);
      tbsBytesVec.add(svCanon);
      
      // UnsignedSignatureProperties
      Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          "UnsignedSignatureProperties").item(signIndex);
      
      Node child = unsignedSP.getFirstChild();
      
      while (child != null) {
        if (child instanceof Element) {
          // ZD ekleniyor, UnsignedSignatureProperties'in
          // içeriğini döndürmeyi kes
          if (child.getNodeName().equals(
              xadesPrefix + "SigAndRefsTimeStamp"))
            break;
          
          // eğer element SignatureTimeStamp veya CompleteCertificateRefs ya da
          // RevocationRefs ise, bayt dizisine dönüştür,
          // baytları önceden varolan bayt dizilerinin olduğu vektöre sokar
          else if (child.getNodeName().equals(
              xadesPrefix + "SignatureTimeStamp") ||
              child.getNodeName().equals(
              xadesPrefix + "CompleteCertificateRefs") ||
              child.getNodeName().equals(
              xadesPrefix + "CompleteRevocationRefs")) {
            // node'u byte dizisine dönüştür
            
            // canonicalization
            byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(
                child, canonMetod);
            tbsBytesVec.add(canonBytes);
          }
        }
        child = child.getNextSibling();
      }
      
      // ZD oluşturmak için bayt dizilerini birleştir
      byte[] tbsBytes = concatenateByteArrays(tbsBytesVec);
      
      if (tbsBytes == null)
        return 12;
      
      // When no token is obtained, the server's error code is returned if udi reports 32,
      // otherwise udi's status.
      byte[] zdBytes = udi.zamanDamgasiOlustur(tbsBytes,
          zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
      
      if (zdBytes == null) {
        // ZDS'den gelen zaman damgası hatası
        if (udi.zamanDamgasiOlusturmaBasariDurumunuAl() == 32)
          return udi.zamanDamgasiSunucusundanDonenHatayiAl();
        else
          return udi.zamanDamgasiOlusturmaBasariDurumunuAl();
      }
      
      // ZD değerini XML'e stokla
      Element sigAndRefsTimeStampElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "SigAndRefsTimeStamp");
      
      // ID ekle
      String idStr = "SigAndRefsTimeStamp" +
        "-Id-" + new Date().getTime();
      
      Thread.sleep(1);
        
      sigAndRefsTimeStampElem.setAttribute("Id", idStr);
      
      // Encapsulated elementi
      Element encapsulatedTimeStampElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "EncapsulatedTimeStamp");
      
      // ZD byte değerini base64'e dönüştür
      encapsulatedTimeStampElem.setTextContent(b64.encodeToString(zdBytes, false));
      
      sigAndRefsTimeStampElem.appendChild(encapsulatedTimeStampElem);
      
      // TimeStampValidationData
      Element timeStampValidationDataElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.4.1#",
          xades141Prefix + "TimeStampValidationData");
      
      timeStampValidationDataElem.setAttribute("URI", "#"+idStr);
      
      Element certificateValuesElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "CertificateValues");
      
      Element revocationValuesElem = xmldoc.createElementNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          xadesPrefix + "RevocationValues");
      
      timeStampValidationDataElem.appendChild(certificateValuesElem);
      timeStampValidationDataElem.appendChild(revocationValuesElem);
      
      // unsignedSP'ye SigAndRefsTimeStamp ve doğrulama verisini ekle
      unsignedSP.appendChild(sigAndRefsTimeStampElem);
      unsignedSP.appendChild(timeStampValidationDataElem);
      
      return 11;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return 12;
    }
  }
  
  /**
   * XML dokümanının imzası doğrulanır.
   * 
   * @param signedDocument
   *            imza dokümanı
   * @param signIndex
   *            imza indeksi
   */
  public int xmlImzaDogrula(Document signedDocument, int signIndex) {
    // Public form of verifyXMLSignature for an already parsed document, with the same steps and
    // return codes; a failed core check returns 21 straight away.
    try {
      if (DogrulamaLog.aktif) {
        DogrulamaLog.init();
        DogrulamaLog.logEkle("XML İmza kontrolü başlıyor...");
      }
      
      // İmzayı bul
      NodeList nl = signedDocument.getElementsByTagNameNS(
          "http://www.w3.org/2000/09/xmldsig#", "Signature");
      
      if (nl.getLength() == 0) { 
        if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısı Signature içermiyor.");
        return 25;
      }
      
      DOMValidateContext valContext = new DOMValidateContext(
          new X509KeySelector(), nl.item(signIndex));
      
      String providerName = System.getProperty
        ("jsr105Provider", "com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance
        ("DOM", (Provider) Class.forName(providerName).newInstance());
      
      XMLSignature signature = fac.unmarshalXMLSignature(valContext);
      
      valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.FALSE);
      
      valContext.setIdAttributeNS(
          (Element)signedDocument.getElementsByTagNameNS(
          "http://uri.etsi.org/01903/v1.3.2#",
          "SignedProperties").item(signIndex),
          null, "Id");
      // A counter or serial signature's Reference points at the signature value it signs by its Id.
      NodeList sigValues = signedDocument.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
      for (int i = 0; i < sigValues.getLength(); i++)
        if (((Element)sigValues.item(i)).hasAttribute("Id"))
          valContext.setIdAttributeNS((Element)sigValues.item(i), null, "Id");
      
      if (signedDocument.getElementsByTagName(
          "SGKIstekListe").getLength() > 0) {
        Element sgkIstekListeElem = (Element)signedDocument.getElementsByTagName(
            "SGKIstekListe").item(signIndex);
      
        if (sgkIstekListeElem.hasAttribute("id"))
          valContext.setIdAttributeNS(sgkIstekListeElem, null, "id");
      }
      
      // Core validity
      boolean coreValidity = ((DOMXMLSignature)signature).validate(valContext);
      
      if (coreValidity == false) {
        if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza matematiksel olarak doğrulanamadı.");
        return 21;
      }
      
      NodeList nlSigChildren = nl.item(signIndex).getChildNodes();
      
      // Signature'ın öneki
      String prefix = "";
      
      // KeyInfo
      for (int i=0; i<nlSigChildren.getLength(); i++) {
        prefix = "";
        
        if (nlSigChildren.item(i).getPrefix() != null)
          prefix = nlSigChildren.item(i).getPrefix() + ":";
        
        if (nlSigChildren.item(i).getNodeName().equals(
            prefix + "KeyInfo")) {
          // KeyInfo
          Node ndKeyInfo = nlSigChildren.item(i);
          
          NodeList nlKeyInfoChildren = ndKeyInfo.getChildNodes();
          
          // X509Data
          Node ndX509Data = null;
          
          for (int z=0; z<nlKeyInfoChildren.getLength(); z++) {
            if (nlKeyInfoChildren.item(z).getNodeName().equals(
                prefix + "X509Data")) {
              // X509Data
              ndX509Data = nlKeyInfoChildren.item(z);
              break;
            }
          }
          
          if (ndX509Data == null) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
            return 26;
          }
          
          // İmzalayan sertifika
          String certBase64Str = null;
          
          // X509Certificate bul
          NodeList nlX509DataChildren = ndX509Data.getChildNodes();
          
          for (int j=0; j<nlX509DataChildren.getLength(); j++) {
            if (nlX509DataChildren.item(j).getNodeName().equals(
                prefix + "X509Certificate")) {
              certBase64Str = nlX509DataChildren.item(j).getChildNodes().item(0).getNodeValue();
            }
          }
          
          // hata var
          if (certBase64Str == null) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzalayan sertifika bilgisi bulunamadı.");
            return 26;
          }
          
          // Base64 sınıfı
          Base64 b64 = new Base64();
          
          // imzalayan sertifikayı byte dizisine dönüştür
          byte[] certBytes = b64.decode(certBase64Str);
          
          // Sertifikayı nesneye dönüştür
          Certificate signerCert = new Certificate("signerCert");
          signerCert.decode(certBytes);
          
          // SertifikaBilgiNesnesi sınıfı
          SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
          sbn.sertifikaYukle(certBytes);
          
          if (DogrulamaLog.aktif) {
            DogrulamaLog.logEkle("İmzalayan '" + signerCert.gettbsCertificate().getsubject().getCN() + "' sertifikası doğrulanıyor...");
            
            String[] nitelikliOIDs = sbn.sertifikaNitelikliBelirtimleriniAl();
            boolean etsiIDExists = false;
            boolean tkIDExists = false;
            for (int j=0; j<nitelikliOIDs.length; j++) {
              if (nitelikliOIDs[j].equals("0.4.0.1862.1.1"))
                etsiIDExists = true;
              if (nitelikliOIDs[j].equals("2.16.792.1.61.0.1.5070.1.1"))
                tkIDExists = true;
            }
          
            if (etsiIDExists) {
              DogrulamaLog.logEkle("İmzalayan sertifika nitelikli ETSI ibaresine sahip.");
            } else {
              DogrulamaLog.logEkle("[X] İmzalayan sertifika nitelikli ETSI ibaresine sahip değil.");
            }
            
            if (tkIDExists) {
              DogrulamaLog.logEkle("İmzalayan sertifika nitelikli TK ibaresine sahip.");
            } else {
              DogrulamaLog.logEkle("[X] İmzalayan sertifika nitelikli TK ibaresine sahip değil.");
            }
          
            // anahtar kullanımının nitelikli imza için uygunluk kontrolü
            if (sbn.sertifikaAnahtarKullanimiNESUygunlukKontrolu()) {
              DogrulamaLog.logEkle("İmzalayan sertifika nitelikli anahtar kullanımlarına sahip: " +
                  sbn.sertifikaAnahtarKullanimiAl());
            }
            else {
              DogrulamaLog.logEkle("[X] İmzalayan sertifika nitelikli anahtar kullanımlarına sahip değil: " +
                  sbn.sertifikaAnahtarKullanimiAl());
            }
          }
          
          // imzalama zamanini bul, sertifikanın geçerlilik kontrolü yapılıyor
          Date imzaZamani = getSigningTimeOfSignature(signedDocument, signIndex);
          
          // Without a SigningTime, Date.after(null) throws and 25 is returned.
          if (sbn.sertifikaGecerlilikBaslangicAl().after(imzaZamani) ||
              sbn.sertifikaGecerlilikBitisAl().before(imzaZamani)) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza zamanı imza sahibi sertifikanın geçerlilik süresi dışında");
            return 81;
          }
          
          String xadesPrefix = XMLFabrikasi.getPrefix(signedDocument,
              "http://uri.etsi.org/01903/v1.3.2#",
              "QualifyingProperties");
          
          String dsigPrefix = XMLFabrikasi.getPrefix(signedDocument,
              "http://www.w3.org/2000/09/xmldsig#", "Signature");
          
          // dsig prefix'ini documentElement'ta bul
          String dsigTopPrefix = signedDocument.lookupPrefix(
              "http://www.w3.org/2000/09/xmldsig#");
          if (dsigTopPrefix == null)
            dsigTopPrefix = "";
          else
            dsigTopPrefix = dsigTopPrefix + ":";
          
          // SigningCertificate
          Element qualifyingPropsElem = (Element)signedDocument.getElementsByTagNameNS(
              "http://uri.etsi.org/01903/v1.3.2#",
              "QualifyingProperties").item(signIndex);
          
          Element signedPropsElem = (Element)signedDocument.getElementsByTagNameNS(
              "http://uri.etsi.org/01903/v1.3.2#",
              "SignedProperties").item(signIndex);
          
          Element signedSigPropsElem = (Element)signedDocument.getElementsByTagNameNS(
              "http://uri.etsi.org/01903/v1.3.2#",
              "SignedSignatureProperties").item(signIndex);
          
          // SignedSignatureProperties altındaki xades elemanlarının prefix'leri
          // topta bir prefix verilmiş olabilir, kontrol et
          String xadesPrefixParent = signedSigPropsElem.lookupPrefix(
              "http://uri.etsi.org/01903/v1.3.2#");
          String xmlnsattval = qualifyingPropsElem.getAttribute("xmlns");
          String attval = signedPropsElem.getAttribute("xmlns");
          String attval2 = signedSigPropsElem.getAttribute("xmlns");
          
          // default namespace ise prefixsiz çağır
          if (xmlnsattval.equals("http://uri.etsi.org/01903/v1.3.2#") ||
              attval.equals("http://uri.etsi.org/01903/v1.3.2#") ||
              attval2.equals("http://uri.etsi.org/01903/v1.3.2#"))
            xadesPrefixParent = "";
          
          // dsig prefix'ini qualifyingPropsElem'da bul. Eğer bulunursa onu
          // kullan, yoksa dokument prefix'ini kullan
          String dsigPrefixParent = qualifyingPropsElem.lookupPrefix(
              "http://www.w3.org/2000/09/xmldsig#") + ":";
          if (!dsigPrefixParent.equals(":") && !dsigPrefixParent.equals(dsigPrefix))
            dsigPrefix = dsigPrefixParent;
          
          // eğer bulunan prefix top-levella aynı ise topta bir prefix verilmiştir
          // zaten
          if (dsigPrefix.equals(dsigTopPrefix))
            dsigPrefix = "";
          
          // Cert elementini bul
          Element signingCertificateElem = XMLFabrikasi.getChildByNameAlternatives(signedSigPropsElem,
              xadesPrefix + "SigningCertificate",
              xadesPrefixParent + "SigningCertificate");
          
          Element certElem = XMLFabrikasi.getChildByNameAlternatives(signingCertificateElem,
              xadesPrefix + "Cert",
              xadesPrefixParent + "Cert");
          
          // CertDigest
          Element certDigestElem = XMLFabrikasi.getChildByNameAlternatives(certElem,
              xadesPrefix + "CertDigest",
              xadesPrefixParent + "CertDigest");
          
          Element issuerSerialElem = XMLFabrikasi.getChildByNameAlternatives(certElem,
              xadesPrefix + "IssuerSerial",
              xadesPrefixParent + "IssuerSerial");
          
          boolean certRefVerified = false;
          
          Element x509Serial = XMLFabrikasi.getChildByNameAlternatives(issuerSerialElem,
              dsigPrefix + "X509SerialNumber",
              dsigTopPrefix + "X509SerialNumber");
          
          String serialNumberExplicitInXml = x509Serial.getTextContent();
          
          if (signerCert.gettbsCertificate().getserialNumber().getValue().
              toString().equals(serialNumberExplicitInXml)) {
            // issuer name kontrolü
            String issuerNameLDAPStrFromXml = XMLFabrikasi.getChildByNameAlternatives(issuerSerialElem,
                dsigPrefix + "X509IssuerName",
                dsigTopPrefix + "X509IssuerName").getTextContent();
            
            // XML'deki virgül+boşluk ayraçlarını virgüle indir
            issuerNameLDAPStrFromXml = issuerNameLDAPStrFromXml.replaceAll(", ", ",");
            
            if (signerCert.gettbsCertificate().getissuer().getLDAPStringRepresentation()
                .equals(issuerNameLDAPStrFromXml)) {
              // hem seri nosu hem de issuer name tutuyor, DigestMethod bilgisi ve DigestValue
              // değerini elde et
              String digestMethod = XMLFabrikasi.getChildByNameAlternatives(certDigestElem,
                  dsigPrefix + "DigestMethod",
                  dsigTopPrefix + "DigestMethod").getAttribute("Algorithm");
              String digestValue = XMLFabrikasi.getChildByNameAlternatives(certDigestElem,
                  dsigPrefix + "DigestValue",
                  dsigTopPrefix + "DigestValue").getTextContent();
              
              // algoritma URI'sini OID'ye dönüştür
              String algoritmaOID = HashFabrikasi.algoritmaUriIcinAlgoritmaOidAl(digestMethod);
              
              byte[] hashBytes = HashFabrikasi.hashAl(signerCert.getEncoded(), algoritmaOID);
              
              if (areByteArraysEqual(hashBytes, b64.decode(digestValue)))
                certRefVerified = true;
            }
          }
          
          // hata var
          if (certRefVerified == false) return 24;
          
          boolean issuerFound = false;
          
          // imzayı atan sertifikanın kökünü güvenilir sertifikalar arasında bul
          Vector dogrulamaZinciri = getHierarchyFromSet(signerCert, kokSertifikalar);
          // Stored in the static field shared by all instances, replacing the previous chain.
          sonDogrulamaZincir = dogrulamaZinciri;
      
          if (dogrulamaZinciri.size() > 0) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("İmzalayan sertifika güvenilir köklerle doğrulandı.");
            
            NodeList stime = signedDocument.getElementsByTagName(prefix + "SigningTime");
            
            if (stime.getLength() == 0) {
              if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısı SigningTime içermiyor.");
            } else {
              if (DogrulamaLog.aktif) {
                DogrulamaLog.logEkle("İmza zamanı: " + stime.item(signIndex).getTextContent());
                DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
              }
            }
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("Doğrulama Sonucu: İmza geçerli.");
            
            return 20;
          }
          
          // issuer bulunamadıysa hata
          if (issuerFound == false) {
            if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmzalayan sertifika güvenilir köklerle doğrulanamadı.");
            return 24;
          }
        }
      }
      
      if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza veri yapısı hatalı.");
      return 25;
    }
    catch (Exception exc) {
      exc.printStackTrace();
      if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Doğrulama sırasında hata oluştu.");
      return 25;
    }
  }
  
  /**
   * İmzadaki zaman damgası değerlerini bulur.
   * 
   * @param xmldoc
   *            imza dokümanı
   * @param signIndex
   *            imza indeksi
   */
  @SuppressWarnings({ "unchecked", "rawtypes", "unused" })
  public List imzadakiZamanDamgasiDegerleriniBul(Document xmldoc, Integer signIndex) {
    // For the signIndex-th signature by qualified name, collects its SignatureValue, the
    // SignatureTimeStamps and the first TimeStampValidationData of each
    // UnsignedSignatureProperties reached through an Object child, in that order. Returns null on
    // any exception, for example an index past the end.
    List zdVec = new ArrayList();
      try{
      String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.3.2#",
          "QualifyingProperties");
      String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://www.w3.org/2000/09/xmldsig#", "Signature");
      String xades141Prefix = XMLFabrikasi.getPrefix(xmldoc,
          "http://uri.etsi.org/01903/v1.4.1#",
          "TimeStampValidationData");
     
      String signatureValue = "";
      
      Element imzaElem = (Element)xmldoc.getElementsByTagName(dsigPrefix + "Signature").item(signIndex);
      NodeList nlSigChildren = imzaElem.getChildNodes();
      
      Node ndSignatureValue = null;
      Node ndObjectValue =null;
      NodeList qPropList=null;
      NodeList uspList=null;
      NodeList usspList=null;
      
      Node qProp = null;
      Node timeStamp = null;
      Node timeStampValData = null;
      
      // Imzadaki unsignedproperties bölümünü bulmak için yapıyoruz
      for (int i=0; i<nlSigChildren.getLength(); i++) {
        String prefix = "";
        
        if (nlSigChildren.item(i).getPrefix() != null)
          prefix = nlSigChildren.item(i).getPrefix() + ":";
        
        if (nlSigChildren.item(i).getNodeName().equals(prefix + "SignatureValue")) {
      	  //İmzadaki signaturevalue değerini almak için
      	  ndSignatureValue = nlSigChildren.item(i);
    		  signatureValue = ndSignatureValue.getTextContent();
          zdVec.add(ndSignatureValue);
        }//Imzadaki SignatureValue değerini alıyor
        
          if (nlSigChildren.item(i).getNodeName().equals(prefix + "Object")) {
            ndObjectValue=nlSigChildren.item(i);
            if(ndObjectValue!=null){
            // The Object's first child is taken as QualifyingProperties. If that first child is a
            // whitespace text node, its child list is empty and nothing below it is found.
            qPropList=ndObjectValue.getFirstChild().getChildNodes();
            //Buradaki firstChild QualifyingProperties değeridir.

              for(int j=0;j<qPropList.getLength();j++){
                if(qPropList.item(j).getNodeName().equals(xadesPrefix +"UnsignedProperties")){
                  uspList=qPropList.item(j).getChildNodes();
               
                  for(int k=0;k<uspList.getLength();k++){
                    if(uspList.item(k).getNodeName().equals(xadesPrefix +"UnsignedSignatureProperties")){
                      usspList=uspList.item(k).getChildNodes();
                      for(int l=0;l<usspList.getLength();l++){
                        if(usspList.item(l).getNodeName().equals(xadesPrefix +"SignatureTimeStamp")){                        
                          timeStamp =usspList.item(l);
                          zdVec.add(timeStamp);
                        }
                        else if(usspList.item(l).getNodeName().equals(xades141Prefix+"TimeStampValidationData")){
                          timeStampValData=usspList.item(l);
                          zdVec.add(timeStampValData);
                      
                          // Scanning stops at the first TimeStampValidationData, so stamps after
                          // it in the same UnsignedSignatureProperties are not collected.
                          break;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      return zdVec;
      }
      catch(Exception e){
        e.printStackTrace();
      }
    return null;
  }
}
