// Stand-in for Twitter Kit's User model.
package com.twitter.sdk.android.core.models;

public class User {
    public final String profileImageUrl;
    public final String email;

    public User(String profileImageUrl, String email) {
        this.profileImageUrl = profileImageUrl;
        this.email = email;
    }
}
