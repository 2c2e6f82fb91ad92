// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logs and
// records every event, user id, user property and screen it is given in FirebaseAnalytics.records.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    /**
     * Everything given, oldest first: "logEvent NAME {key=value, ...}", "setUserId ID",
     * "setUserProperty NAME=VALUE" and "setCurrentScreen SCREEN CLASS".
     */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Records any name and any number of params; Firebase drops events whose names break its
     * naming rules or length limit.
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        record("logEvent " + name + " " + values);
    }

    public void setUserId(String id) {
        record("setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        record("setUserProperty " + name + "=" + value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        record("setCurrentScreen " + screenName + " " + screenClass);
    }

    private void record(String entry) {
        records.add(entry);
        Log.d("FirebaseAnalytics", entry);
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String LOGIN = "login";
    }
}
