package com.pelnovia.api.xades;

import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.RevokedCertificate;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUzunDonemliIslemler {
	
	// Son geçerlilik durumu kontrol edilmesine yönelik sabitler
	public static final int ZD_SERTIFIKA_DURUM_KONTROLU_YAPILMASIN = 1;
	public static final int ZD_SERTIFIKA_DURUM_KONTROLU_CEVRIMICI_YAPILSIN = 2;
	public static final int ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN = 3;
	
	// XAdES Namespace isimleri
	private static final String XADES_NAMESPACE = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String XADES141_NAMESPACE = "http://uri.etsi.org/01903/v1.4.1#";
	private static final String XMLDSIG_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
	
	/**
	 * Default is ZD_SERTIFIKA_DURUM_KONTROLU_GOMULU_VERIDEN_YAPILSIN.
	 */
	private int zdDurumKontrolu = 3;
	private String referansHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
	private Vector kokSertifikalar;

	private UzunDonemliIslemler udi;
	/**
	 * OCSP islemlerinde kullanilacak ozet algoritmasinin OID'si.
	 * Varsayilan olarak SHA-256 (2.16.840.1.101.3.4.2.1) kullanilir.
	 */
	private String ocspHashAlgoritmasi = "2.16.840.1.101.3.4.2.1";
	
	private static Vector sonDogrulamaZincir;
	/**
	 * Baglantilar icin zaman asimi suresi
	 */
	private int baglantiZamanAsimiSaniyesi;
	/* Zaman damgasi eklendikten sonraki
	 * xml dokumanidir. */
	private Document xmlDocwithTS;
	
	
	/* Dogrulama fonksiyonlari tarafindan doldurulur */
	/** Dogrulama bilgilendirme metni */
	private String zincirDogrulamaInfo;
	/** Son yapilan dogrulama isleminin hata kodu */
	private int zincirDogrulamaHataKodu;
	
	/**
	 * Sinif constructor'i 
	 */
	public XMLUzunDonemliIslemler(){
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
		// Any other value leaves the current setting unchanged.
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
		// Any int is accepted as it is; there is no range check.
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
	    	FileInputStream fis = new FileInputStream(shsSertifikaDosyasi);
	    	byte[] shsCertBytes = new byte[fis.available()];
	    	fis.read(shsCertBytes);
	    	fis.close();
	    	
	    	// Returns 11 on success and 12 on any failure. If decoding fails, nothing is added. If
	    	// the later udi call throws, the certificate stays in kokSertifikalar but 12 is still
	    	// returned.
	    	Certificate shsCert = new Certificate("shsCert");
	    	shsCert.decode(shsCertBytes);
	    	this.kokSertifikalar.addElement(shsCert);
	    	udi.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(shsCertBytes);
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
	    	// Kept both here for chain building and in udi for timestamp verification.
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
		
		try{
			Base64 b64 = new Base64();
			// Reuses the prefixes already in the document so the new elements match the existing
			// ones. The XAdES 1.4.1 prefix is fixed.
			String xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, XADES_NAMESPACE, "QualifyingProperties");
			String dsigPrefix = XMLFabrikasi.getPrefix(xmldoc, XMLDSIG_NAMESPACE, "Signature");
			String xades141Prefix = "xades141:";
			String timestampCanonicalizationMethodAlgorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
			
			/* ------------------------------------------------------- */
			/* XADES-T için gerekli elementleri haznırlama işlemleri */
			Element signatureTimeStamp = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"SignatureTimeStamp");
			Element canonicalizationMethod = xmldoc.createElementNS(XMLDSIG_NAMESPACE, dsigPrefix+"CanonicalizationMethod");
			canonicalizationMethod.setAttributeNS("","Algorithm", timestampCanonicalizationMethodAlgorithm);
			String idStr = "SignatureTimeStamp-Id-"+new Date().getTime();
			// The Id is built from the current millisecond; pausing 1 ms makes a following call on
			// this thread get a later value, so two timestamps added in a row do not share an Id.
			Thread.sleep(1);
			signatureTimeStamp.setAttribute("Id", idStr);
			/* ZD alinacak Signaturevalue alani: */
			String signatureValue = null;
			
			
			NodeList nlSigChildren = imzaElem.getChildNodes();
			Node ndSignatureValue = null;
			for(int i = 0; i < nlSigChildren.getLength(); i++){
				String prefix = "";
				if(nlSigChildren.item(i).getPrefix() != null)
					prefix = nlSigChildren.item(i).getPrefix() + ":";
				// Matches SignatureValue under whatever prefix the node carries. If there are
				// several, the last one wins.
				if(nlSigChildren.item(i).getNodeName().equals(prefix+"SignatureValue")){
					ndSignatureValue = nlSigChildren.item(i);
					signatureValue = ndSignatureValue.getTextContent();
				}
			}
			// 33 means the signature has no SignatureValue child, so there is nothing to
			// timestamp.
			if(signatureValue == null)
				return 33;
				
			// The same c14n algorithm that is written into CanonicalizationMethod is used here, so
			// a verifier can rebuild the exact bytes that were timestamped.
			byte[] canonXmlBytes =
				XMLFabrikasi.canonicalizeSubtree(ndSignatureValue, timestampCanonicalizationMethodAlgorithm);
			
			byte[] zdBytes = udi.zamanDamgasiOlustur(canonXmlBytes, 
					zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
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
			zdCert.decode(udi.zamanDamgasiSertifikasiniOku(zdBytes));
			Vector hierVec = getHierarchyFromSet(zdCert, this.kokSertifikalar); 
			// 710 means no chain could be built from the loaded SHS certificates for the timestamp
			// signer.
			if(hierVec.isEmpty())
				return 710;
			
			/* Timestampe dayali verileri ekle*/
			Element tSValidationDataElem = xmldoc.createElementNS(XADES141_NAMESPACE, xades141Prefix+"TimeStampValidationData");
			// Points this validation data at the SignatureTimeStamp above through its Id.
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
			// Element 0 is not written here; only elements 1 onward are embedded. With 3 elements,
			// certificates 1 and 2 are written.
			for(int i = 1; i < hierVec.size(); i++){
				Element x509CertElem = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"EncapsulatedX509Certificate");
				x509CertElem.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
				Certificate cert = (Certificate)hierVec.elementAt(i);
				x509CertElem.setTextContent(b64.encodeToString(cert.getEncoded(), false));
				certValsElem.appendChild(x509CertElem);
			}
			
			Element revocationValuesElem = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"RevocationValues");
			Element crlValuesElem = xmldoc.createElementNS(XADES_NAMESPACE, xadesPrefix+"CRLValues");
			// Each CRL is checked against the next element's certificate, so the chain is read
			// from the certificate at index 0 toward the last one. The last element gets no CRL.
			// With 3 elements, CRLs are fetched for elements 0 and 1 and verified with 1 and 2.
			for(int i = 0; i < hierVec.size()-1; i++){
				CertificateList crl = CRLFabrikasi.downloadCRL((Certificate)hierVec.elementAt(i));
				// Every early return from here on leaves xmldoc unchanged. The new elements are
				// only created, and nothing is attached to the document until all CRL checks pass.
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
			NodeList upelementl = xmldoc.getElementsByTagNameNS(XADES_NAMESPACE, "UnsignedProperties");
			NodeList uspropertiesl =  xmldoc.getElementsByTagNameNS(XADES_NAMESPACE, "UnsignedSignatureProperties");
			
			/* XML dokumanina zamandamgasi ekleme */
			if(qpnl.getLength() > 0){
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
							qpnl.item(0).appendChild(UPElement);
						}else{
						Node USProperties = uspropertiesl.item(0);
						USProperties.appendChild(signatureTimeStamp);
						USProperties.appendChild(tSValidationDataElem);
						}
					}
			}
			xmldoc.normalizeDocument();
			// Set only on success; after a failure, the getter returns the result of the last
			// successful call.
			this.xmlDocwithTS = xmldoc;
			// 30 means success; any exception gives 12.
			return 30;
				
		}catch(Exception exc){
			exc.printStackTrace();
			return 12;
		}			
	}
	
	protected Document getXmlDocwithTS(){return this.xmlDocwithTS;}

}
