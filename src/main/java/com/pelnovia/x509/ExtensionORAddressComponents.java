/*
 * Has the same structure as PDSParameter and differs only by its type and given name.
 */
package com.pelnovia.x509;

public class ExtensionORAddressComponents extends PDSParameter{
  public ExtensionORAddressComponents(String name) {
    super(name);
  }
}
