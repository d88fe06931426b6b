package org.etsi.uri.ts102204.v1_1;

import java.math.BigInteger;

/*
 * Stand-in for the ETSI TS 102 204 types of the Avea (Turk Telekom) mobile signature client (JAX-WS/JAXB classes
 * made from the operator's WSDL): only the members the toolkit calls.
 */
public class MSSSignatureReqType extends MessageAbstractType {
    private MobileUserType mobileUser;
    private DataType dataToBeSigned, dataToBeDisplayed;
    private MssURIType signatureProfile, mssFormat;
    private MessagingModeType messagingMode;
    private BigInteger timeOut;

    public MobileUserType getMobileUser() { return mobileUser; }
    public void setMobileUser(MobileUserType mobileUser) { this.mobileUser = mobileUser; }
    public DataType getDataToBeSigned() { return dataToBeSigned; }
    public void setDataToBeSigned(DataType dataToBeSigned) { this.dataToBeSigned = dataToBeSigned; }
    public void setDataToBeDisplayed(DataType dataToBeDisplayed) { this.dataToBeDisplayed = dataToBeDisplayed; }
    public void setSignatureProfile(MssURIType signatureProfile) { this.signatureProfile = signatureProfile; }
    public void setMSSFormat(MssURIType mssFormat) { this.mssFormat = mssFormat; }
    public void setMessagingMode(MessagingModeType messagingMode) { this.messagingMode = messagingMode; }
    public void setTimeOut(BigInteger timeOut) { this.timeOut = timeOut; }
}
