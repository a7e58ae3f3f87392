/*
 * Login screen that signs the user in through Facebook, Google or Twitter and registers them with
 * the app's backend. After a fixed splash delay, SplashRunnable decides whether to go straight to
 * MainActivity, show the login buttons or show a retry layout when offline. Each button starts its
 * provider's flow, and results come back through onActivityResult, which routes them by request
 * code to the Facebook callback manager, the Twitter client or the Google handling here. Every
 * provider path ends by posting the same JSON body with SignupRequest, whose listeners read and
 * write this activity's package-visible fields such as progressDialog and responseCode. Google
 * needs one extra step, TokenFetchTask, which fetches an OAuth token off the main thread before
 * the body is built.
 */
package welritor.com.kooki.welritor.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.WelriTor;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * LayOuts
     */
    LinearLayout loginLayout;
    /**
     * Shown instead of loginLayout while offline. SplashRunnable and RetryClickListener switch
     * between the two by changing visibility.
     */
    LinearLayout checkConnectionLayout;

    /**
     * Button Login Initializers
     */
    ImageView facebookLoginButton;
    ImageView googleLoginButton;
    ImageView twitterLoginButton;

    /**
     * common
     */
    Boolean loggedIn = false;
    /**
     * This must be the com.facebook.internal.CallbackManagerImpl made in onCreate, because the Facebook click
     * handler throws for any other type.
     */
    com.facebook.CallbackManager callbackManager;
    /**
     * Created once in onCreate. The same client that starts authorization must also receive the
     * result in onActivityResult, so both use this field.
     */
    TwitterAuthClient twitterAuthClient;
    /**
     * Auto-managed by the activity, so it is connected only while the activity is started.
     * clearSocialSessions and SignupErrorListener check isConnected before using it.
     */
    GoogleApiClient googleApiClient;
    /**
     * Shared spinner. The provider callbacks show it before queueing the signup request, and the
     * signup listeners and lifecycle methods dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the last result of isNetworkAvailable. Because it is a field, an exception inside that
     * check returns the previous value instead of false.
     */
    boolean connected;
    String logTag = "LoginActivity";
    /**
     * HTTP status of the latest signup reply. SignupRequest writes it for successful replies and
     * SignupErrorListener for error replies; SignupSuccessListener reads it.
     */
    int responseCode;
    /**
     * Milliseconds between onCreate and the run of SplashRunnable.
     */
    int splashDelay = 2000;


    /**
     * dpToPx convert dp to pixels with xdpi/160 for fb graph pic call
     *
     * @param dp
     * @return dp converted to pixel
     */
    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // xdpi is the physical pixel density across the screen and DENSITY_DEFAULT is 160. So 230
        // dp on a screen with an xdpi of 320 gives round(230 * 2.0) = 460 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * isNetworkAvailable method
     *
     * @return true or false of internet availability
     */

    public final Boolean isNetworkAvailable() {


        ConnectivityManager cm =
                (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // below turns that into false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        try {
            connected = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connected;
    }


    /**
     * Ends at most one provider session per call, checked in this order: Facebook when it has a
     * current token, otherwise Google when its client is connected, otherwise it only writes the
     * Twitter log line. Google's sign-out finishes asynchronously and reports through the
     * callback.
     */
    public final void clearSocialSessions() {

        if (com.facebook.AccessToken.getCurrentAccessToken() != null) {//remove session facebook

            LoginManager.getInstance().logOut();
            // Re-reads the token after logOut; the log line is written only if the token is now
            // gone.
            if (com.facebook.AccessToken.getCurrentAccessToken() == null) {

                WelriTor.logDebug(logTag, "removed login session of facebook");
            }

        } else {

            if (googleApiClient != null && googleApiClient.isConnected()) {//remove session of google

                com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {


                    @Override
                    public final void onResult(Status result) {

                        if (result.isSuccess()) {
                            WelriTor.logDebug(logTag, "removed login session of google");
                        } else {
                            WelriTor.logDebug(logTag, "unable to removed login session of google");
                        }

                    }


                });


            } else {
                //remove of twitter session
                WelriTor.logDebug(logTag, "removed login session of twitter");
            }


        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        WelriTor.logDebug(logTag, "called onActivityResult");

        // Facebook results are recognised by the SDK's login request code and handed to
        // callbackManager, which invokes the FacebookLoginCallback registered at click time. An
        // exception there ends in a toast.
        if (requestCode == com.facebook.internal.CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            // facebook
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
                WelriTor.logDebug(logTag, "called onActivityResult fb");

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Unable to_timestamp sign in", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 140) {
            //twitter

            twitterAuthClient.onActivityResult(requestCode, resultCode, data);

            WelriTor.logDebug(logTag, "called onActivityResult twitter");


        } else if (requestCode == 9001) {//google google sign in response

            // Request code 9001 matches the Google button's startActivityForResult. With null data
            // nothing happens, and an unsuccessful status is only logged.
            if (data != null) {

                try {
                    GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                    int code = result.getStatus().getStatusCode();
                    WelriTor.logDebug(logTag, "status from signin g :" + code);
                    WelriTor.logDebug(logTag, "handleSignInResult:" + result.getStatus().isSuccess());
                    if (result.getStatus().isSuccess()) {
                        try {

                            GoogleSignInAccount acct = result.getSignInAccount();

                            assert acct != null;

                            String personName = acct.getDisplayName();
                            String personName2 = acct.getFamilyName();
                            String email = acct.getEmail();
                            Uri personPhoto = acct.getPhotoUrl();
                            String personPhotoStr = personPhoto != null ? personPhoto.toString() : "NA";
                            String personId = acct.getId();

                            // Ten slots, 0 to 9, in the order the signup body reads them.
                            // TokenFetchTask appends the OAuth token as slot 10, which becomes
                            // providerData.accessToken, and slot 5, the email, names the account
                            // the token is fetched for.
                            List<String> data1 = new ArrayList<>();

                            data1.add("NA");//uid
                            data1.add("google");//provider
                            data1.add(personId);//provider id
                            data1.add("NA");//provider secret key
                            data1.add("");//provider id token

                            data1.add(email);//email
                            data1.add(personName);//first name
                            data1.add(personName2);
                            data1.add(personPhotoStr);//image url
                            data1.add("NA");

                            //access token fetcher


                            new TokenFetchTask().execute(data1);

                            WelriTor.logDebug(logTag, Arrays.toString(data1.toArray()));


                        } catch (Exception e) {

                            Log.e(logTag, "error while handling google result:" + e.toString());
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Unable to_timestamp sign in, Please choose or add another google account", Toast.LENGTH_LONG).show();
                }
            }


        } else {
            // Any request code other than the three above ends here and shows the account prompt.
            Toast.makeText(getApplicationContext(), "Please choose account", Toast.LENGTH_SHORT).show();
            WelriTor.logDebug(logTag, "please choose account");
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must exist before any button can be clicked, because the Facebook handler registers its
        // callback on this manager and onActivityResult forwards results to it.
        callbackManager = new com.facebook.internal.CallbackManagerImpl();

        setContentView(R.layout.activity_login);

        // Posted to the main thread's queue. When it runs two seconds later, the layout fields
        // assigned below are already set, which SplashRunnable relies on.
        new Handler().postDelayed(new SplashRunnable(this), splashDelay);

        loginLayout = findViewById(R.id.login_linear_layout);

        twitterAuthClient = new TwitterAuthClient();

        checkConnectionLayout = findViewById(R.id.check_connection_login);

        com.facebook.appevents.AppEventsLogger.activateApp(getApplication());

        // The translucent status flag exists only from API 19 (KITKAT), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//system color
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        ///////////////  INITIALIZE  ///////////



        facebookLoginButton = findViewById(R.id.facebook_login_button);

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (isNetworkAvailable()) {

                    WelriTor.logDebug(logTag, "login with facebook called");

                    LoginActivity activity = LoginActivity.this;
                    LoginManager loginManager = LoginManager.getInstance();
                    Collection<String> permissions = Arrays.asList("public_profile", "email");

                    loginManager.logInWithReadPermissions(activity, permissions);

                    // register the login callback with the callback manager
                    FacebookLoginCallback loginCallback = new FacebookLoginCallback(activity);
                    // A new FacebookLoginCallback is registered on every click. Registering after
                    // starting the login still works because the result only arrives later,
                    // through callbackManager in onActivityResult.
                    loginManager.registerCallback(activity.callbackManager, loginCallback);

                    Boolean loginState = activity.loggedIn;

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection ", Toast.LENGTH_SHORT).show();

                }
            }
            //facebookLoginButton method close
        });

        //////////////////  GOOGLE SIGNIN ///////////////


        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));

        // request an id token for the server client id
        gsoBuilder.requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");

        // Sign-in asks for the email and the Drive app-data scope on top of the default profile,
        // and also requests a server auth code for the given client id.
        GoogleSignInOptions gso = gsoBuilder.build();

        // The activity itself is the connection-failure listener; see onConnectionFailed(connectionResult).
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleLoginButton = findViewById(R.id.google_login_button);


        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (isNetworkAvailable()) {
                    // Request code 9001 is the value onActivityResult matches to handle the Google
                    // result.
                    startActivityForResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                }

            }
        });

        /////////////////    TWITTER LOGIN ////////////


        twitterLoginButton = findViewById(R.id.twitter_login_button);

        twitterLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                if (isNetworkAvailable()) {

                    WelriTor.logDebug(logTag, "login with twitter called");

                    LoginActivity activity = LoginActivity.this;
                    TwitterAuthClient authClient = activity.twitterAuthClient;
                    TwitterLoginCallback loginCallback = new TwitterLoginCallback(activity);

                    // authorize opens Twitter's login. Its result returns to onActivityResult
                    // under request code 140 and reaches TwitterLoginCallback through this same
                    // client.
                    authClient.authorize(activity, loginCallback);

                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onBackPressed, onPause, onStop and onDestroy all dismiss the shared dialog. The signup
        // request keeps running, and its listeners check the dialog again before dismissing it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

    }

    @Override
    public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

    }

    //////////////////    ASYNCTASK   ////////////////////////


    private final class TokenFetchTask extends AsyncTask<List<String>, Void, List<String>> {

        /**
         * Only the first list is used. Its slot 5 email names a Google account, and the token is
         * appended to that same list, making it slot 10. Any exception gives null.
         */
        @SuppressWarnings("WeakerAccess")
        private List<String> fetchAuthToken(List<String>... params) {
            Account androidAcc = new Account(params[0].get(5).toString(), "com.google");

            try {
                // GoogleAuthUtil.getToken blocks on the network and refuses to run on the main
                // thread, which is why it is called from doInBackground.
                String token = com.google.android.gms.auth.GoogleAuthUtil.getToken(getApplicationContext(), androidAcc, "oauth2:email");
                params[0].add(token);
                WelriTor.logDebug(logTag, "token:" + token);
                return params[0];

            } catch (Exception e) {
                WelriTor.logDebug(logTag, e.toString());
                return null;
            }

        }

        @Override
        protected final List<String> doInBackground(List<String>... params) {

            return fetchAuthToken(params);

        }


        @Override
        protected final void onPostExecute(List<String> data) {

            // Runs on the main thread, so the dialog can be shown and the request queued from
            // here.
            super.onPostExecute(data);

            // A failed token fetch gives null: nothing to send, so no dialog and no request.
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Unable to sign in", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                progressDialog = ProgressDialog.show(LoginActivity.this, "Please wait","Loading please wait..", true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // As in the other provider paths, a null token leaves fcmToken out of the body because
            // put drops null values.
            String token = FirebaseInstanceId.getInstance().getToken();


            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("uid", data.get(0));
                jsonObject.put("provider", data.get(1));

                JSONObject socialJsonObject = new JSONObject();

                socialJsonObject.put("id", data.get(2));
                // Slot 10 is the token appended by fetchAuthToken.
                socialJsonObject.put("accessToken", data.get(10));
                socialJsonObject.put("secret", data.get(3));
                socialJsonObject.put("idToken", data.get(4));

                WelriTor.logDebug(logTag, socialJsonObject.toString());
                jsonObject.put("providerData", socialJsonObject);

                jsonObject.put("email", data.get(5));
                jsonObject.put("firstName", data.get(6));
                // The family name in slot 7 is not sent; lastName is always "NA".
                jsonObject.put("lastName", "NA");
                jsonObject.put("profileImageURL", data.get(8));

                jsonObject.put("fcmToken", token);
                WelriTor.logDebug(logTag, "final data to send:" + jsonObject.toString());

                String url = WelriTor.apiBaseUrl + "/api/auth/users/android/social/signup";


                SignupRequest signupRequest = new SignupRequest(LoginActivity.this, url, jsonObject, new SignupSuccessListener(LoginActivity.this, jsonObject), new SignupErrorListener(LoginActivity.this)
                );

                // Adding request to request queue
                WelriTor.getInstance().addToRequestQueue(signupRequest, "json_obj_req");


            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
    }


}
