/*
 * Defines a CHOICE between a numeric and a printable string for the administration domain name.
 * The constructor registers both alternatives, numeric first, as the candidate elements of the
 * Choice.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.NumericString;
import com.pelnovia.asn1.PrintableString;

public class AdministrationDomainName extends Choice
{
//    AdministrationDomainName ::= [APPLICATION 2] CHOICE {
//    numeric        NumericString (SIZE (0..ub-domain-name-length)),
//    printable      PrintableString (SIZE (0..ub-domain-name-length)) }

	private NumericString numeric = new NumericString("numericString");
	private PrintableString printable = new PrintableString("printableString");
	
    public AdministrationDomainName(String name)
    {
        super(name);
        this.setUpElements();
    }
    
	protected void setUpElements()
	{
		super.addElement(this.numeric);
		super.addElement(this.printable);
	}
}
