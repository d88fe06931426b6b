package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class DataType {
    private String _value, mimeType, encoding;

    public String get_value() { return _value; }
    public void set_value(String _value) { this._value = _value; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
}
