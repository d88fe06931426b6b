/*
 * Subclass of PDSParameter that adds no state or behaviour; the constructor only forwards the
 * element name to the superclass.
 */
package com.pelnovia.x509;

public class PhysicalDeliveryOrganizationName extends PDSParameter
{

  // Constructor
  public PhysicalDeliveryOrganizationName (java.lang.String name)
  {
    super(name);
  }

}
