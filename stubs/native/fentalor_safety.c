/*
 * Stand-in for the native library fentalor_safety that com.zaldavex.safety.Safety loads (the
 * original ships only as a prebuilt Android binary). Real work with OpenSSL's libcrypto:
 *  - aesEncrypt/aesDecrypt: AES-CBC (128/192/256 by key length), PKCS#7 padding; the output is
 *    a random 16-byte IV followed by the ciphertext.
 *  - rsaEncrypt: RSA PKCS#1 v1.5 with the public key of the mode (0 release, 1 debug).
 *  - httpSign: hex HMAC (signType 1: SHA-1, else SHA-256) over the request's parts, with the
 *    caller's secret key, or else the mode's secret from the settings.
 *  - getKey: the settings' key of an index.
 *  - checkSignature: the app-signature integrity check. It always refuses here.
 * Keys come from a settings file named by the system property fentalor.safety.keys or else the
 * environment variable FENTALOR_SAFETY_KEYS; its lines are name=value:
 *   rsa.pub.<mode>=<base64 DER SubjectPublicKeyInfo>
 *   sign.secret.<mode>=<text>
 *   key.<index>=<hex bytes>
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define MAX_SETTINGS 64

static char *names[MAX_SETTINGS];
static char *values[MAX_SETTINGS];
static int settings_count = -1;
static char *signature_config;

static void throw_java(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static char *settings_path(JNIEnv *env) {
    char *path = NULL;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    if (get) {
        jstring key = (*env)->NewStringUTF(env, "fentalor.safety.keys");
        jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
        if (val) {
            const char *s = (*env)->GetStringUTFChars(env, val, NULL);
            path = strdup(s);
            (*env)->ReleaseStringUTFChars(env, val, s);
        }
    }
    if (!path && getenv("FENTALOR_SAFETY_KEYS")) path = strdup(getenv("FENTALOR_SAFETY_KEYS"));
    return path;
}

/* Reads the settings file once; a missing setting leaves the calls that need it failing. */
static void load_settings(JNIEnv *env) {
    if (settings_count >= 0) return;
    settings_count = 0;
    char *path = settings_path(env);
    FILE *f = path ? fopen(path, "r") : NULL;
    free(path);
    if (!f) return;
    char line[8192];
    while (settings_count < MAX_SETTINGS && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        char *eq = strchr(line, '=');
        if (line[0] == '#' || !eq) continue;
        *eq = 0;
        names[settings_count] = strdup(line);
        values[settings_count++] = strdup(eq + 1);
    }
    fclose(f);
}

static const char *setting(JNIEnv *env, const char *prefix, int index) {
    char name[64];
    load_settings(env);
    snprintf(name, sizeof name, "%s.%d", prefix, index);
    for (int i = 0; i < settings_count; i++) {
        if (strcmp(names[i], name) == 0) return values[i];
    }
    return NULL;
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *buf, int len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) buf);
    return out;
}

/* Copies a Java byte[] (null = empty) into a new malloc'd buffer. */
static unsigned char *from_java(JNIEnv *env, jbyteArray arr, int *len) {
    *len = arr ? (*env)->GetArrayLength(env, arr) : 0;
    unsigned char *buf = malloc(*len + 1);
    if (*len) (*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *) buf);
    buf[*len] = 0;
    return buf;
}

static const EVP_CIPHER *aes_for(int key_len) {
    switch (key_len) {
        case 16: return EVP_aes_128_cbc();
        case 24: return EVP_aes_192_cbc();
        case 32: return EVP_aes_256_cbc();
        default: return NULL;
    }
}

static jbyteArray aes(JNIEnv *env, jbyteArray jkey, jbyteArray jdata, int enc) {
    int key_len, data_len, out_len = 0, fin = 0;
    unsigned char *key = from_java(env, jkey, &key_len);
    unsigned char *data = from_java(env, jdata, &data_len);
    const EVP_CIPHER *cipher = aes_for(key_len);
    jbyteArray result = NULL;
    if (!cipher) {
        throw_java(env, "java/lang/IllegalArgumentException", "AES key must be 16, 24 or 32 bytes");
    } else if (!enc && data_len < 16) {
        throw_java(env, "java/lang/IllegalArgumentException", "AES data shorter than its IV");
    } else {
        unsigned char *out = malloc(data_len + 48);
        unsigned char *iv = enc ? out : data;
        EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
        int ok = !enc || RAND_bytes(iv, 16) == 1;
        unsigned char *dst = enc ? out + 16 : out;
        unsigned char *src = enc ? data : data + 16;
        int src_len = enc ? data_len : data_len - 16;
        ok = ok && EVP_CipherInit_ex(ctx, cipher, NULL, key, iv, enc) == 1
                && EVP_CipherUpdate(ctx, dst, &out_len, src, src_len) == 1
                && EVP_CipherFinal_ex(ctx, dst + out_len, &fin) == 1;
        EVP_CIPHER_CTX_free(ctx);
        if (ok) result = to_java(env, out, (enc ? 16 : 0) + out_len + fin);
        else throw_java(env, "java/lang/IllegalStateException", enc ? "AES encryption failed" : "AES decryption failed");
        free(out);
    }
    free(key);
    free(data);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zaldavex_safety_Safety_aesEncrypt(JNIEnv *env, jclass cls, jobject ctx, jbyteArray key, jbyteArray data) {
    return aes(env, key, data, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_zaldavex_safety_Safety_aesDecrypt(JNIEnv *env, jclass cls, jobject ctx, jbyteArray key, jbyteArray data) {
    return aes(env, key, data, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_zaldavex_safety_Safety_rsaEncrypt(JNIEnv *env, jclass cls, jobject ctx, jint mode, jbyteArray jdata) {
    const char *b64 = setting(env, "rsa.pub", mode);
    if (!b64) {
        throw_java(env, "java/lang/IllegalStateException", "no rsa.pub key for this mode in the fentalor.safety.keys settings");
        return NULL;
    }
    size_t b64_len = strlen(b64);
    unsigned char *der = malloc(b64_len);
    int der_len = EVP_DecodeBlock(der, (const unsigned char *) b64, (int) b64_len);
    while (der_len > 0 && b64_len > 0 && b64[--b64_len] == '=') der_len--;
    const unsigned char *p = der;
    EVP_PKEY *pkey = der_len > 0 ? d2i_PUBKEY(NULL, &p, der_len) : NULL;
    free(der);
    if (!pkey) {
        throw_java(env, "java/lang/IllegalStateException", "rsa.pub is not a base64 DER public key");
        return NULL;
    }
    int data_len;
    unsigned char *data = from_java(env, jdata, &data_len);
    EVP_PKEY_CTX *pctx = EVP_PKEY_CTX_new(pkey, NULL);
    size_t out_len = 0;
    unsigned char *out = NULL;
    int ok = pctx && EVP_PKEY_encrypt_init(pctx) == 1
            && EVP_PKEY_CTX_set_rsa_padding(pctx, RSA_PKCS1_PADDING) == 1
            && EVP_PKEY_encrypt(pctx, NULL, &out_len, data, data_len) == 1
            && (out = malloc(out_len)) != NULL
            && EVP_PKEY_encrypt(pctx, out, &out_len, data, data_len) == 1;
    jbyteArray result = ok ? to_java(env, out, (int) out_len) : NULL;
    if (!ok) throw_java(env, "java/lang/IllegalStateException", "RSA encryption failed (data too long for the key?)");
    free(out);
    free(data);
    EVP_PKEY_CTX_free(pctx);
    EVP_PKEY_free(pkey);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_zaldavex_safety_Safety_httpSign(JNIEnv *env, jclass cls, jobject ctx, jint mode,
        jint appType, jint signType, jlong requestTimestamp, jbyteArray jmethod, jbyteArray jurl, jbyteArray jak,
        jbyteArray jsecret, jbyteArray jtimestamp, jbyteArray jsign, jbyteArray jparams, jlong paramsLen, jlong len) {
    int n[7];
    unsigned char *part[7];
    jbyteArray arrays[7] = {jmethod, jurl, jak, jsecret, jtimestamp, jsign, jparams};
    for (int i = 0; i < 7; i++) part[i] = from_java(env, arrays[i], &n[i]);
    if (paramsLen >= 0 && paramsLen < n[6]) n[6] = (int) paramsLen;
    const char *secret = n[3] > 0 ? (const char *) part[3] : setting(env, "sign.secret", mode);
    jstring result = NULL;
    if (!secret) {
        throw_java(env, "java/lang/IllegalStateException", "no secret key given and no sign.secret for this mode in the settings");
    } else {
        /* canonical text: appType, method, url, ak, timestamp, request time, nonce, params; one a line */
        size_t cap = 64 + n[0] + n[1] + n[2] + n[4] + n[5] + n[6];
        char *text = malloc(cap);
        int t = snprintf(text, cap, "%d\n%.*s\n%.*s\n%.*s\n%.*s\n%lld\n%.*s\n%.*s", appType, n[0], part[0], n[1], part[1],
                         n[2], part[2], n[4], part[4], (long long) requestTimestamp, n[5], part[5], n[6], part[6]);
        unsigned char mac[EVP_MAX_MD_SIZE];
        unsigned int mac_len = 0;
        HMAC(signType == 1 ? EVP_sha1() : EVP_sha256(), secret, (int) strlen(secret), (unsigned char *) text,
             (size_t) t, mac, &mac_len);
        char hex[2 * EVP_MAX_MD_SIZE + 1];
        for (unsigned int i = 0; i < mac_len; i++) sprintf(hex + 2 * i, "%02x", mac[i]);
        hex[2 * mac_len] = 0;
        result = (*env)->NewStringUTF(env, hex);
        free(text);
    }
    for (int i = 0; i < 7; i++) free(part[i]);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zaldavex_safety_Safety_getKey(JNIEnv *env, jclass cls, jint index) {
    const char *hex = setting(env, "key", index);
    if (!hex) return NULL;
    int len = (int) strlen(hex) / 2;
    unsigned char *buf = malloc(len + 1);
    for (int i = 0; i < len; i++) {
        unsigned int b;
        if (sscanf(hex + 2 * i, "%2x", &b) != 1) {
            free(buf);
            throw_java(env, "java/lang/IllegalStateException", "key setting is not hex");
            return NULL;
        }
        buf[i] = (unsigned char) b;
    }
    jbyteArray result = to_java(env, buf, len);
    free(buf);
    return result;
}

JNIEXPORT void JNICALL Java_com_zaldavex_safety_Safety_initSignatureConfig(JNIEnv *env, jclass cls, jstring config) {
    const char *s = config ? (*env)->GetStringUTFChars(env, config, NULL) : NULL;
    free(signature_config);
    signature_config = s ? strdup(s) : NULL;
    if (s) (*env)->ReleaseStringUTFChars(env, config, s);
}

/* The installed app's signing certificate can't be checked against the original here: refuse. */
JNIEXPORT jboolean JNICALL Java_com_zaldavex_safety_Safety_checkSignature(JNIEnv *env, jclass cls, jobject ctx, jint mode) {
    return JNI_FALSE;
}
