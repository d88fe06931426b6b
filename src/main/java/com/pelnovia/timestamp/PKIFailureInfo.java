package com.pelnovia.timestamp;

import com.pelnovia.asn1.BitString;

/**
 * This class provides headers for failure information.
 * 
 * <pre><code>
 * PKIFailureInfo ::= BIT STRING  {
 *        badAlg           (0),
 *        badRequest       (2),
 *        badDataFormat    (5),
 *        timeNotAvailable (14),
 *        unacceptedPolicy (15),
 *        unacceptedExtension (16),
 *        addInfoNotAvailable (17)
 *        systemFailure       (25)  }
 * </code></pre>
 *
 */
public class PKIFailureInfo extends BitString {

	/**
	 * The failure reason is about hash algorithm.
	 */
	public static final int BAD_ALGORITHM = 0;
	/**
	 * The failure reason is about request message.
	 */
	public static final int BAD_REQUEST = 2;
	/**
	 * The failure reason is about data format.
	 */
	public static final int BAD_DATA_FORMAT = 5;
	/**
	 * The failure reason is about time availability. 
	 */
	public static final int TIME_NOT_AVAILABLE = 14;
	/**
	 * The failure reason is about unaccepted policy.
	 */
	public static final int UNACCEPTED_POLICY = 15;
	/**
	 * The failure reason is about unaccepted extension.
	 */
	public static final int UNACCEPTED_EXTENSION = 16;
	/**
	 * The failure reason is about additional information.
	 */
	public static final int ADDITIONAL_INFO_NOT_AVAILABLE = 17;
	/**
	 * The failure reason is about system.
	 */
	public static final int SYSTEM_FAILURE = 25;
	
	/**
	 * Four bytes hold bit numbers 0 to 31, which covers the highest reason, 25. A reason of 32 or
	 * more indexes past the array and throws.
	 */
	private byte[] failureBytes = new byte[4];
	
	public PKIFailureInfo() {
		super("default_PKIFailureInfo");
	}

	public PKIFailureInfo(String alias) {
		super(alias);
	}

	/** 
	 * Sets the failure reason.
	 * 
	 * @param reason The failure reason.
	 **/
	public void setFailingReason(int reason) {
		// BIT STRING numbering starts at the most significant bit of each byte. For reason 14:
		// quotient 1, remainder 6, mask 0x80>>6 = 0x02, so byte 1 becomes 0x02.
		int quotient = reason / 8;
		int remainder = reason % 8;
		byte bitMask = (byte) (0x80 >> remainder);
		// Bits are ORed in, so several reasons can be set together. Calling with the same reason
		// twice has no further effect.
		failureBytes[quotient] = (byte) (failureBytes[quotient] | bitMask);
		super.setValue(failureBytes);
	}
	
	/** 
	 * Gets the failure reason.
	 * 
	 * @return The failure reason.
	 **/
	public int getFailingReason() {
		// Each branch matches one whole byte exactly. If a byte carries more than one bit, no
		// branch matches it, and the result is -1 for an unknown or empty value. A short array
		// also gives -1 through the catch.
		failureBytes = (byte[])super.getValue();
		try {
			if(failureBytes[0] == (byte)0x80) {
				return BAD_ALGORITHM;
			} else if(failureBytes[0] == (byte)0x20) {
				return BAD_REQUEST;
			} else if(failureBytes[0] == (byte)0x04) {
				return BAD_DATA_FORMAT;
			} else if(failureBytes[1] == (byte)0x02) {
				return TIME_NOT_AVAILABLE;
			} else if(failureBytes[1] == (byte)0x01) {
				return UNACCEPTED_POLICY;
			} else if(failureBytes[2] == (byte)0x80) {
				return UNACCEPTED_EXTENSION;
			} else if(failureBytes[2] == (byte)0x40) {
				return ADDITIONAL_INFO_NOT_AVAILABLE;
			} else if(failureBytes[3] == (byte)0x40) {
				return SYSTEM_FAILURE;
			} else {
				return -1;
			}
		} catch(ArrayIndexOutOfBoundsException e){
			return -1;
		}
	}
	
}
