/*
 * Builds a two-element ASN.1 sequence of a policy object ID followed by an optional list of policy
 * qualifiers, and renders it as readable text. The fields are the objects registered as sequence
 * elements. The constructors assign the fields first and then call commitElementUpdate, so the
 * element list is rebuilt from the current fields. The explanation methods read the elements
 * rather than the fields, and get each qualifier's text from PolicyQualifierInfo.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class PolicyInformation extends Sequence
{

  // Certificate Policy Object ID
  private ObjectID policy_OID;

  // Policy Qualifiers
  private SequenceOf polQuals;

  // Default Constructor
  public PolicyInformation()
  {
    super("defaultPI");
    policy_OID = new ObjectID();
    // The PolicyQualifierInfo instance is the element template for the list.
    polQuals = new SequenceOf("polQuals",new PolicyQualifierInfo());
    setUpElements();
  }

  // Overloaded Constructor
  public PolicyInformation(String name, ObjectID policyOID, Vector polQualifiers)
  {
    super(name);
    policy_OID = new ObjectID();
    polQuals = new SequenceOf("polQuals",new PolicyQualifierInfo());
    // Elements are first registered with placeholder objects. The assignments below replace the
    // fields, and only commitElementUpdate puts the replacements into the element list.
    setUpElements();

    policy_OID = policyOID;
    // A null vector throws here. With an empty vector the default empty, optional list is kept.
    // Otherwise the first qualifier becomes the template and the whole vector becomes the value.
    if (polQualifiers.size()>0)
    {
     polQuals = new SequenceOf("seqOfPolQual",(PolicyQualifierInfo)polQualifiers.elementAt(0));
     polQuals.setValue(polQualifiers);
    }

    commitElementUpdate();

  }

  public ObjectID getPolicyOID()
  {
    return policy_OID;
  }

  public Vector getPolQualifiers()
  {
    return (Vector)polQuals.getValue();
  }

  // Setting Sequence Elements
  private void setUpElements()
  {
    super.addElement(policy_OID);
    super.addElement(polQuals);
    // The optional flag is set on whatever list the field holds at that moment, so it is applied
    // again on every commit and a replacement list also gets it.
    polQuals.setOptional(true);
  }

  public String getExplanation()
  {
    String exp="";
    ObjectID policyOID = (ObjectID)getElement(0);
    exp+= "Policy OID = "+(String)policyOID.getValue()+"\n";
    // Qualifiers are listed only when the sequence value has more than one element. They are
    // separated by newlines with none after the last, so two qualifiers give the OID line, the
    // first text, a newline, then the second text.
    if (((Vector)this.getValue()).size()>1)
    {
    SequenceOf seqQual = (SequenceOf)getElement(1);
      Vector qualVec = (Vector)seqQual.getValue();
      for (int i = 0 ; i < qualVec.size() ; i++)
      {
        PolicyQualifierInfo pqi = (PolicyQualifierInfo)qualVec.elementAt(i);
        exp+=pqi.getExplanation();
        if (i<qualVec.size()-1)
        {
          exp+="\n";
        }
      }
    }

    return exp;
  }

  public String getTurkishExplanation()
  {
    String exp="";
    ObjectID policyOID = (ObjectID)getElement(0);
    // Unlike the English version, no newline follows the OID unless qualifiers are present, so a
    // policy without them yields a single line.
    exp += "\u0130lke Numaras\u0131 = "+(String)policyOID.getValue();
    if (((Vector)this.getValue()).size()>1)
    {
    exp+="\n";
      SequenceOf seqQual = (SequenceOf)getElement(1);
      Vector qualVec = (Vector)seqQual.getValue();
      for (int i = 0 ; i < qualVec.size() ; i++)
      {
        PolicyQualifierInfo pqi = (PolicyQualifierInfo)qualVec.elementAt(i);
        exp+=pqi.getTurkishExplanation();
        if (i<qualVec.size()-1)
        {
          exp+="\n";
        }
      }
    }

    return exp;
  }

  public void commitElementUpdate()
  {
    // Drops the registered elements and re-adds the current fields in order: the OID, then the
    // optional qualifier list.
    super.clearElements();
    setUpElements();
  }
}
