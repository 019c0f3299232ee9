/* Stand-in for Play services' GoogleSignInAccount (not served): the e-mail and the granted scopes. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    public final String email;
    public final Set<Scope> grantedScopes;

    public GoogleSignInAccount(String email, Collection<Scope> scopes) {
        this.email = email;
        this.grantedScopes = new HashSet<>(scopes);
    }
}
