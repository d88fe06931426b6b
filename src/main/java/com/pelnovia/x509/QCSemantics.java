/*
 * Wraps a single object ID in an ASN.1 sequence and exposes it through a getter and setter.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class QCSemantics extends Sequence
{

  private ObjectID semanticOID;

  public QCSemantics()
  {
    super("default_QCSemantics");
    semanticOID = new ObjectID("semanticOID");
    setUpElements();
  }

  public QCSemantics(String name)
  {
    super(name);
    semanticOID = new ObjectID("semanticOID");
    setUpElements();
  }

  private void setUpElements()
  {
    super.addElement(semanticOID);
  }


  public void setSemanticOID(ObjectID value)
  {
    // Only replaces the field; call commitElementUpdate afterwards so the sequence's one element
    // is the new ID.
    semanticOID = value;
  }

  public ObjectID getSemanticOID()
  {
    return semanticOID;
  }

  public void commitElementUpdate()
  {
    super.clearElements();
    setUpElements();
  }

}
