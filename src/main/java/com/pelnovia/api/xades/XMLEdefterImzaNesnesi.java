/*
 * Signs e-ledger XML with an enveloped XAdES signature made by a smart card or by a
 * LunaImzaIslemNesnesi. It also counts signatures, adds or verifies a timestamp on the last
 * signature, and reads its SignatureValue. Both signing entry points parse the bytes
 * namespace-aware and hand the DOM to formEnvelopedDefter, which builds SignedProperties, KeyInfo
 * and two references, attaches the ds:Signature under the chosen e-ledger element and returns the
 * document for serialization. Timestamp work is delegated to XMLUzunDonemliIslemler after it is
 * loaded with the superclass's root certificates. Signing failures are stored in
 * imzalamaException, which imzalamaIslemindekiHatayiAl returns.
 */
package com.pelnovia.api.xades;

import com.pelnovia.api.TimestampException;
import com.pelnovia.api.hsm.HsmImzaIslemNesnesi;
import com.pelnovia.api.hsm.LunaImzaIslemNesnesi;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.EmptyRSAPrivateKey;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.xml.dsig.internal.dom.DOMXMLSignature;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl;
import org.apache.xml.security.utils.IdResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLEdefterImzaNesnesi extends XMLImzaIslemNesnesi{
	
	/**
	 * Values of defterTip: formEnvelopedDefter maps 1 to the element defter, 2 to berat and 3 to
	 * defterraporu in the XMLNS_EDEFTER namespace, and any other value aborts signing with null.
	 */
	public final static int TIP_E_DEFTER=1;
	public final static int TIP_E_DEFTER_BERAT=2;
	public final static int TIP_E_DEFTER_RAPORU=3;
	
	/**
	 * Namespace searched for the element that receives the signature; elements with the right
	 * local name in another namespace are not matched.
	 */
	private static final String XMLNS_EDEFTER = "http://www.edefter.gov.tr";
	
	/**
	 * Last failure recorded by signing or by defterdenImzaDegeriniAl; it is reset to null only
	 * after a successful signing, so it may still hold an older error after an unrelated null
	 * return.
	 */
	private Exception imzalamaException=null;
	
	// akilli karti kullanarak e-defter imzala
	public String akilliKarttaXMLDefterImzala(byte[] imzalanacakDefterXmlBytes, byte[] sertifikaId, int defterTip){
		
		// Returns the signed XML as a string, or null when the card status is not 5, parsing fails
		// or signing fails; in the status case imzalamaException is left untouched.
		try{
			// kart hazir durumda degilse imzalama yapilmaz
			if(durumBilgisiAl()==5){
				// xml dokumani yukle
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// XML Namespace duyarliligi etkinlestiriliyor
				dbf.setNamespaceAware(true);
				// dis varliklar cozulmuyor
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				ByteArrayInputStream bais = new ByteArrayInputStream(imzalanacakDefterXmlBytes);
				Document tbsDoc = db.parse(bais);
				
				// xml dokumani, imzalanacak veri, akilli karttaki sertifika ile imzalaniyor
				Document resultDoc = formEnvelopedDefter(tbsDoc, sertifikaId, null, null, defterTip);
				
				// formEnvelopedDefter returns null both on caught exceptions, which it has already
				// stored, and on an unknown defterTip or a missing target element, where no
				// exception is recorded.
				if(resultDoc==null){
					return null;
				}
				// Clearing here means a successful signature hides any error from earlier calls.
				imzalamaException=null;
				// imzalanmis xml dokumani Stringe donusturuluyor
				return convertXMLToString(resultDoc);
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
			imzalamaException=exc;
		}
		
		return null;
	}
	
	// luna hsm kullanarak e-defter imzala
	public String lunaHsmKullanarakXMLDefterImzala(LunaImzaIslemNesnesi liin, byte[] imzalanacakDefterXmlBytes, int defterTip){
		
		// Same flow as the smart-card path but with no card status check; the HSM object supplies
		// both the certificate and the signing operation.
		try{
			// xml dokumani yukle
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// XML Namespace duyarliligi etkinlestiriliyor
			dbf.setNamespaceAware(true);
			// dis varliklar cozulmuyor
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(imzalanacakDefterXmlBytes);
			Document tbsDoc = db.parse(bais);
				
			// xml dokumani, imzalanacak veri, hsm'deki sertifika ile imzalaniyor
			Document resultDoc = formEnvelopedDefter(tbsDoc, null, liin, null, defterTip);
				
			if(resultDoc==null){
				return null;
			}
			
			imzalamaException=null;
			
			// imzalanmis xml dokumani Stringe donusturuluyor
			return convertXMLToString(resultDoc);
		}
		catch(Exception exc){
			exc.printStackTrace();
			imzalamaException=exc;
		}
		
		return null;
	}
	
	/**
	 * Builds the signature in place on tbsDoc and returns that same document object. One signer
	 * source is used: liin first, then hiin, otherwise the smart card selected by sertifikaId and
	 * slotIndeks. The key given to DOMSignContext is an EmptyRSAPrivateKey; the signature value
	 * comes from the source set on DOMXMLSignature.
	 */
	private Document formEnvelopedDefter(Document tbsDoc, byte[] sertifikaId, LunaImzaIslemNesnesi liin, HsmImzaIslemNesnesi hiin, int defterTip){
		
		try{
			
			// All Ids derive from this value, giving Ref-Document-1, SignedProperties_1,
			// Signature_1 and QualifyingInfos_1.
			String id = "1";
			String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
			String signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
			// SHA-256 URIs are the default; the OID returned by imzaOzetAlgoritmasiOku picks one
			// of the other URI pairs below, and an OID not listed keeps the SHA-256 pair. The same
			// OID hashes the signing certificate for CertDigest.
			String imzaHashAlgoritmasi = imzaOzetAlgoritmasiOku();
			
			if(imzaHashAlgoritmasi.equals("1.3.14.3.2.26")){
	    		digestMethodURI = "http://www.w3.org/2000/09/xmldsig#sha1";
	    		signMethodURI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			}
			else if(imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.4")){
	    		digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha224";
	    		signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224";
			}
			else if(imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.2")){
	    		digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
	    		signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
			}
			else if(imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.3")){
	    		digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha512";
	    		signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
			}
			else if(imzaHashAlgoritmasi.equals("1.0.10118.3.0.55")){
	    		digestMethodURI = "";
	    		signMethodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
			}
			
			// java sertifika imzalamayi provider uzerinden yapiyor (bizim uretigimizi, jsr105Provider parametresiyle veriyoruz)
			String providerName = System.getProperty ("jsr105Provider", "com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
			
			// Reference to the whole document (empty URI) with the enveloped-signature transform,
			// so the ds:Signature being inserted is left out of its own digest; its Id
			// Ref-Document-1 is what DataObjectFormat points to.
			Reference ref = fac.newReference("", fac.newDigestMethod(digestMethodURI, null), Collections.singletonList(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature",(TransformParameterSpec) null)), null,
					"Ref-Document-" + id);
						
			DatatypeFactory dtfac = DatatypeFactoryImpl.newInstance();
			// Signing time is the current time of a default calendar, written in XML Schema
			// dateTime form with its zone offset.
			XMLGregorianCalendar xmlgc = dtfac.newXMLGregorianCalendar(new GregorianCalendar());
			Node ndSignTimeText = tbsDoc.createTextNode(xmlgc.toXMLFormat());
			
			Node ndSigningTime = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningTime");
			ndSigningTime.appendChild(ndSignTimeText);
			
	    	//SigningCertificate
			
			Certificate karttakiSertifika = null;
			
			// Certificate source follows the same priority as the signer chosen at the end: Luna
			// object, then generic HSM object, then the card's verified certificate.
			if(liin==null){
				if(hiin==null){
					karttakiSertifika = dogrulananSertifikayiOku();
				}else{
					karttakiSertifika = hiin.dogrulananSertifikayiOku();
				}
			}else{
				byte[] signerCertBytes = liin.imzalamadaKullanilacakSertifikayiAl();
		    	karttakiSertifika = new Certificate("hsmSertifika");
		    	karttakiSertifika.decode(signerCertBytes);
			}
			
	    	Element ndDigestMethod = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
	    	ndDigestMethod.setAttribute("Algorithm", digestMethodURI);
	    	
	    	// CertDigest hashes the DER encoding of the signer certificate with the signature's
	    	// OID, while its DigestMethod element carries the matching URI.
	    	byte[] certHashBytes = HashFabrikasi.hashAl(karttakiSertifika.getEncoded(), imzaHashAlgoritmasi);
	    	
	    	Base64 b64 = new Base64();
	    	
	    	String certB64Str = b64.encodeToString(certHashBytes, false);
	    	    	
	    	Node ndDigestValueText = tbsDoc.createTextNode(certB64Str);
	    	
	    	Node ndDigestValue = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
	    	ndDigestValue.appendChild(ndDigestValueText);
	    	
	    	Element ndCertDigest = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:CertDigest");
	    	ndCertDigest.appendChild(ndDigestMethod);
	    	ndCertDigest.appendChild(ndDigestValue);
	    	
	    	// IssuerSerial uses the issuer DN in LDAP string form and the serial number as a
	    	// decimal string, e.g. a serial of 0x1F becomes 31.
	    	Node ndIssuerNameText = tbsDoc.createTextNode(karttakiSertifika.gettbsCertificate().getissuer().getLDAPStringRepresentation());
	    	Element ndX509IssuerName = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509IssuerName");
	    	ndX509IssuerName.appendChild(ndIssuerNameText);
	    	
	    	Node ndSerialNoText = tbsDoc.createTextNode(((BigInteger)karttakiSertifika.gettbsCertificate().getserialNumber().getValue()).toString());
	    	Element ndX509SerialNumber = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");
	    	ndX509SerialNumber.appendChild(ndSerialNoText);
	    	
	    	Element ndIssuerSerial = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:IssuerSerial");
	    	ndIssuerSerial.appendChild(ndX509IssuerName);
	    	ndIssuerSerial.appendChild(ndX509SerialNumber);
	    	
	    	//Cert
	    	Element ndCert = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:Cert");
	    	ndCert.appendChild(ndCertDigest);
	    	ndCert.appendChild(ndIssuerSerial);
	    	
	    	Element ndSigningCertificate = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningCertificate");
	    	ndSigningCertificate.appendChild(ndCert);
	    	
	    	//DataObjectFormat
	    	Element dof = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:DataObjectFormat");
	        // Points at the document reference through its Id, giving #Ref-Document-1, and
	        // declares that content as text/xml.
	        dof.setAttribute("ObjectReference", "#" + ref.getId());
	    	Element mt = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:MimeType");
	        Node mtNode = tbsDoc.createTextNode("text/xml");	        
	    	mt.appendChild(mtNode);
	    	dof.appendChild(mt);
	    	
	    	 //SignedSignatureProperties
	    	Element ndSignedSignatureProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedSignatureProperties");
				
			ndSignedSignatureProperties.appendChild(ndSigningTime);
			ndSignedSignatureProperties.appendChild(ndSigningCertificate);
			
	    	
	    	//SignedDataObjectProperties
			Element ndSignedDataObjectProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedDataObjectProperties");
			ndSignedDataObjectProperties.appendChild(dof);
	        
	        //SignedProperties
			Element ndSignedProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedProperties");
			// Id SignedProperties_1 must equal the fragment in the ref2 URI built below, or that
			// reference cannot be resolved.
			ndSignedProperties.setAttribute("Id", "SignedProperties".concat("_").concat(id));
	        
	        ndSignedProperties.appendChild(ndSignedSignatureProperties);
	        if (ndSignedDataObjectProperties != null)
	            ndSignedProperties.appendChild(ndSignedDataObjectProperties);
	        
	        // Registers the Id attribute so the #SignedProperties_1 reference can be found by Id
	        // during signing, while the element still sits in a subtree not yet placed in the
	        // document.
	        IdResolver.registerElementById(ndSignedProperties, ndSignedProperties.getAttributeNode("Id"));
	         
	        String signatureId = "Signature_"+id;
	        
	        //QualifyingProperties
	        Element ndQualifyingProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:QualifyingProperties");
	        // Target holds the same value as the Id given to the signature at the end of the
	        // method.
	        ndQualifyingProperties.setAttribute("Target", signatureId);
	        ndQualifyingProperties.appendChild(ndSignedProperties);
	        
	        //Object
	        Element ndObject = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
	        
	        ndObject.appendChild(ndQualifyingProperties);
	        
            // Second reference covers SignedProperties by same-document Id; it is added before the
            // document reference, so SignedInfo lists it first.
            Reference ref2 = fac.newReference("#SignedProperties".concat("_").concat(id), fac.newDigestMethod(digestMethodURI, null), null, "http://uri.etsi.org/01903#SignedProperties"+"_"+id, null);
                        
            List<Reference> refList = new ArrayList<Reference>();
            
            refList.add(ref2);
            refList.add(ref);
            
			// Canonicalization keeps comments, so any comments in SignedInfo take part in the
			// signed bytes.
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", (C14NMethodParameterSpec) null), fac.newSignatureMethod(signMethodURI, null), refList);

			// sertifikadaki public anahtar alınıyor
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The internal Certificate is re-parsed from its encoding by the JCA X.509 factory to
			// obtain a java.security certificate for KeyInfo.
			X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(karttakiSertifika.getEncoded()));

			// KeyInfo cagiri
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			// X509Data carries the subject name string and the certificate itself; KeyInfo then
			// lists the public key value first and this X509Data second.
			List<Object> x509Content = new ArrayList<Object>();

			x509Content.add(cert.getSubjectX500Principal().getName());
	
			x509Content.add(cert);
			X509Data xd = kif.newX509Data(x509Content);

			// Public Key toplanmasi
			KeyValue kv = kif.newKeyValue(cert.getPublicKey());
			List keyInfoContent = new ArrayList();
			keyInfoContent.add(kv);
			keyInfoContent.add(xd);
			
			KeyInfo ki = kif.newKeyInfo(keyInfoContent);
										
			/* imzalamada kullanilacak etiketi belirle */ 
			String edefterTag;
			switch(defterTip){
			case TIP_E_DEFTER:
				edefterTag = "defter"; break;
			case TIP_E_DEFTER_BERAT:
				edefterTag = "berat"; break;
			case TIP_E_DEFTER_RAPORU:
				edefterTag = "defterraporu"; break;
			default:
				// Unknown types print a message and return null without recording an exception.
				System.out.println("E-defter tipi geçerli değil."); return null;
			}
			
			/* imzalamada kullanilacak xml icerik elemanlarini parse et */
			NodeList nlExtContent = tbsDoc.getElementsByTagNameNS(XMLNS_EDEFTER, edefterTag);
			
			/* altake eleman bulunamadiysa imzalama islemi yapilamaz */
			if(nlExtContent.getLength()==0){
				// No target element means nothing is signed and null is returned, again without
				// recording an exception.
				System.out.println("Edefter tag not found");
				return null;
			}
			
			// The private key is an empty placeholder; the signature value is produced by the card
			// or HSM object handed to DOMXMLSignature below.
			EmptyRSAPrivateKey emptyKey = new EmptyRSAPrivateKey();
			
            // DOMSignContext with a parent node appends the ds:Signature as that element's last
            // child, and the parent is the last matching element in document order.
            DOMSignContext dsc = new DOMSignContext(emptyKey, nlExtContent.item(nlExtContent.getLength() - 1));
            
            // Fixed prefixes make generated elements appear as ds: and xades:, matching the
            // prefixes used for the hand-built XAdES nodes.
            dsc.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", "ds");
            dsc.putNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades");
	        	        
	        DOMStructure qualifPropStruct = new DOMStructure(ndQualifyingProperties);
	        
	        List<DOMStructure> xmlObj = new ArrayList<DOMStructure>();
	        xmlObj.add(qualifPropStruct);
	        
	        // The QualifyingProperties subtree is wrapped in a ds:Object with Id
	        // QualifyingInfos_1, which places it inside the signature when it is marshalled.
	        XMLObject qualPropObject = fac.newXMLObject(xmlObj, "QualifyingInfos".concat("_").concat(id), null, null);
            List qualPropObjects = Collections.singletonList(qualPropObject);
            
            // The SignatureValue Id depends on SignedInfo's hashCode, so it can differ between
            // runs.
            String signatureValueId = "SignatureValue_"+si.hashCode();
            
            XMLSignature signature = fac.newXMLSignature(si, ki, qualPropObjects, signatureId, signatureValueId);
			
			// Signer selection mirrors the certificate choice above; the smart-card path also sets
			// the card key identifier and slotIndeks. sign is called only on this provider's
			// DOMXMLSignature type.
			if(signature instanceof DOMXMLSignature){
				if(liin!=null){
					((DOMXMLSignature)signature).setLunaImzaIslemNesnesi(liin);
				}
				else if(hiin!=null){
					((DOMXMLSignature)signature).setHsmImzaIslemNesnesi(hiin);
				}
				else{
					((DOMXMLSignature)signature).setAkilliKartKeyId(sertifikaId);
					((DOMXMLSignature)signature).setSlotIndex(slotIndeks);
				}
				signature.sign(dsc);
			}
				
			// Returns the same document instance, now holding the signature.
			return tbsDoc;
		}
		catch(Exception exc){
			exc.printStackTrace();
			imzalamaException=exc;
		}
		
		return null;
	}
	
	// bir e-defterdeki imza sayisi bulunuyor
	public int dokumandanImzaSayisiAl(byte[] imzaliXmlBytes){
		// Counts Signature elements only in the XML-DSig namespace; returns 0 when unsigned and -1
		// on any parse or setup failure.
		try{
			// xml dokumani yukle
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// XML Namespace duyarliligi etkinlestiriliyor
			dbf.setNamespaceAware(true);
			// dis varliklar cozulmuyor
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(imzaliXmlBytes);
			
			Document imzaDoc = db.parse(new InputSource(bais));
			
			NodeList nl = imzaDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			
			return nl.getLength();
		}
		catch(Exception exc){
			exc.printStackTrace();
			return -1;
		}
	}
	
	@Override
	public String imzaliXAdESeZamanDamgasiEkle(String xmlStr, String zdServer, String zdKullaniciAdi, String zdParola) throws TimestampException{
		// result keeps the code from the timestamp step; an exception other than
		// TimestampException ends in TimestampException(result), e.g. code 0 when parsing fails
		// before that step, or 30 when serialization fails after it.
		int result = 0;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// dis varliklar cozulmuyor
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document signedDocument = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xmlStr)));
			Document resultDoc = null;
			 
			XMLUzunDonemliIslemler xmlUDI = new XMLUzunDonemliIslemler();
			
	        // imza dokumanindaki Signature nodelarını al, 
			int signatureCount = signedDocument.getElementsByTagNameNS("*", "Signature").getLength();
			if(signatureCount==0){
				// 33 is the code used here when the input holds no Signature element.
				throw new TimestampException(33);
			}
			// en son nodu zaman damgasi eklenecek sekilde al
			Node signToBeAddedTS = signedDocument.getElementsByTagNameNS("*", "Signature").item(signatureCount-1);
			
			// shs sertifikalari zaman damgasi yukleme islemine ekle
			Vector kokSertifilar = super.getKokSertifikalar();
			// Root certificates from the superclass are loaded one by one into the helper before
			// timestamping.
			for(int i=0; i<kokSertifilar.size(); i++){
				xmlUDI.shsSertifikasiYukle((Certificate)kokSertifilar.get(i));
			}
			// zaman damgasi ekleme islemini gerceklestir
			result = xmlUDI.imzayaZamanDamgasiEkle(signedDocument, (Element)signToBeAddedTS, zdServer, zdKullaniciAdi, zdParola);
			// 30: zaman damgasi ekleme tamamlandi
			if(result!=30){
				throw new TimestampException(result);
			}
			
			// The timestamped document is read back from the helper instead of from
			// signedDocument.
			resultDoc = xmlUDI.getXmlDocwithTS();
			
			return convertXMLToString(resultDoc);
			
		}catch(TimestampException te){
			te.printStackTrace();
			// Timestamp failures are rethrown unchanged; other exceptions fall through to the
			// final throw.
			throw te;
		}catch(Exception exc){
			exc.printStackTrace();
		}
		throw new TimestampException(result);
	}
	
	// imza dokumanindan son entegre edilen zaman damgasini bulup dogrula, damga “sertifikaDurumKontrolu” sartina gore, ilgili sertifikanin durumu bilinerek/bilinmeden dogrulanir.
	public int xmlImzadakiZamanDamgasiniDogrula(byte[] xmlImza, int sertifikaDurumKontrolu){
		// Returns the helper's verification code, 704 when no Signature element exists and 12 for
		// any exception, such as unparsable input.
		try{
			// xml dokumani yukle
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// XML Namespace duyarliligi etkinlestiriliyor
			dbf.setNamespaceAware(true);
			// dis varliklar cozulmuyor
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlImza);
			
			Document signedDocument = db.parse(new InputSource(bais));
			 
			XMLUzunDonemliIslemler xmlUDI = new XMLUzunDonemliIslemler();
			
	        // imza dokumanindaki Signature nodelarını al,
			int signatureCount = signedDocument.getElementsByTagNameNS("*", "Signature").getLength();
			if(signatureCount==0){
				return 704;
			}
			// en son nodu zaman damgasi eklenecek sekilde al
			Node signToBeAddedTS = signedDocument.getElementsByTagNameNS("*", "Signature").item(signatureCount-1);
			
			// shs sertifikalari zaman damgasi yukleme islemine ekle
			Vector kokSertifilar = super.getKokSertifikalar();
			for(int i=0; i<kokSertifilar.size(); i++){
				xmlUDI.shsSertifikasiYukle((Certificate)kokSertifilar.get(i));
			}
			
			// The caller's status option must be set before imzadakiZamanDamgasiniDogrula runs so
			// the helper applies it.
			xmlUDI.setZDSertifikaDurumKontrolu(sertifikaDurumKontrolu);
			
			// zaman damgasi dogrulama islemini gerceklestir
			int result = xmlUDI.imzadakiZamanDamgasiniDogrula(signedDocument, (Element)signToBeAddedTS);
				
			// sonuc iletiliyor
			return result;
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		
		return 12;
	}
	
	public String defterdenImzaDegeriniAl (byte[] xmlImza){
		// Returns the text of SignatureValue under the last Signature element, or null when no
		// signature is present, parsing fails or that Signature has no such child.
		try{
			String signatureValue = null;
			
			// xml dokumani yukle
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// XML Namespace duyarliligi etkinlestiriliyor
			dbf.setNamespaceAware(true);
			// dis varliklar cozulmuyor
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlImza);

			Document xmldoc = db.parse(new InputSource(bais));
			
			// imza nodelari almmasi
	        int signatureCount = xmldoc.getElementsByTagNameNS("*", "Signature").getLength();
			
	        if(signatureCount==0){
				// Only the no-signature case records an error here; a Signature without
				// SignatureValue returns null silently.
				imzalamaException = new Exception("ZAMAN_DAMGASI_ICIN_VERILEN_VERI_IMZA_ICERMIYOR");
				return null;
			}
	        
	        Node imzaElem = xmldoc.getElementsByTagNameNS("*", "Signature").item(signatureCount - 1);
	        
	        NodeList nlSigChildren = imzaElem.getChildNodes();
    		
			Node ndSignatureValue = null;
			for(int i=0; i<nlSigChildren.getLength(); i++){
				String prefix = "";
				// Compares qualified names, so a child written ds:SignatureValue matches through
				// prefix ds and an unprefixed one through an empty prefix; only direct children
				// are checked, the namespace is not, and the last match wins.
				if(nlSigChildren.item(i).getPrefix()!=null){
					prefix=nlSigChildren.item(i).getPrefix()+":";
				}
				if(nlSigChildren.item(i).getNodeName().equals(prefix+"SignatureValue")){
					ndSignatureValue = nlSigChildren.item(i);
					// getTextContent returns the Base64 text as written, including any whitespace
					// or line breaks inside the element.
					signatureValue = ndSignatureValue.getTextContent();
				}
			}
			
			return signatureValue;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the last stored failure; read it right after a null result, since later signing
	 * calls overwrite or clear it.
	 */
	public Exception imzalamaIslemindekiHatayiAl(){
		return imzalamaException;
	}
}
