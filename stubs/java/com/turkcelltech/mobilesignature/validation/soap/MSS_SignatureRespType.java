package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MSS_SignatureRespType {
    private SignatureType MSS_Signature;

    public SignatureType getMSS_Signature() { return MSS_Signature; }
    public void setMSS_Signature(SignatureType MSS_Signature) { this.MSS_Signature = MSS_Signature; }
}
