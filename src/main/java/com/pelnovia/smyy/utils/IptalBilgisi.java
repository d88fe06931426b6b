package com.pelnovia.smyy.utils;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** revocation information parsing, storing and producing xml class */
public class IptalBilgisi 
{

	/** certificate serial number */
	private String serialNo;
	/** certificate revocation date */
	private String iptalTarihiStr;
	/** certificate revocation reason */
	private int iptalNedeni;
	
	/** constructro for issuing new revocation information 
	 * @param serial_no : String, certificate serial number
	 * @param iptal_tarihi_str : String, certificate revocation date as string 
	 * @param iptal_nedeni : int, certificate revocation reason
	 * */
	public IptalBilgisi(String serial_no, String iptal_tarihi_str, int iptal_nedeni)
	{
		this.serialNo = serial_no;
		this.iptalTarihiStr = iptal_tarihi_str;
		this.iptalNedeni = iptal_nedeni;
	}

	/**
	 * constructor for parsing 
	 * @param iptalNode : Node, DOM node containing iptal information
	 */
	public IptalBilgisi(Node iptalNode)
	{
		// Children 1, 3 and 5 are read, so the element is expected to have text nodes, such as
		// indentation whitespace, at even indices, and seri_no, iptal_tarihi, iptal_nedeni in that
		// order, as getXMLDoc writes them.
		Node seriNode = iptalNode.getChildNodes().item(1);
		this.serialNo = seriNode.getChildNodes().item(0).getNodeValue().trim();
		Node tarihNode = iptalNode.getChildNodes().item(3);
		this.iptalTarihiStr = tarihNode.getChildNodes().item(0).getNodeValue().trim();
		Node nedenNode = iptalNode.getChildNodes().item(5);
		// A reason that is not an integer throws NumberFormatException out of the constructor.
		this.iptalNedeni = Integer.parseInt(nedenNode.getChildNodes().item(0).getNodeValue().trim());
	}

	/**
	 * Returns the iptalNedeni.
	 * @return int
	 */
	public int getIptalNedeni() {
		return iptalNedeni;
	}

	/**
	 * Returns the iptalTarihi.
	 * @return String
	 */
	public String getIptalTarihiStr() {
		return iptalTarihiStr;
	}

	/**
	 * Returns the serialNo.
	 * @return String
	 */
	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * produces iptal bilgisi xml as DOM document
	 * @returns Document
	 */
	public Document getXMLDoc()
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document iptalDoc = db.newDocument();
			Node iptalNode = iptalDoc.createElement("iptal_bilgisi");
			iptalDoc.appendChild(iptalNode);
			Node seriNode = iptalDoc.createElement("seri_no");
			iptalNode.appendChild(seriNode);
			Node seriTextNode = iptalDoc.createTextNode(this.serialNo);
			seriNode.appendChild(seriTextNode);
			Node tarihNode = iptalDoc.createElement("iptal_tarihi");
			iptalNode.appendChild(tarihNode);
			Node tarihTextNode = iptalDoc.createTextNode(this.iptalTarihiStr);
			tarihNode.appendChild(tarihTextNode);
			Node nedenNode = iptalDoc.createElement("iptal_nedeni");
			iptalNode.appendChild(nedenNode);
			// The reason is written as decimal text so the parsing constructor can read it back
			// with Integer.parseInt.
			Node nedenTextNode = iptalDoc.createTextNode(Integer.toString(iptalNedeni));
			nedenNode.appendChild(nedenTextNode);
			return iptalDoc;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * produces iptal bilgisi xml as byte array
	 * @return byte[] serialized iptal bilgisi xml document
	 */
	public byte[] getXMLAsBytes()
	{
		try
		{
			Document iptalDoc = this.getXMLDoc();
			OutputFormat of = new OutputFormat();
			// Indenting puts whitespace text nodes between elements, giving the layout that the
			// parsing constructor's fixed child indices rely on.
			of.setIndenting(true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLSerializer slz = new XMLSerializer(baos, of);
			slz.serialize(iptalDoc);
			byte[] xmlBytes = baos.toByteArray();
			return xmlBytes;
		}
		catch(Exception exc)
		{
			// Any serialization failure gives null without logging.
			return null;
		}
	}

}
