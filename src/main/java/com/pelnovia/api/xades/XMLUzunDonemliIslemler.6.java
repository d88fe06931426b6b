package com.pelnovia.api.xades;

import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Adds and checks XAdES archive time stamps on a signature. Time stamp creation, verification and
 * reading go through udi.
 */
public class XMLUzunDonemliIslemler {
	private UzunDonemliIslemler udi;
	private int baglantiZamanAsimiSaniyesi;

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
		// Returns 110 on success, 111 when the data to stamp cannot be built, and 12 on any
		// exception. If no token comes back and udi reports status 32, the server's own error code
		// is returned; otherwise udi's status is returned.
		try {
			Base64 b64 = new Base64();
			String xadesPrefix;
			String xades141Prefix;
			
			xadesPrefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			XMLFabrikasi.getPrefix(xmldoc, "http://www.w3.org/2000/09/xmldsig#", "Signature");
			xades141Prefix = XMLFabrikasi.getPrefix(xmldoc, "http://uri.etsi.org/01903/v1.4.1#", "TimeStampValidationData");

			Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);

			// Index -1 puts every ArchiveTimeStamp already present into the stamped data, so the
			// new stamp covers all earlier ones.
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
			// The Id is the current time in milliseconds. The 1 ms pause keeps a call that follows
			// right after from taking the same millisecond.
			archiveTimeStamp.setAttribute("Id", "ArchiveTimeStamp-Id-" + new Date().getTime());
			Thread.sleep(1);
			// EncapsulatedTimeStamp uses the 1.3.2 namespace inside a 1.4.1 ArchiveTimeStamp.
			// imzadakiArsivZamanDamgasiniDogrula looks it up with the same 1.3.2 prefix.
			Element encapsulatedTimeStamp = xmldoc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", xadesPrefix + "EncapsulatedTimeStamp");
			encapsulatedTimeStamp.setTextContent(b64.encodeToString(zdBytes, false));
			archiveTimeStamp.appendChild(encapsulatedTimeStamp);
			// Appending last keeps stamps in creation order. Verification relies on that order:
			// stamp n was made over exactly the n stamps before it.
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

			// Valid indexes run from 0 to count - 1. Anything else returns 237.
			if (arsivZdIndex < 0) return 237;
			NodeList archiveTsList = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#", "ArchiveTimeStamp");
			if (arsivZdIndex >= archiveTsList.getLength()) return 237;
			
			archiveTs = (Element)archiveTsList.item(arsivZdIndex);
			Element encapsulatedTS = XMLFabrikasi.getChildByName(archiveTs, xadesPrefix + "EncapsulatedTimeStamp");
			zdBytes = b64.decode(encapsulatedTS.getTextContent());

			// Passing the index adds only the stamps before it, rebuilding the data as it stood
			// when this stamp was added. Index 2 adds stamps 0 and 1; index 0 adds none.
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
	 * Builds the bytes an archive time stamp is computed over, in this fixed order: the referenced
	 * elements in Reference order, SignedInfo, SignatureValue, KeyInfo, the other unsigned
	 * signature properties in document order, then ArchiveTimeStamps. Any change of order or
	 * content changes the hash, and stamps that already exist no longer verify. arsivZdIndex -1
	 * adds all stamps, a positive n adds the first n, and 0 or other negatives add none. Returns
	 * null on any exception.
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
			// Every part is canonicalized with the algorithm named in SignedInfo, not one chosen
			// here.
			String canonMetod = XMLFabrikasi.getChildByName(signedInfo, dsigPrefix + "CanonicalizationMethod").getAttribute("Algorithm");
			
			// Imzanin referanslarini bul
			Vector refUriVec = new Vector();
			for (Object o : XMLFabrikasi.getChildrenByName(signedInfo, dsigPrefix + "Reference")) {
				String uri = ((Element)o).getAttribute("URI");
				// References with an empty URI are skipped.
				if(uri.isEmpty())
					continue;
				refUriVec.add(uri);
			}
			
			Vector refVec = new Vector();
			boolean refFound = false;
			for (String uri : (Vector<String>)refUriVec) {
				// Each URI is taken as a same-document "#id"; the first character is dropped
				// before the lookup. Collection stops at the first URI that resolves to no
				// element. Null is returned only when none resolved before that.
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

			tbsBytesVec.add(siCanon);
			tbsBytesVec.add(svCanon);
			tbsBytesVec.add(kiCanon);

			// Imzasiz ozellikler icerisindeki ArchiveTimeStamp olmayan elementleri bul C14n yap ve byte dizisine ekle
			Element unsignedSP = (Element)xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0);
			for (Node child = unsignedSP.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Stamps are excluded by comparing qualified node names. That only works because
				// they are written as xades141Prefix + "ArchiveTimeStamp".
				if((child instanceof Element) && !child.getNodeName().equals(xades141Prefix + "ArchiveTimeStamp")) {
					byte[] canonBytes = XMLFabrikasi.canonicalizeSubtree(child, canonMetod);
					tbsBytesVec.add(canonBytes);
				}
			}

			if(arsivZdIndex > 0) {
				// Imzasiz ozellikler icerisindeki, dogrulanan indisten onceki ArchiveTimeStamp elementlerini sirayla C14n yap ve byte dizisine ekle
				Vector archiveTsList = XMLFabrikasi.getChildrenByName(unsignedSP, xades141Prefix + "ArchiveTimeStamp");
				// Takes the first arsivZdIndex children. The caller checked the index against the
				// document-wide count.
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
	 * Returns the time of the first stamp matched here. Returns null if there is none or reading
	 * fails.
	 */
	public Date imzadakiArsivZamanDamgasiniOku(Document xmldoc, Element imzaElem) {
		try {
			Base64 b64 = new Base64();
			NodeList nl = xmldoc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "ArchiveTimeStamp");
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
		try {
			URL kokCrlURL = new URL(shsCrlAdresi);
			HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
			// Timeouts are set only when positive; 30 seconds becomes 30000 ms. Otherwise the
			// connection keeps its defaults.
			if(baglantiZamanAsimiSaniyesi > 0) {
				conn.setConnectTimeout(baglantiZamanAsimiSaniyesi * 1000);
				conn.setReadTimeout(baglantiZamanAsimiSaniyesi * 1000);
			}
			conn.connect();
			
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			byte[] buf = new byte[10000];

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(baos);
			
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
	
	public String convertXMLToString(Document doc) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			StringWriter sw = new StringWriter();
			
			trans.transform(new DOMSource(doc), new StreamResult(sw));
			String res = sw.toString();
			
			// Only the first "><" is split. For example, "<?xml ...?><a>" becomes "<?xml
			// ...?>\r\n<a>". Output with no "><" is returned unchanged.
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
		// Walks up from leafCert. An issuer must match by name and also verify the certificate,
		// and the walk recurses from each issuer found. A same-subject member with identical bytes
		// that verifies leafCert means leafCert is self-signed, so it is the top. A byte-identical
		// copy that does not verify is remembered and returned only if no issuer turns up.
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
		// Result runs from the root down to the signer's direct issuer. The root must verify
		// itself, or null is returned. Each round removes the current candidate from a copy of the
		// set, so the caller's vector is not changed. The topmost issuer left in the copy is the
		// next one down. If one certificate is left and it does not issue the signer, the chain
		// cannot be built.
		try {
			Certificate rootIss = findRootestIssuerInSet(signerCert, caCerts);
			
			if(!SertifikaFabrikasi.verifyCertificate(rootIss, rootIss))
				return null;
			
			Vector resultVec = new Vector();
			resultVec.addElement(rootIss);
			Certificate directIssCandidate = rootIss; 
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
		if(bar1.length != bar2.length)
			return false;
		for(int i = 0; i < bar1.length; i++) {
			if(bar1[i] != bar2[i])
				return false;
		}
		return true;
	}
	
	/**
	 * Uses the first Signature in the document. The first KeyInfo, X509Data and X509Certificate
	 * must each be the direct child of the one before, or null is returned. The certificate is
	 * decoded from the first text child as Base64.
	 */
	private Certificate getCertificateOfSignature(Document signedDoc) {
		try {
			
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
	 * Produces the xsd:dateTime form in the default time zone.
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
	 * Joins the arrays in order: [{1,2},{3}] gives {1,2,3}. A null or empty vector gives null.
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
		// Namespace-aware parsing is needed for the prefix lookup. External entities and DTDs are
		// not loaded. Elements are counted by the qualified name prefix + "Signature", so only
		// Signature elements with that prefix are counted. Returns -1 on failure.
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
		// Parsing uses the same settings as dokumandanImzaSayisiAl. Any exception, parsing
		// included, returns 25.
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
	 * Returns null if parsing fails.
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
}
