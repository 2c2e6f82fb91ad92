/*
 * Hosts the Unity player and bridges it to the Gosu SDK: doLogin, doLogout, doPay and reportData
 * take string arguments, call into the SDK or the tracking manager, and report back through
 * callUnityFunc. Each report is a single "name;payload" string sent to the bound game object's
 * OnMsg method. Startup needs both onCreate and doBindUObj to have run, and whichever comes second
 * sends OnInitSuccess. Activity lifecycle and result callbacks are forwarded to the SDK instance
 * stored in mGosu.
 */
package com.pet.gosusdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolia.gstracking.GTrackingManger;
import com.dalrolia.sdk.DialogLoginID;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "MainActivity";
    private Gosu mGosu = null;
    private String gameObjectName = null;
    /**
     * Init handshake state: 0 means neither side has finished, 1 means onCreate ran first, and -1
     * means Unity bound first. It lives on the instance, so a recreated activity starts again at
     * 0.
     */
    private int initState = 0;
    private int initRetry = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "startGame11");
        // mGosu is assigned only after both SDK calls return, which is why the lifecycle methods
        // below check it for null.
        Gosu.getSharedInstance().initialize(this, "YOUR_APP_KEY");
        Gosu.getSharedInstance().showFloating18Plus(this);
        mGosu = Gosu.getSharedInstance();

        // Reached when doBindUObj ran first and left -1; otherwise this side marks itself done so
        // the later bind sends the event.
        if (initState == -1) {
            callUnityFunc("OnInitSuccess", "");
        } else {
            initState = 1;
        }
    }

    public void doBindUObj(String objectName) {
        gameObjectName = objectName;
        Log.e(TAG,"bind gameObjectName="+objectName);

        // Mirror of the check in onCreate: send now if onCreate already set 1, otherwise leave -1
        // for onCreate to see.
        if (initState == 1) {
            callUnityFunc("OnInitSuccess", "");
        } else {
            initState = -1;
        }
    }

    public void callUnityFunc(String funName, String payload) {
        // With no bound object the message is only logged and dropped, so calls made before
        // doBindUObj never reach Unity.
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.e("unity.support", "gameObject is null, please set gameObject first");
            return;
        }

        // A null payload sends the bare name, but an empty payload still adds the separator:
        // ("OnLoginFailed", "") becomes "OnLoginFailed;" and ("OnLoginOut", "1") becomes
        // "OnLoginOut;1".
        if (payload != null) {
            funName = funName + ";" + payload;
        }

        UnityPlayer.UnitySendMessage(gameObjectName,"OnMsg",funName);
    }

    public void doOtherCall(String msg) {

    }

    public void doLogin(String msg){
        // The result arrives later through the listener; on success Unity receives a JSON object
        // such as OnLoginSuccess;{"uid":"42","uname":"a","token":"t"}.
        mGosu.showLogin(new DialogLoginID.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String uid, String uname, String token) {
                JSONObject obj = new JSONObject();

                // If a put throws, the object sent to Unity holds only the keys added before it.
                try{
                    obj.put("uid",uid);
                    obj.put("uname",uname);
                    obj.put("token",token);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                callUnityFunc("OnLoginSuccess",obj.toString());
            }

            @Override
            public void onLoginFailed() {
                callUnityFunc("OnLoginFailed","");
            }
        });

    }

    public void doLogout(String msg){
        // Both outcomes use the same event name and differ only by payload: 1 for success and -1
        // for failure.
        mGosu.logOut(new DialogLoginID.OnLogoutListener() {
            @Override
            public void onLogoutSuccessful() {
                callUnityFunc("OnLoginOut","1");
            }

            @Override
            public void onLogoutFailed() {
                callUnityFunc("OnLoginOut","-1");
            }
        });
    }

    public void doPay(String arg) {
        try{
            // All seven keys are read as strings; a missing one throws JSONException before
            // payment_iap is called, which is only printed, so Unity gets no OnPayResult.
            JSONObject json = new JSONObject(arg);
            mGosu.payment_iap(this, GosuSDKConstant.username, json.getString("productId"), json.getString("serverId"),
                    json.getString("doid"), json.getString("orderInfo"), json.getString("amount"),json.getString("character"),json.getString("extraInfo"), new Gosu.OnPaymentIAPListener() {
                public void onPaymentBegin() {
                    mGosu.showLoadingDialog(MainActivity.this, true);
                }

                @Override
                public void onPaymentSuccessful(String productName) {
                    // The loading dialog opened in onPaymentBegin is closed first on both
                    // outcomes.
                    mGosu.showLoadingDialog(MainActivity.this, false);
                    mGosu.showConfirmDialog("Payment Success!", productName);
                    // The status word and product name are joined with no separator; product
                    // "gem100" gives the payload "successgem100".
                    callUnityFunc("OnPayResult", "success"+productName);
                }

                @Override
                public void onPaymentFailed(String productName, int error_msg, String msg) {
                    mGosu.showLoadingDialog(MainActivity.this, false);
                    mGosu.showConfirmDialog("Payment Fail!", productName + " (error_code: " + error_msg + ")");
                    callUnityFunc("OnPayResult", "faild"+productName);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportData(String arg){
        try{
            JSONObject json = new JSONObject(arg);
            // type selects the event: 0 and 1 map to dedicated tracker calls, and any other value
            // is sent as a custom event named by the event key.
            switch (json.getInt("type")) {
                case 0:
                    GTrackingManger.getInstance().trackingStartTrial();
                    break;
                case 1:// 首次到服
                    GTrackingManger.getInstance().doneNRU(json.getString("serverId"), json.getString("roleId"), json.getString("name"));
                    break;
                default:
                    // generic tracking event with role parameters
                    JSONObject loggedEvent = new JSONObject();
                    loggedEvent.put("event", json.getString("event"));
                    JSONObject eventParams = new JSONObject();
                    // JSON keys are case-sensitive, so the input must spell Af_content and
                    // af_Customer_user_id with exactly this capitalization while the output uses
                    // lower-case names; any missing key throws JSONException before trackingEvent,
                    // so nothing is tracked.
                    eventParams.put("af_description", json.getString("af_description"));
                    eventParams.put("af_content", json.getString("Af_content"));
                    eventParams.put("af_customer_user_id", json.getString("af_Customer_user_id"));
                    eventParams.put("character", json.getString("name"));
                    eventParams.put("server", json.getString("serverId"));
                    eventParams.put("roleId", json.getString("roleId"));
                    loggedEvent.put("params", eventParams);
                    // loggedEvent is only logged; the tracker receives eventParams and the event name.
                    Log.e("AppfLog", loggedEvent.toString());
                    GTrackingManger.getInstance().trackingEvent(json.getString("event"), eventParams);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // mGosu stays null if onCreate did not reach its assignment; exceptions from the SDK
            // are swallowed so they cannot escape the lifecycle callback.
            if(mGosu != null)
                mGosu.gosuSDKOnPause();
        } catch (Exception e) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(mGosu != null)
                mGosu.gosuSDKOnResume();
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy(){
        try {
            // SDK cleanup runs before the activity's own onDestroy, and a thrown exception is
            // ignored so it does not stop super.onDestroy.
            if(mGosu != null)
                mGosu.gosuSDKOnDestroy();
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the floating-view request code go only to the SDK's floating handler and
        // skip super; every other code goes to the SDK and then to the Unity activity.
        if(requestCode == GosuSDKConstant.FLOATING_RQ_CODE)
            mGosu.checkResultForFloatingView(requestCode, resultCode, data);
        else {
            mGosu.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void Exit(){

    }
}
