/*
 * Models the SignedData sequence: version, digest algorithms, encapsulated content, optional
 * certificates and CRLs, and signer infos. Both constructors create every child and call
 * setUpElements, which registers the children in schema order and marks the two optional sets with
 * their context tags. The setters only replace fields. After any setter, commitElementUpdate must
 * run to rebuild the registered list and reapply the optional and tag settings to the new objects.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

/**
 *         SignedData ::= SEQUENCE {
 *             cmsVersion CMSVersion,
 *             digestAlgorithms DigestAlgorithmIdentifiers,
 *             encapContentInfo EncapsulatedContentInfo,
 *             certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *             crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *             signerInfos SignerInfos }
 *
 */
public class SignedData extends Sequence {

	/**
	 * The version is held as a plain ASN1Integer, and the constructors give it no value.
	 */
	private ASN1Integer cmsVersion;
	private DigestAlgorithmIdentifiers digestAlgorithms;
	private EncapsulatedContentInfo encapContentInfo;
	private X509CertificateSet certificates;
	private CertificateRevocationLists crls;
	private SignerInfos signerInfos;

    public SignedData( ){
		super("default_signedData");
		cmsVersion= new ASN1Integer("cmsVersion");
		digestAlgorithms= new DigestAlgorithmIdentifiers("digestAlgorithms");
		encapContentInfo= new EncapsulatedContentInfo("encapContentInfo");
		certificates= new X509CertificateSet("certificates");
		crls= new CertificateRevocationLists("crls");
		signerInfos= new SignerInfos("signerInfos");
		setUpElements();
    }

	public SignedData(String name){
        super( name );
        cmsVersion= new ASN1Integer("cmsVersion");
		digestAlgorithms= new DigestAlgorithmIdentifiers("digestAlgorithms");
		encapContentInfo= new EncapsulatedContentInfo("encapContentInfo");
		certificates= new X509CertificateSet("certificates");
		crls= new CertificateRevocationLists("crls");
		signerInfos= new SignerInfos("signerInfos");
		setUpElements();
    }

	protected void setUpElements(){
        // Registration order is the encoding order and must match the schema: cmsVersion,
        // digestAlgorithms, encapContentInfo, certificates, crls, signerInfos.
        super.addElement(cmsVersion);
        super.addElement(digestAlgorithms);
        super.addElement(encapContentInfo);
        super.addElement(certificates);
        // Certificates become the optional [0] field. The tag class byte -128 is 0x80, the X.690
        // context-specific class, used with tag number 0.
        certificates.setOptional(true);
        certificates.setTaggingMethod(1);
        certificates.setForcedTagMethod(1);
        certificates.setTagClass((byte) -128);
        certificates.setTagNumber(0);
        super.addElement(crls);
        // Crls get the same optional context-specific treatment with tag number 1, so the two
        // optional sets stay distinguishable when either one is absent.
        crls.setOptional(true);
        crls.setTaggingMethod(1);
        crls.setForcedTagMethod(1);
        crls.setTagClass((byte) -128);
        crls.setTagNumber(1);
        // SignerInfos is mandatory and gets no optional flag, although an empty SignerInfos
        // encodes to null.
        super.addElement(signerInfos);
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
     * @param value the digestAlgorithms to set
     */
	public void setDigestAlgorithms(DigestAlgorithmIdentifiers value){
        this.digestAlgorithms= value;
    }

    /**
     * @return the digestAlgorithms
     */
	public DigestAlgorithmIdentifiers getDigestAlgorithms(){
        return digestAlgorithms;
    }

    /**
     * @param value the encapContentInfo to set
     */
	public void setEncapContentInfo( EncapsulatedContentInfo value ){
        this.encapContentInfo= value;
    }

    /**
     * @return the encapContentInfo
     */
	public EncapsulatedContentInfo getEncapContentInfo(){
        return encapContentInfo;
    }

    /**
     * @param value the certificates to set
     */
    public void setCertificates( X509CertificateSet value ){
        // The new set carries none of the optional or [0] tag settings until commitElementUpdate
        // reapplies them.
        this.certificates= value;
    }

    /**
     * @return the certificates
     */
    public X509CertificateSet getCertificates(){
        return certificates;
    }

    /**
     * @param value the crls to set
     */
	public void setCRLs( CertificateRevocationLists value ){
        this.crls= value;
    }

    /**
     * @return the crls
     */
    public CertificateRevocationLists getCRLs(){
        return crls;
    }

    /**
     * @param value the signerInfos to set
     */
	public void setSignerInfos( SignerInfos value ){
        this.signerInfos= value;
    }

    /**
     * @return the signerInfos
     */
    public SignerInfos getSignerInfos(){
        return signerInfos;
    }

    public void commitElementUpdate(){
        // Clearing first keeps the six children from being appended a second time.
        super.clearElements();
        setUpElements();
    }
}
