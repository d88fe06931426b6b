/*
 * Reuses PDSParameter's structure unchanged under its own type, passing the name through.
 */
package com.pelnovia.x509;

public class ExtensionPhysicalDeliveryAddressComponents extends PDSParameter{
  public ExtensionPhysicalDeliveryAddressComponents(String name){
    super(name);
  }
}
