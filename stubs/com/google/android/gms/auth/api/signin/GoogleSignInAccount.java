/* Stand-in for Play services' GoogleSignInAccount (not served): d the e-mail, j the granted scopes. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    public final String d;
    public final Set<Scope> j;

    public GoogleSignInAccount(String email, Collection<Scope> scopes) {
        this.d = email;
        this.j = new HashSet<>(scopes);
    }
}
