// Stand-in for Google Play services' sign-in options: the scopes asked for, and whether the id is.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new String[] {"https://www.googleapis.com/auth/games_lite"}, false);

    public final String[] scopes;
    public final boolean idRequested;

    private GoogleSignInOptions(String[] scopes, boolean idRequested) {
        this.scopes = scopes;
        this.idRequested = idRequested;
    }

    public static class Builder {
        private final String[] scopes;
        private boolean idRequested;

        public Builder(GoogleSignInOptions options) {
            scopes = options.scopes.clone();
            idRequested = options.idRequested;
        }

        public Builder requestId() {
            idRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, idRequested);
        }
    }
}
