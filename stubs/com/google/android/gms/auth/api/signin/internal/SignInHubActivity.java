/*
 * Stand-in for the Play services sign-in screen (a sign-in service is not rebuilt): it signs in
 * the account named in the request, or "user" when none is, grants the requested scopes, keeps
 * the account in the device's sign-in store and returns RESULT_OK.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_SCOPES = "scopes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        GoogleSignIn.signIn(this, account == null ? "user" : account, getIntent().getStringArrayExtra(EXTRA_SCOPES));
        setResult(RESULT_OK);
        finish();
    }
}
