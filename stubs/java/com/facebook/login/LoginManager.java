// Stand-in for the Facebook SDK's LoginManager: logs in through FacebookActivity's page.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The permissions are ignored, and FacebookActivity always opens in place of the Facebook
     * SDK's login through the app or a web dialog.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // Success is read from the current token, not from the result Intent, and
                        // every failure ends in onCancel, never in onError.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (resultCode == Activity.RESULT_OK && accessToken != null) {
                            callback.onSuccess(new LoginResult(accessToken));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
