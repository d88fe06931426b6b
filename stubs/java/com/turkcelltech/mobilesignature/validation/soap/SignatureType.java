package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class SignatureType {
    private byte[] base64Signature;

    public byte[] getBase64Signature() { return base64Signature; }
    public void setBase64Signature(byte[] base64Signature) { this.base64Signature = base64Signature; }
}
