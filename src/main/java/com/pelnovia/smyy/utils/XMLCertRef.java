package com.pelnovia.smyy.utils;

/** a certificate reference (CompleteCertificateRefs/Cert) read from a XAdES signature, as the texts of its elements */
public class XMLCertRef extends XMLReferans {

    /**
     * Both stay null until set. serialNumber is kept as text, so compare it in the form it was
     * read.
     */
    private String issuerName;
    private String serialNumber;

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
