/*
 * Stand-in for Play services' sign-in intent helper (not served): a(context, options) gives the
 * intent of the stand-in sign-in screen; a.a(String) logs.
 */
package g.k.a.b.b.a.h.b;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;

public final class f {
    public static final Logger a = new Logger();

    public static Intent a(Context context, GoogleSignInOptions options) {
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
        public void a(String message) {
            android.util.Log.d("GoogleSignInCommon", message);
        }
    }
}
