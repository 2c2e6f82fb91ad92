// Stand-in for the Airbridge SDK (co.ab180.airbridge.Airbridge): logs and records in
// Airbridge.records everything it is given (init, user expiry, events with the current user,
// push tokens).
package co.ab180.airbridge;

import android.content.Context;
import android.util.Log;

import co.ab180.airbridge.event.model.SemanticAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Airbridge {
    /** Everything given, oldest first, e.g. "trackEvent category=... action=... value=... attrs=...". */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private static AirbridgeUser currentUser = new AirbridgeUser();

    public static void init(Context context, AirbridgeConfig config) {
        record("init " + context.getPackageName() + " " + config);
    }

    public static synchronized void expireUser() {
        currentUser = new AirbridgeUser();
        record("expireUser");
    }

    public static synchronized AirbridgeUser getCurrentUser() {
        return currentUser;
    }

    public static void trackEvent(String category) {
        trackEvent(category, null, null, null, null, null);
    }

    public static void trackEvent(String category, String action, String label, Number value,
                                  Map<String, Object> customAttributes, SemanticAttributes semanticAttributes) {
        record("trackEvent category=" + category + " action=" + action + " label=" + label + " value=" + value
                + " attrs=" + customAttributes + " semantic=" + semanticAttributes + " user=" + getCurrentUser());
    }

    public static void registerPushToken(String token) {
        record("registerPushToken " + token);
    }

    private static void record(String entry) {
        records.add(entry);
        Log.d("Airbridge", entry);
    }
}
