package org.etsi.uri.ts102204.v1_1;

import java.math.BigInteger;

import javax.xml.datatype.XMLGregorianCalendar;

/*
 * Stand-in for the ETSI TS 102 204 types of the Avea (Turk Telekom) mobile signature client (JAX-WS/JAXB classes
 * made from the operator's WSDL): only the members the toolkit calls.
 */
public abstract class MessageAbstractType {
    private BigInteger majorVersion, minorVersion;
    private APInfo apInfo;
    private MSSPInfo msspInfo;

    public void setMajorVersion(BigInteger majorVersion) { this.majorVersion = majorVersion; }
    public void setMinorVersion(BigInteger minorVersion) { this.minorVersion = minorVersion; }
    public void setAPInfo(APInfo apInfo) { this.apInfo = apInfo; }
    public void setMSSPInfo(MSSPInfo msspInfo) { this.msspInfo = msspInfo; }

    public static class APInfo {
        private String apid, appwd, apTransID;
        private XMLGregorianCalendar instant;

        public void setAPID(String apid) { this.apid = apid; }
        public void setAPPWD(String appwd) { this.appwd = appwd; }
        public void setAPTransID(String apTransID) { this.apTransID = apTransID; }
        public void setInstant(XMLGregorianCalendar instant) { this.instant = instant; }
    }

    public static class MSSPInfo {
        private MeshMemberType msspid;

        public void setMSSPID(MeshMemberType msspid) { this.msspid = msspid; }
    }
}
