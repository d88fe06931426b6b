/*
 * Builds and reads the CRL number extension, whose value is an ASN.1 INTEGER wrapped in an
 * OctetString. Two constructors encode a number given either as an int or as decimal text, and
 * decodeExtVal parses received bytes back into crlNumberValStr. That string is what both
 * explanation methods return, so it is the single source for display.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;

import java.math.BigInteger;

public class CRLNumber extends Extension {

	public final static String EXT_OBJ_ID = "2.5.29.20";

	/**
	 * Decimal text of the number; null after the no-argument constructor until decodeExtVal
	 * succeeds.
	 */
	private String crlNumberValStr;
	
	/**
		* 	Creates a CRLNumber object with corresponding CRL number value.
		* 	@param name
		* 	@param critical
		* 	@param crlNumber
		*/
	public CRLNumber(String name, boolean critical, int crlNumber){
		
		// e.g. 42 becomes "42", which is both stored here and handed to ASN1Integer for encoding.
		crlNumberValStr = Integer.toString(crlNumber);
		
		ObjectID extObjId = new ObjectID("CRLNumberObjectId");
		
		extObjId.setValue(EXT_OBJ_ID);
		
		setextnID(extObjId);
		
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
		
		setcritical(crit);
		
		ASN1Integer crlNumberAsn = new ASN1Integer("crlNumber", Integer
										.toString(crlNumber));
		
		byte[] crlNumberBytes = crlNumberAsn.getEncoded();
		
		OctetString crlNumberOcts = new OctetString("crlNumberOcts", 
											crlNumberBytes);
		
		setextnValue(crlNumberOcts);            
		
		commitElementUpdate();
		
	}
	
	/**
		* 	Creates a CRLNumber object with corresponding CRL number value.
		* 	@param name
		* 	@param critical
		* 	@param crlNumberStr
		*/
	public CRLNumber(String name, boolean critical, String crlNumberStr){
		
		// The text is kept as given and passed unchanged to ASN1Integer; the same text is what
		// getExplanation returns later.
		crlNumberValStr = crlNumberStr;
		
		ObjectID extObjId = new ObjectID("CRLNumberObjectId");
		
		extObjId.setValue(EXT_OBJ_ID);
		
		setextnID(extObjId);
		
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
		
		setcritical(crit);
		
		ASN1Integer crlNumberAsn = new ASN1Integer("crlNumber", 
										crlNumberStr);
		
		byte[] crlNumberBytes = crlNumberAsn.getEncoded();
		
		OctetString crlNumberOcts = new OctetString("crlNumberOcts", 
											crlNumberBytes);
		
		setextnValue(crlNumberOcts);
		
		commitElementUpdate();
		
	}
	
	public CRLNumber(){
		
		super("defaultCRLNo");
		
		crlNumberValStr = null;
		
		ObjectID crlNoObjId = new ObjectID("crlNoId");
		
		crlNoObjId.setValue(EXT_OBJ_ID);
		
		setextnID(crlNoObjId);
		
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
		
		setcritical(crit);
		
		commitElementUpdate();
		
	}
	
	public void decodeExtVal(byte[] extValBytes) {
		
		// If decoding or the cast throws, the stack trace is printed and neither the stored number
		// nor the extension value changes, because every assignment comes after the decode call
		// inside this block.
		try{
		
			ASN1Integer crlNumberAsn = new ASN1Integer("crlNumber");
			
			crlNumberAsn.decode(extValBytes);
			
			BigInteger crlNoBigInt = (BigInteger)crlNumberAsn
										.getValue();
			
			// Radix 10 gives plain decimal text, e.g. a decoded value of 255 becomes "255".
			crlNumberValStr = crlNoBigInt.toString(10);
			
			OctetString octs = new OctetString("octs");
			
			octs.setValue(extValBytes);
			
			setextnValue(octs);
			
			commitElementUpdate();
		
		}catch(Exception exc){
			
			exc.printStackTrace();
			
		}
		
	}
	
	public String getExtensionTitle(){
		
		return "CRL Number";
	
	}
	
	public String getTurkishExtensionTitle(){
		
		return "S\u0130L Seri Numaras\u0131";
	
	}
	
	public String getExplanation() throws DecodeException{
		
		return crlNumberValStr;
	
	}
	
	public String getTurkishExplanation() throws DecodeException{
		
		return crlNumberValStr;
	
	}
	
}
