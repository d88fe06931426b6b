package com.pelnovia.smyy.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** PKCS#5 v2 (PBKDF2) key derivation */
public class PKCS5Fabrikasi {

    /**
     * PBKDF2 with the named HMAC (e.g. "HMACSHA256") as PRF; the password is UTF-8 text.
     * @param keyLength : int, length of the derived key in bytes
     */
    public static byte[] generateKeyUsingHMAC(String mac, int keyLength, byte[] password,
            int iterationCount, byte[] salt) throws Exception {
        // PBEKeySpec takes the length in bits, so 32 bytes become 256. Password bytes that are not
        // valid UTF-8 turn into U+FFFD before hashing.
        PBEKeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(),
                salt, iterationCount, keyLength * 8);
        // The name becomes, for example, PBKDF2WithHMACSHA256. An unknown mac throws
        // NoSuchAlgorithmException.
        return SecretKeyFactory.getInstance("PBKDF2With" + mac).generateSecret(spec).getEncoded();
    }

    /** PBKDF2 with the PKCS#5 default PRF, HMAC-SHA1 */
    public static byte[] generateKeyUsingHMAC(int keyLength, byte[] password, int iterationCount,
            byte[] salt) throws Exception {
        return generateKeyUsingHMAC("HMACSHA1", keyLength, password, iterationCount, salt);
    }
}
