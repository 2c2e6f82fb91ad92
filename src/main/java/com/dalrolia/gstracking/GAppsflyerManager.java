/*
 * Gives the facade a lazily created shared instance with the same init, login, checkout, purchase
 * and logEvent entry points as the other trackers, so it can be called right alongside them. Every
 * method body here is empty, so each call returns without reading its arguments or keeping state.
 */
package com.dalrolia.gstracking;

import android.app.Activity;

import org.json.JSONObject;

public class GAppsflyerManager {
    Activity mActivity;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile GAppsflyerManager instance = null;
    public static GAppsflyerManager getInstance() {
        if (instance == null) {
            synchronized (GAppsflyerManager.class) {
                if (instance == null)
                    instance = new GAppsflyerManager();
            }
        }

        return instance;
    }

    public void init(Activity activity, String dev_key){

    }

    public void trackingLogin(String customerId, String username, String email) {

    }

    public void trackingCheckout(String game_id, String game_name, String label, String currency, String customerId) {

    }

    public void trackingPurchase(String game_id, String game_name, String label, String currency, String customerId) {
        
    }

    public void logEvent(String eventName, JSONObject jsonObject) {

    }

    public void logEvent(String eventName, String jsonString) {
        
    }
}
