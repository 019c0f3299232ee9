/*
 * Stand-in for Play services' GoogleSignInClient (not served): its context and options, and its
 * sign-in mode, 1-based, which SIGN_IN_MODES maps; the stand-in signs in through its own screen,
 * mode 2.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignInClient {
    public static final int[] SIGN_IN_MODES = {1, 2, 3};

    public final Context context;
    public final GoogleSignInOptions options;

    public GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.context = activity;
        this.options = options;
    }

    public int getSignInMode() {
        return 2;
    }
}
