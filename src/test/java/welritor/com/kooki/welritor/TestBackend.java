/*
 * Shared test support around the BackendServer. start() is called at the top of every test: it
 * starts the server once or resets its data, clears static state left by the previous test, and
 * points WelriTor.apiBaseUrl at the server's port. signIn and call talk to the server over plain
 * HttpURLConnection, using the user stored in GravityDatabaseHelper for headers. idleUntil and
 * runUntil drive the paused main looper while background threads deliver answers.
 */
package welritor.com.kooki.welritor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import welritor.com.kooki.welritor.backend.BackendServer;
import welritor.com.kooki.welritor.helper.CarDetails;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

/**
 * The backend stand-in for every test: started once, its data fresh for each test, the app
 * pointed at it; and the few steps the screen tests share.
 */
public final class TestBackend {

    /**
     * Zero until the first start; afterwards the port BackendServer.start returned, kept for the
     * rest of the process.
     */
    private static int port;

    private TestBackend() {
    }

    /**
     * Starts the server on first use, else reloads its data; points WelriTor.apiBaseUrl at it. Clears
     * the statics that outlive a test: the chosen car, LocalBroadcastManager (it keeps the last test's
     * receivers), the support library's snackbar queue (it waits on the last test's snackbar) and
     * Glide (a load whose answer the last test's looper dropped stays pending for its image).
     */
    public static String start() {
        try {
            if (port == 0) port = BackendServer.start(0);
            else BackendServer.reset();
            // The next getInstance makes a fresh manager, so receivers from an earlier test cannot
            // fire.
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
            ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager", null);
            ReflectionHelpers.setStaticField(Glide.class, "glide", null);
            // RequestManagerRetriever keeps its own application manager apart from Glide's static,
            // so both must go.
            ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // No car is chosen at the start of a test.
        WelriTor.sessionKey = null;
        // Must run before an activity builds its requests, since the URL is read when a request is
        // made.
        WelriTor.apiBaseUrl = "http://localhost:" + port;
        return WelriTor.apiBaseUrl;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a car as RegisterActivity does. */
    public static void storeCar(String deviceId, String nickname) {
        // Same shape as RegisterActivity's insert, except the location is "NA" and the car is
        // marked initialized.
        new GravityDatabaseHelper(app()).insertCars(Collections.singletonList(new CarDetails(deviceId, "KA01AB1234", "2016",
                nickname, "Petrol", "Maruti Suzuki", "Swift", "VXI", "NA", false, null, null, null, null, true)));
    }

    public static void setOnline(boolean online) {
        // A null network makes handleVolleyError take its no-connection branch; connected Wi-Fi
        // makes it take the server-down branch.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Counts the "logout" broadcasts from now on. */
    public static AtomicInteger countLogouts() {
        final AtomicInteger logouts = new AtomicInteger();
        // Registers on the current LocalBroadcastManager, which start() clears, so call this after
        // start() in each test.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logouts.incrementAndGet();
            }
        }, new IntentFilter("logout"));
        return logouts;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        // Null when no snackbar view is present in the activity.
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Signs the user up over HTTP and stores it as SignupSuccessListener does. */
    public static JSONObject signIn(String email, String firstName) throws IOException, JSONException {
        JSONObject user = new JSONObject().put("uid", email).put("provider", "google").put("email", email)
                .put("firstName", firstName).put("lastName", "NA").put("profileImageURL", WelriTor.apiBaseUrl + "/photos/user.png");
        JSONObject answer = call("POST", "/api/auth/users/android/social/signup", user);
        String mobileNumber = answer.getString("mobileNumber");
        new GravityDatabaseHelper(app())
                .saveUserDetails(user, answer.getString("auth_token"), mobileNumber.equals("NA") ? "9876543210" : mobileNumber);
        return answer;
    }

    /** Calls the server as the stored user (if any) and answers its JSON; a status from 300 up throws. */
    public static JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(WelriTor.apiBaseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-type", "application/json");
        List<String> user = new GravityDatabaseHelper(app()).getUserEmailAndToken();
        // With no stored user the request goes without auth headers, which lets signIn itself be
        // sent before anyone is stored.
        if (user.size() == 2) {
            connection.setRequestProperty("email_id", user.get(0));
            connection.setRequestProperty("auth_token", user.get(1));
        }
        if (body != null) {
            // Output must be enabled before getOutputStream, and only when there is a body to
            // write.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Any status of 300 or more throws before the body is read, so callers only ever parse
        // success answers.
        if (status >= 300) throw new IOException(method + " " + path + ": " + status);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; the 8192-byte buffer is never empty, so 0 cannot
            // end the loop early.
            for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
        }
        // The answer must be a JSON object; an array or empty body makes this throw JSONException.
        return new JSONObject(new String(answer.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Runs the paused main looper until the condition holds or the time is up; answers the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // A step of 0 runs only tasks already due without moving the looper's clock.
        return runUntil(condition, 0, timeoutMs);
    }

    /** As idleUntil, letting the looper's clock run stepMs a round (for timed work). */
    public static boolean runUntil(BooleanSupplier condition, long stepMs, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // Each round runs due main-looper work, then sleeps 5 ms of real time so Volley's and the
        // server's threads can post answers; e.g. a 5000 ms timeout allows roughly a thousand
        // rounds. The condition is checked once more on return, so one that comes true right at
        // the deadline still counts.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }
}
