package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.TeletexString;

/**
 * A pair of type and value strings, both Teletex, encoded in that order.
 */
public class TeletexDomainDefinedAttribute extends Sequence
{
  private TeletexString type;
  private TeletexString value;


  /**
  * Constructs a TeletexDomainDefinedAttribute object
  *
  * @param name : name of the object
  */
  public TeletexDomainDefinedAttribute(String name)
  {
    super(name);
    type = new TeletexString("type");
    value = new TeletexString("value");
    setUpElements();
  }


  /**
  * Adds elements and sets tag types
  */
  protected void setUpElements()
  {
    super.addElement(type);
    super.addElement(value);
  }


  /**
   * Returns type element
   */
   public TeletexString gettype()
   {
      return this.type;
   }


   /**
    * Sets type element
    */
   public void settype(TeletexString value)
   {
      this.type = value;
   }


   /**
   * Returns value element
   */
   public TeletexString getvalue()
   {
      return this.value;
   }


   /**
    * Sets value element
    */
   public void setvalue(TeletexString value)
   {
      this.value = value;
   }



}
