/* Stand-in for Play services' fitness client options (not served): the account a client works for. */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class FitnessClientOptions {
    final GoogleSignInAccount account;

    public FitnessClientOptions(Context context, GoogleSignInAccount account) {
        this.account = account;
    }
}
