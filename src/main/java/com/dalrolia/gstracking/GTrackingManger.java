/*
 * Facade that fans each tracking call out to the Airbridge, AppsFlyer and Firebase managers, in
 * that order, through one lazily created shared instance. init must be called with the host
 * Activity first: it initialises all three with keys from the SDK constants and then fetches the
 * current push token for Airbridge. Named game events are built as JSON objects from the constants
 * holding the signed-in user. Level, VIP and action events become names such as "level_5" that
 * carry only the customer id.
 */
package com.dalrolia.gstracking;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.utils.GosuSDKConstant;

import org.json.JSONObject;

public class GTrackingManger {
    /**
     * Stored by init and read by getAdvertisingId.
     */
    Activity mActivity;

    public static GTrackingManger getInstance() {
        if (instance == null) {
            synchronized (GTrackingManger.class) {
                if (instance == null)
                    instance = new GTrackingManger();
            }
        }

        return instance;
    }

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile GTrackingManger instance = null;

    private Bundle getMeta(Activity activity){
        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        int flags = PackageManager.GET_META_DATA;
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
        return ai.metaData;
    }

    public void init(Activity activity){
        mActivity = activity;

        Log.d("airAppName", GosuSDKConstant.airAppName);
        Log.d("airAppToken", GosuSDKConstant.airAppToken);
        Log.d("AppsflyerDevKey", GosuSDKConstant.af_dev_key);

        // Init airbridge
        GAirbridgeManager.getInstance().init(mActivity, GosuSDKConstant.airAppName, GosuSDKConstant.airAppToken);

        // Init appsflyer
        GAppsflyerManager.getInstance().init(mActivity, GosuSDKConstant.af_dev_key);

        // Init firebase
        GFirebaseManager.getInstance().init(mActivity);

        // Airbridge is initialised before this call, so the token registration in the callback
        // targets a configured SDK.
        fetchFcmPushTokenBefore();
    }

    public void fetchFcmPushTokenBefore(){
        // Only success is handled; a failed fetch leaves Airbridge without a token until the
        // messaging service reports a new one.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        GAirbridgeManager.getInstance().registerPushToken(token);
                    }
                });
    }

    public void trackingShowSignInSDK(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", GosuSDKConstant.client_id);
            // Sent with the client id under the event name verify_install.
            trackingEvent("verify_install", jsonObject);
        } catch (Exception e){}
    }

    public void trackingSignIn(String customerId, String username, String email){
        try {
            // The three trackers run one after another on the caller's thread; the outer catch
            // covers only what escapes a manager.
            GAirbridgeManager.getInstance().trackingLogin(customerId,username,email);
            GAppsflyerManager.getInstance().trackingLogin(customerId,username,email);
            GFirebaseManager.getInstance().trackingLogin(customerId,username,email);
        }catch (Exception e){}
    }

    public void checkout(String game_id, String game_name, String label, String currency, String customerId) {
        try {
            GAirbridgeManager.getInstance().trackingCheckout(game_id, game_name, label,currency,customerId);
            GAppsflyerManager.getInstance().trackingCheckout(game_id, game_name, label,currency,customerId);
            GFirebaseManager.getInstance().trackingCheckout(game_id, game_name, label,currency,customerId);
        } catch (Exception e){}
    }

    // The second argument is not forwarded to the trackers
    public void purchase(String game_id, String unusedArg, String game_name, String label, String currency, String customerId) {
        try {
            GAirbridgeManager.getInstance().trackingPurchase(game_id, game_name, label,currency,customerId);
            GAppsflyerManager.getInstance().trackingPurchase(game_id, game_name, label,currency,customerId);
            GFirebaseManager.getInstance().trackingPurchase(game_id, game_name, label,currency,customerId);
        } catch (Exception e){}
    }

    public void doneNRU(String server_id, String role_id,String role_name){
        try {
            JSONObject jsonObject = new JSONObject();
            // response_userid and username are read from the SDK constants at call time, so they
            // must already hold the signed-in user.
            jsonObject.put("customer_id", GosuSDKConstant.response_userid);
            jsonObject.put("server_id", server_id);
            jsonObject.put("role_id", role_id);
            jsonObject.put("role_name", role_name);

            trackingEvent("done_nru", jsonObject);
            // After the done_nru event, the role details also go to the SDK's own app-open
            // tracking; if building the JSON throws, neither call happens.
            Gosu.getSharedInstance().gosuTrackingAppOpen(server_id,role_id,role_name);
        } catch (Exception e){}
    }

    public void verifyLogin(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", GosuSDKConstant.response_userid);
            jsonObject.put("username", GosuSDKConstant.username);
            trackingEvent("verify_login", jsonObject);
        } catch (Exception e){}
    }

    public void trackingStartTrial(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", GosuSDKConstant.response_userid);
            jsonObject.put("username", GosuSDKConstant.username);
            jsonObject.put("game_id", GosuSDKConstant.game_id);
            trackingEvent("start_trial", jsonObject);
        } catch (Exception e){}
    }

    public void trackingTutorialCompleted(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", GosuSDKConstant.response_userid);
            jsonObject.put("username", GosuSDKConstant.username);
            jsonObject.put("game_id", GosuSDKConstant.game_id);
            trackingEvent("tutorial_completion", jsonObject);
        } catch (Exception e){}
    }

    public void level(Integer level){
        // Formatted with %d, so level(5) sends "level_5" and a null Integer sends "level_null".
        trackingEvent(String.format("level_%d", level));
    }

    public void vip(Integer level){
        // vip(3) sends "vip_3".
        trackingEvent(String.format("vip_%d", level));
    }

    public void purchase(String action){
        // Unrelated to the six-argument purchase: purchase("open") sends the event "app_open" with
        // only the customer id.
        trackingEvent(String.format("app_%s", action));
    }

    public void trackingEvent(String eventName){
        try {
            // Every name-only event carries just customer_id from the constants.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", GosuSDKConstant.response_userid);
            trackingEvent(eventName, jsonObject);
        } catch (Exception e){}
    }

    public void trackingEvent(String eventName, String jsonString){
        // Unlike the JSONObject overload, this path makes Airbridge also skip the event until init
        // has stored its Activity; Firebase checks that in both.
        GAirbridgeManager.getInstance().logEvent(eventName, jsonString);
        GAppsflyerManager.getInstance().logEvent(eventName, jsonString);
        GFirebaseManager.getInstance().logEvent(eventName, jsonString);
    }

    public void trackingEvent(String eventName, JSONObject jsonObject){
        GAirbridgeManager.getInstance().logEvent(eventName, jsonObject);
        GAppsflyerManager.getInstance().logEvent(eventName, jsonObject);
        GFirebaseManager.getInstance().logEvent(eventName, jsonObject);
    }

    public void getFcmToken(GFirebaseManager.iFcmTokenResult iFcmTokenResult){
        // The token comes back later on the callback, not as a return value.
        GFirebaseManager.getInstance().getFcmToken(iFcmTokenResult);
    }

    public String getAdvertisingId()
    {
        // getAdvertisingIdInfo blocks and throws when called on the main thread; that failure, or
        // a null mActivity before init, leaves this empty default, so call it from a background
        // thread.
        String adId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
            adId = adInfo.getId();
        } catch (Exception e) {

        }
        return adId;
    }
}
