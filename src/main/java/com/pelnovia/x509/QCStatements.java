/*
 * Builds and reads the certificate extension whose ID is EXT_OBJ_ID and whose value carries a list
 * of QCStatement objects. The building constructor encodes the statements into a sequence and
 * stores the bytes as the extension value. decodeExtVal goes the other way, parsing extension
 * bytes into the statement vector. The explanation methods join the statements' texts, each
 * followed by a newline.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class QCStatements extends Extension
{

  public static final String EXT_OBJ_ID = "1.3.6.1.5.5.7.1.3";

  /**
   * Statement list. The default constructor leaves it null until decodeExtVal is called, so
   * getStatements and the explanations need that call first on such an instance.
   */
  private Vector qcstatsVec;

  /**
   * QCStatements constructor
   * @param name name of object
   * @param critical criticality of extension
   * @param statementsVec QC Statements vector array
   */
  public QCStatements (String name, boolean critical, Vector statementsVec)
  {
    super(name);
    // The caller's vector reference is stored as given.
    this.qcstatsVec = statementsVec;
    ObjectID qcStatObjId = new ObjectID("qcStatements");
    qcStatObjId.setValue(EXT_OBJ_ID);
    this.setextnID(qcStatObjId);
    ASN1Boolean crit = new ASN1Boolean("critical",new Boolean(critical));
    this.setcritical(crit);
    // Each element must be a QCStatement or the cast throws; an empty vector encodes an empty
    // sequence.
    Sequence statSeq = new Sequence();
    for (int i = 0 ; i < statementsVec.size() ; i++)
    {
      statSeq.addElement((QCStatement)statementsVec.elementAt(i));
    }
    // The encoded sequence bytes are wrapped in an OctetString, which becomes the extension value.
    byte[] statSeqBytes = statSeq.getEncoded();
    OctetString octs = new OctetString("qcStatOcs");
    octs.setValue(statSeqBytes);
    this.setextnValue(octs);
    // Rebuilds the extension's elements from the ID, criticality and value just set.
    commitElementUpdate();
  }

  /**
   * Default QCStatements constructor
   */
  public QCStatements()
  {
    super("defaultQC");
    ObjectID qcStatObjId = new ObjectID("qcStatements");
    qcStatObjId.setValue(EXT_OBJ_ID);
    this.setextnID(qcStatObjId);
    // Defaults to non-critical; no extension value or statement list is set here.
    ASN1Boolean crit = new ASN1Boolean("critical",new Boolean(false));
    this.setcritical(crit);
    commitElementUpdate();
  }

  public void decodeExtVal(byte[] extValBytes)
  {
    SequenceOf statementsSeq = new SequenceOf("statementsSeq",new QCStatement());
    try
    {
     // Decode failures are swallowed, so the vector below holds whatever the SequenceOf contains
     // after a failed or partial decode.
     statementsSeq.decode(extValBytes);
    }
    catch (Exception exc)
    {
    }
    this.qcstatsVec = (Vector)statementsSeq.getValue();
    // The raw input bytes, not a re-encoding, become the extension value.
    OctetString extOcts = new OctetString("extCertPolicies", extValBytes);
    this.setextnValue(extOcts);
    commitElementUpdate();
  }

  public Vector getStatements()
  {
    return this.qcstatsVec;
  }

  public String getExtensionTitle()
  {
    return "Qualified Certificate Statements";
  }

  public String getTurkishExtensionTitle()
  {
    return "Nitelikli Sertifika Belirtimleri";
  }

  public String getExplanation() throws DecodeException
  {
    String exp="";
    // Every statement's text is followed by a newline. Two statements give text one, newline, text
    // two, newline, and an empty list gives an empty string.
    for (int i = 0; i < qcstatsVec.size() ; i++)
    {
      QCStatement qcsTemp = (QCStatement)qcstatsVec.elementAt(i);
      exp+= qcsTemp.getExplanation()+"\n";
    }
    return exp;
  }

  public String getTurkishExplanation() throws DecodeException
  {
    String exp="";
    for (int i = 0; i < qcstatsVec.size() ; i++)
    {
      QCStatement qcsTemp = (QCStatement)qcstatsVec.elementAt(i);
      exp+= qcsTemp.getTurkishExplanation()+"\n";
    }
    return exp;
  }

}
