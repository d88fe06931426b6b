/*
 * Subclass of PDSParameter that adds no state or behaviour; the constructor only forwards the
 * element name to the superclass.
 */
package com.pelnovia.x509;

public class PhysicalDeliveryPersonalName extends PDSParameter
{

  // Constructor
  public PhysicalDeliveryPersonalName (java.lang.String name)
  {
    super(name);
  }

}
