package com.pelnovia.x509;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

/**
 * Logotype extension ASN.1 structures:
 *
 *   Logotypes ::= SEQUENCE {
 *      communityLogos  [0] EXPLICIT SEQUENCE OF LogotypeInfo OPTIONAL,
 *      issuerLogo      [1] EXPLICIT LogotypeInfo OPTIONAL,
 *      subjectLogo     [2] EXPLICIT LogotypeInfo OPTIONAL,
 *      otherLogos      [3] EXPLICIT SEQUENCE OF OtherLogotype
 *                                   OPTIONAL }
 *
 *   LogotypeInfo ::= CHOICE {
 *      direct          [0] LogotypeData,
 *      indirect        [1] LogotypeReference }
 *
 *   OtherLogotype ::= SEQUENCE {
 *      otherLogoTypes  OtherLogoTypes,
 *      info            LogotypeInfo }
 *
 *   OtherLogoTypes ::= CHOICE {
 *      predefinedLogoTypes  PredefinedLogoTypes,
 *      otherLogoTypes       OBJECT IDENTIFIER }
 *
 *   LogotypeReference ::= SEQUENCE {
 *      refStructHash    DigestAlgorithmIdentifier,
 *      refStructURI     SEQUENCE OF IA5String }
 *
 *   PredefinedLogoTypes ::= INTEGER {
 *      loyalty    (0),
 *      background (1) }
 *
 *   Logotype ::= CHOICE {
 *      community   [0] IMPLICIT IA5String,
 *      holder      [1] IMPLICIT BOOLEAN, -- true is the only value
 *      issuer      [2] IMPLICIT BOOLEAN, -- true is the only value
 *      subject     [3] IMPLICIT BOOLEAN } -- true is the only value
 *
 *   LogotypeData ::= SEQUENCE {
 *      image           SEQUENCE OF LogotypeImage,
 *      audio       [1] IMPLICIT SEQUENCE OF LogotypeAudio
 *                               OPTIONAL }
 *
 *   LogotypeImage ::= SEQUENCE {
 *      imageDetails    LogotypeDetails,
 *      imageInfo       LogotypeImageInfo OPTIONAL }
 *
 *   LogotypeAudio ::= SEQUENCE {
 *     audioDetails    LogotypeDetails,
 *     audioInfo       LogotypeAudioInfo OPTIONAL }
 *
 *   LogotypeDetails ::= SEQUENCE {
 *      mediaType       IA5String, -- MIME Media Type
 *      logotypeHash    SEQUENCE OF HashAlgAndValue,
 *      logotypeURI     SEQUENCE OF IA5String }
 *
 *   HashAlgAndValue ::= SEQUENCE {
 *      hashAlg         AlgorithmIdentifier,
 *      hashValue       OCTET String }
 *
 *   -- Logotype Image
 *
 *   LogotypeImageInfo ::= SEQUENCE {
 *      imageInfoType   [0] IMPLICIT ASN1Integer DEFAULT 1,
 *      fileSize        ASN1Integer, -- In octets
 *      xSize           ASN1Integer, -- Horizontal size in pixels
 *      ySize           ASN1Integer, -- Vertical size in pixels
 *      resolution      LogotypeImageResolution OPTIONAL,
 *      language    [4] IMPLICIT IA5String OPTIONAL }
 *
 *LogotypeImageResolution ::= CHOICE {
 *      numBits     [0] IMPLICIT ASN1Integer,    -- Number of bits
 *      tableSize   [1] IMPLICIT ASN1Integer } -- Number of entries
 *
 *   -- Logotype Audio
 *
 *   LogotypeAudioInfo ::= SEQUENCE {
 *
 *      fileSize        ASN1Integer, -- Number of octets
 *      playTime        ASN1Integer, -- playtime in milliseconds
 *      channels        ASN1Integer,
 *      sampleRate  [3] IMPLICIT ASN1Integer OPTIONAL,
 *      language    [4] IMPLICIT IA5String OPTIONAL }
 */
public class LogotypeExtn extends Sequence {

	
	/*
	 * SEQUENCE OF LogotypeInfo OPTIONAL, 
	 */
	private SequenceOf communityLogos = new SequenceOf("communityLogos", new LogotypeInfo());
	
	/**
	 * Uses the default name; issuerLogo is tagged [1] in setUpElements.
	 */
	private LogotypeInfo issuerLogo = new LogotypeInfo();
	
	private LogotypeInfo subjectLogo = new LogotypeInfo();
	
	/*
	 * SEQUENCE OF OtherLogotype
                               OPTIONAL }
	 */
	private SequenceOf otherLogos = new SequenceOf("otherLogos", new OtherLogoTypeInfo());
	
    public LogotypeExtn() {
		this("defaultLogotypeExtn");
	}
	
	public LogotypeExtn(String name) {
		super(name);
		setUpElements();
	}
	
	protected void setUpElements() {
		// Tagging method 2 is explicit, as every field here is EXPLICIT.
		this.setForcedTagMethod(2); // explicit tagging
		super.addElement(communityLogos);
		this.communityLogos.setTaggingMethod(2);
		// -128 is 0x80, the context-specific class; tags 0 to 3 must stay distinct because all
		// four fields are optional.
		this.communityLogos.setTagClass((byte) -128); // context-specific
		this.communityLogos.setTagNumber(0); // TAG from PKIXLogotype
		this.communityLogos.setOptional(true);
		
		// Addition order fixes the element positions that decode reads back.
		super.addElement(issuerLogo);
		this.issuerLogo.setTaggingMethod(2);
		this.issuerLogo.setTagClass((byte) -128);
		this.issuerLogo.setTagNumber(1); // TAG from PKIXLogotype
		this.issuerLogo.setOptional(true);
		
		super.addElement(subjectLogo);
		this.subjectLogo.setTaggingMethod(2);
		this.subjectLogo.setTagClass((byte) -128);
		this.subjectLogo.setTagNumber(2); // TAG from PKIXLogotype
		this.subjectLogo.setOptional(true); 
		
		super.addElement(otherLogos);
		otherLogos.setTaggingMethod(2);
		otherLogos.setTagClass((byte) -128);
		otherLogos.setTagNumber(3); // TAG from PKIXLogotype
		otherLogos.setOptional(true);
	}

	public SequenceOf getCommunityLogos() {
		return communityLogos;
	}

	public LogotypeInfo getIssuerLogo() {
		return issuerLogo;
	}

	public SequenceOf getOtherLogos() {
		return otherLogos;
	}

	public LogotypeInfo getSubjectLogo() {
		return subjectLogo;
	}

	public void setCommunityLogos(SequenceOf communityLogos) {
		this.communityLogos = communityLogos;
	}

	public void setIssuerLogo(LogotypeInfo issuerLogo) {
		this.issuerLogo = issuerLogo;
	}

	public void setOtherLogos(SequenceOf otherLogos) {
		this.otherLogos = otherLogos;
	}

	public void setSubjectLogo(LogotypeInfo subjectLogo) {
		this.subjectLogo = subjectLogo;
	}
	
	/**
	 * Rebuilding reapplies tags and optional flags to objects swapped in through setters.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
	
	public void decode(byte[] input) throws DecodeException {
		super.decode(input);
		
		// Indexes 0 to 3 follow the order in setUpElements; reordering it breaks these casts.
		this.setCommunityLogos((SequenceOf)super.getElement(0));
		this.setIssuerLogo((LogotypeInfo)super.getElement(1));
		this.setSubjectLogo((LogotypeInfo)super.getElement(2));
		this.setOtherLogos((SequenceOf)super.getElement(3));
		commitElementUpdate();
	}
	
}
