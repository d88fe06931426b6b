package tr.com.ega.mssp.services.ap;

import java.util.Base64;

import javax.xml.ws.WebServiceException;

import org.etsi.uri.ts102204.v1_1.MSSSignatureReqType;
import org.etsi.uri.ts102204.v1_1.MSSSignatureRespType;
import org.etsi.uri.ts102204.v1_1.SignatureType;

import standin.MobilOperator;

/*
 * Stand-in for the Avea (Turk Telekom) mobile signature client (JAX-WS services and ports made from the
 * operator's WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process
 * by standin.MobilOperator (no network, no JAX-WS runtime).
 */
public class MSSSignatureService {

    public MSSSignaturePortType getMSSSignature() { return new SignaturePort(); }

    static class SignaturePort extends Port implements MSSSignaturePortType {
        /** The SIM signs the digest sent base64 in DataToBeSigned; a fault for an unknown number. */
        public MSSSignatureRespType mssSignature(MSSSignatureReqType req) {
            byte[] imza;
            try {
                imza = MobilOperator.imzala(req.getMobileUser().getMSISDN(), Base64.getDecoder().decode(req.getDataToBeSigned().getValue()));
            } catch (Exception e) {
                throw new WebServiceException(e);
            }
            // Unlike a JAX-WS proxy's SOAPFaultException, an unknown number gives a plain
            // WebServiceException here.
            if (imza == null) throw new WebServiceException(MobilOperator.BILINMEYEN_ABONE + " UNKNOWN_CLIENT");
            SignatureType sig = new SignatureType();
            sig.setBase64Signature(imza);
            MSSSignatureRespType resp = new MSSSignatureRespType();
            resp.setMSSSignature(sig);
            return resp;
        }
    }
}
