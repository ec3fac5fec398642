/*
 * Stand-in for the maker's native library maascrypto (System.loadLibrary("maascrypto") in
 * com.zalrenex.openssl.MaaSCbcEncryption and MaaSEcbEncryption): AES through libcrypto's EVP,
 * CBC with key and IV, ECB with key. The key length picks AES-128, -192 or -256.
 *
 * encrypt/decrypt(src, blocksToAllocate, blocksPassedPerChunk, key, [iv,] dest):
 * - blocksToAllocate: the number of 16-byte blocks to process from the start of src into the start
 *   of dest; 0 (as the callers' whole-array overloads pass) means all of src, which must then be
 *   whole blocks. No padding is added or removed.
 * - blocksPassedPerChunk: how many blocks go through the cipher per step (native buffers of that
 *   size); 0 or a value at least the total (the overloads pass src.length) means one step. The
 *   cipher state runs on across steps, so the output does not depend on it, and src and dest may
 *   be the same array.
 * Bad arguments throw IllegalArgumentException (NullPointerException for a missing array).
 */
#include <jni.h>
#include <stdlib.h>

#include <openssl/evp.h>

#define AES_BLOCK 16

static void throwNew(JNIEnv *env, const char *className, const char *message) {
    jclass clazz = (*env)->FindClass(env, className);
    if (clazz != NULL) {
        (*env)->ThrowNew(env, clazz, message);
    }
}

static const EVP_CIPHER *aesCipher(jsize keyLength, int cbc) {
    switch (keyLength) {
    case 16:
        return cbc ? EVP_aes_128_cbc() : EVP_aes_128_ecb();
    case 24:
        return cbc ? EVP_aes_192_cbc() : EVP_aes_192_ecb();
    case 32:
        return cbc ? EVP_aes_256_cbc() : EVP_aes_256_ecb();
    default:
        return NULL;
    }
}

static void aesCrypt(JNIEnv *env, jbyteArray src, jint blocksToAllocate, jint blocksPassedPerChunk,
        jbyteArray key, jbyteArray iv, jbyteArray dest, int cbc, int encrypt) {
    if (src == NULL || key == NULL || dest == NULL || (cbc && iv == NULL)) {
        throwNew(env, "java/lang/NullPointerException", "src, key, iv and dest are required");
        return;
    }
    jsize srcLength = (*env)->GetArrayLength(env, src);
    jsize destLength = (*env)->GetArrayLength(env, dest);
    jsize keyLength = (*env)->GetArrayLength(env, key);

    const EVP_CIPHER *cipher = aesCipher(keyLength, cbc);
    if (cipher == NULL) {
        throwNew(env, "java/lang/IllegalArgumentException", "AES key must be 16, 24 or 32 bytes");
        return;
    }
    if (cbc && (*env)->GetArrayLength(env, iv) != AES_BLOCK) {
        throwNew(env, "java/lang/IllegalArgumentException", "IV must be 16 bytes");
        return;
    }

    long blocks;
    if (blocksToAllocate > 0) {
        blocks = blocksToAllocate;
    } else {
        if (srcLength % AES_BLOCK != 0) {
            throwNew(env, "java/lang/IllegalArgumentException",
                    "src is not a whole number of AES blocks");
            return;
        }
        blocks = srcLength / AES_BLOCK;
    }
    if (blocks * AES_BLOCK > srcLength || blocks * AES_BLOCK > destLength) {
        throwNew(env, "java/lang/IllegalArgumentException", "src or dest shorter than the blocks");
        return;
    }
    if (blocks == 0) {
        return;
    }
    long chunkBlocks = (blocksPassedPerChunk > 0 && blocksPassedPerChunk < blocks)
            ? blocksPassedPerChunk : blocks;
    int chunkBytes = (int) (chunkBlocks * AES_BLOCK);

    unsigned char keyBytes[32];
    unsigned char ivBytes[AES_BLOCK];
    (*env)->GetByteArrayRegion(env, key, 0, keyLength, (jbyte *) keyBytes);
    if (cbc) {
        (*env)->GetByteArrayRegion(env, iv, 0, AES_BLOCK, (jbyte *) ivBytes);
    }

    unsigned char *in = malloc(chunkBytes);
    unsigned char *out = malloc(chunkBytes + AES_BLOCK);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int ok = in != NULL && out != NULL && ctx != NULL
            && EVP_CipherInit_ex(ctx, cipher, NULL, keyBytes, cbc ? ivBytes : NULL, encrypt)
            && EVP_CIPHER_CTX_set_padding(ctx, 0);

    long done = 0;
    while (ok && done < blocks * AES_BLOCK) {
        int length = (int) ((blocks * AES_BLOCK - done) < chunkBytes ? (blocks * AES_BLOCK - done)
                : chunkBytes);
        int outLength = 0;
        (*env)->GetByteArrayRegion(env, src, (jsize) done, length, (jbyte *) in);
        ok = EVP_CipherUpdate(ctx, out, &outLength, in, length) && outLength == length;
        if (ok) {
            (*env)->SetByteArrayRegion(env, dest, (jsize) done, length, (const jbyte *) out);
            done += length;
        }
    }
    if (ok) {
        int finalLength = 0;
        ok = EVP_CipherFinal_ex(ctx, out, &finalLength) && finalLength == 0;
    }

    EVP_CIPHER_CTX_free(ctx);
    free(in);
    free(out);
    OPENSSL_cleanse(keyBytes, sizeof(keyBytes));
    if (!ok) {
        throwNew(env, "java/lang/IllegalStateException", "AES operation failed");
    }
}

JNIEXPORT void JNICALL
Java_com_zalrenex_openssl_MaaSCbcEncryption_encrypt(JNIEnv *env, jclass clazz, jbyteArray src,
        jint blocksToAllocate, jint blocksPassedPerChunk, jbyteArray key, jbyteArray iv, jbyteArray dest) {
    aesCrypt(env, src, blocksToAllocate, blocksPassedPerChunk, key, iv, dest, 1, 1);
}

JNIEXPORT void JNICALL
Java_com_zalrenex_openssl_MaaSCbcEncryption_decrypt(JNIEnv *env, jclass clazz, jbyteArray src,
        jint blocksToAllocate, jint blocksPassedPerChunk, jbyteArray key, jbyteArray iv, jbyteArray dest) {
    aesCrypt(env, src, blocksToAllocate, blocksPassedPerChunk, key, iv, dest, 1, 0);
}

JNIEXPORT void JNICALL
Java_com_zalrenex_openssl_MaaSEcbEncryption_encrypt(JNIEnv *env, jclass clazz, jbyteArray src,
        jint blocksToAllocate, jint blocksPassedPerChunk, jbyteArray key, jbyteArray dest) {
    aesCrypt(env, src, blocksToAllocate, blocksPassedPerChunk, key, NULL, dest, 0, 1);
}

JNIEXPORT void JNICALL
Java_com_zalrenex_openssl_MaaSEcbEncryption_decrypt(JNIEnv *env, jclass clazz, jbyteArray src,
        jint blocksToAllocate, jint blocksPassedPerChunk, jbyteArray key, jbyteArray dest) {
    aesCrypt(env, src, blocksToAllocate, blocksPassedPerChunk, key, NULL, dest, 0, 0);
}
