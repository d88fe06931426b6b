/*
 * Represents an algorithm identifier as a Sequence of an object identifier and an optional Any for
 * parameters. decode parses through the parent Sequence, then reads elements 0 and 1 back into the
 * fields and rebuilds the element list, so the getters return the decoded objects.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class AlgorithmIdentifier extends Sequence
{
//    AlgorithmIdentifier  ::=  SEQUENCE  {
//    algorithm               OBJECT IDENTIFIER,
//    parameters              ANY DEFINED BY algorithm OPTIONAL  }

	private ObjectID algorithm = new ObjectID("algorithm");
	private Any parameters = new Any("parameters");

    public AlgorithmIdentifier(){
        this("defaultAlgId");
    }

    public AlgorithmIdentifier(String name){
        super(name);
        this.setUpElements();
    }

	protected void setUpElements(){
		super.addElement(this.algorithm);
		super.addElement(this.parameters);
		// Marked optional so an algorithm may stand without parameters; this is reapplied each
		// time commitElementUpdate rebuilds the list, including for a replacement passed to
		// setparameters.
		this.parameters.setOptional(true);
	}

    public ObjectID getalgorithm(){
        return this.algorithm;
    }
    public void setalgorithm(ObjectID value){
        this.algorithm = value;
    }

    public Any getparameters() { return this.parameters; };
    public void setparameters(Any value){ this.parameters = value;  };

    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }

    public void decode(byte[] input) throws DecodeException {
        super.decode(input);
        // The casts rely on the elements staying in setUpElements order after decoding: algorithm
        // at index 0, parameters at 1.
        setalgorithm((ObjectID)super.getElement(0));
        setparameters((Any)super.getElement(1));
        commitElementUpdate();
    }


}
