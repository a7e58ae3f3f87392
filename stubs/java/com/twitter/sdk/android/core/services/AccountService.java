// Stand-in for Twitter Kit's AccountService: verifyCredentials answers from the session's account.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.ShareEmailActivity;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
        return new Call<User>() {
            @Override
            public void enqueue(final Callback<User> callback) {
                final Call<User> call = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (session == null) {
                            callback.onFailure(call, new IllegalStateException("Not logged in"));
                            return;
                        }
                        String screenName = session.getUserName();
                        callback.onResponse(call, Response.success(new User(session.getId(), screenName,
                                "https://twitter.com/" + screenName + "/profile_image?size=normal",
                                ShareEmailActivity.sharedEmail(session.getId()))));
                    }
                });
            }
        };
    }
}
