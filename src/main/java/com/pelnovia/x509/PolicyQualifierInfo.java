/*
 * Models a policy qualifier as a sequence of a qualifier-type object ID followed by two optional
 * slots, a user notice and a CPS URI string. Each specialised constructor first registers
 * placeholder elements. It then sets the type OID to the matching constant, replaces the relevant
 * field and calls commitElementUpdate, so the element list holds the new objects. The explanation
 * methods choose their text by comparing the type OID in element 0 with the two constants.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class PolicyQualifierInfo extends Sequence
{

  private ObjectID qualType;

  private UserNotice unotice;

  private IA5String cpsuri;

  public static final String ID_QT_CPS_URI = "1.3.6.1.5.5.7.2.1"; // Certificate Practice Statement URI

  public static final String ID_QT_UNOTICE = "1.3.6.1.5.5.7.2.2"; // User Notice

  public PolicyQualifierInfo()
  {
    super("defaultPQI");
    qualType = new ObjectID("qualType");
    unotice = new UserNotice();
    cpsuri = new IA5String("defCPSuri");
    setUpElements();
  }

  private void setUpElements()
  {
    super.addElement(qualType);
    super.addElement(unotice);
    // Optional flags are set on whichever objects the fields hold at that moment, so they are
    // applied again after every commit.
    unotice.setOptional(true);
    super.addElement(cpsuri);
    cpsuri.setOptional(true);
  }

  /**
   * Constructor for userNotice qualifier
   */
  public PolicyQualifierInfo(String name, UserNotice userNotice)
  {
    super(name);
    qualType = new ObjectID("qualType");
    cpsuri = new IA5String("defCPSuri");
    unotice = new UserNotice();
    setUpElements();
    // A fresh ObjectID is built and assigned to the field; the commit below replaces the
    // placeholder registered by setUpElements.
    ObjectID uNoticeObjId = new ObjectID("uNoticeObjId");
    uNoticeObjId.setValue(ID_QT_UNOTICE);
    qualType = uNoticeObjId;
    unotice = userNotice;
    commitElementUpdate();
  }

  public PolicyQualifierInfo(String name, IA5String cpsIA5Str)
  {
    super(name);
    qualType = new ObjectID("qualType");
    cpsuri = new IA5String("defCPSuri");
    unotice = new UserNotice();
    setUpElements();
    ObjectID cpsURIObjId = new ObjectID("cpsURIObjId");
    cpsURIObjId.setValue(ID_QT_CPS_URI);
    qualType = cpsURIObjId;
    // Only the URI slot is replaced; the user notice stays the empty placeholder created above.
    cpsuri = cpsIA5Str;
    commitElementUpdate();
  }

  public String getExplanation()
  {
    String exp = "";
    ObjectID pqiObjId = (ObjectID)getElement(0);
    // Any type OID other than the two constants leaves the result empty. The type is read from
    // element 0, while the text comes from the cpsuri and unotice fields.
    if (((String)pqiObjId.getValue()).equals(ID_QT_CPS_URI))
      exp += "CPS URI: "+(String)cpsuri.getValue();
    else if (((String)pqiObjId.getValue()).equals(ID_QT_UNOTICE))
      exp += "User Notice: "+unotice.getNoticeText();
    return exp;
  }

  public String getTurkishExplanation()
  {
    String exp = "";
    ObjectID pqiObjId = (ObjectID)getElement(0);
    // Same dispatch as getExplanation with Turkish labels; unmatched types again give an empty
    // string.
    if (((String)pqiObjId.getValue()).equals(ID_QT_CPS_URI))
      exp += "Sertifika \u0130lkeleri Dok\u00fcman Adresi: "+(String)cpsuri.getValue();
    else if (((String)pqiObjId.getValue()).equals(ID_QT_UNOTICE))
      exp += "Kullan\u0131c\u0131lara Not: "+unotice.getNoticeText();
    return exp;
  }

  public void commitElementUpdate()
  {
    // Rebuilds the element list from the current fields in the fixed order type, notice, URI.
    super.clearElements();
    setUpElements();
  }

  public ObjectID getQualType()
  {
    return qualType;
  }

  public UserNotice getUnotice()
  {
    return unotice;
  }

  public IA5String getCpsuri()
  {
    return cpsuri;
  }

}
