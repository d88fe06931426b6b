/*
 * Declares a SEQUENCE OF GeneralName, using a fresh GeneralName as the element template and
 * forcing implicit tagging.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

public class GeneralNames extends SequenceOf
{
	public GeneralNames()
	{
		super("generalNames", new GeneralName());
		setForcedTagMethod((byte)1);
	}

	public GeneralNames(String name)
	{
		super(name, new GeneralName());
		setForcedTagMethod((byte)1);
	}
}
