/*
 * Carries an OCSP reference's producedAt and responder ID as plain text, next to the inherited
 * digest fields; nothing is parsed or checked here.
 */
package com.pelnovia.smyy.utils;

/** an OCSP reference (OCSPRefs/OCSPRef) read from a XAdES signature, as the texts of its elements */
public class XMLOCSPRef extends XMLReferans {

    private String producedAt;
    /**
     * The responder ID comes in its by-key and by-name forms; the class lets either, both or
     * neither be set.
     */
    private String responderIdByKey;
    private String responderIdByName;

    public String getProducedAt() {
        return producedAt;
    }

    public void setProducedAt(String producedAt) {
        this.producedAt = producedAt;
    }

    public String getResponderIdByKey() {
        return responderIdByKey;
    }

    public void setResponderIdByKey(String responderIdByKey) {
        this.responderIdByKey = responderIdByKey;
    }

    public String getResponderIdByName() {
        return responderIdByName;
    }

    public void setResponderIdByName(String responderIdByName) {
        this.responderIdByName = responderIdByName;
    }
}
