// Stand-in for the Facebook SDK's login button (com.facebook.login.widget.LoginButton): a click
// signs in the account that the system property "standin.facebook.account" names ("id|name|email"),
// makes its token current and calls onSuccess on the main thread; when the property is unset or
// empty the login is cancelled (onCancel).
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    public static final String ACCOUNT_PROPERTY = "standin.facebook.account";
    private static final String TAG = "LoginButton";

    private List<String> permissions = new ArrayList<>();
    private String authType;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    /**
     * The callback manager is ignored in this stub, and the callback is answered directly after a
     * click.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        final String account = System.getProperty(ACCOUNT_PROPERTY, "");
        Log.d(TAG, "login asks for " + permissions + " (auth type " + authType + ")");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account.isEmpty()) {
                Log.d(TAG, "no account named by " + ACCOUNT_PROPERTY + ", login cancelled");
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            String[] parts = account.split("\\|", -1);
            // Every requested permission is granted as asked, with no user choice.
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), parts[0],
                    parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", permissions);
            AccessToken.setCurrentAccessToken(token);
            Log.d(TAG, "signed in " + token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        });
        return true;
    }
}
