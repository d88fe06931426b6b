/*
 * Stand-in for the smart-card JNI library (smartcard.dll / smartcard_x64.dll, here libsmartcard.so) that the
 * natives of com.pelnovia.smyy.utils.Smartcard live in, together with the vendor PKCS#11 libraries it drives.
 * Thin glue: each native the code reaches calls the static method of the same name and signature in the Java
 * class standin.AkilliKart (stubs/java/standin/AkilliKart.java), which is the card. Built by the Maven build
 * (exec-maven-plugin, gcc with the JDK's JNI headers) into target/native/libsmartcard.so.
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
