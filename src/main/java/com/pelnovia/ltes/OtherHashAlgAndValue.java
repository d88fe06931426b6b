package com.pelnovia.ltes;

import com.pelnovia.asn1.OctetString;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.HashAlgAndValue;

/**
 * A hash with the algorithm it was made with (RFC 5126); the same structure as HashAlgAndValue,
 * under the CAdES names.
 * 
 * <pre><code>
 * OtherHashAlgAndValue ::= SEQUENCE {
 *      hashAlgorithm   AlgorithmIdentifier,
 *      hashValue       OtherHashValue }
 * </code></pre>
 */
public class OtherHashAlgAndValue extends HashAlgAndValue {

	public OtherHashAlgAndValue() {
		super("default_otherHashAlgAndValue");
	}

	public OtherHashAlgAndValue(String tagName) {
		super(tagName);
	}

	/**
	 * Each accessor here only forwards to the matching HashAlgAndValue accessor, so the CAdES
	 * names and the x509 names can be mixed on one object.
	 */
	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		setAlgId(hashAlgorithm);
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return getAlgId();
	}

	public void setHashValue(OctetString hashValue) {
		setHashVal(hashValue);
	}

	public OctetString getHashValue() {
		return getHashVal();
	}
}
