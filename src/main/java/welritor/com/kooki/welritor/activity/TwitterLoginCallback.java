/*
 * Carries a Twitter login through to the app's social signup. On a successful login it asks
 * Twitter for the user's email through a new TwitterAuthClient, then verifies the account to get
 * profile data. Only inside that innermost success does it build the same slot list and JSON body
 * as the other providers and queue SignupRequest. The email and verification steps report failure
 * with a toast, but the outer login failure only prints its stack trace. The spinner shown before
 * queueing is dismissed by the signup listeners.
 */
package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.identity.ShareEmailActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class TwitterLoginCallback extends Callback<TwitterSession> {


    final LoginActivity activity;

    TwitterLoginCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void success(Result<TwitterSession> result) {

        // This is a separate client from the activity's field and is used only for the email
        // request.
        TwitterAuthClient twitterAuthClient = new TwitterAuthClient();

        TwitterSession session = result.data;
        Callback<String> twitterEmailCallback = new Callback<String>() {

            @Override
            public final void success(Result<String> emailResult) {


                // The inner steps use the SDK's active session rather than the session passed to
                // success. Its auth token supplies both the access token and the secret sent
                // below.
                final TwitterSession session = com.twitter.sdk.android.Twitter.getSessionManager().getActiveSession();

                System.out.println("twitter details: " + emailResult.data);

                // verifyCredentials(true, false) includes entities and does not skip the status.
                // The result arrives later in one of the two callbacks below.
                com.twitter.sdk.android.Twitter.getApiClient(session).getAccountService().verifyCredentials(true, false).enqueue(new Callback<User>() {

                    @Override
                    public final void success(Result<User> userResult) {

                        TwitterAuthToken authToken = session.getAuthToken();

                        final String token = authToken.token;
                        final String secret = authToken.secret;

                        User users = userResult.data;

                        final String id = "" + session.getId();
                        final String photoUrl = users.profileImageUrl;
                        // Slot 6 becomes firstName, so the body's firstName is this profile email
                        // address, while lastName is sent as "NA".
                        final String email = users.email;
                        WelriTor.logDebug(activity.logTag, "complete data :" + users.toString());

                        String emailInput = emailResult.data;

                        // Same slot order as the Google list. Slot 5 is the email typed in the
                        // share-email screen, slots 6 and 7 both hold the profile email, and slot
                        // 3 is the secret. Slot 10 is the token, which becomes
                        // providerData.accessToken.
                        List<String> data = new ArrayList<>();

                        data.add("NA");//uid
                        data.add("twitter");//provider
                        data.add(id);//provider id
                        data.add(secret);//provider secret key
                        // Unlike the Facebook and Google lists, the id-token slot here holds "NA"
                        // instead of an empty string.
                        data.add("NA");//provider id token

                        data.add(emailInput);//email
                        data.add(email);//first name
                        data.add(email);
                        data.add(photoUrl);//image url
                        data.add("NA");
                        data.add(token);//provider access token

                        WelriTor.logDebug(activity.logTag, Arrays.toString(data.toArray()));


                        try {
                            // The dialog is shown only after verification succeeds. A failure to
                            // show it is printed, and the request is still queued.
                            activity.progressDialog = ProgressDialog.show(activity, "Please wait", "Loading please wait..", true);
                            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            activity.progressDialog.setCancelable(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A null messaging token leaves fcmToken out of the body, since put with a
                        // null value drops the key.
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

                            WelriTor.logDebug(activity.logTag, socialJsonObject.toString());
                            jsonObject.put("providerData", socialJsonObject);

                            jsonObject.put("email", data.get(5));
                            jsonObject.put("firstName", data.get(6));
                            jsonObject.put("lastName", "NA");
                            jsonObject.put("profileImageURL", data.get(8));

                            jsonObject.put("fcmToken", token1);
                            WelriTor.logDebug(activity.logTag, "final data to send:" + jsonObject.toString());

                            String url = WelriTor.apiBaseUrl + "/api/auth/users/android/social/signup";


                            SignupRequest signupRequest = new SignupRequest(activity, url, jsonObject, new SignupSuccessListener(activity, jsonObject), new SignupErrorListener(activity)
                            );

                            // Adding request to request queue
                            WelriTor.getInstance().addToRequestQueue(signupRequest, "json_obj_req");


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public final void failure(com.twitter.sdk.android.core.TwitterException exception) {
                        // Verification failed, so nothing is sent and no dialog was shown.
                        Toast.makeText(activity.getApplicationContext(), "Please provide email to_timestamp continue", Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public final void failure(com.twitter.sdk.android.core.TwitterException e) {
                // The email step failed; the user stays on the login screen and no signup request
                // is made.
                WelriTor.logDebug("error twitter", e.toString());
                Toast.makeText(activity.getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();

            }
        };


        // Starts the email request. Everything after this happens in the callbacks above.
        twitterAuthClient.requestEmail(session, twitterEmailCallback);


    }

    @Override
    public final void failure(com.twitter.sdk.android.core.TwitterException exception) {
        // A failed Twitter login is only printed, and the user sees no message.
        exception.printStackTrace();
    }


}
