package com.pelnovia.api.xades;

import com.pelnovia.api.TimestampException;
import com.pelnovia.api.cades.ImzaIslemNesnesi;
import com.pelnovia.x509.Certificate;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * XML (XAdES) imzalayicilarin ortak ust sinifi. Akilli kart oturumu, kok sertifikalar, imza ozet
 * algoritmasi ve durum bilgisi (5: sertifika dogrulandi, imzaya hazir) kart nesnesinden gelir.
 */
public class XMLImzaIslemNesnesi extends ImzaIslemNesnesi {

	/**
	 * Imzali XML dokumanini Stringe donusturur; hata olursa null doner.
	 */
	public String convertXMLToString(Document doc) {
		return new XMLUzunDonemliIslemler().convertXMLToString(doc);
	}

	/**
	 * @return imzaOzetAlgoritmasiBelirle ile belirlenen ozet algoritmasinin OID'si (varsayilan SHA-256)
	 */
	public String imzaOzetAlgoritmasiOku() {
		// Returns the value inherited from the card object.
		return imzaHashAlgoritmasi;
	}

	/**
	 * @return shsSertifikasiYukle ile yuklenen kok sertifikalar (com.pelnovia.x509.Certificate)
	 */
	public Vector getKokSertifikalar() {
		// Returns the inherited vector itself, so changes to it affect later timestamp checks.
		return kokSertifikalar;
	}

	/**
	 * Imzali XML dokumanindaki son imzaya zaman damgasi ekler (XAdES-T); zaman damgasi sertifikasi
	 * yuklenen kok sertifikalarla dogrulanir.
	 * @return zaman damgali XML dokumani
	 * @throws TimestampException imza yoksa 33, aksi halde zaman damgasi ekleme isleminin kodu
	 */
	public String imzaliXAdESeZamanDamgasiEkle(String xmlStr, String zdServer, String zdKullaniciAdi, String zdParola) throws TimestampException {
		// Starts at 12, so a failure before the timestamp step is thrown as 12.
		int sonuc = 12;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// dis varliklar cozulmuyor
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document imzaliDoc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xmlStr)));

			// Counts xmldsig Signature elements anywhere in the document, nested ones included.
			// For example, with 3 signatures the timestamp goes on index 2, the last in document
			// order.
			int imzaSayisi = imzaliDoc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").getLength();
			if (imzaSayisi == 0)
				throw new TimestampException(33);

			XMLUzunDonemliIslemler xmlUDI = new XMLUzunDonemliIslemler();
			// The helper is new on each call, so the roots are copied into it every time.
			for (int i = 0; i < kokSertifikalar.size(); i++)
				xmlUDI.shsSertifikasiYukle((Certificate) kokSertifikalar.get(i));

			// 30: zaman damgasi ekleme tamamlandi
			sonuc = xmlUDI.imzayaZamanDamgasiEkle(imzaliDoc, zdServer, zdKullaniciAdi, zdParola, imzaSayisi - 1);
			// Any code other than 30 reaches the final throw.
			if (sonuc == 30)
				return convertXMLToString(imzaliDoc);
		} catch (TimestampException te) {
			// Rethrown as it is, so code 33 is not replaced by the code in sonuc.
			throw te;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		throw new TimestampException(sonuc);
	}
}
