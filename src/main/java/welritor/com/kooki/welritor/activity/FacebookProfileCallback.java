/*
 * Turns a Facebook Graph profile reply into the social-signup request body and queues it. The
 * values are first placed in an eleven-slot list, in the same slot order as the Google and Twitter
 * paths, and then copied into a JSON object. A spinner is shown on the shared activity before
 * queueing, and SignupSuccessListener or SignupErrorListener dismisses it. A missing name or email
 * aborts the whole step with a permissions toast, before any dialog appears.
 */
package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    final FacebookLoginCallback loginCallback;
    final LoginResult loginResult;

    FacebookProfileCallback(FacebookLoginCallback fbLoginCallback, LoginResult loginResult) {
        this.loginCallback = fbLoginCallback;
        this.loginResult = loginResult;
    }


    @Override
    public final void onCompleted(JSONObject object, com.facebook.GraphResponse response) {

        try {

            WelriTor.logDebug(loginCallback.activity.logTag, "fb login results:" + object.toString());

            // The token string comes from the login result and ends up in slot 10.
            String access_token = loginResult.getAccessToken().getToken();

            // getString throws JSONException when a field is absent, for example when the user
            // declined the email permission. The outer catch then shows the permissions toast and
            // nothing is sent.
            String personName = object.getString("name");
            String email = object.getString("email");
            // optString gives an empty string when there is no id, so the picture URL below would
            // then have nothing between its slashes.
            String personId = object.optString("id");


            // Both sizes are pixels from dpToPx. With an xdpi of 320 they come to 460 by 400, and
            // these go into the width and height query parameters.
            int width = loginCallback.activity.dpToPx(230);
            int height = loginCallback.activity.dpToPx(200);
            String image_url = "https://graph.facebook.com/" + personId + "/picture?type=large&redirect=true&width=" + width + "&height=" + height;

            List<String> data = new ArrayList<>();

            data.add("NA");//uid
            data.add("facebook");//provider
            data.add(personId);//provider id
            data.add("NA");//provider secret key
            data.add("");//provider id token

            data.add(email);//email
            data.add(personName);//first name
            // Slot 7 repeats the name, but only slot 6 reaches the request; lastName is always
            // sent as "NA".
            data.add(personName);
            data.add(image_url);//image url
            data.add("NA");
            data.add(access_token);//facebook access token

            WelriTor.logDebug(loginCallback.activity.logTag, Arrays.toString(data.toArray()));


            try {
                // The dialog is shown before the request is queued so the listeners have one to
                // dismiss. A failure to show it is only printed, and the request still goes out.
                loginCallback.activity.progressDialog = ProgressDialog.show(loginCallback.activity, "Please wait", "Loading please wait..", true);
                loginCallback.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loginCallback.activity.progressDialog.setCancelable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This can be null while no messaging token exists yet. org.json's put drops a key
            // whose value is null, so fcmToken is then left out of the body.
            String token1 = FirebaseInstanceId.getInstance().getToken();


            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("uid", data.get(0));
                jsonObject.put("provider", data.get(1));

                JSONObject socialJsonObject = new JSONObject();

                socialJsonObject.put("id", data.get(2));
                socialJsonObject.put("accessToken", data.get(10));
                socialJsonObject.put("secret", data.get(3));
                socialJsonObject.put("idToken", data.get(4));

                WelriTor.logDebug(loginCallback.activity.logTag, socialJsonObject.toString());
                jsonObject.put("providerData", socialJsonObject);

                jsonObject.put("email", data.get(5));
                jsonObject.put("firstName", data.get(6));
                jsonObject.put("lastName", "NA");
                jsonObject.put("profileImageURL", data.get(8));

                jsonObject.put("fcmToken", token1);
                WelriTor.logDebug(loginCallback.activity.logTag, "final data to send:" + jsonObject.toString());

                String url = WelriTor.apiBaseUrl + "/api/auth/users/android/social/signup";


                SignupRequest signupRequest = new SignupRequest(loginCallback.activity, url, jsonObject, new SignupSuccessListener(loginCallback.activity, jsonObject), new SignupErrorListener(loginCallback.activity)
                );

                // Adding request to request queue
                WelriTor.getInstance().addToRequestQueue(signupRequest, "json_obj_req");


            } catch (JSONException e) {
                e.printStackTrace();

            }


        } catch (JSONException e) {
            WelriTor.logDebug(loginCallback.activity.logTag, e.toString());

            Toast.makeText(loginCallback.activity.getApplicationContext(), "Allow all permission to_timestamp continue", Toast.LENGTH_LONG).show();

        }

    }

}
