/* Stand-in for Play services' fitness client options (not served): the account a client works for. */
package g.k.a.b.g;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class i {
    final GoogleSignInAccount account;

    public i(Context context, GoogleSignInAccount account) {
        this.account = account;
    }
}
