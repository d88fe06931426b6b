package org.etsi.uri.ts102204.v1_1;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the ETSI TS 102 204 types of the Avea (Turk Telekom) mobile signature client (JAX-WS/JAXB classes
 * made from the operator's WSDL): only the members the toolkit calls.
 */
public class MssURIType {
    private String mssURI;
    private final List<Object> any = new ArrayList<Object>();

    public void setMssURI(String mssURI) { this.mssURI = mssURI; }
    /** The live list of the profile's elements (Axis MessageElements, as the toolkit reads them). */
    public List<Object> getAny() { return any; }
}
