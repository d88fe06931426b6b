/*
 * Models a three-element sequence whose first part is required, while the domain-defined and
 * extension attributes are marked optional. The element list is built once, in the constructor,
 * from the field objects held at that time. Getters and setters act on the fields alone.
 */
package com.pelnovia.x509;

/**
 * ::= SEQUENCE {
 * built_in_standard_attributes BuiltInStandardAttributes,
 * built_in_domain_defined_attributes BuiltInDomainDefinedAttributes OPTIONAL,
 * extension_attributes ExtensionAttributes OPTIONAL }
 */

public class ORAddress extends com.pelnovia.asn1.Sequence {
    // constructor

    public ORAddress(String name) {
        super(name);
        setUpElements();
    }

    /**
     * The order of the addElement calls fixes the element order of the sequence.
     */
    protected void setUpElements() {
        super.addElement(built_in_standard_attributes);
        super.addElement(built_in_domain_defined_attributes);
        built_in_domain_defined_attributes.setOptional(true);
        super.addElement(extension_attributes);
        extension_attributes.setOptional(true);
    }

    public BuiltInStandardAttributes getbuilt_in_standard_attributes() {
        return built_in_standard_attributes;
    }

    /**
     * Replaces only the field. The element list still refers to the object added by the
     * constructor, and this class has no method that rebuilds it.
     */
    public void setbuilt_in_standard_attributes(BuiltInStandardAttributes value) {
        built_in_standard_attributes = value;
    }

    public BuiltInDomainDefinedAttributes getbuilt_in_domain_defined_attributes() {
        return built_in_domain_defined_attributes;
    }

    public void setbuilt_in_domain_defined_attributes(BuiltInDomainDefinedAttributes value) {
        built_in_domain_defined_attributes = value;
    }

    public ExtensionAttributes getextension_attributes() {
        return extension_attributes;
    }

    public void setextension_attributes(ExtensionAttributes value) {
        extension_attributes = value;
    }

    // data
    private BuiltInStandardAttributes built_in_standard_attributes = new BuiltInStandardAttributes("built_in_standard_attributes");

    private BuiltInDomainDefinedAttributes built_in_domain_defined_attributes = new BuiltInDomainDefinedAttributes("built_in_domain_defined_attributes");

    private ExtensionAttributes extension_attributes = new ExtensionAttributes("extension_attributes");

}
