package org.etsi.uri.ts102204.v1_1;

/*
 * Stand-in for the ETSI TS 102 204 types of the Avea (Turk Telekom) mobile signature client (JAX-WS/JAXB classes
 * made from the operator's WSDL): only the members the toolkit calls.
 */
public enum MessagingModeType {
    /**
     * Only SYNCH exists, so fromValue throws for asynchClientServer and asynchServerServer, unlike
     * the generated enum.
     */
    SYNCH("synch");

    private final String value;

    MessagingModeType(String value) { this.value = value; }

    public static MessagingModeType fromValue(String v) {
        for (MessagingModeType c : values()) if (c.value.equals(v)) return c;
        throw new IllegalArgumentException(v);
    }
}
