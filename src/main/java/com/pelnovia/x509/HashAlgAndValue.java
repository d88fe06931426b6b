/*
 * Holds a sequence of an AlgorithmIdentifier followed by an OctetString hash, registered in that
 * order. The setters only replace fields, so commitElementUpdate must follow them to rebuild the
 * element list around the new objects.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

public class HashAlgAndValue extends Sequence
{
	private AlgorithmIdentifier    algId 	 = new AlgorithmIdentifier("algId");
	private OctetString			   hashVal	 = new OctetString		   ("hashVal");

	public HashAlgAndValue()
	{
		this("defaultHashAlgAndValue");
	}

	public HashAlgAndValue(String name)
	{
		super(name);
		setUpElements();
	}

	protected void setUpElements()
	{
		super.addElement(algId);
		super.addElement(hashVal);
	}

	public AlgorithmIdentifier getAlgId()		{ return algId;  }
	public OctetString		   getHashVal()		{ return hashVal;}

	public void setAlgId(AlgorithmIdentifier algId)		{ this.algId  = algId;  }
	public void setHashVal(OctetString hashVal)			{ this.hashVal= hashVal;}

	public void commitElementUpdate()
	{
		super.clearElements();
		setUpElements();
	}

	public void decode(byte[] input) throws DecodeException
	{
		super.decode(input);

		// The base decoder may leave its own objects at positions 0 and 1. The fields are read
		// back from there, and the list is rebuilt so that the fields and the elements are the
		// same instances.
		setAlgId  ((AlgorithmIdentifier)super.getElement(0));
		setHashVal((OctetString)super.getElement(1));

		commitElementUpdate();
	}
}
