// Stand-in for Google Play services' GoogleSignInOptions: keeps what the app asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, new ArrayList<Scope>(), null);

    private final boolean emailRequested;
    private final List<Scope> scopes;
    private final String serverClientId;

    GoogleSignInOptions(boolean emailRequested, List<Scope> scopes, String serverClientId) {
        this.emailRequested = emailRequested;
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean emailRequested;
        private final List<Scope> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            emailRequested = options.emailRequested;
            scopes = new ArrayList<>(options.scopes);
            serverClientId = options.serverClientId;
        }

        public final Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public final Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public final Builder requestServerAuthCode(String serverClientId) {
            if (this.serverClientId != null && !this.serverClientId.equals(serverClientId)) {
                throw new IllegalArgumentException("two different server client ids provided");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public final GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, scopes, serverClientId);
        }
    }
}
