package com.pelnovia.asn1;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents an ASN.1 Choice type.
 * <p>
 * Components of a CHOICE type may be encoded with or without a context-specific
 * tag in the CHOICE type's encoding, or a type may add its own tag. Components
 * of different classes C, or in some cases components of the same class, are
 * distinguishable by their appearance in ASN.1 notation and by the split of the
 * component-value identifier in the case of DER.
 * </p>
 */
public class Choice extends BaseASN1Object
{

  /**
   * A representation of the components of the {@link Choice} type. This
   * {@link Vector} stores pointers to classes extending the ASN1Object
   * interface in the order the ASN.1 Module defines them.
   */
  private Vector components;

  /**
   * The component that matched the last decode. It is null until a decode succeeds.
   */
  private ASN1Object currentChoice;

  /**
   * Constructs a {@link Choice} type. The name of this {@link Choice} type
   * declaration is not set in this constructor.
   * <p>
   * Defined members of the {@link ASN1Object} will be set in this constructor.
   * </p>
   * 
   */
  public Choice()
  {
    super();
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    // A CHOICE is set up as a constructed SEQUENCE (16) until decode copies the tag properties of
    // the matching component onto it.
    this.setType(16);
    this.setTagNumber(16);
    this.setConstructed(true);
    this.setChoice(true);
  }

  public Choice(String name)
  {
    super(name);
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(16);
    this.setTagNumber(16);
    this.setConstructed(true);
    this.setChoice(true);
  }

  /**
   * Constructs a {@link Choice} type by using the parameter name of {@link
   * String}. If the value is a {@link Vector}, it is used as the components of
   * the {@link Choice}.
   * 
   * @param name
   *          name of the {@link Choice}
   * @param value
   *          components of the {@link Choice}
   * 
   */
  public Choice(String name, Object value)
  {
    super(name);
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(16);
    this.setTagNumber(16);
    this.setConstructed(true);
    this.setChoice(true);
    if (value instanceof Vector)
    {
      this.components = (Vector) value;
    }
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This method is a special feature for the {@link Choice} types.
   * </p>
   * 
   * @param value
   *          an object representing the value to set
   * 
   */
  public void setValue(Object value)
  {
    // The value is applied by encoding it and decoding the result against the components. Any
    // failure is swallowed and leaves the current choice as it was.
    if (value instanceof BaseASN1Object)
    {
      try
      {
        // The decode matches a component with the same tag and decodes into that component object.
        // The object passed in is not stored.
        byte[] valEnc = ((BaseASN1Object) value).getEncoded();
        this.decode(valEnc);
      }
      catch (Exception exc)
      {
      }
    }
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This method returns current element of the {@link Choice}.
   * </p>
   * 
   * @return the value of this object
   * 
   */
  public Object getValue()
  {
    return this.currentChoice;
  }

  /**
   * Adds an element to the {@link Choice} object.
   * 
   * @param element
   *          {@link ASN1Object} to add to the {@link Choice} object.
   */
  public void addElement(ASN1Object element)
  {
    if (components == null)
    {
      components = new Vector();
    }
    components.addElement(element);
  }

  /**
   * {@inheritDoc}
   * 
   * @throws DecodeException
   *           if the decoding process is unable to decode the data
   * 
   * @param data
   *          a byte array containing the data to be decoded
   * 
   */
  public void decode(byte[] data) throws DecodeException
  {
    TagInfo tagInfo = this.getTagInfo(data, 0);
    if (tagInfo == null)
    {
      throw (new DecodeException());
    }
    trace("Choice." + this.getName() + ".decode: tagInfo =\n" + tagInfo.toString() + "\n");
    // Components are tried in insertion order and the first match wins, so a component of type 0
    // placed early takes the input before any later ones are checked. A null component list throws
    // NullPointerException.
    int i;
    for (i = 0; i < components.size(); i++)
    {
      ASN1Object comp = (ASN1Object) components.elementAt(i);
      trace("Choice." + this.getName() + ".decode: checking for match: " + comp.toString());
      // a component of type 0 is taken without comparing tags
      if (comp.getType() == 0)
      {
        trace("Choice." + this.getName() + ".decode: setting the value of " + comp.getName()
            + "\n");
        this.setTagClass(comp.getTagClass());
        this.setTaggingMethod(comp.getTaggingMethod());
        this.setTagNumber(comp.getTagNumber());
        this.setType(comp.getType());
        this.setConstructed(comp.isConstructed());
        this.currentChoice = comp;
        // The full TLV, from tag to the end of its contents, is copied out, so the component
        // decodes a buffer holding exactly its own element.
        int length = tagInfo.contentLength + (tagInfo.contentIndex - tagInfo.tagIndex);
        byte[] content = new byte[length];
        System.arraycopy(data, tagInfo.tagIndex, content, 0, length);
        comp.decode(content);
        break;
      }
      // else, tag class and number should be the same with the component's
      byte componentTagClass = comp.getTagClass();
      trace("Choice." + this.getName() + ".decode: Comparing tag classes; component ("
          + componentTagClass + ") == encoded (" + tagInfo.tagClass + ")?");
      // Matching uses only tag class and tag number. Whether the tag is explicit or implicit is
      // checked later, by the component's own decode.
      if (componentTagClass != tagInfo.tagClass)
      {
        trace("tag classes are not equal");
        continue;
      }
      int componentTagNumber = comp.getTagNumber();
      trace("Choice." + this.getName() + ".decode: Comparing tag numbers; component ("
          + componentTagNumber + ") == encoded (" + tagInfo.tagNumber + ")?");
      if (componentTagNumber != tagInfo.tagNumber)
      {
        trace("tag numbers are not equal");
        continue;
      }
      // now set the value
      trace("Choice." + this.getName() + ".decode: setting the value of " + comp.getName() + "\n");
      this.currentChoice = comp;
      this.setTagClass(comp.getTagClass());
      this.setTaggingMethod(comp.getTaggingMethod());
      this.setTagNumber(comp.getTagNumber());
      this.setType(comp.getType());
      this.setConstructed(comp.isConstructed());

      int length = tagInfo.contentLength + (tagInfo.contentIndex - tagInfo.tagIndex);
      byte[] content = new byte[length];
      System.arraycopy(data, tagInfo.tagIndex, content, 0, length);
      // A DecodeException here propagates, but currentChoice and this object's tag properties were
      // already updated above.
      comp.decode(content);
      break;
    }
    if (i == components.size())
    {
      throw (new DecodeException());
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method returns the content encoding of the current choice.
   * </p>
   * 
   * 
   */
  protected byte[] getContentEncoding()
  {
    if (currentChoice == null)
      return null;
    BaseASN1Object base = (BaseASN1Object) currentChoice;
    // Only the chosen component's contents are returned. getEncoded then wraps them using the tag
    // properties copied from that component.
    return base.getContentEncoding();
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method returns a {@link String} representation of the {@link Choice}
   * object.
   * </p>
   * 
   */
  public String toString()
  {
    return new String(super.toString());
  }

  /**
   * Clear elements from the components of the {@link Choice} type.
   */
  public void clearElements()
  {
    // Throws NullPointerException if no element was ever added and no Vector was given to the
    // constructor.
    components.clear();
  }

  /**
   * This method finds all of the component tag classes of the {@link Choice} and
   * return inside a vector. The components are of type {@link Byte}.
   * 
   * @return all tag classes of the components
   * 
   */
  public Vector getComponentTagClasses()
  {
    if (components == null || components.size() == 0)
    {
      return null;
    }
    else
    {
      Vector tagClassVec = new Vector();

      Iterator iter = components.iterator();

      while (iter.hasNext())
      {
        tagClassVec.addElement(new Byte(((ASN1Object) iter.next()).getTagClass()));
      }

      return tagClassVec;
    }
  }

  /**
   * This method finds all of the component tag numbers of the {@link Choice}
   * and returns them inside a vector. The components are of type
   * {@link Integer}.
   * 
   * @return all tag numbers of the components
   * 
   */
  public Vector getComponentTagNumbers()
  {
    if (components == null || components.size() == 0)
    {
      return null;
    }
    else
    {
      Vector tagNumberVec = new Vector();

      Iterator iter = components.iterator();

      while (iter.hasNext())
      {
        tagNumberVec.addElement(new Integer(((ASN1Object) iter.next()).getTagNumber()));
      }

      return tagNumberVec;
    }
  }

  /**
   * Set all the tag properties of all components of the {@link Choice}.
   * 
   * @param tclass
   *          the tag class of the components
   * @param tmethod
   *          the tagging method applied to the components
   * @param tnumber
   *          the tag number of the components
   */
  public void setTagToAllComponents(byte tclass, int tmethod, int tnumber)
  {
    // Every component receives the same tag, after which Choice.decode can no longer tell them
    // apart and always takes the first.
    for (int i = 0; i < components.size(); i++)
    {
      ((BaseASN1Object) components.elementAt(i)).setTagClass(tclass);
      ((BaseASN1Object) components.elementAt(i)).setTaggingMethod(tmethod);
      ((BaseASN1Object) components.elementAt(i)).setTagNumber(tnumber);
    }
  }

  /**
   * Sets the forced tagging method for all of the {@link ASN1Object}s that are
   * contained in this object.
   * 
   * @param ftm
   *          forced tagging method
   */
  public void setForcedTagMethodToAllComponents(int ftm)
  {
    for (int i = 0; i < components.size(); i++)
    {
      ((BaseASN1Object) components.elementAt(i)).setForcedTagMethod(ftm);
    }
  }

  /**
   * This is the main method of the {@link Choice} library file for testing
   * purposes.
   * 
   * @param args
   *          arguments to the main method
   * 
   */
  public static void main(String[] args)
  {
    ASN1Integer integer = new ASN1Integer("integer");
    OctetString octetString = new OctetString("octetString");
    octetString.setTaggingMethod(1);
    octetString.setTagNumber(0);
    Choice choice = new Choice("Test choice");
    choice.addElement(integer);
    choice.addElement(octetString);
    byte[] bytes = {
        2, 1, 27
    };
    byte[] ostring = {
        0x55, 0x42, 0x03, 0x04
    };
    octetString.setValue(ostring);
    choice.setValue(octetString);
  }

}
