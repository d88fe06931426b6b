/*
 * Models an X.509 distinguished name as an ASN.1 CHOICE whose only alternative is an RDNSequence,
 * with each RelativeDistinguishedName built here holding one attribute. Values come in one at a
 * time through setAttrVal and setAttrValues, which append to the current sequence. They can also
 * come in all at once through the setNameValue overloads, which build a fresh sequence in reverse
 * order so the common name sits last. Every write goes through formAttribute, which picks the
 * ASN.1 string type, and ends with setValue so the Choice holds the updated sequence. Reads walk
 * the sequence, match each RDN's first attribute by OID and decode its stored bytes by their
 * leading tag; these lookups feed the getters, isEqualTo and both string renderings.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.BMPString;
import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.PrintableString;
import com.pelnovia.asn1.TeletexString;
import com.pelnovia.asn1.UTF8String;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps two views of the same data: the rdnSequence field, which the writers and
 * getLDAPStringRepresentation use, and the Choice's chosen value, which the other readers fetch
 * through getValue.
 */
public class Name extends Choice
{
    /**
     * Registered as the Choice's alternative in setUpElements. setNameValue later rebinds this
     * field to a new sequence, and after that the add methods, changeInternalTag and
     * getLDAPStringRepresentation work on that new object.
     */
    private RDNSequence rdnSequence=new RDNSequence("rdnSequence");

    /**
     * Dotted X.500 attribute type OIDs, plus the PKCS #9 emailAddress OID. formAttribute compares
     * against the same values written as literals, so a change here has to be made there as well.
     */
    private String OID_COMMON_NAME ="2.5.4.3";
    private String OID_COUNTRY ="2.5.4.6";
    private String OID_STATE ="2.5.4.8";
    private String OID_LOCALITY ="2.5.4.7";
    private String OID_ORGANIZATION ="2.5.4.10";
    private String OID_ORGANIZATIONAL_UNIT ="2.5.4.11";
    private String OID_EMAIL_ADDRESS ="1.2.840.113549.1.9.1";
    private String OID_TITLE ="2.5.4.12";
    private String OID_SERIAL_NO ="2.5.4.5";
    private String OID_BUSINESS_CATEGORY="2.5.4.15";
    private String OID_STREET_ADDRESS="2.5.4.9";
    private String OID_POSTAL_CODE="2.5.4.17";



    /**
     * Delegates with a fixed component name and adds no attribute, so the name starts with an
     * empty sequence.
     */
    public Name()
    {
        this("defaultName");
    }

    public Name(String name)
    {
        super(name);
        // Field initialisers run once super(name) returns, so rdnSequence already exists when
        // setUpElements registers it as the Choice alternative.
        setUpElements();
    }

    /**
     * Registers the single alternative. An override that leaves out rdnSequence would give the
     * Choice nothing for the writers' setValue calls to select.
     */
    protected void setUpElements()
    {
        super.addElement(rdnSequence);
    }

    /**
     * Maps a long attribute name to its append method. Each call adds one new RDN at the end of
     * the current sequence, so two calls with "OrganizationalUnit" give two OU RDNs. Names are
     * matched case-sensitively, and an unknown name is ignored without error.
     */
    public void setAttrVal(String attrLongName,String attrVal)
    {
        if(attrLongName.equals("CommonName"))
        {
            addCN(attrVal);
        }

        else if(attrLongName.equals("Country"))
        {
            addC(attrVal);
        }

        else if(attrLongName.equals("State"))
        {
            addS(attrVal);
        }

        else if(attrLongName.equals("Locality"))
        {
            addL(attrVal);
        }

        else if(attrLongName.equals("Organization"))
        {
            addO(attrVal);
        }

        else if(attrLongName.equals("OrganizationalUnit"))
        {
            addOU(attrVal);
        }

        else if(attrLongName.equals("SerialNo"))
        {
            addSerialNo(attrVal);
        }

        else if(attrLongName.equals("Title"))
        {
            addTitle(attrVal);
        }

        else if(attrLongName.equals("EmailAddress"))
        {
            addE(attrVal);
        }

        else if(attrLongName.equals("BusinessCategory"))
        {
            addBusinessCategory(attrVal);
        }

        else if(attrLongName.equals("StreetAddress"))
        {
            addStreetAddress(attrVal);
        }

        else if(attrLongName.equals("PostalCode"))
        {
            addPostalCode(attrVal);
        }

        else if(attrLongName.equals("JurisdictionOfIncLocality"))
        {
            addJurisdictionOfIncLocality(attrVal);
        }

        else if(attrLongName.equals("JurisdictionOfIncStateOrProvince"))
        {
            addJurisdictionOfIncStateOrProvince(attrVal);
        }

        else if(attrLongName.equals("JurisdictionOfIncCountry"))
        {
            addJurisdictionOfIncCountry(attrVal);
        }
    }

    /**
     * Every add method follows the same four steps: build the typed attribute, wrap it alone in a
     * new RDN, append that RDN after the existing ones, then call setValue so the Choice's chosen
     * value is the appended sequence. Readers that go through getValue depend on that last step.
     */
    private void addCN(String value)
    {
        AttributeTypeAndValue attCN= formAttribute(OID_COMMON_NAME,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attCN);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addC(String value)
    {
        AttributeTypeAndValue attC= formAttribute(OID_COUNTRY,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attC); 
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addS(String value)
    {
        AttributeTypeAndValue attS= formAttribute(OID_STATE,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attS); 
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addL(String value)
    {
        AttributeTypeAndValue attL= formAttribute(OID_LOCALITY,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attL); 
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addO(String value)
    {
        AttributeTypeAndValue attO= formAttribute(OID_ORGANIZATION,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attO); 
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addOU(String value)
    {
        AttributeTypeAndValue attOU= formAttribute(OID_ORGANIZATIONAL_UNIT,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attOU);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    /**
     * Email values are stored as IA5String by formAttribute rather than UTF8String.
     */
    private void addE(String value)
    {
        AttributeTypeAndValue attE= formAttribute(OID_EMAIL_ADDRESS,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attE);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addTitle(String value)
    {
        AttributeTypeAndValue attTitle= formAttribute(OID_TITLE,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attTitle);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addSerialNo(String value)
    {
        AttributeTypeAndValue attSerial= formAttribute(OID_SERIAL_NO,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attSerial);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }


    private void addBusinessCategory(String value)
    {
        AttributeTypeAndValue attSerial= formAttribute(OID_BUSINESS_CATEGORY,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attSerial);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addStreetAddress(String value)
    {
        AttributeTypeAndValue attSerial= formAttribute(OID_STREET_ADDRESS,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attSerial);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }


    private void addPostalCode(String value)
    {
        AttributeTypeAndValue attSerial= formAttribute(OID_POSTAL_CODE,value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attSerial);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    /**
     * The jurisdiction-of-incorporation OIDs are written as literals here, in setNameValue and in
     * the getters, not kept as fields. The last arc .1, .2 or .3 selects locality, state or
     * province, or country.
     */
    private void addJurisdictionOfIncLocality(String value)
    {
        AttributeTypeAndValue attSerial= formAttribute("1.3.6.1.4.1.311.60.2.1.1",value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attSerial);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addJurisdictionOfIncStateOrProvince(String value)
    {
        AttributeTypeAndValue attSerial= formAttribute("1.3.6.1.4.1.311.60.2.1.2",value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attSerial);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }

    private void addJurisdictionOfIncCountry(String value)
    {
        AttributeTypeAndValue attSerial= formAttribute("1.3.6.1.4.1.311.60.2.1.3",value);
        RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
        rdn.addElement(attSerial);
        this.rdnSequence.addElement(rdn);
        setValue(this.rdnSequence);
    }



    /**
     * Replaces the whole name from fixed parameters. Each non-null argument becomes one
     * single-attribute RDN, and null arguments are skipped. RDNs are appended from serial number
     * first to common name last, and getLDAPStringRepresentation walks backwards, so it prints the
     * common name first. Example: cn="A", o="B", c="US" gives the sequence [C, O, CN], which
     * renders as "CN=A,O=B,C=US".
     */
    public void setNameValue(String cn,
            String c,
            String s,
            String l,
            String o,
            String ou_1,
            String ou_2,
            String e,
            String title,
            String serialNo)
    {
        // Built separately so the current name stays intact when every argument is null and the
        // method returns early.
        RDNSequence rdnTemp =new RDNSequence("temp");

        if(cn==null && c==null && s==null &&
                l==null && o==null && ou_1==null && ou_2==null && e==null &&
                title==null && serialNo==null)
        {
            return;
        }

        if(serialNo!=null)
        {
            AttributeTypeAndValue attSerial= formAttribute(OID_SERIAL_NO,serialNo);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attSerial); 
            rdnTemp.addElement(rdn);
        }

        if(title!=null)
        {
            AttributeTypeAndValue attTitle= formAttribute(OID_TITLE,title);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attTitle); 
            rdnTemp.addElement(rdn);
        }

        if(e!=null)
        {
            AttributeTypeAndValue attE= formAttribute(OID_EMAIL_ADDRESS,e);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attE); 
            rdnTemp.addElement(rdn);
        }

        if(c!=null)
        {
            AttributeTypeAndValue attC= formAttribute(OID_COUNTRY,c);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attC); 
            rdnTemp.addElement(rdn);
        }

        if(s!=null)
        {
            AttributeTypeAndValue attS= formAttribute(OID_STATE,s);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attS); 
            rdnTemp.addElement(rdn);
        }

        if(l!=null)
        {
            AttributeTypeAndValue attL= formAttribute(OID_LOCALITY,l);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attL); 
            rdnTemp.addElement(rdn);
        }

        // ou_2 is appended before ou_1, so the reversed rendering puts ou_1 nearer the front:
        // ou_1="x", ou_2="y" prints "OU=x,OU=y". It also makes getOU return ou_2, because getOU
        // takes the first OU stored.
        if(ou_2!=null)
        {
            AttributeTypeAndValue attOU2= formAttribute(OID_ORGANIZATIONAL_UNIT,ou_2);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attOU2); 
            rdnTemp.addElement(rdn);
        }

        if(ou_1!=null)
        {
            AttributeTypeAndValue attOU1= formAttribute(OID_ORGANIZATIONAL_UNIT,ou_1);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attOU1); 
            rdnTemp.addElement(rdn);
        }

        if(o!=null)
        {
            AttributeTypeAndValue attO= formAttribute(OID_ORGANIZATION,o);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attO); 
            rdnTemp.addElement(rdn);
        }

        if(cn!=null)
        {
            AttributeTypeAndValue attCN= formAttribute(OID_COMMON_NAME,cn);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attCN);
            rdnTemp.addElement(rdn);
        }

        // Rebinds the field instead of filling the registered component, then selects the new
        // sequence in the Choice. Later add calls append to this new object.
        rdnSequence=rdnTemp;
        setValue(rdnTemp);    

    }

    /**
     * Same ordering as the ten-argument form, with six more attributes placed ahead of the serial
     * number. Jurisdiction country, state and locality come first, then postal code, street
     * address and business category. In the reversed LDAP rendering they therefore appear at the
     * end, business category first and jurisdiction country last.
     */
    public void setNameValue(String cn,
            String c,
            String s,
            String l,
            String o,
            String ou_1,
            String ou_2,
            String e,
            String title,
            String serialNo,
            String businessCategory,
            String streetAddress,
            String postalCode,
            String jurisdictionOfIncLocality,
            String jurisdictionOfIncState,
            String jurisdictionOfIncCountry)

    {

        RDNSequence rdnTemp =new RDNSequence("temp");

        // Only the ten shared parameters are tested. A call whose non-null values all belong to
        // the six added attributes returns here and leaves the name unchanged.
        if(cn==null && c==null && s==null &&
                l==null && o==null && ou_1==null && ou_2==null && e==null &&
                title==null && serialNo==null)
        {
            return;
        }

        if(jurisdictionOfIncCountry!=null)
        {
            AttributeTypeAndValue attJoiCountry= formAttribute("1.3.6.1.4.1.311.60.2.1.3",jurisdictionOfIncCountry);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attJoiCountry); 
            rdnTemp.addElement(rdn);
        }

        if(jurisdictionOfIncState!=null)
        {
            AttributeTypeAndValue attJoiState= formAttribute("1.3.6.1.4.1.311.60.2.1.2",jurisdictionOfIncState);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attJoiState); 
            rdnTemp.addElement(rdn);
        }

        if(jurisdictionOfIncLocality!=null)
        {
            AttributeTypeAndValue attJoiLoc= formAttribute("1.3.6.1.4.1.311.60.2.1.1",jurisdictionOfIncLocality);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attJoiLoc); 
            rdnTemp.addElement(rdn);
        }

        if(postalCode!=null)
        {
            AttributeTypeAndValue attPostal= formAttribute(OID_POSTAL_CODE,postalCode);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attPostal); 
            rdnTemp.addElement(rdn);
        }

        if(streetAddress!=null)
        {
            AttributeTypeAndValue attStreet= formAttribute(OID_STREET_ADDRESS,streetAddress);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attStreet); 
            rdnTemp.addElement(rdn);
        }


        if(businessCategory!=null)
        {
            AttributeTypeAndValue attBC= formAttribute(OID_BUSINESS_CATEGORY,businessCategory);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attBC); 
            rdnTemp.addElement(rdn);
        }



        if(serialNo!=null)
        {
            AttributeTypeAndValue attSerial= formAttribute(OID_SERIAL_NO,serialNo);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attSerial); 
            rdnTemp.addElement(rdn);
        }

        if(title!=null)
        {
            AttributeTypeAndValue attTitle= formAttribute(OID_TITLE,title);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attTitle); 
            rdnTemp.addElement(rdn);
        }

        if(e!=null)
        {
            AttributeTypeAndValue attE= formAttribute(OID_EMAIL_ADDRESS,e);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attE); 
            rdnTemp.addElement(rdn);
        }

        if(c!=null)
        {
            AttributeTypeAndValue attC= formAttribute(OID_COUNTRY,c);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attC); 
            rdnTemp.addElement(rdn);
        }

        if(s!=null)
        {
            AttributeTypeAndValue attS= formAttribute(OID_STATE,s);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attS); 
            rdnTemp.addElement(rdn);
        }

        if(l!=null)
        {
            AttributeTypeAndValue attL= formAttribute(OID_LOCALITY,l);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attL); 
            rdnTemp.addElement(rdn);
        }

        if(ou_2!=null)
        {
            AttributeTypeAndValue attOU2= formAttribute(OID_ORGANIZATIONAL_UNIT,ou_2);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attOU2); 
            rdnTemp.addElement(rdn);
        }

        if(ou_1!=null)
        {
            AttributeTypeAndValue attOU1= formAttribute(OID_ORGANIZATIONAL_UNIT,ou_1);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attOU1); 
            rdnTemp.addElement(rdn);
        }

        if(o!=null)
        {
            AttributeTypeAndValue attO= formAttribute(OID_ORGANIZATION,o);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attO); 
            rdnTemp.addElement(rdn);
        }

        if(cn!=null)
        {
            AttributeTypeAndValue attCN= formAttribute(OID_COMMON_NAME,cn);
            RelativeDistinguishedName rdn=new RelativeDistinguishedName("rdn"); 
            rdn.addElement(attCN);
            rdnTemp.addElement(rdn);
        }

        rdnSequence=rdnTemp;
        setValue(rdnTemp);    

    }

    /**
     * Builds one AttributeTypeAndValue: the type holds the dotted OID, and the value holds an
     * ASN.1 string chosen by OID. Country and serial number use PrintableString, email uses
     * IA5String, and every other OID uses UTF8String. The readers accept these three tags, as well
     * as BMPString and TeletexString values that may come from elsewhere.
     */
    private AttributeTypeAndValue formAttribute(String oidStr,String val)
    {
        AttributeTypeAndValue att=new AttributeTypeAndValue("att");
        AttributeType atype=new AttributeType("atype");
        atype.setValue(oidStr);
        AttributeValue avalue=new AttributeValue("aval");
        // These literals equal OID_COUNTRY, OID_SERIAL_NO and OID_EMAIL_ADDRESS, so a change to
        // those fields has to be repeated here.
        if(oidStr.equals("2.5.4.6")  || oidStr.equals("2.5.4.5"))
        {
            PrintableString asnStr=new PrintableString("asnStr");
            asnStr.setValue(val);
            avalue.setValue(asnStr);
        }
        else if(oidStr.equals("1.2.840.113549.1.9.1"))
        {
            IA5String asnStr=new IA5String("asnStr");
            asnStr.setValue(val);
            avalue.setValue(asnStr);
        }
        else
        {
            UTF8String asnStr=new UTF8String("asnStr");
            asnStr.setValue(val);
            avalue.setValue(asnStr);
        }

        att.settype(atype);
        att.setvalue(avalue);
        // Runs only once the type and the value are both set, so the attribute is committed with
        // both parts in place.
        att.commitElementUpdate();

        return att;
    }

    /**
     * Returns the first value for the OID, scanning RDNs in stored order. The value is read as
     * encoded bytes whose first byte is the ASN.1 universal tag: 0x0C UTF8String, 0x1E BMPString,
     * 0x13 PrintableString, 0x16 IA5String, 0x14 TeletexString. A matching RDN with any other tag
     * is passed over and the scan continues. A decode failure returns null at once, and no match
     * also gives null.
     */
    private String getAttributeVal(String oidStr)
    {
        // Reads the Choice's chosen value, not the field, so results reflect the last setValue.
        RDNSequence rdnseq=(RDNSequence)getValue();

        Vector rdnVec=(Vector)rdnseq.getValue();
        for(int i=0;i<rdnVec.size();i++)
        {
            RelativeDistinguishedName rdn=(RelativeDistinguishedName)rdnVec.elementAt(i);

            Vector attVec= (Vector)rdn.getValue();

            // Only element 0 of each RDN's attribute set is examined. The writers in this class
            // put exactly one attribute into each RDN.
            AttributeTypeAndValue att=(AttributeTypeAndValue)attVec.elementAt(0);

            // The type value is compared as a String with equals, so the dotted OID has to match
            // character for character.
            if(((String)att.gettype().getValue()).equals(oidStr))
            {

                byte[] attValBytes=(byte[])att.getvalue().getValue();
                
                 if(attValBytes[0]==0x0C) //UTF8String
                {

                    UTF8String utf8 =new UTF8String("attVal");
                    try
                    {
                        utf8.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    // Returns at the first matching RDN, so later RDNs with the same OID are never
                    // read here.
                    return (String)utf8.getValue();

                }
                else if(attValBytes[0]==0x1E)
                {
                     
                    BMPString bmp =new BMPString("attVal");
                    try
                    {
                        bmp.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    return (String)bmp.getValue();


                }
                else if(attValBytes[0]==0x13) //PrintableString
                {

                    PrintableString prn =new PrintableString("attVal");
                    try
                    {
                        prn.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    return (String)prn.getValue();

                }
                else if(attValBytes[0]==0x16)
                {

                    IA5String ia5 =new IA5String("attVal");
                    try
                    {
                        ia5.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    return (String)ia5.getValue();

                }

                else if(attValBytes[0]==0x14) //TeletexString
                {

                    TeletexString prn =new TeletexString("attVal");
                    try
                    {
                        prn.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    return (String)prn.getValue();

                }


            }
        }

        return null;

    }


    /**
     * Collects every value for the OID in stored order, keeping duplicates. An empty Vector means
     * no match. Null means one matching value failed to decode, and any values gathered before it
     * are dropped. RDNs with an unlisted tag are skipped, just as in getAttributeVal.
     */
    private Vector getAttributeValues(String oidStr)
    {
        RDNSequence rdnseq=(RDNSequence)getValue();

        Vector rdnVec=(Vector)rdnseq.getValue();
        Vector resultVec =new Vector();
        for(int i=0;i<rdnVec.size();i++)
        {
            RelativeDistinguishedName rdn=(RelativeDistinguishedName)rdnVec.elementAt(i);

            Vector attVec= (Vector)rdn.getValue();

            AttributeTypeAndValue att=(AttributeTypeAndValue)attVec.elementAt(0);

            if(((String)att.gettype().getValue()).equals(oidStr))
            {

                byte[] attValBytes=(byte[])att.getvalue().getValue();
    
                if(attValBytes[0]==0x0C)//UTF8String
                {

                    UTF8String utf8 =new UTF8String("attVal");
                    try
                    {
                        utf8.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    // The loop keeps going after a match, so every RDN with this OID adds an
                    // entry.
                    resultVec.addElement((String) utf8.getValue());

                }

                else if(attValBytes[0]==0x1E)
                {
                     
                    BMPString bmp =new BMPString("attVal");
                    try
                    {
                        bmp.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    resultVec.addElement((String) bmp.getValue());

                }
                else if(attValBytes[0]==0x13) //PrintableString
                {

                    PrintableString prn =new PrintableString("attVal");
                    try
                    {
                        prn.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    resultVec.addElement((String) prn.getValue());

                }
                else if(attValBytes[0]==0x16)
                {

                    IA5String ia5 =new IA5String("attVal");
                    try
                    {
                        ia5.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    resultVec.addElement((String) ia5.getValue());

                }

                else if(attValBytes[0]==0x14) //TeletexString
                {

                    TeletexString prn =new TeletexString("attVal");
                    try
                    {
                        prn.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    resultVec.addElement((String) prn.getValue());

                }


            }
        }

        return resultVec;

    }



    /**
     * Returns only the first common name in stored order; getCNSet returns all of them.
     */
    public String getCN()
    {
        return getAttributeVal(OID_COMMON_NAME);
    }

    /**
     * Returns all common names in stored order: an empty Vector if there are none, or null if one
     * fails to decode. The other Set getters behave the same way for their own OID.
     */
    public Vector getCNSet()
    {
        return getAttributeValues(OID_COMMON_NAME);
    }

    public String getC()
    {
        return getAttributeVal(OID_COUNTRY);
    }

    public Vector getCSet()
    {
        return getAttributeValues(OID_COUNTRY);
    }

    public String getS()
    {
        return getAttributeVal(OID_STATE);
    }

    public Vector getSSet()
    {
        return getAttributeValues(OID_STATE);
    }

    public String getL()
    {
        return getAttributeVal(OID_LOCALITY);
    }

    public Vector getLSet()
    {
        return getAttributeValues(OID_LOCALITY);
    }

    public String getO()
    {
        return getAttributeVal(OID_ORGANIZATION);
    }

    public Vector getOSet()
    {
        return getAttributeValues(OID_ORGANIZATION);
    }

    /**
     * With several OUs, this is the first one stored. After setNameValue that is ou_2 when it is
     * given, because ou_2 is appended before ou_1.
     */
    public String getOU()
    {
        return getAttributeVal(OID_ORGANIZATIONAL_UNIT);
    }

    public Vector getOUSet()
    {
        return getAttributeValues(OID_ORGANIZATIONAL_UNIT);
    }

    public String getE()
    {
        return getAttributeVal(OID_EMAIL_ADDRESS);
    }

    public Vector getESet()
    {
        return getAttributeValues(OID_EMAIL_ADDRESS);
    }

    public String getTitle()
    {
        return getAttributeVal(OID_TITLE);
    }

    public Vector getTitleSet()
    {
        return getAttributeValues(OID_TITLE);
    }

    public String getSerialNo()
    {
        return getAttributeVal(OID_SERIAL_NO);
    }

    public Vector getSerialNoSet()
    {
        return getAttributeValues(OID_SERIAL_NO);
    }

    public String getBusinessCategory()
    {
        return getAttributeVal(OID_BUSINESS_CATEGORY);
    }

    public Vector getBusinessCategorySet()
    {
        return getAttributeValues(OID_BUSINESS_CATEGORY);
    }

    public String getStreetAddress()
    {
        return getAttributeVal(OID_STREET_ADDRESS);
    }

    public Vector getStreetAddressSet()
    {
        return getAttributeValues(OID_STREET_ADDRESS);
    }

    public String getPostalCode()
    {
        return getAttributeVal(OID_POSTAL_CODE);
    }

    public Vector getPostalCodeSet()
    {
        return getAttributeValues(OID_POSTAL_CODE);
    }



    /**
     * The three jurisdiction getters use literal OIDs that must stay equal to those in the add
     * methods and setNameValue.
     */
    public String getJurisdictionOfIncLocality()
    {
        return getAttributeVal("1.3.6.1.4.1.311.60.2.1.1");
    }

    public Vector getJurisdictionOfIncLocalitySet()
    {
        return getAttributeValues("1.3.6.1.4.1.311.60.2.1.1");
    }

    public String getJurisdictionOfIncStateOrProvince()
    {
        return getAttributeVal("1.3.6.1.4.1.311.60.2.1.2");
    }

    public Vector getJurisdictionOfIncStateOrProvinceSet()
    {
        return getAttributeValues("1.3.6.1.4.1.311.60.2.1.2");
    }

    public String getJurisdictionOfIncCountry()
    {
        return getAttributeVal("1.3.6.1.4.1.311.60.2.1.3");
    }

    public Vector getJurisdictionOfIncCountrySet()
    {
        return getAttributeValues("1.3.6.1.4.1.311.60.2.1.3");
    }


    /**
     * Counts RDNs in the chosen sequence. With this class's writers that equals the number of
     * attribute values, since each RDN holds one attribute.
     */
    public int getNameCount()
    {
        return ((Vector)((RDNSequence)getValue()).getValue()).size();
    }

    /**
     * Acts on whatever sequence the field refers to at call time. If setNameValue runs afterwards,
     * it rebinds the field to a new sequence that does not carry this tag.
     */
    public void changeInternalTag(int tagMethod,int tagNo)
    {
        this.rdnSequence.setTaggingMethod(tagMethod);
        this.rdnSequence.setTagClass((byte)-128); // context-specific tag class
        this.rdnSequence.setTagNumber(tagNo);
    }


    /**
     * Treats two vectors as equal when both are null, or when they have the same size and each
     * element of v1 is found in v2 by equals. Repeats are not counted, so ["a","a","b"] and
     * ["a","b","b"] compare equal.
     */
    private boolean areVectorContentsEqual(Vector v1,Vector v2)
    {

       // A null on only one side is unequal. A null comes from getAttributeValues when a value
       // fails to decode.
       if(v1==null && v2!=null)
            return false;
       if(v1!=null && v2==null)
            return false;
       if(v1==null && v2==null)
            return true;
        if(v1.size()!=v2.size())
            return false;
        
        Iterator iter = v1.iterator();
            while(iter.hasNext()){

                if(!v2.contains(iter.next()))
                    return false;
            }

        return true;
    }


    //compares two names for equality
    public boolean isEqualTo(Name other)
    {
        // Compares value sets per attribute type, so RDN order and the ASN.1 string type do not
        // matter: a CN stored as PrintableString equals the same text stored as UTF8String. Only
        // these fifteen attribute types are compared, and RDNs of any other type do not affect the
        // result.
        if(!areVectorContentsEqual(getCNSet(), other.getCNSet()))
            return false;
        if(!areVectorContentsEqual(getCSet(), other.getCSet()))
            return false;
        if(!areVectorContentsEqual(getSSet(), other.getSSet()))
            return false;
        if(!areVectorContentsEqual(getLSet(), other.getLSet()))
            return false;
        if(!areVectorContentsEqual(getOSet(), other.getOSet()))
            return false;
        if(!areVectorContentsEqual(getOUSet(), other.getOUSet()))
            return false;
        if(!areVectorContentsEqual(getESet(), other.getESet()))
            return false;
        if(!areVectorContentsEqual(getTitleSet(), other.getTitleSet()))
            return false;
        if(!areVectorContentsEqual(getSerialNoSet(), other.getSerialNoSet()))
            return false;
        if(!areVectorContentsEqual(getBusinessCategorySet(), other.getBusinessCategorySet()))
            return false;
        if(!areVectorContentsEqual(getStreetAddressSet(), other.getStreetAddressSet()))
            return false;
        if(!areVectorContentsEqual(getPostalCodeSet(), other.getPostalCodeSet()))
            return false;

        if(!areVectorContentsEqual(getJurisdictionOfIncLocalitySet(), other.getJurisdictionOfIncLocalitySet()))
            return false;

        if(!areVectorContentsEqual(getJurisdictionOfIncStateOrProvinceSet(), other.getJurisdictionOfIncStateOrProvinceSet()))
            return false;

        if(!areVectorContentsEqual(getJurisdictionOfIncCountrySet(), other.getJurisdictionOfIncCountrySet()))
            return false;

        return true;
    }

    /**
     * Empties the field's sequence and appends the input's RDN elements to it in order. It does
     * not call setValue, so the Choice's chosen value is unchanged until the caller sets it, as
     * cloneName does. An exception is printed and swallowed, leaving whatever was appended up to
     * that point.
     */
    public void setRDNSequence(RDNSequence inputRdnSeq)
    {
        try
        {
            // Clearing first means the result holds only the input's RDNs rather than a merge with
            // the old ones.
            this.rdnSequence.clearElements();
            Vector inputRdnVec=(Vector)inputRdnSeq.getValue();
            for(int i=0;i<inputRdnVec.size();i++)
            {
                this.rdnSequence.addElement((RelativeDistinguishedName)inputRdnVec.elementAt(i)); 
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }


    /**
     * Uses the sequence from getValue, not the field. Choice.setValue encodes that sequence and
     * decodes it into the clone's own rdnSequence component, so the clone does not share it.
     */
    public Name cloneName()
    {
        // Both following calls are needed. setRDNSequence fills the clone's field, which
        // getLDAPStringRepresentation and later appends use, and setValue makes the sequence the
        // clone's chosen value for the getters.
        Name cloned =new Name(("cloned_"+getName()));
        cloned.setRDNSequence((RDNSequence)getValue());
        cloned.setValue((RDNSequence)getValue());

        return cloned;
    }

    /**
     * Appends one RDN per element of valvec, in iteration order, using the same add method as
     * setAttrVal. Each element must be a String, or the cast throws ClassCastException. An unknown
     * name leaves the name untouched, and an empty vector adds nothing.
     */
    public void setAttrValues(String attrLongName,Vector valvec)
    {
        if(attrLongName.equals("CommonName"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addCN((String) iter.next());
            }

        }

        else if(attrLongName.equals("Country"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addC((String) iter.next());
            }

        }

        else if(attrLongName.equals("State"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addS((String) iter.next());
            }

        }

        else if(attrLongName.equals("Locality"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addL((String) iter.next());
            }

        }

        else if(attrLongName.equals("Organization"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addO((String) iter.next());
            }

        }

        else if(attrLongName.equals("OrganizationalUnit"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addOU((String) iter.next());
            }

        }

        else if(attrLongName.equals("SerialNo"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addSerialNo((String) iter.next());
            }

        }

        else if(attrLongName.equals("Title"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addTitle((String) iter.next());
            }

        }

        else if(attrLongName.equals("EmailAddress"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addE((String) iter.next());
            }

        }

        else if(attrLongName.equals("BusinessCategory"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addBusinessCategory((String) iter.next());
            }

        }

        else if(attrLongName.equals("StreetAddress"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addStreetAddress((String) iter.next());
            }

        }

        else if(attrLongName.equals("PostalCode"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addPostalCode((String) iter.next());
            }

        }

        else if(attrLongName.equals("JurisdictionOfIncLocality"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addJurisdictionOfIncLocality((String) iter.next());
            }

        }
        else if(attrLongName.equals("JurisdictionOfIncStateOrProvince"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addJurisdictionOfIncStateOrProvince((String) iter.next());
            }

        }

        else if(attrLongName.equals("JurisdictionOfIncCountry"))
        {
            Iterator iter = valvec.iterator();

            while(iter.hasNext())
            {
                addJurisdictionOfIncCountry((String) iter.next());
            }

        }

    }

    //Since the subject name can have multi valued atributes, you have to implement your own way to display the values
    //Returns a kind of ldap string
    public String getStringRepresentation()
    {
        // Groups values by attribute type in a fixed order (CN, C, S, L, O, OU, SN, T, E, BC, SA,
        // PC, then the three jurisdiction fields) whatever order the RDNs are stored in. Example:
        // stored [C=US, CN=A] yields "CN=A,C=US". These labels are this method's own short forms,
        // such as S for state, and differ from getStringHeaderForAttribute's.
        String res="";
        Vector cnvec=getCNSet();
  
        for(int i=0;i<cnvec.size();i++)
            res=res+"CN="+cnvec.elementAt(i)+",";
   
        Vector cvec=getCSet();
  
        for(int i=0;i<cvec.size();i++)
            res=res+"C="+cvec.elementAt(i)+",";
   
        Vector svec=getSSet();
  
        for(int i=0;i<svec.size();i++)
            res=res+"S="+svec.elementAt(i)+",";
   
        Vector lvec=getLSet();
  
        for(int i=0;i<lvec.size();i++)
            res=res+"L="+lvec.elementAt(i)+",";
   
        Vector ovec=getOSet();
  
        for(int i=0;i<ovec.size();i++)
            res=res+"O="+ovec.elementAt(i)+",";

        Vector ouvec=getOUSet();
  
        for(int i=0;i<ouvec.size();i++)
            res=res+"OU="+ouvec.elementAt(i)+",";

        Vector serialvec=getSerialNoSet();
  
        for(int i=0;i<serialvec.size();i++)
            res=res+"SN="+serialvec.elementAt(i)+",";

        Vector titlevec=getTitleSet();
  
        for(int i=0;i<titlevec.size();i++)
            res=res+"T="+titlevec.elementAt(i)+",";

        Vector evec=getESet();
  
        for(int i=0;i<evec.size();i++)
            res=res+"E="+evec.elementAt(i)+",";

        Vector bcvec=getBusinessCategorySet();
  
        for(int i=0;i<bcvec.size();i++)
            res=res+"BC="+bcvec.elementAt(i)+",";

        Vector savec=getStreetAddressSet();
  
        for(int i=0;i<savec.size();i++)
            res=res+"SA="+savec.elementAt(i)+",";

        Vector pcvec=getPostalCodeSet();
  
        for(int i=0;i<pcvec.size();i++)
            res=res+"PC="+pcvec.elementAt(i)+",";

        Vector joilvec=getJurisdictionOfIncLocalitySet();
  
        for(int i=0;i<joilvec.size();i++)
            res=res+"JOIL="+joilvec.elementAt(i)+",";

        Vector joisvec=getJurisdictionOfIncStateOrProvinceSet();
  
        for(int i=0;i<joisvec.size();i++)
            res=res+"JOIS="+joisvec.elementAt(i)+",";

        Vector joicvec=getJurisdictionOfIncCountrySet();
  
        for(int i=0;i<joicvec.size();i++)
            res=res+"JOIC="+joicvec.elementAt(i)+",";


        // Removes the trailing comma. An empty name leaves res as "", which is returned as is.
        if(res.length()==0)
            return res;
        return res.substring(0,res.length()-1);
    }


    /**
     * Renders RDNs from the last stored to the first, so a name built by setNameValue starts with
     * its common name. Reads the rdnSequence field rather than getValue, and prints only each
     * RDN's first attribute. A value with an unlisted tag leaves its header with nothing after it,
     * and any decode failure makes the whole result null.
     */
    public String getLDAPStringRepresentation()
    {
     
        Vector rdnVec=(Vector)rdnSequence.getValue();
        String res ="";

         // Counting down from size-1 to 0 reverses the stored order. With an empty sequence the
         // loop never runs and "" is returned.
         for(int i=rdnVec.size()-1;i>=0;i--)
        {

             RelativeDistinguishedName rdn=(RelativeDistinguishedName)rdnVec.elementAt(i);
             Vector attVec= (Vector)rdn.getValue();

             AttributeTypeAndValue att=(AttributeTypeAndValue)attVec.elementAt(0);

             // The header is appended before the value is decoded, which is why an unrecognised
             // tag still leaves something like "CN=" in the output.
             res+=getStringHeaderForAttribute(att);

             byte[] attValBytes=(byte[])att.getvalue().getValue();
      
             if(attValBytes[0]==0x0C) //UTF8String
                {

                    UTF8String utf8 =new UTF8String("attVal");
                    try
                    {
                        utf8.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    res+=(((String)utf8.getValue()));

                }
              else if(attValBytes[0]==0x1E)
                {
                     
                    BMPString bmp =new BMPString("attVal");
                    try
                    {
                        bmp.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    res+=(((String)bmp.getValue()));


                }
             else if(attValBytes[0]==0x13) //PrintableString
                {

                    PrintableString prn =new PrintableString("attVal");
                    try
                    {
                        prn.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    res+=(((String)prn.getValue()));

                }
                else if(attValBytes[0]==0x16)
                {

                    IA5String ia5 =new IA5String("attVal");
                    try
                    {
                        ia5.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    res+=(((String)ia5.getValue()));

                }

                else if(attValBytes[0]==0x14) //TeletexString
                {

                    TeletexString prn =new TeletexString("attVal");
                    try
                    {
                        prn.decode(attValBytes);
                    }
                    catch(Exception exc)
                    {
                        return null;
                    }
                    res+=(((String)prn.getValue()));

                }

            // A comma follows every element except index 0, which is printed last, so the result
            // has no trailing comma.
            if(i>0)
                res+=",";


        }

        return res;

    }

    public String getStringHeaderForAttribute(AttributeTypeAndValue att)
    {
         if(((String)att.gettype().getValue()).equals(OID_COMMON_NAME))
            return "CN=";
         else if(((String)att.gettype().getValue()).equals(OID_COUNTRY))
            return "C=";
         else if(((String)att.gettype().getValue()).equals(OID_STATE))
            return "ST=";
         else if(((String)att.gettype().getValue()).equals(OID_LOCALITY))
              return "L=";
         else if(((String)att.gettype().getValue()).equals(OID_ORGANIZATION))
              return "O=";
         else if(((String)att.gettype().getValue()).equals(OID_ORGANIZATIONAL_UNIT))
               return "OU=";
         else if(((String)att.gettype().getValue()).equals(OID_STREET_ADDRESS))
              return "STREET=";
         else
              return ((String)att.gettype().getValue())+"=";
    }







}
