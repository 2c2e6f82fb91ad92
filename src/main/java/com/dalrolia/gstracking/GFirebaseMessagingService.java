/*
 * Receives Cloud Messaging callbacks for the app. Each incoming message is logged and handed to
 * the shared Firebase manager for display. Each new or refreshed token is registered with
 * Airbridge for uninstall tracking. Both paths rely on the shared managers having been initialised
 * by the tracking facade.
 */
package com.dalrolia.gstracking;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Called for every message regardless of payload; the manager drops uninstall-tracking
        // pushes and ignores data-only ones.
        GFirebaseManager.getInstance().firebasePushNotificationMessage(remoteMessage);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when the FCM registration token is generated or refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // Refreshed tokens arrive here, while the token present at startup is fetched by the
        // facade during init.
        sendRegistrationToServer(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        GAirbridgeManager.getInstance().registerPushToken(token);
    }
}
