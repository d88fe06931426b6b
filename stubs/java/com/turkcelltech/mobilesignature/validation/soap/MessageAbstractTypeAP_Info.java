package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MessageAbstractTypeAP_Info {
    private org.apache.axis.types.URI AP_ID;
    private String AP_PWD;
    private org.apache.axis.types.NCName AP_TransID;
    private java.util.Calendar instant;

    public void setAP_ID(org.apache.axis.types.URI AP_ID) { this.AP_ID = AP_ID; }
    public void setAP_PWD(String AP_PWD) { this.AP_PWD = AP_PWD; }
    public void setAP_TransID(org.apache.axis.types.NCName AP_TransID) { this.AP_TransID = AP_TransID; }
    public void setInstant(java.util.Calendar instant) { this.instant = instant; }
}
