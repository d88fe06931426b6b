package com.pelnovia.cms;

import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Sequence;

/**
 *         RecipientKeyIdentifier ::= SEQUENCE {
 *             subjectKeyIdentifier SubjectKeyIdentifier,
 *             date GeneralizedTime OPTIONAL,
 *             other OtherKeyAttribute OPTIONAL }
 *
 */
public class RecipientKeyIdentifier extends Sequence {

    private SubjectKeyIdentifier  subjectKeyIdentifier	;
    private GeneralizedTime  date	;
    private OtherKeyAttribute other	;

    public RecipientKeyIdentifier( String name ){
        super( name );
        subjectKeyIdentifier= new SubjectKeyIdentifier("subjectKeyIdentifier");
        date= new GeneralizedTime("date");
        other= new OtherKeyAttribute("other");
        setUpElements();
    }

    public RecipientKeyIdentifier(){
        super( "default_RecipientKeyIdentifier" );
        subjectKeyIdentifier= new SubjectKeyIdentifier("subjectKeyIdentifier");
        date= new GeneralizedTime("date");
        other= new OtherKeyAttribute("other");
        setUpElements();
    }

	protected void setUpElements(){
        // Field order follows the schema; date and other are optional.
        super.addElement(subjectKeyIdentifier);
        super.addElement(date);
        date.setOptional(true);
        super.addElement(other);
        other.setOptional(true);
    }

    /**
     * Call after any setter so the element list holds the replaced objects rather than the ones
     * built in the constructor.
     */
    public void commitElementUpdate(){
        super.clearElements();
        setUpElements();
    }

	/**
	 * @return the date
	 */
	public GeneralizedTime getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(GeneralizedTime date) {
		this.date = date;
	}

	/**
	 * @return the other
	 */
	public OtherKeyAttribute getOther() {
		return other;
	}

	/**
	 * @param other the other to set
	 */
	public void setOther(OtherKeyAttribute other) {
		this.other = other;
	}

	/**
	 * @return the subjectKeyIdentifier
	 */
	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	/**
	 * @param subjectKeyIdentifier the subjectKeyIdentifier to set
	 */
	public void setSubjectKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

}
