package com.pelnovia.smyy.utils;

/** standard-alphabet Base64 codec over java.util.Base64 */
public class Base64 {

    /** line breaks and other characters outside the alphabet are skipped (PEM bodies, XML text) */
    public byte[] decode(String str) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }

    /** lineSep true breaks the output into 76-character lines with CRLF, false gives one line */
    public String encodeToString(byte[] data, boolean lineSep) {
        // Neither encoder adds a line break after the last line. Null data throws
        // NullPointerException.
        return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(data);
    }
}
