package com.pelnovia.x509;

/**
 * This class creates an X509 PhysicalDeliveryOfficeName ASN.1 PDSParameter.
 *
 * @see PDSParameter
 * @see X509Name
 */


public class PhysicalDeliveryOfficeName extends PDSParameter {
    // constructor

    public PhysicalDeliveryOfficeName(String name) {
        // Same optional string Set as PDSParameter.
        super(name);
    }

}
