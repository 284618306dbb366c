// Stand-in for Google Play services' sign-in options: the scopes asked for. The id is always given here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new String[] {"https://www.googleapis.com/auth/games_lite"});

    public final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public static class Builder {
        private final String[] scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = options.scopes.clone();
        }

        public Builder requestId() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
