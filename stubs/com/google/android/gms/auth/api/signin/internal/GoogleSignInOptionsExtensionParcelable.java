/* Stand-in for Play services' sign-in option extension (not served); none are used. */
package com.google.android.gms.auth.api.signin.internal;

public class GoogleSignInOptionsExtensionParcelable {
}
