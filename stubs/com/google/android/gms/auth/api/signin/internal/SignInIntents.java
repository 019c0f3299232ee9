/*
 * Stand-in for Play services' sign-in intent helper (not served): signInIntent(context, options)
 * gives the intent of the stand-in sign-in screen; logger logs.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInIntents {
    public static final Logger logger = new Logger();

    public static Intent signInIntent(Context context, GoogleSignInOptions options) {
        String[] scopes = new String[options.scopes.size()];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = options.scopes.get(i).uri;
        }
        Intent intent = new Intent(context, SignInHubActivity.class).putExtra(SignInHubActivity.EXTRA_SCOPES, scopes);
        if (options.account != null) {
            intent.putExtra(SignInHubActivity.EXTRA_ACCOUNT, options.account.name);
        }
        return intent;
    }

    public static final class Logger {
        public void log(String message) {
            android.util.Log.d("GoogleSignInCommon", message);
        }
    }
}
