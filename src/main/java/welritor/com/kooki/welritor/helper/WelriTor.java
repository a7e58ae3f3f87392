/*
 * Application subclass that carries process-wide shared state. It keeps the singleton set in
 * onCreate, a lazily made Volley RequestQueue with an ImageLoader over it, and static settings
 * that screens read and tests overwrite. Screens send requests through addToRequestQueue, report
 * failures through logVolleyError or handleVolleyError, and format times with formatTime and
 * getTimeDifference.
 */
package welritor.com.kooki.welritor.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import welritor.com.kooki.welritor.activity.NoConnectionActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: one Volley queue and image loader for every screen, the server address, the
 * chosen car and small logging and time helpers.
 */
public class WelriTor extends Application {

    public static final String TAG = WelriTor.class.getSimpleName();

    //server the app talks to
    public static String apiBaseUrl = "http://localhost:8080";
    //nickname of the chosen car
    public static String sessionKey;
    /**
     * Off by default, so logDebug prints nothing unless this is set.
     */
    public static boolean debugLogging = false;

    private static WelriTor mInstance;
    public RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance answers null until the system has created the application and run this.
        mInstance = this;
    }

    public static synchronized WelriTor getInstance() {
        return mInstance;
    }

    /**
     * Made on first use; every later call answers the same queue, so all screens share one queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Ensures requestQueue exists, because the next lines read the field directly.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        }
        return imageLoader;
    }

    /**
     * The tag lets a group of requests be cancelled together through RequestQueue.cancelAll(tag).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // All requests queued this way share TAG, so cancelling by TAG hits them all.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public static void logDebug(String tag, String msg) {
        if (debugLogging)
            Log.d(tag, msg);
    }

    //status code and body of a failed request's response, if there was one
    public static void logVolleyError(NetworkResponse response, String tag) {
        if (response == null) {
            logDebug(tag, "no response from server");
            return;
        }
        logDebug(tag, "status code:" + response.statusCode);
        // The body is decoded with the platform default charset.
        if (response.data != null)
            logDebug(tag, "response body:" + new String(response.data));
    }

    //no network: the no-connection screen; otherwise the server did not answer
    public static void handleVolleyError(VolleyError error, Context context) {
        // This checks the device's own connectivity, not whether the server is reachable.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Intent intent = new Intent(context, NoConnectionActivity.class);
            // NEW_TASK is required because the context may be the application context rather than
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Server is down, please try later", Toast.LENGTH_SHORT).show();
        }
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    //how long ago an epoch-seconds time was, e.g. "5 mins ago"
    public static String getTimeDifference(String epochSeconds) {
        long seconds;
        try {
            seconds = currentTimeMillis() / 1000 - Long.parseLong(epochSeconds.trim());
        } catch (Exception e) {
            return "not available";
        }
        if (seconds < 60)
            return "just now";
        if (seconds < 3600)
            return seconds / 60 + " mins ago";
        if (seconds < 86400)
            return seconds / 3600 + " hrs ago";
        return seconds / 86400 + " days ago";
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
