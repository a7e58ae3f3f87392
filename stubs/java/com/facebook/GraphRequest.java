// Stand-in for the Facebook SDK's GraphRequest: /me answers the asked fields from the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Builds the answer on the device from the token's own fields and makes no network request,
     * unlike the Facebook SDK, which asks the Graph API.
     */
    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
                try {
                    me.put("id", accessToken.getUserId());
                    if (fields.contains("name")) {
                        me.put("name", accessToken.name);
                    }
                    if (fields.contains("email") && !TextUtils.isEmpty(accessToken.email)) {
                        me.put("email", accessToken.email);
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
                // The response is always empty, so callers can never see an error here.
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
