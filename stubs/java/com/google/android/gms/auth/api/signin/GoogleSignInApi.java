// Stand-in for Google Play services' GoogleSignInApi: signs in through SignInHubActivity's page.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(email, data.getStringExtra(SignInHubActivity.EXTRA_NAME)), new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Clears nothing and succeeds at once.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        // Same as signOut here, while Play services also revoke the access the app was granted.
        return signOut(client);
    }
}
