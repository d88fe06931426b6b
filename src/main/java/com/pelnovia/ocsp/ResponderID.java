/*
 * A choice that names the responder either by name under tag 1 or by hash under tag 2. Both
 * alternatives are registered at construction. setByName stores a clone of the given name, while
 * setByHash uses and retags the caller's own object. Each setter then makes its alternative the
 * value.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.x509.Name;

public class ResponderID extends Choice {
	private Name byName;	// [1] (explicit)
	private OctetString byHash;	// [2]	
	
	public ResponderID() {
		super("default_responderId");
		byName = new Name("default_byName");
		byHash = new OctetString("default_byHash");
		setUpElements();
	}
	
	public ResponderID(String tagName) {
		super(tagName);
		byName = new Name("default_byName");
		byHash = new OctetString("default_byHash");
		setUpElements();
	}

	protected void setUpElements() {
		super.addElement(byName);
		byName.setTaggingMethod(2);
		byName.setTagClass((byte) -128);
		byName.setTagNumber(1);
		// changeInternalTag runs only here, on the default name, and is not repeated for a name
		// passed to setByName.
		byName.changeInternalTag(2, 1);
		
		super.addElement(byHash);
		byHash.setTaggingMethod(2);
		byHash.setTagClass((byte) -128);
		byHash.setTagNumber(2);
	}
	
	
	public void setByName(Name name) {
		this.byName = name.cloneName();
		byName.setTaggingMethod(2);
		byName.setTagClass((byte) -128);
		byName.setTagNumber(1);
		super.setValue(byName);
	}
	
	
	/**
	 * The tag settings are written into the passed object, so the caller's instance is changed as
	 * well.
	 */
	public void setByHash(OctetString byHash) {
		this.byHash = byHash;
		byHash.setTaggingMethod(2);
		byHash.setTagClass((byte) -128);
		byHash.setTagNumber(2);
		super.setValue(byHash);
	}
	
}
