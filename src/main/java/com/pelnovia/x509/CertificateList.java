/*
 * Models the signed CRL sequence: a TBSCertList, a signature algorithm and a signature BitString,
 * added to the superclass element list in that order. Setters only swap the fields, so
 * commitElementUpdate must follow them to rebuild the list from the current fields.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Sequence;

public class CertificateList extends Sequence {
	
	private TBSCertList tbsCertList = new TBSCertList("tbsCertList");
	
	private AlgorithmIdentifier signatureAlgorithm = 
					new AlgorithmIdentifier("signatureAlgorithm");
	
	private BitString signature = new BitString("signature");
	
	public CertificateList(String name){
		
		super(name);
		
		setUpElements();
	
	}
	
	public CertificateList(){
		
		super("default_CertificateList");
		
		setUpElements();
	}
	
	protected void setUpElements(){
		
		super.addElement(tbsCertList);
		
		super.addElement(signatureAlgorithm);
		
		super.addElement(signature);
	
	}
	
	public TBSCertList gettbsCertList(){
		
		return this.tbsCertList;
	
	}
	
	public void settbsCertList(TBSCertList value){
		
		tbsCertList = value;
		
	}
	
	public AlgorithmIdentifier getsignatureAlgorithm(){
		
		return this.signatureAlgorithm;
	
	}
	
	public void setsignatureAlgorithm(AlgorithmIdentifier 
							value){
		
		signatureAlgorithm = value;
		
	}
	
	public BitString getsignature(){
		
		return this.signature;
	
	}
	
	public void setsignature(BitString value){
		
		signature = value;
	
	}
		
	/**
	 * Rebuilds from the current fields, so objects passed to the setters become the ones held in
	 * the sequence.
	 */
	public void commitElementUpdate(){
		
		super.clearElements();
		
		setUpElements();
	
	}

}
