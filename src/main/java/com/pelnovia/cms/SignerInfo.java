/*
 * Models one SignerInfo sequence: version, signer identifier, digest algorithm, optional signed
 * attributes, signature algorithm, signature bytes and optional unsigned attributes. Both
 * constructors create all seven children with identical names and call setUpElements.
 * setUpElements registers the children in schema order and marks the two attribute sets as
 * optional, with context tags [0] and [1]. The setters only swap fields, so commitElementUpdate
 * must follow them to rebuild the element list and put the optional and tag settings on the new
 * objects. SignerInfos uses a new instance of this class as its member type.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 *         SignerInfo ::= SEQUENCE {
 *             cmsVersion CMSVersion,
 *             sid SignerIdentifier,
 *             digestAlgorithm DigestAlgorithmIdentifier,
 *             signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
 *             signatureAlgorithm SignatureAlgorithmIdentifier,
 *             signature Signature,
 *             unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
 *
 */
public class SignerInfo extends Sequence {

	private ASN1Integer cmsVersion;
	private SignerIdentifier sid;
	private AlgorithmIdentifier digestAlgorithm;
	private SignedAttributes signedAttrs;
	private AlgorithmIdentifier signatureAlgorithm;
	/**
	 * The signature bytes are held in an OctetString, and setSignature and getSignature work with
	 * that type.
	 */
	private OctetString signature;
	private UnsignedAttributes unsignedAttrs;

    public SignerInfo( ){
        super("default_signerInfo");
        cmsVersion= new ASN1Integer("cmsVersion");
        sid=new SignerIdentifier("sid");
        digestAlgorithm= new AlgorithmIdentifier("digestAlgorithm");
        signedAttrs= new SignedAttributes( "signedAttrs" );
    	signatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithmIdentifier");
    	signature = new OctetString("signature");
    	unsignedAttrs= new UnsignedAttributes( "unsignedAttrs" );
    	setUpElements();
    }

    public SignerInfo( String name ){
        super( name );
        cmsVersion= new ASN1Integer("cmsVersion");
        sid=new SignerIdentifier("sid");
        digestAlgorithm= new AlgorithmIdentifier("digestAlgorithm");
        signedAttrs= new SignedAttributes( "signedAttrs" );
    	signatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithmIdentifier");
    	signature = new OctetString("signature");
    	unsignedAttrs= new UnsignedAttributes( "unsignedAttrs" );
    	setUpElements();
    }

	protected void setUpElements(){
        // Registration order is the encoding order: the optional signedAttrs sits between
        // digestAlgorithm and signatureAlgorithm, so moving any addElement call changes the
        // encoded field order.
        super.addElement(cmsVersion);
        super.addElement(sid);
        super.addElement(digestAlgorithm);
        super.addElement( signedAttrs );
        // The tag class byte -128 is 0x80, the X.690 context-specific class, and with tag number 0
        // it gives the schema's [0] on signedAttrs.
        signedAttrs.setOptional(true);
        signedAttrs.setTaggingMethod(1);
        signedAttrs.setForcedTagMethod(1);
        signedAttrs.setTagClass((byte) -128);
        signedAttrs.setTagNumber(0);
		super.addElement(signatureAlgorithm);
        super.addElement(signature);
        super.addElement( unsignedAttrs );
        // The unsigned attributes take tag number 1, which keeps them apart from signedAttrs when
        // either is omitted; an empty set encodes to null.
        unsignedAttrs.setOptional(true);
        unsignedAttrs.setTaggingMethod(1);
        unsignedAttrs.setForcedTagMethod(1);
        unsignedAttrs.setTagClass((byte) -128);
        unsignedAttrs.setTagNumber(1);
    }

    /**
     * @param value the cmsVersion to set
     */
	public void setCMSVersion(ASN1Integer value){
        this.cmsVersion= value;
    }

    /**
     * @return the cmsVersion
     */
	public ASN1Integer getCMSVersion(){
        return cmsVersion;
    }

    /**
     * @param value the sid to set
     */
	public void setSignerIdentifier( SignerIdentifier value ){
        // A replacement SignerIdentifier keeps whatever chosen value it already has, because
        // nothing here selects an alternative.
        this.sid= value;
    }

    /**
     * @return the sid
     */
	public SignerIdentifier getSignerIdentifier(){
        return sid;
    }

    /**
     * @param value the digestAlgorithm to set
     */
    public void setDigestAlgorithm( AlgorithmIdentifier value ){
        this.digestAlgorithm= value;
    }

    /**
     * @return the digestAlgorithm
     */
    public AlgorithmIdentifier getDigestAlgorithm(){
        return digestAlgorithm;
    }

    /**
     * @param value the signedAttribute to set
     */
    public void setSignedAttributes( SignedAttributes value ){
        // The new set lacks the optional flag and the [0] tag until commitElementUpdate runs
        // setUpElements again.
        this.signedAttrs= value;
    }

    /**
     * @return the signedAttributes
     */
    public SignedAttributes getSignedAttributes(){
        return signedAttrs;
    }

    /**
     * @param value the the signatureAlgorithm to set
     */
    public void setSignatureAlgorithm( AlgorithmIdentifier value ){
        this.signatureAlgorithm= value;
    }

    /**
     * @return the signatureAlgorithm
     */
    public AlgorithmIdentifier getSignatureAlgorithm(){
        return signatureAlgorithm;
    }

    /**
     * @param value the signature to set
     */
    public void setSignature( OctetString value ){
        this.signature = value;
    }

    /**
     * @return the signature
     */
    public OctetString getSignature(){
        return this.signature;
    }

    /**
     * @param value the unsignedAttribute to set
     */
    public void setUnsignedAttributes( UnsignedAttributes value ){
        this.unsignedAttrs= value;
    }

    /**
     * @return the unsignedAttributes
     */
    public UnsignedAttributes getUnsignedAttributes(){
        return unsignedAttrs;
    }

    public void commitElementUpdate(){
        // Clear first, because setUpElements adds all seven children again on each call.
        super.clearElements();
        setUpElements();
    }

}
