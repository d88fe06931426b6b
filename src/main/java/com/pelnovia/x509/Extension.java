/*
 * Generic certificate extension: a sequence of extnID, an optional critical flag and extnValue
 * holding the raw extension bytes. Subclasses fill the fields through the setters and then call
 * commitElementUpdate, because the setters replace field objects without touching the registered
 * element list. decode reads the three positions back into the fields, then picks a typed subclass
 * by OID, which decodes extnValue again. The title and explanation methods delegate to that
 * subclass instance and return an empty string when there is none.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

public class Extension extends Sequence{
  private ObjectID extnID = new ObjectID("extnID");
  private ASN1Boolean critical = new ASN1Boolean("critical");
  private OctetString extnValue = new OctetString("extnValue");
  /**
   * Typed view built by findSubInstance during decode; null when the OID has no case there, or
   * before decode runs.
   */
  private Extension subInstance;
  public Extension(){
    super("ext");
    setUpElements();
  }
  public Extension(String name){
    super(name);
    setUpElements();
  }
  protected void setUpElements(){
    super.addElement(extnID);
    super.addElement(critical);
    critical.setOptional(true);
    super.addElement(extnValue);
  }
  public ObjectID getextnID(){
    return extnID;
  }
  public void setextnID(ObjectID value){
    extnID = value;
  }
  public ASN1Boolean getcritical(){
    return critical;
  }
  public void setcritical(ASN1Boolean value){
    critical = value;
  }
  public OctetString getextnValue(){
    return extnValue;
  }
  public void setextnValue(OctetString value){
    extnValue = value;
  }
  /**
   * Clears the elements and re-adds them from the current fields, so later encoding and getElement
   * see objects set through the setters; subclasses call it after their last setter.
   */
  public void commitElementUpdate(){
    super.clearElements();
    setUpElements();
  }
  public void decode(byte[] input) throws DecodeException{
    super.decode(input);
    // Elements are read by position 0, 1 and 2 and cast, so this relies on the decoded sequence
    // keeping those positions in that order.
    setextnID((ObjectID)super.getElement(0));
    setcritical((ASN1Boolean)super.getElement(1));
    setextnValue((OctetString)super.getElement(2));
    commitElementUpdate();
    // Runs after commitElementUpdate so that findSubInstance reads the OID and bytes from the
    // freshly decoded fields.
    subInstance = findSubInstance();
  }
  public String getExtensionTitle(){
    if(subInstance != null) return subInstance.getExtensionTitle();
    else return "";
  }
  public String getTurkishExtensionTitle(){
    if(subInstance != null) return subInstance.getTurkishExtensionTitle();
    else return "";
  }
  public String getExplanation() throws DecodeException{
    if(subInstance != null) return subInstance.getExplanation();
    else return "";
  }
  public String getTurkishExplanation() throws DecodeException{
    if(subInstance != null) return subInstance.getTurkishExplanation();
    else return "";
  }
  public Extension getSubInstance(){
    return subInstance;
  }
  private Extension findSubInstance(){
    String extIdStr = (String)extnID.getValue();
    byte[]extValBytes = (byte[])extnValue.getValue();
    if(extIdStr.equals("2.5.29.35")){ //Authority KeyId
      AuthorityKeyId aki = new AuthorityKeyId();
      aki.decodeExtVal(extValBytes);
      return aki;
    }
    else if(extIdStr.equals("2.5.29.14")){ //Subject KeyId
      SubjectKeyId ski = new SubjectKeyId();
      ski.decodeExtVal(extValBytes);
      return ski;
    }
    else if(extIdStr.equals("2.5.29.15")){ //Key Usage
      KeyUsage ku = new KeyUsage();
      ku.decodeExtVal(extValBytes);
      return ku;
    }
    else if(extIdStr.equals("2.5.29.19")){ //Basic Constraints
      BasicConstraints bc = new BasicConstraints();
      bc.decodeExtVal(extValBytes);
      return bc;
    }
    else if(extIdStr.equals("2.5.29.31")){ //CRL Distr Point
      CRLDistributionPoints cdp = new CRLDistributionPoints();
      cdp.decodeExtVal(extValBytes);
      return cdp;
    }
    else if(extIdStr.equals("2.5.29.37")){ //Extended Key Usage
      ExtendedKeyUsage eku = new ExtendedKeyUsage();
      eku.decodeExtVal(extValBytes);
      return eku;
    }
    else if(extIdStr.equals("2.5.29.32")){ //Certificate Policies
      CertificatePolicies cp = new CertificatePolicies();
      cp.decodeExtVal(extValBytes);
      return cp;
    }
    else if(extIdStr.equals("1.3.6.1.5.5.7.1.3")){ //QC Statements
      QCStatements qcs = new QCStatements();
      qcs.decodeExtVal(extValBytes);
      return qcs;
    }
    else if(extIdStr.equals("2.5.29.17")){ //Subject Alt. Names
      SubjectAltName san = new SubjectAltName();
      san.decodeExtVal(extValBytes);
      return san;
    }
    else if(extIdStr.equals("1.3.6.1.5.5.7.1.1")){ //Authority Info Access Syntax
      AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
      // Only this case catches decode exceptions, returning null so the extension is left without
      // a typed view.
      try{aias.decodeExtVal(extValBytes);}catch(Exception exc){return null;}
      return aias;
    }
    else if(extIdStr.equals("2.5.29.21")){ //CRL Reason
      CRLReason crlReason = new CRLReason();
      crlReason.decodeExtVal(extValBytes);
      return crlReason;
    }
    else if(extIdStr.equals("2.5.29.20")){ //CRL Number
      CRLNumber crlNumber = new CRLNumber();
      crlNumber.decodeExtVal(extValBytes);
      return crlNumber;
    }
    else return null;
  }
}
