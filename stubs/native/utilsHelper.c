/*
 * Stand-in for the maker's native library utilsHelper (System.loadLibrary("utilsHelper") in
 * MaaS360AppUtils and Encryptionhelper): only the natives the code calls.
 *
 * - MaaS360AppUtils.isPackageValid(Context, String): a companion package is valid when it is
 *   signed with the same certificate as the calling app, as the PackageManager of the given
 *   Context reports it (checkSignatures(own package, package) == SIGNATURE_MATCH). An unknown
 *   package, an unsigned one or any failure of those calls gives false.
 * - Encryptionhelper.getEncryptionKey(): the AES-128 key (16 bytes) Encryptionhelper uses for its
 *   fixed per-device encryption: SHA-256 over the machine's id, cut to 16 bytes, so it is the same
 *   for this device on every call and every run. Without a machine id file the device's build
 *   identity (android.os.Build FINGERPRINT and SERIAL) is hashed instead.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#include <openssl/evp.h>

#define DEVICE_KEY_LENGTH 16

/* Clears a pending Java exception; returns 1 if there was one. */
static int clearException(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_zalrenex_maas360_android_utilities_MaaS360AppUtils_isPackageValid(JNIEnv *env, jclass clazz,
        jobject context, jstring packageName) {
    if (context == NULL || packageName == NULL) {
        return JNI_FALSE;
    }
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getPackageManager = (*env)->GetMethodID(env, contextClass, "getPackageManager",
            "()Landroid/content/pm/PackageManager;");
    jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName",
            "()Ljava/lang/String;");
    if (clearException(env) || getPackageManager == NULL || getPackageName == NULL) {
        return JNI_FALSE;
    }
    jobject packageManager = (*env)->CallObjectMethod(env, context, getPackageManager);
    jobject ownPackage = (*env)->CallObjectMethod(env, context, getPackageName);
    if (clearException(env) || packageManager == NULL || ownPackage == NULL) {
        return JNI_FALSE;
    }
    jclass pmClass = (*env)->FindClass(env, "android/content/pm/PackageManager");
    if (clearException(env) || pmClass == NULL) {
        return JNI_FALSE;
    }
    jmethodID checkSignatures = (*env)->GetMethodID(env, pmClass, "checkSignatures",
            "(Ljava/lang/String;Ljava/lang/String;)I");
    jfieldID matchField = (*env)->GetStaticFieldID(env, pmClass, "SIGNATURE_MATCH", "I");
    if (clearException(env) || checkSignatures == NULL || matchField == NULL) {
        return JNI_FALSE;
    }
    jint match = (*env)->GetStaticIntField(env, pmClass, matchField);
    jint result = (*env)->CallIntMethod(env, packageManager, checkSignatures, ownPackage, packageName);
    if (clearException(env)) {
        return JNI_FALSE;
    }
    return result == match ? JNI_TRUE : JNI_FALSE;
}

/* Reads the machine id into buf; returns its length, 0 if there is none. */
static size_t readMachineId(char *buf, size_t size) {
    static const char *paths[] = { "/etc/machine-id", "/var/lib/dbus/machine-id" };
    for (size_t i = 0; i < sizeof(paths) / sizeof(paths[0]); i++) {
        FILE *f = fopen(paths[i], "r");
        if (f == NULL) {
            continue;
        }
        size_t n = fread(buf, 1, size, f);
        fclose(f);
        while (n > 0 && (buf[n - 1] == '\n' || buf[n - 1] == '\r' || buf[n - 1] == ' ')) {
            n--;
        }
        if (n > 0) {
            return n;
        }
    }
    return 0;
}

/* Adds the value of a static String field of android.os.Build to the digest. */
static void digestBuildField(JNIEnv *env, EVP_MD_CTX *md, jclass buildClass, const char *name) {
    jfieldID field = (*env)->GetStaticFieldID(env, buildClass, name, "Ljava/lang/String;");
    if (clearException(env) || field == NULL) {
        return;
    }
    jstring value = (jstring) (*env)->GetStaticObjectField(env, buildClass, field);
    if (value == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars != NULL) {
        EVP_DigestUpdate(md, chars, strlen(chars));
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT jbyteArray JNICALL
Java_com_zalrenex_maas360_android_utilities_Encryptionhelper_getEncryptionKey(JNIEnv *env, jclass clazz) {
    static const char label[] = "utilsHelper device key";
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int digestLength = 0;
    char machineId[256];
    size_t machineIdLength = readMachineId(machineId, sizeof(machineId));

    EVP_MD_CTX *md = EVP_MD_CTX_new();
    if (md == NULL || !EVP_DigestInit_ex(md, EVP_sha256(), NULL)) {
        EVP_MD_CTX_free(md);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                "SHA-256 unavailable");
        return NULL;
    }
    EVP_DigestUpdate(md, label, sizeof(label) - 1);
    if (machineIdLength > 0) {
        EVP_DigestUpdate(md, machineId, machineIdLength);
    } else {
        jclass buildClass = (*env)->FindClass(env, "android/os/Build");
        if (clearException(env) || buildClass == NULL) {
            EVP_MD_CTX_free(md);
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                    "No device identity");
            return NULL;
        }
        digestBuildField(env, md, buildClass, "FINGERPRINT");
        digestBuildField(env, md, buildClass, "SERIAL");
    }
    EVP_DigestFinal_ex(md, digest, &digestLength);
    EVP_MD_CTX_free(md);

    jbyteArray key = (*env)->NewByteArray(env, DEVICE_KEY_LENGTH);
    if (key != NULL) {
        (*env)->SetByteArrayRegion(env, key, 0, DEVICE_KEY_LENGTH, (const jbyte *) digest);
    }
    return key;
}
