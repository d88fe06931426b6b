package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;

/**
 * Logotype Extension Object ID = 1.3.6.1.5.5.7.1.12
 *   
 * LogotypeExtensionConstructs: 
 * LogotypeExtensionConstructs ::= SEQUENCE {
 * 		communityLogos  [0] EXPLICIT SEQUENCE OF LogotypeInfo OPTIONAL,
 *     	issuerLogo      [1] EXPLICIT LogotypeInfo OPTIONAL,
 *     	subjectLogo    	[2] EXPLICIT LogotypeInfo OPTIONAL,
 *     	otherLogos      [3] EXPLICIT SEQUENCE OF OtherLogo OPTIONAL }
 *     
 * LogotypeInfo ::= CHOICE {  
 * 		direct   [0] LogotypeData,   
 * 		indirect [1] LogotypeReference }
 * 
 */
public class LogotypeExtension extends Extension {

	/**
	 * Object identifier of the logotype extension, also written into extnID.
	 */
	public static final String EXT_OBJ_ID = "1.3.6.1.5.5.7.1.12";
	private LogotypeExtn logotypeExtn;
 
	/**
	 * Sets the extension title, criticality and encoded content.
	 * @param name
	 * @param critical
	 * @param logotypeExtn
	 */
	public LogotypeExtension(String name, boolean critical, LogotypeExtn logotypeExtn){
		
		super(name);
		this.logotypeExtn = logotypeExtn;
		// The variable is named for key usage but holds the logotype identifier.
		ObjectID keyUsageObjId = new ObjectID("logotypeExtension");
		keyUsageObjId.setValue(EXT_OBJ_ID);
		this.setextnID(keyUsageObjId);
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
		this.setcritical(crit);
		// logotypeExtn must not be null; its DER encoding becomes the OCTET STRING value.
		byte[] octBytes = logotypeExtn.getEncoded();
		OctetString extOcts = new OctetString("extLogotype");
		extOcts.setValue(octBytes);
		this.setextnValue(extOcts);
		this.commitElementUpdate();
		
	}	

	/**
	 * Creates a non-critical logotype extension without content.
	 */
	public LogotypeExtension(){
		
		super("logoTypeExtension");
		// Left null, so there is no parsed content until decodeExtVal succeeds.
		this.logotypeExtn = null;
		ObjectID keyUsageObjId = new ObjectID("logotypeExtension");
		keyUsageObjId.setValue(EXT_OBJ_ID);
		this.setextnID(keyUsageObjId);
		ASN1Boolean crit = new ASN1Boolean("critical", Boolean.FALSE);
		this.setcritical(crit);
		this.commitElementUpdate();
		
	}	


	/**
	 * Decodes the Extension VAlue
	 * @see com.pelnovia.x509.Extension#decodeExtVal(byte[])
	 */
	public void decodeExtVal(byte[] extValBytes) {

		// On any decode failure all exceptions are swallowed and the extension value is left
		// unchanged, although logotypeExtn has already been replaced by a new, partly filled
		// object.
		try {
			logotypeExtn = new LogotypeExtn();
			logotypeExtn.decode(extValBytes);
			// The raw input bytes are stored as the extension value, not a re-encoding.
			OctetString extOcts = new OctetString("extLogotype", extValBytes);
			this.setextnValue(extOcts);
			this.commitElementUpdate();
		}catch(Exception exc){
			
			
		}
	
		
		
	}

	/**
	 * Returns the title of the Extension
	 * @see com.pelnovia.x509.Extension#getExtensionTitle()
	 */
	public String getExtensionTitle() {
		return "Logotype";
	}
	
	/**
	 * Returns the tile of the Extension in Turksih
	 * @see com.pelnovia.x509.Extension#getTurkishExtensionTitle()
	 */
	public String getTurkishExtensionTitle() {
		return "Logo";
	}
	
	/**
	 * Returns the explanation of the extension in English, which is always empty.
	 */
	public String getExplanation(){
		
		// Always empty; logo content is not summarised as text.
		String explanation = "";
		return explanation;
	
	}
	
	/**
	 * Returns the explanation of the extension in Turkish, which is always empty.
	 */
	public String getTurkishExplanation(){
		
		String explanation = "";
		return explanation;
		
	}
	
	
}
