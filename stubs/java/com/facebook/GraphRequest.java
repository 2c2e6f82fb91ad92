// Stand-in for the Facebook SDK (com.facebook.GraphRequest): answers Graph API requests from the
// signed-in account held by the AccessToken. "me" answers the requested fields of that account;
// DELETE (revoking the permissions) answers success. Without a token the answer is null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.jsonObject, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No request is sent; the answer is built locally and posted to the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = new GraphResponse(answer());
            Log.d("GraphRequest", httpMethod + " " + graphPath + " -> " + response);
            callback.onCompleted(response);
        });
    }

    /**
     * Every GET answers the signed-in account's fields whatever its graph path, and unknown fields
     * are dropped silently, while the Graph API answers that path or reports an error.
     */
    private JSONObject answer() {
        // No token gives a null object and no error, unlike the Graph API.
        if (accessToken == null) {
            return null;
        }
        try {
            if (httpMethod == HttpMethod.DELETE) {
                return new JSONObject().put("success", true);
            }
            JSONObject me = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", accessToken.userId);
                        break;
                    case "name":
                        me.put("name", accessToken.name);
                        break;
                    case "email":
                        // The email is only given when the login asked for it.
                        if (accessToken.permissions.contains("email")) {
                            me.put("email", accessToken.email);
                        }
                        break;
                    case "token_for_business":
                        me.put("token_for_business", "business-" + accessToken.userId);
                        break;
                    case "ids_for_business":
                        me.put("ids_for_business", new JSONObject().put("data",
                                new JSONArray().put(new JSONObject().put("id", accessToken.userId))));
                        break;
                }
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
