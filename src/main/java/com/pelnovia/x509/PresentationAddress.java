/*
 * Models a sequence of three optional octet-string selectors followed by a set of addresses, each
 * with its own context tag. The setters only replace fields, so commitElementUpdate must follow
 * them for the element list and the tag settings to cover the new objects.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.SetOf;

public class PresentationAddress extends Sequence
{

  // SEQUENCE fields
  private OctetString      pSelector;
  private OctetString      sSelector;
  private OctetString      tSelector;
  private SetOf  nAddresses;

  // Constructor
  public PresentationAddress(String name)
  {
    super(name);
    pSelector = new OctetString("pSelector");
    sSelector = new OctetString("sSelector");
    tSelector = new OctetString("tSelector");
    nAddresses = new SetOf("nAddresses");
    setUpElements();
  }

    protected void setUpElements()
    {
      // Setting elements
      super.addElement(pSelector);
      pSelector.setOptional(true);
      // The three selectors share the OctetString type and are all optional. Each therefore gets
      // its own tag number (0, 1, 2) in class -128, the byte 0x80, so a decoder can tell which
      // ones are present.
      pSelector.setTaggingMethod(2);
      pSelector.setTagClass((byte) -128);
      pSelector.setTagNumber(0);
      super.addElement(sSelector);
      sSelector.setOptional(true);
      sSelector.setTaggingMethod(2);
      sSelector.setTagClass((byte) -128);
      sSelector.setTagNumber(1);
      super.addElement(tSelector);
      tSelector.setOptional(true);
      tSelector.setTaggingMethod(2);
      tSelector.setTagClass((byte) -128);
      tSelector.setTagNumber(2);
      super.addElement(nAddresses);
      // The address set is mandatory but is tagged the same way, with number 3.
      nAddresses.setTaggingMethod(2);
      nAddresses.setTagClass((byte) -128);
      nAddresses.setTagNumber(3);
    }

    // Getters and Setters
    public OctetString getpSelector()
    {
      return pSelector;
    }

    public void setpSelector(OctetString value)
    {
      pSelector = value;
    }

    public OctetString getsSelector()
    {
      return sSelector;
    }

    public void setsSelector(OctetString value)
    {
      sSelector = value;
    }

    public OctetString gettSelector()
    {
      return tSelector;
    }

    public void settSelector(OctetString value)
    {
      tSelector = value;
    }

    public SetOf getnAddresses()
    {
      return nAddresses;
    }

    public void setnAddresses(SetOf value)
    {
      nAddresses = value;
    }

    public void commitElementUpdate()
    {
      // Running setUpElements again applies the optional flags and tags to any replacement objects
      // passed to the setters.
      super.clearElements();
      setUpElements();
    }

}
