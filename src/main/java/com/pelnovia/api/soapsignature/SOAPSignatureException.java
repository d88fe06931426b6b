/*
 * Carries a numeric detail code that callers compare against the constants declared here to tell
 * signature-related failures apart.
 */
package com.pelnovia.api.soapsignature;

public class SOAPSignatureException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public static final int SIGNATURE_NOT_FOUND = 1;
	
	public static final int SIGNATURE_INVALID = 2;
	
	public static final int CERTIFICATE_DECODE_EXCEPTION = 3;
	
	public static final int HSM_NOT_READY_EXCEPTION = 4;
	
	public static final int CERTIFICATE_TRUST_EXCEPTION = 5;
	
	public static final int INVALID_VERIFICATION_PARAMETER_EXCEPTION = 6;
	
	public static final int WSU_TIMESTAMP_NOT_FOUND_EXCEPTION = 7;
	
	public static final int SOURCE_NOT_APPROPRIATE_EXCEPTION = 8;
	
	public static final int FUNCTION_NOT_SUPPORTED = 9;
	
	private int detailCode;
	
	/**
	 * No message is passed to the superclass, so getMessage returns null and the detail code is
	 * the only information carried.
	 */
	public SOAPSignatureException(int excDetail) {
		this.detailCode = excDetail;
	}
	
	public int getDetailCode() {
		return this.detailCode;
	}
}
