package com.turkcelltech.mobilesignature.validation.soap;

import org.apache.axis.message.MessageElement;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MssURIType {
    private org.apache.axis.types.URI mssURI;
    private MessageElement[] _any;

    public void setMssURI(org.apache.axis.types.URI mssURI) { this.mssURI = mssURI; }
    public MessageElement[] get_any() { return _any; }
    public void set_any(MessageElement[] _any) { this._any = _any; }
}
