/*
 * A set of algorithm identifiers built from a default AlgorithmIdentifier. It does not override
 * getEncoded, so encoding an empty set is left to the parent SetOf.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.SetOf;
import com.pelnovia.x509.AlgorithmIdentifier;

public class DigestAlgorithmIdentifiers extends SetOf {

    public DigestAlgorithmIdentifiers() {
        super("default_digestAlgIdentifiers", new AlgorithmIdentifier());
    }

    public DigestAlgorithmIdentifiers(String name) {
        super(name, new AlgorithmIdentifier());
    }
}
