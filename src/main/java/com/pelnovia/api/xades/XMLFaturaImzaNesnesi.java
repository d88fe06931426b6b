/*
 * Parses XML invoices and application forms from a file or a byte array, adds an XAdES signature
 * or counter-signature, and returns the signed document as a string. Each public signing method
 * builds a namespace-aware parser and passes the DOM to one of four private builders. A builder
 * picks digest and signature URIs from the hash OID that this object reports. It then builds
 * SigningTime and SigningCertificate, and for invoices also DataObjectFormat, inside a hand-made
 * QualifyingProperties, and calls sign on a DOMXMLSignature that has been told which smart-card
 * key, Luna object or HSM object to use. The field imzalamaException is shared state: six public
 * signing methods and three builders store a caught exception there, and those six methods clear
 * it after a success. The two count methods only parse and count ds:Signature elements.
 */
package com.pelnovia.api.xades;

import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.EmptyRSAPrivateKey;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.x509.Certificate;
import com.pelnovia.xml.dsig.internal.dom.DOMXMLSignature;

import java.security.cert.CertificateFactory;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl;
import org.w3c.dom.Document;

/**
 * Relies on members it inherits through XMLImzaIslemNesnesi: durumBilgisiAl,
 * imzaOzetAlgoritmasiOku, dogrulananSertifikayiOku, slotIndeks and convertXMLToString. Every
 * signing method here uses them.
 */
public class XMLFaturaImzaNesnesi  extends XMLImzaIslemNesnesi
{
	/**
	 * Holds the last exception caught while signing; it starts as null. A failed status check, or
	 * a builder returning null for a missing element, returns null without touching it, so a value
	 * here may come from an earlier call.
	 */
	private java.lang.Exception imzalamaException = null;
	
	/**
	 * E-fatura imzalamak için kullanilir.
	 * @param imzalanacakFaturaDosyasi
	 * 		Imzalanacak e-faturanin dosyasi
	 * @return String
	 * 		Eger basariliysa imzalanmis e-faturayi string seklinde döner, basarisiz ise null döner
	 */
	public java.lang.String akilliKarttaXMLFaturaImzala(java.io.File imzalanacakFaturaDosyasi, byte[] sertifikaId)
	{
		// Any parse, I/O or signing exception goes to the catch below, which records it and falls
		// through to the final null return.
		try
		{
			// A status other than 5 returns null at once, before any parsing, and leaves
			// imzalamaException as it was.
			if (this.durumBilgisiAl() != 5)
				return null;
			
			// Namespace awareness is required because every later lookup uses
			// getElementsByTagNameNS, which matches on namespace URI and would find nothing in a
			// document parsed without namespaces.
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// These three features stop the parser from loading external general entities,
			// external parameter entities and the external DTD, so no outside resource is fetched
			// while the invoice is parsed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.FileInputStream fis = new java.io.FileInputStream(imzalanacakFaturaDosyasi);
			// The file stream is wrapped in an InputSource and parsed into the DOM that the
			// builder will modify in place.
			org.w3c.dom.Document tbsDoc = db.parse(new org.xml.sax.InputSource(fis));
			
			// Only the card key id is passed. With null Luna and HSM objects, the builder takes
			// the certificate from this object and hands the key id and slot index to the
			// signature.
			org.w3c.dom.Document resultDoc = formEnvelopedFatura(tbsDoc, sertifikaId, null, null);
			
			// A null result means the builder found no cbc:URI or ExtensionContent, or it caught
			// an exception; only in the latter case does imzalamaException already hold something
			// new.
			if (resultDoc == null)
				return null;
			
			// The error is cleared only after a complete signing, so a success after an earlier
			// failure leaves no stale error to be read.
			this.imzalamaException = null;
			// The returned DOM is the parsed one, now with a ds:Signature inside its first
			// ExtensionContent, serialized by convertXMLToString.
			return convertXMLToString(resultDoc);
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
			// The stack trace is printed and the exception kept for imzalamaIslemindekiHatayiAl
			// before the null return below.
			this.imzalamaException = exc;
		}
		
		return null;
	}
	
	/**
	 * E-fatura imzalamak için kullanilir.
	 * @param imzalanacakFaturaXmlBytes
	 * 		Imzalanacak e-faturanin byte dizisi
	 * @return String
	 * 		Eger basariliysa imzalanmis e-faturayi string seklinde döner, basarisiz ise null döner
	 */
	public java.lang.String akilliKarttaXMLFaturaImzala(byte[] imzalanacakFaturaXmlBytes, byte[] sertifikaId)
	{
		try
		{
			// The same status gate as the File overload, checked on this object before the bytes
			// are parsed.
			if (this.durumBilgisiAl() != 5)
				return null;
			
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzalanacakFaturaXmlBytes);
			// The byte array is parsed straight from a ByteArrayInputStream; from here on the flow
			// matches the File overload step for step.
			org.w3c.dom.Document tbsDoc = db.parse(bais);
			
			// The card key id is the only signer input, so the builder reads the certificate and
			// slot index from this object.
			org.w3c.dom.Document resultDoc = formEnvelopedFatura(tbsDoc, sertifikaId, null, null);
			
			if (resultDoc == null)
				return null;
			
			this.imzalamaException = null;
			return convertXMLToString(resultDoc);
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
			// The exception is stored here as well as in the builder, so the value reflects
			// whichever step failed.
			this.imzalamaException = exc;
		}
		
		return null;
	}

	/**
	 * No status is checked on this path before parsing; the Luna object supplies both the signing
	 * certificate bytes and the signing operation.
	 */
	public java.lang.String lunaHsmKullanarakXMLFaturaImzala(com.pelnovia.api.hsm.LunaImzaIslemNesnesi liin, byte[] imzalanacakFaturaXmlBytes)
	{
		try
		{
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzalanacakFaturaXmlBytes);
			org.w3c.dom.Document tbsDoc = db.parse(bais);
			
			// Passing only liin makes the builder decode the certificate from
			// liin.imzalamadaKullanilacakSertifikayiAl and set liin on the DOMXMLSignature;
			// sertifikaId is null here.
			org.w3c.dom.Document resultDoc = formEnvelopedFatura(tbsDoc, null, liin, null);
			
			if (resultDoc == null)
				return null;
			
			// The error is cleared only when the builder returned a document.
			this.imzalamaException = null;
			return convertXMLToString(resultDoc);
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
			this.imzalamaException = exc;
		}
		
		return null;
	}
	
	public java.lang.String hsmKullanarakXMLFaturaImzala(com.pelnovia.api.hsm.HsmImzaIslemNesnesi hiin, byte[] imzalanacakFaturaXmlBytes)
	{
		try
		{
			// The status checked is the HSM object's, not this object's; any value but 5 returns
			// null without parsing.
			if (5 != hiin.durumBilgisiAl())
			{
				return null;
			}
			
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzalanacakFaturaXmlBytes);
			org.w3c.dom.Document tbsDoc = db.parse(bais);
			
			// With only hiin set, the builder takes the certificate from
			// hiin.dogrulananSertifikayiOku and sets hiin as the signer.
			org.w3c.dom.Document resultDoc = formEnvelopedFatura(tbsDoc, null, null, hiin);
			
			if (resultDoc == null)
				return null;
			
			this.imzalamaException = null;
			return convertXMLToString(resultDoc);
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
			this.imzalamaException = exc;
		}
		
		return null;
	}
	
	public java.lang.String akilliKarttaXMLKullaniciHesapBasvurusuImzala(byte[] imzalanacakBasvuruXmlBytes, byte[] sertifikaId, boolean ikinciImza)
	{
		try
		{
			// The status check runs on this object, the same as for card-signed invoices.
			if (this.durumBilgisiAl() != 5)
				return null;
			
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzalanacakBasvuruXmlBytes);
			org.w3c.dom.Document tbsDoc = db.parse(bais);
			
			org.w3c.dom.Document resultDoc = null;
			
			// ikinciImza picks the builder. True counter-signs the first ds:Signature inside the
			// first oa:Signature. False creates the first ds:Signature inside that oa:Signature.
			if (ikinciImza)
				resultDoc = serialSignEnvelopedUserAccount(tbsDoc, sertifikaId, null, null);
			else
			resultDoc = formEnvelopedUserAccount(tbsDoc, sertifikaId, null, null);
			
			// Either builder returns null when the required oa:Signature, ds:Signature or
			// QualifyingProperties is missing.
			if (resultDoc == null)
				return null;
			
			this.imzalamaException = null;
			return convertXMLToString(resultDoc);
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
			this.imzalamaException = exc;
		}
		return null;
	}
	
	public java.lang.String hsmdeXMLKullaniciHesapBasvurusuImzala(byte[] imzalanacakBasvuruXmlBytes, com.pelnovia.api.hsm.HsmImzaIslemNesnesi hiin, boolean ikinciImza)
	{
		try
		{
			// hiin must be non-null here; a null hiin throws NullPointerException, which the catch
			// records.
			if (hiin.durumBilgisiAl() != 5)
				return null;
			
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzalanacakBasvuruXmlBytes);
			org.w3c.dom.Document tbsDoc = db.parse(bais);
			
			org.w3c.dom.Document resultDoc = null;
			
			// The same choice between first signature and counter-signature as the card method,
			// but the certificate and signer come from hiin.
			if (ikinciImza)
				resultDoc = serialSignEnvelopedUserAccount(tbsDoc, null, null, hiin);
			else
				resultDoc = formEnvelopedUserAccount(tbsDoc, null, null, hiin);
			
			if (resultDoc == null)
				return null;
			
			this.imzalamaException = null;
			// The serialized result contains every earlier signature plus the new one.
			return convertXMLToString(resultDoc);
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
			this.imzalamaException = exc;
		}
		return null;
	}
	
	/**
	 * Bir dokumandaki ds:Signature elemani sayisini alir.
	 * @param imzaliDosyaAdi
	 * 			Imzali XML dosyasi
	 * @return int
	 * 		Dokumandaki imza sayisini, hata durumunda -1 dondurur
	 */
	public int dokumandanImzaSayisiAl(java.io.File imzaliDosyaAdi)
	{
		try
		{
			java.io.FileInputStream fis = new java.io.FileInputStream(imzaliDosyaAdi);
			// The buffer is sized from fis.available(), and one read call fills it before the
			// bytes go to the byte-array overload.
			byte[] dosyaBytes = new byte[fis.available()];
			fis.read(dosyaBytes);
			fis.close();
			// Parse errors inside the byte-array overload return -1 from there, not through this
			// catch.
			return dokumandanImzaSayisiAl(dosyaBytes);
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
		}
		return -1;
	}

	/**
	 * Bir dokumandaki ds:Signature elemani sayisini alir.
	 * @param imzaliXmlBytes
	 * 			Imzali XML dokumaninin byte dizisi
	 * @return int
	 * 		Dokumandaki imza sayisini, hata durumunda -1 dondurur
	 */
	public int dokumandanImzaSayisiAl(byte[] imzaliXmlBytes)
	{
		try
		{
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzaliXmlBytes);
			org.w3c.dom.Document imzaDoc = db.parse(new org.xml.sax.InputSource(bais));
			// Every ds:Signature in the XML-DSig namespace at any depth is matched, so nested
			// counter-signatures count too. One signature holding one CounterSignature gives 2, a
			// document with no signatures gives 0, and a parse failure gives -1.
			org.w3c.dom.NodeList nl = imzaDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			return nl.getLength();
		}
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns the exception stored by the last failed signing; it is null if the last signing
	 * succeeded or none has failed.
	 */
	public java.lang.Exception imzalamaIslemindekiHatayiAl()
	{
		return this.imzalamaException;
	}
	
	/**
	 * E-fatura icin imzalayici metod
	 * @param tbsDoc
	 * 			Imzalanacak bilgileri barindiran e-fatura
	 * @param sertifikaId
	 * 			Akilli kartin imzalamada kullanilacak sertifikasinin KeyID degeri
	 * @return org.w3c.dom.Document
	 * 		Eger basariliysa imzalanmis e-faturayi dom document seklinde döner, basarisiz ise null döner
	 */
	private org.w3c.dom.Document formEnvelopedFatura(org.w3c.dom.Document tbsDoc, byte[] sertifikaId, com.pelnovia.api.hsm.LunaImzaIslemNesnesi liin, com.pelnovia.api.hsm.HsmImzaIslemNesnesi hiin)
	{
		try 
		{
			// SHA-256 digest and RSA-SHA256 signature are the defaults, and they stay in force
			// when the OID read below matches none of the five branches.
			java.lang.String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
			java.lang.String signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

			// All Ids of this signature derive from the text of the first cbc:URI element. Without
			// one, the method returns null without setting imzalamaException.
			org.w3c.dom.NodeList nlCBCURI = tbsDoc.getElementsByTagNameNS("urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2", "URI");
			
			if (nlCBCURI.getLength() == 0)
				return null;
			
			// Reads the text of the element's first child. An empty cbc:URI makes getFirstChild
			// return null and the call throws, which the catch below records.
			String signatureIdStartingWithDash = nlCBCURI.item(0).getFirstChild().getTextContent();
			// gibId is the text from index 11 to the end; a 15-character text gives its last 4
			// characters, and an 11-character text gives an empty string. A shorter text throws
			// StringIndexOutOfBoundsException. gibId suffixes the document Reference,
			// SignedProperties and Object Ids.
			java.lang.String gibId = signatureIdStartingWithDash.substring(11, signatureIdStartingWithDash.length());

			// The OID is read from this object on every path, Luna and HSM included. It also
			// drives HashFabrikasi for the certificate digest below, so CertDigest and
			// DigestMethod follow the same algorithm.
			java.lang.String imzaHashAlgoritmasi = this.imzaOzetAlgoritmasiOku();

			// 1.3.14.3.2.26 is SHA-1, 2.16.840.1.101.3.4.2.4 is SHA-224, .2.2 is SHA-384, .2.3 is
			// SHA-512 and 1.0.10118.3.0.55 is Whirlpool. Each branch sets the matching digest and
			// RSA signature URIs.
			if (imzaHashAlgoritmasi.equals("1.3.14.3.2.26"))
			{
				digestMethodURI = "http://www.w3.org/2000/09/xmldsig#sha1";
				signMethodURI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.4"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha224";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.2"))
			{ 
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.3"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha512";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
			}
			else if (imzaHashAlgoritmasi.equals("1.0.10118.3.0.55"))
			{
				digestMethodURI = "";
				signMethodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
			}
			
			// Create a DOM XMLSignatureFactory that will be used to
			// generate the enveloped signature
			
			String providerName = System.getProperty("jsr105Provider", "com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");
			// The provider class name comes from the jsr105Provider system property, defaulting to
			// the package's XMLDSigRI, and is created by reflection. A missing class, or one that
			// is not a Provider, throws and the method returns null.
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (java.security.Provider)Class.forName(providerName).newInstance());
			
			// Create a Reference to the enveloped document (in this case,
			// you are signing the whole document, so a URI of "" signifies
			// that, and also specify the selected digest algorithm and
			// the ENVELOPED Transform.
			Reference ref = fac.newReference
			("", fac.newDigestMethod(digestMethodURI, null),
					java.util.Collections.singletonList
					(fac.newTransform
							("http://www.w3.org/2000/09/xmldsig#enveloped-signature",
									(TransformParameterSpec) null)),
									null, "Ref-Document-"+gibId);
			
			// SigningTime is the current time from a new GregorianCalendar, written by toXMLFormat
			// in xsd:dateTime form with the zone offset.
			DatatypeFactory dtfac = DatatypeFactoryImpl.newInstance();
			XMLGregorianCalendar xmlgc = dtfac.newXMLGregorianCalendar(new java.util.GregorianCalendar());
			
			org.w3c.dom.Node ndSignTimeText = tbsDoc.createTextNode(xmlgc.toXMLFormat()); // For SigningTime Element
			org.w3c.dom.Node ndSigningTime = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningTime");
			ndSigningTime.appendChild(ndSignTimeText);
			
			Certificate karttakiSertifika = null;
			
			// The certificate source follows the same precedence as the signer below: a Luna
			// object wins, then an HSM object, then this object's verified card certificate. If
			// both liin and hiin are given, liin is used for both the certificate and the signing.
			if (liin == null)
			{
				if (hiin == null) {
					karttakiSertifika = this.dogrulananSertifikayiOku();
				}
				else {
					karttakiSertifika = hiin.dogrulananSertifikayiOku();
				}
			}
			else
			{
				byte[] signerCertBytes = liin.imzalamadaKullanilacakSertifikayiAl();
				// A new Certificate is filled from the DER bytes the Luna object returns. Decoding
				// errors throw into the catch.
				karttakiSertifika = new Certificate("hsmSertifika");
				karttakiSertifika.decode(signerCertBytes);
			}
			
			org.w3c.dom.Element ndDigestMethod = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
			// The Algorithm written here is the same digestMethodURI used by both References, so
			// the certificate digest and the document digests name one algorithm.
			ndDigestMethod.setAttribute("Algorithm", digestMethodURI);
			
			
			// Hashes the DER encoding of the signing certificate with the OID's algorithm. The
			// result is Base64 text for ds:DigestValue.
			byte[] certHashBytes = HashFabrikasi.hashAl(karttakiSertifika.getEncoded(), imzaHashAlgoritmasi);

			Base64 b64 = new Base64();
			java.lang.String certB64Str = b64.encodeToString(certHashBytes, false);
			
			org.w3c.dom.Node ndDigestValueText = tbsDoc.createTextNode(certB64Str); // For DigestValue of Certificate
			org.w3c.dom.Node ndDigestValue = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
			ndDigestValue.appendChild(ndDigestValueText);
			
			org.w3c.dom.Element ndCertDigest = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:CertDigest");
			ndCertDigest.appendChild(ndDigestMethod);
			ndCertDigest.appendChild(ndDigestValue);
			
			// The issuer name is taken in its LDAP string form from the certificate's
			// tbsCertificate.
			org.w3c.dom.Node ndIssuerNameText = tbsDoc.createTextNode(karttakiSertifika.gettbsCertificate().getissuer().getLDAPStringRepresentation()); // For ds:X509IssuerName of Certificate Element
			org.w3c.dom.Element ndX509IssuerName = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509IssuerName");
			ndX509IssuerName.appendChild(ndIssuerNameText); 
			
			// The serial number is written in decimal, as BigInteger.toString gives it; a serial
			// of 0x1F becomes 31.
			org.w3c.dom.Node ndSerialNoText = tbsDoc.createTextNode(((java.math.BigInteger)karttakiSertifika.gettbsCertificate().getserialNumber().getValue()).toString()); // For ds:X509SerialNumber of Certificate Element
			org.w3c.dom.Element ndX509SerialNumber = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");
			ndX509SerialNumber.appendChild(ndSerialNoText); 
			
			org.w3c.dom.Element ndIssuerSerial = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#","xades:IssuerSerial");
			ndIssuerSerial.appendChild(ndX509IssuerName);
			ndIssuerSerial.appendChild(ndX509SerialNumber);

			org.w3c.dom.Element ndCert = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:Cert");
			// Inside xades:Cert, CertDigest comes before IssuerSerial; the append order fixes the
			// element order in the signed bytes.
			ndCert.appendChild(ndCertDigest);
			ndCert.appendChild(ndIssuerSerial);
			
			org.w3c.dom.Element ndSigningCertificate = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningCertificate");
			ndSigningCertificate.appendChild(ndCert);
			
			org.w3c.dom.Element dof = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:DataObjectFormat");
			// ObjectReference points at the document Reference's Id, so it reads "#Ref-Document-"
			// followed by gibId; with MimeType it declares the signed data as text/xml.
			dof.setAttribute("ObjectReference", "#" + ref.getId());
			
			org.w3c.dom.Element mt = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:MimeType");
			org.w3c.dom.Node mtNode = tbsDoc.createTextNode("text/xml");
			mt.appendChild(mtNode);
			dof.appendChild(mt);
			
			org.w3c.dom.Element ndSignedSignatureProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedSignatureProperties");
			// SigningTime comes before SigningCertificate. Moving either changes the
			// SignedProperties digest.
			ndSignedSignatureProperties.appendChild(ndSigningTime);
			ndSignedSignatureProperties.appendChild(ndSigningCertificate);
			
			org.w3c.dom.Element ndSignedDataObjectProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedDataObjectProperties");
			ndSignedDataObjectProperties.appendChild(dof);
			
			org.w3c.dom.Element ndSignedProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedProperties");
			// The Id "SignedProperties_" plus gibId must match ref2's URI below character for
			// character, or that reference cannot be resolved.
			ndSignedProperties.setAttribute("Id", "SignedProperties".concat("_").concat(gibId));
			ndSignedProperties.appendChild(ndSignedSignatureProperties);
			if (ndSignedDataObjectProperties != null)
				ndSignedProperties.appendChild(ndSignedDataObjectProperties);

			// Registers the Id with the Apache resolver, so the #SignedProperties reference can be
			// looked up by that Id while signing.
			org.apache.xml.security.utils.IdResolver.registerElementById(ndSignedProperties, ndSignedProperties.getAttributeNode("Id"));
			
			System.out.println("signatureIdStartingWithDash = " + signatureIdStartingWithDash);
			// The signature Id is the same text minus only its first character. It is the
			// ds:Signature Id, and the QualifyingProperties Target is "#" plus it, so the two must
			// stay linked.
			java.lang.String signatureId = signatureIdStartingWithDash.substring(1, signatureIdStartingWithDash.length());
			
			org.w3c.dom.Element ndQualifyingProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:QualifyingProperties");
			// Target is "#" plus signatureId, which is also passed as the ds:Signature Id, linking
			// the properties to their signature.
			ndQualifyingProperties.setAttribute("Target", "#" + signatureId);
			ndQualifyingProperties.appendChild(ndSignedProperties);
			
			org.w3c.dom.Element ndObject = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
			ndObject.appendChild(ndQualifyingProperties);
			
			// The Type marks this Reference as pointing at XAdES SignedProperties. No transforms
			// are applied, so the element is digested as canonicalized.
			Reference ref2 = fac.newReference
			("#"+"SignedProperties".concat("_").concat(gibId),
					fac.newDigestMethod(digestMethodURI, null), null,
					"http://uri.etsi.org/01903#SignedProperties", null);
			// Create the SignedInfo
			java.util.List<Reference> refList = new java.util.ArrayList<Reference>();
			// The SignedProperties reference is listed before the whole-document reference. The
			// list order fixes the ds:Reference order inside SignedInfo and therefore the bytes
			// that are signed.
			refList.add(ref2);
			refList.add(ref);
			// SignedInfo is canonicalized with inclusive C14N with comments before it is signed.
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod
					("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
							(C14NMethodParameterSpec) null),
							fac.newSignatureMethod(signMethodURI, null), refList);
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The same DER bytes are parsed again by the JCA X.509 factory, because X509Data takes
			// a java.security.cert.X509Certificate rather than the package's Certificate.
			java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) cf.generateCertificate(new java.io.ByteArrayInputStream(karttakiSertifika.getEncoded()));
			
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			java.util.List x509Content = new java.util.ArrayList();
			x509Content.add(cert);
			X509Data xd = kif.newX509Data(x509Content);
			// KeyInfo carries one X509Data holding only the signing certificate.
			KeyInfo ki = kif.newKeyInfo(java.util.Collections.singletonList(xd));

			// The signature is placed in the first UBL ExtensionContent. With none, the method
			// prints a message and returns null, and imzalamaException is not set.
			org.w3c.dom.NodeList nlExtContent = tbsDoc.getElementsByTagNameNS("urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2", "ExtensionContent");
			
			if (nlExtContent.getLength() == 0)
			{
				System.out.println("Extension Content not found");
				return null;
			}
			
			EmptyRSAPrivateKey emptyKey = new EmptyRSAPrivateKey();
			// DOMSignContext appends the ds:Signature as the last child of that ExtensionContent.
			// The key given is an EmptyRSAPrivateKey; the real signer is set on the
			// DOMXMLSignature below.
			DOMSignContext dsc = new DOMSignContext(emptyKey, nlExtContent.item(0));
			// These prefixes make the factory-written elements use ds and xades, the same prefixes
			// as the hand-built XAdES nodes.
			dsc.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", "ds");
			dsc.putNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades");
			
			
			DOMStructure qualifPropStruct = new DOMStructure(ndQualifyingProperties);
			java.util.List<DOMStructure> xmlObj = new java.util.ArrayList<DOMStructure>();
			xmlObj.add(qualifPropStruct);
			// Wraps the hand-built QualifyingProperties as a ds:Object with Id QualifyingInfos_
			// plus gibId, which places SignedProperties inside the signature where ref2 looks for
			// it.
			XMLObject qualPropObject = fac.newXMLObject(xmlObj, "QualifyingInfos".concat("_").concat(gibId), null, null);
			java.util.List qualPropObjects = java.util.Collections.singletonList(qualPropObject);
			
			// The SignatureValue Id suffix is the current time in milliseconds as decimal digits.
			java.lang.String signatureValueID = java.lang.Long.toString(new java.util.Date().getTime());
			
			// The ds:Signature Id is signatureId, matching QualifyingProperties' Target. Its
			// KeyInfo and the single Object are fixed here.
			XMLSignature signature = fac.newXMLSignature(si, ki, qualPropObjects, signatureId, "SignatureValue_" + signatureValueID);
			
			// sign is called only when the factory returned a DOMXMLSignature, the type that has
			// the setters for the card key id, slot index, Luna object and HSM object.
			if (signature instanceof DOMXMLSignature) {
				// The signer precedence matches the certificate choice above: Luna, then HSM, then
				// the card key id with this object's slot index.
				if (liin != null)
					((DOMXMLSignature)signature).setLunaImzaIslemNesnesi(liin);
				else
					if (hiin != null)
						((DOMXMLSignature)signature).setHsmImzaIslemNesnesi(hiin);
					else {
						((DOMXMLSignature)signature).setAkilliKartKeyId(sertifikaId);
						((DOMXMLSignature)signature).setSlotIndex(this.slotIndeks);
						
					}
				// sign digests both references, signs SignedInfo and writes the ds:Signature into
				// tbsDoc, which is why the same document object is returned.
				signature.sign(dsc);
			}
			return tbsDoc;
		} 
		catch (java.lang.Exception exc) 
		{
			exc.printStackTrace();
			// The exception is kept so the public caller can return null and still expose the
			// cause.
			this.imzalamaException = exc;
		}
		return null;
	}
	
	/**
	 * E-basvuru formu imzalamak için kullanilir.
	 * @param tbsDoc
	 * 			Imzalanacak bilgileri barindiran e-basvuru formu
	 * @param sertifikaId
	 * 			Akilli kartin imzalamada kullanilacak sertifikasinin KeyID degeri
	 * @return org.w3c.dom.Document
	 * 		Eger basariliysa imzalanmis e-basvuru formunu dom document seklinde döner, basarisiz ise null döner
	 */
	private org.w3c.dom.Document formEnvelopedUserAccount(org.w3c.dom.Document tbsDoc, byte[] sertifikaId, com.pelnovia.api.hsm.LunaImzaIslemNesnesi liin, com.pelnovia.api.hsm.HsmImzaIslemNesnesi hiin)
	{
		try {
			// The same SHA-256 and RSA-SHA256 defaults as the invoice builder apply until an OID
			// branch overrides them.
			java.lang.String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
			java.lang.String signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
			
			// distinguisherId is the current time in milliseconds as decimal text. It takes
			// gibId's place in every Id, so two signings in the same millisecond produce equal
			// Ids.
			java.lang.String distinguisherId = java.lang.Long.toString(new java.util.Date().getTime());
			
			java.lang.String imzaHashAlgoritmasi = this.imzaOzetAlgoritmasiOku();
			// The OID-to-URI mapping is identical to the invoice builder's. An OID outside the
			// five listed keeps SHA-256.
			if (imzaHashAlgoritmasi.equals("1.3.14.3.2.26"))
			{		
				digestMethodURI = "http://www.w3.org/2000/09/xmldsig#sha1";
				signMethodURI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.4")) {
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha224";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.2")) {
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.3")) {
				digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha512";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
			}
			else if (imzaHashAlgoritmasi.equals("1.0.10118.3.0.55")) {
				digestMethodURI = "";
				signMethodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
			}

			// Create a DOM XMLSignatureFactory that will be used to
			// generate the enveloped signature
			
			String providerName = System.getProperty("jsr105Provider", "com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");
			// The same reflective provider lookup. A wrong jsr105Provider value ends in the catch
			// below.
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (java.security.Provider)Class.forName(providerName).newInstance());
			
			// Create a Reference to the enveloped document (in this case,
			// you are signing the whole document, so a URI of "" signifies
			// that, and also specify the selected digest algorithm and
			// the ENVELOPED Transform.
			Reference ref = fac.newReference
			("", fac.newDigestMethod(digestMethodURI, null),
					java.util.Collections.singletonList
					(fac.newTransform
							("http://www.w3.org/2000/09/xmldsig#enveloped-signature",
									(TransformParameterSpec) null)),
									null, "Ref-Document-0"+"_"+distinguisherId);
			
			// The signing time is taken when this line runs, slightly after distinguisherId was
			// computed.
			DatatypeFactory dtfac = DatatypeFactoryImpl.newInstance();
			XMLGregorianCalendar xmlgc = dtfac.newXMLGregorianCalendar(new java.util.GregorianCalendar());

			org.w3c.dom.Node ndSignTimeText = tbsDoc.createTextNode(xmlgc.toXMLFormat()); // For SigningTime Element
			org.w3c.dom.Node ndSigningTime = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningTime");
			ndSigningTime.appendChild(ndSignTimeText);
			
			Certificate karttakiSertifika = null;
			
			// A Luna object takes precedence, then an HSM object, then the card certificate of
			// this object.
			if (liin == null)
			{
				if (hiin == null) {
					karttakiSertifika = this.dogrulananSertifikayiOku();
				}
				else {
					karttakiSertifika = hiin.dogrulananSertifikayiOku();
				}
			}
			else
			{
				byte[] signerCertBytes = liin.imzalamadaKullanilacakSertifikayiAl();
				karttakiSertifika = new Certificate("hsmSertifika");
				karttakiSertifika.decode(signerCertBytes);
			}			
			
			org.w3c.dom.Element ndDigestMethod = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
			ndDigestMethod.setAttribute("Algorithm", digestMethodURI);

			// The certificate digest again uses the OID read from this object, whichever signer is
			// in use.
			byte[] certHashBytes = HashFabrikasi.hashAl(karttakiSertifika.getEncoded(), imzaHashAlgoritmasi);
			
			Base64 b64 = new Base64();
			java.lang.String certB64Str = b64.encodeToString(certHashBytes, false);
			
			org.w3c.dom.Node ndDigestValueText = tbsDoc.createTextNode(certB64Str); // For DigestValue of Certificate
			org.w3c.dom.Node ndDigestValue = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
			ndDigestValue.appendChild(ndDigestValueText);
			
			org.w3c.dom.Element ndCertDigest = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:CertDigest");
			ndCertDigest.appendChild(ndDigestMethod);
			ndCertDigest.appendChild(ndDigestValue);
			
			org.w3c.dom.Node ndIssuerNameText = tbsDoc.createTextNode(karttakiSertifika.gettbsCertificate().getissuer().getLDAPStringRepresentation()); // For ds:X509IssuerName of Certificate Element
			org.w3c.dom.Element ndX509IssuerName = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509IssuerName");
			ndX509IssuerName.appendChild(ndIssuerNameText); 
			
			// The serial number is written in decimal; for example, 0x0100 is written as 256.
			org.w3c.dom.Node ndSerialNoText = tbsDoc.createTextNode(((java.math.BigInteger)karttakiSertifika.gettbsCertificate().getserialNumber().getValue()).toString()); // For ds:X509SerialNumber of Certificate Element
			org.w3c.dom.Element ndX509SerialNumber = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");
			ndX509SerialNumber.appendChild(ndSerialNoText); 
			
			org.w3c.dom.Element ndIssuerSerial = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#","xades:IssuerSerial");
			ndIssuerSerial.appendChild(ndX509IssuerName);
			ndIssuerSerial.appendChild(ndX509SerialNumber);

			org.w3c.dom.Element ndCert = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:Cert");
			ndCert.appendChild(ndCertDigest);
			ndCert.appendChild(ndIssuerSerial);
			
			org.w3c.dom.Element ndSigningCertificate = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningCertificate");
			ndSigningCertificate.appendChild(ndCert);
			
			org.w3c.dom.Element ndSignedSignatureProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedSignatureProperties");
			ndSignedSignatureProperties.appendChild(ndSigningTime);
			ndSignedSignatureProperties.appendChild(ndSigningCertificate);
			
			// Unlike the invoice builder, SignedProperties holds only SignedSignatureProperties,
			// with no DataObjectFormat.
			org.w3c.dom.Element ndSignedProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedProperties");
			ndSignedProperties.setAttribute("Id", "SignedProperties".concat("_").concat(distinguisherId));
			ndSignedProperties.appendChild(ndSignedSignatureProperties);

			org.apache.xml.security.utils.IdResolver.registerElementById(ndSignedProperties, ndSignedProperties.getAttributeNode("Id"));

			// Both Ids derive from distinguisherId; 1234 would give Signature_1234 and
			// SignatureValue_1234.
			java.lang.String signatureId = "Signature_" + distinguisherId;
			java.lang.String signatureValueId = "SignatureValue_" + distinguisherId;
			
			org.w3c.dom.Element ndQualifyingProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:QualifyingProperties");
			ndQualifyingProperties.setAttribute("Target", signatureId);
			ndQualifyingProperties.appendChild(ndSignedProperties);
			
			org.w3c.dom.Element ndObject = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
			ndObject.appendChild(ndQualifyingProperties);
			
			// The URI "#SignedProperties_" plus distinguisherId must equal the Id set a few lines
			// above.
			Reference ref2 = fac.newReference
			("#"+"SignedProperties".concat("_").concat(distinguisherId),
					fac.newDigestMethod(digestMethodURI, null), null,
					"http://uri.etsi.org/01903#SignedProperties", null);
			
			// Create the SignedInfo
			java.util.List<Reference> refList = new java.util.ArrayList<Reference>();
			// As in the invoice builder, the SignedProperties reference comes first and the
			// whole-document reference second.
			refList.add(ref2);
			refList.add(ref);
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod
					("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
							(C14NMethodParameterSpec) null),
							fac.newSignatureMethod(signMethodURI, null), refList);
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) cf.generateCertificate(new java.io.ByteArrayInputStream(karttakiSertifika.getEncoded()));
			
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			java.util.List x509Content = new java.util.ArrayList();
			x509Content.add(cert);
			X509Data xd = kif.newX509Data(x509Content);
			KeyInfo ki = kif.newKeyInfo(java.util.Collections.singletonList(xd));

			// The signature goes into the first oa:Signature element in the OAGIS 9 namespace.
			// Without one, the method returns null without recording an exception.
			org.w3c.dom.NodeList nlOASignature = tbsDoc.getElementsByTagNameNS("http://www.openapplications.org/oagis/9", "Signature");
			
			if (nlOASignature.getLength() == 0)
			{
				System.out.println("OA Signature not found");
				return null;
			}
			
			EmptyRSAPrivateKey emptyKey = new EmptyRSAPrivateKey();			
			// The ds:Signature becomes the last child of that oa:Signature.
			DOMSignContext dsc = new DOMSignContext(emptyKey, nlOASignature.item(0));
			dsc.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", "ds");
			dsc.putNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades");

			DOMStructure qualifPropStruct = new DOMStructure(ndQualifyingProperties);
			java.util.List<DOMStructure> xmlObj = new java.util.ArrayList<DOMStructure>();
			xmlObj.add(qualifPropStruct);
			XMLObject qualPropObject = fac.newXMLObject(xmlObj, "QualifyingInfos".concat("_").concat(distinguisherId), null, null);
			java.util.List qualPropObjects = java.util.Collections.singletonList(qualPropObject);
			
			// The ds:Signature Id and SignatureValue Id are set explicitly here. A later
			// counter-signature references this SignatureValue by its Id.
			XMLSignature signature = fac.newXMLSignature(si, ki, qualPropObjects, signatureId, signatureValueId);
			
			if (signature instanceof DOMXMLSignature) {
				if (liin != null)
					((DOMXMLSignature)signature).setLunaImzaIslemNesnesi(liin);
				else
					if (hiin != null)
						((DOMXMLSignature)signature).setHsmImzaIslemNesnesi(hiin);
					else {
						((DOMXMLSignature)signature).setAkilliKartKeyId(sertifikaId);
						((DOMXMLSignature)signature).setSlotIndex(this.slotIndeks);
						
					}
				// After sign, tbsDoc holds the new signature, and the caller serializes it.
				signature.sign(dsc);
			}
			return tbsDoc;
		} catch (java.lang.Exception exc) {
			exc.printStackTrace();
			this.imzalamaException = exc;
		}
		return null;
	}
	
	/**
	 * E-basvuru formu (OA Signature) icin ikinci imzayi, mevcut imzanin XAdES CounterSignature kismina ekleyerek atan metod
	 * @param tbsDoc
	 * 			Imzalanacak bilgileri barindiran e-basvuru formu
	 * @param sertifikaId
	 * 			Akilli kartin imzalamada kullanilacak sertifikasinin KeyID degeri
	 * @return org.w3c.dom.Document
	 * 		Eger basariliysa imzalanmis e-basvuru formunu dom document seklinde döner, basarisiz ise null döner
	 */
	private org.w3c.dom.Document serialSignEnvelopedUserAccount(org.w3c.dom.Document tbsDoc, byte[] sertifikaId, com.pelnovia.api.hsm.LunaImzaIslemNesnesi liin, com.pelnovia.api.hsm.HsmImzaIslemNesnesi hiin)
	{
		try
		{
			java.lang.String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
			java.lang.String signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
			
			// distinguisherId makes the counter-signature Ids unique per millisecond, independent
			// of the existing signature's Ids.
			java.lang.String distinguisherId = java.lang.Long.toString(new java.util.Date().getTime());
			
			java.lang.String imzaHashAlgoritmasi = this.imzaOzetAlgoritmasiOku();
			if (imzaHashAlgoritmasi.equals("1.3.14.3.2.26"))
			{		
				digestMethodURI = "http://www.w3.org/2000/09/xmldsig#sha1";
				signMethodURI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.4"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha224";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.2"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.3"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha512";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
			}
			else if (imzaHashAlgoritmasi.equals("1.0.10118.3.0.55"))
			{
				digestMethodURI = "";
				signMethodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
			}

			// Create a DOM XMLSignatureFactory that will be used to
			// generate the enveloped signature
			
			String providerName = System.getProperty("jsr105Provider", "com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");
			// The provider comes from the same jsr105Provider property as in the other builders.
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (java.security.Provider)Class.forName(providerName).newInstance());

			org.w3c.dom.NodeList nlOASignature = tbsDoc.getElementsByTagNameNS("http://www.openapplications.org/oagis/9", "Signature");
			
			if (nlOASignature.getLength() == 0)
			{
				System.out.println("OA Signature not found");
				return null;
			}
			
			// Only ds:Signature elements under the first oa:Signature are searched, and the first
			// in document order is counter-signed.
			org.w3c.dom.NodeList nlDSSignature = ((org.w3c.dom.Element)nlOASignature.item(0)).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			
			// No ds:Signature means there is nothing to counter-sign, so the method returns null
			// without recording an exception.
			if (nlDSSignature.getLength() == 0)
			{
				System.out.println("DS Signature not found");
				return null;
			}
			
			org.w3c.dom.Element existingSignatureElem = (org.w3c.dom.Element)nlDSSignature.item(0);

			DatatypeFactory dtfac = DatatypeFactoryImpl.newInstance();
			XMLGregorianCalendar xmlgc = dtfac.newXMLGregorianCalendar(new java.util.GregorianCalendar());

			org.w3c.dom.Node ndSignTimeText = tbsDoc.createTextNode(xmlgc.toXMLFormat()); // For SigningTime Element
			org.w3c.dom.Node ndSigningTime = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningTime");
			ndSigningTime.appendChild(ndSignTimeText);
			
			Certificate karttakiSertifika = null;
			
			// The counter-signer's certificate follows the usual Luna, then HSM, then card
			// precedence.
			if (liin == null)
			{
				if (hiin == null) {
					karttakiSertifika = this.dogrulananSertifikayiOku();
				}
				else {
					karttakiSertifika = hiin.dogrulananSertifikayiOku();
				}
			}
			else
			{
				byte[] signerCertBytes = liin.imzalamadaKullanilacakSertifikayiAl();
				karttakiSertifika = new Certificate("hsmSertifika");
				karttakiSertifika.decode(signerCertBytes);
			}
			
			org.w3c.dom.Element ndDigestMethod = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
			ndDigestMethod.setAttribute("Algorithm", digestMethodURI);
			byte[] certHashBytes = HashFabrikasi.hashAl(karttakiSertifika.getEncoded(), imzaHashAlgoritmasi);
			Base64 b64 = new Base64();
			java.lang.String certB64Str = b64.encodeToString(certHashBytes, false);
			
			org.w3c.dom.Node ndDigestValueText = tbsDoc.createTextNode(certB64Str); // For DigestValue of Certificate
			org.w3c.dom.Node ndDigestValue = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
			ndDigestValue.appendChild(ndDigestValueText);
			
			org.w3c.dom.Element ndCertDigest = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:CertDigest");
			ndCertDigest.appendChild(ndDigestMethod);
			ndCertDigest.appendChild(ndDigestValue);

			org.w3c.dom.Node ndIssuerNameText = tbsDoc.createTextNode(karttakiSertifika.gettbsCertificate().getissuer().getLDAPStringRepresentation()); // For ds:X509IssuerName of Certificate Element
			org.w3c.dom.Element ndX509IssuerName = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509IssuerName");
			ndX509IssuerName.appendChild(ndIssuerNameText); 
			
			org.w3c.dom.Node ndSerialNoText = tbsDoc.createTextNode(((java.math.BigInteger)karttakiSertifika.gettbsCertificate().getserialNumber().getValue()).toString()); // For ds:X509SerialNumber of Certificate Element
			org.w3c.dom.Element ndX509SerialNumber = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");
			ndX509SerialNumber.appendChild(ndSerialNoText); 
				   
			org.w3c.dom.Element ndIssuerSerial = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#","xades:IssuerSerial");
			ndIssuerSerial.appendChild(ndX509IssuerName);
			ndIssuerSerial.appendChild(ndX509SerialNumber);

			org.w3c.dom.Element ndCert = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:Cert");
			ndCert.appendChild(ndCertDigest);
			ndCert.appendChild(ndIssuerSerial);
			
			org.w3c.dom.Element ndSigningCertificate = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningCertificate");
			ndSigningCertificate.appendChild(ndCert);
			
			org.w3c.dom.Element ndSignedSignatureProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedSignatureProperties");
			ndSignedSignatureProperties.appendChild(ndSigningTime);
			ndSignedSignatureProperties.appendChild(ndSigningCertificate);
			
			// Ids start with CounterSignedProperties_ and CounterSignature_, so they differ from
			// those of a first signature made by formEnvelopedUserAccount.
			java.lang.String counterSignaturePropertiesId = "CounterSignedProperties".concat("_").concat(distinguisherId);
			
			org.w3c.dom.Element ndSignedProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedProperties");
			ndSignedProperties.setAttribute("Id", counterSignaturePropertiesId);
			ndSignedProperties.appendChild(ndSignedSignatureProperties);

			org.apache.xml.security.utils.IdResolver.registerElementById(ndSignedProperties, ndSignedProperties.getAttributeNode("Id"));
			
			java.lang.String signatureId = "CounterSignature_" + distinguisherId;
			java.lang.String signatureValueId = "CounterSignatureValue_" + distinguisherId;
			
			org.w3c.dom.Element ndQualifyingProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:QualifyingProperties");
			// Target names the new counter-signature's own Id, not the signature being
			// counter-signed.
			ndQualifyingProperties.setAttribute("Target", signatureId);
			ndQualifyingProperties.appendChild(ndSignedProperties);

			org.w3c.dom.Element ndObject = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
			ndObject.appendChild(ndQualifyingProperties);
			
			// The first SignatureValue under the existing signature is the one that gets
			// counter-signed; it is null when there is none.
			org.w3c.dom.Element existingSigValElem = (org.w3c.dom.Element)existingSignatureElem.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0);
			
			if (existingSigValElem == null)
			{
				System.out.println("Existing Signature Value not found");
				return null;
			}
			
			// Create the SignedInfo
			java.util.List<Reference> refList = new java.util.ArrayList<Reference>();

			// ref1 digests the existing SignatureValue element, found by its Id and canonicalized
			// with comments; this binds the new signature to the earlier one. If that element has
			// no Id, getAttribute returns an empty string and the URI is just "#".
			Reference ref1 = fac.newReference
			("#"+existingSigValElem.getAttribute("Id"),
					fac.newDigestMethod(digestMethodURI, null),
					java.util.Collections.singletonList
					(fac.newTransform
							("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
									(TransformParameterSpec) null)),
									null, null);
			
			Reference ref2 = fac.newReference
			("#"+counterSignaturePropertiesId,
					fac.newDigestMethod(digestMethodURI, null), null,
					"http://uri.etsi.org/01903#SignedProperties", null);
			
			// The order here is the existing SignatureValue first, then SignedProperties, the
			// reverse of the first-signature builders.
			refList.add(ref1);
			refList.add(ref2);

			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod
					("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
							(C14NMethodParameterSpec) null),
							fac.newSignatureMethod(signMethodURI, null), refList);
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) cf.generateCertificate(new java.io.ByteArrayInputStream(karttakiSertifika.getEncoded()));
			
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			java.util.List x509Content = new java.util.ArrayList();
			x509Content.add(cert);
			X509Data xd = kif.newX509Data(x509Content);
			KeyInfo ki = kif.newKeyInfo(java.util.Collections.singletonList(xd));

			// The CounterSignature element is created detached. The branches below insert it into
			// the existing signature before it is used as the sign parent.
			org.w3c.dom.Element counterSignature = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:CounterSignature");

			// All three lists search every descendant of the existing signature, so elements
			// inside an earlier nested counter-signature can match too. item(0) is the first one
			// in document order.
			org.w3c.dom.NodeList qpnl = existingSignatureElem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			org.w3c.dom.NodeList upelementl = existingSignatureElem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties");
			org.w3c.dom.NodeList uspropertiesl = existingSignatureElem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties");

			if (qpnl.getLength() > 0)
			{
				// With no UnsignedProperties, a new UnsignedProperties holding
				// UnsignedSignatureProperties and the CounterSignature is appended to the first
				// QualifyingProperties.
				if (upelementl.getLength() == 0)
				{
					org.w3c.dom.Element UPElement = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:UnsignedProperties");
					org.w3c.dom.Element USProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:UnsignedSignatureProperties");
					USProperties.appendChild(counterSignature); // CounterSignature
					UPElement.appendChild(USProperties);
					qpnl.item(0).appendChild(UPElement);
				}
				else
				{
					org.w3c.dom.Node UPElement = upelementl.item(0);
					// If UnsignedProperties exists without UnsignedSignatureProperties, a new
					// UnsignedSignatureProperties holding the CounterSignature is added to it.
					if (uspropertiesl.getLength() == 0) // There is no USProperties Value
					{
						org.w3c.dom.Element USProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:UnsignedSignatureProperties");
						USProperties.appendChild(counterSignature); //CounterSignature
						UPElement.appendChild(USProperties);
						// UPElement already has a parent, so appending it moves it to the last
						// child position of the first QualifyingProperties. DOM removes a node
						// from its old parent before inserting it.
						qpnl.item(0).appendChild(UPElement);
					}
					else
					{
						// CounterSignature ilk UnsignedSignatureProperties elemanina eklenir
						org.w3c.dom.Node USProperties = uspropertiesl.item(0);
						// Otherwise the CounterSignature is appended after any earlier
						// counter-signatures in that element.
						USProperties.appendChild(counterSignature); // CounterSignature
					}
				}
			}
			else
			{
				// An existing signature without QualifyingProperties gives no place for the
				// CounterSignature. The method returns null, and the detached element is dropped.
				System.out.println("Qualifying Properties of Existing Signature not found");
				return null;
			}
			
			EmptyRSAPrivateKey emptyKey = new EmptyRSAPrivateKey();			
			// The new ds:Signature is appended inside xades:CounterSignature, which by now sits in
			// the existing signature's unsigned properties.
			DOMSignContext dsc = new DOMSignContext(emptyKey, counterSignature);
			dsc.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", "ds");
			dsc.putNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades");
			
			DOMStructure qualifPropStruct = new DOMStructure(ndQualifyingProperties);
			java.util.List<DOMStructure> xmlObj = new java.util.ArrayList<DOMStructure>();
			xmlObj.add(qualifPropStruct);
			XMLObject qualPropObject = fac.newXMLObject(xmlObj, "QualifyingInfos".concat("_").concat(distinguisherId), null, null);
			java.util.List qualPropObjects = java.util.Collections.singletonList(qualPropObject);
			
			XMLSignature signature = fac.newXMLSignature(si, ki, qualPropObjects, signatureId, signatureValueId);
			
			// Marks the existing SignatureValue's Id attribute as an XML ID for this context, so
			// ref1's "#Id" URI can be dereferenced during sign.
			dsc.setIdAttributeNS(existingSigValElem, null, "Id");
			
			// The card, HSM or Luna signer is attached exactly as in the other builders before
			// signing.
			if (signature instanceof DOMXMLSignature) {
				if (liin != null)
					((DOMXMLSignature)signature).setLunaImzaIslemNesnesi(liin);
				else
					if (hiin != null)
						((DOMXMLSignature)signature).setHsmImzaIslemNesnesi(hiin);
					else {
						((DOMXMLSignature)signature).setAkilliKartKeyId(sertifikaId);
						((DOMXMLSignature)signature).setSlotIndex(this.slotIndeks);
						
					}
				// sign writes the counter-signature under xades:CounterSignature. The enclosing
				// document is returned with both signatures.
				signature.sign(dsc);
			}
			// The returned document is the parsed one, modified in place.
			return tbsDoc;
		}
		catch (java.lang.Exception exc) 
		{
			exc.printStackTrace();
			this.imzalamaException = exc;
		}
		return null;
	}
	
	/**
	 * This Luna entry point checks no status, and on failure it only prints the trace.
	 * imzalamaException is neither set nor cleared here.
	 */
	public java.lang.String lunaHsmKullanarakXAdESSeriImzala(com.pelnovia.api.hsm.LunaImzaIslemNesnesi liin, byte[] imzalanacakXmlBytes) {
		
		try
		{
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzalanacakXmlBytes);
			org.w3c.dom.Document tbsDoc = db.parse(bais);
			
			// serialSignEnveloped counter-signs the last ds:Signature anywhere in the document,
			// not only one under an oa:Signature.
			org.w3c.dom.Document resultDoc = serialSignEnveloped(tbsDoc, null, liin, null);
			
			if (resultDoc == null)
				return null;
				
			return convertXMLToString(resultDoc);
		} 
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}
	
	public java.lang.String akilliKarttaXAdESSeriImzala(byte[] imzalanacakBasvuruXmlBytes, byte[] sertifikaId) 
	{	
		try
		{
			// The status gate on this object applies only to this card-signed entry point.
			if (this.durumBilgisiAl() != 5)
				return null;
			
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(imzalanacakBasvuruXmlBytes);
			org.w3c.dom.Document tbsDoc = db.parse(bais);
			
			// The card key id is the only signer input, so the certificate and slot index come
			// from this object.
			org.w3c.dom.Document resultDoc = serialSignEnveloped(tbsDoc, sertifikaId, null, null);
			
			if (resultDoc == null)
				return null;
				
			// A success does not clear imzalamaException, unlike the invoice and application entry
			// points.
			return convertXMLToString(resultDoc);
		} 
		catch (java.lang.Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}
	
	private Document serialSignEnveloped(org.w3c.dom.Document tbsDoc, byte[] sertifikaId, com.pelnovia.api.hsm.LunaImzaIslemNesnesi liin, com.pelnovia.api.hsm.HsmImzaIslemNesnesi hiin)
	{
		try
		{			
			java.lang.String digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha256";
			java.lang.String signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
			
			// As in the other builders, distinguisherId is the current time in milliseconds and
			// suffixes every Id the counter-signature adds.
			java.lang.String distinguisherId = java.lang.Long.toString(new java.util.Date().getTime());
			
			java.lang.String imzaHashAlgoritmasi = this.imzaOzetAlgoritmasiOku();
			if (imzaHashAlgoritmasi.equals("1.3.14.3.2.26"))
			{		
				digestMethodURI = "http://www.w3.org/2000/09/xmldsig#sha1";
				signMethodURI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.4"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha224";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.2"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
			}
			else if (imzaHashAlgoritmasi.equals("2.16.840.1.101.3.4.2.3"))
			{
				digestMethodURI = "http://www.w3.org/2001/04/xmlenc#sha512";
				signMethodURI = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
			}
			else if (imzaHashAlgoritmasi.equals("1.0.10118.3.0.55"))
			{
				digestMethodURI = "";
				signMethodURI = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
			}

			// Create a DOM XMLSignatureFactory that will be used to
			// generate the enveloped signature
			
			String providerName = System.getProperty("jsr105Provider", "com.pelnovia.xml.dsig.internal.dom.XMLDSigRI");
			// The same reflective provider creation as the other builders; a failure returns null
			// through the catch at the end.
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (java.security.Provider)Class.forName(providerName).newInstance());

			// The whole document is searched, so any XML with at least one ds:Signature that has
			// QualifyingProperties can be counter-signed.
			org.w3c.dom.NodeList nlDSSignature = tbsDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			
			if (nlDSSignature.getLength() == 0)
			{
				System.out.println("DS Signature not found");
				return null;
			}
			
			// Yeni imza, dokumandaki son imzaya karsi imza olarak eklenir
			org.w3c.dom.Element existingSignatureElem = (org.w3c.dom.Element)nlDSSignature.item(nlDSSignature.getLength() - 1);
			
			{
				// Worked case: signature S already holding counter-signature C gives [S, C] in
				// document order. The last item is C, so the new signature counter-signs C and
				// nests under C's own unsigned properties.
				DatatypeFactory dtfac = DatatypeFactoryImpl.newInstance();
				XMLGregorianCalendar xmlgc = dtfac.newXMLGregorianCalendar(new java.util.GregorianCalendar());

				org.w3c.dom.Node ndSignTimeText = tbsDoc.createTextNode(xmlgc.toXMLFormat()); // For SigningTime Element
				org.w3c.dom.Node ndSigningTime = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningTime");
				ndSigningTime.appendChild(ndSignTimeText);
				
				Certificate karttakiSertifika = null;
				
				// The certificate source precedence is Luna, then HSM, then the card certificate
				// read from this object.
				if (liin == null)
				{
					if (hiin == null) {
						karttakiSertifika = this.dogrulananSertifikayiOku();
					}
					else {
						karttakiSertifika = hiin.dogrulananSertifikayiOku();
					}
				}
				else
				{
					byte[] signerCertBytes = liin.imzalamadaKullanilacakSertifikayiAl();
					karttakiSertifika = new Certificate("hsmSertifika");
					karttakiSertifika.decode(signerCertBytes);
				}
				
				org.w3c.dom.Element ndDigestMethod = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
				ndDigestMethod.setAttribute("Algorithm", digestMethodURI);
				// The certificate digest uses the OID read from this object, hashed over the DER
				// encoding.
				byte[] certHashBytes = HashFabrikasi.hashAl(karttakiSertifika.getEncoded(), imzaHashAlgoritmasi);
				Base64 b64 = new Base64();
				java.lang.String certB64Str = b64.encodeToString(certHashBytes, false);
				
				org.w3c.dom.Node ndDigestValueText = tbsDoc.createTextNode(certB64Str); // For DigestValue of Certificate
				org.w3c.dom.Node ndDigestValue = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
				ndDigestValue.appendChild(ndDigestValueText);
				
				org.w3c.dom.Element ndCertDigest = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:CertDigest");
				ndCertDigest.appendChild(ndDigestMethod);
				ndCertDigest.appendChild(ndDigestValue);

				org.w3c.dom.Node ndIssuerNameText = tbsDoc.createTextNode(karttakiSertifika.gettbsCertificate().getissuer().getLDAPStringRepresentation()); // For ds:X509IssuerName of Certificate Element
				org.w3c.dom.Element ndX509IssuerName = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509IssuerName");
				ndX509IssuerName.appendChild(ndIssuerNameText); 
				
				org.w3c.dom.Node ndSerialNoText = tbsDoc.createTextNode(((java.math.BigInteger)karttakiSertifika.gettbsCertificate().getserialNumber().getValue()).toString()); // For ds:X509SerialNumber of Certificate Element
				org.w3c.dom.Element ndX509SerialNumber = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");
				ndX509SerialNumber.appendChild(ndSerialNoText); 
					   
				org.w3c.dom.Element ndIssuerSerial = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#","xades:IssuerSerial");
				ndIssuerSerial.appendChild(ndX509IssuerName);
				ndIssuerSerial.appendChild(ndX509SerialNumber);

				org.w3c.dom.Element ndCert = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:Cert");
				ndCert.appendChild(ndCertDigest);
				ndCert.appendChild(ndIssuerSerial);
				
				org.w3c.dom.Element ndSigningCertificate = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SigningCertificate");
				ndSigningCertificate.appendChild(ndCert);
				
				org.w3c.dom.Element ndSignedSignatureProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedSignatureProperties");
				ndSignedSignatureProperties.appendChild(ndSigningTime);
				ndSignedSignatureProperties.appendChild(ndSigningCertificate);
				
				java.lang.String counterSignaturePropertiesId = "CounterSignedProperties".concat("_").concat(distinguisherId);
				
				org.w3c.dom.Element ndSignedProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:SignedProperties");
				ndSignedProperties.setAttribute("Id", counterSignaturePropertiesId);
				ndSignedProperties.appendChild(ndSignedSignatureProperties);

				// The Apache resolver registration lets ref2 find SignedProperties by its Id.
				org.apache.xml.security.utils.IdResolver.registerElementById(ndSignedProperties, ndSignedProperties.getAttributeNode("Id"));
				
				java.lang.String signatureId = "CounterSignature_" + distinguisherId;
				java.lang.String signatureValueId = "CounterSignatureValue_" + distinguisherId;
				
				org.w3c.dom.Element ndQualifyingProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:QualifyingProperties");
				ndQualifyingProperties.setAttribute("Target", signatureId);
				ndQualifyingProperties.appendChild(ndSignedProperties);

				org.w3c.dom.Element ndObject = tbsDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
				ndObject.appendChild(ndQualifyingProperties);
				
				// Only the chosen signature's own first SignatureValue is taken, which for C in
				// the example above is C's.
				org.w3c.dom.Element existingSigValElem = (org.w3c.dom.Element)existingSignatureElem.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0);
				
				if (existingSigValElem == null)
				{
					System.out.println("Existing Signature Value not found");
					return null;
				}
				
				// Create the SignedInfo
				java.util.List<Reference> refList = new java.util.ArrayList<Reference>();

				// The existing SignatureValue is addressed by its Id attribute, which the context
				// marks as an ID before signing.
				Reference ref1 = fac.newReference
				("#"+existingSigValElem.getAttribute("Id"),
						fac.newDigestMethod(digestMethodURI, null),
						java.util.Collections.singletonList
						(fac.newTransform
								("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
										(TransformParameterSpec) null)),
										null, null);
				
				Reference ref2 = fac.newReference
				("#"+counterSignaturePropertiesId,
						fac.newDigestMethod(digestMethodURI, null), null,
						"http://uri.etsi.org/01903#SignedProperties", null);
				
				// Existing SignatureValue first, then the new SignedProperties, as in the
				// application-form counter-signature.
				refList.add(ref1);
				refList.add(ref2);
				SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod
						("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
								(C14NMethodParameterSpec) null),
								fac.newSignatureMethod(signMethodURI, null), refList);
				
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) cf.generateCertificate(new java.io.ByteArrayInputStream(karttakiSertifika.getEncoded()));
				
				KeyInfoFactory kif = fac.getKeyInfoFactory();
				java.util.List x509Content = new java.util.ArrayList();
				x509Content.add(cert);
				X509Data xd = kif.newX509Data(x509Content);
				KeyInfo ki = kif.newKeyInfo(java.util.Collections.singletonList(xd));

				org.w3c.dom.Element counterSignature = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:CounterSignature");

				// These searches are scoped to the chosen last signature, so for C they find only
				// C's properties.
				org.w3c.dom.NodeList qpnl = existingSignatureElem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
				org.w3c.dom.NodeList upelementl = existingSignatureElem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties");
				org.w3c.dom.NodeList uspropertiesl = existingSignatureElem.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties");

				if (qpnl.getLength() > 0)
				{
					// No UnsignedProperties: UnsignedProperties, UnsignedSignatureProperties and
					// CounterSignature are all created and added to the first
					// QualifyingProperties.
					if (upelementl.getLength() == 0)
					{
						org.w3c.dom.Element UPElement = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:UnsignedProperties");
						org.w3c.dom.Element USProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:UnsignedSignatureProperties");
						USProperties.appendChild(counterSignature); // CounterSignature
						UPElement.appendChild(USProperties);
						qpnl.item(0).appendChild(UPElement);
					}
					else
					{
						org.w3c.dom.Node UPElement = upelementl.item(0);
						if (uspropertiesl.getLength() == 0) // There is no USProperties Value
						{
							org.w3c.dom.Element USProperties = tbsDoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "xades:UnsignedSignatureProperties");
							USProperties.appendChild(counterSignature); //CounterSignature
							UPElement.appendChild(USProperties);
							// Re-appending the existing UnsignedProperties moves it to the last
							// child position of the first QualifyingProperties.
							qpnl.item(0).appendChild(UPElement);
						}
						else
						{
							// CounterSignature ilk UnsignedSignatureProperties elemanina eklenir
							org.w3c.dom.Node USProperties = uspropertiesl.item(0);
							// An existing UnsignedSignatureProperties receives the new
							// CounterSignature after its current children.
							USProperties.appendChild(counterSignature); // CounterSignature
						}
					}
				}
				else
				{
					System.out.println("Qualifying Properties of Existing Signature not found");
					return null;
				}
				
				EmptyRSAPrivateKey emptyKey = new EmptyRSAPrivateKey();			
				// The counter-signature's ds:Signature is written as the last child of the
				// CounterSignature element inserted above.
				DOMSignContext dsc = new DOMSignContext(emptyKey, counterSignature);
				dsc.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", "ds");
				dsc.putNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades");
				
				DOMStructure qualifPropStruct = new DOMStructure(ndQualifyingProperties);
				java.util.List<DOMStructure> xmlObj = new java.util.ArrayList<DOMStructure>();
				xmlObj.add(qualifPropStruct);
				XMLObject qualPropObject = fac.newXMLObject(xmlObj, "QualifyingInfos".concat("_").concat(distinguisherId), null, null);
				java.util.List qualPropObjects = java.util.Collections.singletonList(qualPropObject);
				
				XMLSignature signature = fac.newXMLSignature(si, ki, qualPropObjects, signatureId, signatureValueId);
				
				// Registers the existing SignatureValue's Id attribute as an ID so that ref1
				// resolves during sign.
				dsc.setIdAttributeNS(existingSigValElem, null, "Id");
				
				// The signer is chosen with the same Luna, HSM, then card precedence, and sign
				// runs only for a DOMXMLSignature.
				if (signature instanceof DOMXMLSignature) {
					if (liin != null)
						((DOMXMLSignature)signature).setLunaImzaIslemNesnesi(liin);
					else
						if (hiin != null)
							((DOMXMLSignature)signature).setHsmImzaIslemNesnesi(hiin);
						else {
							((DOMXMLSignature)signature).setAkilliKartKeyId(sertifikaId);
							((DOMXMLSignature)signature).setSlotIndex(this.slotIndeks);
						}
					signature.sign(dsc);
				}
			}
			
			// The parsed document now contains the new counter-signature nested in the last
			// existing signature.
			return tbsDoc;
		}
		catch (java.lang.Exception exc) { exc.printStackTrace(); }
		// Reached after any exception. This builder prints the trace but does not store it in
		// imzalamaException.
		return null;
	}
	
}
