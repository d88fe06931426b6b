package com.turkcelltech.mobilesignature.validation.soap;

/*
 * Stand-in for the Turkcell mobile signature client (Axis 1.4 classes made from the operator's ETSI TS 102 204
 * WSDL): only the members the toolkit calls. The operator's service and the SIM are done in process by
 * standin.MobilOperator (no network).
 */
public class MSS_SignatureReqType extends MessageAbstractType {
    private MobileUserType mobileUser;
    private DataType dataToBeSigned, dataToBeDisplayed;
    private MssURIType signatureProfile, MSS_Format;
    private MessagingModeType messagingMode;
    private org.apache.axis.types.PositiveInteger timeOut;

    public MobileUserType getMobileUser() { return mobileUser; }
    public void setMobileUser(MobileUserType mobileUser) { this.mobileUser = mobileUser; }
    public DataType getDataToBeSigned() { return dataToBeSigned; }
    public void setDataToBeSigned(DataType dataToBeSigned) { this.dataToBeSigned = dataToBeSigned; }
    public void setDataToBeDisplayed(DataType dataToBeDisplayed) { this.dataToBeDisplayed = dataToBeDisplayed; }
    public void setSignatureProfile(MssURIType signatureProfile) { this.signatureProfile = signatureProfile; }
    public void setMSS_Format(MssURIType MSS_Format) { this.MSS_Format = MSS_Format; }
    public void setMessagingMode(MessagingModeType messagingMode) { this.messagingMode = messagingMode; }
    public void setTimeOut(org.apache.axis.types.PositiveInteger timeOut) { this.timeOut = timeOut; }
}
