package com.turkcelltech.mobilesignature.validation.soap;

import java.util.Base64;

import org.apache.axis.AxisFault;

import standin.MobilOperator;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MSS_SignatureBindingStub extends org.apache.axis.client.Stub implements MSS_SignaturePortType {

    /** The SIM signs the digest sent base64 in DataToBeSigned; a fault for an unknown number. */
    public MSS_SignatureRespType MSS_Signature(MSS_SignatureReqType req) throws java.rmi.RemoteException {
        byte[] imza;
        try {
            imza = MobilOperator.imzala(req.getMobileUser().getMSISDN(), Base64.getDecoder().decode(req.getDataToBeSigned().get_value()));
        } catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
        if (imza == null) throw new AxisFault(MobilOperator.BILINMEYEN_ABONE + " UNKNOWN_CLIENT");
        SignatureType sig = new SignatureType();
        sig.setBase64Signature(imza);
        MSS_SignatureRespType resp = new MSS_SignatureRespType();
        resp.setMSS_Signature(sig);
        return resp;
    }
}
