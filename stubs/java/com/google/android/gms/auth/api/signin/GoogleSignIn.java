// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): signs in the
// account whose email the system property "standin.google.account" names, and reports a cancelled
// sign-in (status 12501) when it is unset or empty. No session is saved between sign-ins.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACCOUNT_PROPERTY = "standin.google.account";
    private static final String TAG = "GoogleSignIn";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The stand-in keeps no saved session, so every sign-in goes through the sign-in intent.
        return null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = System.getProperty(ACCOUNT_PROPERTY, "");
        if (email.isEmpty()) {
            Log.d(TAG, "no account named by " + ACCOUNT_PROPERTY + ", sign-in cancelled");
            return CompletedTask.forException(new ApiException(12501, "Sign-in cancelled"));
        }
        Log.d(TAG, "signed in " + email);
        return CompletedTask.forResult(new GoogleSignInAccount(email));
    }
}
