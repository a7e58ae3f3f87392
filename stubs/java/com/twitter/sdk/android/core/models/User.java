// Stand-in for Twitter Kit's User model.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String screenName;
    public final String profileImageUrl;
    public final String email;

    public User(long id, String screenName, String profileImageUrl, String email) {
        this.id = id;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
        this.email = email;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", screenName=" + screenName + ", email=" + email + "}";
    }
}
