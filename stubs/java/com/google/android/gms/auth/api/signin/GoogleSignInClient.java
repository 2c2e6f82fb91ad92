// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient): makes
// the sign-in intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the intent that getSignInIntent returns. */
    public static final String SIGN_IN_ACTION = "standin.google.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION).putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        Log.d("GoogleSignIn", "signed out");
        return CompletedTask.forResult(null);
    }
}
