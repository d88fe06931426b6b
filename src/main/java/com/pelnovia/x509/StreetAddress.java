/*
 * Names the PDSParameter type used for a street address and adds no behaviour of its own.
 */
package com.pelnovia.x509;

public class StreetAddress extends PDSParameter {
    public StreetAddress(String name) {
        super(name);
    }
}
