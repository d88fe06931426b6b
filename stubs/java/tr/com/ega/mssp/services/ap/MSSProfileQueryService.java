package tr.com.ega.mssp.services.ap;

import java.util.Arrays;

import javax.xml.ws.WebServiceException;

import org.apache.axis.message.MessageElement;
import org.etsi.uri.ts102204.v1_1.MSSProfileReqType;
import org.etsi.uri.ts102204.v1_1.MSSProfileRespType;
import org.etsi.uri.ts102204.v1_1.MssURIType;

import standin.MobilOperator;

/*
 * Stand-in for the Avea (Turk Telekom) mobile signature client (JAX-WS services and ports made from the
 * operator's WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process
 * by standin.MobilOperator (no network, no JAX-WS runtime).
 */
public class MSSProfileQueryService {

    public MSSProfileQueryPortType getMSSProfileQuery() { return new ProfileQueryPort(); }

    static class ProfileQueryPort extends Port implements MSSProfileQueryPortType {
        /** The subscriber's signature profile, with the SIM's certificate data; a fault for an unknown number. */
        public MSSProfileRespType mssProfileQuery(MSSProfileReqType req) {
            MessageElement[] profil;
            try {
                profil = MobilOperator.profil(req.getMobileUser().getMSISDN());
            } catch (Exception e) {
                throw new WebServiceException(e);
            }
            // A real JAX-WS proxy reports an operator fault as SOAPFaultException; this stub
            // throws a plain WebServiceException.
            if (profil == null) throw new WebServiceException(MobilOperator.BILINMEYEN_ABONE + " UNKNOWN_CLIENT");
            MssURIType uri = new MssURIType();
            uri.getAny().addAll(Arrays.asList(profil));
            MSSProfileRespType resp = new MSSProfileRespType();
            resp.getSignatureProfile().add(uri);
            return resp;
        }
    }
}
