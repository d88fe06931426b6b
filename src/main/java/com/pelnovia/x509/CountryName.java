/*
 * An ASN.1 choice between a NumericString and a PrintableString form of a country code, registered
 * as alternatives in that order when constructed.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.NumericString;
import com.pelnovia.asn1.PrintableString;

public class CountryName extends Choice{

	 private NumericString 		x121_dcc_code = 
					new NumericString("x121_dcc_code");
	
	private PrintableString iso_3166_alpha2_code = 
					new PrintableString("iso_3166_alpha2_code");
				
	public CountryName(String name){
		
		super(name);
		
		setUpElements();
		
	}
	
	protected void setUpElements(){
		
		super.addElement(x121_dcc_code);
		
		super.addElement(iso_3166_alpha2_code);
	
	}


}
