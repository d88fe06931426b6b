/*
 * ASN.1 sequence pairing an integer attribute type with a value of any type. The two get distinct
 * tag numbers, 0 for the type and 1 for the value, with the same tag class and tagging method. The
 * constructor registers both in that order, and the setters replace the fields without rebuilding
 * the element list.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Sequence;

public class ExtensionAttribute extends Sequence{
  private ASN1Integer extension_attribute_type = new ASN1Integer("extension_attribute_type");
  private Any extension_attribute_value = new Any("extension_attribute_value");
  public ExtensionAttribute(String name) {
    super(name);
    setUpElements();
  }
  protected void setUpElements(){
    super.addElement(extension_attribute_type);
    extension_attribute_type.setTaggingMethod(1);
    extension_attribute_type.setTagClass((byte) -128);
    extension_attribute_type.setTagNumber(0);
    super.addElement(extension_attribute_value);
    extension_attribute_value.setTaggingMethod(1);
    extension_attribute_value.setTagClass((byte) -128);
    extension_attribute_value.setTagNumber(1);
  }
  public ASN1Integer getextension_attribute_type() {
    return extension_attribute_type;
  }
  public void setextension_attribute_type(ASN1Integer value) {
    extension_attribute_type = value;
  }
  public Any getextension_attribute_value() {
    return extension_attribute_value;
  }
  public void setextension_attribute_value(Any value) {
    extension_attribute_value = value;
  }
}
