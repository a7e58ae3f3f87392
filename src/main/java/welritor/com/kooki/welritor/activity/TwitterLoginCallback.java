package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.a.r;
import com.twitter.sdk.android.core.c_2;
import com.twitter.sdk.android.core.i;
import com.twitter.sdk.android.core.identity.ShareEmailActivity;
import com.twitter.sdk.android.core.identity.j;
import com.twitter.sdk.android.core.internal.scribe.l;
import com.twitter.sdk.android.core.p;
import com.twitter.sdk.android.core.u;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of Twitter sign-in. A session opens ShareEmailActivity to ask for an email. That
 * answer triggers verifyCredentials, and only its reply builds and queues the signup body.
 */
final class TwitterLoginCallback extends c_2<u> {


    final LoginActivity activity;

    TwitterLoginCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void a(i<u> result) {

        j twitterAuthClient2 = new j();

        u session = result.a;
        c_2<String> twitterEmailCallback = new c_2<String>() {

            @Override
            public final void a(i<String> emailResult) {


                // This shadows the outer session, so the profile below is read from the session
                // returned here.
                final u session = (u) com.twitter.sdk.android.a_2.e().a();

                System.out.println("twitter details: " + emailResult.a);

                com.twitter.sdk.android.a_2.a(session).a().verifyCredentials(true, false).a(new c_2<r>() {

                    @Override
                    public final void a(i<r> userResult) {

                        p twitterProfileData = (p) session.a_5;

                        final String screenName = twitterProfileData.b;
                        final String secret = twitterProfileData.c;

                        r users = userResult.a;

                        final String id = "" + session.b;
                        final String photoUrl = users.c;
                        final String email = users.e;
                        WelriTor.logDebug(activity.logTag, "complete data :" + users.toString());

                        String emailInput = emailResult.a;

                        FirebaseInstanceId.a();

                        // Same slot order as the Google list. Slot 5 is the email typed in the
                        // share-email screen, slots 6 and 7 both hold the profile email, and slot
                        // 3 is the secret. Slot 10 is the screen name, which becomes
                        // providerData.accessToken.
                        List<String> data = new ArrayList<>();

                        data.add("NA");//uid
                        data.add("twitter");//provider
                        data.add(id);//provider id
                        data.add(secret);//provider secret key
                        data.add("NA");//provider id token

                        data.add(emailInput);//email
                        data.add(email);//first name
                        data.add(email);
                        data.add(photoUrl);//image url
                        data.add("NA");
                        data.add(screenName);//provider access token

                        WelriTor.logDebug(activity.logTag, Arrays.toString(data.toArray()));


                        try {
                            // Shown only after both Twitter replies, just before the request is
                            // queued.
                            activity.progressDialog = ProgressDialog.show(activity, "Please wait", "Loading please wait..", true);
                            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            activity.progressDialog.setCancelable(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String token1 = FirebaseInstanceId.a().b();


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
                            WelriTor.logDebug(activity.logTag, "final data to_timestamp send:" + jsonObject.toString());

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
                    public final void a(com.twitter.sdk.android.core.r exception) {
                        // A failed credential check shows this toast and sends nothing.
                        Toast.makeText(activity.getApplicationContext(), "Please provide email to_timestamp continue", Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public final void a(com.twitter.sdk.android.core.r e) {
                WelriTor.logDebug("error twitter", e.toString());
                Toast.makeText(activity.getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();

            }
        };


        // Checked before anything starts: a null session throws instead of opening the email
        // screen.
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null.");
        }

        com.twitter.sdk.android.core.internal.scribe.a_2 eventLogger = l.a;

        if (eventLogger != null) {


            com.twitter.sdk.android.core.internal.scribe.c_2.a_2 builder = new com.twitter.sdk.android.core.internal.scribe.c_2.a_2();
            builder.a = "android";
            builder.b = "shareemail";
            builder.c = "";
            builder.d = "";
            builder.e = "";
            builder.f = "impression";

            eventLogger.a(builder.a());
        }

        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an Activity.
        // The result receiver routes the email screen's answer to twitterEmailCallback.
        twitterAuthClient2.c.startActivity(new Intent(twitterAuthClient2.c, ShareEmailActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("session_id", session.b)
                .putExtra("result_receiver", new com.twitter.sdk.android.core.identity.i(twitterEmailCallback)));


    }

    @Override
    public final void a(com.twitter.sdk.android.core.r exception) {
        // Authorization failure only prints the trace; no message is shown.
        exception.printStackTrace();
    }


}
