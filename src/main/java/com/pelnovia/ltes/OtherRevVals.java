package com.pelnovia.ltes;

import com.pelnovia.cms.OtherRevocationInfoFormat;

/**
 * The [2] member of RevocationValues; the same shape as the CMS OtherRevocationInfoFormat.
 * 
 * <pre><code>
 * OtherRevVals ::= SEQUENCE {
 *      otherRevValType   OtherRevValType,
 *      otherRevVals      ANY DEFINED BY otherRevValType }
 * </code></pre>
 */
public class OtherRevVals extends OtherRevocationInfoFormat {

	public OtherRevVals() {
		super("default_otherRevVals");
	}

	/**
	 * Without a type OID this encodes to null, so an unused [2] is left out of RevocationValues.
	 */
	public byte[] getEncoded() {
		// Only the type OID is tested. Once a type is set, encoding goes through the superclass
		// even when the value is empty.
		if (getOtherRevInfoFormat().getValue() == null)
			return null;
		return super.getEncoded();
	}
}
