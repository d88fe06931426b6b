package tr.com.ega.mssp.services.ap;

import org.etsi.uri.ts102204.v1_1.MSSSignatureReqType;
import org.etsi.uri.ts102204.v1_1.MSSSignatureRespType;

/*
 * Stand-in for the Avea (Turk Telekom) mobile signature client (JAX-WS services and ports made from the
 * operator's WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process
 * by standin.MobilOperator (no network, no JAX-WS runtime).
 */
public interface MSSSignaturePortType {
    MSSSignatureRespType mssSignature(MSSSignatureReqType req);
}
