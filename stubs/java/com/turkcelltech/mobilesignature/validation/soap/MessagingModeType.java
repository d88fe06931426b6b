package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MessagingModeType {
    /**
     * Only synch is known; fromValue throws for asynchClientServer and asynchServerServer, which
     * the Axis class accepts.
     */
    public static final MessagingModeType synch = new MessagingModeType("synch");
    private final String _value_;

    protected MessagingModeType(String value) { _value_ = value; }

    public static MessagingModeType fromValue(String value) {
        if (synch._value_.equals(value)) return synch;
        throw new IllegalArgumentException(value);
    }

    public String toString() { return _value_; }
}
