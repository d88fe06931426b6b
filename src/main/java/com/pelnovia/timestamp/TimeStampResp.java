package com.pelnovia.timestamp;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.ContentInfo;

/**
 * This class provides response message which indicates the time Stamp Authority generates a TimeStampToken embedded in CMS.
 * 
 * <pre><code>
 * TimeStampResp ::= SEQUENCE  {
 * status                  PKIStatusInfo,
 * timeStampToken          ContentInfo OPTIONAL  }
 * </code></pre>
 * 
 *
 */
public class TimeStampResp extends Sequence {
	
	private PKIStatusInfo status = new PKIStatusInfo("status");
	private ContentInfo timeStampToken = new ContentInfo("timeStampToken");
	
	public TimeStampResp() {
		super("default_timeStampResp");
		setUpElements();
	}

	public TimeStampResp(String alias) {
		super(alias);
		setUpElements();
	}

	/**
	 * This is protected, not private, so a subclass can override it. Both constructors and
	 * commitElementUpdate then run the override. status is mandatory, and the token is absent when
	 * the request failed.
	 */
	protected void setUpElements() {
		super.addElement(status);
		super.addElement(timeStampToken);
		timeStampToken.setOptional(true);
	}

	/** 
	 * Sets the status.
	 * 
	 * @param status The status.
	 **/
	public void setStatus(PKIStatusInfo status) {
		this.status = status;
	}
	
	/** 
	 * Gets the status.
	 * 
	 * @return The status.
	 **/
	public PKIStatusInfo getStatus() {
		return status;
	}
	
	/** 
	 * Sets the time stamp token.
	 * 
	 * @param timeStampToken The time stamp token.
	 **/
	public void setTimeStampToken(ContentInfo timeStampToken) {
		this.timeStampToken = timeStampToken;
	}
	
	/** 
	 * Gets the time stamped token.
	 * 
	 * @return The time stamped token.
	 **/
	public ContentInfo getTimeStampToken() {
		return timeStampToken;
	}
	
	/**
	 * Re-registers the current status and token objects, and is required after either setter for
	 * the new values to be encoded.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
