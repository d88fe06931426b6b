package org.etsi.uri.ts102204.v1_1;

/*
 * Stand-in for the ETSI TS 102 204 types of the Avea (Turk Telekom) mobile signature client (JAX-WS/JAXB classes
 * made from the operator's WSDL): only the members the toolkit calls.
 */
public class DataType {
    private String value, mimeType, encoding;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
}
