// Stand-in for Google Play services' GoogleSignInAccount: the account typed on the sign-in page.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        // This ID comes from a hash of the lower-cased email, while Google gives the account's own
        // ID.
        return String.valueOf(email.toLowerCase().hashCode() & 0x7fffffff);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        int space = displayName.lastIndexOf(' ');
        return space < 0 ? null : displayName.substring(space + 1);
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
