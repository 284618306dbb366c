// Stand-in for Google Play services' signed-in account: its id and the scopes it was granted.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    final Set<String> grantedScopes;

    public GoogleSignInAccount(String id, Set<String> grantedScopes) {
        this.id = id;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }
}
