package com.pelnovia.smyy.utils;

/** a CRL reference (CRLRefs/CRLRef) read from a XAdES signature, as the texts of its elements */
public class XMLCRLRef extends XMLReferans {

    /**
     * All three stay null until set and hold the element texts unparsed. issueTime needs parsing
     * before any date comparison.
     */
    private String issuer;
    private String issueTime;
    private String number;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
