/*
 * Stand-in for Play services' GoogleSignIn and Preconditions helpers (not served), under the
 * names the callers use: J getLastSignedInAccount, Z scopes to an array, y checkNotNull,
 * w checkNotEmpty, q checkArgument, C checkState; m and i name a BLE link's disconnect reason and
 * GATT status for logs. The signed-in account is kept in the app's
 * preferences, as the device keeps it.
 */
package m.a.a.b.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class h {
    private h() {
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

    public static GoogleSignInAccount J(Context context) {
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

    public static Scope[] Z(List<Scope> scopes) {
        return scopes.toArray(new Scope[0]);
    }

    public static <T> T y(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    public static String w(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    public static void q(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static void C(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static String m(int reason) {
        switch (reason) {
            case 0:
                return "REASON_SUCCESS";
            case 2:
                return "REASON_TERMINATE_PEER_USER";
            case 3:
                return "REASON_LINK_LOSS";
            case 4:
                return "REASON_NOT_SUPPORTED";
            case 10:
                return "REASON_TIMEOUT";
            default:
                return "REASON_UNKNOWN";
        }
    }

    public static String i(int status) {
        return status == 0 ? "GATT_SUCCESS" : status == 133 ? "GATT_ERROR" : "GATT_STATUS_" + status;
    }
}
