/*
 * Represents built-in standard attributes as a Sequence of nine optional fields. setUpElements
 * adds the fields in the order of the ASN.1 definition and sets each one's optional flag and tag
 * settings right after adding it. commitElementUpdate clears the list and re-runs setUpElements,
 * which is how a field swapped in through a setter gets registered and tagged.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

/**
 * All fields are optional. Fields [0] to [6] get context-specific tags with class 0x80 and tagging
 * method 1, but [2], a CHOICE, method 2.
 */
public class BuiltInStandardAttributes extends Sequence
{
//    BuiltInStandardAttributes ::= SEQUENCE {
//    country-name                     CountryName OPTIONAL,
//    administration-domain-name       AdministrationDomainName OPTIONAL,
//    network-address            [0]   IMPLICIT NetworkAddress OPTIONAL,
//    terminal-identifier        [1]   IMPLICIT TerminalIdentifier OPTIONAL,
//    private-domain-name        [2]   PrivateDomainName OPTIONAL,
//    organization-name          [3]   IMPLICIT OrganizationName OPTIONAL,
//    numeric-user-identifier    [4]   IMPLICIT NumericUserIdentifier OPTIONAL,
//    personal-name              [5]   IMPLICIT PersonalName OPTIONAL,
//    organizational-unit-names  [6]   IMPLICIT OrganizationalUnitNames OPTIONAL }
//    Set of built-in standard attributes.
    
    private CountryName country_name = new CountryName("country_name");
    /**
     * Each field object is built once per instance; composite ones such as
     * AdministrationDomainName register their inner elements in their own constructors.
     */
    private AdministrationDomainName administration_domain_name = new AdministrationDomainName("administration_domain_name");
    private NetworkAddress network_address = new NetworkAddress("network_address");
    private TerminalIdentifier terminal_identifier = new TerminalIdentifier("terminal_identifier");
    private PrivateDomainName private_domain_name = new PrivateDomainName("private_domain_name");
    private OrganizationName organization_name = new OrganizationName("organization_name");
    private NumericUserIdentifier numeric_user_identifier = new NumericUserIdentifier("numeric_user_identifier");
    private PersonalName personal_name = new PersonalName("personal_name");
    private OrganizationalUnitNames organizational_unit_names = new OrganizationalUnitNames("organizational_unit_names");
    
    public BuiltInStandardAttributes(String name)
    {
        super(name);
        this.setUpElements();
    }
    
    
    /**
     * Tag settings are applied to the field objects themselves, so an object passed to a setter
     * only receives them when commitElementUpdate runs this method again.
     */
    protected void setUpElements()
    {
        super.addElement(country_name);
        country_name.setOptional(true);

        super.addElement(administration_domain_name);
        administration_domain_name.setOptional(true);

        super.addElement(network_address);
        network_address.setOptional(true);
        // From network_address through organizational_unit_names each setTagNumber matches the
        // bracketed number in the definition above; distinct tags are what let a decoder tell the
        // optional fields apart when some are absent.
        network_address.setTaggingMethod(1);
        network_address.setTagClass((byte) -128);
        network_address.setTagNumber(0);

        super.addElement(terminal_identifier);
        terminal_identifier.setOptional(true);
        terminal_identifier.setTaggingMethod(1);
        terminal_identifier.setTagClass((byte) -128);
        terminal_identifier.setTagNumber(1);
        
        super.addElement(private_domain_name);
        private_domain_name.setOptional(true);
        // A CHOICE is tagged explicitly, so the alternative keeps its own tag inside [2], as
        // TSTInfo does for tsa.
        private_domain_name.setTaggingMethod(2);
        // The number 2 goes through setExternalTagNumber rather than setTagNumber, and an internal
        // tag method is set as well, so the outer [2] and the chosen alternative's tag are
        // configured separately.
        private_domain_name.setInternalTagMethod(1);
        private_domain_name.setTagClass((byte) -128);
        private_domain_name.setExternalTagNumber(2);
        
        super.addElement(organization_name);
        organization_name.setOptional(true);
        organization_name.setTaggingMethod(1);
        organization_name.setTagClass((byte) -128);
        organization_name.setTagNumber(3);
        
        super.addElement(numeric_user_identifier);
        numeric_user_identifier.setOptional(true);
        numeric_user_identifier.setTaggingMethod(1);
        numeric_user_identifier.setTagClass((byte) -128);
        numeric_user_identifier.setTagNumber(4);
        
        super.addElement(personal_name);
        personal_name.setOptional(true);
        personal_name.setTaggingMethod(1);
        personal_name.setTagClass((byte) -128);
        personal_name.setTagNumber(5);
        
        super.addElement(organizational_unit_names);
        organizational_unit_names.setOptional(true);
        organizational_unit_names.setTaggingMethod(1);
        organizational_unit_names.setTagClass((byte) -128);
        organizational_unit_names.setTagNumber(6);
    }
    
    /**
     * Getters return the field objects held in the element list, so values set on them reach the
     * sequence without commitElementUpdate.
     */
    public CountryName getcountry_name() {
        return this.country_name;
    }
    /**
     * Setters replace only the field; commitElementUpdate must follow before encoding.
     */
    public void setcountry_name(CountryName value) {
        this.country_name = value;
    }
    
    public AdministrationDomainName getadministration_domain_name() {
        return this.administration_domain_name;
    }
    public void setadministration_domain_name(AdministrationDomainName value) {
        this.administration_domain_name = value;
    }
    
    
    public NetworkAddress getnetwork_address() {
        return this.network_address;
    }
    public void setnetwork_address(NetworkAddress value) {
        this.network_address = value;
    }
    

    
    public TerminalIdentifier getterminal_identifier() {
        return this.terminal_identifier;
    }
    public void setterminal_identifier(TerminalIdentifier value) {
        this.terminal_identifier = value;
    }
    
    public PrivateDomainName getprivate_domain_name() {
        return this.private_domain_name;
    }
    public void setprivate_domain_name(PrivateDomainName value) {
        this.private_domain_name = value;
    }
    
    
    public OrganizationName getorganization_name() {
        return this.organization_name;
    }
    public void setorganization_name(OrganizationName value) {
        this.organization_name = value;
    }
    
    
    public NumericUserIdentifier getnumeric_user_identifier() {
        return this.numeric_user_identifier;
    }
    public void setnumeric_user_identifier(NumericUserIdentifier value) {
        this.numeric_user_identifier = value;
    }
    
    public PersonalName getpersonal_name() {
        return this.personal_name;
    }
    public void setpersonal_name(PersonalName value) {
        this.personal_name = value;
    }
    
    public OrganizationalUnitNames getorganizational_unit_names() {
        return this.organizational_unit_names;
    }
    public void setorganizational_unit_names(OrganizationalUnitNames value) {
        this.organizational_unit_names = value;
    }

    /**
     * Clearing first keeps setUpElements from adding the nine fields a second time; it also
     * reapplies optional flags and tags to any field replaced through a setter.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
