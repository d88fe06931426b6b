/*
 * Holds one revoked-certificate entry as a sequence of serial number, revocation time and optional
 * extensions. The setters replace fields only, so commitElementUpdate must be called afterwards.
 * It rebuilds the element list in that fixed order with the new objects and marks the extensions
 * optional again.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Sequence;

public class RevokedCertificate extends Sequence{

    private ASN1Integer serialNoAsn; 
    private Time revDateAsn;
    private Extensions extsAsn;

    public RevokedCertificate(){

        super("default_revokedCertificate");
        serialNoAsn = new ASN1Integer("serialNo");
        revDateAsn = new Time("revDateAsn");
        extsAsn = new Extensions("crlEntryExtensions");
        setUpElements();
        
    }

    public RevokedCertificate(String name){

        super(name);
        serialNoAsn = new ASN1Integer("serialNo");
        revDateAsn = new Time("revDateAsn");
        extsAsn = new Extensions("crlEntryExtensions");
        setUpElements();

    }
    
    private void setUpElements(){  
        
        super.addElement(serialNoAsn);
        super.addElement(revDateAsn);
        super.addElement(extsAsn);      
        // The extensions are optional, so an entry may carry just the serial number and date.
        extsAsn.setOptional(true);  

    }

    public void setSerialNo(ASN1Integer givenSerial){
        serialNoAsn = givenSerial;
    }

    public ASN1Integer getSerialNo(){
        return serialNoAsn;
    }

    public void setRevocationDate(Time givenRevDate){
        revDateAsn = givenRevDate;
    }

    public Time getRevocationDate(){
        return revDateAsn;
    }

    public void setExtensions(Extensions exts){
        extsAsn = exts;
    }

    public Extensions getExtensions(){
        return extsAsn;
    }

    public void commitElementUpdate(){
        // Clears the elements and re-adds serial number, date and extensions from the current
        // fields.
        super.clearElements();
        setUpElements();
    }
}
