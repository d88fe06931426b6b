/*
 * Models one access description as an ASN.1 Sequence of an access-method object identifier
 * followed by a GeneralName location. The constructors register both fields as elements in that
 * order. The setters only replace the field references, so the element list keeps the old objects
 * until commitElementUpdate clears it and re-adds the current fields.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.Sequence;

public class AccessDescription extends Sequence
{

//    id-ad-caIssuers OBJECT IDENTIFIER ::= { id-ad 2 }
//    id-ad-ocsp      OBJECT IDENTIFIER ::= { id-ad 1 }

//    AccessDescription  ::=  SEQUENCE {
//    accessMethod          OBJECT IDENTIFIER,
//    accessLocation        GeneralName  }
    private ObjectID accessMethod = new ObjectID("accessMethod");
    private GeneralName accessLocation = new GeneralName("accessLocation");
    
    /**
     * Dotted identifier strings that the AuthorityInfoAccessSyntax explanations compare against
     * accessMethod to choose a label.
     */
    public static final String ACCESS_METHOD_CA_ISSUERS = "1.3.6.1.5.5.7.48.2";
    public static final String ACCESS_METHOD_OCSP = "1.3.6.1.5.5.7.48.1";
    
    public AccessDescription()
    {
        super("default_accessDescription");
        this.setUpElements();
    }

    public AccessDescription(String name)
    {
        super(name);
        this.setUpElements();
    }
    
    /**
     * Public here, so each extra call appends both fields again; commitElementUpdate clears the
     * list before calling it.
     */
    public void setUpElements() {
        super.addElement(this.accessMethod);
        super.addElement(this.accessLocation);
    }
    
    public ObjectID getAccessMethod() {
        return this.accessMethod;
    }
    public void setAccessMethod(ObjectID value) {
        this.accessMethod = value;
    }
    
    public GeneralName getAccessLocation() {
        return this.accessLocation;
    }
    public void setAccessLocation(GeneralName value) {
        this.accessLocation = value;
    }

    /**
     * Clearing first keeps the two fields from appearing twice, and the list ends up holding
     * whatever objects the setters installed.
     */
    public void commitElementUpdate() {
        super.clearElements();
        setUpElements();
    }
}
