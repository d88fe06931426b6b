package tr.com.ega.mssp.services.ap;

import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

/*
 * Stand-in for the Avea (Turk Telekom) mobile signature client (JAX-WS services and ports made from the
 * operator's WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process
 * by standin.MobilOperator (no network, no JAX-WS runtime).
 */
abstract class Port implements BindingProvider {
    private final Map<String, Object> requestContext = new HashMap<String, Object>();

    /**
     * Never read here; a JAX-WS proxy sends to the endpoint address set in it.
     */
    public Map<String, Object> getRequestContext() { return requestContext; }

    public Map<String, Object> getResponseContext() { throw new UnsupportedOperationException(); }

    public Binding getBinding() { throw new UnsupportedOperationException(); }

    public EndpointReference getEndpointReference() { throw new UnsupportedOperationException(); }

    public <T extends EndpointReference> T getEndpointReference(Class<T> c) { throw new UnsupportedOperationException(); }
}
