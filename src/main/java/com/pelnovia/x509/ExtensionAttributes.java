/*
 * SEQUENCE OF that is given an ExtensionAttribute instance as its element template.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

public class ExtensionAttributes extends SequenceOf{
  public ExtensionAttributes(String name){
    super(name, new ExtensionAttribute("ExtensionAttribute"));
  }
}
