/*
 * Models a two-way choice for the certificate subject: an issuer-serial reference under context
 * tag [0], or a set of general names under [1]. setUpElements tags both alternatives before adding
 * them to the parent Choice.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;
import com.pelnovia.attcerts.IssuerSerial;
import com.pelnovia.x509.GeneralNames;

public class AttributeCertificateInfoV1Subject extends Choice {
//    baseCertificateID [0] IssuerSerial,
    private IssuerSerial baseCertificateID = new IssuerSerial("baseCertificateID");

//    subjectName [1] GeneralNames }
    private GeneralNames subjectName = new GeneralNames("subjectName");

    public AttributeCertificateInfoV1Subject(String name) {
        super(name);
        setUpElements();
    }

    public AttributeCertificateInfoV1Subject() {
        super("AttributeCertificateInfoV1Subject");
        setUpElements();
    }
    protected void setUpElements() {
        // Tag class 0x80 is the context-specific class in BER identifiers, and tagging method 1 is
        // the value CertificateChoices uses for its IMPLICIT alternatives.
        baseCertificateID.setTaggingMethod(1);
        baseCertificateID.setTagClass((byte) 0x80);
        baseCertificateID.setTagNumber(0);

        subjectName.setTaggingMethod(1);
        subjectName.setTagClass((byte) 0x80);
        subjectName.setTagNumber(1);

        super.addElement(baseCertificateID);
        super.addElement(subjectName);
    }

    public IssuerSerial getBaseCertificateID() {
        return baseCertificateID;
    }

    /**
     * The choice's element list keeps the objects added in the constructor; this setter changes
     * only the field the getter returns.
     */
    public void setBaseCertificateID(IssuerSerial baseCertificateID) {
        this.baseCertificateID = baseCertificateID;
    }

    public GeneralNames getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(GeneralNames subjectName) {
        this.subjectName = subjectName;
    }
}
