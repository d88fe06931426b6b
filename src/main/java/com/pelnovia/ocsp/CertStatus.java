/*
 * Models a certificate's status as a choice among good, revoked and unknown, each tagged with the
 * number that matches its constant. setUpElements registers and tags all three alternatives, and
 * the setters select one of them as the value. getStatus and getRevokedInfo read the chosen value
 * back.
 */
package com.pelnovia.ocsp;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.Null;

/**
 * The CertStatus defines the status of a given certificate. Only
 * one of the alternative can be specified at any time.
 */
public class CertStatus extends Choice {
	public static final int GOOD = 0;
	public static final int REVOKED = 1;
	public static final int UNKNOWN = 2;
	
	private Null good;
	private RevokedInfo revoked;
	private Null unknown;
	
	public CertStatus() {
		super("default_certStatus");
		super.setForcedTagMethod(1);
		good = new Null("default_good");
		revoked = new RevokedInfo("default_revokedInfo");
		unknown = new Null("default_unknown");
		setUpElements();
	}

	public CertStatus(String tagName) {
		super(tagName);
		super.setForcedTagMethod(1);
		good = new Null("default_good");
		revoked = new RevokedInfo("default_revokedInfo");
		unknown = new Null("default_unknown");
		setUpElements();
	}
	
	
	protected void setUpElements() {
		super.addElement(good);
		good.setTaggingMethod(1);
		good.setTagClass((byte) -128);
		good.setTagNumber(0);
		
		super.addElement(revoked);
		revoked.setTaggingMethod(1);
		revoked.setTagClass((byte) -128);
		revoked.setTagNumber(1);
		revoked.setForcedTagMethod(1);
		
		super.addElement(unknown);
		unknown.setTaggingMethod(1);
		unknown.setTagClass((byte) -128);
		unknown.setTagNumber(2);
		
	}
	

	public void setGood() {
		super.setValue(good);
	}
	
	
	/**
	 * Tags the new object the same way setUpElements tags the default one, because the
	 * alternatives are not re-registered here; only the value is switched to it.
	 */
	public void setRevokedInfo(RevokedInfo revoked) {
		this.revoked = revoked;
		this.revoked.setTaggingMethod(1);
		this.revoked.setTagClass((byte) -128);
		this.revoked.setTagNumber(1);
		revoked.setForcedTagMethod(1);
		super.setValue(revoked);
	}
	
	
	public void setUnkown() {
		super.setValue(unknown);
	}
	
	/**
	 * A RevokedInfo value gives REVOKED directly. Otherwise the method returns the choice's own
	 * tag number, relying on GOOD and UNKNOWN matching tag numbers 0 and 2.
	 */
	public int getStatus() {
		if (super.getValue() instanceof RevokedInfo) {
			return REVOKED;
		}
		
		return super.getTagNumber();
	}
	
	/**
	 * Call only when getStatus returns REVOKED, because the value is cast without a check.
	 */
	public RevokedInfo getRevokedInfo() {
		return (RevokedInfo)super.getValue();
	}
	
	
}
