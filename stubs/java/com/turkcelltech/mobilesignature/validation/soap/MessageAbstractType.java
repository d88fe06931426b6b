package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public abstract class MessageAbstractType {
    private java.math.BigInteger majorVersion, minorVersion;
    private MessageAbstractTypeAP_Info AP_Info;
    private MessageAbstractTypeMSSP_Info MSSP_Info;

    public void setMajorVersion(java.math.BigInteger majorVersion) { this.majorVersion = majorVersion; }
    public void setMinorVersion(java.math.BigInteger minorVersion) { this.minorVersion = minorVersion; }
    public void setAP_Info(MessageAbstractTypeAP_Info AP_Info) { this.AP_Info = AP_Info; }
    public void setMSSP_Info(MessageAbstractTypeMSSP_Info MSSP_Info) { this.MSSP_Info = MSSP_Info; }
}
