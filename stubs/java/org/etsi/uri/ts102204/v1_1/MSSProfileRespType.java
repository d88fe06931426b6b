package org.etsi.uri.ts102204.v1_1;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the ETSI TS 102 204 types of the Avea (Turk Telekom) mobile signature client (JAX-WS/JAXB classes
 * made from the operator's WSDL): only the members the toolkit calls.
 */
public class MSSProfileRespType {
    private final List<MssURIType> signatureProfile = new ArrayList<MssURIType>();

    /** The live list of the subscriber's signature profiles. */
    public List<MssURIType> getSignatureProfile() { return signatureProfile; }
}
