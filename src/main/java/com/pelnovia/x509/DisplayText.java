package com.pelnovia.x509;

import com.pelnovia.asn1.BMPString;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.asn1.VisibleString;

/**
 * 	Class Corresponding to ASN.1 Definition of Display Text.
 *
 */

public class DisplayText extends Choice {
	
	/**
	 * The four fields are the CHOICE alternatives; the setters replace a field and make it the
	 * chosen value.
	 */
	private IA5String ia5String = new IA5String("ia5String");
	
	private BMPString bmpString = new BMPString("bmpString");
	
	private UTF8String utf8String = new UTF8String("utf8String");
	
	private VisibleString visibleString = new VisibleString("visibleString");
	
	/**
	 * Creates a DisplayText object with default holding element name.
	 */
	public DisplayText() {
		
		super("default_DisplayText");
		
		setUpElements();
	
	}
	
	/**
	 * Creates a DisplayText object with specified holding element name.
	 * @param name Name of the holding element
	 */
	public DisplayText(String name) {
	
		super(name);
		
		setUpElements();
	
	}
	
	/**
	 * Method initially called from constructors for setting up the elements 
	 * forming up the object.
	 */
	protected void setUpElements() {
		
		super.addElement(ia5String);
		
		super.addElement(bmpString);
		
		super.addElement(utf8String);
		
		super.addElement(visibleString);
	
	}
	
	/**
	 * Corresponding setter method for setting the value of the current display text 
	 * as an IA5 String. For such a setting, both the related IA5 String object is 
	 * set up and at the same time value of the current DisplayText object is set up 
	 * by using the given parameter.
	 * @param value Value as an IA5 String to be set for the current DisplayText object
	 */
	public void setIA5String(IA5String value) {
		
		// The new object becomes the chosen value directly, whether or not it is the one
		// registered in the element list.
		this.ia5String = value;
		
		super.setValue(ia5String);
	
	}
	
	/**
	 * Corresponding setter method for setting the value of the current display text 
	 * as a BMP String. For such a setting, both the related BMP String object is 
	 * set up and at the same time value of the current DisplayText object is set up 
	 * using the given parameter.
	 * @param value Value as a BMP String to be set for the current DisplayText object
	 */
	public void setBMPString(BMPString value) {
		
		this.bmpString = value;
		
		super.setValue(bmpString);
	
	}
	
	/**
	 * Corresponding setter method for setting the value of the current display text 
	 * as an UTF-8 String. For such a setting, both the related UTF-8 String object is 
	 * set up and at the same time value of the current DisplayText object is set up 
	 * using the given parameter.
	 * @param value Value as an UTF-8 String to be set for the current DisplayText object
	 */
	public void setUTF8String(UTF8String value) {
		
		this.utf8String = value;
		
		super.setValue(utf8String);
	
	}
	
	/**
	 * Corresponding setter method for setting the value of the current display text 
	 * as a Visible String. For such a setting, both the related Visible String object 
	 * is set up and at the same time value of the current DisplayText object is set 
	 * up using the given parameter.
	 * @param value Value as a Visible String to be set for the current DisplayText object
	 */
	public void setVisibleString(VisibleString value) {
		
		this.visibleString = value;
		
		super.setValue(visibleString);
	
	}
	
	/**
	 * Gets a String form of the content of the current DisplayText object.
	 * @return String form of the content of the current DisplayText object,
	 * or null if no supported string type is chosen
	 */
	public String getStringContent() {
		
		if (getValue() instanceof com.pelnovia.asn1.IA5String) {
			
			return (String)((IA5String)getValue()).getValue();
			
		} else if (getValue() instanceof com.pelnovia.asn1.BMPString) {
		
			return (String)((BMPString)getValue()).getValue();
		
		} else if(getValue() instanceof com.pelnovia.asn1.UTF8String) {
		
			return (String)((UTF8String)getValue()).getValue();
		
		} else if(getValue() instanceof com.pelnovia.asn1.VisibleString) {
		
			return (String)((VisibleString)getValue()).getValue();
		
		}
		
		return null;
	
	}

}
