// Stand-in for Twitter Kit's Twitter: the session of the account signed in on OAuthActivity.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    /**
     * The session is kept in memory only, so the active session is lost when the process ends,
     * while Twitter Kit persists it.
     */
    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
