/*
 * Wraps a set of native functions, each addressed by a slot number, in static Java methods that
 * turn Java strings, certificates and RSA keys into the byte arrays and ints the native side
 * takes. Native int results pass straight through as status codes. Native byte-array results use a
 * one-element array to carry an error code, which the wrappers turn into null or an error string.
 * Card object IDs carry a trailing zero byte: correctID adds it on the way in and removeEndingZero
 * drops it on the way out. Reads of several objects come back as one flat array of arrays, with a
 * status byte in the first entry and fixed-size groups after it.
 */
package com.pelnovia.smyy.utils;

import com.pelnovia.x509.Certificate;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

public class Smartcard {
    /**
     * Success status; the readAll methods compare it with the first byte of the native result,
     * cast to byte.
     */
    public static int OK = 0;
    public static int PIN_LOCKED = 0xa4;

    /**
     * Loads and initialises the named PKCS#11 library on the native side; every other native call
     * here depends on it having succeeded.
     */
    private native static int initDLL(String pkcs11LibName);

    private native static int openSessionDLL(int slot);

    private native static int loginDLL(int slot, String password, int userType);

    private native static int logoutDLL(int slot);

    private native static int closeSessionDLL(int slot);

    private native static int finalizeDLL();

    private native static int isSessionOpenDLL(int slot);

    private native static int[] getSessionInfoDLL(int slot);

    private native static int changePINDLL(int slot, String oldPIN, int oldPINLength, String newPIN,
            int newPINLength);

    private native static int initUserPINDLL(int slot, String label, int labelLength);

    private native static int initTokenDLL(int slot, String label, int labelLength);

    /**
     * Like the other byte-array natives, this returns a single-element array holding the error
     * code when it fails, so callers tell success from failure by length.
     */
    private native static byte[] generateKeyPairDLL(int slot, int modulusSizeInBits, byte[] exponent, byte[] id,
            byte[] label);

    private native static byte[] signDLL(int slot, byte[] datatoSign);

    private native static byte[] signWithIDDLL(int slot, byte[] datatoSign, byte[] id);

    private native static byte[] readAttributeCertificateDLL(int slot);

    private native static byte[] readCertificateIDDLL(int slot);

    private native static byte[] readCertificateLabelDLL(int slot);

    private native static byte[] readPublicKeyIDDLL(int slot);

    private native static byte[] readPublicKeyLabelDLL(int slot);

    private native static byte[] readPrivateKeyIDDLL(int slot);

    private native static byte[] readPrivateKeyLabelDLL(int slot);

    private native static int deleteDLL(int slot);

    private native static byte[] readCertificateDLL(int slot);

    /**
     * Returns a flat array of arrays: element 0 holds the status in its first byte, followed by
     * one group per certificate, as read back in readAllCertificates.
     */
    private native static byte[][] readAllCertificatesDLL(int slot);

    private native static int waitForSlotEventDLL(int flag);

    private native static int setCertificateLabelDLL(int slot, byte[] newLabel);

    private native static int isCardEmptyDLL(int slot);

    private native static int writeAttributeCertificateDLL(int slot, byte[] attributeCertificateBytes);

    private native static int writeCertificateDLL(int slot, byte[] certificateBytes, byte[] subjectBytes,
            byte[] issuerBytes, byte[] serialNumberBytes, byte[] id, byte[] label);

    private native static int writeCertificateAndPrivateKeyDLL(int slot, byte[] certificateValue,
            byte[] certificateSubject, byte[] certificateIssuer, byte[] certificateSerialNumber, byte[] modulus,
            byte[] publicExponent, byte[] privateExponent, byte[] prime1, byte[] prime2, byte[] exponent1,
            byte[] exponent2, byte[] coefficient, byte[] id, byte[] label);

    private native static int writePrivateKeyDLL(int slot, byte[] modulus, byte[] publicExponent,
            byte[] privateExponent, byte[] prime1, byte[] prime2, byte[] exponent1, byte[] exponent2,
            byte[] coefficient, byte[] id, byte[] label);

    private native static int writePublicKeyDLL(int slot, byte[] modulus, byte[] publicExponent, byte[] id,
            byte[] label);

    private native static int deleteCertificateDLL(int slot, byte[] certificateSubject, byte[] certificateIssuer,
            byte[] certificateSerialNumber, byte[] id, byte[] label);

    private native static int deletePublicKeyDLL(int slot, byte[] id);

    private native static int deletePrivateKeyDLL(int slot, byte[] id);

    private native static int deleteAllCertificatesDLL(int slot);

    private native static int[] getSupportedMechanismListDLL(int slot);

    private native static int getObjectCountInTheTokenDLL(int slot);

    private native static int getSlotInfoDLL(int slot);

    private native static int getSlotCountDLL();

    private native static byte[] readSlotDescriptionDLL(int slot);

    private native static int getTokenInfoDLL(int slot);

    private native static int getMechanismInfoDLL(int slot, int mechanism);

    private native static byte[] readCardLabelDLL(int slot);

    private native static int updateKeyPairIDAndLabelDLL(int slot, byte[] oldID, byte[] newID, byte[] label);

    private native static byte[][] readAllRSAPublicKeysDLL(int slot);

    private native static byte[][] readAllRSAPrivateKeysDLL(int slot);

    private native static byte[] readCardSerialNumberDLL(int slot);

    /**
     * Set by initializeSmartCardEnvironment and read by getUserLoginAttemptFlag to pick a
     * library-specific path; it stays null until initialisation is called.
     */
    private static String p11DLLName = null;

    public static int getSlotInfo(int slot) {
        return getSlotInfoDLL(slot);
    }

    public static int getSlotCount() {
        return getSlotCountDLL();
    }

    /**
     * A native result longer than one byte is the description text, trimmed of padding. Any other
     * length, including an empty array, gives the "P11 Error : " prefix followed by whatever bytes
     * came back, decoded as text. A null result throws inside the try and yields null.
     */
    public static String readSlotDescription(int slot) {
        try {
            byte[] slotDesc = readSlotDescriptionDLL(slot);
            if (slotDesc.length > 1) {
                String slotDescStr = new String(slotDesc, "UTF-8");
                return slotDescStr.trim();
            } else {
                return "P11 Error : " + new String(slotDesc, "UTF-8");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }

    }

    public static int getMechanismInfo(int slot, int mechanism) {
        return getMechanismInfoDLL(slot, mechanism);
    }

    public static int getTokenInfo(int slot) {
        return getTokenInfoDLL(slot);
    }

    /**
     * Uses the same length test and error-string form as readSlotDescription, applied to the card
     * label.
     */
    public static String readCardLabel(int slot) {
        try {
            byte[] cardLabel = readCardLabelDLL(slot);
            if (cardLabel.length > 1) {
                String cardLabelStr = new String(cardLabel, "UTF-8");
                return cardLabelStr.trim();
            } else {
                return "P11 Error : " + new String(cardLabel, "UTF-8");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }

    }

    public static int getObjectCountInTheToken(int slot) {
        return getObjectCountInTheTokenDLL(slot);
    }

    public static int[] getSupportedMechanismList(int slot) {
        return getSupportedMechanismListDLL(slot);
    }

    /**
     * Encodes the label with the platform default charset, unlike the UTF-8 used by the other
     * write methods. No zero byte is appended here.
     */
    public static int setCertificateLabel(int slot, String label) {
        return setCertificateLabelDLL(slot, label.getBytes());
    }

    public static int[] getSessionInfo(int slot) {
        return getSessionInfoDLL(slot);
    }

    /**
     * The native call returns 0 to mean the card holds no objects; every other value maps to
     * false.
     */
    public static boolean isCardEmpty(int slot) {
        if (isCardEmptyDLL(slot) == 0) {
            return true;
        }
        return false;
    }

    public static int waitForSlotEvent(int flag) {
        return waitForSlotEventDLL(flag);
    }

    public static int delete(int slot) {
        return deleteDLL(slot);
    }

    /**
     * Returns the native result when it is anything other than a single byte. A single byte is the
     * error code: it is printed and null is returned. An empty id string makes correctID throw,
     * and the catch turns that into null as well.
     */
    public static byte[] generateKeyPair(int slot, int modulusSizeInBits, byte[] exponent, String id, String label) {
        try {
            byte[] arr = generateKeyPairDLL(slot, modulusSizeInBits, exponent, correctID(id), label.getBytes("UTF-8"));
            if (arr.length != 1) {
                return arr;
            } else {
                System.out.println("RV = " + arr[0]);
                return null;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * The subject, issuer and serial number are passed as separate arrays next to the full
     * encoding so the native side can store them as their own attributes. The serial is the signed
     * two's-complement form of BigInteger.toByteArray, not stripped like the key parts. Any
     * exception, including a serial that is not a BigInteger, gives -1.
     */
    public static int writeCertificate(int slot, Certificate cert, String id, String label) {
        try {
            byte[] cbytes = cert.getEncoded();
            byte[] certSubject = cert.gettbsCertificate().getsubject().getEncoded();
            byte[] certIssuer = cert.gettbsCertificate().getissuer().getEncoded();
            byte[] certSeriaNumber = ((BigInteger) cert.gettbsCertificate().getserialNumber().getValue())
                    .toByteArray();
            int rv = writeCertificateDLL(slot, cbytes, certSubject, certIssuer, certSeriaNumber, correctID(id),
                    label.getBytes("UTF-8"));
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * Same as the other overload, but the ID and label bytes come from the wrapper object exactly
     * as stored, with no zero byte added. This suits objects returned by readAllCertificates.
     */
    public static int writeCertificate(int slot, AkilliKarttakiSertifika aks) {
        try {
            Certificate cert = aks.getCertificate();
            byte[] cbytes = cert.getEncoded();
            byte[] certSubject = cert.gettbsCertificate().getsubject().getEncoded();
            byte[] certIssuer = cert.gettbsCertificate().getissuer().getEncoded();
            byte[] certSeriaNumber = ((BigInteger) cert.gettbsCertificate().getserialNumber().getValue())
                    .toByteArray();
            int rv = writeCertificateDLL(slot, cbytes, certSubject, certIssuer, certSeriaNumber, aks.getIdBytes(),
                    aks.getLabelBytes());
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * The native ID ends in the zero byte that correctID appends on write, so it is stripped here.
     * An ID written as "ab" is stored as {0x61, 0x62, 0} and read back as {0x61, 0x62}.
     */
    public static byte[] readCertificateID(int slot) {
        byte[] id = readCertificateIDDLL(slot);
        return removeEndingZero(id);
    }

    /**
     * A single-byte result is an error code and maps to null. Otherwise the bytes are decoded as
     * UTF-8, falling back to the platform charset if decoding throws.
     */
    public static String readCertificateLabel(int slot) {
        byte[] label = readCertificateLabelDLL(slot);
        if (label.length == 1) {
            return null;
        } else {
            try {
                return new String(label, "UTF-8");
            } catch (Exception exc) {
                return new String(label);
            }
        }
    }

    /**
     * Strips the trailing zero the same way readCertificateID does.
     */
    public static byte[] readPublicKeyID(int slot) {
        byte[] id = readPublicKeyIDDLL(slot);
        return removeEndingZero(id);
    }

    /**
     * Uses the same null-on-single-byte and UTF-8-with-fallback rules as readCertificateLabel.
     */
    public static String readPublicKeyLabel(int slot) {
        byte[] publicKeyLabel = readPublicKeyLabelDLL(slot);
        if (publicKeyLabel.length == 1) {
            return null;
        } else {
            try {
                return new String(publicKeyLabel, "UTF-8");
            } catch (Exception exc) {
                return new String(publicKeyLabel);
            }
        }
    }

    /**
     * Strips the trailing zero the same way readCertificateID does.
     */
    public static byte[] readPrivateKeyID(int slot) {
        byte[] id = readPrivateKeyIDDLL(slot);
        return removeEndingZero(id);
    }

    /**
     * Uses the same null-on-single-byte and UTF-8-with-fallback rules as readCertificateLabel.
     */
    public static String readPrivateKeyLabel(int slot) {
        byte[] privateKeyLabel = readPrivateKeyLabelDLL(slot);
        if (privateKeyLabel.length == 1) {
            return null;
        } else {
            try {
                return new String(privateKeyLabel, "UTF-8");
            } catch (Exception exc) {
                return new String(privateKeyLabel);
            }
        }

    }

    /**
     * The native call returns 0 to mean a session is open on the slot.
     */
    public static boolean isSessionOpen(int slot) {
        return (isSessionOpenDLL(slot) == 0);
    }

    /**
     * Tests bit 18 of the token flags, the same bit that the locked case in
     * getUserLoginAttemptFlag reads as value 4.
     */
    public static boolean isUserPinBlocked(int slot) {
        int tokenInfo = getTokenInfoDLL(slot);
        if ((tokenInfo & 0x40000) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 if blocked, 1 if remaining tries = 1, 2 if remaining tries = 2, 3
     * if remaining tries >= 3
     * 
     */
    public static int getUserLoginAttemptFlag(int slot) {
        // initializeSmartCardEnvironment must have run first, since the stored library name is
        // compared here. For this library the count comes from bits 16 to 23 of the fourth
        // session-info value and is returned as is. For example, 0x00020000 gives 2.
        if (p11DLLName.equals("gclib.dll")) {
            int[] sessionInfo = getSessionInfo(slot);
            int ulDeviceError = sessionInfo[3];
            int remainingTryCount = (ulDeviceError & 0xff0000) >> 16;
            return remainingTryCount;
        }
        int tokenInfo = getTokenInfoDLL(slot);
        // Bits 16 to 18 of the token flags: 4 means the PIN is locked, 2 means a final try is
        // left, 1 means the count is low. These are tested in that order, so final try together
        // with count low maps as a final try; any other combination, including 0, returns 3.
        int flag = (tokenInfo & 0x70000) >> 16;
        if (flag == 4) {
            return 0; // blocked
        } else if (flag == 2 || flag == 3) {
            return 1; // remaining tries = 1
        } else if (flag == 1) {
            return 2; // remaining tries = 2
        } else {
            return 3;
        }
    }

    /**
     * Tests the lowest bit of the native slot flags; true when that bit is set.
     */
    public static boolean isTokenPresent(int slot) {
        int slotInfo = getSlotInfoDLL(slot);
        if ((slotInfo & 0x1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The lengths passed are String.length() counts, which equal byte counts only for single-byte
     * characters.
     */
    public static int changePIN(int slot, String oldPIN, String newPIN) {
        return changePINDLL(slot, oldPIN, oldPIN.length(), newPIN, newPIN.length());
    }

    public static int initUserPIN(int slot, String label) {
        return initUserPINDLL(slot, label, label.length());
    }

    public static int initToken(int slot, String label) {
        return initTokenDLL(slot, label, label.length());
    }

    /**
     * On a single-byte error result, prints the code and every session-info value to help diagnose
     * the failure, then returns null.
     */
    public static byte[] sign(int slot, byte[] datatoSign) {
        byte[] arr = signDLL(slot, datatoSign);
        if (arr.length == 1) {
            System.out.println("Sign hata = " + arr[0]);
            int[] sesInfo = getSessionInfo(slot);
            for (int i = 0; i < sesInfo.length; i++) {
                System.out.println("Info[" + i + "] = " + sesInfo[i]);
            }
            return null;
        } else {
            return arr;
        }
    }

    /**
     * Same length-based error rule as sign, but returns null without printing. The id is passed
     * unchanged, so any trailing zero must already be present.
     */
    public static byte[] signWithID(int slot, byte[] datatoSign, byte[] id) {
        byte[] arr = signWithIDDLL(slot, datatoSign, id);
        if (arr.length == 1) {
            return null;
        } else {
            return arr;
        }
    }

    /**
     * Stores the library name before calling init, so it is kept even when initialisation fails.
     */
    public static int initializeSmartCardEnvironment(String p11DLLName) {
        Smartcard.p11DLLName = p11DLLName;
        return initDLL(p11DLLName);
    }

    public static int openSession(int slot) {
        return openSessionDLL(slot);
    }

    public static int closeSession(int slot) {
        return closeSessionDLL(slot);
    }

    public static int finalizeSmartcard() {
        return finalizeDLL();
    }

    /**
     * User type 0 selects the security officer login and 1 in login selects the normal user,
     * matching the PKCS#11 CKU_SO and CKU_USER values.
     */
    public static int loginAsSecurityOfficer(int slot, String sopin) {
        return loginDLL(slot, sopin, 0);
    }

    public static int login(int slot, String pin) {
        return loginDLL(slot, pin, 1);
    }

    public static int logout(int slot) {
        return logoutDLL(slot);
    }

    /**
     * Returns null when the native side returns a single error byte.
     */
    public static byte[] readCertificate(int slot) {
        byte[] arr = readCertificateDLL(slot);
        if (arr.length == 1) {
            return null;
        } else {
            return arr;
        }
    }

    public static AkilliKarttakiSertifika[] readAllCertificates(int slot) {
        try {
            byte[][] cardBytes = readAllCertificatesDLL(slot);
            // The first byte of element 0 is the status. Any non-OK value makes the whole read
            // return null.
            if (cardBytes[0][0] != (byte) OK) {
                return null;
            } else {
                // Elements after the status come in triples of ID, label and encoded certificate.
                // For example, a result of length 7 yields (7 - 1) / 3 = 2 entries, filled at i =
                // 1 and i = 4.
                AkilliKarttakiSertifika[] resaks = new AkilliKarttakiSertifika[(cardBytes.length - 1) / 3];
                for (int i = 1; i < cardBytes.length; i = i + 3) {
                    byte[] idBytes = cardBytes[i];
                    byte[] labelBytes = cardBytes[i + 1];
                    Certificate tempCert = new Certificate("tempCert");
                    // A decode failure on any entry throws to the catch, so the whole read returns
                    // null rather than a partial array.
                    tempCert.decode(cardBytes[i + 2]);
                    AkilliKarttakiSertifika aks = new AkilliKarttakiSertifika(tempCert, idBytes, labelBytes);
                    resaks[(i - 1) / 3] = aks;
                }
                return resaks;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public static byte[] readAttributeCertificate(int slot) {
        byte[] arr = readAttributeCertificateDLL(slot);
        if (arr.length == 1) {
            return null;
        } else {
            return arr;
        }
    }

    /**
     * The cast is inside the try, so a key that is not an RSA CRT private key returns -1. All
     * eight CRT parts are stripped of their sign byte before they go to the native side.
     */
    public static int writePrivateKey(int slot, PrivateKey pk, String id, String label) {
        try {
            RSAPrivateCrtKey pkh = (RSAPrivateCrtKey) pk;
            byte[] modulus = getUnsignedByteArray(pkh.getModulus());
            byte[] publicExponent = getUnsignedByteArray(pkh.getPublicExponent());
            byte[] privateExponent = getUnsignedByteArray(pkh.getPrivateExponent());
            byte[] prime1 = getUnsignedByteArray(pkh.getPrimeP());
            byte[] prime2 = getUnsignedByteArray(pkh.getPrimeQ());
            byte[] exponent1 = getUnsignedByteArray(pkh.getPrimeExponentP());
            byte[] exponent2 = getUnsignedByteArray(pkh.getPrimeExponentQ());
            byte[] coefficient = getUnsignedByteArray(pkh.getCrtCoefficient());
            int rv = writePrivateKeyDLL(slot, modulus, publicExponent, privateExponent, prime1, prime2, exponent1,
                    exponent2, coefficient, correctID(id), label.getBytes("UTF-8"));
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * Only the modulus and public exponent are sent. A key that is not RSA fails the cast and
     * returns -1.
     */
    public static int writePublicKey(int slot, PublicKey pubkey, String id, String label) {
        try {
            RSAPublicKey rpk = (RSAPublicKey) pubkey;
            byte[] modulus = getUnsignedByteArray(rpk.getModulus());
            byte[] publicExponent = getUnsignedByteArray(rpk.getPublicExponent());
            int rv = writePublicKeyDLL(slot, modulus, publicExponent, correctID(id), label.getBytes("UTF-8"));
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * The cast sits outside the try, so a non-CRT key throws ClassCastException to the caller
     * instead of returning -1.
     */
    public static int writeCertificateAndPrivateKey(int slot, Certificate cert, PrivateKey pk) {
        RSAPrivateCrtKey pkh = (RSAPrivateCrtKey) pk;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] certValue = cert.getEncoded();
            byte[] certSubject = cert.gettbsCertificate().getsubject().getEncoded();
            byte[] certIssuer = cert.gettbsCertificate().getissuer().getEncoded();
            byte[] certSeriaNumber = ((BigInteger) cert.gettbsCertificate().getserialNumber().getValue())
                    .toByteArray();
            byte[] modulus = getUnsignedByteArray(pkh.getModulus());
            byte[] publicExponent = getUnsignedByteArray(pkh.getPublicExponent());
            byte[] privateExponent = getUnsignedByteArray(pkh.getPrivateExponent());
            byte[] prime1 = getUnsignedByteArray(pkh.getPrimeP());
            byte[] prime2 = getUnsignedByteArray(pkh.getPrimeQ());
            byte[] exponent1 = getUnsignedByteArray(pkh.getPrimeExponentP());
            byte[] exponent2 = getUnsignedByteArray(pkh.getPrimeExponentQ());
            byte[] coefficient = getUnsignedByteArray(pkh.getCrtCoefficient());
            // The label is the subject common name encoded as UTF-8, with no trailing zero added.
            byte[] label = cert.gettbsCertificate().getsubject().getCN().getBytes("UTF-8");
            // The ID is the SHA-1 hash of the issuer encoding followed by the subject encoding.
            // The same certificate therefore always gets the same ID.
            byte[] inputForID = new byte[certIssuer.length + certSubject.length];
            System.arraycopy(certIssuer, 0, inputForID, 0, certIssuer.length);
            System.arraycopy(certSubject, 0, inputForID, certIssuer.length, certSubject.length);
            byte[] idTempArr = sha1.digest(inputForID);
            // The 20-byte digest is extended to 21 bytes with a final zero, following the same
            // convention that correctID applies to string IDs.
            byte[] id = new byte[idTempArr.length + 1];
            System.arraycopy(idTempArr, 0, id, 0, idTempArr.length);
            id[id.length - 1] = 0;
            int rv = writeCertificateAndPrivateKeyDLL(slot, certValue, certSubject, certIssuer, certSeriaNumber,
                    modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient, id,
                    label);
            return rv;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same as the other overload, except that the ID comes from the caller through correctID
     * instead of being derived from a hash. The label is still taken from the subject common name.
     */
    public static int writeCertificateAndPrivateKey(int slot, Certificate cert, PrivateKey pk, String id) {
        RSAPrivateCrtKey pkh = (RSAPrivateCrtKey) pk;
        try {
            byte[] certValue = cert.getEncoded();
            byte[] certSubject = cert.gettbsCertificate().getsubject().getEncoded();
            byte[] certIssuer = cert.gettbsCertificate().getissuer().getEncoded();
            byte[] certSeriaNumber = ((BigInteger) cert.gettbsCertificate().getserialNumber().getValue())
                    .toByteArray();
            byte[] modulus = getUnsignedByteArray(pkh.getModulus());
            byte[] publicExponent = getUnsignedByteArray(pkh.getPublicExponent());
            byte[] privateExponent = getUnsignedByteArray(pkh.getPrivateExponent());
            byte[] prime1 = getUnsignedByteArray(pkh.getPrimeP());
            byte[] prime2 = getUnsignedByteArray(pkh.getPrimeQ());
            byte[] exponent1 = getUnsignedByteArray(pkh.getPrimeExponentP());
            byte[] exponent2 = getUnsignedByteArray(pkh.getPrimeExponentQ());
            byte[] coefficient = getUnsignedByteArray(pkh.getCrtCoefficient());
            byte[] label = cert.gettbsCertificate().getsubject().getCN().getBytes("UTF-8");
            int rv = writeCertificateAndPrivateKeyDLL(slot, certValue, certSubject, certIssuer, certSeriaNumber,
                    modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient,
                    correctID(id), label);
            return rv;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Encodes with the platform default charset and appends a zero byte unless the last byte
     * already is one. For example, "ab" becomes {0x61, 0x62, 0} and "ab\0" is left unchanged. An
     * empty string throws ArrayIndexOutOfBoundsException, which every caller's catch turns into
     * its error result.
     */
    private static byte[] correctID(String idStr) {
        byte[] id = idStr.getBytes();
        if (id[id.length - 1] == 0) {
            return id;
        } else {
            byte[] idEndingWithZero = new byte[id.length + 1];
            System.arraycopy(id, 0, idEndingWithZero, 0, id.length);
            idEndingWithZero[id.length] = 0;
            return idEndingWithZero;
        }
    }

    /**
     * Drops exactly one trailing zero, reversing correctID. An array ending in two zeros keeps
     * one. Null returns null and an empty array returns a new empty array.
     */
    private static byte[] removeEndingZero(byte[] id) {
        if (id == null) {
            return null;
        }
        int len = id.length;
        if (len == 0) {
            return new byte[0];
        } else if (id[len - 1] == 0) {
            byte[] bt = new byte[len - 1];
            System.arraycopy(id, 0, bt, 0, len - 1);
            return bt;
        } else {
            return id;
        }
    }

    /**
     * Identifies the certificate by subject, issuer, serial, zero-terminated ID and UTF-8 label.
     * Any exception while extracting these returns -1.
     */
    public static int deleteCertificate(int slot, Certificate cert, String id, String label) {
        try {
            cert.getEncoded();
            byte[] certSubject = cert.gettbsCertificate().getsubject().getEncoded();
            byte[] certIssuer = cert.gettbsCertificate().getissuer().getEncoded();
            byte[] certSeriaNumber = ((BigInteger) cert.gettbsCertificate().getserialNumber().getValue())
                    .toByteArray();
            int rv = deleteCertificateDLL(slot, certSubject, certIssuer, certSeriaNumber, correctID(id),
                    label.getBytes("UTF-8"));
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    public static int deletePublicKey(int slot, String id) {
        try {
            int rv = deletePublicKeyDLL(slot, correctID(id));
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    public static int deletePrivateKey(int slot, String id) {
        try {
            int rv = deletePrivateKeyDLL(slot, correctID(id));
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * Unlike the String overload, the bytes are passed unchanged, so the caller must supply any
     * trailing zero the card expects.
     */
    public static int deletePrivateKey(int slot, byte[] idBytes) {
        try {
            int rv = deletePrivateKeyDLL(slot, idBytes);
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * Uses the ID and label bytes held by the wrapper object as they are, so entries from
     * readAllCertificates can be deleted without re-encoding them.
     */
    public static int deleteCertificate(int slot, AkilliKarttakiSertifika aks) {
        try {
            Certificate cert = aks.getCertificate();
            cert.getEncoded();
            byte[] certSubject = cert.gettbsCertificate().getsubject().getEncoded();
            byte[] certIssuer = cert.gettbsCertificate().getissuer().getEncoded();
            byte[] certSeriaNumber = ((BigInteger) cert.gettbsCertificate().getserialNumber().getValue())
                    .toByteArray();
            int rv = deleteCertificateDLL(slot, certSubject, certIssuer, certSeriaNumber, aks.getIdBytes(),
                    aks.getLabelBytes());
            return rv;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    public static int deleteAllCertificates(int slot) {
        return deleteAllCertificatesDLL(slot);
    }

    public static int updateKeyPairIDAndLabel(int slot, byte[] oldID, byte[] newID, byte[] label) {
        return updateKeyPairIDAndLabelDLL(slot, oldID, newID, label);
    }

    /**
     * After the status entry, elements come in groups of four: ID, label, modulus and public
     * exponent. For example, a result of length 9 gives (9 - 1) / 4 = 2 keys.
     */
    public static AkilliKarttakiAcikAnahtar[] readAllPublicKeys(int slot) {
        try {
            byte[][] cardBytes = readAllRSAPublicKeysDLL(slot);
            if (cardBytes[0][0] != (byte) OK) {
                return null;
            } else {
                AkilliKarttakiAcikAnahtar[] keyArr = new AkilliKarttakiAcikAnahtar[(cardBytes.length - 1) / 4];
                for (int i = 1; i < cardBytes.length; i = i + 4) {
                    byte[] idBytes = cardBytes[i];
                    byte[] labelBytes = cardBytes[i + 1];
                    byte[] modulusBytes = cardBytes[i + 2];
                    byte[] pubExpBytes = cardBytes[i + 3];
                    AkilliKarttakiAcikAnahtar akc = new AkilliKarttakiAcikAnahtar(modulusBytes, pubExpBytes, idBytes,
                            labelBytes);
                    keyArr[(i - 1) / 4] = akc;
                }
                return keyArr;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * After the status entry, elements come in pairs of ID and label, so a result of length 5
     * gives 2 entries. No key material is read.
     */
    public static AkilliKarttakiGizliAnahtar[] readAllPrivateKeys(int slot) {
        try {
            byte[][] cardBytes = readAllRSAPrivateKeysDLL(slot);
            if (cardBytes[0][0] != (byte) OK) {
                return null;
            } else {
                AkilliKarttakiGizliAnahtar[] keyArr = new AkilliKarttakiGizliAnahtar[(cardBytes.length - 1) / 2];
                for (int i = 1; i < cardBytes.length; i = i + 2) {
                    byte[] idBytes = cardBytes[i];
                    byte[] labelBytes = cardBytes[i + 1];
                    AkilliKarttakiGizliAnahtar akg = new AkilliKarttakiGizliAnahtar(idBytes, labelBytes);
                    keyArr[(i - 1) / 2] = akg;
                }
                return keyArr;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes as ASCII rather than UTF-8, but otherwise follows the same length rule and error
     * string as readSlotDescription.
     */
    public static String readCardSerialNumber(int slot) {
        try {
            byte[] serialNumber = readCardSerialNumberDLL(slot);
            if (serialNumber.length > 1) {
                String serialNumberString = new String(serialNumber, "ASCII");
                return serialNumberString.trim();
            } else {
                return "P11 Error : " + new String(serialNumber, "ASCII");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * BigInteger.toByteArray is two's complement, so it adds a leading zero byte when the top bit
     * is set. That byte is removed to give a plain unsigned big-endian value. A 2048-bit modulus
     * with its top bit set comes back as 257 bytes and leaves as 256, while 65537 is {1, 0, 1} and
     * stays unchanged. A zero value gives an empty array.
     */
    private static byte[] getUnsignedByteArray(BigInteger b) {
        byte[] temp = b.toByteArray();
        if (temp[0] == 0) {
            byte[] res = new byte[temp.length - 1];
            System.arraycopy(temp, 1, res, 0, res.length);
            return res;
        }
        return temp;
    }
}
