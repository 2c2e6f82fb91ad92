/*
 * Stand-in for the missing native library libgsnative-lib (loaded by Gosu and APIGateway).
 * Each APIGateway getter NAME answers the stand-in server's address for that endpoint,
 * <gosu.server>/NAME, where the Java system property gosu.server defaults to
 * http://127.0.0.1:18080; af_dev_key answers the property gosu.af_dev_key. It decodes nothing
 * and holds none of the maker's values.
 */
#include <jni.h>
#include <stdio.h>

/* System.getProperty(key, def); with a JNI method name, that value + "/" + the Java name. */
static jstring answer(JNIEnv *env, const char *key, const char *def, const char *jniName) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, def));
    if (jniName == NULL) return value;
    char url[1024];
    const char *base = (*env)->GetStringUTFChars(env, value, NULL);
    int n = snprintf(url, sizeof url, "%s/", base);
    (*env)->ReleaseStringUTFChars(env, value, base);
    /* JNI spells '_' as "_1" in method names; turn it back. */
    for (const char *c = jniName; *c && n < (int) sizeof url - 1; c++) {
        url[n++] = *c;
        if (*c == '_' && c[1] == '1') c++;
    }
    url[n] = '\0';
    return (*env)->NewStringUTF(env, url);
}

#define URL_GETTER(NAME) JNIEXPORT jstring JNICALL \
    Java_com_dalrolia_sdk_utils_APIGateway_##NAME(JNIEnv *env, jclass cls) { \
        return answer(env, "gosu.server", "http://127.0.0.1:18080", #NAME); }

URL_GETTER(API_1VERIFY_1TOKEN)
URL_GETTER(API_1REQUEST_1TOKEN)
URL_GETTER(API_1REFRESH_1TOKEN)
URL_GETTER(API_1PLAYNOW)
URL_GETTER(WS_1GETCODE_1API)
URL_GETTER(WS_1GETCODE_1SOAP_1ACTION)
URL_GETTER(WEBVIEW_1LOGIN_1MODEL)
URL_GETTER(WEBVIEW_1LOGOUT)
URL_GETTER(API_1CHECK_1FBLOGIN)
URL_GETTER(API_1CHECK_1GGLOGIN)
URL_GETTER(API_1WALLET_1RECHARGE)
URL_GETTER(API_1CASH_1RECHARGE)
URL_GETTER(API_1GETPROFILE)
URL_GETTER(API_1CHECK_1GAME_1STATUS)
URL_GETTER(API_1CHECK_1INIT)
URL_GETTER(API_1INAP_1INIT)
URL_GETTER(API_1VERIFY_1GAPP)
URL_GETTER(API_1DELETE_1ACCOUNT)
URL_GETTER(API_1DELETE_1ACCOUNT_1SANDBOX)
URL_GETTER(API_1INAP_1INIT_1SANDBOX)
URL_GETTER(API_1VERIFY_1GAPP_1SANBOX)
URL_GETTER(API_1GOSU_1CHECK_1LOGIN)
URL_GETTER(API_1GOSU_1REGISTRY_1MOBILE)
URL_GETTER(API_1GOSU_1WALLET_1INFOR)
URL_GETTER(API_1GOSU_1SEND_1PHONENUMBER)
URL_GETTER(API_1GOSU_1VERIFY_1OTP)
URL_GETTER(API_1GOSU_1LINK_1ACCOUNT)
URL_GETTER(API_1GOSU_1SEND_1OTP)
URL_GETTER(API_1GOSU_1RECOVERY_1PASS)
URL_GETTER(API_1GOSU_1CHECK_1SMS_1STATUS)

JNIEXPORT jstring JNICALL Java_com_dalrolia_sdk_utils_APIGateway_af_1dev_1key(JNIEnv *env, jclass cls) {
    return answer(env, "gosu.af_dev_key", "standin-af-dev-key", NULL);
}
