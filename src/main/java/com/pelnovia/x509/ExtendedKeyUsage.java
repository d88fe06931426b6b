package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class ExtendedKeyUsage extends Extension{
//Extended Key Usage object id values
  public static final String EXT_OBJ_ID = "2.5.29.37";
  /**
   * Purpose OIDs; the flag constructor maps positions 0 to 7 of its string to these eight
   * constants in declaration order.
   */
  public static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
  public static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
  public static final String CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
  public static final String EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
  public static final String TIMESTAMPING = "1.3.6.1.5.5.7.3.8";
  public static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
  public static final String SMART_CARD_LOGON = "1.3.6.1.4.1.311.20.2.2";
  public static final String MICROSOFT_CODE_SIGNING = "1.3.6.1.4.1.311.2.1.22";

  /**
   * Holds the purpose OIDs; it is set by the flag constructor or decodeExtVal and stays null after
   * the no-argument constructor until decodeExtVal runs.
   */
  private Sequence seq;
  public ExtendedKeyUsage(String name, boolean critical, String boolBits){
    super(name);
    ObjectID extKeyUsageObjId = new ObjectID("extendedKeyUsage");
    extKeyUsageObjId.setValue(EXT_OBJ_ID);
    setextnID(extKeyUsageObjId);
    ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
    setcritical(crit);

    seq = new Sequence("extendedKeyUsageSeq");
    // Positions 0 to 5 are read unconditionally, so boolBits needs at least six characters or
    // charAt throws; positions 6 and 7 are checked against the length first. For "10010000" only
    // SERVER_AUTH and EMAIL_PROTECTION are added, in that order.
    if(boolBits.charAt(0) == '1') setKeyUsage(SERVER_AUTH);
    if(boolBits.charAt(1) == '1') setKeyUsage(CLIENT_AUTH);
    if(boolBits.charAt(2) == '1') setKeyUsage(CODE_SIGNING);
    if(boolBits.charAt(3) == '1') setKeyUsage(EMAIL_PROTECTION);
    if(boolBits.charAt(4) == '1') setKeyUsage(TIMESTAMPING);
    if(boolBits.charAt(5) == '1') setKeyUsage(OCSP_SIGNING);
    if(boolBits.length() > 6) if(boolBits.charAt(6) == '1') setKeyUsage(SMART_CARD_LOGON);
    if(boolBits.length() > 7) if(boolBits.charAt(7) == '1') setKeyUsage(MICROSOFT_CODE_SIGNING);
    // The encoded bytes, not the sequence object, become the OCTET STRING payload, and
    // commitElementUpdate then re-registers the replaced extnID, critical and extnValue fields.
    byte[] seqBytes = seq.getEncoded();
    OctetString octs = new OctetString("extKeyUsageVal", seqBytes);
    setextnValue(octs);
    commitElementUpdate();
  }
  /**
   * Used by Extension.findSubInstance before decodeExtVal; it sets only the OID and a false
   * critical flag.
   */
  public ExtendedKeyUsage(){
    super("defaultEKU");
    ObjectID extKeyUsageObjId = new ObjectID("extendedKeyUsage");
    extKeyUsageObjId.setValue(EXT_OBJ_ID);
    setextnID(extKeyUsageObjId);
    ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
    setcritical(crit);
    commitElementUpdate();
  }
  public void decodeExtVal(byte[] extValBytes){
    SequenceOf seqOf = new SequenceOf("extendedKeyUsageSeqOf", new ObjectID());
    // A decode exception is caught and dropped, so the method continues with seqOf as it stands.
    try{seqOf.decode(extValBytes);}catch(Exception exc){}
    this.seq = new Sequence("extendedKeyUsageSeq");
    this.seq.setValue(seqOf.getValue());
    // The original bytes are kept as extnValue instead of re-encoding seq.
    OctetString octs = new OctetString("extKeyUsageVal", extValBytes);
    setextnValue(octs);
    commitElementUpdate();
  }
  private void setKeyUsage(String objIdStr){
    ObjectID objId = new ObjectID("extKeyUsageObjId");
    objId.setValue(objIdStr);
    seq.addElement(objId);
  }
  public Vector getValueObjectIds(){
    return (Vector)seq.getValue();
  }
  public String getExtensionTitle(){
    return "Extended Key Usage";
  }
  public String getTurkishExtensionTitle(){
    return "Genişletilmiş Anahtar Kullanımı";
  }
  /**
   * Joins one English label per OID with commas. An OID outside the eight constants adds no label
   * but still gets its comma, so [SERVER_AUTH, unknown OID, CLIENT_AUTH] yields "Server
   * Authentication,,Client Authentication".
   */
  public String getExplanation(){
    String exp = "";
    Vector ekuVec = (Vector)seq.getValue();
    for(int i = 0; i < ekuVec.size(); i++){
      String objIdStr = (String)((ObjectID)ekuVec.elementAt(i)).getValue();
      if(objIdStr.equals(SERVER_AUTH)) exp += "Server Authentication";
      else if(objIdStr.equals(CLIENT_AUTH)) exp += "Client Authentication";
      else if(objIdStr.equals(CODE_SIGNING)) exp += "Code Signing";
      else if(objIdStr.equals(EMAIL_PROTECTION)) exp += "E-mail Protection";
      else if(objIdStr.equals(TIMESTAMPING)) exp += "Timestamping";
      else if(objIdStr.equals(OCSP_SIGNING)) exp += "OCSP Signing";
      else if(objIdStr.equals(SMART_CARD_LOGON)) exp += "Smart Card Logon";
      else if(objIdStr.equals(MICROSOFT_CODE_SIGNING)) exp += "Microsoft Code Signing";
      if(i < ekuVec.size() -1) exp += ",";
    }
    return exp;
  }
  /**
   * Same walk as getExplanation, using Turkish labels and the same comma rule.
   */
  public String getTurkishExplanation(){
    String exp = "";
    Vector ekuVec = (Vector)seq.getValue();
    for(int i = 0; i < ekuVec.size(); i++){
      String objIdStr = (String)((ObjectID)ekuVec.elementAt(i)).getValue();
      if(objIdStr.equals(SERVER_AUTH)) exp += "Sunucu Doğrulama";
      else if(objIdStr.equals(CLIENT_AUTH)) exp += "Kullanıcı Doğrulama";
      else if(objIdStr.equals(CODE_SIGNING)) exp += "Yazılım İmzalama";
      else if(objIdStr.equals(EMAIL_PROTECTION)) exp += "E-posta Koruması";
      else if(objIdStr.equals(TIMESTAMPING)) exp += "Zaman Damgası";
      else if(objIdStr.equals(OCSP_SIGNING)) exp += "OCSP İmzalama";
      else if(objIdStr.equals(SMART_CARD_LOGON)) exp += "Akıllı Kart Logon";
      else if(objIdStr.equals(MICROSOFT_CODE_SIGNING)) exp += "Microsoft Yazılım İmzalama";
      if(i < ekuVec.size() -1) exp += ",";
    }
    return exp;
  }
}
