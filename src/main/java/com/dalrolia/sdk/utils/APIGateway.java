/*
 * Loads a native library when the class is initialized and copies a fixed set of string values out
 * of it into static fields that other code reads by name. Every field except the two callback URIs
 * and API_CARD_TELCO_STATUS is filled by calling its same-named private native getter during class
 * initialization. The values are therefore fixed at first use of the class, though the non-final
 * ones can still be reassigned by other code.
 */
package com.dalrolia.sdk.utils;

public class APIGateway {
    /**
     * Plain string literals, unlike the fields below, so they are compile-time constants: readers
     * get the value inlined, and reading them does not trigger class initialization or load the
     * library.
     */
    public static final String CALLBACK_URI = "http://sdk-callback.example/";
    public static final String CALLBACK_URI_S = "https://sdk-callback.example/";

    // The native library must be loaded before any of the native getters below are called
    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError, class
        // initialization fails, and every later use of the class fails too.
        System.loadLibrary("gsnative-lib");
    }

    /**
     * Static initializers run in source order, so placing these fields after the static block is
     * what guarantees the library is loaded before the first native call; moving any of them above
     * the block would make that call throw UnsatisfiedLinkError.
     */
    public static final String API_VERIFY_TOKEN = API_VERIFY_TOKEN();
    public static final String API_REQUEST_TOKEN = API_REQUEST_TOKEN();
    public static final String API_REFRESH_TOKEN = API_REFRESH_TOKEN();
    public static final String API_PLAYNOW =API_PLAYNOW();
    public static final String WS_GETCODE_API = WS_GETCODE_API();
    public static final String WS_GETCODE_SOAP_ACTION = WS_GETCODE_SOAP_ACTION();
    /**
     * These nine fields and af_dev_key are not final, so each holds what its native getter
     * returned at class load unless other code has overwritten it since.
     */
    public static String API_GOSU_CHECK_LOGIN = API_GOSU_CHECK_LOGIN();
    public static String API_GOSU_REGISTRY_MOBILE = API_GOSU_REGISTRY_MOBILE();
    public static String API_GOSU_WALLET_INFOR = API_GOSU_WALLET_INFOR();
    public static String API_GOSU_SEND_PHONENUMBER = API_GOSU_SEND_PHONENUMBER();
    public static String API_GOSU_VERIFY_OTP = API_GOSU_VERIFY_OTP();
    public static String API_GOSU_LINK_ACCOUNT = API_GOSU_LINK_ACCOUNT();
    public static String API_GOSU_SEND_OTP = API_GOSU_SEND_OTP();
    public static String API_GOSU_RECOVERY_PASS = API_GOSU_RECOVERY_PASS();
    public static String API_GOSU_CHECK_SMS_STATUS = API_GOSU_CHECK_SMS_STATUS();
    /**
     * Starts as a literal rather than a native value; because it is public and non-final, it
     * changes only when some other code assigns it.
     */
    public static String API_CARD_TELCO_STATUS = "";
    public static final String WEBVIEW_LOGIN_MODEL=WEBVIEW_LOGIN_MODEL();
    public static final String WEBVIEW_LOGOUT = WEBVIEW_LOGOUT();
    public static final String API_CHECK_FBLOGIN = API_CHECK_FBLOGIN();
    public static final String API_CHECK_GGLOGIN = API_CHECK_GGLOGIN();
    public static final String API_WALLET_RECHARGE = API_WALLET_RECHARGE();
    public static final String API_CASH_RECHARGE = API_CASH_RECHARGE();
    public static final String API_GETPROFILE= API_GETPROFILE();
    public static final String API_CHECK_GAME_STATUS= API_CHECK_GAME_STATUS();
    public static final String API_CHECK_INIT= API_CHECK_INIT();
    public static final String API_INAP_INIT= API_INAP_INIT();
    public static final String API_VERIFY_GAPP= API_VERIFY_GAPP();
    public static final String API_DELETE_ACCOUNT= API_DELETE_ACCOUNT();
    public static final String API_DELETE_ACCOUNT_SANDBOX= API_DELETE_ACCOUNT_SANDBOX();
    public static final String API_INAP_INIT_SANDBOX= API_INAP_INIT_SANDBOX();
    public static final String API_VERIFY_GAPP_SANBOX= API_VERIFY_GAPP_SANBOX();
    public static String af_dev_key = af_dev_key();

    /**
     * Each implementation must exist in the loaded library under the JNI symbol derived from this
     * class and method name; a missing one fails with UnsatisfiedLinkError at the field
     * initializer that calls it.
     */
    private static native String API_VERIFY_TOKEN();
    private static native String API_REQUEST_TOKEN();
    private static native String API_REFRESH_TOKEN();
    private static native String API_PLAYNOW();
    private static native String WS_GETCODE_API();
    private static native String WS_GETCODE_SOAP_ACTION();
    private static native String WEBVIEW_LOGIN_MODEL();
    private static native String WEBVIEW_LOGOUT();
    private static native String API_CHECK_FBLOGIN();
    private static native String API_CHECK_GGLOGIN();
    private static native String API_WALLET_RECHARGE();
    private static native String API_CASH_RECHARGE();
    private static native String API_GETPROFILE();
    private static native String API_CHECK_GAME_STATUS();
    private static native String API_CHECK_INIT();
    private static native String API_INAP_INIT();
    private static native String API_VERIFY_GAPP();
    private static native String API_DELETE_ACCOUNT();
    private static native String API_DELETE_ACCOUNT_SANDBOX();
    private static native String API_INAP_INIT_SANDBOX();
    private static native String API_VERIFY_GAPP_SANBOX();
    private static native String API_GOSU_CHECK_LOGIN();
    private static native String API_GOSU_REGISTRY_MOBILE();
    private static native String API_GOSU_WALLET_INFOR();
    private static native String API_GOSU_SEND_PHONENUMBER();
    private static native String API_GOSU_VERIFY_OTP();
    private static native String API_GOSU_LINK_ACCOUNT();
    private static native String API_GOSU_SEND_OTP();
    private static native String API_GOSU_RECOVERY_PASS();
    private static native String API_GOSU_CHECK_SMS_STATUS();
    private static native String af_dev_key();
}
