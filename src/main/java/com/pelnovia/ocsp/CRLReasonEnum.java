package com.pelnovia.ocsp;

import com.pelnovia.asn1.Enumerated;

/**
 * The CRLReason ENUMERATED of a RevokedInfo: unspecified (0), keyCompromise (1), cACompromise (2),
 * affiliationChanged (3), superseded (4), cessationOfOperation (5), certificateHold (6),
 * removeFromCRL (8), privilegeWithdrawn (9), aACompromise (10). x509.CRLReason is the CRL entry
 * extension that carries the same value.
 */
public class CRLReasonEnum extends Enumerated {

	public CRLReasonEnum() {
		super("default_crlReason");
	}

	public CRLReasonEnum(String tagName) {
		super(tagName);
	}

	/**
	 * Stores the reason as its decimal text, so 1 becomes "1".
	 */
	public CRLReasonEnum(String tagName, int reason) {
		super(tagName, Integer.toString(reason));
	}

	/**
	 * Throws NullPointerException when no reason is set.
	 */
	public int getValueAsInt() {
		// The stored value is read as a BigInteger. intValue keeps its low 32 bits, which is exact
		// for every listed reason from 0 to 10.
		return ((java.math.BigInteger) getValue()).intValue();
	}
}
