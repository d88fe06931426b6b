package com.pelnovia.dianta2.api;

/*
 * Stand-in for the Vodafone mobile signature client's answer to a signature request (the client library cannot be
 * had): its status (ETSI TS 102 204 code), the signature value and the operator's transaction id.
 */
public class ImzaDegerNesnesi {
    private final int durum;
    private final byte[] deger;
    private final String msspIslemID;

    ImzaDegerNesnesi(int durum, byte[] deger, String msspIslemID) {
        this.durum = durum;
        this.deger = deger;
        this.msspIslemID = msspIslemID;
    }

    public int durumAl() { return durum; }

    public byte[] degerAl() { return deger; }

    public String msspIslemIDAl() { return msspIslemID; }
}
