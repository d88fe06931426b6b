package com.pelnovia.timestamp;

import com.pelnovia.asn1.Sequence;

/**
 * This class provides the fields that describe the status.
 * 
 * <pre><code>
 * PKIStatusInfo ::= SEQUENCE  {
 *           	status          PKIStatus,
 *           	statusString    PKIFreeText     OPTIONAL,
 *           	failInfo        PKIFailureInfo  OPTIONAL  }
 * </code></pre>
 *
 */
public class PKIStatusInfo extends Sequence {

	private PKIStatus status = new PKIStatus("status");
	private PKIFreeText statusString = new PKIFreeText("statusString");
	private PKIFailureInfo failInfo = new PKIFailureInfo("failInfo");
	
	public PKIStatusInfo() {
		super("default_PKIStatusInfo");
		setUpElements();
	}

	public PKIStatusInfo(String alias) {
		super(alias);
		setUpElements();
	}

	/**
	 * Only status is mandatory. The free text and failure info are optional, so a bare status can
	 * be encoded on its own. The order follows the schema.
	 */
	private void setUpElements() {
		super.addElement(status);
		super.addElement(statusString);
		statusString.setOptional(true);
		super.addElement(failInfo);
		failInfo.setOptional(true);
	}
	
	/** 
	 * Sets the status.
	 * 
	 * @param status The status.
	 **/
	public void setStatus(PKIStatus status) {
		this.status = status;
	}
	
	/** 
	 * Gets the status.
	 * 
	 * @return The status.
	 **/
	public PKIStatus getStatus() {
		return status;
	}
	
	/** 
	 * Sets the status string.
	 * 
	 * @param statusString The status string.
	 **/
	public void setPKIFreeText(PKIFreeText statusString) {
		this.statusString = statusString;
	}
	
	/** 
	 * Gets the status string.
	 * 
	 * @return The status string.
	 **/
	public PKIFreeText getPKIFreeText() {
		return statusString;
	}
	
	/** 
	 * Sets the failure information.
	 * 
	 * @param failInfo The failure information.
	 **/
	public void setFailInfo(PKIFailureInfo failInfo) {
		this.failInfo = failInfo;
	}
	
	/** 
	 * Gets the failure information.
	 * 
	 * @return The failure information.
	 **/
	public PKIFailureInfo getFailInfo() {
		return failInfo;
	}
	
	
	
	/**
	 * Setters only swap field references. Call this after using them so the sequence holds and
	 * encodes the replacement objects.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
