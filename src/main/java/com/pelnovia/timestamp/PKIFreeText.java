package com.pelnovia.timestamp;

import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.asn1.UTF8String;

/**
 * This class provides headers for free text messages.
 * 
 * <pre><code>
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </code></pre>
 *
 */
public class PKIFreeText extends SequenceOf {
	
	public PKIFreeText() {
		// The UTF8String passed here is a template for element type only. The sequence starts with
		// no entries, although the schema requires at least one when it is encoded.
		super("default_PKIFreeText", new UTF8String("default"));
	}

	public PKIFreeText(String alias) {
		super(alias, new UTF8String("default"));
	}

}
