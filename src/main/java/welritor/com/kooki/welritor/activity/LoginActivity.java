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
import android.support.v7.app.e;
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

import com.facebook.c.l;
import com.facebook.c.m;
import com.facebook.c.m$1;
import com.facebook.c.m$3;
import com.facebook.c.q;
import com.facebook.i;
import com.facebook.internal.v;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.identity.d_2;
import com.twitter.sdk.android.core.identity.j;
import com.twitter.sdk.android.core.n;
import com.twitter.sdk.android.core.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen. After a splash delay it either forwards a saved login to MainActivity or offers
 * Facebook, Google and Twitter sign-in. Every provider ends by posting the same JSON body to the
 * social signup endpoint. SignupSuccessListener and SignupErrorListener handle the reply.
 */
@SuppressWarnings("ALL")
public class LoginActivity extends e implements c_2.c_3 {

    /**
     * LayOuts
     */
    LinearLayout loginLayout;
    /**
     * Shown instead of loginLayout while offline. SplashRunnable and RetryClickListener switch
     * between the two.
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
     * This must be the com.facebook.internal.e made in onCreate, because the Facebook click
     * handler throws for any other type.
     */
    com.facebook.e callbackManager;
    j twitterAuthClient;
    c_2 googleApiClient;
    ProgressDialog progressDialog;
    boolean connected;
    String logTag = "LoginActivity";
    /**
     * Status of the last signup reply. SignupRequest writes it before the listeners run, and the
     * listeners read it.
     */
    int responseCode;
    /**
     * Milliseconds before SplashRunnable picks the visible layout.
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
        // This uses the physical horizontal dpi, not the density bucket. Example: xdpi 320 gives a
        // factor of 2, so 230 dp becomes 460 px. Math.round handles fractional factors.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * isNetworkAvailable method
     *
     * @return true or false of internet availability
     */

    public final Boolean isNetworkAvailable() {


        // The result is also stored in connected. If the check throws, the field's previous value
        // is returned. Having no active network counts as offline.
        ConnectivityManager cm =
                (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        try {
            connected = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connected;
    }


    public final void clearSocialSessions() {

        // At most one provider is cleared per call: Facebook when an access token exists,
        // otherwise Google when its client is connected. The last branch only logs.
        if (com.facebook.a_2.a() != null) {//remove session facebook

            m.a();
            m.b();
            if (com.facebook.a_2.a() == null) {

                WelriTor.logDebug(logTag, "removed login session of facebook");
            }

        } else {

            if (googleApiClient != null && googleApiClient.i()) {//remove session of google

                com.google.android.gms.auth.api.a_2.k.b(googleApiClient).a(new g() {


                    @Override
                    public final void a(f result) {

                        if (((Status) result).b()) {
                            WelriTor.logDebug(logTag, "removed login session of google");
                        } else {
                            WelriTor.logDebug(logTag, "unable to_timestamp removed login session of google");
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

        // Request codes are Facebook's Login code, 140 for Twitter and 9001 for Google, the value
        // passed to startActivityForResult below. Any other code shows the choose-account toast.
        if (requestCode == com.facebook.internal.e.b_2.Login.a()) {
            // facebook
            try {
                callbackManager.a(requestCode, resultCode, data);
                WelriTor.logDebug(logTag, "called onActivityResult fb");

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Unable to_timestamp sign in", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 140) {
            //twitter

            a.a.a.a.c_2.b().a("Twitter", "onActivityResult called with " + requestCode + " " + resultCode);
            // A result arriving while no Twitter authorization is pending is only logged.
            if (!twitterAuthClient.a_5.a()) {
                a.a.a.a.c_2.b().c("Twitter", "Authorize not in progress", null);
            } else {
                com.twitter.sdk.android.core.identity.a_2 authHandler = twitterAuthClient.a_5.a_5.get();
                if (authHandler != null && authHandler.a(requestCode, resultCode, data)) {
                    // The pending handler is cleared only after it has consumed this result, so a
                    // second delivery finds nothing pending.
                    twitterAuthClient.a_5.a_5.set(null);
                }
            }

            WelriTor.logDebug(logTag, "called onActivityResult twitter");


        } else if (requestCode == 9001) {//google google sign in response

            // A null result intent is ignored without any message.
            if (data != null) {

                try {
                    GoogleSignInResult result = com.google.android.gms.auth.api.a_2.k.a(data);

                    int code = result.a.i;
                    WelriTor.logDebug(logTag, "status from signin g :" + code);
                    WelriTor.logDebug(logTag, "handleSignInResult:" + result.a.b());
                    // Only a successful status goes on; a failed one is only logged above.
                    if (result.a.b()) {
                        try {

                            GoogleSignInAccount acct = result.b;

                            assert acct != null;

                            String personName = acct.f_3;
                            String personName2 = acct.m != null ? acct.m : null;
                            String email = acct.e;
                            Uri personPhoto = acct.g;
                            String personPhotoStr = personPhoto != null ? personPhoto.toString() : "NA";
                            String personId = acct.c;

                            // Slot order shared with TokenFetchTask and onPostExecute: 0 uid, 1
                            // provider, 2 provider id, 3 secret, 4 id token, 5 email, 6 first
                            // name, 7 second name, 8 image url, 9 unused. The fetched token is
                            // appended as slot 10. Slots 7 and 9 are never sent.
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
        // Created before any click, so the Facebook handler can register its login callback on it.
        callbackManager = new com.facebook.internal.e();

        setContentView(R.layout.activity_login);

        // After splashDelay ms, SplashRunnable checks the network and the saved login.
        new Handler().postDelayed(new SplashRunnable(this), splashDelay);

        loginLayout = findViewById(R.id.login_linear_layout);

        twitterAuthClient = new j();

        checkConnectionLayout = findViewById(R.id.check_connection_login);

        com.facebook.a.g.a(getApplication());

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
                    m loginManager = m.a();
                    Collection<String> permissions = Arrays.asList("public_profile", "email");

                    // only read permissions may be requested here
                    if (permissions != null) {
                        for (String permission : permissions) {
                            // Publish or manage permissions throw here, before any request is
                            // built.
                            if (m.a(permission)) {
                                throw new i(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization",
                                        permission));
                            }
                        }
                    }

                    com.facebook.c.j.c_2 loginRequest = new com.facebook.c.j.c_2(loginManager.a,
                            Collections.unmodifiableSet(permissions != null ? new HashSet<String>(permissions) : new HashSet<String>()),
                            loginManager.b, com.facebook.m.j(), UUID.randomUUID().toString());
                    // Marks the request as a reauthorization when an access token already exists.
                    loginRequest.f = com.facebook.a_2.a() != null;

                    q startActivityDelegate = new m.a_2(activity);
                    l loginLogger = m.b_2.a(startActivityDelegate.a());
                    // The login-start event is sent only when a logger exists. A JSON failure just
                    // leaves the extras out of the bundle.
                    if (loginLogger != null) {
                        Bundle bundle = l.a(loginRequest.e);
                        try {
                            JSONObject extras = new JSONObject();
                            extras.put("login_behavior", loginRequest.a.toString());
                            extras.put("request_code", com.facebook.c.j.a());
                            extras.put("permissions", TextUtils.join(",", loginRequest.b));
                            extras.put("default_audience", loginRequest.c.toString());
                            extras.put("isReauthorize", loginRequest.f);
                            if (loginLogger.c != null) {
                                extras.put("facebookVersion", loginLogger.c);
                            }
                            bundle.putString("6_extras", extras.toString());
                        } catch (JSONException e) {
                        }
                        loginLogger.a.b("fb_mobile_login_start", bundle);
                    }

                    // Registers the handler for the Login request code before the login screen is
                    // started.
                    com.facebook.internal.e.a(com.facebook.internal.e.b_2.Login.a(), new m$3(loginManager));

                    // If the login screen cannot start, the failure is logged and the exception
                    // escapes the click handler.
                    if (!m.a(startActivityDelegate, loginRequest)) {
                        i exception = new i("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
                        m.a(startActivityDelegate.a(), com.facebook.c.j.d_2.a_2.ERROR, null, exception, false, loginRequest);
                        throw exception;
                    }

                    // register the login callback with the callback manager
                    com.facebook.e manager = activity.callbackManager;
                    FacebookLoginCallback loginCallback = new FacebookLoginCallback(activity);
                    if (!(manager instanceof com.facebook.internal.e)) {
                        throw new i("Unexpected CallbackManager, please use the provided Factory.");
                    }
                    com.facebook.internal.e callbackManagerImpl = (com.facebook.internal.e) manager;
                    int requestCode = com.facebook.internal.e.b_2.Login.a();
                    m$1 wrappedCallback = new m$1(loginManager, loginCallback);
                    v.a(wrappedCallback, "callback");
                    // onActivityResult passes the Facebook result to callbackManager, which finds
                    // this callback under the Login request code.
                    callbackManagerImpl.a.put(requestCode, wrappedCallback);

                    Boolean loginState = activity.loggedIn;

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection ", Toast.LENGTH_SHORT).show();

                }
            }
            //facebookLoginButton method close
        });

        //////////////////  GOOGLE SIGNIN ///////////////


        GoogleSignInOptions.a_2 gsoBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.e)
                .b()
                .a(new Scope("https://www.googleapis.com/auth/drive.appdata"));

        // request an id token for the server client id
        gsoBuilder.b = true;
        com.google.android.gms.common.internal.c_2.a("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        // Throws with "two different server client ids provided" if the builder already holds a
        // different id.
        com.google.android.gms.common.internal.c_2.b(gsoBuilder.d == null
                        || gsoBuilder.d.equals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"),
                "two different server client ids provided");
        gsoBuilder.d = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        gsoBuilder.c = false;

        GoogleSignInOptions gso = gsoBuilder.c();

        // The activity itself is the connection-failure listener; see a(connectionResult).
        googleApiClient = new c_2.a_2(this)
                .a(this, this)
                .a(com.google.android.gms.auth.api.a_2.f, gso)
                .b();

        googleLoginButton = findViewById(R.id.google_login_button);


        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (isNetworkAvailable()) {
                    // 9001 must match the Google branch in onActivityResult.
                    startActivityForResult(com.google.android.gms.auth.api.a_2.k.a(googleApiClient), 9001);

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

                // Stays false unless the SSO start below succeeds; while false, the web OAuth
                // fallback runs.
                boolean ssoAuthorized = false;

                if (isNetworkAvailable()) {

                    WelriTor.logDebug(logTag, "login with twitter called");

                    LoginActivity activity = LoginActivity.this;
                    j authClient = activity.twitterAuthClient;
                    TwitterLoginCallback loginCallback = new TwitterLoginCallback(activity);

                    if (activity == null) {
                        throw new IllegalArgumentException("Activity must not be null.");
                    }

                    // A finishing activity only logs and starts no authorization.
                    if (activity.isFinishing()) {
                        a.a.a.a.c_2.b().c("Twitter", "Cannot authorize, activity is finishing.", null);
                    } else {
                        // The impression event is sent only when a scribe client exists.
                        com.twitter.sdk.android.core.internal.scribe.a_2 scribeClient = com.twitter.sdk.android.core.internal.scribe.l.a;
                        if (scribeClient != null) {
                            com.twitter.sdk.android.core.internal.scribe.c_2.a_2 builder = new com.twitter.sdk.android.core.internal.scribe.c_2.a_2();
                            builder.a = "android";
                            builder.b = "login";
                            builder.c = "";
                            builder.d = "";
                            builder.e = "";
                            builder.f = "impression";
                            scribeClient.a(builder.a());
                        }

                        j.b_2 callbackWrapper = new j.b_2(authClient.b, loginCallback);
                        PackageManager packageManager = activity.getPackageManager();

                        // single sign-on when an official Twitter app is installed
                        if (com.twitter.sdk.android.core.identity.g.a(packageManager, "com.twitter.android",
                                "3082025d308201c6a00302010202044bd76cce300d06092a864886f70d01010505003073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e6420526563686973301e170d3130303432373233303133345a170d3438303832353233303133345a3073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e642052656368697330819f300d06092a864886f70d010101050003818d003081890281810086233c2e51c62232d49cc932e470713d63a6a1106b38f9e442e01bc79ca4f95c72b2cb3f1369ef7dea6036bff7c4b2828cb3787e7657ad83986751ced5b131fcc6f413efb7334e32ed9787f9e9a249ae108fa66009ac7a7932c25d37e1e07d4f9f66aa494c270dbac87d261c9668d321c2fba4ef2800e46671a597ff2eac5d7f0203010001300d06092a864886f70d0101050500038181003e1f01cb6ea8be8d2cecef5cd2a64c97ba8728aa5f08f8275d00508d64d139b6a72c5716b40a040df0eeeda04de9361107e123ee8d3dc05e70c8a355f46dbadf1235443b0b214c57211afd4edd147451c443d49498d2a7ff27e45a99c39b9e47429a1dae843ba233bf8ca81296dbe1dc5c5434514d995b0279246809392a219b")
                                || com.twitter.sdk.android.core.identity.g.a(packageManager,
                                "com.twitter.android.beta",
                                "308203523082023aa00302010202044fd0006b300d06092a864886f70d0101050500306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c65301e170d3132303630373031313431395a170d3339313032343031313431395a306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c6530820122300d06092a864886f70d01010105000382010f003082010a028201010089e6cbdfed4288a9c0a215d33d4fa978a5bdd20be426ef4b497d358a9fd1c6efec9684f059f6955e60e5fda1b5910bb2d097e7421a78f9c81e95cd8ef3bf50add7f8d9f073c0478736a6c7fd38c5871559783a76420d37f3f874f2114ec02532e85587791d24037485b1b95ec8cbc75b52042867988b51c7c3589d5b5972fd20a2e8a7c9ced986873f5008a418b2921daa7cfb78afc174eecdb8a79dc0961bea9740d09c4656ac9b8c86263a788e35af1d4a3f86ce053a1aefb5369def91614a390219f896f378712376baa05934a341798950e229f4f735b86004952b259f23cc9fc3b8c1bc8171984884dc92940e91f2e9a78a84a78f0c2946b7e37bbf3b9b0203010001300d06092a864886f70d010105050003820101001cf15250365e66cc87bb5054de1661266cf87907841016b20dfa1f9f59842020cbc33f9b4d41717db0428d11696a0bade6a4950a48cc4fa8ae56c850647379a5c2d977436b644162c453dd36b7745ccb9ff0b5fc070125024de73dab6dcda5c69372e978a49865f569927199ed0f61d7cbee1839079a7da2e83f8c90f7421a8c81b3f17f1cc05d52aedac9acd6e092ffd9ad572960e779a5b91a78e1aeb2b3c7b24464bd223c745e40abd74fc586310809520d183443fcca3c6ade3be458afedbd3325df9c0e552636e35bb55b240eb8c0ba3973c4fb81213f22363be2d70e85014650c2f4fc679747a7ec31ea7b08da7dd9b9ba279a7fbbc1bd440fbe831bf4")) {
                            a.a.a.a.c_2.b().a("Twitter", "Using SSO");
                            ssoAuthorized = authClient.a_5.a(activity, new com.twitter.sdk.android.core.identity.g(authClient.d, callbackWrapper, n.a()));
                        }

                        // fall back to the web based OAuth flow
                        if (!ssoAuthorized) {
                            a.a.a.a.c_2.b().a("Twitter", "Using OAuth");
                            // If OAuth cannot start either, the callback gets a failure instead of
                            // waiting for a result.
                            if (!authClient.a_5.a(activity, new d_2(authClient.d, callbackWrapper, n.a()))) {
                                callbackWrapper.a(new o("Authorize failed."));
                            }
                        }
                    }

                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a showing dialog from outliving the activity window; onPause and
        // onStop do the same.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

    }

    @Override
    public final void a(com.google.android.gms.common.a_2 connectionResult) {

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
         * Runs from doInBackground, off the main thread. Slot 5 (email) is the account name, and
         * the token is appended as slot 10. Returns null on any failure.
         */
        @SuppressWarnings("WeakerAccess")
        private List<String> fetchAuthToken(List<String>... params) {
            Account androidAcc = new Account(params[0].get(5).toString(), "com.google");

            try {
                String token = com.google.android.gms.auth.e.a(getApplicationContext(), androidAcc, "oauth2:email");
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

            super.onPostExecute(data);

            try {
                // Shown only after the token fetch. It is not cancelable, so only a signup
                // listener or a lifecycle callback closes it.
                progressDialog = ProgressDialog.show(LoginActivity.this, "Please wait","Loading please wait..", true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String token = FirebaseInstanceId.a().b();


            JSONObject jsonObject = new JSONObject();

            try {

                // Body shared with the Twitter and Facebook paths. lastName is always "NA", and
                // slot 10 becomes providerData.accessToken.
                jsonObject.put("uid", data.get(0));
                jsonObject.put("provider", data.get(1));

                JSONObject socialJsonObject = new JSONObject();

                socialJsonObject.put("id", data.get(2));
                socialJsonObject.put("accessToken", data.get(10));
                socialJsonObject.put("secret", data.get(3));
                socialJsonObject.put("idToken", data.get(4));

                WelriTor.logDebug(logTag, socialJsonObject.toString());
                jsonObject.put("providerData", socialJsonObject);

                jsonObject.put("email", data.get(5));
                jsonObject.put("firstName", data.get(6));
                jsonObject.put("lastName", "NA");
                jsonObject.put("profileImageURL", data.get(8));

                jsonObject.put("fcmToken", token);
                WelriTor.logDebug(logTag, "final data to_timestamp send:" + jsonObject.toString());

                String url = WelriTor.apiBaseUrl + "/api/auth/users/android/social/signup";


                // SignupRequest records the status code that SignupSuccessListener checks.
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
