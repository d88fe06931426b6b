package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public interface MSS_SignaturePortType extends java.rmi.Remote {
    MSS_SignatureRespType MSS_Signature(MSS_SignatureReqType req) throws java.rmi.RemoteException;
}
