/*
 * Builds and checks XAdES signature timestamps. formXAdESTimestamp canonicalizes a node, hands the
 * canonical bytes to UzunDonemliIslemler to get token bytes, and wraps their Base64 form in an
 * Object, QualifyingProperties, UnsignedProperties, UnsignedSignatureProperties,
 * SignatureTimeStamp, EncapsulatedTimeStamp element chain. verifyXAdESTimestamp walks that same
 * chain inside a signature, re-canonicalizes its SignatureValue, and asks UzunDonemliIslemler to
 * check the token against certificates the caller supplies. The hash algorithm OID and the last
 * canonical input are static fields, so every caller in the process shares them.
 */
package com.pelnovia.api.soapsignature;

import com.pelnovia.api.TimestampException;
import com.pelnovia.api.cades.UzunDonemliIslemler;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.XMLFabrikasi;
import com.pelnovia.x509.Certificate;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TimestampUtils {
	/**
	 * This value is static, so a value set by setTimestampHashAlgorithm applies to every later
	 * formXAdESTimestamp call in the process until it is replaced; verification never reads it.
	 */
	private static String tsHashAlgOid = "2.16.840.1.101.3.4.2.1";
	
	/**
	 * Holds the canonical bytes from the most recent formXAdESTimestamp call. They are stored
	 * before the timestamp request, so they remain even when that request fails, and each call
	 * overwrites them.
	 */
	private static byte[] tsInputCanonBytes;
	
	public static void setTimestampHashAlgorithm(String hashAlgOid) {
		tsHashAlgOid = hashAlgOid;
	}
	
	public static Node formXAdESTimestamp(Node tbtValueNode, String tsServerAddress, String tsUsername, String tsPassword) throws Exception {
		try {
			org.apache.xml.security.Init.init();
		
			Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
			// This is inclusive canonicalization without comments. verifyXAdESTimestamp applies
			// the same algorithm to SignatureValue, so the bytes match only when tbtValueNode is
			// that SignatureValue element.
			byte[] cbytes = c14n.canonicalizeSubtree(tbtValueNode);
			tsInputCanonBytes = cbytes;
			UzunDonemliIslemler udi = new UzunDonemliIslemler();
			udi.zamanDamgasiOzetAlgoritmasiBelirle(tsHashAlgOid);
			byte[] tstBytes = udi.zamanDamgasiOlustur(cbytes, tsServerAddress, false, false, -1, 
					tsUsername, tsPassword);
			// A null result means the request did not succeed, and the status read from the same
			// UzunDonemliIslemler instance is carried in the exception.
			if(tstBytes == null) {
				throw new TimestampException(udi.zamanDamgasiOlusturmaBasariDurumunuAl());
			}
		
			Base64 b64 = new Base64();
			String tstB64 = b64.encodeToString(tstBytes, false);
		
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbuilder = dbf.newDocumentBuilder();
			// The built nodes belong to this new, empty document. A caller must importNode or
			// adoptNode the returned Object into the signature's own document before appending it.
			Document doc = dbuilder.newDocument();
		
			Node encapsulatedTimeStampTextNode = doc.createTextNode(tstB64);
			Node encapsulatedTimeStampNode = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#"
					, "EncapsulatedTimeStamp");
			encapsulatedTimeStampNode.appendChild(encapsulatedTimeStampTextNode);
			Node xadesTimeStampNode = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp");
			xadesTimeStampNode.appendChild(encapsulatedTimeStampNode);
			Node unsignedSigPropsNode = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#"
					, "UnsignedSignatureProperties");
			unsignedSigPropsNode.appendChild(xadesTimeStampNode);
			Node unsignedPropsNode = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties");
			unsignedPropsNode.appendChild(unsignedSigPropsNode);
			Node qualifyingPropsNode = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");
			qualifyingPropsNode.appendChild(unsignedPropsNode);
			Node objectNode = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Object");
			objectNode.appendChild(qualifyingPropsNode);
		
			return objectNode;
		}
		catch(Exception exc) {
			// The exception is printed and rethrown unchanged, so callers still see its original
			// type.
			exc.printStackTrace();
			throw exc;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static boolean verifyXAdESTimestamp(Certificate[] eshsSertifikalari, Node signatureNode) throws Exception {
		StringWriter writer = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(signatureNode), new StreamResult(writer));
		
		org.apache.xml.security.Init.init();
		
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		Node tbtNode = XMLFabrikasi.getChildByName((Element)signatureNode, "SignatureValue");
		byte[] tbtNodeBytes = c14n.canonicalizeSubtree(tbtNode);
		
		// Descends the same element path that formXAdESTimestamp builds, looking up each level by
		// child name.
		Node objectNode = XMLFabrikasi.getChildByName((Element)signatureNode, "Object");
		Node qpNode = XMLFabrikasi.getChildByName((Element)objectNode, "QualifyingProperties");
		Node upNode = XMLFabrikasi.getChildByName((Element)qpNode, "UnsignedProperties");
		Node uspNode = XMLFabrikasi.getChildByName((Element)upNode, "UnsignedSignatureProperties");
		Node tstNode = XMLFabrikasi.getChildByName((Element)uspNode, "SignatureTimeStamp");
		String timestampContent = XMLFabrikasi.getChildByName((Element)tstNode, "EncapsulatedTimeStamp").
				getTextContent();
		Base64 b64 = new Base64();
		byte[] timestampNodeBytes = b64.decode(timestampContent);
		
		UzunDonemliIslemler udi = new UzunDonemliIslemler();
		// Every supplied certificate is registered with the checker before the token is examined;
		// an empty array registers none.
		for(int i = 0; i < eshsSertifikalari.length; i++) {
			byte[] eshsCertBytes = eshsSertifikalari[i].getEncoded();
			udi.zamanDamgasiDogrulamaIcinShsSertifikasiEkle(eshsCertBytes);
		}
		
		int tsStatus = udi.zamanDamgasiDogrula(tbtNodeBytes, timestampNodeBytes);
		// 707: timestamp verified successfully
		if(tsStatus == 707) {
			return true;
		}
		// Any status other than 707 gives false, and the specific status is not passed back to the
		// caller.
		return false;
	}
	
	/**
	 * Returns the same array stored by the last formXAdESTimestamp call, not a copy, or null
	 * before the first call.
	 */
	public static byte[] getTimestampInputFromLastOperation() {
		return tsInputCanonBytes;
	}
}
