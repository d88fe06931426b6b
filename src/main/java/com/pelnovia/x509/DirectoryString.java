/*
 * An ASN.1 choice for directory text that can hold one of five string types, Teletex, Printable,
 * Universal, UTF-8 or BMP, each backed by its own field object.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.BMPString;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.PrintableString;
import com.pelnovia.asn1.TeletexString;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.asn1.UniversalString;

public class DirectoryString extends Choice {

	private TeletexString teletexString = new TeletexString(
										 "teletexString");
						 
	private PrintableString printableString = new PrintableString(
											  "printableString");
							  
	private UniversalString universalString = new UniversalString(
											  "universalString");
						  
	private UTF8String utf8String = new UTF8String("utf8String");

	private BMPString bmpString = new BMPString("bmpString");

	public DirectoryString(String name) {

		super(name);
		
		setUpElements();
	
	}

	/**
	 * Called once from the constructor; the five field objects themselves become the choice's
	 * alternatives, in the order added.
	 */
	protected void setUpElements() {

		super.addElement(teletexString);
		
		super.addElement(printableString);
		
		super.addElement(universalString);
		
		super.addElement(utf8String);
		
		super.addElement(bmpString);
	
	}

}
