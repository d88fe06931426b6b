package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MSS_SignatureServiceLocator {
    private String MSS_Signature_address;

    public void setMSS_SignatureEndpointAddress(String address) { MSS_Signature_address = address; }
    /**
     * The address given is kept but never used: the stub returned here works in process, while the
     * Axis locator builds its stub on that address.
     */
    public MSS_SignaturePortType getMSS_Signature() { return new MSS_SignatureBindingStub(); }
}
