/*
 * Models the SignerLocation sequence of three optional, context-tagged fields: country, locality
 * and a postal address. Both constructors build the fields and call setUpElements, which registers
 * them in order and sets each one as optional with tags [0], [1] and [2]. The setters only swap
 * fields, so commitElementUpdate must follow them to rebuild the list and apply those settings to
 * the new objects.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.DirectoryString;

/**
 *         SignerLocation ::= SEQUENCE {
 *             countryName [0] DirectoryString OPTIONAL,
 *             localityName [1] DirectoryString OPTIONAL,
 *             postalAddress [2] PostalAddress OPTIONAL }
 *
 * PostalAddress ::= SEQUENCE SIZE (1..6) OF DirectoryString
 *
 */
public class SignerLocation extends Sequence {

	private DirectoryString countryName;
	private DirectoryString localityName;
	private PostalAddress postalAddress;

	public static final String ATTRIBUTE_OBJ_ID= "1.2.840.113549.1.9.16.2.17";

	public SignerLocation( ){
        super( "default_SignerLocation" );
        countryName= new DirectoryString("countryName");
        localityName= new DirectoryString("localityName");
        postalAddress= new PostalAddress("postalAddress");
        setUpElements();
    }

	public SignerLocation( String name ){
        super( name );
        countryName= new DirectoryString("countryName");
        localityName= new DirectoryString("localityName");
        postalAddress= new PostalAddress("postalAddress");
        setUpElements();
    }

	protected void setUpElements(){
        super.addElement(countryName);
        countryName.setOptional(true);
        // The tagging method and forced tag method are 2 here, not the 1 used for the tagged sets
        // in SignedData and SignerInfo. The tag class -128 is 0x80, the X.690 context-specific
        // class.
        countryName.setTaggingMethod(2);
        countryName.setForcedTagMethod(2);
        countryName.setTagClass((byte) -128);
        countryName.setTagNumber(0);
        super.addElement(localityName);
        // The tag numbers 0, 1 and 2 differ, so any subset of the three optional fields, including
        // none, can be told apart.
        localityName.setOptional(true);
        localityName.setTaggingMethod(2);
        localityName.setForcedTagMethod(2);
        localityName.setTagClass((byte) -128);
        localityName.setTagNumber(1);
        super.addElement(postalAddress);
        postalAddress.setOptional(true);
        postalAddress.setTaggingMethod(2);
        postalAddress.setForcedTagMethod(2);
        postalAddress.setTagClass((byte) -128);
        postalAddress.setTagNumber(2);
    }

    /**
     * @param countryName the countryName to set
     */
    public void setCountryName(DirectoryString countryName) {
        // Like the other setters, this leaves the new object without the optional flag and the [0]
        // tag until commitElementUpdate runs.
        this.countryName = countryName;
    }

    /**
     * @return the countryName
     */
    public DirectoryString getCountryName() {
        return countryName;
    }

    /**
     * @param localityName the localityName to set
     */
    public void setLocalityName(DirectoryString localityName) {
        this.localityName = localityName;
    }

    /**
     * @return the localityName
     */
    public DirectoryString getLocalityName() {
        return localityName;
    }

    /**
     * @param postalAddress the postalAddress to set
     */
	public void setPostalAddress(PostalAddress postalAddress) {
		this.postalAddress = postalAddress;
	}

    /**
     * @return the postalAddress
     */
	public PostalAddress getPostalAddress() {
		return postalAddress;
	}

	public void commitElementUpdate(){
        // Clears and re-adds all three fields, reapplying the optional and tag settings to
        // whatever objects the fields now hold.
        super.clearElements();
        setUpElements();
    }
}
