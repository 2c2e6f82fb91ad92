/*
 * Reads and writes session values in one private preferences file, and fills the static
 * GosuSDKConstant fields from manifest meta-data (loadGosuService) and from the server's init
 * reply (setGameInfoServer). The parameter builders read those fields and the stored token and
 * device id at the moment they are called, so settings applied earlier are the ones sent. Every
 * builder joins its pairs through form, which URL-encodes the values; getGiftCodeparam instead
 * builds an XML envelope. The device id is created once and reused by every builder that sends it.
 */
package com.dalrolia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers: stored session values, SDK settings, device helpers and the request parameter
 * builders. GET builders return a query suffix starting with "?"; POST builders return a form body.
 */
public final class GosuSDKUtils {

    /**
     * Every stored value in this class lives in this one private file.
     */
    private static final String PREFS_NAME = "gosu_sdk";

    // region Preferences
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, String token) {
        // apply writes to disk in the background, but the new value is visible to the getters
        // below at once.
        prefs(context).edit().putString(GosuSDKConstant.SHARED_PREF_ACCESS_TOKEN, token).apply();
    }

    public static String getAccessToken(Context context) {
        String token = prefs(context).getString(GosuSDKConstant.SHARED_PREF_ACCESS_TOKEN, "");
        // A missing token comes back as "", never null, so builders send an empty access_token
        // rather than the text "null".
        return token == null ? "" : token;
    }

    public static void saveFlagGuest(Context context, boolean flag) {
        prefs(context).edit().putBoolean(GosuSDKConstant.SHARED_PREF_FLAG_GUEST, flag).apply();
    }

    public static boolean getFlagGuest(Context context) {
        // Gives false until a flag has been saved.
        return prefs(context).getBoolean(GosuSDKConstant.SHARED_PREF_FLAG_GUEST, false);
    }

    public static void saveFlagLogin(Context context, boolean flag) {
        prefs(context).edit().putBoolean(GosuSDKConstant.SHARED_PREF_FLAG_LOGON, flag).apply();
    }

    public static void saveUserName(Context context, String username) {
        prefs(context).edit().putString(GosuSDKConstant.SHARE_PREF_USERNAME, username).apply();
    }

    public static String getUserName(Context context) {
        String username = prefs(context).getString(GosuSDKConstant.SHARE_PREF_USERNAME, "");
        // A missing or empty name both come back as "".
        return username == null || username.length() == 0 ? "" : username;
    }

    public static void saveFlagInstalled(Context context, boolean flag) {
        prefs(context).edit().putBoolean(GosuSDKConstant.SHARED_PREF_HAS_REPORT_INSTALL, flag).apply();
    }

    public static boolean getFlagInstalled(Context context) {
        return prefs(context).getBoolean(GosuSDKConstant.SHARED_PREF_HAS_REPORT_INSTALL, false);
    }

    public static void saveFlagNotif(Context context, boolean flag) {
        prefs(context).edit().putBoolean(GosuSDKConstant.SHARED_PREF_HAS_REG_NOTIF, flag).apply();
    }

    public static boolean getFlagNotif(Context context) {
        return prefs(context).getBoolean(GosuSDKConstant.SHARED_PREF_HAS_REG_NOTIF, false);
    }

    /**
     * The first call creates a random UUID and stores it; later calls return the stored one.
     * Synchronizing the method keeps two threads from creating two different ids on the first
     * call.
     */
    public static synchronized String getDeviceId(Context context) {
        String deviceId = prefs(context).getString(GosuSDKConstant.SHARE_PREF_DEVICEID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            prefs(context).edit().putString(GosuSDKConstant.SHARE_PREF_DEVICEID, deviceId).apply();
        }
        return deviceId;
    }
    // endregion

    // region Settings
    /**
     * Reads the SDK settings from the application's manifest meta-data. A missing entry keeps the
     * current value.
     */
    public static void loadGosuService(Activity activity) {
        Bundle meta;
        try {
            // GET_META_DATA is needed for metaData to be filled; if the app's own package is not
            // found, the settings are left as they are.
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // metaData is null when the manifest declares no meta-data at all.
        if (meta == null) {
            return;
        }
        GosuSDKConstant.client_id = meta(meta, "gosu_client_id", GosuSDKConstant.client_id);
        GosuSDKConstant.service_id = meta(meta, "gosu_service_id", GosuSDKConstant.service_id);
        GosuSDKConstant.service_key = meta(meta, "gosu_service_key", GosuSDKConstant.service_key);
        GosuSDKConstant.game_id = meta(meta, "gosu_game_id", GosuSDKConstant.game_id);
        GosuSDKConstant.airAppName = meta(meta, "air_app_name", GosuSDKConstant.airAppName);
        GosuSDKConstant.airAppToken = meta(meta, "air_app_token", GosuSDKConstant.airAppToken);
        GosuSDKConstant.gosuads_appkey = meta(meta, "gosuads_appkey", GosuSDKConstant.gosuads_appkey);
        GosuSDKConstant.gosuads_appsignature = meta(meta, "gosuads_appsignature", GosuSDKConstant.gosuads_appsignature);
    }

    private static String meta(Bundle meta, String key, String current) {
        // numeric values come back as Integer, so they are turned into text
        Object value = meta.get(key);
        // Example: an entry declared as 12345 comes back as the Integer 12345 and is stored as
        // "12345"; a boolean entry becomes "true" or "false".
        return value == null ? current : String.valueOf(value);
    }

    /**
     * Stores the game info sent by the init call and applies each key present to the GosuSDKConstant
     * field of the same name.
     */
    public static void setGameInfoServer(Context context, JSONObject info) throws JSONException {
        // The whole reply is stored before any field is applied; if a later key has the wrong
        // type, getInt or getJSONArray throws and the fields applied before it keep their new
        // values.
        prefs(context).edit().putString(GosuSDKConstant.SHARED_PREF_GAME_INFO, info.toString()).apply();

        // A key missing from the reply leaves that field at its previous value.
        if (info.has("iap_product_ids")) GosuSDKConstant.iap_product_ids = toList(info.getJSONArray("iap_product_ids"));
        if (info.has("iap_product_kame")) GosuSDKConstant.iap_product_kame = toList(info.getJSONArray("iap_product_kame"));
        if (info.has("isadults")) GosuSDKConstant.isadults = info.getInt("isadults");
        if (info.has("status_kame")) GosuSDKConstant.status_kame = info.getInt("status_kame");
        if (info.has("sandbox")) GosuSDKConstant.sandbox = info.getInt("sandbox");
        if (info.has("enablepayment")) GosuSDKConstant.enablepayment = info.getInt("enablepayment");
        if (info.has("package_name")) GosuSDKConstant.package_name = info.getString("package_name");
        if (info.has("intent")) GosuSDKConstant.intent = info.getString("intent");
        if (info.has("fanpage")) GosuSDKConstant.fanpage = info.getString("fanpage");
        if (info.has("eventpage")) GosuSDKConstant.eventpage = info.getString("eventpage");
        if (info.has("giftpage")) GosuSDKConstant.giftpage = info.getString("giftpage");
        if (info.has("ggservice_email")) GosuSDKConstant.ggservice_email = info.getString("ggservice_email");
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        // Elements are read in order with getString, so the result keeps the server's order, which
        // getSkuKame relies on when it matches positions.
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * true means English, false means Vietnamese.
     */
    public static boolean checkLanguage() {
        // Any other value, including null, selects Vietnamese; equals on the literal does not
        // throw on null.
        return "en".equals(GosuSDKConstant.sdk_language);
    }

    /**
     * Lowercase hex MD5 (32 characters) of the UTF-8 bytes.
     */
    public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Each of the 16 digest bytes is masked with 0xff before formatting, so a negative byte
        // such as -1 prints as "ff" and not as a sign-extended value.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
    // endregion

    // region Device, UI and package
    public static int pxFromDp(Context context, float dp) {
        // Rounds to the nearest pixel, so a converted value of 14.6 becomes 15.
        return Math.round(CommonUtilities.convertDpToPixel(dp, context));
    }

    /** Decodes an icon stream and closes it; a null stream gives null. */
    public static Bitmap decodeStream(InputStream in) {
        if (in == null) return null;
        // try-with-resources closes the stream whether or not decoding works; an IOException
        // thrown while closing also gives null.
        try (InputStream stream = in) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /** Opens an asset, or gives null when the app ships none of that name. */
    public static InputStream openAsset(Context context, String name) {
        try {
            // The caller owns the returned stream and has to close it, as decodeStream does.
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so both large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Drawable toDrawable(Context context, Bitmap bm) {
        // Passing the resources lets the drawable scale the bitmap for the screen density.
        return new BitmapDrawable(context.getResources(), bm);
    }

    public static Drawable getGameIconDrawable(Context context) {
        // Returns the host app's own launcher icon.
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-insensitive, so maker "Maker" with model "maker X1" gives "maker
        // X1", while model "X1" gives "Maker X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getGamePackage(Context context) {
        return context.getPackageName();
    }

    /**
     * Whether the partner payment app is installed.
     */
    public static boolean isKameOpen(Context context, String pkg) {
        // A null or empty package name gives false without any lookup.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that is the only way false is reached after this point.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The partner app's product at the same index as sku in iap_product_ids, "" when there is none.
     */
    public static String getSkuKame(String sku) {
        List<String> ids = GosuSDKConstant.iap_product_ids;
        List<String> kame = GosuSDKConstant.iap_product_kame;
        // Both lists stay null until setGameInfoServer has applied them.
        if (ids == null || kame == null) {
            return "";
        }
        int index = ids.indexOf(sku);
        // Positions are matched across the two lists. Example: ids [a, b, c] and kame [x, y] give
        // "y" for "b", but "" for "c" because the kame list is shorter, and "" for any sku not in
        // ids.
        return index >= 0 && index < kame.size() ? kame.get(index) : "";
    }
    // endregion

    // region Parameter builders
    /**
     * Joins key/value pairs as k=v&k=v with URL-encoded (UTF-8) values.
     */
    private static String form(String... pairs) {
        // Pairs are read two at a time, so the arguments must come in key, value order with an
        // even count. Keys are written as given and only values are encoded; a null value is sent
        // as "". Example: the value "a b&c" is written as "a+b%26c".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) sb.append('&');
            sb.append(pairs[i]).append('=');
            try {
                sb.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * GET query for the init call; the device id sent here is the same stored id the other
     * builders send.
     */
    public static String getInitParams(Context context, String clientId) {
        return "?" + form("client_id", clientId, "package", context.getPackageName(),
                "device_id", getDeviceId(context), "platform", "android");
    }

    public static String getLogoutparam(Context context) {
        // GET query; with no stored token the access_token value is empty.
        return "?" + form("access_token", getAccessToken(context));
    }

    /**
     * POST body, so no leading "?"; the password is encoded like any other value.
     */
    public static String getCHECKLOGINparam(String username, String password, Context context) {
        return form("username", username, "password", password,
                "client_id", GosuSDKConstant.client_id, "device_id", getDeviceId(context));
    }

    public static String getParamRegistry(Context context, String username, String password, String email) {
        return form("username", username, "password", password, "email", email,
                "client_id", GosuSDKConstant.client_id, "device_id", getDeviceId(context));
    }

    public static String getParammPlayNow(Context context) {
        return form("device_id", getDeviceId(context), "client_id", GosuSDKConstant.client_id);
    }

    public static String getFacebookLoginParams(String token, Context context) {
        return form("token", token, "client_id", GosuSDKConstant.client_id, "device_id", getDeviceId(context));
    }

    /**
     * Unlike the Facebook builder above, this one is a GET query with a leading "?".
     */
    public static String getGoogleLoginParams(String email, Context context) {
        return "?" + form("email", email, "client_id", GosuSDKConstant.client_id, "device_id", getDeviceId(context));
    }

    public static String getParamRefreshToken(Context context) {
        // POST body pairing the stored token with the client id.
        return form("access_token", getAccessToken(context), "client_id", GosuSDKConstant.client_id);
    }

    public static String getProfileParam(Context context) {
        return "?" + form("access_token", getAccessToken(context));
    }

    public static String getGameStatusParams(Context context) {
        // GET query; game_id comes from the manifest settings or stays at its default.
        return "?" + form("client_id", GosuSDKConstant.client_id, "game_id", GosuSDKConstant.game_id,
                "access_token", getAccessToken(context));
    }

    public static String getOTPParam(String username) {
        return form("username", username);
    }

    public static String checkSmsStatusParam(String username) {
        return form("username", username);
    }

    /**
     * The password here is the new one, sent together with the OTP the user typed.
     */
    public static String getRECOVERYPASSparam(String username, String newPassword, String otp) {
        return form("username", username, "password", newPassword, "otp", otp);
    }

    public static String getSENDPHONENUMBERparam(String username, String phone) {
        return form("username", username, "phone", phone);
    }

    public static String getVERIFYPHONEparam(String username, String phone, String otp) {
        // The phone is sent again together with the OTP, so the server gets both values in the
        // same request.
        return form("username", username, "phone", phone, "otp", otp);
    }

    public static String getLinkAccountParam(Context context, String username, String password, String email) {
        return form("access_token", getAccessToken(context), "username", username, "password", password,
                "email", email, "client_id", GosuSDKConstant.client_id);
    }

    public static String getWALLETINFORparam(String username) {
        return form("username", username);
    }

    public static String getParammDeleteAccount(Context context) {
        return form("access_token", getAccessToken(context), "client_id", GosuSDKConstant.client_id);
    }

    /**
     * POST body exchanging the code for a token, with a fixed redirect_uri.
     */
    public static String getrqtokenparam(Context context, String code) {
        return form("code", code, "client_id", GosuSDKConstant.client_id,
                "redirect_uri", "http://redirect.example/");
    }

    public static String getCardTelcoParam(String gameId) {
        return form("game_id", gameId);
    }

    public static String getWalletRechargeCardParam(String username, String type, String serial, String pin) {
        return form("username", username, "type", type, "serial", serial, "pin", pin);
    }

    public static String getWalletRechargeATMParam(String username, String type, String amount) {
        // The ATM recharge is a GET query, while the card recharge above is a POST body.
        return "?" + form("username", username, "type", type, "amount", amount);
    }

    public static String getTrackingInstallUserParameter(Context context) {
        return form("package", context.getPackageName(), "client_id", GosuSDKConstant.client_id,
                "device_id", getDeviceId(context));
    }

    public static String getTrackingAppOpenParameter(Context context, String serverId, String characterId, String characterName) {
        // The app-open event also carries the character fields and the stored token, each encoded
        // by form.
        return form("package", context.getPackageName(), "client_id", GosuSDKConstant.client_id,
                "device_id", getDeviceId(context), "server_id", serverId, "character_id", characterId,
                "character_name", characterName, "access_token", getAccessToken(context));
    }

    public static String getTrackingAllowNotiParameter(Context context) {
        return form("package", context.getPackageName(), "client_id", GosuSDKConstant.client_id,
                "device_id", getDeviceId(context));
    }

    /**
     * SOAP 1.1 envelope for the gift-code call.
     */
    public static String getGiftCodeparam(Context context) {
        // The token and game id are XML-escaped, so characters such as & or < in them cannot break
        // the envelope.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><GetCode>"
                + "<access_token>" + TextUtils.htmlEncode(getAccessToken(context)) + "</access_token>"
                + "<game_id>" + TextUtils.htmlEncode(GosuSDKConstant.game_id) + "</game_id>"
                + "</GetCode></soap:Body></soap:Envelope>";
    }
    // endregion
}
