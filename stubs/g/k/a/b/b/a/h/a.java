/*
 * Stand-in for Play services' GoogleSignInClient (not served): a_4 the context, d_4 the options,
 * e() the sign-in mode, 1-based; the stand-in signs in through its own screen, mode 2.
 */
package g.k.a.b.b.a.h;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class a {
    public final Context a_4;
    public final GoogleSignInOptions d_4;

    public a(Activity activity, GoogleSignInOptions options) {
        this.a_4 = activity;
        this.d_4 = options;
    }

    public int e() {
        return 2;
    }
}
