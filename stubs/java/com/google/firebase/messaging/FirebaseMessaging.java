// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): one
// registration token per process, and the set of subscribed topics in FirebaseMessaging.topics.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    /** The topics this app is subscribed to. */
    public static final Set<String> topics = Collections.synchronizedSet(new TreeSet<String>());

    private static final String TAG = "FirebaseMessaging";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9\\-_.~%]+");
    private static FirebaseMessaging instance;

    /**
     * A new random token in each process; Firebase keeps one token across restarts.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Done before it is returned, with no network call, unlike Firebase.
     */
    public Task<String> getToken() {
        return CompletedTask.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (!isTopicName(topic)) {
            return CompletedTask.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.add(topic);
        Log.d(TAG, "subscribed to " + topic);
        return CompletedTask.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (!isTopicName(topic)) {
            return CompletedTask.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.remove(topic);
        Log.d(TAG, "unsubscribed from " + topic);
        return CompletedTask.forResult(null);
    }

    private static boolean isTopicName(String topic) {
        return topic != null && TOPIC_NAME.matcher(topic).matches();
    }
}
