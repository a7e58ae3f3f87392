/*
 * Handles the result of the Facebook login started from LoginActivity's button. On success it asks
 * the Graph API for the user's profile and passes the reply to FacebookProfileCallback. Cancel and
 * error only show a toast.
 */
package welritor.com.kooki.welritor.activity;

import android.os.Bundle;
import android.widget.Toast;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.facebook.login.LoginResult;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

final class FacebookLoginCallback implements FacebookCallback<LoginResult> {


    final LoginActivity activity;

    FacebookLoginCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onSuccess(final LoginResult loginResult) {


        // The token comes from the SDK's current global state, not from loginResult. loginResult
        // is still passed on because the profile step reads its token string from it.
        final com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();

        WelriTor.logDebug(activity.logTag, "facebook access token: " + accessToken);
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new FacebookProfileCallback(FacebookLoginCallback.this, loginResult));

        Bundle b = new Bundle();//fields for graph profile

        // These are the only profile fields requested. The picture field is asked for, but the
        // profile step builds its own image URL from the user id.
        b.putString("fields", "email,name,link,gender,picture.width(60)");
        graphRequest.setParameters(b);


        graphRequest.executeAsync();


    }


    @Override
    public final void onCancel() {
        Toast.makeText(activity.getApplicationContext(), "Please signin to_timestamp continue", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onError(FacebookException error) {

        WelriTor.logDebug(activity.logTag, "error:" + error.toString());
        Toast.makeText(activity.getApplicationContext(), "Sign in failed. Please try again or use Google signin.", Toast.LENGTH_SHORT).show();

    }


}
