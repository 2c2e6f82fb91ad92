/*
 * Holds the SDK's process-wide settings and constants as public static fields that any class can
 * read or overwrite, with no accessors or synchronization around them. Most fields are not final,
 * so request codes, colors, page addresses and flags can be changed at runtime. Only the
 * shared-preference keys, GOSUADS_URL, TERM and POLICY are final. Fields with no initializer start
 * at Java defaults: 0 for int, false for boolean and null for references.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;

import java.util.List;

public class GosuSDKConstant {

    /**
     * Static and null until some caller assigns it, since nothing in this class sets it.
     */
    public static Context mContext;

    //request codes
    public static int FLOATING_RQ_CODE = 100;
    /**
     * The five request codes 99 through 103 are all distinct, so a result callback can tell which
     * request returned; they are not final, so a reassignment elsewhere could make two of them
     * equal.
     */
    public static int IAP_RQ_CODE = 99;
    public static int CALL_RQ_CODE = 101;
    public static int SMS_RQ_CODE = 102;
    public static int SIGNIN_GG_RQ_CODE = 103;

    /**
     * Ad screen, type and event names are plain strings rather than an enum, so callers must match
     * these exact values.
     */
    public static String GosuAdsScreen_Home = "home";
    public static String GosuAdsScreen_LevelUp = "level_up";
    public static String GosuAdsScreen_GameOver = "game_over";

    public static String GosuAdsType_Static = "static";
    public static String GosuAdsType_Video = "video";
    public static String GosuAdsType_RewardVideo = "reward_video";

    public static String GosuAdsEvent_View = "view";
    public static String GosuAdsEvent_Click = "click";
    public static String GosuAdsEvent_Finish = "finish";

    /**
     * The login codes 1, 2 and 4 are powers of two, so each occupies its own bit and no two share
     * a value.
     */
    public static int LOGIN_BY_GOSU = 1;
    public static int LOGIN_BY_FACEBOOK = 2;
    public static int LOGIN_BY_REGISTRY = 4;

    public static String sdk_version = "1.2.5";
    /**
     * Starts as en; several fields below come in pairs named with _vi and _en suffixes.
     */
    public static String sdk_language = "en";

    /**
     * Colors are strings in #RRGGBB or #AARRGGBB form, the formats Color.parseColor accepts; in
     * the eight-digit ones alpha comes first, so color_overlay is black at alpha 0x99, which is
     * 153 of 255.
     */
    public static String color_background = "#323232";
    public static String color_bg = "#DEFFFFFF";
    public static String color_black = "#222222";
    public static String color_border = "#55222222";
    public static String color_facebook = "#3a5b9b";

    public static String color_google = "#4285f4";
    public static String color_gray = "#686868";
    public static String color_green = "#69B324";
    public static String color_orange = "#E49D2A";
    public static String color_overlay = "#99000000";
    public static String color_rwclose = "#99DEDEDE";
    public static String color_white = "#FFFFFF";
    public static String color_yellow = "#d79015";

    /**
     * String fields given an empty string here start non-null, unlike the List fields further
     * down, which start null.
     */
    public static String gosuads_appkey = "";
    public static String gosuads_appsignature = "";
    public static final String GOSUADS_URL = "http://ads.example";

    public static String fanpage = "";
    public static String platform = "android";
    public static String iap_base64 = "";
    public static String wsSignature = "";
    public static String eventpage = "";
    public static String username = "";
    public static String response_userid = "";
    public static String kame_download = "";
    public static String kame_filename = "";
    public static String logID = "N/A";
    public static String logOpenURL = "N/A";
    public static String intent = "";
    public static String value_auth_code = "";
    public static String RECOVERY_NUMBER = "6058";
    public static String phonenumber = "";
    /**
     * These int and boolean fields have no initializer, so they start at 0 and false until
     * assigned.
     */
    public static int SmsStatus;
    public static int status_kame;
    public static int enablepayment;
    public static int isadults;
    public static boolean isLink;
    public static boolean isGuest;
    public static int sizeHeight;
    public static int sizeWight;
    public static String service_id = "";
    public static String service_key = "";

    public static String id_play_now_vi = "_chơi_ngay";
    public static String id_play_now_en = "_guest";
    public static String msg_block_vi = "Bạn đang sử dụng không đúng phiên bản của nhà phát hành, vui lòng tải game trên Google Play Store.";
    public static String msg_block_en = "You are using clone version, please install the game on Google Play Store.";

    public static String ggservice_email = "";
    public static String af_dev_key = "";
    public static String airAppName = "";
    public static String airAppToken = "";
    public static String faceapp_id = "";
    public static String game_id = "";
    public static String package_name = "";
    public static String gcm_register_id = "";
    public static String device_token = "";
    public static int sandbox;
    public static String providerid = "1002";

    /**
     * These keys are final, unlike most fields here, so their values cannot be reassigned at
     * runtime.
     */
    public static final String SHARED_PREF_REMEMBER_EMAIL = "remember_email";
    public static final String SHARED_PREF_GAME_INFO = "game_info";
    public static final String SHARED_PREF_ACCESS_TOKEN = "access_token";
    public static final String SHARED_PREF_FLAG_LOGON = "flag_logon";
    public static final String SHARED_PREF_FLAG_GUEST = "flag_guest";

    public static final String SHARED_PREF_SENDERID = "sender_id";
    public static final String SHARED_PREF_HAS_REPORT_INSTALL = "report_install";
    public static final String SHARED_PREF_HAS_REG_NOTIF = "reg_notif";
    public static final String SHARED_PREF_ROLE_ID = "role_id";

    /**
     * These three keys use the SHARE_PREF prefix rather than SHARED_PREF.
     */
    public static final String SHARE_PREF_USERNAME = "user_name";
    public static final String SHARE_PREF_OLDUSERNAME = "old_user_name";
    public static final String SHARE_PREF_DEVICEID = "device_id";

    /**
     * TERM and POLICY are final, while termpage and policypage start with the same values but can
     * be reassigned, so each pair may differ at runtime.
     */
    public static final String TERM = "http://203.0.113.10:8080/temp.html";
    public static final String POLICY = "http://203.0.113.10:8080/policy.html";
    public static String policypage = "http://203.0.113.10:8080/policy.html";
    public static String termpage = "http://203.0.113.10:8080/temp.html";
    public static String giftpage = "";

    /**
     * isLogin, inLoginForm and isShowDialogLogin start true, while isActiveForm has no initializer
     * and starts false.
     */
    public static boolean isLogin = true;
    public static boolean isActiveForm;
    public static boolean inLoginForm = true;
    public static boolean isShowDialogLogin = true;


    /**
     * Both lists start null, so readers must check for null before iterating.
     */
    public static List<String> iap_product_ids;
    public static List<String> iap_product_kame;

    public static String client_id = "";
    public static String client_secret = "";
}
