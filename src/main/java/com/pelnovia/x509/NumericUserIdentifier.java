/*
 * Names a NumericString subtype and passes the given name to its parent unchanged.
 */
package com.pelnovia.x509;

public class NumericUserIdentifier extends com.pelnovia.asn1.NumericString {
    // constructor

    public NumericUserIdentifier(String name) {
        super(name);
    }

}
