/*
 * Stand-in for Play services' GoogleSignInOptions (not served): the scopes and account a sign-in
 * asks for. The two games scopes may not be asked for together.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Map;

public class GoogleSignInOptions {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public final ArrayList<Scope> scopes;
    public final Account account;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
            boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
            String hostedDomain, Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions, String logSessionId) {
        // Only the scopes and account are kept; the real class also keeps the token, client,
        // domain and extension settings.
        this.scopes = scopes;
        this.account = account;
    }
}
