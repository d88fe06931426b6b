/*
 * Models a two-part ASN.1 SEQUENCE: an algorithm identifier followed by an OCTET STRING of
 * encrypted data. Setters replace fields only, and commitElementUpdate rebuilds the Sequence's
 * element list from them. decode parses through the parent, copies elements 0 and 1 back into the
 * fields, then rebuilds the list, so the getters return the decoded objects.
 */
package com.pelnovia.pkcs8;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

public class EncryptedPrivateKeyInfo extends Sequence {
	private AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier("encryptionAlgorithm");
	private EncryptedData encryptedData = new EncryptedData("encryptedData");
	
	public EncryptedPrivateKeyInfo(final String name) {
		super(name);
		setUpElements();
	}
	
	protected void setUpElements() {
		super.addElement (encryptionAlgorithm);
		super.addElement (encryptedData);
	}
	
	public AlgorithmIdentifier getencryptionAlgorithm() {
		return encryptionAlgorithm;
	}
	public void setencryptionAlgorithm (AlgorithmIdentifier value) {
		encryptionAlgorithm = value;
	}
	
	public EncryptedData getencryptedData() {
		return encryptedData;
	}
	public void setencryptedData (EncryptedData value) {
		encryptedData = value;
	}
	
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	@Override
	public void decode (byte [] buf) throws DecodeException {
		super.decode (buf);
		setencryptionAlgorithm ((AlgorithmIdentifier) super.getElement (0));
		setencryptedData ((EncryptedData) super.getElement (1));
		commitElementUpdate();
	}
}
