/*
 * Models the X.509 Certificate sequence of three parts: the to-be-signed certificate, the
 * signature algorithm and the signature bits. The fields and the superclass element list must
 * agree, so each change to a field is followed by commitElementUpdate, which clears the list and
 * re-adds the fields in that same order.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;

/**

 * 	Represents ASN.1 Sequence type namely Certificate,
 * 	which is a core structure representing an X.509 Certificate.
 * 
 */

public class Certificate extends Sequence {

	private TBSCertificate tbsCertificate = 
			new TBSCertificate("tbsCertificate");

	private AlgorithmIdentifier signatureAlgorithm = 
				new AlgorithmIdentifier("signatureAlgorithm");

	private BitString signature = new BitString("signature");

	public Certificate(String name) {

		super(name);

		setUpElements();

	}

	public Certificate() {

		super("default_Certificate");

		setUpElements();

	}

	protected void setUpElements() {

		super.addElement(tbsCertificate);

		super.addElement(signatureAlgorithm);

		super.addElement(signature);

	}

	public TBSCertificate gettbsCertificate() {

		return this.tbsCertificate;

	}

	/**
	 * Only the field changes; the element list still holds the old object until
	 * commitElementUpdate runs, and the same holds for the other two setters.
	 */
	public void settbsCertificate(TBSCertificate value){

		tbsCertificate = value;

	}

	public AlgorithmIdentifier getsignatureAlgorithm() {

		return this.signatureAlgorithm;

	}

	public void setsignatureAlgorithm(AlgorithmIdentifier value){

		signatureAlgorithm = value;
		
	}

	public BitString getsignature() {

		return this.signature;

	}

	public void setsignature(BitString value){

		signature = value;
	
	}
	
	public void commitElementUpdate() {

		super.clearElements();

		setUpElements();

	}

	public void decode(byte[] data) throws DecodeException {
	
		super.decode(data);
	
		// Indices 0 to 2 follow the order setUpElements added the parts, so decoded children are
		// copied back into the fields before the list is rebuilt from them.
		settbsCertificate((TBSCertificate)super.getElement(0));
	
		setsignatureAlgorithm((AlgorithmIdentifier)super.getElement(1));
	
		setsignature((BitString)super.getElement(2));
	
		commitElementUpdate();
	
	}		

}
