// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService):
// the service an app extends to receive pushes and token refreshes.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessagingService";

    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "push from " + message.getFrom() + " not handled");
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token not handled");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
