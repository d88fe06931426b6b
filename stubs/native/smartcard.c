/*
 * Stand-in for the smart-card JNI library (smartcard.dll / smartcard_x64.dll, here libsmartcard.so) that the
 * natives of com.pelnovia.smyy.utils.Smartcard live in, together with the vendor PKCS#11 libraries it drives.
 * Thin glue: each native the code reaches (signing jobs, token administration; all but writeAttributeCertificateDLL,
 * which nothing calls) calls the static method of the same name and signature in the Java class standin.AkilliKart
 * (stubs/java/standin/AkilliKart.java), which is the card.
 * Built by the Maven build (exec-maven-plugin, gcc with the JDK's JNI headers) into target/native/libsmartcard.so.
 */
#include <jni.h>

static jclass kart(JNIEnv *env, const char *ad, const char *imza, jmethodID *m) {
    jclass c = (*env)->FindClass(env, "standin/AkilliKart");
    if (c != NULL)
        *m = (*env)->GetStaticMethodID(env, c, ad, imza);
    return c != NULL && *m != NULL ? c : NULL;
}

#define SMARTCARD(tip, ad) JNIEXPORT tip JNICALL Java_com_pelnovia_smyy_utils_Smartcard_##ad
#define INT(ad, imza, ...) { jmethodID m; jclass c = kart(env, #ad, imza, &m); \
    return c == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m, ##__VA_ARGS__); }
#define NESNE(ad, imza, ...) { jmethodID m; jclass c = kart(env, #ad, imza, &m); \
    return c == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, ##__VA_ARGS__); }

SMARTCARD(jint, initDLL)(JNIEnv *env, jclass s, jstring lib) INT(initDLL, "(Ljava/lang/String;)I", lib)
SMARTCARD(jint, finalizeDLL)(JNIEnv *env, jclass s) INT(finalizeDLL, "()I")
SMARTCARD(jint, getSlotCountDLL)(JNIEnv *env, jclass s) INT(getSlotCountDLL, "()I")
SMARTCARD(jint, getSlotInfoDLL)(JNIEnv *env, jclass s, jint slot) INT(getSlotInfoDLL, "(I)I", slot)
SMARTCARD(jint, getTokenInfoDLL)(JNIEnv *env, jclass s, jint slot) INT(getTokenInfoDLL, "(I)I", slot)
SMARTCARD(jint, openSessionDLL)(JNIEnv *env, jclass s, jint slot) INT(openSessionDLL, "(I)I", slot)
SMARTCARD(jint, closeSessionDLL)(JNIEnv *env, jclass s, jint slot) INT(closeSessionDLL, "(I)I", slot)
SMARTCARD(jint, logoutDLL)(JNIEnv *env, jclass s, jint slot) INT(logoutDLL, "(I)I", slot)
SMARTCARD(jint, loginDLL)(JNIEnv *env, jclass s, jint slot, jstring pin, jint tip)
    INT(loginDLL, "(ILjava/lang/String;I)I", slot, pin, tip)
SMARTCARD(jbyteArray, readSlotDescriptionDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readSlotDescriptionDLL, "(I)[B", slot)
SMARTCARD(jintArray, getSessionInfoDLL)(JNIEnv *env, jclass s, jint slot) NESNE(getSessionInfoDLL, "(I)[I", slot)
SMARTCARD(jbyteArray, readCertificateDLL)(JNIEnv *env, jclass s, jint slot) NESNE(readCertificateDLL, "(I)[B", slot)
SMARTCARD(jobjectArray, readAllCertificatesDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readAllCertificatesDLL, "(I)[[B", slot)
SMARTCARD(jobjectArray, readAllRSAPublicKeysDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readAllRSAPublicKeysDLL, "(I)[[B", slot)
SMARTCARD(jobjectArray, readAllRSAPrivateKeysDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readAllRSAPrivateKeysDLL, "(I)[[B", slot)
SMARTCARD(jbyteArray, signDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray veri)
    NESNE(signDLL, "(I[B)[B", slot, veri)
SMARTCARD(jbyteArray, signWithIDDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray veri, jbyteArray id)
    NESNE(signWithIDDLL, "(I[B[B)[B", slot, veri, id)
SMARTCARD(jint, changePINDLL)(JNIEnv *env, jclass s, jint slot, jstring eski, jint el, jstring yeni, jint yl)
    INT(changePINDLL, "(ILjava/lang/String;ILjava/lang/String;I)I", slot, eski, el, yeni, yl)
SMARTCARD(jint, initTokenDLL)(JNIEnv *env, jclass s, jint slot, jstring ad, jint l)
    INT(initTokenDLL, "(ILjava/lang/String;I)I", slot, ad, l)
SMARTCARD(jbyteArray, readCardLabelDLL)(JNIEnv *env, jclass s, jint slot) NESNE(readCardLabelDLL, "(I)[B", slot)
SMARTCARD(jbyteArray, readCardSerialNumberDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readCardSerialNumberDLL, "(I)[B", slot)
SMARTCARD(jint, isCardEmptyDLL)(JNIEnv *env, jclass s, jint slot) INT(isCardEmptyDLL, "(I)I", slot)
SMARTCARD(jbyteArray, generateKeyPairDLL)(JNIEnv *env, jclass s, jint slot, jint bit, jbyteArray us, jbyteArray id,
    jbyteArray ad) NESNE(generateKeyPairDLL, "(II[B[B[B)[B", slot, bit, us, id, ad)
SMARTCARD(jint, writeCertificateDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray der, jbyteArray konu,
    jbyteArray yayinci, jbyteArray seri, jbyteArray id, jbyteArray ad)
    INT(writeCertificateDLL, "(I[B[B[B[B[B[B)I", slot, der, konu, yayinci, seri, id, ad)
SMARTCARD(jbyteArray, readCertificateLabelDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readCertificateLabelDLL, "(I)[B", slot)
SMARTCARD(jint, setCertificateLabelDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray ad)
    INT(setCertificateLabelDLL, "(I[B)I", slot, ad)
SMARTCARD(jint, deleteCertificateDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray konu, jbyteArray yayinci,
    jbyteArray seri, jbyteArray id, jbyteArray ad) INT(deleteCertificateDLL, "(I[B[B[B[B[B)I", slot, konu, yayinci, seri, id, ad)
SMARTCARD(jint, deletePublicKeyDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray id)
    INT(deletePublicKeyDLL, "(I[B)I", slot, id)
SMARTCARD(jint, deletePrivateKeyDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray id)
    INT(deletePrivateKeyDLL, "(I[B)I", slot, id)
SMARTCARD(jint, isSessionOpenDLL)(JNIEnv *env, jclass s, jint slot) INT(isSessionOpenDLL, "(I)I", slot)
SMARTCARD(jint, initUserPINDLL)(JNIEnv *env, jclass s, jint slot, jstring pin, jint l)
    INT(initUserPINDLL, "(ILjava/lang/String;I)I", slot, pin, l)
SMARTCARD(jint, waitForSlotEventDLL)(JNIEnv *env, jclass s, jint bayrak) INT(waitForSlotEventDLL, "(I)I", bayrak)
SMARTCARD(jint, getObjectCountInTheTokenDLL)(JNIEnv *env, jclass s, jint slot)
    INT(getObjectCountInTheTokenDLL, "(I)I", slot)
SMARTCARD(jintArray, getSupportedMechanismListDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(getSupportedMechanismListDLL, "(I)[I", slot)
SMARTCARD(jint, getMechanismInfoDLL)(JNIEnv *env, jclass s, jint slot, jint mek)
    INT(getMechanismInfoDLL, "(II)I", slot, mek)
SMARTCARD(jbyteArray, readAttributeCertificateDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readAttributeCertificateDLL, "(I)[B", slot)
SMARTCARD(jbyteArray, readCertificateIDDLL)(JNIEnv *env, jclass s, jint slot) NESNE(readCertificateIDDLL, "(I)[B", slot)
SMARTCARD(jbyteArray, readPublicKeyIDDLL)(JNIEnv *env, jclass s, jint slot) NESNE(readPublicKeyIDDLL, "(I)[B", slot)
SMARTCARD(jbyteArray, readPublicKeyLabelDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readPublicKeyLabelDLL, "(I)[B", slot)
SMARTCARD(jbyteArray, readPrivateKeyIDDLL)(JNIEnv *env, jclass s, jint slot) NESNE(readPrivateKeyIDDLL, "(I)[B", slot)
SMARTCARD(jbyteArray, readPrivateKeyLabelDLL)(JNIEnv *env, jclass s, jint slot)
    NESNE(readPrivateKeyLabelDLL, "(I)[B", slot)
SMARTCARD(jint, writePublicKeyDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray mod, jbyteArray us, jbyteArray id,
    jbyteArray ad) INT(writePublicKeyDLL, "(I[B[B[B[B)I", slot, mod, us, id, ad)
SMARTCARD(jint, writePrivateKeyDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray mod, jbyteArray us, jbyteArray d,
    jbyteArray p, jbyteArray q, jbyteArray dp, jbyteArray dq, jbyteArray qinv, jbyteArray id, jbyteArray ad)
    INT(writePrivateKeyDLL, "(I[B[B[B[B[B[B[B[B[B[B)I", slot, mod, us, d, p, q, dp, dq, qinv, id, ad)
SMARTCARD(jint, writeCertificateAndPrivateKeyDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray der, jbyteArray konu,
    jbyteArray yayinci, jbyteArray seri, jbyteArray mod, jbyteArray us, jbyteArray d, jbyteArray p, jbyteArray q,
    jbyteArray dp, jbyteArray dq, jbyteArray qinv, jbyteArray id, jbyteArray ad)
    INT(writeCertificateAndPrivateKeyDLL, "(I[B[B[B[B[B[B[B[B[B[B[B[B[B[B)I", slot, der, konu, yayinci, seri, mod, us,
    d, p, q, dp, dq, qinv, id, ad)
SMARTCARD(jint, updateKeyPairIDAndLabelDLL)(JNIEnv *env, jclass s, jint slot, jbyteArray eski, jbyteArray yeni,
    jbyteArray ad) INT(updateKeyPairIDAndLabelDLL, "(I[B[B[B)I", slot, eski, yeni, ad)
SMARTCARD(jint, deleteAllCertificatesDLL)(JNIEnv *env, jclass s, jint slot) INT(deleteAllCertificatesDLL, "(I)I", slot)
SMARTCARD(jint, deleteDLL)(JNIEnv *env, jclass s, jint slot) INT(deleteDLL, "(I)I", slot)
