package com.turkcelltech.mobilesignature.validation.soap;

import org.apache.axis.AxisFault;
import org.apache.axis.message.MessageElement;

import standin.MobilOperator;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MSS_ProfileQueryBindingStub extends org.apache.axis.client.Stub implements MSS_ProfileQueryPortType {

    /** The subscriber's signature profile, with the SIM's certificate data; a fault for an unknown number. */
    public MSS_ProfileRespType MSS_ProfileQuery(MSS_ProfileReqType req) throws java.rmi.RemoteException {
        MessageElement[] profil;
        try {
            profil = MobilOperator.profil(req.getMobileUser().getMSISDN());
        } catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
        if (profil == null) throw new AxisFault(MobilOperator.BILINMEYEN_ABONE + " UNKNOWN_CLIENT");
        MssURIType uri = new MssURIType();
        uri.set_any(profil);
        MSS_ProfileRespType resp = new MSS_ProfileRespType();
        resp.setSignatureProfile(new MssURIType[] { uri });
        return resp;
    }
}
