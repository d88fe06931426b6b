/*
 * Models the to-be-signed body of an X.509 certificate as an ASN.1 SEQUENCE of ten fields.
 * setUpElements declares them in encoding order, with their context tags and optional flags. The
 * constructor creates each field with its own type and registers them. Setters only swap a field
 * reference, so commitElementUpdate must follow: it clears the element list and rebuilds it,
 * reapplying the tags to whatever objects the fields now hold. The tag numbers [0] to [3] let a
 * decoder tell the four optional fields apart.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

public class TBSCertificate extends Sequence
{
  private Version version;
  private CertificateSerialNumber serialNumber;
  private AlgorithmIdentifier signature;
  private Name issuer;
  private Validity validity;
  private Name subject;
  private SubjectPublicKeyInfo subjectPublicKeyInfo;
  private UniqueIdentifier issuerUniqueID;
  private UniqueIdentifier subjectUniqueID;
  private Extensions extensions;


  /**
  * Constructs a TBSCertificate object
  *
  * @param name : name of the object
  */
  public TBSCertificate(String name)
  {
    super(name);
    version = new Version("version");
  	serialNumber = new CertificateSerialNumber("serialNumber");
  	signature = new AlgorithmIdentifier("signature");
  	issuer = new Name("issuer");
  	validity = new Validity("validity");
  	subject = new Name("subject");
  	subjectPublicKeyInfo = new SubjectPublicKeyInfo("subjectPublicKeyInfo");
  	issuerUniqueID = new UniqueIdentifier("issuerUniqueID");
  	subjectUniqueID = new UniqueIdentifier("subjectUniqueID");
  	extensions = new Extensions("extensions");

    // Every field must exist before this call, because setUpElements both adds them and sets their
    // tags.
    setUpElements();
  }


  /**
  * Adds elements and sets tag types
  */
  protected void setUpElements()
  {
    super.addElement(version);
  	// Version uses explicit context tag [0] and defaults to "0" (v1) when absent.
  	version.setTaggingMethod(2);
  	version.setTagClass((byte) -128);
    version.setTagNumber(0);
    version.setDefaultValue("0");
  	version.setOptional(true);

    // The six mandatory fields follow in fixed order and keep their own tags; the order of these
    // additions is the encoding order.
    super.addElement(serialNumber);
    super.addElement(signature);
    super.addElement(issuer);
    super.addElement(validity);
    super.addElement(subject);
    super.addElement(subjectPublicKeyInfo);

    // Both unique identifiers use tagging method 1 with context tags [1] and [2]. This differs
    // from the explicit method 2 used for version and extensions.
    super.addElement(issuerUniqueID);
  	issuerUniqueID.setOptional(true);
  	issuerUniqueID.setTaggingMethod(1);
    issuerUniqueID.setTagClass((byte) -128);
    issuerUniqueID.setTagNumber(1);


    super.addElement(subjectUniqueID);
  	subjectUniqueID.setOptional(true);
  	subjectUniqueID.setTaggingMethod(1);
    subjectUniqueID.setTagClass((byte) -128);
    subjectUniqueID.setTagNumber(2);

    // Extensions take context tag [3] with method 2, the same setting TBSCertList applies to its
    // crlExtensions under [0].
    super.addElement(extensions);
  	extensions.setOptional(true);
  	extensions.setTaggingMethod(2);
    extensions.setTagClass((byte) -128);
    extensions.setTagNumber(3);
  }


   /**
   * Returns version element
   */
   public Version getversion()
   {
      return this.version;
   }


   /**
   * Sets version element
   */
   public void setversion(Version value)
   {
      // Like every setter here, this only replaces the field: the replacement has no tag settings
      // and is not encoded until commitElementUpdate runs.
      this.version = value;
   }


  /**
   * Returns serialNumber element
   */
   public CertificateSerialNumber getserialNumber()
   {
      return this.serialNumber;
   }


   /**
    * Sets serialNumber element
    */
   public void setserialNumber(CertificateSerialNumber value)
   {
      // The new serial number is picked up only after commitElementUpdate rebuilds the element
      // list.
      this.serialNumber = value;
   }


  /**
    * Returns signature element
    */
    public AlgorithmIdentifier getsignature()
    {
       return this.signature;
    }


    /**
     * Sets signature element
     */
    public void setsignature(AlgorithmIdentifier value)
    {
       this.signature = value;
    }


  /**
    * Returns issuer element
    */
    public Name getissuer()
    {
       return this.issuer;
    }


    /**
     * Sets issuer element
     */
    public void setissuer(Name value)
    {
       this.issuer = value;
    }


  /**
    * Returns validity element
    */
    public Validity getvalidity()
    {
       return this.validity;
    }


    /**
     * Sets validity element
     */
    public void setvalidity(Validity value)
    {
       this.validity = value;
    }


  /**
    * Returns subject element
    */
    public Name getsubject()
    {
       return this.subject;
    }


    /**
     * Sets subject element
     */
    public void setsubject(Name value)
    {
       this.subject = value;
    }


  /**
    * Returns subjectPublicKeyInfo element
    */
    public SubjectPublicKeyInfo getsubjectPublicKeyInfo()
    {
       return this.subjectPublicKeyInfo;
    }


    /**
     * Sets subjectPublicKeyInfo element
     */
    public void setsubjectPublicKeyInfo(SubjectPublicKeyInfo value)
    {
       // Replacing the key info object does not alter any element until commitElementUpdate is
       // called.
       this.subjectPublicKeyInfo = value;
    }


  /**
    * Returns issuerUniqueID element
    */
    public UniqueIdentifier getissuerUniqueID()
    {
       return this.issuerUniqueID;
    }


    /**
     * Sets issuerUniqueID element
     */
    public void setissuerUniqueID(UniqueIdentifier value)
    {
       this.issuerUniqueID = value;
    }


  /**
    * Returns subjectUniqueID element
    */
    public UniqueIdentifier getsubjectUniqueID()
    {
       return this.subjectUniqueID;
    }


    /**
     * Sets subjectUniqueID element
     */
    public void setsubjectUniqueID(UniqueIdentifier value)
    {
       this.subjectUniqueID = value;
    }

  /**
    * Returns extensions element
    */
    public Extensions getextensions()
    {
       return this.extensions;
    }


    /**
     * Sets extensions element
     */
    public void setextensions(Extensions value)
    {
       // A new Extensions object gets its optional flag and [3] tag only when commitElementUpdate
       // reruns setUpElements.
       this.extensions = value;
    }


  /**
   * Commits element updation
   */
   public void commitElementUpdate()
   {
      // Clearing first matters because setUpElements adds all ten fields again; the rebuild also
      // restores tags on any replaced field.
      super.clearElements();
      setUpElements();
   }

}
