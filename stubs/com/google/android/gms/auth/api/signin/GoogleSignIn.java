/*
 * Stand-in for Play services' GoogleSignIn (not served): the signed-in account is kept in the
 * app's preferences, as the device keeps it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
    }

    /** Signs the account in with the scopes, adding them to those it already holds. */
    public static void signIn(Context context, String email, String[] scopes) {
        Set<String> granted = new HashSet<>(store(context).getStringSet("scopes", new HashSet<>()));
        if (scopes != null) {
            for (String s : scopes) {
                granted.add(s);
            }
        }
        store(context).edit().putString("email", email).putStringSet("scopes", granted).apply();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString("email", null);
        if (email == null) {
            return null;
        }
        List<Scope> scopes = new ArrayList<>();
        for (String s : store(context).getStringSet("scopes", new HashSet<>())) {
            scopes.add(new Scope(s));
        }
        return new GoogleSignInAccount(email, scopes);
    }
}
