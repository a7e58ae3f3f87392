/*
 * Robolectric tests that drive LoginActivity through its splash connection check and each social
 * sign-in flow, then check where it ends up: either MainActivity is started with the profile
 * stored in GravityDatabaseHelper, or the activity stays on the login screen with no user stored.
 * Every test starts the test backend and clears the Facebook access token first, so no session
 * carries over between tests. launch builds the activity and lets the splash delay pass,
 * typeOnPage fills in whichever sign-in page the app opened and hands its result back, and the
 * assert helpers check the outcome. All helpers share the login field, so launch must run before
 * any of them.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.setOnline;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.sun.net.httpserver.HttpServer;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.core.identity.ShareEmailActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Both fields are built on the test application, so the assertions read the same storage the
     * activity writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final GravityDatabaseHelper db = new GravityDatabaseHelper(app);
    /**
     * Stays null until launch assigns it, and each later launch replaces it; the helpers always
     * act on the latest screen.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        TestBackend.start();
        // Clearing the token matters because the Facebook tests read the token the sign-in page
        // sets, and the refused-signup test waits for the token to become null again.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Starts the login screen and lets the splash delay pass. */
    private void launch() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // splash work is posted.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Advances main-looper time by exactly splashDelay ms, so the delayed step (the connection
        // check, or the jump to MainActivity) has run before the test looks at the layouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(login.splashDelay));
    }

    /** Opens the sign-in page the app started, types into its fields in order and presses its first button. */
    private void typeOnPage(Class<? extends Activity> page, boolean forResult, String... typed) {
        // getNextStartedActivity removes the intent it returns, so successive calls take pages in
        // the order the app started them; the Twitter test relies on this to reach the share-email
        // page after the OAuth page.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        // The page is built from the intent login sent, so it sees the same extras.
        Activity shown = Robolectric.buildActivity(page, started).setup().get();
        // Only the direct children of the content view's first child are scanned, so fields nested
        // deeper in the layout are neither filled nor clicked.
        ViewGroup form = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        int field = 0;
        Button first = null;
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            // Values are used in layout order: the first EditText gets typed[0], the second gets
            // typed[1], and so on. The page needs no more EditTexts than there are values, and
            // extra values are ignored.
            if (v instanceof EditText) ((EditText) v).setText(typed[field++]);
            else if (v instanceof Button && first == null) first = (Button) v;
        }
        first.performClick();
        // Only pages started for a result pass their result code and intent back to login, the way
        // onActivityResult would; the share-email page is called with false, so nothing is
        // delivered from it.
        if (forResult) {
            shadowOf(login).receiveResult(started, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        }
    }

    private void assertMainOpenedWith(String firstName, String email, String photo, String mobile) throws Exception {
        // The sign-up answer arrives asynchronously, so the helper waits up to 10 s for any
        // activity to be started before checking which one it is.
        assertTrue(TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // In this path progressDialog must have been created, otherwise this line throws instead
        // of failing an assertion.
        assertFalse(login.progressDialog.isShowing());
        // The stored profile is compared as an ordered list: first name, email, photo URL, mobile.
        assertEquals(Arrays.asList(firstName, email, photo, mobile), db.getUserProfile());
        TestBackend.call("GET", "/api/devices", null); // the stored token is one the server issued
    }

    private void assertStillOnLogin() {
        // Nothing may have been started, login must still be running, and no user row may exist.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(db.isUserLoggedIn());
    }

    @Test
    public void splash_offlineRetry_noUserButtons_storedUserMain() throws Exception {
        setOnline(false);
        launch();
        // While offline, the splash shows the check-connection layout and hides the login buttons.
        assertEquals(View.VISIBLE, login.checkConnectionLayout.getVisibility());
        assertEquals(View.GONE, login.loginLayout.getVisibility());
        login.findViewById(R.id.retry_button_login).performClick(); // still offline: nothing changes
        assertEquals(View.VISIBLE, login.checkConnectionLayout.getVisibility());
        setOnline(true);
        // A retry once online swaps the two layouts, and starts nothing, because no user has
        // signed in yet.
        login.findViewById(R.id.retry_button_login).performClick();
        assertEquals(View.GONE, login.checkConnectionLayout.getVisibility());
        assertEquals(View.VISIBLE, login.loginLayout.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        TestBackend.signIn("asha.rao@example.com", "Asha");
        // A fresh launch with a signed-in user skips the buttons and goes straight to
        // MainActivity.
        launch();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookSignIn_newUser_storedWithDefaultMobile_opensMain() throws Exception {
        launch();
        assertEquals(View.VISIBLE, login.loginLayout.getVisibility());
        login.findViewById(R.id.facebook_login_button).performClick();
        typeOnPage(FacebookActivity.class, true, "Meera Nair", "meera@example.com");
        String id = AccessToken.getCurrentAccessToken().getUserId();
        // The expected size comes from the activity's own dpToPx, so the expected photo URL
        // matches whatever screen density the test runs at.
        int w = login.dpToPx(230), h = login.dpToPx(200);
        assertMainOpenedWith("Meera Nair", "meera@example.com", "https://graph.facebook.com/" + id
                + "/picture?type=large&redirect=true&width=" + w + "&height=" + h, "9876543210");
    }

    @Test
    public void googleSignIn_knownUser_keepsServerMobile_opensMain() throws Exception {
        launch();
        login.findViewById(R.id.google_login_button).performClick();
        typeOnPage(SignInHubActivity.class, true, "Asha Rao", "asha.rao@example.com");
        // For a user the server already knows, the stored mobile is the server's, not the default;
        // the photo is stored as "NA".
        assertMainOpenedWith("Asha Rao", "asha.rao@example.com", "NA", "9845012345");
    }

    @Test
    public void googleTokenFetchFails_toastNoDialog_staysOnLogin() throws Exception {
        launch();
        login.findViewById(R.id.google_login_button).performClick();
        // an account this device does not hold: the token fetch fails
        shadowOf(login).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(SignInHubActivity.EXTRA_NAME, "Kiran").putExtra(SignInHubActivity.EXTRA_EMAIL, "kiran@example.com"));
        assertTrue(TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals("Unable to sign in", ShadowToast.getTextOfLatestToast());
        // A null dialog shows the failure came before any sign-up request was made.
        assertNull(login.progressDialog);
        assertStillOnLogin();
    }

    @Test
    public void twitterSignIn_throughShareEmail_opensMain() throws Exception {
        launch();
        login.findViewById(R.id.twitter_login_button).performClick();
        typeOnPage(OAuthActivity.class, true, "ravi_k");
        typeOnPage(ShareEmailActivity.class, false, "ravi@example.com");
        assertMainOpenedWith("ravi@example.com", "ravi@example.com",
                "https://twitter.com/ravi_k/profile_image?size=normal", "9876543210");
    }

    @Test
    public void refusedSignup_401_otherStatus_noServer_closeDialogAndClearSessions() throws Exception {
        // Port 0 lets the system pick a free loopback port, and this server answers every path
        // with 503 and a JSON message.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unavailable.createContext("/", ex -> {
            byte[] answer = "{\"message\":\"down for maintenance\"}".getBytes();
            ex.sendResponseHeaders(503, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        unavailable.start();
        String backend = WelriTor.apiBaseUrl;
        // Each case lists a base URL, an email and the expected responseCode: the real backend
        // refusing a blocked user (401), the 503 server, and port 1 on localhost, where nothing
        // answers, which gives 0.
        String[][] cases = {{backend, "blocked.user@example.com", "401"},
                {"http://localhost:" + unavailable.getAddress().getPort(), "meera@example.com", "503"},
                {"http://localhost:1", "meera@example.com", "0"}}; // no answer: no status
        try {
            for (String[] c : cases) {
                WelriTor.apiBaseUrl = c[0];
                launch();
                login.findViewById(R.id.facebook_login_button).performClick();
                typeOnPage(FacebookActivity.class, true, "Meera Nair", c[1]);
                // c[0] becomes the failure message, so it is clear which case failed; a null token
                // shows the sessions were cleared.
                assertTrue(c[0], TestBackend.idleUntil(() -> AccessToken.getCurrentAccessToken() == null, 10000));
                assertEquals(Integer.parseInt(c[2]), login.responseCode);
                assertFalse(login.progressDialog.isShowing());
                assertStillOnLogin();
            }
            // Only the last toast is checked, which is the one from the no-server case.
            assertEquals("Server is down, please try later", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stops the extra server even if an assertion fails partway through.
            unavailable.stop(0);
        }
    }

    @Test
    public void graphProfileWithoutEmail_askForPermission_sendsNothing() throws Exception {
        launch();
        login.findViewById(R.id.facebook_login_button).performClick();
        // An empty email stands for a profile that has no email address.
        typeOnPage(FacebookActivity.class, true, "Meera Nair", "");
        // The wait's result is not asserted; if no toast appears, the next line fails instead.
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("Allow all permission to_timestamp continue", ShadowToast.getTextOfLatestToast());
        assertNull(login.progressDialog);
        assertStillOnLogin();
    }

    @Test
    public void signupAnswerMissingKey_storesNothing() throws Exception {
        launch();
        // The listener is called directly, so responseCode is set to 200 by hand, the way a
        // successful request would leave it.
        login.responseCode = 200;
        JSONObject body = new JSONObject().put("firstName", "Meera").put("lastName", "NA")
                .put("email", "meera@example.com").put("profileImageURL", "NA");
        // The answer carries email_id and auth_token, but not everything the listener needs, so no
        // profile may be stored.
        new SignupSuccessListener(login, body).onResponse(new JSONObject().put("email_id", "meera@example.com").put("auth_token", "t"));
        assertStillOnLogin();
    }
}
