/*
 * Builds and reads the CRL reason extension, keeping a numeric reason code. The int constructor
 * encodes the code as an integer, changes its tag to make an ENUMERATED value and wraps it in an
 * OctetString; decodeExtVal decodes an Enumerated and copies its number back into reasonCode. The
 * two explanation methods map that code to English or Turkish text.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Enumerated;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;

import java.math.BigInteger;

public class CRLReason extends Extension {
	
	public final static String EXT_OBJ_ID = "2.5.29.21";

	/**
	 * Zero until the int constructor or decodeExtVal sets it, so a default-constructed object
	 * reports code 0.
	 */
	private int reasonCode;
	
	/**
		* 	Creates a CRL Reason object with corresponding reason code. 
		* 	@param name
		* 	@param critical
		* 	@param reasonCodeVal
		*/
	public CRLReason(String name, boolean critical, int reasonCodeVal){
		
		ObjectID extObjId = new ObjectID("CRLReasonObjectId");
		
		extObjId.setValue(EXT_OBJ_ID);
		
		setextnID(extObjId);
		
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
		
		setcritical(crit);
		
		reasonCode = reasonCodeVal;
		
		ASN1Integer reasonAsn = new ASN1Integer("reasonCode", Integer
										.toString(reasonCode));
		
		byte[] reasonBytes = reasonAsn.getEncoded();
		
		// retag the INTEGER encoding as ENUMERATED
		reasonBytes[0] = (byte)0x0A;
		
		OctetString reasonOcts = new OctetString("reasonOcts", 
										reasonBytes);
		
		setextnValue(reasonOcts);
		
		commitElementUpdate();
	
	}
	
	public CRLReason(){
		
		ObjectID extObjId = new ObjectID("CRLReasonObjectId");
		
		extObjId.setValue(EXT_OBJ_ID);
		
		setextnID(extObjId);
		
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
		
		setcritical(crit);
		
		commitElementUpdate();
	
	}
	
	public void decodeExtVal(byte[] extValBytes){
		
		Enumerated renum = new Enumerated();
				
		try{renum.decode(extValBytes);}
		
		catch(Exception exc){
			
		}
		
		// The BigInteger goes through decimal text to an int, e.g. a decoded 4 gives reasonCode 4.
		reasonCode = Integer.parseInt(((BigInteger)renum
							.getValue()).toString());
		
		OctetString octs = new OctetString("crlReasonVal", extValBytes);
		
		setextnValue(octs);
		
		commitElementUpdate();
	
	}
	
	public int getReasonCode(){
				
		return this.reasonCode;
	
	}
	
	public String getExtensionTitle(){
		
		return "CRL Reason";
	
	}
	
	public String getTurkishExtensionTitle(){
		
		return "Sertifika \u0130ptal Listesi Nedeni";
	
	}
	
	public String getExplanation(){
		
		// Codes 0 to 6 and 8 to 10 have text; 7 and any other value fall through to the empty
		// string.
		switch(reasonCode){
	
			case 0:
				return "Unspecified";
			
			case 1:
				return "Key Compromise";
			
			case 2:
				return "CA Compromise";
			
			case 3:
				return "Affiliation Changed";
			
			case 4:
				return "Superseded";
			
			case 5:
				return "Cessation of Operation";
			
			case 6:
				return "Certificate Hold";
				
			case 8:
				return "Remove from CRL";
			
			case 9:
				return "Privilege Withdrawn";
			
			case 10:
				return "AA Compromise";
			
		}
	
		return "";
	
	}
	
	public String getTurkishExplanation(){
		
		// Covers the same codes as getExplanation with Turkish text; unmatched codes also give an
		// empty string.
		switch(reasonCode){
	
			case 0:
				return "Tan\u0131ms\u0131z";
			
			case 1:
				return "Anahtar G\u00FCvenlik Kayb\u0131";
			
			case 2:
				return "ESHS G\u00FCvenlik Kayb\u0131";
			
			case 3:
				return "Nitelik De\u011fi\u015fikli\u011fi";
			
			case 4:
				return "Yenileme";
			
			case 5:
				return "ESHS Faaliyetinin Durmas\u0131";
			
			case 6:
				return "Ask\u0131";
				
			case 8:
				return "CRL'den \u00c7\u0131karma";
			
			case 9:
				return "Yetki \u0130ptali";
			
			case 10:
				return "Yetkilendirme G\u00FCvenlik Kayb\u0131";
			
		}
	
		return "";
	
	}
	
}
