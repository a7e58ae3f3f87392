// Stand-in for Google Play services' GoogleSignInOptions: the sign-in page asks the same whatever is requested.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public final Builder requestEmail() {
            return this;
        }

        public final Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public final Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        /**
         * Every request is ignored, so each build gives the same options, while Play services keep
         * them for sign-in.
         */
        public final GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
