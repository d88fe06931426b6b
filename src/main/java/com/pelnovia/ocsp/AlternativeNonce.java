/*
 * Builds a nonce extension from an identifier, a criticality flag and an octet string that holds
 * the nonce bytes directly, with no inner encoding. This differs from Nonce, which uses the same
 * identifier but wraps the bytes twice. The full constructor fills all three parts and commits
 * them.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.x509.Extension;

public class AlternativeNonce extends Extension {
	public static final String EXT_OBJ_ID = "1.3.6.1.5.5.7.48.1.2";
	private byte[] nonceValue;
	
	public AlternativeNonce(String tagName, boolean isCritical, byte[] nonceValue) {
		super(tagName);
		this.nonceValue = nonceValue;
		ObjectID nonceObjId = new ObjectID("nonceObjId");
		nonceObjId.setValue(EXT_OBJ_ID);
		super.setextnID(nonceObjId);
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(isCritical));
		super.setcritical(crit);
		OctetString extOcts = new OctetString("nonceExtOcts", nonceValue);
		super.setextnValue(extOcts);
		super.commitElementUpdate();
	}
	
	/**
	 * Sets criticality to false and commits; the nonce bytes stay null until decodeExtVal stores
	 * some.
	 */
	public AlternativeNonce() {
		super("default_alternativenonce");
		ObjectID nonceObjId = new ObjectID("nonceObjId");
		nonceObjId.setValue(EXT_OBJ_ID);
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
		super.setcritical(crit);
		super.commitElementUpdate();
	}
	
	
	
	/**
	 * Stores the bytes as given, without parsing them, and leaves the extension's registered parts
	 * unchanged.
	 */
	public void decodeExtVal(byte[] encodedExtVal) {
		nonceValue = encodedExtVal;
	}
	

	
}
