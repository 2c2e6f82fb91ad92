/*
 * Sends analytics events to Firebase Analytics, asks for the notification permission, and handles
 * Cloud Messaging tokens, topics and incoming pushes through one lazily created shared instance.
 * init must run first: it stores the Activity, gets the analytics instance and registers the
 * permission launcher. The logEvent overloads refuse to send while the Activity is null. Event
 * parameters are copied from JSON into a Bundle as strings. Incoming messages come from the
 * messaging service; Airbridge uninstall-tracking pushes are skipped, and a notification body is
 * shown as an alert dialog on the stored Activity's UI thread.
 */
package com.dalrolia.gstracking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GFirebaseManager {
    /**
     * Set by init; used for the null check in logEvent, the permission check and launcher, and as
     * the dialog's context and UI thread.
     */
    Activity mActivity;
    /**
     * Null until init runs; tracking methods that use it earlier throw inside their try and send
     * nothing.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private static volatile GFirebaseManager instance = null;
    public static GFirebaseManager getInstance() {
        if (instance == null) {
            synchronized (GFirebaseManager.class) {
                if (instance == null)
                    instance = new GFirebaseManager();
            }
        }

        return instance;
    }

    public void init(Activity activity){
        mActivity = activity;
        // cloudMessageInit must come after mActivity is set, because it casts and uses that
        // Activity.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        cloudMessageInit();
    }

    public void logEvent(String eventName, String jsonString){
        try {
            if (mActivity == null)
                throw new Exception("Vui lòng khởi tạo Firebase Activity");

            Bundle bundle = new Bundle();
            try{
                // Unparsable text stops the copy; the event is still logged with whatever keys
                // were copied, possibly none.
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Values become strings through getString, so {"level":5} is logged with level
                    // "5", not a number.
                    bundle.putString(key, jsonObject.getString(key));
                }
            } catch (Exception e){}

            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e){
            Log.d("FirebaseManager",e.getMessage());
        }
    }

    public void logEvent(String eventName, JSONObject jsonObject){
        try {
            if (mActivity == null)
                throw new Exception("Vui lòng khởi tạo Firebase Activity");

            Bundle bundle = new Bundle();
            try{
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    bundle.putString(key, jsonObject.getString(key));
                }
            } catch (Exception e){}

            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e){
            Log.d("FirebaseManager",e.getMessage());
        }
    }

    public void trackingLogin(String customerId, String username, String email) {
        try {
            // The user ID is set before the login event so the event is tied to this customer.
            mFirebaseAnalytics.setUserId(customerId);
            Bundle bundle = new Bundle();
            bundle.putString("customerId", customerId);
            bundle.putString("username", username);
            bundle.putString("email", email);
            mFirebaseAnalytics.logEvent("login", null);
        } catch (Exception e) {
        }
    }

    public void trackingCheckout(String game_id, String game_name, String label, String currency, String customerId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", game_id);
            bundle.putString("item_name", game_name);
            // The price label is passed through as text, whereas the Airbridge tracker parses it
            // into a float.
            bundle.putString("price", label);
            bundle.putString("currency", currency);
            bundle.putString("customerId", customerId);

            mFirebaseAnalytics.logEvent("checkout", bundle);
        } catch (Exception e) {
        }
    }

    public void trackingPurchase(String game_id, String game_name, String label, String currency, String customerId) {
        try {

            Bundle bundle = new Bundle();
            bundle.putString("item_id", game_id);
            bundle.putString("item_name", game_name);
            bundle.putString("price", label);
            bundle.putString("currency", currency);
            bundle.putString("customerId", customerId);

            // Same parameters as checkout; only the event name differs.
            mFirebaseAnalytics.logEvent("charged", bundle);
        } catch (Exception e) {
        }
    }

    /*========= Cloud Messaging =========*/
    public void firebasePushNotificationMessage(RemoteMessage remoteMessage)
    {
        try {
            Map<String, String> data = remoteMessage.getData();
            // Airbridge uninstall-tracking pushes are silent
            if(data.containsKey("airbridge-uninstall-tracking")){
                return ;
            }

            // Data-only messages have no notification part and show nothing; only the body is
            // forwarded, and the title is dropped.
            if(remoteMessage.getNotification() != null) {
                firebaseListener.onReceiveNotification(remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
            // The empty fallback keeps a null exception message out of the log call.
            Log.d("FirebasePushError",e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Registered in cloudMessageInit and launched by askNotificationPermission, so it must be set
     * before that call.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;
    /**
     * On API 33 and newer, requests POST_NOTIFICATIONS only when it is not yet granted and the
     * system does not advise showing a rationale.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                    // No rationale UI; the permission is not requested in this case
                } else {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    private void cloudMessageInit(){
        try{
            // The stored Activity must be an AppCompatActivity; a plain Activity makes the cast
            // throw, and like a null one that failure is swallowed, so no launcher is registered
            // and no permission is asked. registerForActivityResult also throws once the Activity
            // has started, so init has to be called early, such as in onCreate.
            AppCompatActivity activity = (AppCompatActivity) mActivity;
            if(activity == null){
                throw new Exception("NULL");
            }
            // Register the permissions callback, which handles the user's response to the
            // system permissions dialog.
            requestPermissionLauncher =
                    activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        // The permission result is not acted upon
                    });
            askNotificationPermission();
        } catch (Exception e){}
    }

    /**
     * The token arrives asynchronously on the task listener; on failure only a warning is logged
     * and the callback is never invoked, so callers must not wait on it.
     */
    public void getFcmToken(iFcmTokenResult iFcmTokenResult){
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("FirebaseManager", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                // Log and pass the token on
                Log.d("FirebaseManager", "FCM Registration token: " + token);
                iFcmTokenResult.onSuccess(token);
            }
        });
    }

    /**
     * Static and independent of init; the listener gets a fixed success message or the failed
     * task's exception message.
     */
    public static void firebaseSubscribeToTopic(String topic, OnFirebaseTopicListener onFirebaseTopicListener){
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        onFirebaseTopicListener.onSuccessful("Subscribe Topic Success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onFirebaseTopicListener.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * Mirrors the subscribe call with its own success text; it needs no init either.
     */
    public static void firebaseUnSubscribeToTopic(String topic, OnFirebaseTopicListener onFirebaseTopicListener){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        onFirebaseTopicListener.onSuccessful("UnSubscribe Topic Success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onFirebaseTopicListener.onFailed(e.getMessage());
                    }
                });
    }
    /**
     * Callback pair for topic results; one of the two is called per request.
     */
    public interface OnFirebaseTopicListener{
        void onSuccessful(String message);
        void onFailed(String message);
    }
    /**
     * Receives the FCM token from getFcmToken; called only when the fetch succeeds.
     */
    public interface iFcmTokenResult{
        void onSuccess(String fcm_token);
    }

    /*========= Listener =========*/
    gFirebaseListener firebaseListener = new gFirebaseListener() {
        @Override
        public void onReceiveNotification(String message) {
            Log.d("Firebase Notification", message);
            if (message != null) {
                // Messages arrive on the messaging service's worker thread, so the dialog is built
                // on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(message);
                            builder.setTitle("Thông báo!");
                            builder.setNegativeButton("Đóng", (dialog, which) -> dialog.cancel());
                            builder.create().show();
                        } catch (Exception e){
                            // A failed dialog is logged only when the exception has a message.
                            if(e.getMessage() != null)
                                Log.d("ERROR",e.getMessage());
                        }
                    }
                });
            }
        }
    };

    /**
     * The single callback the push handler invokes with a notification body.
     */
    public interface gFirebaseListener{
        void onReceiveNotification(String message);
    }
}
