/*
 * Maps digest algorithm identifiers, given as OID strings or XML signature URIs, to digest results
 * and to each other. hashAl and messageDigestNesnesiAl turn an OID into a JCA MessageDigest name
 * for SHA-1, SHA-256, SHA-384 and SHA-512. hashAl also sends SHA-224 and Whirlpool to the SHA224
 * and Whirlpool classes. The two lookup methods convert between the OID and URI constants.
 */
package com.pelnovia.smyy.utils;

import java.security.MessageDigest;

public class HashFabrikasi  {
   /**
    * Dotted OID strings are compared with equals, so callers must pass exactly these values.
    */
   public static final String SHA_1 = "1.3.14.3.2.26";
   public static final String SHA_224 = "2.16.840.1.101.3.4.2.4";
   public static final String SHA_256 = "2.16.840.1.101.3.4.2.1";
   public static final String SHA_384 = "2.16.840.1.101.3.4.2.2";
   public static final String SHA_512 = "2.16.840.1.101.3.4.2.3";
   public static final String WHIRLPOOL = "1.0.10118.3.0.55";

   public static final String XMLSIG_URI_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
   public static final String XMLSIG_URI_SHA224 = "http://www.w3.org/2001/04/xmldsig-more#sha224";
   public static final String XMLSIG_URI_SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
   public static final String XMLSIG_URI_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#sha384";
   public static final String XMLSIG_URI_SHA512 = "http://www.w3.org/2001/04/xmlenc#sha512";
   public static final String XMLSIG_URI_WHIRLPOOL = "";

   public HashFabrikasi() {

   }

   /**
    * Returns the digest of input, or null for an OID outside the six constants, for a null
    * algoritma, or when the digest throws.
    */
   public static byte[] hashAl(byte[] input, String algoritma) {
       try {
       String algName = "";
       boolean useJreProvider = false;
       if(algoritma.equals(HashFabrikasi.SHA_1)) {
          algName = "SHA-1";
	  useJreProvider = true;
       }
       else if(algoritma.equals(HashFabrikasi.SHA_256)) {
         algName = "SHA-256";
	 useJreProvider = true;
       }
       else if(algoritma.equals(HashFabrikasi.SHA_384)) {
        algName = "SHA-384";
	useJreProvider = true;
       }
       else if(algoritma.equals(HashFabrikasi.SHA_512)) {
         algName = "SHA-512";
	 useJreProvider = true;
       }
       // The four standard names are served by the installed JCA providers; SHA-224 and Whirlpool
       // fall through to their own classes.
       if(useJreProvider) {
   	 MessageDigest mdig = MessageDigest.getInstance(algName);
         byte[] result = mdig.digest(input);
         return result;
       }
       else if(algoritma.equals(HashFabrikasi.SHA_224)) {
         SHA224 md = new SHA224();
         return md.digest(input);
       }
       else if(algoritma.equals(HashFabrikasi.WHIRLPOOL)) {
           Whirlpool wp = new Whirlpool();
           return wp.digest(input);
       }
     }
     catch(Exception exc) {
       exc.printStackTrace();
	return null;
     }
     return null;
  }

  /**
   * True only for the six OID constants; a null argument throws NullPointerException, since no try
   * surrounds the calls.
   */
  public static boolean algoritmaDesteklenmeKontrolu(String algoritma) {
      return (algoritma.equals(HashFabrikasi.SHA_1) ||
            algoritma.equals(HashFabrikasi.SHA_224) ||
            algoritma.equals(HashFabrikasi.SHA_256) ||
            algoritma.equals(HashFabrikasi.SHA_384) ||
            algoritma.equals(HashFabrikasi.SHA_512) ||
            algoritma.equals(HashFabrikasi.WHIRLPOOL));
  }
  // SHA - karmasi islevleri icin MessageDigest nesnesini dondurur
  public static MessageDigest messageDigestNesnesiAl(String algoritma) {
    // Unlike hashAl, this method does not handle SHA-224 and Whirlpool and returns null for them,
    // although algoritmaDesteklenmeKontrolu accepts them; exceptions also give null, with nothing
    // printed.
    try {
       String algName = "";
       if(algoritma.equals(HashFabrikasi.SHA_1)) {
          algName = "SHA-1";
       }
       else if(algoritma.equals(HashFabrikasi.SHA_256)) {
         algName = "SHA-256";
       }
       else if(algoritma.equals(HashFabrikasi.SHA_384)) {
        algName = "SHA-384";
        
       }
       else if(algoritma.equals(HashFabrikasi.SHA_512)) {
         algName = "SHA-512";
       }
       else
        return null;

    MessageDigest mdig = MessageDigest.getInstance(algName);
    return mdig;
    }
    catch(Exception exc) {
        return null;
    }
  }

  /**
   * Prints each byte as unsigned hex without padding: -1 becomes 255 and prints as ff, and 10
   * prints as a.
   */
  private static void prettyPrint(byte[] input) {
      for(int i = 0; i < input.length; i++) {
         int p = Integer.parseInt(Byte.toString(input[i]));
         if(p < 0)
           p += 256;
         System.out.print(Integer.toHexString(p) + " ");
      }
      System.out.println("");
  }


 /**
  * Returns the OID constant that matches a URI constant, or null when none matches or algUri is
  * null.
  */
 public static String algoritmaUriIcinAlgoritmaOidAl(String algUri) {
   try {
    String algOid = null;
    if(algUri.equals(XMLSIG_URI_SHA1))
      algOid = SHA_1;
     else if(algUri.equals(XMLSIG_URI_SHA224))
      algOid = SHA_224;
     else if(algUri.equals(XMLSIG_URI_SHA256))
      algOid = SHA_256;
     else if(algUri.equals(XMLSIG_URI_SHA384))
      algOid = SHA_384;
     else if(algUri.equals(XMLSIG_URI_SHA512))
      algOid = SHA_512;
    else if(algUri.equals(XMLSIG_URI_WHIRLPOOL))
     algOid = WHIRLPOOL;
    return algOid;
   }
   catch(Exception e) {
       e.printStackTrace();
    return null;
   }
  }

  /**
   * Inverse of the URI-to-OID lookup over the same six pairs; an unmatched or null OID gives null.
   */
  public static String algoritmaOidIcinAlgoritmaUriAl(String algOid) {
    try {
    String algUri = null;
    if(algOid.equals(SHA_1))
      algUri = XMLSIG_URI_SHA1;
    else if(algOid.equals(SHA_224))
      algUri = XMLSIG_URI_SHA224;
     else if(algOid.equals(SHA_256))
      algUri = XMLSIG_URI_SHA256;
     else if(algOid.equals(SHA_384))
      algUri = XMLSIG_URI_SHA384;
     else if(algOid.equals(SHA_512))
      algUri = XMLSIG_URI_SHA512;
     else if(algOid.equals(WHIRLPOOL))
      algUri = XMLSIG_URI_WHIRLPOOL;
   return algUri;
    }
   catch(Exception e) {
       e.printStackTrace();
    return null;
   }
  }
}
