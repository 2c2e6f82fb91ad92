/*
 * Forwards login, checkout, purchase and custom events to the Airbridge SDK through one lazily
 * created shared instance. init must run first: it builds the SDK config from the app name and
 * token and stores the Activity. The String overload of logEvent refuses to send while that
 * Activity is null. Checkout and purchase both turn the price text into a single Product inside
 * SemanticAttributes. Each tracking method wraps its work in try/catch, so SDK failures are not
 * thrown on to the caller.
 */
package com.dalrolia.gstracking;

import android.app.Activity;
import android.util.Log;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.AirbridgeConfig;
import co.ab180.airbridge.event.StandardEventCategory;
import co.ab180.airbridge.event.model.Product;
import co.ab180.airbridge.event.model.SemanticAttributes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class GAirbridgeManager {
    /**
     * Set by init; the String logEvent uses it only to check that init has run.
     */
    Activity mActivity;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile GAirbridgeManager instance = null;

    /**
     * Double-checked locking: the unlocked first check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static GAirbridgeManager getInstance() {
        if (instance == null) {
            synchronized (GAirbridgeManager.class) {
                if (instance == null)
                    instance = new GAirbridgeManager();
            }
        }

        return instance;
    }

    public void init(Activity activity, String airAppName, String airAppToken){
        mActivity = activity;

        try {
            // Sessions time out after 300 seconds of inactivity and SDK logging is at debug level;
            // any failure here, including a null activity, is swallowed and leaves the SDK
            // uninitialised.
            AirbridgeConfig airbridgeConfig = new AirbridgeConfig.Builder(airAppName, airAppToken)
                    .setSessionTimeoutSeconds(300)
                    .setLogLevel(Log.DEBUG)
                    .build();
            Airbridge.init(mActivity.getApplication(), airbridgeConfig);
        } catch (Exception e){}
    }

    public void trackingLogin(String customerId, String username, String email){
        try{
            // Ends the previous user's identity before the new ID, email and username alias are
            // set, so the sign-in event is attributed to the newly set user.
            Airbridge.expireUser();
            Airbridge.getCurrentUser().setId(customerId);
            Airbridge.getCurrentUser().setEmail(email);
            Airbridge.getCurrentUser().setAlias("username",username);
            Airbridge.trackEvent(StandardEventCategory.SIGN_IN);
        } catch (Exception e){}
    }

    public void trackingCheckout(String game_id, String game_name, String label, String currency, String customerId){
        try {
            Product product = new Product();

            product.setId(game_id);
            product.setName(game_name);
            product.setQuantity(1);
            product.setCurrency(currency);
            product.setPosition(0);

            try {
                // A label that is not a number, such as "abc" or null, makes parseFloat throw and
                // the price falls back to 0; "9.99" gives 9.99f.
                product.setPrice(Float.parseFloat(label));
            } catch (Exception e){
                product.setPrice(0);
            }

            Map<String, Object> customAttributes = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();

            // The game name doubles as the product list ID, and the list holds exactly this one
            // product.
            semanticAttributes.setProductListId(game_name);
            semanticAttributes.setProducts(Arrays.asList(product));

            // customerId travels as a custom attribute, not inside the semantic attributes.
            customAttributes.put("customerId", customerId);

            // Only the category, custom and semantic attributes are filled; the three middle
            // arguments are null, so no value is attached to checkout.
            Airbridge.trackEvent("checkout", null, null, null, customAttributes, semanticAttributes);
        } catch (Exception e){
        }
    }

    public void trackingPurchase(String game_id, String game_name, String label, String currency, String customerId){
        try{
            Product product = new Product();

            product.setId(game_id);
            product.setName(game_name);
            product.setQuantity(1);
            product.setCurrency(currency);
            product.setPosition(0);

            try {
                product.setPrice(Float.parseFloat(label));
            } catch (Exception e){
                product.setPrice(0);
            }

            Map<String, Object> customAttributes = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();

            semanticAttributes.setProductListId(game_name);
            semanticAttributes.setProducts(Arrays.asList(product));

            customAttributes.put("customerId", customerId);

            // The label is parsed again for the event value; on failure it stays 0, matching the
            // price fallback, so "abc" gives price 0 and total 0.
            float totalValue = 0;
            try{
                totalValue = Float.parseFloat(label);
            } catch (Exception e) {}

            semanticAttributes.setTotalValue(totalValue);
            semanticAttributes.setCurrency(currency);
            semanticAttributes.setTotalQuantity(1);


            // Unlike checkout, the parsed total is passed as the event value as well as set as the
            // semantic total.
            Airbridge.trackEvent("charged", null, null, totalValue, customAttributes, semanticAttributes);
        } catch (Exception e){
        }
    }

    public void logEvent(String eventName, JSONObject jsonObject){
        try{
            Map<String, Object> param = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();

            try{
                // Values are read with getString, so numbers and booleans arrive as text; a null
                // jsonObject or a failing key stops the copy, but the event is still sent with
                // whatever keys were copied.
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    param.put(key, jsonObject.getString(key));
                }
            } catch (Exception e){}

            // Sent with value 0 and empty semantic attributes.
            Airbridge.trackEvent(eventName, null, null, 0, param, semanticAttributes);
        } catch (Exception e){
            Log.d("Air-logEvent-error",e.getMessage());
        }
    }

    public void logEvent(String eventName, String jsonString){
        try {
            // Unlike the JSONObject overload, this one sends nothing until init has stored an
            // Activity; the thrown message is only logged.
            if (mActivity == null)
                throw new Exception("Vui lòng khởi tạo Firebase Activity");

            Map<String, Object> param = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();

            try{
                JSONObject jsonObject = new JSONObject(jsonString);
                // An empty object "{}" throws here and is treated like unparsable text: the event
                // still goes out, with no parameters.
                if(jsonObject.length() < 1)
                    throw new Exception("Empty");
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    param.put(key, jsonObject.getString(key));
                }
            } catch (Exception e){}

            Airbridge.trackEvent(eventName, null, null, 0, param, semanticAttributes);
        } catch (Exception e){
            Log.d("Air-errorEvent",e.getMessage());
        }
    }

    public void registerPushToken(String fcmToken){
        try {
            // Called both by the messaging service on token refresh and by the facade after init
            // fetches a token; the debug log is reached only if registration did not throw.
            Airbridge.registerPushToken(fcmToken);
            Log.d("AB FCM", "Airbridge register FCM uninstall");
        }catch (Exception e){}
    }
}
