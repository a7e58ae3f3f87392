package welritor.com.kooki.welritor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import welritor.com.kooki.welritor.backend.BackendServer;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

/**
 * The backend stand-in for every test: started once, its data fresh for each test, the app
 * pointed at it.
 */
public final class TestBackend {

    private static int port;

    private TestBackend() {
    }

    /** Starts the server on first use, else reloads its data; points WelriTor.apiBaseUrl at it. */
    public static String start() {
        try {
            if (port == 0) port = BackendServer.start(0);
            else BackendServer.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        WelriTor.apiBaseUrl = "http://localhost:" + port;
        return WelriTor.apiBaseUrl;
    }

    /** Signs the user up over HTTP and stores it as SignupSuccessListener does. */
    public static JSONObject signIn(String email, String firstName) throws IOException, JSONException {
        JSONObject user = new JSONObject().put("uid", email).put("provider", "google").put("email", email)
                .put("firstName", firstName).put("lastName", "NA").put("profileImageURL", WelriTor.apiBaseUrl + "/photos/user.png");
        JSONObject answer = call("POST", "/api/auth/users/android/social/signup", user);
        String mobileNumber = answer.getString("mobileNumber");
        new GravityDatabaseHelper(RuntimeEnvironment.getApplication())
                .saveUserDetails(user, answer.getString("auth_token"), mobileNumber.equals("NA") ? "9876543210" : mobileNumber);
        return answer;
    }

    /** Calls the server as the stored user (if any) and answers its JSON; a status from 300 up throws. */
    public static JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(WelriTor.apiBaseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-type", "application/json");
        List<String> user = new GravityDatabaseHelper(RuntimeEnvironment.getApplication()).getUserEmailAndToken();
        if (user.size() == 2) {
            connection.setRequestProperty("email_id", user.get(0));
            connection.setRequestProperty("auth_token", user.get(1));
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (status >= 300) throw new IOException(method + " " + path + ": " + status);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
        }
        return new JSONObject(new String(answer.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Runs the paused main looper until the condition holds or the time is up; answers the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
