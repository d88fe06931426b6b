package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MSS_ProfileQueryServiceLocator {
    private String MSS_ProfileQueryPort_address;

    public void setMSS_ProfileQueryPortEndpointAddress(String address) { MSS_ProfileQueryPort_address = address; }
    public MSS_ProfileQueryPortType getMSS_ProfileQueryPort() { return new MSS_ProfileQueryBindingStub(); }
}
