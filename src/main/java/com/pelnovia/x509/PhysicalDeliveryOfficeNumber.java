package com.pelnovia.x509;

/**
 * This class creates an X509 PhysicalDeliveryOfficeNumber ASN.1 PDSParameter.
 *
 * @see PDSParameter
 * @see X509Name
 */

public class PhysicalDeliveryOfficeNumber extends PDSParameter {

    // constructor

    public PhysicalDeliveryOfficeNumber(String name) {
        // Same optional string Set as PDSParameter.
        super(name);
    }

}
