package com.pelnovia.timestamp;

import com.pelnovia.asn1.ASN1Integer;

/**
 * This class provides the status of a time stamp response.
 * 
 * <pre><code>
 * PKIStatus ::= INTEGER {
 *      granted (0), grantedWithMods (1), rejection (2), waiting (3),
 *      revocationWarning (4), revocationNotification (5) }
 * </code></pre>
 */
public class PKIStatus extends ASN1Integer {

	/**
	 * A time-stamp token comes only with granted (0) or grantedWithMods (1). The other statuses
	 * carry none.
	 */
	public PKIStatus() {
		super("default_PKIStatus");
	}

	public PKIStatus(String alias) {
		super(alias);
	}

	/**
	 * Stores the status as its decimal text, so 2 becomes "2".
	 */
	public PKIStatus(String alias, int status) {
		super(alias, Integer.toString(status));
	}
}
