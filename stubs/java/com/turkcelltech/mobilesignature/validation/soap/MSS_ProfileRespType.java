package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MSS_ProfileRespType {
    private MssURIType[] signatureProfile;

    public MssURIType[] getSignatureProfile() { return signatureProfile; }
    public void setSignatureProfile(MssURIType[] signatureProfile) { this.signatureProfile = signatureProfile; }
}
