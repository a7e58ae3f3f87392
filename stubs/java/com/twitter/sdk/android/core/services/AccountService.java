// Stand-in for Twitter Kit's AccountService: verifyCredentials answers from the session's account.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.ShareEmailActivity;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.mock.Calls;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
        String screenName = session.getUserName();
        // Answered locally: the image URL is built from the screen name, and the email is whatever
        // ShareEmailActivity stored, or null. Twitter Kit asks the server instead.
        return Calls.response(new User("https://twitter.com/" + screenName + "/profile_image?size=normal",
                ShareEmailActivity.sharedEmail(session.getId())));
    }
}
