// Stand-in for Twitter Kit's TwitterAuthClient: authorizes on OAuthActivity, asks the email on ShareEmailActivity.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static Context context;
    private Callback<TwitterSession> pendingCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        context = activity.getApplicationContext();
        pendingCallback = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), 140);
    }

    /**
     * In this stub, requestCode is ignored, while Twitter Kit's client handles only its own
     * request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pendingCallback;
        if (callback == null) {
            Log.e("Twitter", "Authorize not in progress");
            return;
        }
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")),
                    data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
            Twitter.getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }

    public void requestEmail(TwitterSession session, final Callback<String> callback) {
        // This needs the context that authorize stored, while Twitter Kit's requestEmail does not
        // depend on an earlier authorize.
        context.startActivity(new Intent(context, ShareEmailActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("session_id", session.getId())
                .putExtra("result_receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.success(new Result<>(resultData.getString("email")));
                        } else {
                            callback.failure(new TwitterException(resultData.getString("msg")));
                        }
                    }
                }));
    }
}
