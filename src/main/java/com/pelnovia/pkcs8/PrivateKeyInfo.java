/*
 * Models a SEQUENCE of a version, a private-key algorithm, private-key octets and an optional
 * attribute list tagged context-specific [0]. Setters only replace fields, and commitElementUpdate
 * registers the fields again in order. decode uses this to move the parsed elements into the
 * fields.
 */
package com.pelnovia.pkcs8;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Version;

public class PrivateKeyInfo extends Sequence {
	private Version version = new Version("version");
	private AlgorithmIdentifier privateKeyAlgorithm = new AlgorithmIdentifier("privateKeyAlgorithm");
	private PrivateKey privateKey = new PrivateKey("privateKey");
	private Attributes attributes = new Attributes("attributes");
	
	public PrivateKeyInfo(final String name) {
		super(name);
		setUpElements();
	}
	
	protected void setUpElements() {
		super.addElement (version);
		super.addElement (privateKeyAlgorithm);
		super.addElement (privateKey);
		super.addElement (attributes);
		attributes.setOptional(true);
		// explicit tagging, context-specific [0]
		attributes.setTaggingMethod (1);
		attributes.setTagClass ((byte) -128);
		attributes.setTagNumber (0);
	}
	
	public Version getversion() {
		return version;
	}
	public void setversion (Version value) {
		version = value;
	}
	
	public AlgorithmIdentifier getprivateKeyAlgorithm() {
		return privateKeyAlgorithm;
	}
	public void setprivateKeyAlgorithm (AlgorithmIdentifier value) {
		privateKeyAlgorithm = value;
	}
	
	public PrivateKey getprivateKey() {
		return privateKey;
	}
	public void setprivateKey (PrivateKey value) {
		privateKey = value;
	}
	
	public Attributes getattributes() {
		return attributes;
	}
	public void setattributes (Attributes value) {
		attributes = value;
	}
	
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	@Override
	public void decode (byte [] buf) throws DecodeException {
		super.decode (buf);
		// Indexes 0 to 3 match the addElement order in setUpElements. A decoded element of another
		// type fails its cast with ClassCastException.
		setversion ((Version) super.getElement (0));
		setprivateKeyAlgorithm ((AlgorithmIdentifier) super.getElement (1));
		setprivateKey ((PrivateKey) super.getElement (2));
		// Only a non-null element 3 replaces the field. Otherwise the Attributes object already
		// held stays in place and the commit below registers it again.
		if (super.getElement (3) != null)
			setattributes ((Attributes) super.getElement (3));
		commitElementUpdate();
	}
}
