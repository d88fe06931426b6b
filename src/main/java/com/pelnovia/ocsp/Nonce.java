/*
 * Builds the nonce extension from an identifier, a criticality flag and a value. The value is made
 * by encoding the nonce bytes as an octet string and wrapping that encoding in a second octet
 * string. The no-argument form sets only a false criticality and leaves the value for
 * decodeExtVal.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.x509.Extension;

public class Nonce extends Extension {
	public static final String EXT_OBJ_ID = "1.3.6.1.5.5.7.48.1.2";
	private byte[] nonceValue;
	
	public Nonce(String tagName, boolean isCritical, byte[] nonceValue) {
		super(tagName);
		this.nonceValue = nonceValue;
		ObjectID nonceObjId = new ObjectID("nonceObjId");
		nonceObjId.setValue(EXT_OBJ_ID);
		super.setextnID(nonceObjId);
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(isCritical));
		super.setcritical(crit);
		OctetString nonceValOcts = new OctetString("nonceOctets", nonceValue);
		// The encoded inner octet string, including its own tag and length, becomes the content of
		// the outer one, so the nonce is wrapped twice.
		byte[] nonceValBytes = nonceValOcts.getEncoded();
		OctetString extOcts = new OctetString("nonceExtOcts", nonceValBytes);
		super.setextnValue(extOcts);
		super.commitElementUpdate();
	}
	
	public Nonce() {
		super("default_nonce");
		ObjectID nonceObjId = new ObjectID("nonceObjId");
		nonceObjId.setValue(EXT_OBJ_ID);
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
		super.setcritical(crit);
		super.commitElementUpdate();
	}
	
	
	
	/**
	 * Stores the bytes as given, without unwrapping either octet string layer.
	 */
	public void decodeExtVal(byte[] encodedExtVal) {
		nonceValue = encodedExtVal;
	}
	

	
}
