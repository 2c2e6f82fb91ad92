/*
 * Builds a text message from an action name, an action state and a JSON object of extra values.
 * The three-argument constructor keeps the given JSONObject itself, so putValue changes are
 * visible to the caller, and a null object makes every method throw.
 */
package com.dalrolia.sdk.unity;

import org.json.JSONObject;

public class SdkMessage {
    private String mActionName;
    private String mActionState;
    private JSONObject mJsonObj;

    public SdkMessage(String actionName, String actionState) {
        mActionName = actionName;
        mActionState = actionState;
        mJsonObj = new JSONObject();
    }

    public SdkMessage(String actionName, String actionState, JSONObject obj) {
        mActionName = actionName;
        mActionState = actionState;
        mJsonObj = obj;
    }

    public boolean hasKey(String key){
    	return mJsonObj.has(key);
    }
    
    public void putValue(String name, String value) {
        try {
            mJsonObj.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // For example, "Login", "OK" and {"id":"7"} give "Login:OK;OnMsg:{"id":"7"};".
        return String.format("%s:%s;", mActionName, mActionState) +
                String.format("%s:%s;", "OnMsg", mJsonObj.toString());
    }

}
