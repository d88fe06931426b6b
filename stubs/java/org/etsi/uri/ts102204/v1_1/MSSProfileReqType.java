package org.etsi.uri.ts102204.v1_1;

/*
 * Stand-in for the ETSI TS 102 204 types of the Avea (Turk Telekom) mobile signature client (JAX-WS/JAXB classes
 * made from the operator's WSDL): only the members the toolkit calls.
 */
public class MSSProfileReqType extends MessageAbstractType {
    private MobileUserType mobileUser;

    public MobileUserType getMobileUser() { return mobileUser; }
    public void setMobileUser(MobileUserType mobileUser) { this.mobileUser = mobileUser; }
}
