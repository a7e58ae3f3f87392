/*
 * Robolectric tests of FollowmeActivity's add-follower dialog, each starting with fresh server
 * data and a signed-in user. The online test checks that the progress dialog appears and then goes
 * away, and that the finished request carried the stored user's email and token. The offline test
 * checks that the only feedback is a snackbar and that no progress dialog is ever made.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.setOnline;
import static welritor.com.kooki.welritor.TestBackend.snackbar;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class FollowmeActivityTest {

    /**
     * Runs before each test; start() resets the server data, so every sign-in begins from a fresh
     * user.
     */
    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        TestBackend.signIn("asha.rao@example.com", "Asha");
    }

    /** Opens the add-follower dialog, types the email and taps its positive button. */
    static Button add(FollowmeActivity activity, String email) {
        // The dialog is read as the latest one right after the click, so it must be the one this
        // click opened.
        activity.findViewById(R.id.add_new_fallower).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editemailedittext)).setText(email);
        Button add = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        add.performClick();
        // Lets the work posted by the positive button's click run before callers assert.
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    @Test
    public void addFollower_sendsTheRequestWithTheStoredUser() throws Exception {
        final List<Request<?>> finished = new ArrayList<>();
        // Registered before the activity exists, so every request it sends is collected once
        // finished.
        WelriTor.getInstance().getRequestQueue().addRequestFinishedListener(finished::add);
        final FollowmeActivity activity = Robolectric.buildActivity(FollowmeActivity.class).setup().get();
        assertEquals("Add", add(activity, "friend@example.com").getText().toString());
        // After the tap the latest dialog must be the activity's progress dialog, not the add
        // dialog.
        assertEquals(activity.progressDialog, ShadowDialog.getLatestDialog());

        assertTrue(TestBackend.idleUntil(() -> !activity.progressDialog.isShowing(), 5000));
        List<String> user = new GravityDatabaseHelper(app()).getUserEmailAndToken();
        // finished.get(0) is the first request to finish; its URL must equal apiBaseUrl and its
        // headers must match the stored user.
        assertEquals(WelriTor.apiBaseUrl, finished.get(0).getUrl());
        assertEquals(user.get(0), finished.get(0).getHeaders().get("email_id"));
        assertEquals(user.get(1), finished.get(0).getHeaders().get("auth_token"));
    }

    @Test
    public void addFollowerOffline_onlySnackbar() throws Exception {
        // The network is removed before the activity is built, so every check it makes sees no
        // connection.
        setOnline(false);
        FollowmeActivity activity = Robolectric.buildActivity(FollowmeActivity.class).setup().get();
        add(activity, "friend@example.com");
        assertEquals("NO Connection ", snackbar(activity));
        // A null progressDialog shows the offline path never made one.
        assertNull(activity.progressDialog);
    }
}
