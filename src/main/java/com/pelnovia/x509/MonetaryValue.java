/*
 * Builds a three-element sequence of currency code, amount and exponent, and renders it as
 * Turkish-labelled text. The fields can be filled in three ways: by the four-argument constructor,
 * by setters followed by commitElementUpdate, or by decode. decode parses through the base class
 * and copies elements 0 to 2 back into the fields before rebuilding the element list.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Sequence;

/**
 * This class creates an X509 MonetaryValue ASN.1 Sequence.
 * <p>
 * MonetaryValue ::= SEQUENCE {
 * currencyCode PrintableString,
 * amount ASN1Integer,
 * exponent ASN1Integer }
 * </p>
 *
 * @see Sequence
 * @see X509Name
 */

public class MonetaryValue extends com.pelnovia.asn1.Sequence {
    // constructor

    public MonetaryValue() {
        super("default_monetary_value");
        setUpElements();
    }

    /**
     * Values are set before setUpElements adds the objects. The integers pass through their
     * decimal text, so given_amount 1500 and given_exponent -2 become the strings "1500" and "-2".
     */
    public MonetaryValue(String name, String currency_code, int given_amount, int given_exponent) {
        super(name);
        currencyCode.setValue(currency_code);
        amount.setValue(Integer.toString(given_amount));
        exponent.setValue(Integer.toString(given_exponent));
        setUpElements();
    }

    protected void setUpElements() {
        super.addElement(currencyCode);
        super.addElement(amount);
        super.addElement(exponent);
    }
    // getters

    public com.pelnovia.asn1.PrintableString getCurrencyCode() {
        return currencyCode;
    }

    // setters

    public void setCurrencyCode(com.pelnovia.asn1.PrintableString given_currency_code) {
        currencyCode = given_currency_code;
    }

    public com.pelnovia.asn1.ASN1Integer getAmount() {
        return amount;
    }

    public void setAmount(com.pelnovia.asn1.ASN1Integer given_amount) {
        amount = given_amount;
    }

    public com.pelnovia.asn1.ASN1Integer getExponent() {
        return exponent;
    }

    public void setExponent(com.pelnovia.asn1.ASN1Integer given_exponent) {
        exponent = given_exponent;
    }

    /**
     * Needed after any setter, because setters change only the field while the element list still
     * holds the object added earlier.
     */
    public void commitElementUpdate()

    {
        super.clearElements();
        setUpElements();
    }

    @Override
    public void decode(byte[] der) throws com.pelnovia.asn1.DecodeException

    {
        super.decode(der);

        setCurrencyCode((com.pelnovia.asn1.PrintableString) super.getElement(0));
        setAmount((com.pelnovia.asn1.ASN1Integer) super.getElement(1));
        setExponent((com.pelnovia.asn1.ASN1Integer) super.getElement(2));

        commitElementUpdate();
    }


    // data

    private com.pelnovia.asn1.PrintableString currencyCode = new com.pelnovia.asn1.PrintableString("currencyCode");

    private com.pelnovia.asn1.ASN1Integer amount = new com.pelnovia.asn1.ASN1Integer("amount");

    private com.pelnovia.asn1.ASN1Integer exponent = new com.pelnovia.asn1.ASN1Integer("exponent");

    /**
     * The casts assume the currency value is a String and both integer values are BigInteger. A
     * null integer value makes toString throw NullPointerException. Lines are joined with
     * newlines, and the last line has no trailing newline.
     */
    public String getExplanation() {
        String exp = "Parasal De\u011fer S\u0131n\u0131rlamas\u0131 :\n";
        //currency
        exp += "     Para Birimi = " + (String) currencyCode.getValue() + "\n";

        //amount
        exp += "     Miktar = " + ((java.math.BigInteger) amount.getValue()).toString() + "\n";

        //exponent
        exp += "     \u00dcs = " + ((java.math.BigInteger) exponent.getValue()).toString();
        return exp;
    }

    public String getTurkishExplanation() {
        return getExplanation();
    }
}
