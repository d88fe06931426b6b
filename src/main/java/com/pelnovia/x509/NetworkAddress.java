package com.pelnovia.x509;

/**
 * This class creates an X509 NetworkAddress.  It is assumed to be
 * an X.121 Address.
 *
 * @see X121Address
 * @see X509Name
 */

public class NetworkAddress extends X121Address {
    // constructor

    public NetworkAddress(String name) {
        // Adds nothing to X121Address apart from the type name.
        super(name);
    }

}
