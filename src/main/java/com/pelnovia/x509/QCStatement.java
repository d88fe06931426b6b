/*
 * Represents a statement as a sequence of an identifying object ID and an optional ANY payload,
 * and turns known statement IDs into descriptive text. After decode, the fields are refreshed from
 * the decoded elements, so the explanation methods, which read the fields, see the decoded data.
 * The payload is read according to the ID. Some branches use the object the Any already holds;
 * others decode its bytes into MonetaryValue, ASN1Integer or UTF8String. An unrecognised ID falls
 * back to the ID string itself.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.UTF8String;

import java.math.BigInteger;

public class QCStatement extends Sequence
{

  private ObjectID statementId;

  private Any statementInfo;

  public QCStatement()
  {
    super("default_qc_statement");
    statementId = new ObjectID("statementId");
    statementInfo = new Any("statementInfo");
    setUpElements();
  }

  public QCStatement(String name)
  {
    super(name);
    statementId = new ObjectID("statementId");
    statementInfo = new Any("statementInfo");
    setUpElements();
  }

  protected void setUpElements()
  {
    super.addElement(statementId);
    super.addElement(statementInfo);
    // The payload is optional, so a statement may consist of the ID alone.
    statementInfo.setOptional(true);
  }

  public ObjectID getStatementId()
  {
    return this.statementId;
  }

  public void setStatementId(ObjectID given_statementId)
  {
    // Setters only swap fields; commitElementUpdate must follow for the element list to use the
    // new objects.
    this.statementId = given_statementId;
  }

  public Any getStatementInfo()
  {
    return this.statementInfo;
  }

  public void setStatementInfo(Any given_statementInfo)
  {
    this.statementInfo = given_statementInfo;
  }

  public void commitElementUpdate()
  {
    super.clearElements();
    setUpElements();
  }

  public void decode(byte[] data) throws DecodeException
  {
    // Decoding fills the sequence elements. Copying them into the fields and then committing makes
    // the fields and the element list point at the same objects.
    super.decode(data);
    setStatementId((ObjectID)super.getElement(0));
    setStatementInfo((Any)super.getElement(1));
    commitElementUpdate();
  }

  public String getExplanation() throws DecodeException
  {
    String exp="";
    ObjectID semOID;
    // The ID's value is cast to String and compared against literal OID strings; the first match
    // decides the text.
    String oidStr = (String)statementId.getValue();

    if (oidStr.equals("0.4.0.1862.1.1"))
    {
      exp = "Nitelikli Sertifika (ISO ETSI 1862)";
      // The payload is used only if the Any already holds an object, which is cast to ObjectID
      // here; a payload held only as bytes adds nothing.
      if (statementInfo.getGivenObject()!=null)
      {
        semOID = (ObjectID)statementInfo.getGivenObject();
        exp+="\n Semantik OID: "+(String)semOID.getValue();
      }
    }
    else if (oidStr.equals("1.3.6.1.5.5.7.11.1"))
    {
      exp = "Nitelikli Sertifika (PKIX QCSyntax-v1)";
      if (statementInfo.getGivenObject()!=null)
      {
        // In this branch the held object is cast to QCSemantics, and its semantic OID is appended
        // on a new line.
        QCSemantics qcsem = (QCSemantics)statementInfo.getGivenObject();
        semOID = qcsem.getSemanticOID();
        exp+="\n Semantik OID: "+(String)semOID.getValue();
      }
    }
    else if (oidStr.equals("0.4.0.1862.1.2"))
    {
      MonetaryValue mval = new MonetaryValue();
      // The payload bytes are decoded into a MonetaryValue, whose own explanation becomes the
      // whole result; a decode failure propagates as DecodeException.
      statementInfo.decodeInto(mval);
      exp=mval.getExplanation();
    }
    else if (oidStr.equals("0.4.0.1862.1.3"))
    {
      ASN1Integer retPerAsn = new ASN1Integer();
      statementInfo.decodeInto(retPerAsn);
      // The decoded integer is printed in decimal between a label and a unit, so an encoded 10
      // yields the label, "= 10", then the unit.
      exp="Bilgi Saklama S\u00fcresi = "+((BigInteger)retPerAsn.getValue()).toString()+ " y\u0131l";
    }
    else if (oidStr.equals("0.4.0.1862.1.4"))
    {
      exp="\"Secure Signature Creation Device\" kullan\u0131lmaktad\u0131r";
    }
    else if (oidStr.equals("2.16.792.1.61.0.1.5070.1.1"))
    {
      exp="Nitelikli Sertifika (5070 say\u0131l\u0131 kanun)";
    }
    else
      exp=oidStr;
    // Unknown IDs reach this point with the dotted OID string unchanged as the result.
    return exp;
  }

  /**
   * Uses the same dispatch as getExplanation. Only the texts for two IDs differ: the device
   * statement, and the last ID, which also appends payload text.
   */
  public String getTurkishExplanation() throws DecodeException
  {
    String exp="";
    ObjectID semOID;
    String oidStr = (String)statementId.getValue();

    if (oidStr.equals("0.4.0.1862.1.1"))
    {
      exp = "Nitelikli Sertifika (ISO ETSI 1862)";
      if (statementInfo.getGivenObject()!=null)
      {
        semOID = (ObjectID)statementInfo.getGivenObject();
        exp+="\n Semantik OID: "+(String)semOID.getValue();
      }
    }
    else if (oidStr.equals("1.3.6.1.5.5.7.11.1"))
    {
      exp = "Nitelikli Sertifika (PKIX QCSyntax-v1)";
      if (statementInfo.getGivenObject()!=null)
      {
        QCSemantics qcsem = (QCSemantics)statementInfo.getGivenObject();
        semOID = qcsem.getSemanticOID();
        exp+="\n Semantik OID: "+(String)semOID.getValue();
      }
    }
    else if (oidStr.equals("0.4.0.1862.1.2"))
    {
      MonetaryValue mval = new MonetaryValue();
      statementInfo.decodeInto(mval);
      exp=mval.getTurkishExplanation();
    }
    else if (oidStr.equals("0.4.0.1862.1.3"))
    {
      ASN1Integer retPerAsn = new ASN1Integer();
      statementInfo.decodeInto(retPerAsn);
      exp="Bilgi Saklama S\u00fcresi = "+((BigInteger)retPerAsn.getValue()).toString()+ " y\u0131l";
    }
    else if (oidStr.equals("0.4.0.1862.1.4"))
    {
      exp="\"G\u00fcvenli Elektronik \u0130mza Olu\u015fturma Arac\u0131\" kullan\u0131lmaktad\u0131r";
    }
    else if (oidStr.equals("2.16.792.1.61.0.1.5070.1.1"))
    {
      exp="Nitelikli Sertifika (5070 say\u0131l\u0131 kanun)";
      // For this ID, a payload with a non-null value is decoded as a UTF8String and appended after
      // a newline; without one, only the fixed text is returned.
      if (statementInfo.getValue()!=null)
      {
        UTF8String valUtf8 = new UTF8String("valUtf8");
         statementInfo.decodeInto(valUtf8);
        exp += "\n"+ (String)valUtf8.getValue();
      }
    }
    else
      exp=oidStr;
    return exp;
  }
}
